/*
 * Static settings and entry points for the theme store and its coin channels. initIAS sets up the
 * local databases, storage folder and cached app code; the purchase channels mostly follow an
 * initEnv that builds their purchase object, a buyCoins gated by IAS_Account.doIfLogin, and a
 * shouldBeCalledAfterDestroy that drops the object. The coin changes made here go through
 * handleCoin to IAS_SyncCoins, and the offer walls track their setup in the status fields.
 */
package iec.ias.coins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.skplanet.dodo.IapPlugin;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import iec.adcrosssell.AdCrossSell;
import iec.ias.items.CacheSQL;
import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeData;
import iec.ias.items.ThemeItem;
import iec.ias.items.ThemeParser;
import iec.utils.Utils;
import iec.utils.xml.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the theme store and its coin channels, as the app sets them up.
 */
public class IAS_Config {

	// placeholders: each app puts its own keys and product ids here; coin sets are "<coins>,<product id>"
	public static String IAB_PUBLIC_KEY = "IAB_PUBLIC_KEY_PLACEHOLDER";
	/**
	 * Each entry is "coins,product id": coinsOf reads the part before the comma and the buy uses
	 * the part after, so "600,iec.ias.coins600" buys iec.ias.coins600 for 600 coins; the index a
	 * buy passes must be 0 to 2.
	 */
	public static String[] IAB_COIN_SET_SKU = { "200,iec.ias.coins200", "600,iec.ias.coins600", "1000,iec.ias.coins1000" };
	public static String MM_APP_ID = "MM_APP_ID_PLACEHOLDER";
	public static String MM_APP_KEY = "MM_APP_KEY_PLACEHOLDER";
	public static String[] MM_IAP_COIN_SET_SKU = { "200,MM_PAYCODE_200", "600,MM_PAYCODE_600", "1000,MM_PAYCODE_1000" };
	public static String T_STORE_APP_ID = "T_STORE_APP_ID_PLACEHOLDER";
	public static String[] T_STORE_COIN_SET_SKU = { "200,T_STORE_PID_200", "600,T_STORE_PID_600", "1000,T_STORE_PID_1000" };
	public static IapPlugin t_store_purchase;
	public static int SAMSUNG_IAP_MODE = 0;
	public static String SAMSUNG_IAP_ITEM_GROUP_ID = "SAMSUNG_ITEM_GROUP_ID_PLACEHOLDER";
	public static String[] SAMSUNG_IAP_COIN_SET_SKU = { "200,SAMSUNG_ITEM_200", "600,SAMSUNG_ITEM_600", "1000,SAMSUNG_ITEM_1000" };
	public static Purchase_IAP samsung_purchase;
	public static String[] MKU_IX_IAP_COIN_SET_SKU = { "200,MKU_IX_SKU_200", "600,MKU_IX_SKU_600", "1000,MKU_IX_SKU_1000" };
	public static String[] OOMPH_COIN_SET_SKU = { "200,oomph-coins-1000", "600,oomph-coins-2000", "1000,oomph-coins-3000" };
	public static String METAPS_APP_ID = "METAPS_APP_ID_PLACEHOLDER";
	public static String TAPJOY_APP_ID = "TAPJOY_APP_ID_PLACEHOLDER";
	public static String TAPJOY_APP_SECRET = "TAPJOY_APP_SECRET_PLACEHOLDER";

	/** offer walls: 0 idle or failed, 1 starting, 2 ready */
	public static volatile int metaps_init_status = 0;
	public static volatile int tapjoy_init_status = 0;
	/**
	 * Shared by Metaps and Tapjoy: while it is set, either show call returns at once.
	 */
	public static volatile boolean isOfferWallAsking = false;

	/**
	 * Created once by initIAS and then kept across calls.
	 */
	public static CacheSQL themeCache_SQL;
	/**
	 * Cached by initIAS for getAppCodeCache; empty until then.
	 */
	private static String APP_CODE = "";
	private static Purchase_IAB iab_purchase;
	private static Purchase_MM mm_purchase;

