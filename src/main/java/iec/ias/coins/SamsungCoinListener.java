/*
 * On a successful login, posts to the main thread a call to IAS_Config.samsung_purchase.buyCoinSet
 * with the second element of the given skus array and the coin cost, both fixed at construction. A
 * failed login does nothing.
 */
package iec.ias.coins;

import android.app.Activity;
import android.os.Handler;

class SamsungCoinListener implements IAS_Account.OnLoginResultListener {
    private final Activity act;
    private final String[] skus;
    private final int coinCost;

    SamsungCoinListener(Activity activity, String[] skus, int coinCost) {
        this.act = activity;
        this.skus = skus;
        this.coinCost = coinCost;
    }

    @Override
    public void onLoginResult(boolean success) {
        if (success) {
            new Handler(this.act.getMainLooper()).post(new Runnable() {
                public void run() {
                    // skus must hold at least two elements, or this throws on the main thread.
                    IAS_Config.samsung_purchase.buyCoinSet(SamsungCoinListener.this.skus[1], SamsungCoinListener.this.coinCost);
                }
            });
        }
    }
}
