/*
 * Handles a successful login for an oomph coin purchase. It selects a comma-separated entry from
 * OOMPH_COIN_SET_SKU by index, then on a new thread reads "lastToken" from the "oomph" shared
 * preferences and posts back to the main thread to show dialogs. A non-empty token means an
 * earlier purchase is still unverified, so the user is offered verification instead of a new
 * purchase. Only with no stored token is the price confirmation shown, whose OK button calls
 * oomph_reallyPurchase with the parsed coin count and product id.
 */
package iec.ias.coins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

class OomphCoinListener implements IAS_Account.OnLoginResultListener {
    private final int index;
    private final Activity act;

    OomphCoinListener(int index, Activity activity) {
        this.index = index;
        this.act = activity;
    }

    @Override
    public void onLoginResult(boolean success) {
        if (success) {
            String inPurSku = IAS_Config.OOMPH_COIN_SET_SKU[0];
            // A zero, negative or out-of-range index falls back to entry 0.
            if (this.index > 0 && this.index < IAS_Config.OOMPH_COIN_SET_SKU.length) {
                inPurSku = IAS_Config.OOMPH_COIN_SET_SKU[this.index];
            }
            final String[] skus = inPurSku.split(",");
            if (skus.length > 1) {
                // Preferences are read off the main thread, while both dialogs are built on the
                // main looper.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        final String transactionToken = act.getSharedPreferences("oomph", 0).getString("lastToken", "");
                        new Handler(act.getMainLooper()).post(new Runnable() {
                            public void run() {
                                // Any stored token blocks a new purchase: OK calls
                                // oomph_verifyPurchase with false, Cancel just closes, and neither
                                // path reaches the price dialog.
                                if (transactionToken.length() > 0) {
                                    new AlertDialog.Builder(act).setMessage("Your previous purchase has not been verified, verify it first?").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            IAS_Config.oomph_verifyPurchase(act, false);
                                        }
                                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                                    return;
                                }
                                // The price is the last dash-separated part of the product id; for
                                // example "a-b-5000" shows as "Rp 5000", and an id without dashes
                                // is shown whole.
                                String[] splits = skus[1].split("-");
                                new AlertDialog.Builder(act).setTitle("Purhcase coins").setMessage("Puchase " + skus[0] + " coins for Rp " + splits[splits.length - 1] + " ex.tax ?").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        int availabelCoins = 0;
                                        try {
                                            // If the count does not parse, 0 is passed on to
                                            // oomph_reallyPurchase instead of aborting.
                                            availabelCoins = Integer.parseInt(skus[0]);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        IAS_Config.oomph_reallyPurchase(act, availabelCoins, skus[1]);
                                    }
                                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                            }
                        });
                    }
                }).start();
            }
        }
    }
}
