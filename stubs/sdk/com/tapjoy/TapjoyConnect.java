/*
 * Stand-in for the Tapjoy offer-wall SDK (an ad network that cannot be had here): it connects, shows no offers and
 * keeps a point balance that stays 0, so spending points fails.
 */
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {

	private static TapjoyConnect instance;
	private int points = 0;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (instance == null)
			instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void showOffers() {
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints("points", points);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > points) {
			notifier.getSpendPointsResponseFailed("Balance too low");
		} else {
			points -= amount;
			notifier.getSpendPointsResponse("points", points);
		}
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
	}
}
