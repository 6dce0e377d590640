/*
 * Handles the result of a login made before buying a theme. On success it restores the account's
 * data from the server, then on the main thread reads the reply and either starts the theme
 * download, reports a server failure, or spends coins. The reply is expected to be
 * comma-separated, and a first field of "-1" signals a connection failure.
 */
package iec.ias.coins;

import android.os.Handler;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;

import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeItem;
import iec.utils.Utils;

class BuyThemeLoginListener implements IAS_Account.OnLoginResultListener {
	private final IAS_ActivityRoot root;
	private final boolean needCookie;
	private final String themeCode;
	private final Button button;

	private final int price;

	BuyThemeLoginListener(IAS_ActivityRoot root, boolean needCookie,
			String themeCode, Button button, int price) {
		this.root = root;
		this.needCookie = needCookie;
		this.themeCode = themeCode;
		this.button = button;
		this.price = price;
	}

	@Override
	public void onLoginResult(boolean success) {
		if (success) {
			// The second argument is the inverse of needCookie; the reply is posted to the main
			// looper because the loading indicator, dialogs and button must be touched on the UI
			// thread.
			root.startRestore(true, !needCookie, new ThemeItem.OnRemoteStringGain() {
				@Override
				public void onStringGain(final String string) {
					Handler mHandler = new Handler(root.getMainLooper());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Utils.dismissLoading();
							// A null reply or one without a comma is dropped after hiding the
							// loading indicator, so the user sees nothing further.
							if (string != null && string.contains(",")) {
								if (GeneralProduct.mSQL.isPurchased(themeCode)) {
									EasyTracker.getTracker().sendEvent(
											"ias_actions",
											"purchase_already_have",
											"name_"
													+ GeneralProduct.mSQL
															.getDataByMainPrpt(
																	themeCode,
																	"name_en"),
											1L);
									// A theme already marked purchased goes straight to download,
									// whatever the reply's first field says.
									IAS_ActivityRoot.startDownloadTheme(button,
											themeCode);
								} else if ("-1".equalsIgnoreCase(string.split(
										",")[0])) {
									IAS_ActivityRoot.popupCoinsDialog(root,
											"Fail: Failed to connect to server.");
								} else {
									// A positive price asks the user to confirm spending coins
									// first; a price of zero or less is consumed directly with no
									// dialog.
									if (price > 0)
										IAS_ActivityRoot.popupConsumeDialog(
												root, price, themeCode, button);
									else
										IAS_ActivityRoot.consumeIt(root, price,
												themeCode, button);
								}
							}
						}
					});
				}
			});
		} else if (needCookie) {
			// A failed login hides the loading indicator only when a cookie was needed; otherwise
			// nothing happens.
			Utils.dismissLoading();
		}
	}
}
