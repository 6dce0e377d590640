/*
 * Stand-in for Google Analytics v2's Tracker (vendor SDK, not served): events are sent nowhere.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	public void sendEvent(String category, String action, String label, Long value) {
	}
}
