/*
 * Robolectric tests that make the camera activity's less used calls directly: buying ad removal
 * through billing, the rate-it prompt schedule, the SuperSonic ad listener, and the slide-in info
 * menu with the options menu. Before each test, a local backend server is started, the manifest
 * permissions are granted and the activity is built and set up. After each test, the paid flag is
 * reset, the activity is destroyed, the main looper is drained and the server is stopped.
 */
package iec.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import device.CameraDevice;

import iec.decoview.camera.fullversion.R;
import iec.ias.inapp.google.IabHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** the camera's calls that nothing in the program makes, each made as a caller would */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class, qualifiers = "w360dp-h640dp-hdpi")
public class CameraDormantCallsTest {

	/**
	 * local backend server, started before the activity is built and stopped last in tearDown
	 */
	private BackendServer server;
	private ActivityController<IecCameraActivity> controller;
	private IecCameraActivity act;

	@Before
	public void setUp() throws Exception {
		// started before the activity is built, because launching it already sends requests, such
		// as the weather lookup CameraJobsTest waits for.
		server = BackendServer.start();
		// permissions must be granted before setup, so the activity's start finds them already
		// granted.
		CameraJobsTest.grantManifestPermissions();
		controller = Robolectric.buildActivity(IecCameraActivity.class).setup();
		act = controller.get();
	}

	@After
	public void tearDown() {
		// setPaid is static, so a paid state left by the ad-removal test would leak into later
		// tests without this reset.
		IabHelper.setPaid(false);
		controller.pause().stop().destroy();
		// runs the tasks that destruction posts before the server they may talk to goes away.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	@Test
	public void removeAdIsBoughtOnlyWhenBillingPays() {
		SharedPreferences removeAd = act.getSharedPreferences("removeAd", Context.MODE_PRIVATE);
		IecCameraActivity.isRemovedAd = false; // ads shown: the top bar offers their removal
		// with ads shown, this adds the removal button to the top bar, which is checked below as
		// the button's parent.
		act.mainView.addremoveAdButton();
		View button = act.findViewById(R.id.top_banner_removead);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// unpaid billing ends in this toast, no stored flag and the button still in place.
		assertEquals("Problem setting up in-app billing: Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
		assertFalse(removeAd.contains("isremovead"));
		assertSame(act.mainView.topBannerLayout, button.getParent());

		// the same button clicked with billing paying stores isremovead as true and detaches the
		// button from the bar.
		IabHelper.setPaid(true);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(removeAd.getBoolean("isremovead", false));
		assertNull(button.getParent());
	}

	@Test
	public void rateItAsksOnTheSecondRunThenAtThreeTimesPowersOfTwo() {
		List<Integer> asked = new ArrayList<Integer>();
		// the loop treats each call as one run, 0 to 12; the test name's schedule gives run 1,
		// then runs 3×2=6 and 3×4=12.
		for (int run = 0; run < 13; run++) {
			// a false result means no dialog was shown on this run.
			if (!act.RateIt(act))
				continue;
			asked.add(run);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Rate " + act.getString(iec.ias.R.string.app_name), shadowOf(d).getTitle().toString());
			// the first prompt takes the negative button, which finishes the activity; later
			// prompts take the positive one, which opens the store page.
			d.getButton(asked.size() == 1 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			if (asked.size() == 1)
				assertTrue(act.isFinishing());
			else
				assertEquals("market://details?id=iec.decoview.camera.fullversion", shadowOf(act).getNextStartedActivity().getDataString());
		}
		// "Later" on run 1, "Rate" on run 6: not asked on run 12
		assertEquals(Arrays.asList(1, 6), asked);
	}

	@Test
	public void superSonicReportsThatItHasNoVideo() {
		shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		final List<Boolean> received = new ArrayList<Boolean>();
		AdSuperSonic ad = new AdSuperSonic(act, "app-key");
		ad.initSuperSonicsSDK(new AdSuperSonic.SuperSonicAdListener() {
			public void onReceive(boolean isReceive) {
				received.add(isReceive);
			}

			public void getCoin(int coins) {
				// null marks a coin award, so any award would show up in the list.
				received.add(null);
			}
		});
		ad.showVideo();
		// showing a video when none is loaded reports onReceive(false) exactly once and awards no
		// coins.
		assertEquals(Arrays.asList(false), received);
		assertEquals(0, ad.getVideoNumbers());
	}

	@Test
	public void theSlideInListAndTheOptionsMenu() {
		final List<String> events = new ArrayList<String>();
		InfoMenuView menu = new InfoMenuView(act);
		ListView list = new ListView(act);
		// the list gets the id listView1 before it joins the menu; width and adapter are then read
		// from this same list.
		list.setId(R.id.listView1);
		menu.addView(list, new InfoMenuView.LayoutParams(10, 400));
		act.mainView.addView(menu);
		Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// four bitmaps give four adapter rows, as asserted after show.
		menu.setItemBitmaps(new Bitmap[] { icon, icon, icon, icon });
		InfoMenuView.ItemClick click = new InfoMenuView.ItemClick() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				events.add("item " + position);
			}

			public void animationEnd() {
				events.add("closed");
			}
		};
		// show sets the list's width to the given 300.
		menu.show(300, click);
		assertTrue(menu.getShowState());
		assertEquals(300, list.getLayoutParams().width);
		assertEquals(4, list.getAdapter().getCount());
		// one second lets the slide-in animation finish before rows are built and clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View row = list.getAdapter().getView(2, null, list);
		assertEquals(act.getString(iec.ias.R.string.app_name), ((TextView) row.findViewById(R.id.item_text)).getText().toString());
		assertSame(icon, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_image)).getDrawable()).getBitmap());
		list.performItemClick(row, 2, 2);
		// the state turns false at the click, but "closed" arrives only once the slide-out
		// animation has run, hence the idle below.
		assertFalse(menu.getShowState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("item 2", "closed"), events);
		// a tap beside the list closes it too
		menu.show(300, click);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		menu.performClick();
		assertFalse(menu.getShowState());

		// the options menu gets no items, yet creation returns true, and the menu key is consumed
		// without finishing the activity.
		RoboMenu options = new RoboMenu(act);
		assertTrue(act.onCreateOptionsMenu(options));
		assertEquals(0, options.size());
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(act.isFinishing());
	}
}
