/*
 * After a successful login, buys a T store coin set through the IapPlugin held in
 * IAS_Config.t_store_purchase. The entry chosen by index is split into a coin count and a product
 * id, and a query string with the app id, product id and API version is sent as the payment
 * request. The JSON reply is parsed on the main thread: a result code of "0000" credits the coins
 * through handleCoin, while other codes and plugin errors become long toasts.
 */
package iec.ias.coins;

import android.app.Activity;
import android.os.Handler;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import iec.ias.R;
import iec.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class TStoreCoinListener implements IAS_Account.OnLoginResultListener {
    private final int index;
    private final Activity act;

    TStoreCoinListener(int index, Activity activity) {
        this.index = index;
        this.act = activity;
    }

    @Override
    public void onLoginResult(boolean success) {
        if (success) {
            String inPurSku = IAS_Config.T_STORE_COIN_SET_SKU[0];
            // A zero, negative or out-of-range index falls back to entry 0.
            if (this.index > 0 && this.index < IAS_Config.T_STORE_COIN_SET_SKU.length) {
                inPurSku = IAS_Config.T_STORE_COIN_SET_SKU[this.index];
            }
            final String[] skus = inPurSku.split(",");
            if (skus.length > 1) {
                // The request takes the form appid=A&product_id=P&api_version=V, with V read from
                // string resources.
                StringBuffer sb = new StringBuffer();
                sb.append("appid=");
                sb.append(IAS_Config.T_STORE_APP_ID);
                sb.append("&product_id=");
                sb.append(skus[1]);
                sb.append("&api_version=");
                sb.append(this.act.getString(R.string.t_store_iap_version));
                IAS_Config.t_store_purchase.sendPaymentRequest(sb.toString(), new IapPlugin.RequestCallback() {
                    public void onResponse(IapResponse response) {
                        // A null or empty response is dropped without any message to the user.
                        if (response != null && response.getContentLength() != 0) {
                            final String jsonString = response.getContentToString();
                            if (jsonString != null && jsonString.length() > 0) {
                                new Handler(act.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        try {
                                            JSONObject rsp = new JSONObject(jsonString);
                                            // A reply without result, code or message is ignored
                                            // silently; malformed JSON is only logged.
                                            if (rsp.has("result")) {
                                                JSONObject result = rsp.getJSONObject("result");
                                                if (result.has("code") && result.has("message")) {
                                                    // The code is compared ignoring case, and "0000" is
                                                    // the only success value.
                                                    if ("0000".equalsIgnoreCase(result.getString("code"))) {
                                                        int coins = 0;
                                                        try {
                                                            // A non-numeric count leaves coins at 0, and
                                                            // handleCoin is still called with that value.
                                                            coins = Integer.parseInt(skus[0]);
                                                        } catch (NumberFormatException e) {
                                                        }
                                                        IAS_Config.handleCoin(act, coins, "get_coin_t_store", new IAS_Config.OnSyncChargeRecordResult(act, coins, false));
                                                    } else {
                                                        Utils.toastLong(act, "Fail : " + result.get("message"));
                                                    }
                                                }
                                            }
                                        } catch (JSONException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // Errors are posted to the main looper before the toast, the same way
                    // successful replies are handled.
                    public void onError(String requestId, String errorCode, final String errorMessage) {
                        new Handler(act.getMainLooper()).post(new Runnable() {
                            public void run() {
                                Utils.toastLong(act, "Error : " + errorMessage);
                            }
                        });
                    }
                });
            }
        }
    }
}
