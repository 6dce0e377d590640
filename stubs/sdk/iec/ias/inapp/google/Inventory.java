/*
 * Stand-in for Google's in-app billing v3 helper inventory (see IabHelper): the purchases not yet consumed, by sku.
 */
package iec.ias.inapp.google;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Inventory {
	final Map<String, Purchase> purchases = new ConcurrentHashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