	/**
	 * Carries the activity, the coin change and whether the coins were free, as Tapjoy points are,
	 * or paid, for the record the server answers.
	 */
	public static class OnSyncChargeRecordResult implements ThemeItem.OnRemoteStringGain {
		Activity act;
		int coin_change;
		boolean free_coin;

		public OnSyncChargeRecordResult(Activity act, int coin_change, boolean free_coin) {
			this.act = act;
			this.coin_change = coin_change;
			this.free_coin = free_coin;
		}

		@Override
		public void onStringGain(String string) {
			// The answer may arrive off the UI thread, so a Handler on the activity's main looper
			// runs SyncChargeResultRunnable there.
			new Handler(act.getMainLooper()).post(new SyncChargeResultRunnable(this, string));
		}
	}

	public static class MyTapjoyListener implements TapjoyNotifier {
		private final Activity act;

		public MyTapjoyListener(Activity act) {
			this.act = act;
		}

		@Override
		public void getUpdatePoints(String currencyName, final int pointTotal) {
			// Only a positive balance is spent, and coins are charged only once the spend is
			// confirmed: 50 points become spendTapPoints(50) and then a free charge of 50; a
			// failed spend charges nothing.
			if (pointTotal > 0)
				TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal, new TapjoySpendPointsNotifier() {

					@Override
					public void getSpendPointsResponse(String currencyName, int pointTotalLeft) {
						handleCoin(act, pointTotal, IAS_ActivityRoot.COIN_CHANNEL_TAPJOY_DOWNLOAD, new OnSyncChargeRecordResult(act, pointTotal, true));
					}

					@Override
					public void getSpendPointsResponseFailed(String error) {
					}
				});
		}

