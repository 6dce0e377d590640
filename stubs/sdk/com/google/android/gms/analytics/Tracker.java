/*
 * Stand-in for the Google Analytics tracker of Google Play services: keeps its settings, sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
	final String trackingId;
	boolean advertisingIdCollection;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}
}
