/*
 * Checks the Samsung purchase wrapper against the helper's static paid flag and the end-date query
 * with no subscription. Both listeners only record their calls as text, so one list shows which
 * callbacks ran and in what order.
 */
package iec.sansumg.iap;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sec.android.iap.lib.helper.SamsungIapHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SamsungIAPTest {

	/**
	 * Each callback appends one line, so the list shows order as well as outcome.
	 */
	private final List<String> calls = new ArrayList<String>();

	private final IEC_Inapp_Result result = new IEC_Inapp_Result() {
		@Override
		public void onPurchaseSuccess(int _itemId, int _tag) {
			calls.add("success " + _itemId + " " + _tag);
		}

		@Override
		public void onPurchaseFail(String _errorMessage) {
			calls.add("fail " + _errorMessage);
		}
	};

	@After
	public void tearDown() {
		// The paid flag is static, so it is cleared after each test.
		SamsungIapHelper.setPaid(false);
	}

	@Test
	public void purchaseFailsUnpaidAndSucceedsOnlyWhenPaid() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SamsungIAP.startPurchase(act, result);
		SamsungIapHelper.setPaid(true);
		SamsungIAP.startPurchase(act, result);
		// The unpaid call fails with Payment cancelled and the paid one succeeds with item 0 and
		// tag 0. Both results are recorded before the assertion runs, without any waiting.
		assertEquals("[fail Payment cancelled, success 0 0]", calls.toString());
	}

	@Test
	public void endDateIsEmptyWithNoSubscription() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SamsungIAP.checkPurchaseEndDate(act, SamsungIAP.ITEM_GROUP_ID, SamsungIAP.IAP_MODE, 1, 15, "20130101", "20991231",
				new SamsungIAP.EndDateListener() {
					@Override
					public void onEndDate(String startDate, String endDate) {
						calls.add("[" + startDate + "," + endDate + "]");
					}
				});
		// With no subscription, both dates are empty, so the single call is recorded as [,].
		assertEquals("[[,]]", calls.toString());
	}
}
