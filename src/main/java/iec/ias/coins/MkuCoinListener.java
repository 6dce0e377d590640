/*
 * After a successful login, picks an MKU_IX_IAP_COIN_SET_SKU entry by index and, on the main
 * thread, opens the mku purchase dialog with that entry's coin count and product id. A failed
 * login does nothing.
 */
package iec.ias.coins;

import android.app.Activity;
import android.os.Handler;

import iec.utils.Utils;

class MkuCoinListener implements IAS_Account.OnLoginResultListener {
    private final int index;
    private final Activity act;

    MkuCoinListener(int index, Activity activity) {
        this.index = index;
        this.act = activity;
    }

    @Override
    public void onLoginResult(boolean success) {
        if (success) {
            String inPurSku = IAS_Config.MKU_IX_IAP_COIN_SET_SKU[0];
            // A zero, negative or too large index falls back to entry 0; for example, index 5 with
            // three entries uses entry 0.
            if (this.index > 0 && this.index < IAS_Config.MKU_IX_IAP_COIN_SET_SKU.length) {
                inPurSku = IAS_Config.MKU_IX_IAP_COIN_SET_SKU[this.index];
            }
            // Entries hold "coins,productId"; an entry that yields fewer than two parts does
            // nothing.
            final String[] skus = inPurSku.split(",");
            if (skus.length > 1) {
                new Handler(act.getMainLooper()).post(new Runnable() {
                    public void run() {
                        int availabelCoins = 0;
                        try {
                            availabelCoins = Integer.parseInt(skus[0]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // A count that fails to parse or equals 0 shows a toast with the raw text
                        // instead of opening the dialog.
                        if (availabelCoins == 0) {
                            Utils.toastLong(act, "Wrong coins number(" + skus[0] + ")");
                            return;
                        }
                        IAS_Config.mku_showDialog(act, skus[1], availabelCoins);
                    }
                });
            }
        }
    }
}
