/*
 * Stand-in for the SuperSonic ads SDK publisher: there are no video offers here, so it answers onRVNoMoreOffers()
 * and shows nothing.
 */
package com.supersonicads.sdk;

import android.content.Context;

import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.Map;

public class SSAPublisher {
	public void initRewardedVideo(String applicationKey, String userId, Map<String, String> extraParameters, OnRewardedVideoListener listener) {
		listener.onRVNoMoreOffers();
	}

	public void showRewardedVideo() {
	}

	public void release(Context context) {
	}

	public void onResume(Context context) {
	}

	public void onPause(Context context) {
	}
}
