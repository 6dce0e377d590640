/*
 * Runs the cross-sell ad part under Robolectric against a local backend server and checks its
 * screens, pop-ups, icon and banner ads, notifications, feedback form and download records end to
 * end. setUp clears the part's static tables and screen width and starts a new server for each
 * test, and tearDown stops it. program builds a plain activity, starts the ad platform on it and
 * sets a test country; tests switch that country to get different served ads. Background work is
 * awaited with waitFor polls and by idling the main looper before results are checked.
 */
package iec.adcrosssell;

import static iec.utils.UtilsJobsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.AdEndpoints;
import backend.BackendServer;
import iec.adcross.R;
import iec.test.activities.AdTestMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdCrossSellJobsTest {

	/**
	 * The package name that market links carry as utm_source and that notifications pass as
	 * from_pkg.
	 */
	private static final String OWN = "iec.decoview.camera.fullversion";
	/**
	 * Every market link ends with this referrer followed by the placement, such as get_more,
	 * cross_icon or pop_up.
	 */
	private static final String REFERRER = "&referrer=utm_source%3D" + OWN + "%26utm_medium%3D";

	private BackendServer server;
	private Application app;

	@Before
	public void setUp() {
		// the part keeps its tables and phone data in statics: each test starts the program afresh
		AdDataPromo.mSQL = null;
		AdDataNoti.mSQL = null;
		AdDataMoreApp.mSQL = null;
		AdCrossSell.dlrSQL = null;
		AdCrossSell.screenW = 0;
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
		// A fresh server for each test; a test that stops it must start another, so tearDown
		// always has one to stop.
		server = BackendServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** an activity of the program, which starts the platform as the camera does */
	private Activity program(String country) {
		// setup() takes the activity through create, start and resume before the platform is
		// started on it.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		AdCrossSell.initIECAdPlatform(act);
		AdCrossSell.testCountry(country);
		return act;
	}


	private static AlertDialog newDialog(final AlertDialog old) throws Exception {
		// A dialog counts as new when it differs from the last one seen and is showing; passing
		// null accepts the first dialog shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** waits until both apps that the backend stand-in serves are stored with their icons */
	private static void waitForServedAppIcons() throws Exception {
		// download_finish "1" marks a stored app whose icon has arrived; ma101 and ma102 are the
		// two apps the server serves.
		waitFor(() -> "1".equals(AdDataMoreApp.mSQL.getDataByMainPrpt("ma101", "download_finish"))
				&& "1".equals(AdDataMoreApp.mSQL.getDataByMainPrpt("ma102", "download_finish")));
	}

	private static String title(ListView list, int row) {
		// The adapter builds a fresh row with no convertView, so a title can be read without the
		// list being laid out.
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.more_apps_listview_item_title)).getText().toString();
	}

	private static void click(ListView list, int row) {
		// Runs the list's item-click listener as a tap on that row would; position and id are both
		// the row index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/**
	 * Depth-first walk that collects every view of the type, the root included, in layout order;
	 * the tests rely on that order to pick the form's fields and its first button.
	 */
	private static <T extends View> List<T> views(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v))
			found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	@Test
	public void testScreenStartsThePlatformAndTheNotificationService() {
		AdTestMainActivity main = Robolectric.buildActivity(AdTestMainActivity.class).setup().get();
		assertEquals("DecoViewCamera", AdCrossSell.getAppCode(main));
		// Starting the test screen must create all four databases and start the notification
		// service.
		for (String db : new String[] { "ad_item", "ad_noti", "ad_moreapp", "ad_dl" })
			assertTrue(db, main.getDatabasePath(db + "_database.db").exists());
		assertEquals(AdNotificationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void moreAppsListsServedAppsOnceTheirIconsArrive() throws Exception {
		program("");
		GetmoreAPP first = Robolectric.buildActivity(GetmoreAPP.class).setup().get();
		// Before any served app is stored, the list holds only the 12 built-in entries.
		assertEquals(12, ((ListView) first.findViewById(R.id.more_apps_listview)).getAdapter().getCount());
		// Tapping the title finishes the screen.
		first.findViewById(R.id.more_apps_title_text).performClick();
		assertTrue(first.isFinishing());

		waitForServedAppIcons();
		GetmoreAPP second = Robolectric.buildActivity(GetmoreAPP.class).setup().get();
		ListView list = (ListView) second.findViewById(R.id.more_apps_listview);
		// the served apps first, newest first; the built-in entry of a served package is left out
		assertEquals(13, list.getAdapter().getCount());
		// the rows are laid out on screen, under the empty ad strip
		assertTrue(list.getHeight() > 0 && list.getChildCount() > 0);
		// Rows 0 and 1 are the served apps and row 2 is the first built-in entry; 12 built-in
		// entries, minus one left out, plus two served gives the 13 rows.
		assertEquals("Deco Memo", title(list, 0));
		assertEquals("Photo Sticker", title(list, 1));
		assertEquals(second.getString(R.string.getmore_FramesForever), title(list, 2));
		click(list, 0);
		// Served and built-in rows both open a market page with get_more as the placement.
		assertEquals("market://details?id=iec.widget.mydecomemo" + REFERRER + "get_more", shadowOf(second).getNextStartedActivity().getDataString());
		click(list, 2);
		assertEquals("market://details?id=iec.framesforever.free" + REFERRER + "get_more", shadowOf(second).getNextStartedActivity().getDataString());

		// With the language set to Thai, a new screen shows the served app's Thai name in row 0.
		AdCrossSell.testLanguage("th");
		GetmoreAPP thai = Robolectric.buildActivity(GetmoreAPP.class).setup().get();
		assertEquals("บันทึกตกแต่ง", title((ListView) thai.findViewById(R.id.more_apps_listview), 0));
	}

	@Test
	public void prefetchStoresTheServedApps() throws Exception {
		// Loading the data alone, with no screen opened, stores both served apps.
		new AdCrossSell(program("")).loadIECMoreAppsDatas();
		waitFor(() -> AdDataMoreApp.mSQL.getAllId().size() == 2);
		assertEquals("iec.myphotosticker.iab", AdDataMoreApp.mSQL.getDataByMainPrpt("ma101", "packagecode"));
	}

	@Test
	public void samsungScreenRelaysAdClicksAndListsSamsungApps() throws Exception {
		program("");
		// With click "0" the ad link opens as is through ACTION_VIEW, and the relay screen
		// finishes.
		Intent relay = new Intent(app, GetmoreAPP_SAMSUNG.class).putExtra("ad_id", "301").putExtra("downloadurl", "http://127.0.0.1/promo")
				.putExtra("click", "0");
		GetmoreAPP_SAMSUNG a = Robolectric.buildActivity(GetmoreAPP_SAMSUNG.class, relay).create().get();
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/promo", opened.getDataString());
		assertTrue(a.isFinishing());

		// With click "1" and downloadurltype "1", a market link is built from packagecode, with
		// ad_type as the placement.
		relay.putExtra("click", "1").putExtra("ad_type", "cross_icon").putExtra("downloadurltype", "1").putExtra("packagecode", "iec.wordart.en");
		a = Robolectric.buildActivity(GetmoreAPP_SAMSUNG.class, relay).create().get();
		assertEquals("market://details?id=iec.wordart.en" + REFERRER + "cross_icon", shadowOf(a).getNextStartedActivity().getDataString());

		// Opened without extras, the screen lists 5 apps, and a row opens that app's store-detail
		// link.
		a = Robolectric.buildActivity(GetmoreAPP_SAMSUNG.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.more_apps_listview);
		assertEquals(5, list.getAdapter().getCount());
		click(list, 3);
		assertEquals("samsungapps://ProductDetail/iec.livewallpaper.sodaclock.sansung", shadowOf(a).getNextStartedActivity().getDataString());
		// opening the list refreshes the served apps in the background
		waitForServedAppIcons();
	}

	@Test
	public void feedbackChecksTheFormAndSendsThaiAndChineseIntact() throws Exception {
		program("");
		FeedbackAct form = Robolectric.buildActivity(FeedbackAct.class).setup().get();
		View root = form.findViewById(android.R.id.content);
		List<EditText> fields = views(root, EditText.class, new ArrayList<EditText>()); // name, email, message
		Button send = views(root, Button.class, new ArrayList<Button>()).get(0);
		List<Map<String, String>> received = AdEndpoints.of(server).feedback;

		// An empty form shows one warning, and a form with only a name shows another; nothing
		// reaches the server until a message is set.
		send.performClick();
		AlertDialog d = newDialog(null);
		assertEquals(form.getString(R.string.feedbackstring4), shadowOf(d).getMessage().toString());
		fields.get(0).setText("Somchai");
		send.performClick();
		d = newDialog(d);
		assertEquals(form.getString(R.string.feedbackstring5), shadowOf(d).getMessage().toString());

		// '&' and '<' are special in XML, and the Thai and Chinese text needs a multi-byte
		// encoding; the asserts below check that the whole message arrives unchanged.
		String message = "ใช้งานง่ายมาก & <3 非常好用";
		fields.get(2).setText(message);
		send.performClick();
		d = newDialog(d);
		assertEquals(form.getString(R.string.feedbackstring6), shadowOf(d).getTitle().toString());
		assertEquals(1, received.size());
		assertEquals(message, received.get(0).get("FeedBack"));
		assertEquals("Somchai", received.get(0).get("UserName"));
		assertEquals("Deco View Camera", received.get(0).get("appname"));
		// OK on this dialog finishes the form once the main looper runs.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(form.isFinishing());

		form = Robolectric.buildActivity(FeedbackAct.class).setup().get();
		root = form.findViewById(android.R.id.content);
		views(root, EditText.class, new ArrayList<EditText>()).get(0).setText("Somchai");
		views(root, EditText.class, new ArrayList<EditText>()).get(2).setText(message);
		// With no active network, a send stops at the network prompt and nothing reaches the
		// server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		views(root, Button.class, new ArrayList<Button>()).get(0).performClick();
		d = newDialog(d);
		assertEquals(form.getString(R.string.utils_network_tip), shadowOf(d).getMessage().toString());
		// OK goes to the settings; back on the form, a new send asks again
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK cleared the prompt's shared flag in Utils, so a second send shows the prompt again;
		// cancelling it clears the flag as well.
		views(root, Button.class, new ArrayList<Button>()).get(0).performClick();
		d = newDialog(d);
		assertEquals(form.getString(R.string.utils_network_tip), shadowOf(d).getMessage().toString());
		d.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Still one record, because neither send made without a network posted the feedback.
		assertEquals(1, received.size());
	}

	@Test
	public void noDialogOnAScreenLeftBeforeItsAnswer() throws Exception {
		Activity act = program("p1");
		new AdCrossSell(act).showFullScreen(false);
		// Waits up to 10 s (200 × 50 ms) for the pop-up's work to reach the main looper before the
		// activity is finished.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(50); // the pop-up is on its way to the screen
		// The activity is finished before the looper runs, so the queued dialog must not show on
		// it.
		act.finish();
		shadowOf(Looper.getMainLooper()).idle();

		FeedbackAct form = Robolectric.buildActivity(FeedbackAct.class).setup().get();
		View root = form.findViewById(android.R.id.content);
		views(root, EditText.class, new ArrayList<EditText>()).get(0).setText("Somchai");
		views(root, EditText.class, new ArrayList<EditText>()).get(2).setText("Good");
		views(root, Button.class, new ArrayList<Button>()).get(0).performClick();
		// The form is left with back before the server answers, so its result dialog must not
		// appear either.
		form.onBackPressed();
		waitFor(() -> AdEndpoints.of(server).feedback.size() == 1);
		// The extra half second lets any late post reach the looper before the check that no
		// dialog was ever shown.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void popUpShowsAtItsCountsAndNeverAgainOnceClicked() throws Exception {
		final Activity act = program("p1");
		final AdCrossSell ad = new AdCrossSell(act);
		// Holds a count for each ad id, where -1 marks an ad that was clicked.
		final android.content.SharedPreferences counts = act.getSharedPreferences("popup_show_up_count", Context.MODE_PRIVATE);
		ad.showFullScreen(true);
		AlertDialog d = newDialog(null);
		ImageView image = (ImageView) d.findViewById(R.id.popup_image);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		image.performClick();
		assertEquals("market://details?id=iec.framesforever.free" + REFERRER + "pop_up", shadowOf(act).getNextStartedActivity().getDataString());
		assertEquals(-1, counts.getInt("201", 0));
		ad.showFullScreen(true);
		// The second call finds ad 201 clicked, notes that in ad.sb and shows no new dialog, so
		// the latest dialog is still d.
		waitFor(() -> ad.sb.toString().contains("clicked"));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());

		// shown at the 2nd call only; the close button cancels it
		AdCrossSell.testCountry("p2");
		ad.showFullScreen(true);
		// The count rises on each call: 1 after the first call, which shows nothing, and 2 after
		// the call that shows the dialog.
		waitFor(() -> counts.getInt("202", 0) == 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		ad.showFullScreen(true);
		d = newDialog(d);
		d.findViewById(R.id.close_btn).performClick();
		assertFalse(d.isShowing());
		assertEquals(2, counts.getInt("202", 0));

		// a deep link opens the activity it names with its extras
		AdCrossSell.testCountry("ln");
		ad.showFullScreen(false);
		d = newDialog(d);
		d.findViewById(R.id.popup_image).performClick();
		Intent opened = shadowOf(act).getNextStartedActivity();
		assertEquals(AdTestMainActivity.class.getName(), opened.getComponent().getClassName());
		// The deep link starts AdTestMainActivity with themecode T204 as an extra.
		assertEquals("T204", opened.getStringExtra("themecode"));
	}

	@Test
	public void iconAndBannerAdsComeAsClickableImagesSkippingTheOwnApp() throws Exception {
		Activity act = program("ic");
		final List<Integer> counts = Collections.synchronizedList(new ArrayList<Integer>());
		final List<ImageView> images = Collections.synchronizedList(new ArrayList<ImageView>());
		IconBitListener listener = new IconBitListener() {
			@Override
			public void onRetriveImageCount(int count, boolean isCache) {
				// Cached counts are stored as negatives so one list separates cached counts from
				// fresh ones; the single entry 2 means one fresh result of two images.
				counts.add(isCache ? -count : count);
			}

			@Override
			public void onRetriveImage(int index, ImageView icon, boolean isCache) {
				images.add(icon);
			}
		};
		AdCrossSell ad = new AdCrossSell(act);
		ad.retriveCustomIcon(listener);
		waitFor(() -> images.size() == 2);
		assertEquals(Collections.singletonList(2), counts);
		// The images may arrive in either order, so the test tells them apart by class: one
		// BannerImageView and one plain ImageView with no drawable.
		ImageView own = images.get(0) instanceof BannerImageView ? images.get(1) : images.get(0);
		ImageView other = images.get(0) instanceof BannerImageView ? images.get(0) : images.get(1);
		assertTrue(other instanceof BannerImageView && !(own instanceof BannerImageView) && own.getDrawable() == null);
		other.performClick();
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(GetmoreAPP.class.getName(), started.getComponent().getClassName());
		// The clicked icon relays to GetmoreAPP with its ad id and the cross_icon placement.
		assertEquals("205_0", started.getStringExtra("ad_id"));
		assertEquals("cross_icon", started.getStringExtra("ad_type"));

		ad.retriveCustomBanner(listener);
		waitFor(() -> images.size() == 3);
		images.get(2).performClick();
		assertEquals("207_2", shadowOf(act).getNextStartedActivity().getStringExtra("ad_id"));
		// a new image of another shape takes its own height at the screen's width
		images.get(2).setImageDrawable(new BitmapDrawable(act.getResources(), Bitmap.createBitmap(16, 4, Bitmap.Config.ARGB_8888)));
		// A 16×4 image has a 4:1 shape, so its maximum height becomes the screen width divided by
		// 4.
		assertEquals(act.getResources().getDisplayMetrics().widthPixels / 4, images.get(2).getMaxHeight());

		AdCrossSell.testCountry("none");
		ad.retriveCustomIcon(listener);
		// Even with no ads for the country, the listener hears a count of 0 as the third entry.
		waitFor(() -> counts.size() == 3);
		assertEquals(Integer.valueOf(0), counts.get(2));
	}

	@Test
	public void notificationsShowOnceAndOpenThroughTheReceiver() throws Exception {
		program("nt");
		AdCrossSell.testLanguage("th");
		final AdNotificationService service = Robolectric.buildService(AdNotificationService.class).create().get();
		// The service's loop runs on a daemon thread so the test can go on; finally clears
		// AdDataNoti.mSQL and joins the thread for up to 5 s.
		Thread loop = new Thread(() -> service.onHandleIntent(new Intent()));
		loop.setDaemon(true);
		loop.start();
		try {
			final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
			Notification word = shadowOf(nm).getAllNotifications().get(0), memo = shadowOf(nm).getAllNotifications().get(1);
			// Swaps the two so that word always holds the notification titled Word Art.
			if (!"Word Art".equals(shadowOf(word).getContentTitle().toString())) { // shown as their icons arrive
				word = memo;
				memo = shadowOf(nm).getAllNotifications().get(0);
			}
			// no Thai text: English
			assertEquals("Word Art", shadowOf(word).getContentTitle().toString());
			assertEquals("Write on your photos", shadowOf(word).getContentText().toString());
			assertEquals("บันทึกตกแต่ง", shadowOf(memo).getContentTitle().toString());
			Intent broadcast = shadowOf(word.contentIntent).getSavedIntent();
			assertEquals(AdReceiver.ACTION_FILTER, broadcast.getAction());
			assertEquals("301", broadcast.getStringExtra("ad_id"));
			assertEquals(OWN, broadcast.getStringExtra("from_pkg"));

			// a markcode link: opened, and recorded with the notification's app code and channel
			word.contentIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			Matcher m = Pattern.compile(Pattern.quote(server.base() + "/dl?m=") + "(.+)").matcher(shadowOf(app).getNextStartedActivity().getDataString());
			assertTrue(m.matches());
			waitFor(() -> AdEndpoints.of(server).downloads.containsKey(m.group(1)));
			assertEquals("APP301", AdEndpoints.of(server).downloads.get(m.group(1)).get("downcode"));
			assertEquals("notification", AdEndpoints.of(server).downloads.get(m.group(1)).get("position"));
			// The markcode also keys the local download record, which stores the package name.
			assertEquals("iec.wordart.free", AdCrossSell.dlrSQL.getDataByMainPrpt(m.group(1), "pkg_name"));
			// click "0": the link only
			memo.contentIntent.send();
			shadowOf(Looper.getMainLooper()).idle();
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(server.base() + "/memo", opened.getDataString());

			// After 1.5 s no notification has been shown again, and ad 301's start_time has been
			// set to "0".
			Thread.sleep(1500);
			assertEquals(2, shadowOf(nm).getAllNotifications().size());
			assertEquals("0", AdDataNoti.mSQL.getDataByMainPrpt("301", "start_time"));
		} finally {
			AdDataNoti.mSQL = null; // ends the service's loop
			loop.join(5000);
		}
	}

	@Test
	public void downloadsAreRecordedUntilTheInstallEvenWhenTheServerWasDown() throws Exception {
		Activity act = program("dl");
		new AdCrossSell(act).showFullScreen(false);
		newDialog(null).findViewById(R.id.popup_image).performClick();
		// The markcode is 13 to 15 digits followed by 5 letters or digits.
		Matcher m = Pattern.compile(Pattern.quote(server.base() + "/dl?m=") + "(\\d{13,15}[A-Za-z0-9]{5})").matcher(shadowOf(act).getNextStartedActivity().getDataString());
		assertTrue(m.matches());
		final String markcode = m.group(1);
		// s_create becomes "1" once the server holds the download record.
		waitFor(() -> "1".equals(AdCrossSell.dlrSQL.getDataByMainPrpt(markcode, "s_create")));
		Map<String, String> record = AdEndpoints.of(server).downloads.get(markcode);
		assertEquals("APP203", record.get("downcode"));
		assertEquals("DecoViewCamera", record.get("appcode"));
		assertEquals("pop_up", record.get("position"));

		// the system's broadcast to the receivers the manifest declares (Robolectric registers them by action only)
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:iec.jewelsofthezodiac"));
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(added))
			r.onReceive(app, added);
		// The install broadcast sets the local s_install to "1" and the server record's
		// installstatus to "1".
		waitFor(() -> "1".equals(AdCrossSell.dlrSQL.getDataByMainPrpt(markcode, "s_install")));
		assertEquals("1", record.get("installstatus"));

		server.stop(); // iec.server still names its port, where nothing answers now
		final String[] link = AdCrossSell.generateUrlWithMarkcodeAndSendRecord(act, "203", "http://127.0.0.1/dl?m={markcode}", "pop_up");
		// With the server down, the record is kept with s_create "2"; starting the platform again
		// resends it and turns s_create to "1", and the new server holds only that record.
		waitFor(() -> "2".equals(AdCrossSell.dlrSQL.getDataByMainPrpt(link[1], "s_create")));
		server = BackendServer.start();
		AdCrossSell.initIECAdPlatform(act);
		waitFor(() -> "1".equals(AdCrossSell.dlrSQL.getDataByMainPrpt(link[1], "s_create")));
		assertEquals(Collections.singleton(link[1]), AdEndpoints.of(server).downloads.keySet());

		// A link without {markcode} comes back unchanged with an empty markcode and adds no
		// record, so the table still holds the two records from before.
		assertArrayEquals(new String[] { "http://x", "" }, AdCrossSell.generateUrlWithMarkcodeAndSendRecord(act, "203", "http://x", "popup"));
		assertEquals(2, AdCrossSell.dlrSQL.getAllId().size());
	}
}
