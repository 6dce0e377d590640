/*
 * Opens the Tapjoy offer wall once initialization has settled. With status 0 it starts
 * initialization, then polls every 50 ms while status is 1, which blocks the calling thread. It
 * clears isOfferWallAsking, then shows offers on status 2 or otherwise posts an "Error" toast to
 * the main thread.
 */
package iec.ias.coins;

import android.app.Activity;
import android.os.Handler;

import com.tapjoy.TapjoyConnect;

import iec.utils.Utils;

class TapjoyOfferWallRunnable implements Runnable {
    private final Activity act;

    TapjoyOfferWallRunnable(Activity activity) {
        this.act = activity;
    }

    @Override
    public void run() {
        if (IAS_Config.tapjoy_init_status == 0) {
            IAS_Config.tapjoy_initEnv(act);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // wait while initialization is still in progress
        while (1 == IAS_Config.tapjoy_init_status) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        IAS_Config.isOfferWallAsking = false;
        // Unlike the Metaps runnable, loading is dismissed before the offers are shown.
        Utils.dismissLoading();
        if (2 == IAS_Config.tapjoy_init_status) {
            TapjoyConnect.getTapjoyConnectInstance().showOffers();
        } else {
            new Handler(act.getMainLooper()).post(new Runnable() {
                public void run() {
                    Utils.toastShort(act, "Error");
                }
            });
        }
    }
}
