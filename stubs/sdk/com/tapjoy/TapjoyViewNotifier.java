/*
 * Stand-in for the Tapjoy SDK's offer-wall view callback (see TapjoyConnect); no view opens, so it is never called.
 */
package com.tapjoy;

public interface TapjoyViewNotifier {

	void viewWillOpen(int viewType);

	void viewDidOpen(int viewType);

	void viewWillClose(int viewType);

	void viewDidClose(int viewType);
}
