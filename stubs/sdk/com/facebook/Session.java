/*
 * Stand-in for the Facebook SDK's Session (see UiLifecycleHelper): only the callback type the helper takes.
 */
package com.facebook;

public class Session {

	public interface StatusCallback {
	}
}
