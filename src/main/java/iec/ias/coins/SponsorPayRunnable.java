/*
 * Requests a SponsorPay Brand Engage activity intent. When offers are available, the listener
 * starts it for result with request code 10086, which the host activity's onActivityResult has to
 * match. The no-offers case is only logged and errors are ignored. Loading is dismissed once
 * getIntentForMBEActivity returns.
 */
package iec.ias.coins;

import android.app.Activity;
import android.content.Intent;

import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

import iec.utils.ULog;
import iec.utils.Utils;

class SponsorPayRunnable implements Runnable {
    private final Activity act;

    SponsorPayRunnable(Activity activity) {
        this.act = activity;
    }

    @Override
    public void run() {
        SponsorPayPublisher.getIntentForMBEActivity(act, new SPBrandEngageRequestListener() {

            @Override
            public void onSPBrandEngageOffersAvailable(Intent spBrandEngageActivity) {
                ULog.debug("SPBrandEngage - intent available");
                act.startActivityForResult(spBrandEngageActivity, 10086);
            }

            @Override
            public void onSPBrandEngageOffersNotAvailable() {
                ULog.debug("SPBrandEngage - no offers for the moment");
            }

            @Override
            public void onSPBrandEngageError(String errorMessage) {
            }
        });
        Utils.dismissLoading();
    }
}
