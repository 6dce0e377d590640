/*
 * Checks the camera activity end to end: the shutter and the save screen, saving and sharing the
 * framed picture, the preview controls, the overlay colour and font picker, the menu, a weather
 * theme from the shop, and a gallery picture. Before each test, setUp starts a backend server,
 * grants permissions, sets a location fix, mounts external storage and registers the MediaStore
 * provider. Each test then calls launch, which builds the activity, shows its preview surface and
 * waits for the city lookup. tearDown finishes every launched controller and puts the camera
 * device settings back. The nested provider's static fields carry media scans and gallery picks
 * between the activity and the assertions.
 */
package iec.camera;

import static iec.ias.coins.StoreJobsTest.forgetTheStore;
import static iec.camera.CameraJobsTest.back;
import static iec.utils.UtilsJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.BackendServer;
import device.CameraDevice;

import iec.adcrosssell.GetmoreAPP;
import iec.camera.mould.Camera_mould22;
import iec.decoview.camera.fullversion.R;
import iec.ias.IASDetailActivity;
import iec.ias.IASMainActivity;
import iec.ias.coins.IAS_Config;
import iec.ias.items.GeneralProduct;
import iec.utils.MD5;
import iec.utils.UtilsPhoto;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class, qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSaveAndControlsTest {

	/** Android's media store: scans files and answers a picked picture's path */
	public static class MediaStore extends ContentProvider {
		/**
		 * Holds each argument passed to call, in arrival order; tests poll it with waitFor to
		 * learn that a saved file's path was scanned, so a synchronized list is used for adds and
		 * reads from different threads.
		 */
		static final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * The path that query hands back as its only row; the gallery test sets it before the
		 * pick, and setUp does not reset it.
		 */
		static String picked;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Records the argument and answers with a media content Uri whose last segment is the
		 * number of calls so far, so the first scan gets 1 and the second gets 2.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			scanned.add(arg);
			Bundle b = new Bundle();
			b.putParcelable("android.intent.extra.STREAM", Uri.parse("content://media/external/images/media/" + scanned.size()));
			return b;
		}

		/**
		 * Ignores the Uri and the selection and always returns a one-column cursor with a single
		 * _data row holding picked; this is how a picked content Uri resolves to a file path.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { picked });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes change nothing: insert answers null, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A new server is started in setUp; tests read the requests it received, such as weather
	 * queries.
	 */
	BackendServer server;
	/**
	 * Every controller that launch builds is kept here, including a test's second launch, so that
	 * tearDown can finish them all.
	 */
	final ArrayList<ActivityController<IecCameraActivity>> launched = new ArrayList<ActivityController<IecCameraActivity>>();

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start();
		CameraJobsTest.grantManifestPermissions();
		// launch waits until the city name for this position has been resolved.
		CameraJobsTest.setFix(35.68, 139.69);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Without this, paths scanned in an earlier test would satisfy the waits on scanned.
		MediaStore.scanned.clear();
		Robolectric.setupContentProvider(MediaStore.class, "media");
		// Called on both sides of each test, so store state never carries from one test into the
		// next.
		forgetTheStore();
	}

	@After
	public void tearDown() {
		CameraJobsTest.finish(launched, server);
		// A test may mark the camera busy or change camera 1's picture sizes; both are reset after
		// the activities are finished.
		CameraDevice.setBusy(false);
		CameraDevice.setPictureSizes(1, null);
		forgetTheStore();
	}

	/**
	 * Fully sets up an activity and records its controller. It then shows the preview surface, so
	 * the camera preview can start, and blocks until mainView.city holds the name resolved from
	 * the fix set in setUp.
	 */
	IecCameraActivity launch() throws Exception {
		ActivityController<IecCameraActivity> c = Robolectric.buildActivity(IecCameraActivity.class).setup();
		launched.add(c);
		final IecCameraActivity act = c.get();
		CameraJobsTest.showSurface(act.mainView.cameraSurface);
		waitFor(() -> act.mainView.city.equals("Tokyo"));
		return act;
	}

	/** Android's part when the preview is hidden */
	static void hideSurface(IECCameraSurFace surface) {
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// Loops over a copy, so a callback that removes itself during surfaceDestroyed does not
		// disturb the iteration.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks()))
			cb.surfaceDestroyed(holder);
	}

	/** waits for the save screen and gives the photo on it */
	static Bitmap savedScreenPhoto(final IecCameraActivity act) throws Exception {
		waitFor(() -> act.mainView.isSaveView);
		// The preview surface is destroyed before the photo is read, as the platform does when the
		// preview leaves the screen. The cast requires photoView to hold a BitmapDrawable.
		hideSurface(act.mainView.cameraSurface);
		return ((BitmapDrawable) act.mainView.photoView.getDrawable()).getBitmap();
	}

	@Test
	public void aPhotoGoesToTheSaveScreenIn43AndSquare() throws Exception {
		IecCameraActivity act = launch();
		act.findViewById(R.id.shoot_botton).performClick();
		Bitmap photo = savedScreenPhoto(act);
		MainView mv = act.mainView;
		// width*4 == height*3 means a 3:4 portrait frame; for example, a width of 240 gives a
		// height of 320.
		assertEquals(photo.getWidth() * 4, photo.getHeight() * 3);
		// upright: sky above, ground below
		int sky = photo.getPixel(photo.getWidth() / 2, 2), ground = photo.getPixel(photo.getWidth() / 2, photo.getHeight() - 3);
		assertTrue(Color.blue(sky) > Color.green(sky) && Color.green(ground) > Color.blue(ground));
		// On the save screen the photo sits at child index 1 of willSaveViewLayout; after going
		// back, the layout has one child again.
		assertTrue(mv.willSaveViewLayout.getChildAt(1) == mv.vpPhoto);
		// The pager's photo is scaled to exactly the pager's width.
		assertEquals(mv.myFragmentViewpager.getViewPagerLayout().getWidth(), ((BitmapDrawable) mv.vpPhoto.getDrawable()).getBitmap().getWidth());
		assertNotNull(act.findViewById(R.id.save_button_2));
		assertEquals(null, act.findViewById(R.id.shoot_botton));

		// back to the preview, square frame, the camera key
		back(act);
		// savedScreenPhoto destroyed the surface, so it is shown again to reopen the preview
		// before the next shot.
		CameraJobsTest.showSurface(mv.cameraSurface);
		assertTrue(mv.isTakePhoto);
		assertEquals(1, mv.willSaveViewLayout.getChildCount());
		// Switches to the square frame; the hardware camera key then shoots just as the shutter
		// button does.
		act.findViewById(R.id.top_banner_change).performClick();
		act.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		photo = savedScreenPhoto(act);
		assertEquals(photo.getWidth(), photo.getHeight());
		assertEquals(240, photo.getWidth());
	}

	@Test
	public void theSaveScreenSavesSharesAndPromotes() throws Exception {
		final IecCameraActivity act = launch();
		act.findViewById(R.id.shoot_botton).performClick();
		savedScreenPhoto(act);

		// storage that can't be written
		File blocker = new File(Environment.getExternalStorageDirectory(), "DecoView");
		assertTrue(blocker.createNewFile());
		act.findViewById(R.id.save_button_2).performClick();
		assertEquals(act.getString(R.string.save_falied), ShadowToast.getTextOfLatestToast());
		assertTrue(blocker.delete());

		act.findViewById(R.id.save_button_2).performClick();
		assertEquals(act.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		// savePath is static and is set by the save; its parent must be the folder that was
		// blocked above.
		final File saved = new File(IecCameraActivity.savePath);
		assertEquals(blocker, saved.getParentFile());
		assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
		// Byte 1 of any JPEG file is 0xD8, the second byte of the start-of-image marker FF D8.
		assertEquals((byte) 0xD8, Files.readAllBytes(saved.toPath())[1]);
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		// The saved JPEG has the size of the whole willSaveViewLayout, not the camera picture's
		// size.
		assertEquals(act.mainView.willSaveViewLayout.getWidth(), jpeg.getWidth());
		assertEquals(act.mainView.willSaveViewLayout.getHeight(), jpeg.getHeight());
		waitFor(() -> MediaStore.scanned.contains(saved.getPath()));

		// share: saved, then offered to the apps that take an image
		act.findViewById(R.id.save_button_3).performClick();
		// A one-element array lets the lambda keep the intent it found.
		final Intent[] chooser = new Intent[1];
		waitFor(() -> (chooser[0] = shadowOf(act).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The shared stream is the file Uri of the picture just saved, and that file must still
		// exist.
		assertEquals(Uri.fromFile(new File(IecCameraActivity.savePath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(new File(IecCameraActivity.savePath).isFile());

		// promotions: the market page of an app that is not installed, and More Apps
		act.findViewById(R.id.save_button_1).performClick();
		// Each promotion button starts a view intent: the first two open market pages, and the
		// fifth opens the app's own more-apps activity.
		assertEquals("market://details?id=iec.photo.mytext&referrer=utm_source%3Diec.decoview.camera.fullversion%26utm_medium%3Dad_banner",
				shadowOf(act).getNextStartedActivity().getDataString());
		act.findViewById(R.id.save_button_4).performClick();
		assertTrue(shadowOf(act).getNextStartedActivity().getDataString().startsWith("market://details?id=iec.myphotosticker.iab&"));
		act.findViewById(R.id.save_button_5).performClick();
		assertEquals(GetmoreAPP.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Reads the surface's private camera field by reflection, so the asserts see the parameters
	 * the activity last applied.
	 */
	static Camera.Parameters camera(IecCameraActivity act) {
		Camera camera = ReflectionHelpers.getField(act.mainView.cameraSurface, "camera");
		return camera.getParameters();
	}

	/**
	 * Sends only an ACTION_DOWN at view-local x,y, with equal down and event times; no ACTION_UP
	 * follows, so these tests exercise handlers that act on down.
	 */
	static void press(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void flashZoomFocusFrameAndTheOtherCamera() throws Exception {
		IecCameraActivity act = launch();
		MainView mv = act.mainView;
		SharedPreferences camPrefs = act.getSharedPreferences("my_camera", Context.MODE_PRIVATE);
		// Flash presses cycle on, auto, off. The stored flash_mode goes 1, 2, 0, so after the
		// third press the index wraps to 0 while the mode is off.
		String[] modes = { "on", "auto", "off" };
		for (int i = 0; i < 3; i++) {
			act.findViewById(R.id.top_banner_flash).performClick();
			assertEquals(modes[i], camera(act).getFlashMode());
			assertEquals((i + 1) % 3, camPrefs.getInt("flash_mode", -1));
		}

		// zoom: volume keys and the zoom buttons, never past the camera's range
		act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// One volume-up press is one zoom step, as is one press on zoom_t.
		assertEquals(1, camera(act).getZoom());
		press(act.findViewById(R.id.zoom_t), 1, 1);
		assertEquals(2, camera(act).getZoom());
		// Four zoom-out presses from 2, followed by a volume-down press, still leave the zoom at
		// 0, not below it.
		for (int i = 0; i < 4; i++)
			press(act.findViewById(R.id.zoom_w), 1, 1);
		act.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, camera(act).getZoom());
		// Forty steps up stop at 30, the top of the camera's zoom range here.
		for (int i = 0; i < 40; i++)
			act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(30, camera(act).getZoom());

		// tap to focus: the frame goes to the finger, focuses, then fades
		IECCameraSurFace surface = mv.cameraSurface;
		// A press on the surface moves the focus frame's lines to the touch point.
		press(surface, 100, 200);
		assertEquals(100, (int) ReflectionHelpers.getField(mv.captureRectView, "lineX"));
		assertEquals(200, (int) ReflectionHelpers.getField(mv.captureRectView, "lineY"));
		// Idling runs the focus work posted by the press, which sets the frame to its focus
		// colour; one second later the colour has faded to fully transparent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF28AEF3, (int) ReflectionHelpers.getField(mv.captureRectView, "color"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0x00ffffff, (int) ReflectionHelpers.getField(mv.captureRectView, "color"));

		// square frame: white shades over the extra height, then 4:3 again
		act.findViewById(R.id.top_banner_change).performClick();
		// In the square frame, the surface's extra height is split evenly between the two shades;
		// for a 540x720 surface, each shade is 90 pixels.
		int shade = (surface.getLayoutParams().height - surface.getLayoutParams().width) / 2;
		assertEquals(shade, mv.shadeUpView.getLayoutParams().height);
		assertEquals(shade, mv.shadeDownView.getLayoutParams().height);
		assertEquals(Color.WHITE, ((ColorDrawable) mv.shadeUpView.getBackground()).getColor());
		act.findViewById(R.id.top_banner_change).performClick();
		assertEquals(0, mv.shadeUpView.getLayoutParams().height);
		assertEquals(0, mv.shadeDownView.getLayoutParams().height);

		// The camera button toggles between camera ids 1 and 0.
		act.findViewById(R.id.top_banner_camera_change).performClick();
		assertEquals(1, CameraDevice.getLastOpenedCameraId());
		act.findViewById(R.id.top_banner_camera_change).performClick();
		assertEquals(0, CameraDevice.getLastOpenedCameraId());

		// a front camera with no 4:3 picture size takes its first one
		CameraDevice.setPictureSizes(1, "1280x720,640x360");
		act.findViewById(R.id.top_banner_camera_change).performClick();
		assertEquals(1, CameraDevice.getLastOpenedCameraId());
		assertEquals(1280, camera(act).getPictureSize().width);
	}

	@Test
	public void aCameraHeldByAnotherAppLeavesTheControlsIdleUntilItIsFree() throws Exception {
		// Set before launch, so the camera cannot be opened while the activity starts.
		CameraDevice.setBusy(true);
		IecCameraActivity act = launch();
		IECCameraSurFace surface = act.mainView.cameraSurface;
		// Shutter, flash, switch, zoom and focus are all used while no camera is open; none may
		// throw or reach the save screen.
		act.findViewById(R.id.shoot_botton).performClick();
		act.findViewById(R.id.top_banner_flash).performClick();
		act.findViewById(R.id.top_banner_camera_change).performClick();
		act.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		press(surface, 100, 200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(act.mainView.isSaveView);

		// leaving the screen, then coming back once the camera is free
		hideSurface(surface);
		CameraDevice.setBusy(false);
		CameraJobsTest.showSurface(surface);
		assertTrue(shadowOf((Camera) ReflectionHelpers.getField(surface, "camera")).isPreviewing());
	}

	/** the swatches of the picker's colour (0) or font (1) row */
	static LinearLayout picker(IecCameraActivity act, int row) {
		HorizontalScrollView hs = (HorizontalScrollView) act.mainView.selectColorLayout.getChildAt(row);
		// Each row is a HorizontalScrollView whose only child LinearLayout wraps the LinearLayout
		// that holds the swatches.
		return (LinearLayout) ((LinearLayout) hs.getChildAt(0)).getChildAt(0);
	}

	static TextView temperature(IecCameraActivity act) {
		// Looks the label up anew on each call, so waits see whichever page view is current.
		return (TextView) CameraJobsTest.page(act).findViewById(R.id.temperature_mould_22);
	}

	@Test
	public void colourAndFontAreKeptAndLeaveTheUnit() throws Exception {
		// With set_tem false before launch, every weather request below carries unit f and
		// isCelsius stays false.
		RuntimeEnvironment.getApplication().getSharedPreferences("tem", Context.MODE_PRIVATE).edit().putBoolean("set_tem", false).commit();
		final IecCameraActivity act = launch();
		// Category 8 is the one whose pages show the temperature label.
		CameraJobsTest.pickCategory(act, 8);
		act.findViewById(R.id.top_banner_setting).performClick();
		// The picker offers 12 colour swatches and 10 fonts.
		assertEquals(12, picker(act, 0).getChildCount());
		assertEquals(10, picker(act, 1).getChildCount());

		// each pick shows the overlay again, asking the weather in the unit already chosen
		for (int row = 0; row < 2; row++) {
			// Row 0 picks swatch 3 and row 1 picks font 1, from 3 - 2*row. launch made the first
			// weather request, so the picks bring the count to 2 and then 3.
			picker(act, row).getChildAt(3 - 2 * row).performClick();
			final int asked = row + 2;
			waitFor(() -> server.received(CameraJobsTest.WEATHER).size() == asked);
			assertFalse(IecCameraActivity.isCelsius);
			// Index asked-1 is the newest request.
			assertTrue(server.received(CameraJobsTest.WEATHER).get(asked - 1).contains("<unit>f</unit>"));
		}
		waitFor(() -> temperature(act).getCurrentTextColor() == Color.RED && temperature(act).getTypeface() == IecCameraActivity.mould_tf);
		TextView shown = temperature(act);
		assertNotNull(shown.getTypeface());
		assertEquals("73℉", shown.getText().toString());
		assertEquals(Color.RED, shown.getCurrentTextColor());
		// The chosen colour and font file are kept in color_tf; they must survive the relaunch
		// below.
		SharedPreferences kept = act.getSharedPreferences("color_tf", Context.MODE_PRIVATE);
		assertEquals(Color.RED, kept.getInt("color", 0));
		assertEquals("font/5011_thE_Little_Uki_th.ttf", kept.getString("typeface", ""));
		// A second press on the setting button closes the picker and drops its layout.
		act.findViewById(R.id.top_banner_setting).performClick();
		assertEquals(null, act.mainView.selectColorLayout);

		back(act);
		// The statics are overwritten before relaunch, so launch must restore colour and typeface
		// from color_tf itself.
		IecCameraActivity.mould_color = Color.WHITE;
		IecCameraActivity.mould_tf = null;
		launch();
		assertEquals(Color.RED, IecCameraActivity.mould_color);
		assertNotNull(IecCameraActivity.mould_tf);
	}

	/** every text shown under a view */
	static String texts(View v) {
		// A TextView is treated as a leaf, its text plus a newline, and its children are not
		// visited; groups recurse in child order, and other views add nothing.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	@Test
	public void theMenuLinksAboutAndBarStyles() throws Exception {
		IecCameraActivity act = launch();
		MainView mv = act.mainView;
		// Opens the menu; its text must include the settings label.
		act.findViewById(R.id.top_banner_menu).performClick();
		assertTrue(mv.isShowMenu);
		assertTrue(texts(mv.topBannerLayout).contains(act.getString(R.string.setting)));
		LinearLayout more = (LinearLayout) act.findViewById(R.id.set_more);
		// The second item starts no activity; isShowAbout after the loop shows that it opened the
		// about panel instead. Each other item must start ACTION_VIEW with a data string beginning
		// with its entry.
		String[] links = { "market://details?id=iec.decoview.camera", null, "https://www.facebook.com/", "https://twitter.com/",
				"https://plus.google.com/" };
		for (int i = 0; i < links.length; i++) {
			more.getChildAt(i).performClick();
			Intent opened = shadowOf(act).getNextStartedActivity();
			if (links[i] == null)
				assertEquals(null, opened);
			else
				assertTrue(opened.getDataString(), Intent.ACTION_VIEW.equals(opened.getAction()) && opened.getDataString().startsWith(links[i]));
		}
		assertTrue(mv.isShowAbout);
		String about = texts(mv.aboutLayout.getLinearLayout());
		// The app name is followed by two spaces and the version.
		assertTrue(about, about.contains(act.getString(iec.ias.R.string.app_name) + "  v1.0\n"));
		assertTrue(about, about.contains("Company information.\n"));

		// the bar with the category button on the right
		act.findViewById(R.id.style_1).performClick();
		LinearLayout bar = (LinearLayout) ((LinearLayout) act.findViewById(R.id.bottom_banner_layout)).getChildAt(0);
		assertEquals(R.id.category_botton_layout, bar.getChildAt(2).getId());
		assertEquals(R.layout.bottom_button_stlye_1, act.getSharedPreferences("mainview", Context.MODE_PRIVATE).getInt("bottomLayouts", 0));

		// Back unwinds one level at a time: first the about panel, then the menu; neither press
		// finishes the activity.
		back(act);
		assertFalse(mv.isShowAbout);
		assertTrue(mv.isShowMenu);
		assertEquals(null, mv.aboutLayout);
		back(act);
		assertFalse(mv.isShowMenu);
		assertEquals(null, act.findViewById(R.id.set_more));
		assertFalse(act.isFinishing());
	}

	@Test
	public void aWeatherThemeFromTheShopShowsOnTheWeatherPages() throws Exception {
		final IecCameraActivity act = launch();
		// a member gets the free weather theme in the shop the camera opens
		act.getSharedPreferences("fb_username", 0).edit().putString("fb_username", "member@example.com")
				.putString("user_pw", MD5.md5sumString("secret1")).commit();
		act.goToIASShop();
		Intent shop = shadowOf(act).getNextStartedActivity();
		assertEquals(IASMainActivity.class.getName(), shop.getComponent().getClassName());
		Robolectric.buildActivity(IASMainActivity.class, shop).setup();
		// Waits until product w781 has a price, meaning the shop's catalogue has loaded.
		waitFor(() -> GeneralProduct.mSQL.getDataByMainPrpt("w781", "price") != null);
		IASDetailActivity detail = Robolectric.buildActivity(IASDetailActivity.class,
				new Intent(act, IASDetailActivity.class).putExtra("detail_id", "w781")).setup().get();
		// The detail screen's grid button gets the theme; its download shows up as a theme of that
		// type in IAS_Config.
		detail.findViewById(iec.ias.R.id.ias_grid_layout_button).performClick();
		waitFor(() -> !IAS_Config.getThemesOfType("781920").isEmpty());

		CameraJobsTest.pickCategory(act, 8);
		// After the theme arrives, the category shows two mould22 pages and one mould25 page.
		assertEquals(Arrays.asList("mould22", "mould22", "mould25"), act.mainView.myFragmentViewpager.mould_tap);
		View page = CameraJobsTest.page(act);
		assertTrue(page instanceof Camera_mould22);
		// "Partly Cloudy": the theme's second picture
		Bitmap icon = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.weather_mould_22)).getDrawable()).getBitmap();
		// The icon must match the theme's own picture as served from the backend's data folder.
		assertTrue(icon.sameAs(BitmapFactory.decodeFile(new File(BackendServer.DATA, "files/ias/w2.png").getPath())));
	}

	@Test
	public void aGalleryPictureIsFramedForTheSaveScreen() throws Exception {
		IecCameraActivity act = launch();
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
		picture.getParentFile().mkdirs();
		// A 400x300 picture on external storage, whose path the provider's query will answer.
		Files.write(picture.toPath(), CameraDevice.picture(400, 300));
		MediaStore.picked = picture.getPath();

		// the gallery app answers with the picked picture's content Uri
		UtilsPhoto.goGallery(act);
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The activity resolves the returned content Uri through MediaStore.query to the file,
		// then starts the edit activity.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent edit = shadowOf(act).getNextStartedActivity();
		assertEquals(GalleryEditActivity.class.getName(), edit.getComponent().getClassName());

		GalleryEditActivity editor = Robolectric.buildActivity(GalleryEditActivity.class, edit).setup().get();
		// gallery_bottom3 switches the frame to square; gallery_bottom1 confirms, finishes the
		// editor and leads to the save screen.
		editor.findViewById(R.id.gallery_bottom3).performClick();
		assertFalse(act.mainView.isRectangle);
		editor.findViewById(R.id.gallery_bottom1).performClick();
		assertTrue(editor.isFinishing());
		Bitmap photo = savedScreenPhoto(act);
		// The square crop of a 400x300 picture keeps the shorter side, giving 300x300.
		assertEquals(300, photo.getWidth());
		assertEquals(300, photo.getHeight());
	}
}
