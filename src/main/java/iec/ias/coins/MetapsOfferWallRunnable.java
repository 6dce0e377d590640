/*
 * Opens the Metaps offer wall once initialization has settled. With status 0 it starts
 * initialization, then polls every 50 ms while status is 1, which blocks the calling thread.
 * Status 2 launches the wall; any other final status posts an "Error" toast to the main thread.
 */
package iec.ias.coins;

import android.app.Activity;
import android.os.Handler;

import iec.utils.Utils;

import net.metaps.sdk.Factory;

class MetapsOfferWallRunnable implements Runnable {
    private final Activity act;

    MetapsOfferWallRunnable(Activity activity) {
        this.act = activity;
    }

    @Override
    public void run() {
        if (IAS_Config.metaps_init_status == 0) {
            IAS_Config.metaps_initEnv(act);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // wait while initialization is still in progress
        while (1 == IAS_Config.metaps_init_status) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        // The shared isOfferWallAsking flag is cleared whatever the outcome.
        IAS_Config.isOfferWallAsking = false;
        if (2 == IAS_Config.metaps_init_status) {
            Factory.launchOfferWall(act, "DEFAULT", "REWARD01");
        } else {
            // The toast goes through the main looper because this method sleeps and so may be
            // running on a worker thread.
            new Handler(act.getMainLooper()).post(new Runnable() {
                public void run() {
                    Utils.toastShort(act, "Error");
                }
            });
        }
        Utils.dismissLoading();
    }
}
