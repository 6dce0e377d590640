/*
 * Stand-in for SK planet's T store in-app purchase SDK (an app-store billing service that cannot be had here).
 * Unpaid: every payment request ends in onError(..., "cancelled"). Only a test's own call setPaid(true) makes it
 * answer a paid result ({"result":{"code":"0000",...}}).
 */
package com.skplanet.dodo;

import android.content.Context;

import java.util.UUID;

public class IapPlugin {

	public interface RequestCallback {
		void onResponse(IapResponse response);

		void onError(String requestId, String errorCode, String errorMessage);
	}

	private static volatile boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin();
	}

	public void sendPaymentRequest(String param, RequestCallback callback) {
		String requestId = UUID.randomUUID().toString();
		if (paid)
			callback.onResponse(new IapResponse("{\"result\":{\"code\":\"0000\",\"message\":\"ok\",\"txid\":\"" + requestId + "\"}}"));
		else
			callback.onError(requestId, "9100", "cancelled");
	}
}
