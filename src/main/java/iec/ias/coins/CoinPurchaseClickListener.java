/*
 * On a dialog click, starts a purchase for a fixed coin amount; on success it records the coins
 * through IAS_Config under the same generated transaction key, and on failure it shows the error
 * as a long toast.
 */
package iec.ias.coins;

import android.app.Activity;
import android.content.DialogInterface;

import iec.utils.Utils;

/**
 * Dialog On Click Listener
 * Coin Purchase Callback
 * 
 */
class CoinPurchaseClickListener implements DialogInterface.OnClickListener {
	private final int coin;
	private final Activity act;
	private final String sku;

	CoinPurchaseClickListener(int coin, Activity act, String sku) {
		this.coin = coin;
		this.act = act;
		this.sku = sku;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Integer division: 250 coins gives "sku_2", and 99 gives "sku_0".
		String id = "sku_" + coin / 100;
		final int coin = this.coin;
		final String transaction_key = IAS_SyncCoins.generateKey();
		Purchase_MKU.startPurchase(act, transaction_key, this.sku, IAS_Config.getAppCode(act), id, new IEC_Inapp_Result() {
			@Override
			public void onPurchaseSuccess(int purchase_item, int purchase_item_sub) {
				// Passing false marks these coins as purchased rather than free, which selects the
				// purchase success message.
				IAS_Config.handleCoin(act, coin, "get_coin_mku_ix",
						new IAS_Config.OnSyncChargeRecordResult(act, coin, false), transaction_key);
			}

			@Override
			public void onPurchaseFail(String error_msg) {
				Utils.toastLong(act, error_msg);
			}
		});
	}
}
