/*
 * Drives the theme shop end to end under Robolectric against a backend server started fresh for
 * each test. The tests cover the grid listing, the full list, registering and logging in, buying
 * with coins, the cross-app lookup broadcasts, theme parsing and downloading, what the camera sees
 * of owned themes, reset, and coin-record parsing. setUp starts the server and wraps it in store
 * endpoints, which seed and inspect server state directly. It also grants permissions and clears
 * the static handles and token that would otherwise carry over from an earlier test. Helpers build
 * activities, poll until asynchronous work shows up, and read back the grid, dialogs and
 * broadcasts.
 */
package iec.ias.coins;

import static iec.utils.UtilsJobsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.StoreEndpoints;

import iec.ias.IASCacheService;
import iec.ias.IASDetailActivity;
import iec.ias.IASListAllActivity;
import iec.ias.IASLoginActivity;
import iec.ias.IASMainActivity;
import iec.ias.R;
import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeContentDownloader;
import iec.ias.items.ThemeData;
import iec.ias.items.ThemeParser;
import iec.ias.xml.IASProductHandler;
import iec.utils.MD5;
import iec.utils.UtilsStorage;
import iec.utils.xml.XMLParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	/**
	 * The account that loggedIn stores locally and whose coins and ownership the tests seed and
	 * check on the server.
	 */
	static final String MEMBER = "member@example.com";

	/**
	 * Records the paths of the requests it receives; tests count these to tell whether a call was
	 * made.
	 */
	private BackendServer server;
	/**
	 * Reaches the same server's data directly, to give coins, hide themes and read balances,
	 * ownership and theme content.
	 */
	private StoreEndpoints store;
	private Application app;

	@Before
	public void setUp() {
		server = BackendServer.start();
		store = StoreEndpoints.of(server);
		app = RuntimeEnvironment.getApplication();
		// Both permissions are granted before any store code runs in the test.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Clearing runs before the shop starts, so no database handle, token or file from a
		// previous test is reused.
		forgetTheStore();
		// The grid UI is chosen so the row views that cards looks up exist.
		IAS_Config.setUI_Type(app, IAS_ActivityRoot.UI_GRID);
	}

	/** the store's statics outlive a test's application */
	public static void forgetTheStore() {
		// The camera test repeats these three nulls later to imitate a fresh start of the app.
		GeneralProduct.mSQL = null;
		IAS_SyncCoins.coinRecordSQL = null;
		IAS_Config.themeCache_SQL = null;
		IAS_Account.USER_TOKEN = "";
		IASMainActivity.main_activity = null;
		// Deletes the store's root folder, so no earlier download makes a theme look present.
		UtilsStorage.delete(GeneralProduct.getRootPath(RuntimeEnvironment.getApplication()));
	}

	@After
	public void tearDown() {
		// Stops the server started in setUp.
		server.stop();
	}


	/** names on the visible grid cards */
	static List<String> cards(Activity act) {
		// Collects the names shown on visible cards, row by row and left card before right.
		List<String> names = new ArrayList<String>();
		ListView lv = (ListView) act.findViewById(R.id.ias_content_layout_topset);
		// A ListView has no child rows until it is measured and laid out, so it is forced into a
		// 1080 by 1920 frame; only rows that fit in that frame are counted.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 1920);
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Each row can hold two cards; a card that is absent or not VISIBLE adds no name.
			for (int id : new int[] { R.id.ias_grid_item_1, R.id.ias_grid_item_2 }) {
				View card = lv.getChildAt(i).findViewById(id);
				if (card != null && card.getVisibility() == View.VISIBLE)
					names.add(((TextView) card.findViewById(R.id.ias_grid_layout_name)).getText().toString());
			}
		}
		return names;
	}

	/** starts the shop and waits for the grid cards of its two shown themes */
	static IASMainActivity shop() throws Exception {
		// setup() takes the activity through create, start and resume.
		final IASMainActivity main = Robolectric.buildActivity(IASMainActivity.class).setup().get();
		// The grid fills asynchronously, so this polls until exactly two cards show.
		waitFor(() -> cards(main).size() == 2);
		return main;
	}

	/**
	 * Byte size of a file in the server's data folder; File.length returns 0 for a missing file.
	 */
	static long served(String file) {
		return new File(BackendServer.DATA, "files/ias/" + file).length();
	}

	@Test
	public void shopListsTheServedThemesAndASecondStartFetchesNothingNew() throws Exception {
		IASMainActivity main = shop();
		assertEquals(new HashSet<String>(Arrays.asList("Weather Icons", "Pastel Memo")), new HashSet<String>(cards(main)));
		// The last-update preference is written once the list sync finishes, so the database is
		// read only after it appears.
		waitFor(() -> app.getSharedPreferences("last_upadte_1", 0).getString("last_upadte_1", "").length() > 0);
		// th01 and w781 hold feature_pos 0 and th03 holds 2, while th09 gets no row at all.
		assertEquals("0", GeneralProduct.mSQL.getDataByMainPrpt("th01", "feature_pos"));
		assertEquals("0", GeneralProduct.mSQL.getDataByMainPrpt("w781", "feature_pos"));
		assertEquals("2", GeneralProduct.mSQL.getDataByMainPrpt("th03", "feature_pos"));
		assertNull(GeneralProduct.mSQL.getDataByMainPrpt("th09"));
		// The stored image sizes must equal the byte lengths of the served files.
		assertEquals(String.valueOf(served("th01_icon.png")), GeneralProduct.mSQL.getDataByMainPrpt("th01", "small_size"));
		assertEquals(String.valueOf(served("w781_preview.png")), GeneralProduct.mSQL.getDataByMainPrpt("w781", "large_size"));
		assertEquals("20240210120000", app.getSharedPreferences("last_upadte_1", 0).getString("last_upadte_1", ""));
		// The first start makes three themelistnew requests.
		assertEquals(3, server.received("/project/ias/themelistnew.html").size());

		main.finish();
		IASMainActivity again = shop();
		// The second start makes the second themelistcount request.
		waitFor(() -> server.received("/project/ias/themelistcount.html").size() == 2);
		// The pause gives any follow-up list request time to arrive before the count is checked
		// again.
		Thread.sleep(300);
		assertEquals(3, server.received("/project/ias/themelistnew.html").size());
		assertEquals(2, cards(again).size());
	}

	@Test
	public void moreListsEveryThemeWithImages() throws Exception {
		IASMainActivity main = shop();
		// Under Robolectric a click only records the intent it starts, so the full list is built
		// from that intent below.
		main.findViewById(R.id.ias_content_layout_topset_more).performClick();
		Intent more = shadowOf(main).getNextStartedActivity();
		IASListAllActivity all = Robolectric.buildActivity(IASListAllActivity.class, more).setup().get();
		ListView lv = (ListView) all.findViewById(R.id.ias_content_layout_topset);
		// The grid packs both themes into one adapter row, whose map values are the two theme
		// codes.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(new HashSet<Object>(Arrays.asList("th01", "w781")), new HashSet<Object>(((Map<?, ?>) lv.getAdapter().getItem(0)).values()));
	}

	/** the member's email and password as the login screen keeps them */
	void loggedIn() {
		// The password is kept as its MD5 hash, the same form the register test later finds after
		// a real login.
		app.getSharedPreferences("fb_username", 0).edit().putString("fb_username", MEMBER).putString("user_pw", MD5.md5sumString("secret1")).commit();
	}

	/**
	 * The theme to show is passed as the detail_id extra.
	 */
	IASDetailActivity detail(String themeCode) {
		return Robolectric.buildActivity(IASDetailActivity.class, new Intent(app, IASDetailActivity.class).putExtra("detail_id", themeCode)).setup().get();
	}

	/**
	 * Polls until the latest alert dialog is showing and has the given title, so a stale dialog
	 * with another title does not count.
	 */
	static AlertDialog dialogTitled(final Context c, final int title) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& c.getString(title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling the main looper runs the work the button posted before the caller asserts.
	 */
	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aBuyerWhoIsNotLoggedInRegistersAndLogsIn() throws Exception {
		shop();
		// No login is stored, so pressing buy starts the login screen.
		final IASDetailActivity detail = detail("th01");
		((Button) detail.findViewById(R.id.ias_grid_layout_button)).performClick();
		final Intent[] started = new Intent[1];
		// The one-element array lets the lambda hand the polled intent back to the test.
		waitFor(() -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null);
		assertEquals(IASLoginActivity.class.getName(), started[0].getComponent().getClassName());

		IASLoginActivity login = logIn(started[0], "new@example.com", "secret22", R.id.ias_login_member_register_btn);
		assertTrue(login.isFinishing());
		assertTrue(IAS_Account.isCookie());
		assertEquals("new@example.com", IAS_Account.getLocalFBUserEmail(app));
		assertEquals(MD5.md5sumString("secret22"), app.getSharedPreferences("fb_username", 0).getString("user_pw", ""));
		// A newly registered account starts with 0 coins on the server.
		assertEquals(0, store.coins("new@example.com"));

		// on another device: a wrong password gets no token, the right one does
		app.getSharedPreferences("fb_username", 0).edit().clear().commit();
		// The token is cleared as well, so isCookie reflects only the logins that follow.
		IAS_Account.USER_TOKEN = "";
		login = logIn(started[0], "new@example.com", "wrongpw1", R.id.ias_login_member_login_btn);
		// A refused login leaves the screen open and stores neither token nor email.
		assertFalse(login.isFinishing());
		assertFalse(IAS_Account.isCookie());
		assertEquals("", IAS_Account.getLocalFBUserEmail(app));
		login = logIn(started[0], "new@example.com", "secret22", R.id.ias_login_member_login_btn);
		assertTrue(login.isFinishing());
		assertTrue(IAS_Account.isCookie());
		assertEquals("new@example.com", IAS_Account.getLocalFBUserEmail(app));
	}

	/**
	 * Fills in the login form, presses the given button and waits until one more login or register
	 * request has reached the server.
	 */
	private IASLoginActivity logIn(Intent intent, String email, String pw, int button) throws Exception {
		final IASLoginActivity login = Robolectric.buildActivity(IASLoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.ias_login_email_add)).setText(email);
		((EditText) login.findViewById(R.id.ias_login_password)).setText(pw);
		// The requests are counted before the click, so calls made earlier in the same test do not
		// satisfy the wait.
		final int asked = server.received("/project/ias/userlogin.html").size() + server.received("/project/ias/userregister.html").size();
		login.findViewById(button).performClick();
		waitFor(() -> server.received("/project/ias/userlogin.html").size() + server.received("/project/ias/userregister.html").size() > asked);
		// The sleep and idle let the reply be handled on the main thread before the caller checks
		// its results.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}

	@Test
	public void buyingWithCoinsTakesThemFromTheBalanceAndDownloadsTheTheme() throws Exception {
		// The coins are given on the server before the shop starts, and the start brings the local
		// balance to 200.
		store.giveCoins(MEMBER, 200);
		loggedIn();
		shop();
		waitFor(() -> IAS_Config.getCurrentCoin(app) == 200);
		final Button buy = (Button) detail("th01").findViewById(R.id.ias_grid_layout_button);
		assertEquals(app.getString(R.string.ias_btn_buy_it), buy.getText().toString());
		buy.performClick();
		AlertDialog ask = dialogTitled(app, R.string.ias_ask_buy_title);
		// The confirmation names the price and the theme that th01 is served as.
		assertEquals("Spend 150 coins on Pastel Memo?", shadowOf(ask).getMessage().toString());
		click(ask, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> app.getString(R.string.ias_btn_owned).equals(buy.getText().toString()));

		// 200 minus the 150-coin price leaves 50, both on the server and locally.
		assertEquals(50, store.coins(MEMBER));
		assertEquals(50, IAS_Config.getCurrentCoin(app));
		assertTrue(store.owns(MEMBER, "th01"));
		assertTrue(GeneralProduct.mSQL.isPurchased("th01"));
		// The download is saved as destfile in the theme's folder and must match the server's
		// content byte for byte.
		File dest = new File(GeneralProduct.getRootPath() + "th01/destfile");
		assertArrayEquals(store.content("th01"), Files.readAllBytes(dest.toPath()));
		ThemeData theme = ThemeParser.parseThemeCode("th01");
		assertEquals("Pastel Memo", theme.getThemeName());

		// the cache service it starts: preview strips of the pictures, other entries as they are
		Intent cache = shadowOf(app).getNextStartedService();
		assertEquals(IASCacheService.class.getName(), cache.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the service is built here and
		// handles the intent on this thread.
		Robolectric.buildIntentService(IASCacheService.class, cache).create().handleIntent();
		String strip = theme.getTypeCacheName("memo");
		// The cache name derived for the memo type must equal this fixed expected value.
		assertEquals("200tMhE0M1O", strip);
		assertEquals("2", IAS_Config.themeCache_SQL.getDataByMainPrpt(strip, "count"));
		assertTrue(ThemeData.cacheExist("th01", strip, IAS_Config.themeCache_SQL));
		// The shape entry is copied out as shape_0 unchanged from the served shape1.svg.
		assertArrayEquals(Files.readAllBytes(new File(BackendServer.DATA, "files/ias/shape1.svg").toPath()),
				Files.readAllBytes(new File(GeneralProduct.getRootPath() + "th01/shape_0").toPath()));
	}

	@Test
	public void buyingIsRefusedWithTooFewCoinsAndForAWithdrawnTheme() throws Exception {
		loggedIn();
		shop();
		// No coins were given, so the balance is 0.
		Button buy = (Button) detail("th01").findViewById(R.id.ias_grid_layout_button);
		buy.performClick();
		// With too few coins the lack dialog shows, and no consume request reaches the server.
		click(dialogTitled(app, R.string.ias_ask_coin_lack_title), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, server.received("/project/ias/usecoinconsume.html").size());

		store.giveCoins(MEMBER, 200);
		// Now the coins suffice, but the theme is withdrawn on the server, so the refusal has to
		// come from the server's reply.
		store.hideTheme("th01");
		buy.performClick();
		click(dialogTitled(app, R.string.ias_ask_buy_title), DialogInterface.BUTTON_POSITIVE);
		// The server's refusal shows as a dialog titled Fail.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Fail".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertEquals(" Theme not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the refusal the coins are untouched, nothing is marked purchased and no local coin
		// record names th01.
		assertEquals(200, store.coins(MEMBER));
		assertFalse(GeneralProduct.mSQL.isPurchased("th01"));
		assertEquals("2", GeneralProduct.mSQL.getDataByMainPrpt("th01", "feature_pos"));
		assertTrue(IAS_SyncCoins.coinRecordSQL.getAllId(null, false, "theme_code=?", new String[] { "th01" }).isEmpty());
	}

	/** the broadcasts the app hears on that action, in order */
	private List<Intent> answersOn(String action) {
		// The list is synchronized because the test thread polls it while the receiver adds to it.
		final List<Intent> answers = Collections.synchronizedList(new ArrayList<Intent>());
		// The receiver stays registered for the rest of the test.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				answers.add(intent);
			}
		}, new IntentFilter(action));
		return answers;
	}

	@Test
	public void theReceiverAnswersACrossSellLookup() throws Exception {
		final List<Intent> answers = answersOn("iec.ias.IAS_RESPONSE");
		// The request names another package as its sender.
		Intent ask = new Intent("iec.ias.IAS_REQUEST").putExtra("from_pkg", "other.app").putExtra("themecode", "w781");
		app.sendBroadcast(ask);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// A request from another package gets no answer at all.
		assertTrue(answers.isEmpty());

		app.sendBroadcast(ask.putExtra("from_pkg", app.getPackageName()));
		// A request from this package gets four answers: first a found answer, then three
		// load-done answers.
		waitFor(() -> answers.size() == 4);
		assertEquals("w781", answers.get(0).getStringExtra("themecode"));
		assertTrue(answers.get(0).getBooleanExtra("iasfound", false));
		for (Intent loaded : answers.subList(1, 4))
			assertTrue(loaded.getBooleanExtra("loaddone", false));
		assertTrue(GeneralProduct.allImage("w781"));

		answers.clear();
		// Asked again once its images are present, the receiver sends a single load-done answer
		// with no found flag.
		app.sendBroadcast(ask);
		waitFor(() -> answers.size() == 1);
		assertTrue(answers.get(0).getBooleanExtra("loaddone", false));
		assertFalse(answers.get(0).hasExtra("iasfound"));
	}

	@Test
	public void aFilteredLookupOfAThemeTheServerLacksFailsOnItsFilter() throws Exception {
		// The filter value is appended to the response action, so only answers on .cam are
		// collected.
		final List<Intent> answers = answersOn("iec.ias.IAS_RESPONSE.cam");
		app.sendBroadcast(new Intent("iec.ias.IAS_REQUEST").putExtra("from_pkg", app.getPackageName()).putExtra("themecode", "zz99").putExtra("filter", "cam"));
		waitFor(() -> answers.size() == 2);
		assertTrue(answers.get(0).getBooleanExtra("iasfound", false));
		// The default true makes a missing loaddone extra fail the check, so an explicit false is
		// required.
		assertFalse(answers.get(1).getBooleanExtra("loaddone", true));
	}

	@Test
	public void aDetailAskedWithAnAppCodeButNoThemeCodeCloses() {
		IASDetailActivity detail = Robolectric.buildActivity(IASDetailActivity.class, new Intent(app, IASDetailActivity.class).putExtra("appcode", "DecoViewCamera")).setup().get();
		// An appcode without a detail_id closes the screen at once.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aThemeExtractsTheAskedEntryAndIndexesItsCategoriesByPriority() throws Exception {
		// The store is initialised without starting the shop, and the theme file is written as if
		// it had been downloaded.
		IAS_Config.initIAS(app);
		File dest = new File(GeneralProduct.getRootPath() + "th01/destfile");
		dest.getParentFile().mkdirs();
		Files.write(dest.toPath(), store.content("th01"));
		ThemeData theme = ThemeParser.parseThemeCode("th01");
		assertArrayEquals(Files.readAllBytes(new File(BackendServer.DATA, "files/ias/memo2.png").toPath()),
				Files.readAllBytes(new File(theme.getContentOriFilePath("memo", 1)).toPath()));
		// The priority is static, so the finally block restores an empty one for the other tests.
		ThemeData.setPriority(new String[] { "shape" });
		try {
			assertEquals("shape", theme.getTypeNameOf(theme.indexOfTypeName("shape")));
		} finally {
			ThemeData.setPriority(new String[0]);
		}
	}

	@Test
	public void aDownloaderReportsToTheLastListenerSetOnly() throws Exception {
		IAS_Config.initIAS(app);
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		ThemeContentDownloader dler = ThemeContentDownloader.getDownloader("th03");
		dler.setOnProgressChangeListener(progress -> heard.add("old"));
		// Setting a second listener replaces the first one.
		dler.setOnProgressChangeListener(progress -> heard.add("new"));
		dler.start(app);
		// Waits until progress has been heard and the downloader has stopped, so no late callback
		// is missed.
		waitFor(() -> !heard.isEmpty() && !dler.isRunning());
		assertEquals(Arrays.asList("new"), heard);
	}

	@Test
	public void theCameraFindsTheDownloadedThemesOfItsType() throws Exception {
		loggedIn();
		shop();
		final Button get = (Button) detail("w781").findViewById(R.id.ias_grid_layout_button);
		// w781 is obtained while the balance is 0, and the server afterwards still shows 0 coins.
		get.performClick();
		waitFor(() -> app.getString(R.string.ias_btn_owned).equals(get.getText().toString()));
		assertTrue(store.owns(MEMBER, "w781"));
		assertEquals(0, store.coins(MEMBER));

		// the camera starts anew
		GeneralProduct.mSQL = null;
		IAS_SyncCoins.coinRecordSQL = null;
		IAS_Config.themeCache_SQL = null;
		IAS_Config.setChannelEnable(false, false, false, false, false);
		IAS_Config.initIAS(app);
		IAS_Config.initThemeCache(app);
		IAS_Config.setUI_Type(app, IAS_ActivityRoot.UI_GRID);
		assertTrue(IAS_ActivityRoot.isChannelPurchase(IAS_ActivityRoot.CHANNEL_PURCHASE_GOOGLE));
		assertFalse(IAS_ActivityRoot.isChannelPurchase(IAS_ActivityRoot.CHANNEL_PURCHASE_SAMSUNG));
		// The grid UI type is stored as 2.
		assertEquals(2, app.getSharedPreferences("ias_uitype", 0).getInt("ui_type", 0));
		// Only w781 is listed under its type code; an unknown or empty code gives an empty list.
		assertEquals(Arrays.asList("w781"), IAS_Config.getThemesOfType("781920"));
		assertTrue(IAS_Config.getThemesOfType("100001").isEmpty());
		assertTrue(IAS_Config.getThemesOfType("").isEmpty());
		final ThemeData weather = IAS_Config.getThemeBy("w781");
		assertEquals("mould22", weather.getTypeNameOf(0));
		// Its first type is mould22 with 6 entries; the cache count is written asynchronously, so
		// the test polls until it reads 6.
		assertEquals(6, weather.getTypeCountsOf(0));
		waitFor(() -> "6".equals(IAS_Config.themeCache_SQL.getDataByMainPrpt(weather.getTypeCacheName("mould22"), "count")));
		// th01 was never bought, so the camera gets nothing for it.
		assertNull(IAS_Config.getThemeBy("th01"));
	}

	@Test
	public void resetClearsTheShopAndStartsItAgain() throws Exception {
		IASMainActivity main = shop();
		waitFor(() -> app.getSharedPreferences("last_upadte_1", 0).getString("last_upadte_1", "").length() > 0);
		// The reset takes effect only after its confirmation dialog is accepted.
		IASMainActivity.resetData();
		click(dialogTitled(app, R.string.ias_reset_datas_title), DialogInterface.BUTTON_POSITIVE);
		// image loads still running may write their sizes again, nothing else
		assertNull(GeneralProduct.mSQL.getDataByMainPrpt("th03"));
		assertNull(GeneralProduct.mSQL.getDataByMainPrpt("th01", "name_en"));
		assertNull(GeneralProduct.mSQL.getDataByMainPrpt("w781", "price"));
		// The default x is never returned, so the key is present and holds an empty string rather
		// than being absent.
		assertEquals("", app.getSharedPreferences("last_upadte_1", 0).getString("last_upadte_1", "x"));
		assertTrue(main.isFinishing());
		// After the reset the shop finishes and starts itself again.
		assertEquals(IASMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void coinRecordsAreReadWithTheirEightColumns() {
		IASProductHandler handler = new IASProductHandler(IASProductHandler.coin_list);
		XMLParser.parse("<Project-Response><Status>200</Status><List><RecordId>7</RecordId><UserId>3</UserId><ThemeCode>th01</ThemeCode>"
				+ "<CType>2</CType><CChannel></CChannel><CChannelId></CChannelId><Coin>150</Coin><AddTime>2024-01-05 09:30:00</AddTime>"
				+ "</List></Project-Response>", handler);
		// The eight fields come back in document order, and empty tags are read as empty strings.
		assertArrayEquals(new String[] { "7", "3", "th01", "2", "", "", "150", "2024-01-05 09:30:00" }, handler.getResultAtIndex(0));
	}
}
