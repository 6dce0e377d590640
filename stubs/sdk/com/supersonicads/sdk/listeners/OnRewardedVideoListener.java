/*
 * Stand-in for the SuperSonic ads SDK: the rewarded video callbacks.
 */
package com.supersonicads.sdk.listeners;

import com.supersonicads.sdk.data.AdUnitsReady;

public interface OnRewardedVideoListener {
	void onRVNoMoreOffers();

	void onRVInitSuccess(AdUnitsReady adUnitsReady);

	void onRVInitFail(String error);

	void onRVGeneric(String info, String detail);

	void onRVAdCredited(int credits);

	void onRVAdClosed();
}
