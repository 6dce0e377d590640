package iec.inapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import iec.ias.coins.IAS_Config;
import iec.ias.inapp.google.IabHelper;
import iec.ias.inapp.google.IabResult;
import iec.ias.inapp.google.Inventory;
import iec.ias.inapp.google.Purchase;
import iec.sansumg.iap.IEC_Inapp_Result;

/**
 * The remove-ad item through Google Play in-app billing v3: reports success when the item is owned or bought
 * (it is never consumed), a failure with its message otherwise. Results are posted on the given Handler.
 */
public class GoogleIAB_V3 {
	public static final String SKU_REMOVE_AD = "iec.decoview.camera.removead";
	/**
	 * The same code is passed to launchPurchaseFlow and checked in onActivityResult.
	 */
	private static final int RC_REQUEST = 92655;

	private Activity mActivity;
	private Handler mHandler;
	private IEC_Inapp_Result mResult;
	private IabHelper mHelper;
	private boolean isSetup = false;

	public GoogleIAB_V3(Activity act, Handler handler, IEC_Inapp_Result result) {
		mActivity = act;
		mHandler = handler;
		mResult = result;
	}

	/** true when the result belongs to the purchase flow started here */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The hosting activity must forward its results here. false means the result belongs to
		// another request.
		if (mHelper == null || requestCode != RC_REQUEST) {
			return false;
		}
		mHelper.handleActivityResult(requestCode, resultCode, data);
		return true;
	}

	/** sets billing up if needed, then restores the item or buys it */
	public void askConnect() {
		// Setup runs once per instance; later calls go straight to the inventory query.
		if (isSetup) {
			queryAndBuy();
			return;
		}
		// A failed setup leaves isSetup false, so the next call builds a new helper.
		mHelper = new IabHelper(mActivity, IAS_Config.IAB_PUBLIC_KEY);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isFailure()) {
					fail("Problem setting up in-app billing: " + result.getMessage());
					return;
				}
				isSetup = true;
				queryAndBuy();
			}
		});
	}

	private void queryAndBuy() {
		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (result.isFailure()) {
					fail("Failed to query inventory: " + result.getMessage());
				} else if (inventory.hasPurchase(SKU_REMOVE_AD)) {
					success();
				} else {
					mHelper.launchPurchaseFlow(mActivity, SKU_REMOVE_AD, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
						public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
							if (result.isFailure()) {
								fail(result.getMessage());
							} else if (SKU_REMOVE_AD.equals(purchase.getSku())) {
								success();
							} else {
								fail("Purchased item does not match: " + purchase.getSku());
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Results go through mHandler, so mResult runs on that handler's thread. Both arguments are
	 * always 0.
	 */
	private void success() {
		mHandler.post(new Runnable() {
			public void run() {
				mResult.onPurchaseSuccess(0, 0);
			}
		});
	}

	private void fail(final String message) {
		mHandler.post(new Runnable() {
			public void run() {
				mResult.onPurchaseFail(message);
			}
		});
	}
}
