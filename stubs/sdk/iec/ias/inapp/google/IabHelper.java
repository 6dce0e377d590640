/*
 * Stand-in for Google's in-app billing v3 helper, which the code vendors under this package: the Play billing service
 * behind it cannot be had here. Unpaid by default: setup answers "Billing service unavailable on device." and the
 * later calls fail. Only a test's own call setPaid(true) makes it paid: setup succeeds, a purchase goes into one
 * inventory (shared by all helpers, as Play's is), the inventory query returns it and consuming removes it.
 * Listeners are called on the calling thread.
 */
package iec.ias.inapp.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private static volatile boolean paid = false;
	private static final Inventory INVENTORY = new Inventory();

	private final String packageName;
	private boolean setUp = false;

	/** a test's own switch; false also empties the inventory */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
		if (!isPaid)
			INVENTORY.purchases.clear();
	}

	public IabHelper(Context context, String base64PublicKey) {
		packageName = context.getPackageName();
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		setUp = paid;
		listener.onIabSetupFinished(setUp ? new IabResult(0, "Setup successful.") : new IabResult(3, "Billing service unavailable on device."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		if (setUp)
			listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), INVENTORY);
		else
			listener.onQueryInventoryFinished(new IabResult(3, "Billing service unavailable on device."), null);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean owned = setUp && INVENTORY.purchases.remove(purchase.getSku()) != null;
		listener.onConsumeFinished(purchase, owned ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
				: new IabResult(8, "Item not owned: " + purchase.getSku()));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (!setUp) {
			listener.onIabPurchaseFinished(new IabResult(3, "Billing service unavailable on device."), null);
		} else if (INVENTORY.hasPurchase(sku)) {
			listener.onIabPurchaseFinished(new IabResult(7, "Item already owned: " + sku), null);
		} else {
			Purchase purchase = new Purchase(packageName, sku, UUID.randomUUID().toString(), "order." + UUID.randomUUID());
			INVENTORY.purchases.put(sku, purchase);
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		setUp = false;
	}
}
