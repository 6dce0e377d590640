/*
 * Checks the ways the coin shop sells coins: coins must reach the member's account, the server
 * ledger and the local count only after a paid purchase, and channels that refuse or fail must
 * leave all three at zero. setUp starts the server, grants phone, storage and SMS permissions,
 * clears the store and saves a member's credentials. getCoins turns on the channels a test needs,
 * opens the shop, waits for the sign-in and follows the get-coins button to the purchase screen.
 * tearDown switches billing, channels, free offer walls and their clients back off, since these
 * are static settings shared by every test.
 */
package iec.ias.coins;

import static iec.ias.coins.StoreJobsTest.MEMBER;
import static iec.utils.UtilsJobsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;
import backend.StoreEndpoints;

import iec.ias.IASGooglePurchaseActivity;
import iec.ias.IASLoginActivity;
import iec.ias.IASMainActivity;
import iec.ias.R;
import iec.ias.inapp.google.IabHelper;
import iec.ias.items.GeneralProduct;
import iec.sms.sender.SMSSender;
import iec.utils.MD5;
import iec.utils.Utils;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoinChannelsTest {

	/**
	 * The path every coin charge is posted to; the number of requests received there is the number
	 * of charges.
	 */
	static final String RECHARGE = "/project/ias/usecoinrecharge.html";

	private BackendServer server;
	private StoreEndpoints store;
	private Application app;
	/**
	 * Kept so a test can pause and resume the shop after the purchase screen closes.
	 */
	private ActivityController<IASMainActivity> shop;

	@Before
	public void setUp() {
		server = BackendServer.start();
		store = StoreEndpoints.of(server);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS);
		StoreJobsTest.forgetTheStore();
		IAS_Config.setUI_Type(app, IAS_ActivityRoot.UI_GRID);
		// The password is stored as its MD5 digest, so the shop signs in as MEMBER without a login
		// screen.
		app.getSharedPreferences("fb_username", 0).edit().putString("fb_username", MEMBER).putString("user_pw", MD5.md5sumString("secret1")).commit();
	}

	@After
	public void tearDown() {
		IabHelper.setPaid(false);
		IAS_Config.setChannelEnable(false, false, false, false, false);
		IAS_ActivityRoot.enableChannelFree(0);
		IAS_Config.destroyMetapsTapjoy();
		server.stop();
	}

	/** the get-coins screen as the shop's top bar opens it, the program having set up its channels */
	IASGooglePurchaseActivity getCoins(boolean samsung, boolean mm, boolean tstore, boolean mku, boolean oomph) throws Exception {
		// The channels must be set before the shop is built; the flags go in parameter order.
		IAS_Config.setChannelEnable(samsung, mm, tstore, mku, oomph);
		shop = Robolectric.buildActivity(IASMainActivity.class).setup();
		// The get-coins button is used only once the member's session cookie exists.
		waitFor(() -> IAS_Account.isCookie());
		shop.get().findViewById(R.id.ias_tool_getcoins).performClick();
		Intent open = shadowOf(shop.get()).getNextStartedActivity();
		IASGooglePurchaseActivity coins = Robolectric.buildActivity(IASGooglePurchaseActivity.class, open).setup().get();
		// Runs the work the purchase screen posted while setting up, such as billing setup and
		// labels.
		shadowOf(Looper.getMainLooper()).idle();
		return coins;
	}

	static void click(Activity act, int id) {
		act.findViewById(id).performClick();
		// Idles after the click, so handlers posted by it run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialogSaying(final String message) throws Exception {
		// Waits until the newest dialog is showing with exactly this message; String.valueOf turns
		// a null message into "null", so equals never throws.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void toasted(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** no coins reached the member nor the server's ledger */
	void noCoins() throws Exception {
		// The pause gives a late charge time to arrive; the server requests, the ledger and the
		// local count must all still be empty or zero.
		Thread.sleep(300);
		assertTrue(server.received(RECHARGE).isEmpty());
		assertEquals(0, store.coins(MEMBER));
		assertEquals(0, IAS_Config.getCurrentCoin(app));
	}

	@Test
	public void googleTiersChargeTheServerOnlyOncePaid() throws Exception {
		IASGooglePurchaseActivity coins = getCoins(false, false, false, false, false);
		// Tier buttons 1 to 3 show the 200, 600 and 1000 coin art.
		int[] tiers = { R.id.ias_purchase_btn1, R.id.ias_purchase_btn2, R.id.ias_purchase_btn3 };
		int[] art = { R.drawable.ias_200_coin, R.drawable.ias_600_coin, R.drawable.ias_1000_coin };
		for (int i = 0; i < 3; i++)
			assertEquals(art[i], shadowOf(((ImageView) coins.findViewById(tiers[i])).getDrawable()).getCreatedFromResId());
		// Billing is unavailable at first: the setup error appears when the screen opens and again
		// when a tier is tapped, and nothing is charged.
		dialogSaying("Error: Problem setting up in-app billing: IabResult: Billing service unavailable on device. (response: 3)").dismiss();
		click(coins, R.id.ias_purchase_btn1);
		dialogSaying("Error: Problem setting up in-app billing: IabResult: Billing service unavailable on device. (response: 3)");
		noCoins();

		// Once paid, each tier sends exactly one charge, and each wait lets that charge finish
		// before the next tap; the total is 200 + 600 + 1000 = 1800.
		IabHelper.setPaid(true);
		for (int i = 0; i < 3; i++) {
			final int n = i + 1;
			click(coins, tiers[i]);
			waitFor(() -> server.received(RECHARGE).size() == n);
		}
		toasted("You bought 1000 coins.");
		Thread.sleep(300);
		List<String> sent = server.received(RECHARGE);
		assertEquals(3, sent.size());
		// The second request carries 600 coins, the package name and the product id for that tier.
		assertTrue(sent.get(1).contains("<cchannel>get_coin_google</cchannel><coin>600</coin>"));
		assertTrue(sent.get(1).contains("<cchannelpara1>" + app.getPackageName() + "</cchannelpara1><cchannelpara2>iec.ias.coins600</cchannelpara2>"));
		assertEquals(1800, store.coins(MEMBER));
		assertEquals(1800, IAS_Config.getCurrentCoin(app));
		assertEquals("1800", ((TextView) coins.findViewById(R.id.ias_tool_coins)).getText().toString());
		// No coin record is left with is_synced=0 once the server has accepted each charge.
		assertTrue(IAS_SyncCoins.coinRecordSQL.getAllId(null, false, "is_synced=?", new String[] { "0" }).isEmpty());
	}

	@Test
	public void aPurchaseAskedWhileBillingSetsUpIsMadeOnceItIsUp() throws Exception {
		IabHelper.setPaid(true);
		final int[] coins = { 0 };
		Purchase_IAB iab = new Purchase_IAB(Robolectric.buildActivity(Activity.class).setup().get(), new Handler(), new IEC_NewListener() {
			@Override
			public void onPurchaseSuccess(int totalcount, int price, String purchaseID) {
				coins[0] = price;
			}

			@Override
			public void onPurchaseFail(String errorMsg) {
			}
		});
		// Asked for at once after construction, while billing may still be setting up; the
		// listener must still receive the 200 price.
		iab.buyCoinSet("iec.ias.coins200", 200);
		waitFor(() -> coins[0] == 200);
	}

	@Test
	public void aChargeTheServerMissedIsSentAgainOnTheNextResume() throws Exception {
		IASGooglePurchaseActivity coins = getCoins(false, false, false, false, false);
		IabHelper.setPaid(true);
		// Binding port 0 and then closing the socket leaves a port with no listener, so charges
		// sent there fail.
		ServerSocket gone = new ServerSocket(0);
		gone.close();
		System.setProperty("iec.server", "http://127.0.0.1:" + gone.getLocalPort());
		click(coins, R.id.ias_purchase_btn1);
		// The failed charge leaves one unsynced record behind; the real server is restored before
		// checking that no coins arrived.
		toasted(app.getString(R.string.ias_coin_sync_error));
		assertEquals(1, IAS_SyncCoins.coinRecordSQL.getAllId(null, false, "is_synced=?", new String[] { "0" }).size());
		System.setProperty("iec.server", server.base());
		noCoins();

		coins.finish();
		// Resuming the shop sends the stored charge again: exactly one request for 200 arrives,
		// and the record becomes synced.
		shop.pause().resume();
		waitFor(() -> store.coins(MEMBER) == 200);
		waitFor(() -> IAS_Config.getCurrentCoin(app) == 200);
		assertEquals(1, server.received(RECHARGE).size());
		assertTrue(server.received(RECHARGE).get(0).contains("<cchannelpara2>iec.ias.coins200</cchannelpara2>"));
		assertTrue(IAS_SyncCoins.coinRecordSQL.getAllId(null, false, "is_synced=?", new String[] { "0" }).isEmpty());
	}

	@Test
	public void loggingInRestoresTheOwnedThemesAndDownloadsThem() throws Exception {
		// The member owns th01 on the server, paid from 200 coins; the local credentials are
		// cleared, so the login screen starts from nothing.
		store.giveCoins(MEMBER, 200);
		store.sell(MEMBER, "th01");
		app.getSharedPreferences("fb_username", 0).edit().clear().commit();
		final IASLoginActivity login = Robolectric.buildActivity(IASLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.ias_login_email_add)).setText(MEMBER);
		((EditText) login.findViewById(R.id.ias_login_password)).setText("secret1");
		click(login, R.id.ias_login_member_login_btn);
		waitFor(() -> login.isFinishing());
		final File dest = new File(GeneralProduct.getRootPath() + "th01/destfile");
		// The download is done when the file's length equals the content_filesize recorded for
		// th01.
		waitFor(() -> String.valueOf(dest.length()).equals(GeneralProduct.mSQL.getDataByMainPrpt("th01", "content_filesize")));
		assertArrayEquals(store.content("th01"), Files.readAllBytes(dest.toPath()));
		assertTrue(GeneralProduct.mSQL.isPurchased("th01"));
		// The local count takes the server's balance after the theme's price, and th01's coin
		// record is marked synced.
		assertEquals(50, IAS_Config.getCurrentCoin(app));
		assertEquals("1", IAS_SyncCoins.coinRecordSQL.getDataByMainPrpt(IAS_SyncCoins.coinRecordSQL.getAllId(null, false, "theme_code=?", new String[] { "th01" }).get(0), "is_synced"));
	}

	@Test
	public void samsungAnswersUnpaid() throws Exception {
		// With only the first channel flag on, tier 1 answers unpaid with that channel's cancel
		// toast.
		click(getCoins(true, false, false, false, false), R.id.ias_purchase_btn1);
		toasted("Payment cancelled");
		noCoins();
	}

	@Test
	public void chinaMobileMMAnswersUnpaid() throws Exception {
		// With only the second channel flag on, tier 2 is cancelled with its own message.
		click(getCoins(false, true, false, false, false), R.id.ias_purchase_btn2);
		toasted("Order cancelled (401)");
		noCoins();
	}

	@Test
	public void tStoreAnswersUnpaid() throws Exception {
		// With only the third channel flag on, tier 3 fails with its error toast.
		click(getCoins(false, false, true, false, false), R.id.ias_purchase_btn3);
		toasted("Error : cancelled");
		noCoins();
	}

	@Test
	public void mkuSendsTheSmsOnlyInIndonesiaAndItsChargeIsRejected() throws Exception {
		IASGooglePurchaseActivity coins = getCoins(false, false, false, true, false);
		// The tier label shows this channel's price instead of the store's.
		assertEquals("200 coins for Rp 5000 ex.tax", ((TextView) coins.findViewById(R.id.ias_purchase_btn1)).getText().toString());
		click(coins, R.id.ias_purchase_btn1);
		dialogSaying("Purchase 200 coins?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Before a SIM country is set, confirming the purchase gives the carrier message, and
		// nothing is posted to mkureceive.
		dialogSaying("Your carrier does not support this kind of purchase.").dismiss();
		assertTrue(server.received("/project/partner/mkureceive.html").isEmpty());

		shadowOf((TelephonyManager) coins.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("id");
		// Clears the last SMS, so the wait below sees only the message from this purchase.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		click(coins, R.id.ias_purchase_btn1);
		dialogSaying("Purchase 200 coins?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		String words = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
		assertEquals("5527", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The SMS text is sent to the server too, as mkuwords.
		assertTrue(words.startsWith("MKU_IX_SKU_200 DecoViewCamera,sku_2,"));
		assertTrue(server.received("/project/partner/mkureceive.html").get(0).contains("<mkuwords>" + words + "</mkuwords>"));
		// the radio reports the SMS sent
		app.sendOrderedBroadcast(new Intent(SMSSender.SENT_SMS_ACTION), null, null, null, Activity.RESULT_OK, null, null);
		// The sent report leads to a single mkucheck request, whose answer rejects the charge.
		toasted("Sorry, your purhcase is rejected.");
		assertEquals(1, server.received("/project/partner/mkucheck.html").size());
		noCoins();
	}

	@Test
	public void oomphPurchasesFail() throws Exception {
		IASGooglePurchaseActivity coins = getCoins(false, false, false, false, true);
		// This channel shows its own price on the tier and asks for confirmation before failing.
		assertEquals("200 coins for Rp 1000 ex.tax", ((TextView) coins.findViewById(R.id.ias_purchase_btn1)).getText().toString());
		click(coins, R.id.ias_purchase_btn1);
		dialogSaying("Puchase 200 coins for Rp 1000 ex.tax ?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialogSaying("Pembelian Anda Gagal, Pastikan Pulsa Anda Mencukupi dan Coba Beberapa Saat Lagi. Customer Service 0800000000 atau cs@billing.example.");
		noCoins();
	}

	@Test
	public void theOfferWallsInTurnHaveNoOffers() throws Exception {
		// The three free offer walls are enabled as bit flags.
		IAS_ActivityRoot.enableChannelFree(IAS_ActivityRoot.CHANNEL_FREE_METAPS | IAS_ActivityRoot.CHANNEL_FREE_TAPJOY | IAS_ActivityRoot.CHANNEL_FREE_SPONSOR_PAY);
		IASGooglePurchaseActivity coins = getCoins(false, false, false, false, false);
		// Both wall clients must have finished starting, with status 2, before any wall is opened.
		waitFor(() -> IAS_Config.metaps_init_status == 2 && IAS_Config.tapjoy_init_status == 2);
		for (int wall = 1; wall <= 3; wall++) {
			// metapsS goes 1, 2, 0: each tap moves on to the next wall, wrapping after the third,
			// and every wall answers with no offers.
			final int next = wall % 3;
			click(coins, R.id.ias_go_offerwall);
			// The next tap waits until the previous wall's request and the loading indicator are
			// done.
			waitFor(() -> app.getSharedPreferences("metaps_tapjoy", 0).getInt("metapsS", -1) == next && !IAS_Config.isOfferWallAsking);
			waitFor(() -> !Utils.isShownLoading());
		}
		noCoins();
	}
}
