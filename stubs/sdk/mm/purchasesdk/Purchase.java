/*
 * Stand-in for China Mobile's MM in-app purchase SDK (an app-store billing service that cannot be had here). init
 * succeeds (100); unpaid, every order fails with ORDER_CANCELLED. Only a test's own call setPaid(true) makes orders
 * succeed (102).
 */
package mm.purchasesdk;

import android.content.Context;

public class Purchase {

	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_CANCELLED = 401;

	private static final Purchase INSTANCE = new Purchase();
	private static volatile boolean paid = false;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static Purchase getInstance() {
		return INSTANCE;
	}

	public static String getReason(int code) {
		return code == ORDER_OK ? "Order succeeded" : code == INIT_OK ? "Initialized" : "Order cancelled (" + code + ")";
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String payCode, int count, OnPurchaseListener listener) {
		listener.onBillingFinish(paid ? ORDER_OK : ORDER_CANCELLED, null);
	}
}
