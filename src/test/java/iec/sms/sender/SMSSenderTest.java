/*
 * Checks that an SMS sender hands one text to the platform SmsManager and turns the radio's sent
 * report into exactly one listener call. Robolectric's shadow records the sent message, and
 * sendOrderedBroadcast with a result code stands in for the radio's report. registered counts
 * receivers still listening, showing that each sender removes its receivers once it has reported.
 */
package iec.sms.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SMSSenderTest {

	/**
	 * Records each listener call as text, so a test can compare the whole sequence at once.
	 */
	static class Calls extends SMSSentListener {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void onSMSSentSuccess() {
			calls.add("ok");
		}

		@Override
		public void onSMSSentFail(int code) {
			calls.add("fail " + code);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The last message is cleared first, so an earlier send is not read back. Polling allows up to
	 * 100 tries of 20 ms, about two seconds, and returns null if nothing is sent in that time.
	 */
	private ShadowSmsManager.TextSmsParams send(Calls l, String body) throws InterruptedException {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
		new SMSSender(app).registerListener(l).send(body, "5527");
		for (int i = 0; i < 100 && sms.getLastSentTextMessageParams() == null; i++)
			Thread.sleep(20);
		return sms.getLastSentTextMessageParams();
	}

	/** the radio's sent report */
	private void report(int resultCode) {
		// An ordered broadcast carries the result code that the sender's receiver reads; idling
		// the looper delivers it.
		app.sendOrderedBroadcast(new Intent(SMSSender.SENT_SMS_ACTION), null, null, null, resultCode, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sendsOneSmsAndReportsTheRadiosAnswerOnce() throws Exception {
		Calls first = new Calls();
		ShadowSmsManager.TextSmsParams sent = send(first, "MKU 100");
		assertEquals("5527", sent.getDestinationAddress());
		assertEquals("MKU 100", sent.getText());
		assertTrue(sent.getSentIntent() != null);
		report(Activity.RESULT_OK);
		assertEquals("[ok]", first.calls.toString());

		Calls second = new Calls();
		send(second, "MKU 200");
		// The second sender's failure reaches only its own listener, and the first listener still
		// holds its single ok.
		report(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("[fail " + SmsManager.RESULT_ERROR_NO_SERVICE + "]", second.calls.toString());
		assertEquals("[ok]", first.calls.toString());

		app.sendBroadcast(new Intent(SMSSender.DELIVERED_SMS_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// No receiver is left listening for the delivered action.
		assertEquals(0, registered(SMSSender.DELIVERED_SMS_ACTION));
	}

	@Test
	public void aSendThatThrowsIsReportedAsFailed() throws Exception {
		Calls l = new Calls();
		// Sending to an empty destination makes the send throw, which is reported as a generic
		// failure.
		new SMSSender(app).registerListener(l).send("MKU 100", "");
		for (int i = 0; i < 100 && l.calls.isEmpty(); i++)
			Thread.sleep(20);
		assertEquals("[fail " + SmsManager.RESULT_ERROR_GENERIC_FAILURE + "]", l.calls.toString());
		// After that failure no receiver for the sent action remains registered.
		assertEquals(0, registered(SMSSender.SENT_SMS_ACTION));
	}

	/**
	 * Counts the application's registered receivers whose filter includes the action.
	 */
	private int registered(String action) {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			if (w.getIntentFilter().hasAction(action))
				n++;
		return n;
	}
}