		@Override
		public void getUpdatePointsFailed(String error) {
		}
	}

	// ---- setup and the camera's calls ----

	/** the purchase channels beside Google's; Google alone when none is set */
	public static void setChannelEnable(boolean samsung, boolean cmcc_mm, boolean t_store, boolean mku_ix, boolean oomph) {
		// Builds a bit mask of the chosen channels: samsung and t_store give SAMSUNG | T_STORE
		// without the Google flag; all false gives 0, which is replaced by Google alone.
		int channel = (samsung ? IAS_ActivityRoot.CHANNEL_PURCHASE_SAMSUNG : 0) | (cmcc_mm ? IAS_ActivityRoot.CHANNEL_PURCHASE_CMCC_MM : 0)
				| (t_store ? IAS_ActivityRoot.CHANNEL_PURCHASE_T_STORE : 0) | (mku_ix ? IAS_ActivityRoot.CHANNEL_PURCHASE_MKU_IX : 0)
				| (oomph ? IAS_ActivityRoot.CHANNEL_PURCHASE_OOMPH : 0);
		IAS_ActivityRoot.enableChannelPurchase(channel == 0 ? IAS_ActivityRoot.CHANNEL_PURCHASE_GOOGLE : channel);
	}

	public static void initIAS(Context context) {
		GeneralProduct.initSQL(context);
		IAS_SyncCoins.initSQL(context);
		if (themeCache_SQL == null)
			themeCache_SQL = new CacheSQL(context);
		new File(GeneralProduct.getRootPath(context)).mkdirs();
		APP_CODE = getAppCode(context);
		// Each call stores ChannelFree under "channel", overwriting any earlier value.
		context.getSharedPreferences(GeneralProduct.IAS_SAVE_NAME, 0).edit().putInt("channel", IAS_ActivityRoot.ChannelFree).commit();
	}

	/** builds the missing preview strips of the downloaded themes, in the background */
	public static void initThemeCache(Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Needs initIAS first, as the cache checks use themeCache_SQL; themes with missing
				// files or no parse are skipped.
				for (String code : GeneralProduct.mSQL.getAllId()) {
					if (GeneralProduct.allFile(code)) {
						ThemeData theme = ThemeParser.parseThemeCode(code);
						if (theme != null)
							theme.allCacheExist(themeCache_SQL);
					}
				}
			}
		}).start();
	}

	public static void setUI_Type(Context context, int type) {
		IAS_ActivityRoot.UI_Type = type;
		context.getSharedPreferences("ias_uitype", 0).edit().putInt("ui_type", type).commit();
	}

	public static String getAppCode(Context context) {
		String code = AdCrossSell.getAppCode(context);
		// A null code becomes the empty string, so callers never see null.
		return code == null ? "" : code;
	}

	public static String getAppCodeCache() {
		return APP_CODE;
	}

	public static Node newBasicNode(Context context) {
		Node request = new Node("Project-Request");
		// Every request starts with device id, phone number and app code; the code is looked up
		// anew here rather than taken from APP_CODE.
		request.addChildren("imei", Utils.getDeviceId(context));
		request.addChildren("hpnumber", Utils.getPhoneNumber(context));
		request.addChildren("appcode", getAppCode(context));
		return request;
	}

	/** codes of the downloaded themes of that type */
	public static List<String> getThemesOfType(String type) {
		List<String> themes = new ArrayList<String>();
		// A null or empty type gives an empty list without a query.
		if (type == null || type.length() == 0)
			return themes;
		for (String code : GeneralProduct.mSQL.getAllId(null, false, "theme_type=?", new String[] { type })) {
			if (GeneralProduct.allFile(code) && getThemeBy(code) != null)
				themes.add(code);
		}
		return themes;
	}

	public static ThemeData getThemeBy(String themeCode) {
		return ThemeParser.parseThemeCode(themeCode);
	}

	public static int getCurrentCoin(Context context) {
		return context.getSharedPreferences(GeneralProduct.IAS_SAVE_NAME, 0).getInt("coins", 0);
	}

	public static void updateCoins(Activity act, int coins) {
		act.getSharedPreferences(GeneralProduct.IAS_SAVE_NAME, 0).edit().putInt("coins", coins).commit();
	}

	public static void handleCoin(Activity act, int coins, String codeOrChannel, ThemeItem.OnRemoteStringGain osg) {
		handleCoin(act, coins, codeOrChannel, osg, null);
	}

	/**
	 * a "get_coin_*" channel charges the coins, a theme code consumes them (coins &lt; 0)
	 */
	public static void handleCoin(Activity act, int coins, String codeOrChannel, ThemeItem.OnRemoteStringGain osg, String extraData) {
		// Only the prefix tells a channel from a theme code. Charges pass coins as given; consumes
		// negate it, so a theme bought for 300 coins arrives as coins -300 and is sent as 300.
		if (codeOrChannel.startsWith("get_coin_"))
			IAS_SyncCoins.syncChargeCoin(act, codeOrChannel, coins, osg, extraData);
		else
			IAS_SyncCoins.syncConsumeCoin(act, codeOrChannel, -coins, osg);
	}

	// ---- purchase channels ----

	private static IEC_Inapp_Result chargeOnPaid(final Activity act, final String channel) {
		// Shared by Samsung and MM: a success charges the paid coins to the given channel,
		// ignoring errorCode; a failure only shows the message.
		return new IEC_Inapp_Result() {

			@Override
			public void onPurchaseSuccess(int errorCode, int coins) {
				handleCoin(act, coins, channel, new OnSyncChargeRecordResult(act, coins, false));
			}

			@Override
			public void onPurchaseFail(String error_msg) {
				Utils.toastLong(act, error_msg);
			}
		};
	}

	private static int coinsOf(String[] set, int index) {
		// Parses the count before the first comma: "200,x" gives 200; a non-numeric count throws
		// NumberFormatException.
		return Integer.parseInt(set[index].split(",")[0]);
	}

	public static void iab_initEnv(final Activity act) {
		// new Handler() binds to the calling thread's looper, so this needs a thread with one,
		// such as the UI thread; the purchase id goes along as extra data for the charge.
		iab_purchase = new Purchase_IAB(act, new Handler(), new IEC_NewListener() {

			@Override
			public void onPurchaseSuccess(int totalcount, int coins, String purchaseID) {
				handleCoin(act, coins, IAS_ActivityRoot.COIN_CHANNEL_GOOGLE_PURCHASE, new OnSyncChargeRecordResult(act, coins, false), purchaseID);
			}

			@Override
			public void onPurchaseFail(String errorMsg) {
				Utils.toastLong(act, errorMsg);
			}
		});
	}

	public static void iab_buyCoins(Activity act, final int index) {
		IAS_Account.doIfLogin(act, new IAS_Account.OnLoginResultListener() {

			@Override
			public void onLoginResult(boolean success) {
				// Nothing happens without a token or before iab_initEnv; sku and coin count come
				// from the same entry.
				if (success && iab_purchase != null)
					iab_purchase.buyCoinSet(IAB_COIN_SET_SKU[index].split(",")[1], coinsOf(IAB_COIN_SET_SKU, index));
			}
		});
	}

	public static boolean iab_onActivityResult(int requestCode, int resultCode, Intent data) {
		return iab_purchase != null && iab_purchase.onActivityResult(requestCode, resultCode, data);
	}

	public static void iab_shouldBeCalledAfterDestroy() {
		if (iab_purchase != null)
			iab_purchase.shouldBeCalledAfterDestroy();
		iab_purchase = null;
	}

	public static void samsung_iap_initEnv(Activity act) {
		samsung_purchase = new Purchase_IAP(act, chargeOnPaid(act, IAS_ActivityRoot.COIN_CHANNEL_SAMSUNG_PURCHASE));
	}

	public static void samsung_iap_buyCoins(Activity act, int index) {
		// The listener gets the whole split entry, coins and item id, plus the parsed count.
		IAS_Account.doIfLogin(act, new SamsungCoinListener(act, SAMSUNG_IAP_COIN_SET_SKU[index].split(","), coinsOf(SAMSUNG_IAP_COIN_SET_SKU, index)));
	}

	public static void samsung_iap_shouldBeCalledAfterDestroy() {
		samsung_purchase = null;
	}

	public static void mm_initEnv(Activity act) {
		mm_purchase = new Purchase_MM(act, chargeOnPaid(act, IAS_ActivityRoot.COIN_CHANNEL_CMCC_MM_PURCHASE));
	}

	public static void mm_buyCoins(Activity act, final int index) {
		IAS_Account.doIfLogin(act, new IAS_Account.OnLoginResultListener() {

			@Override
			public void onLoginResult(boolean success) {
				if (success && mm_purchase != null)
					mm_purchase.purchase(index);
			}
		});
	}

	public static void mm_shouldBeCalledAfterDestroy() {
		mm_purchase = null;
	}

	public static void tstore_initEnv(Activity act) {
		t_store_purchase = IapPlugin.getPlugin(act, "release");
	}

	public static void tstore_buyCoins(Activity act, int index) {
		IAS_Account.doIfLogin(act, new TStoreCoinListener(index, act));
	}

	public static void tstore_shouldBeCalledAfterDestroy() {
		t_store_purchase = null;
	}

	/** charges a MKU purchase that was verified after the app was left */
	public static void mku_initEnv(final Activity act) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Purchase_MKU.initAndCheckHistory(act, new ThemeItem.OnRemoteStringGain() {

					@Override
					public void onStringGain(String sku) {
						// The coin count is 100 times the number after "sku_": "coins_sku_6" gives
						// 600. This runs on the worker thread, and OnSyncChargeRecordResult takes
						// the answer back to the UI thread.
						int coins = 100 * Integer.parseInt(sku.substring(sku.indexOf("sku_") + 4));
						handleCoin(act, coins, IAS_ActivityRoot.COIN_CHANNEL_MKU_IX_PURCHASE, new OnSyncChargeRecordResult(act, coins, false));
					}
				});
			}
		}).start();
	}

	public static void mku_ix_buyCoins(Activity act, int index) {
		IAS_Account.doIfLogin(act, new MkuCoinListener(index, act));
	}

	public static void mku_showDialog(Activity act, String sku, int coins) {
		// OK hands coins and sku to CoinPurchaseClickListener; cancel only closes the dialog.
		new AlertDialog.Builder(act).setMessage("Purchase " + coins + " coins?")
				.setPositiveButton(android.R.string.ok, new CoinPurchaseClickListener(coins, act, sku))
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	// Oomph: no protocol is served, every purchase fails
	public static void oomph_initEnv(Activity act) {
	}

	public static void oomph_shouldBeCalledAfterDestroy() {
	}

	public static void oomph_buyCoins(Activity act, int index) {
		IAS_Account.doIfLogin(act, new OomphCoinListener(index, act));
	}

	public static void oomph_reallyPurchase(Activity act, int coins, String sku) {
		// Whatever the arguments, a failure dialog is posted to the UI thread.
		new Handler(act.getMainLooper()).post(new PurchaseFailedDialog(act));
	}

	public static void oomph_verifyPurchase(Activity act, boolean silent) {
		new Handler(act.getMainLooper()).post(new PurchaseFailedDialog(act));
	}

	public static void oomph_clearToken(Activity act) {
		act.getSharedPreferences("oomph", 0).edit().remove("lastToken").commit();
	}

	// ---- offer walls ----

	public static void metaps_initEnv(Activity act) {
		// Set to 1 before the thread starts, so a checkMetapsTapjoy during setup, which only
		// starts at 0, does not start a second one.
		metaps_init_status = 1;
		new Thread(new MetapsInitRunnable(act)).start();
	}

	public static void tapjoy_initEnv(Activity act) {
		tapjoy_init_status = 1;
		new Thread(new TapjoyInitRunnable(act)).start();
	}

	public static void metaps_showOfferWall(Activity act) {
		// Set on the caller's thread before the request thread starts, so a second call while
		// loading does nothing.
		if (!isOfferWallAsking) {
			isOfferWallAsking = true;
			Utils.showLoading(act);
			new Thread(new MetapsOfferWallRunnable(act)).start();
		}
	}

	public static void tapjoy_showOfferWall(Activity act) {
		if (!isOfferWallAsking) {
			isOfferWallAsking = true;
			Utils.showLoading(act);
			new Thread(new TapjoyOfferWallRunnable(act)).start();
		}
	}

	public static void sponsorPay_showOfferWall(Activity act) {
		// Not bound by isOfferWallAsking: each call shows loading and starts its own thread.
		Utils.showLoading(act);
		new Thread(new SponsorPayRunnable(act)).start();
	}

	public static boolean sponsorPay_onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		// Claims only request code 10086, without reading the result or the data.
		return requestCode == 10086;
	}

	public static void checkMetapsTapjoy(Activity act) {
		if (IAS_ActivityRoot.isChannelFree(IAS_ActivityRoot.CHANNEL_FREE_METAPS) && metaps_init_status == 0)
			metaps_initEnv(act);
		// Tapjoy at 0 starts setup, at 2 polls the balance, which MyTapjoyListener spends and
		// charges as free coins; at 1, setup under way, nothing happens.
		if (IAS_ActivityRoot.isChannelFree(IAS_ActivityRoot.CHANNEL_FREE_TAPJOY)) {
			if (tapjoy_init_status == 0)
				tapjoy_initEnv(act);
			else if (tapjoy_init_status == 2)
				TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new MyTapjoyListener(act));
		}
	}

	public static void destroyMetapsTapjoy() {
		// Back at 0, the next checkMetapsTapjoy sets both up again, for the channels still free.
		metaps_init_status = 0;
		tapjoy_init_status = 0;
	}
}
