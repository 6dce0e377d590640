/*
 * Prints to standard output what a Samsung purchase and a subscription end-date check report from
 * a bare Robolectric activity. It has no assertions; the run only shows the callbacks' output.
 */
package iec.sansumg.iap;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Example: a Samsung purchase (unpaid store) and the subscription end date (mvn -q test -Dtest=ExampleSamsungIap). */
@RunWith(RobolectricTestRunner.class)
public class ExampleSamsungIap {

	@Test
	public void run() {
		// A plain Activity is enough to host both calls.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SamsungIAP.startPurchase(act, new IEC_Inapp_Result() {
			@Override
			public void onPurchaseSuccess(int _itemId, int _tag) {
				System.out.println("purchase success: " + _itemId + " " + _tag);
			}

			@Override
			public void onPurchaseFail(String _errorMessage) {
				System.out.println("purchase failed: " + _errorMessage);
			}
		});
		// The end-date query covers the dates from 20130101 to 20991231.
		SamsungIAP.checkPurchaseEndDate(act, SamsungIAP.ITEM_GROUP_ID, SamsungIAP.IAP_MODE, 1, 15, "20130101", "20991231",
				new SamsungIAP.EndDateListener() {
					@Override
					public void onEndDate(String startDate, String endDate) {
						System.out.println("subscription start: \"" + startDate + "\" end: \"" + endDate + "\"");
					}
				});
	}
}
