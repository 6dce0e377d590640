/*
 * Stand-in for the SuperSonic ads SDK (rewarded video), which no registry serves: only the members the code calls.
 */
package com.supersonicads.sdk;

import android.content.Context;

public class SSAFactory {
	public static SSAPublisher getPublisherInstance(Context context) {
		return new SSAPublisher();
	}
}
