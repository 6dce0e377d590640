/*
 * Robolectric tests that run the camera activity as a user would: preview surface, category pages
 * in a view pager, the category and typed text kept across launches, and weather lookups in either
 * unit. Static helpers do Android's part (permissions, the GPS fix, surface callbacks) or the
 * user's part (category taps, the back key, finding the shown page), and CameraDormantCallsTest
 * reuses some of them. A test sets the fix before launching, because launch blocks until the
 * weather lookup names the expected city. Each controller that is built goes into the launched
 * list, so tearDown can destroy it before the server stops.
 */
package iec.camera;

import static iec.utils.UtilsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.BackendServer;
import device.CameraDevice;

import com.yahoo.weather.YahooWeather;
import com.yahoo.weather.YahooWeatherCode;

import iec.camera.mould.Camera_mould01;
import iec.camera.mould.Camera_mould03;
import iec.camera.mould.Camera_mould04;
import iec.camera.mould.Camera_mould22;
import iec.decoview.camera.fullversion.R;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class, qualifiers = "w360dp-h640dp-hdpi")
public class CameraJobsTest {

	/**
	 * backend path of the weather request; server.received(WEATHER) counts the requests sent to
	 * it.
	 */
	static final String WEATHER = "/project/ias/weather.html";

	private BackendServer server;
	/**
	 * every controller a test builds is added here, including ones built without launch, so
	 * tearDown destroys them.
	 */
	private final ArrayList<ActivityController<IecCameraActivity>> launched = new ArrayList<ActivityController<IecCameraActivity>>();

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		grantManifestPermissions();
	}

	@After
	public void tearDown() {
		finish(launched, server);
	}

	/** closes the activities a test launched, then stops the backend stand-in */
	static void finish(List<ActivityController<IecCameraActivity>> launched, BackendServer server) {
		// all activities are torn down before the looper drains and the server stops, so their
		// last posted work still runs.
		for (ActivityController<IecCameraActivity> c : launched)
			c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	/** Android's part at install time: the manifest's permissions are granted */
	static void grantManifestPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the permissions the app's own manifest requests, read back from its package info.
		String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(asked);
	}

	/** the device's last known position */
	static void setFix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// the fix is stamped with the current time.
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// only the GPS provider gets a last known position; without this call, the test
		// withoutAFix shows the request carrying 0.0,0.0.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Android's part for the preview surface: created, then sized as the view asks */
	static void showSurface(IECCameraSurFace surface) {
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// iterates over a copy, so callbacks added or removed during the calls don't disturb the
		// loop.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
			cb.surfaceCreated(holder);
			// the size passed is the view's layout size, for example 540 by 720 in the start test.
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.getLayoutParams().width, surface.getLayoutParams().height);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}


	/** launches the camera, shows its surface and waits for the weather of the given city */
	IecCameraActivity launch(final String city) throws Exception {
		ActivityController<IecCameraActivity> c = Robolectric.buildActivity(IecCameraActivity.class).setup();
		launched.add(c);
		final IecCameraActivity act = c.get();
		showSurface(act.mainView.cameraSurface);
		// the weather arrives asynchronously; waitFor polls until the overlay's city matches.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return act.mainView.city.equals(city);
			}
		});
		return act;
	}

	static void pickCategory(IecCameraActivity act, int index) {
		act.findViewById(R.id.category_botton).performClick();
		// the category panel's first child is a grid of rows of three, so index 8 is row 8/3=2,
		// column 8%3=2.
		LinearLayout grid = (LinearLayout) act.mainView.categoryLayout.getChildAt(0);
		LinearLayout row = (LinearLayout) grid.getChildAt(index / 3);
		row.getChildAt(index % 3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ViewPager pager(IecCameraActivity act) {
		return (ViewPager) act.mainView.myFragmentViewpager.getViewPagerLayout().findViewById(R.id.my_viewpager);
	}

	/** the mould shown: the page at the pager's scroll position (fragment views come wrapped in a frame) */
	static View page(IecCameraActivity act) {
		ViewPager pager = pager(act);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// the page whose left edge equals the scroll offset is the one on screen, for example
			// page 2 at 2×width.
			if (child.getLeft() == pager.getScrollX())
				return child instanceof FrameLayout ? ((FrameLayout) child).getChildAt(0) : child;
		}
		// null when no child lines up with the scroll offset, such as in the middle of a scroll.
		return null;
	}

	static void back(IecCameraActivity act) {
		// only the key-down event is sent, and that alone is enough to finish the activity.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startShowsThePreviewAndTheFirstCategory() throws Exception {
		setFix(35.68, 139.69);
		IecCameraActivity act = launch("Tokyo");

		IECCameraSurFace surface = act.mainView.cameraSurface;
		// 360dp at hdpi (1.5) is 540 pixels wide; the height keeps 4:3, 540×4/3=720.
		assertEquals(540, surface.getLayoutParams().width);
		assertEquals(540 * 4 / 3, surface.getLayoutParams().height);
		// the surface's camera is read from its private field by reflection.
		Camera camera = ReflectionHelpers.getField(surface, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(0, CameraDevice.getLastOpenedCameraId());

		// mould_tap lists the pages of the current category; the first launch opens category 0
		// with four pages.
		assertEquals(Arrays.asList("mould04", "mould12", "mould13", "mould14"), act.mainView.myFragmentViewpager.mould_tap);
		assertTrue(page(act) instanceof Camera_mould04);
	}

	@Test
	public void categoriesAndSwipesChangeThePagesAndAreKeptOnExit() throws Exception {
		setFix(35.68, 139.69);
		IecCameraActivity act = launch("Tokyo");
		pickCategory(act, 8);
		assertEquals(Arrays.asList("mould22", "mould25"), act.mainView.myFragmentViewpager.mould_tap);
		assertTrue(page(act) instanceof Camera_mould22);

		// swiping right on the first page goes to the last page of the previous category
		ViewPager pager = pager(act);
		long t = SystemClock.uptimeMillis();
		// a drag from x=100 to x=300 within 50 ms swipes right; on the first page of category 8 it
		// moves to category 7, whose third page (item 2) is its last.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(7, act.mainView.category_index);
		assertEquals(Arrays.asList("mould26", "mould26", "mould01"), act.mainView.myFragmentViewpager.mould_tap);
		assertEquals(2, pager.getCurrentItem());

		back(act);
		assertTrue(act.isFinishing());
		// the back key stores the category index under "group" in the categoryindex preferences.
		assertEquals(7, act.getSharedPreferences("categoryindex", Context.MODE_PRIVATE).getInt("group", -1));

		IecCameraActivity again = launch("Tokyo");
		assertEquals(7, again.mainView.category_index);
		// the second launch returns to both the category and its page, item 2 of category 7.
		assertEquals(2, pager(again).getCurrentItem());
		assertTrue(page(again) instanceof Camera_mould01);
	}

	@Test
	public void theRecreatedScreenRestoresItsPages() throws Exception {
		setFix(35.68, 139.69);
		// category 8 is stored before launch, so the screen opens on it.
		RuntimeEnvironment.getApplication().getSharedPreferences("categoryindex", Context.MODE_PRIVATE).edit().putInt("group", 8).commit();
		IecCameraActivity act = launch("Tokyo");
		// the last page of category 0 is shown when the system rebuilds the screen from its saved state
		pickCategory(act, 0);
		pager(act).setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		// recreate keeps the same controller, so launched.get(0) still lets tearDown destroy the
		// new instance.
		IecCameraActivity again = launched.get(0).recreate().get();
		// the rebuilt activity has a new surface, which needs the created and changed calls again.
		showSurface(again.mainView.cameraSurface);
		// after recreation the pager holds category 8's pages, the stored group, even though
		// category 0 was picked and moved to its page 3.
		assertEquals(Arrays.asList("mould22", "mould25"), again.mainView.myFragmentViewpager.mould_tap);
		assertTrue(page(again) instanceof Camera_mould22);
	}

	@Test
	public void weatherOfTheNearestCityInCelsiusOrFahrenheit() throws Exception {
		// a fix near, but not at, the city centre still resolves to Tokyo.
		setFix(35.6, 139.8);
		final IecCameraActivity act = launch("Tokyo");
		assertEquals("Partly Cloudy", act.mainView.condition);
		assertEquals("23℃", act.mainView.temperature);
		pickCategory(act, 8);
		assertEquals("23℃", ((TextView) page(act).findViewById(R.id.temperature_mould_22)).getText().toString());

		// the menu shows the unit and asks again; then ℉ is picked
		act.findViewById(R.id.top_banner_menu).performClick();
		// opening the menu sends a second weather request; waitFor blocks until the server has
		// both.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.received(WEATHER).size() == 2;
			}
		});
		Thread.sleep(200);
		act.findViewById(R.id.tem_f).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 23℃ converts to 23×9/5+32=73.4, shown as 73℉.
				return act.mainView.temperature.equals("73℉");
			}
		});
		// set_tem false records the ℉ choice; the default of true means a missing key fails this
		// check.
		assertFalse(act.getSharedPreferences("tem", Context.MODE_PRIVATE).getBoolean("set_tem", true));
		assertEquals("73℉", ((TextView) page(act).findViewById(R.id.temperature_mould_22)).getText().toString());
	}

	@Test
	public void withoutAFixTheOverlayKeepsItsDefaults() throws Exception {
		// built with no fix and no surface, so the lookup runs on the default position.
		ActivityController<IecCameraActivity> c = Robolectric.buildActivity(IecCameraActivity.class).setup();
		launched.add(c);
		IecCameraActivity act = c.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.received(WEATHER).size() == 1;
			}
		});
		assertTrue(server.received(WEATHER).get(0).contains("<latlon>0.0,0.0</latlon>"));
		// the pause and idle let the reply's handling reach the main thread before the defaults
		// are checked as unchanged.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("location", act.mainView.city);
		assertEquals("weather", act.mainView.condition);
		assertEquals("", act.mainView.temperature);
	}

	@Test
	public void typedTextIsKeptForTheNextStart() throws Exception {
		setFix(35.68, 139.69);
		IecCameraActivity act = launch("Tokyo");
		pickCategory(act, 1);
		assertTrue(page(act) instanceof Camera_mould03);
		((EditText) page(act).findViewById(R.id.edittext_mould_3)).setText("Hello from Tokyo");
		assertEquals("Hello from Tokyo", act.mainView.tv_edit);
		assertEquals("Hello from Tokyo", act.getSharedPreferences("edit_text", Context.MODE_PRIVATE).getString("text", ""));
		back(act);

		// the back key above stored category 1, so this launch shows the same mould with the saved
		// text.
		IecCameraActivity again = launch("Tokyo");
		EditText shown = (EditText) page(again).findViewById(R.id.edittext_mould_3);
		assertEquals("Hello from Tokyo", shown.getText().toString());
	}

	@Test
	public void weatherCodesAndAnUnreachableServer() throws Exception {
		// known condition strings map to codes 0 to 4, and anything else, including the empty
		// string, maps to 5.
		assertEquals(0, YahooWeatherCode.getYahooWeatherCode("Mostly Sunny"));
		assertEquals(1, YahooWeatherCode.getYahooWeatherCode("Partly Cloudy"));
		assertEquals(2, YahooWeatherCode.getYahooWeatherCode("Light Rain"));
		assertEquals(3, YahooWeatherCode.getYahooWeatherCode("Thundershowers"));
		assertEquals(4, YahooWeatherCode.getYahooWeatherCode("Snow Showers"));
		assertEquals(5, YahooWeatherCode.getYahooWeatherCode("weather"));
		assertEquals(5, YahooWeatherCode.getYahooWeatherCode(""));

		Context c = RuntimeEnvironment.getApplication();
		// getWeather sets the static city; a position that can't be parsed leaves it unchanged,
		// and so does a server that can't be reached.
		YahooWeather.getWeather(c, "35.68,139.69", true);
		assertEquals("Tokyo", YahooWeather.city);
		YahooWeather.getWeather(c, "north", true);
		assertEquals("Tokyo", YahooWeather.city);
		// the port of a socket that was just closed, so nothing listens there when iec.server
		// points to it.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("iec.server", "http://127.0.0.1:" + closed.getLocalPort());
		YahooWeather.getWeather(c, "51.5,-0.1", true);
		assertEquals("Tokyo", YahooWeather.city);
	}
}
