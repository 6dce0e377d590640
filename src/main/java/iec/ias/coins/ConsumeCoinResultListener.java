/*
 * Handles the server reply to spending coins on a theme. A reply starting with "success" marks the
 * theme purchased in the local store. On the main thread it then picks a localized theme name,
 * switches the purchase button to downloading and refreshes the coin display. Any other reply
 * shows a failure dialog, but only to a logged-in user.
 */
package iec.ias.coins;

import android.app.Activity;
import android.os.Handler;
import android.widget.Button;
import android.widget.Toast;

import iec.ias.R;
import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeItem;
import iec.utils.Utils;

/**
 * Listener when purchase string gained.
 */
class ConsumeCoinResultListener implements ThemeItem.OnRemoteStringGain {

	private final Activity activity;
	private final String themeCode;
	private final Button purchaseBtn;

	ConsumeCoinResultListener(Activity activity, String themeCode, Button btn) {
		this.activity = activity;
		this.themeCode = themeCode;
		this.purchaseBtn = btn;
	}

	@Override
	public void onStringGain(final String string) {
		// Any reply beginning with "success" counts as a purchase, but the toast below appears
		// only for the exact string "success".
		if (string.startsWith("success")) {
			// When purchase succeeded.
			Handler handler = new Handler(activity.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// update purchase state
					GeneralProduct.mSQL.updateDatas(themeCode, "purchase_state",
							"1");
					// The country code picks the name column: "cn" uses name_cn, "th" uses
					// name_th, and any other code uses name_en.
					String namePara = "name_en";
					String ctryISO = Utils.getCountryISO(activity);
					if ("cn".equalsIgnoreCase(ctryISO)) {
						namePara = "name_cn";
					} else if ("th".equalsIgnoreCase(ctryISO)) {
						namePara = "name_th";
					}
					String name = GeneralProduct.mSQL.getDataByMainPrpt(
							themeCode, namePara);
					// A null or empty localized name falls back to the English name.
					if (name == null || name.length() == 0) {
						name = GeneralProduct.mSQL.getDataByMainPrpt(
								themeCode, "name_en");
					}

					String success = String.format(
							activity.getString(R.string.ias_purchase_success),
							name);

					// update button.
					if (purchaseBtn != null && purchaseBtn.isEnabled()
							&& GeneralProduct.mSQL.isPurchased(themeCode)) {
						// The button changes only while still enabled and only once the store
						// reports the theme purchased, so a repeated success reply does not
						// restart the download.
						purchaseBtn.setEnabled(false);
						IAS_ActivityRoot.startDownloadTheme(purchaseBtn,
								themeCode);
						if (activity instanceof Activity) {
							IAS_ActivityRoot
									.updateCoinTextViewOfAct(activity);
						}
					}

					// show toast
					if (string.equals("success"))
						Toast.makeText(activity, success, Toast.LENGTH_LONG)
								.show();
				}
			});
		} else {
			// Purchase fail. Show a dialog.
			if (IAS_Account.isLogin(activity)) {
				// A logged-out user gets no feedback on a failed purchase.
				IAS_ActivityRoot.popupCoinsDialog(activity, string);
			}
		}
	}
}
