/*
 * Connects to Tapjoy with the app id and secret, sets IAS_Config.tapjoy_init_status to 2, fetches
 * the current tap points, and registers a notifier that fetches them again whenever a Tapjoy view
 * is about to close. Any exception resets the status to 0, and loading is dismissed either way.
 * TapjoyOfferWallRunnable waits on this status.
 */
package iec.ias.coins;

import android.app.Activity;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyViewNotifier;

import iec.utils.Utils;

class TapjoyInitRunnable implements Runnable {
    private final Activity act;

    TapjoyInitRunnable(Activity activity) {
        this.act = activity;
    }

    @Override
    public void run() {
        try {
            TapjoyConnect.requestTapjoyConnect(act, IAS_Config.TAPJOY_APP_ID, IAS_Config.TAPJOY_APP_SECRET);
            IAS_Config.tapjoy_init_status = 2;
            TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new IAS_Config.MyTapjoyListener(act));
            TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier() {
                public void viewDidClose(int viewType) {
                }

                public void viewDidOpen(int viewType) {
                }

                // Fetching points again as a view closes picks up any points earned while it was
                // open.
                public void viewWillClose(int viewType) {
                    TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new IAS_Config.MyTapjoyListener(act));
                }

                public void viewWillOpen(int viewType) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            IAS_Config.tapjoy_init_status = 0;
        } finally {
            Utils.dismissLoading();
        }
    }
}
