/*
 * Stand-in for the Metaps offer-wall SDK (an ad network that cannot be had here): it starts, shows no offer wall and
 * never rewards the Receiver.
 */
package net.metaps.sdk;

import android.app.Activity;

public class Factory {

	public static void initialize(Activity activity, Receiver receiver, String applicationId, int testMode) {
	}

	public static void runInstallReport() {
	}

	public static void launchOfferWall(Activity activity, String userId, String scenario) {
	}
}
