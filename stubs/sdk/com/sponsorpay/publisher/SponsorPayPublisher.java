/*
 * Stand-in for the SponsorPay (Fyber) publisher SDK (an ad network that cannot be had here): it never has offers.
 */
package com.sponsorpay.publisher;

import android.app.Activity;

import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public class SponsorPayPublisher {

	public static void getIntentForMBEActivity(Activity activity, SPBrandEngageRequestListener listener) {
		listener.onSPBrandEngageOffersNotAvailable();
	}
}
