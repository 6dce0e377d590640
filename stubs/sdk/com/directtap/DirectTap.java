/*
 * Stand-in for the DirectTap ad SDK (vendor SDK, not served): the members the code calls; it shows and sends nothing.
 */
package com.directtap;

import android.app.Activity;

public class DirectTap {

	public static class Starter {
		public Starter(Activity activity, String appId) {
		}

		public void start() {
		}
	}

	public static class Icon {
		private final Activity activity;

		public Icon(Activity activity) {
			this.activity = activity;
		}

		public Icon setIconNumber(int number) {
			return this;
		}

		public Icon setIconSize(int size) {
			return this;
		}

		public Icon setIconOrientation(int orientation) {
			return this;
		}

		public DirectTapIcon build() {
			return new DirectTapIcon(activity);
		}
	}
}
