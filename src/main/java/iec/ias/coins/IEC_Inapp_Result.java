package iec.ias.coins;

/***
 * 调用方法为
 * 
 * purchase.buyCoinSet( sku, result_coins );
 * */
public interface IEC_Inapp_Result {
    /**
     * In Purchase_IAP each payment result is reported through exactly one of these two methods, on
     * the main thread.
     */
    public void onPurchaseFail(String error_msg);
    
    /***
     * @param errorCode 0 - ok.
     * @param coins 购买到的金币数
     * */
    public void onPurchaseSuccess(int errorCode, int coins);
}
