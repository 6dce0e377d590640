/*
 * Stand-in for Google's in-app billing v3 helper purchase (see IabHelper): one bought item.
 */
package iec.ias.inapp.google;

public class Purchase {
	private final String packageName;
	private final String sku;
	private final String token;
	private final String orderId;

	Purchase(String packageName, String sku, String token, String orderId) {
		this.packageName = packageName;
		this.sku = sku;
		this.token = token;
		this.orderId = orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getToken() {
		return token;
	}

	public String getOrderId() {
		return orderId;
	}

	/** 0: purchased */
	public int getPurchaseState() {
		return 0;
	}

	@Override
	public String toString() {
		return "Purchase " + sku + " " + orderId;
	}
}
