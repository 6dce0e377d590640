/*
 * Initializes the Metaps SDK with a receiver that turns reported reward points into coins, and
 * records the outcome in IAS_Config.metaps_init_status: 2 after a successful initialize, 0 if any
 * step throws. The loading indicator is dismissed in every case, including failure.
 * MetapsOfferWallRunnable polls this same status before opening the offer wall.
 */
package iec.ias.coins;

import android.app.Activity;

import iec.utils.Utils;

import net.metaps.sdk.Factory;
import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

class MetapsInitRunnable implements Runnable {
    private final Activity act;

    MetapsInitRunnable(Activity activity) {
        this.act = activity;
    }

    @Override
    public void run() {
        try {
            int testFlag = 0;
            try {
                Factory.initialize(act, new Receiver() {
                    public boolean finalizeOnError(Offer offer) {
                        return true;
                    }

                    public boolean retrieve(int points, Offer offer) {
                        // Zero or negative points, a null activity or one that is finishing are
                        // refused without crediting any coins.
                        if (points <= 0 || act == null || act.isFinishing()) {
                            return false;
                        }
                        IAS_Config.handleCoin(act, points, "get_coin_metaps", new IAS_Config.OnSyncChargeRecordResult(act, points, true));
                        return true;
                    }
                }, IAS_Config.METAPS_APP_ID, IAS_ActivityRoot.isTestMode ? 1 : testFlag);
                // Status is set before runInstallReport, so an exception from the report still
                // resets it to 0 in the catch.
                IAS_Config.metaps_init_status = 2;
                Factory.runInstallReport();
            } catch (Exception e) {
                e.printStackTrace();
                IAS_Config.metaps_init_status = 0;
            }
        } finally {
            Utils.dismissLoading();
        }
    }
}
