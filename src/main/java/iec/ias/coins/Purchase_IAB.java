/*
 * Sells consumable coin sets through the Google Play in-app billing helper and reports each
 * outcome to an IEC_NewListener. Three status fields track setup, the inventory query and the
 * purchase flow. buyCoinSet uses them to choose whether to set up first, query the inventory
 * first, or launch the purchase at once. Before a purchase, the inventory query consumes any coin
 * set still owned from an earlier purchase and reports it instead of starting a new one. Both new
 * and restored purchases end in mConsumeFinishedListener, which reports the coin count held in
 * COIN_RESULT.
 */
package iec.ias.coins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import iec.ias.inapp.google.IabHelper;
import iec.ias.inapp.google.IabResult;
import iec.ias.inapp.google.Inventory;
import iec.ias.inapp.google.Purchase;
import iec.utils.IEC_NetworkStatusChecker;

/***
 * APP 金币的购买
 * 目前是消耗性商品的购买
 * 
 * @注意事项： 要购买的项目，必须提前在 Google Play 中添加
 * 
 * 假如当前有未消费的订单，则会立马去消费。而且不需要再次购买了。
 * 
 * 调用方法为
 * 
 * purchase.buyCoinSet( sku, result_coins );
 * */
public class Purchase_IAB {
    // Debug tag, for logging
    private static final String TAG = "IEC Google In-App V3";
    // sku being purchased and the coins it gives
    private String   SKU_USED   = "";
    /**
     * COIN_RESULT is the count that the next successful consumption reports. buyCoinSet,
     * startPurchased and each restore callback in checkInventory overwrite it.
     */
    private int  COIN_RESULT    = 0;
    
    /*** (status_setup, status_inventory, status_purchase)
     *                 (0, 0, 0) = 还没开始                      status_setup   = IAB_STATUS_INIT
     *                 (1, 0, 0) = 开始初始化                    status_setup   = IAB_STATUS_SETUP_ING
     *                 (2, 0, 0) = 初始化OK                      status_setup   = IAB_STATUS_SETUP_OK
     *                 (3, x, x) = 初始化失败                    status_setup   = IAB_STATUS_SETUP_FAIL
     *                 (2, 4, 0) = 正在核查历史订单是否消费       status_inventory = IAB_STATUS_QR_IVTR_ING
     *                 (2, 5, 0) = 核查到的历史订单都消费OK       status_inventory   = IAB_STATUS_QR_IVTR_SUCCESS
     *                 (2, 6, 0) = 报错啦                        status_inventory   = IAB_STATUS_QR_IVTR_FAIL
     *                 (2, x, 7) = 正在购买                      status_purchase = IAB_STATUS_PURCHASE_ING
     *                 (2, x, 8) = 上一次购买OK                  status_purchase = IAB_STATUS_PURCHASE_SUCCESS
     *                 (2, x, 9) = 上一次购买FAIL                status_purchase = IAB_STATUS_PURCHASE_FAIL
     ***/
    private int status_setup                = 0;
    public static final int IAB_STATUS_INIT                = 0;
    public static final int IAB_STATUS_SETUP_ING           = 1;
    public static final int IAB_STATUS_SETUP_OK            = 2;
    public static final int IAB_STATUS_SETUP_FAIL          = 3;
    
    /**
     * While IAB_STATUS_QR_IVTR_ING is set, checkInventory ignores further calls. SUCCESS is the
     * only state in which buyCoinSet buys at once.
     */
    private int status_inventory                            = 0;
    public static final int IAB_STATUS_QR_IVTR_ING         = 4;
    public static final int IAB_STATUS_QR_IVTR_SUCCESS     = 5;
    public static final int IAB_STATUS_QR_IVTR_FAIL        = 6;
    
    /**
     * While IAB_STATUS_PURCHASE_ING is set, startPurchased refuses a second flow.
     */
    private int status_purchase                             = IAB_STATUS_INIT;
    public static final int IAB_STATUS_PURCHASE_ING        = 7;
    public static final int IAB_STATUS_PURCHASE_SUCCESS    = 8;
    public static final int IAB_STATUS_PURCHASE_FAIL       = 9;

    // The helper object
    private IabHelper mHelper;
    /**
     * Receives onPurchaseSuccess(0, coin count, purchase string) after a consumption, or
     * onPurchaseFail with the billing message.
     */
    private IEC_NewListener       iap_result;

    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 92654;

    /**
     * status_setup only takes values 0 to 3, so the two tests together pass only for
     * IAB_STATUS_SETUP_OK. Returns true when the helper handled the result of the RC_REQUEST flow,
     * and false so that the caller can handle it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if( status_setup >= IAB_STATUS_SETUP_OK && IAB_STATUS_SETUP_FAIL != status_setup )
            if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log("onActivityResult handled by IABUtil.");
                return true;
            }
        return false;
    }
    
    /**
     * The null check makes a second call do nothing beyond logging.
     */
    public void shouldBeCalledAfterDestroy()
    {
        // very important:
        Log("Destroying helper.");
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    
    private Activity mActivity;
    private Handler mHandler;
    /**
     * The caller's Handler (the parameter hr, kept as mHandler) is used for the network check and
     * for setup results. Setup is handed to IEC_NetworkStatusChecker as a callback; if it never
     * runs, the first buyCoinSet starts setup itself.
     */
    public Purchase_IAB(Activity act, Handler hr, IEC_NewListener iapresult) {
        mActivity = act;
        mHandler = hr;
        iap_result = iapresult;
        
        // compute your public key and store it in base64EncodedPublicKey
        String base64EncodedPublicKey = IAS_Config.IAB_PUBLIC_KEY;
        
        Log("Creating IAB helper.");
        mHelper = new IabHelper( act, base64EncodedPublicKey);
        
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        
        IEC_NetworkStatusChecker.CheckIfNetworkAvlb( act, hr, new IEC_NetworkStatusChecker.DoIfNetwork(){
            @Override
            public void toDo()
            {
                // first setup.
                startSettingUp( false );
            }
        }, false );
    }
    
    /**
     * Runs setup only from INIT or SETUP_FAIL, so a failed setup can be retried. Setup runs on a
     * new thread and its result is posted to mHandler. If setup is already running and a purchase
     * is requested, the method only sets willPurchaseAfter. For example, buyCoinSet during
     * SETUP_ING sets the flag; when setup succeeds, checkInventory(true) runs and leads to the
     * purchase.
     */
    private void startSettingUp(final boolean purchaseIfSetupOK)
    {
        if( IAB_STATUS_INIT == status_setup || IAB_STATUS_SETUP_FAIL == status_setup){
            status_setup = IAB_STATUS_SETUP_ING;
            new Thread(new Runnable(){ public void run(){
                
                // Start setup. This is asynchronous and the specified listener will be called once setup completes.
                Log("Starting setup.");
                mHelper.startSetup( new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(final IabResult result) {
                        mHandler.post(new Runnable(){ public void run(){
                            Log("Setup finished.");
                            if (!result.isSuccess()) {
                                // Oh noes, there was a problem.
                                dismissLoading();
                                complain("Problem setting up in-app billing: " + result);
                                // A purchase waiting on this setup is dropped. The next buyCoinSet
                                // retries setup.
                                status_setup = IAB_STATUS_SETUP_FAIL;
                                return;
                            }
                            
                            status_setup = IAB_STATUS_SETUP_OK;
                            // IAB is fully set up. Now, let's get an inventory of stuff we own.
                            Log("Setup successful. Querying inventory.");
                            // A purchase follows the query if either this call asked for one or a
                            // call made meanwhile did.
                            checkInventory( purchaseIfSetupOK || willPurchaseAfter );
                        }});
                    }
                });
            } }).start();
        }else if( purchaseIfSetupOK ) willPurchaseAfter = true;
    }
    
    /*** 
     * true: 查询完历史订单之后进行购买
     ***/
    boolean willPurchaseAfter = false;
    /**
     * A call made while a query is running is ignored, so that query's own flag decides whether a
     * purchase follows. willPurchaseAfter is reset to this call's flag, which clears a request
     * recorded during setup once it has been taken up.
     */
    private void checkInventory( final boolean purchaseIfNotResult )
    {
        if( IAB_STATUS_QR_IVTR_ING != status_inventory ){
            if( purchaseIfNotResult )
                showLoading( "please wait..." );
            
            willPurchaseAfter = purchaseIfNotResult;
            status_inventory = IAB_STATUS_QR_IVTR_ING;
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    Log("Query inventory finished.");
                    
                    if (result.isFailure()) {
                        status_inventory = IAB_STATUS_QR_IVTR_FAIL;
                        // A failed query does not block buying. The purchase uses the SKU_USED and
                        // COIN_RESULT stored by buyCoinSet.
                        if( purchaseIfNotResult ){
                            // 假如出错，马上购买~~
                            startPurchased();
                        }
                        return;
                    }
                    
                    status_inventory = IAB_STATUS_QR_IVTR_SUCCESS;
                    Log("Query inventory was successful.");
                    // consume any coin set that was bought but not consumed yet
                    
                    boolean hasRestore = false;
                    // Each IAB_COIN_SET_SKU entry has the form "coins,sku". An entry such as
                    // "100,coin_pack_a" gives 100 coins and the SKU coin_pack_a. parseInt throws
                    // on a count that is not a number.
                    for( int i=0; i<IAS_Config.IAB_COIN_SET_SKU.length; ++i ){
                        String[] set = IAS_Config.IAB_COIN_SET_SKU[i].split(",");
                        if (inventory.hasPurchase( set[1] )) {
                            hasRestore = true;
                            
                            final int coins = Integer.parseInt( set[0] );
                            Log("We have it. Consuming it.");
                            // Each owned set is consumed separately. Its callback writes that
                            // set's coin count to COIN_RESULT just before delegating, so the
                            // shared listener reports the right amount.
                            mHelper.consumeAsync(inventory.getPurchase( set[1] ), new IabHelper.OnConsumeFinishedListener() {
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    COIN_RESULT = coins;
                                    mConsumeFinishedListener.onConsumeFinished(purchase, result);
                                }
                            });
                        }
                    }
                    // When anything was restored, no new purchase starts even if one was
                    // requested.
                    if( !hasRestore && purchaseIfNotResult ) startPurchased();
                    else
                        dismissLoading();
                }
            });
        }
    }
    
    
    /**
     * Shows the loading dialog first. Without setup, or without a successful query, it stores sku
     * and result_coins so that the purchase launched later uses them.
     */
    public void buyCoinSet(final String sku, final int result_coins)
    {
        showLoading( "Please wait..." );
        if( IAB_STATUS_SETUP_OK == status_setup ){
            if( IAB_STATUS_QR_IVTR_SUCCESS == status_inventory ){
                startPurchased( sku, result_coins );
            }else{
                SKU_USED = sku;
                COIN_RESULT = result_coins;
                if( IAB_STATUS_QR_IVTR_ING == status_inventory )
                    Toast.makeText( mActivity, "please wait for initialization.", Toast.LENGTH_LONG ).show();
                else
                    checkInventory( true );
            }
        }else{
            SKU_USED = sku;
            COIN_RESULT = result_coins;
            startSettingUp( true );
        }
    }
    
    /**
     * A non-empty sku replaces SKU_USED and COIN_RESULT. The overload without arguments passes
     * null, so the values stored by buyCoinSet are used.
     */
    private void startPurchased(final String sku, final int result_coins)
    {
        if( null != mActivity && !mActivity.isFinishing() ){
            if( IAB_STATUS_PURCHASE_ING == status_purchase ){
                Toast.makeText( mActivity, "Please wait for the previous purchase.", Toast.LENGTH_LONG ).show();
                dismissLoading();
            }else{
                if( null != sku && sku.length() > 0) { SKU_USED = sku; COIN_RESULT = result_coins; }
                Log("Launching purchase flow for purchase.");
                // The status is set before the thread starts, so an immediate second call already
                // sees a running flow.
                status_purchase = IAB_STATUS_PURCHASE_ING;
                
                new Thread(new Runnable(){ public void run(){
                    mHelper.launchPurchaseFlow( mActivity,
                        SKU_USED, RC_REQUEST,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
                                // The result is posted to the field hr, so status changes, dialogs
                                // and listener calls run on that Handler's thread.
                                hr.post(new Runnable(){ public void run(){
                                    Log("Purchase finished: " + result + ", purchase: " + purchase);
                                    if (result.isFailure()) {
                                        complain("Error purchasing: " + result);
                                        iap_result.onPurchaseFail( result.getMessage() );
                                        dismissLoading();
                                        status_purchase = IAB_STATUS_PURCHASE_FAIL;
                                        return;
                                    }
                                    purchase.getPurchaseState();
                                    // Only a purchase whose SKU equals SKU_USED is consumed and
                                    // credited, with whatever COIN_RESULT holds when consumption
                                    // finishes.
                                    Log("Purchase successful.");
                                    
                                    // Check to see if sku matched the Consumables
                                    if ( purchase.getSku().equals( SKU_USED ) ) {
                                        // successfully purchased the item immediately download it.
                                        mHelper.consumeAsync( purchase, mConsumeFinishedListener );
                                    }else{
                                        // The purchase is not consumed here. A later inventory
                                        // query consumes it if its SKU is listed in
                                        // IAB_COIN_SET_SKU.
                                        Log("But sku is not matched...");
                                        complain("Error while consuming: sku is not matched!");
                                        status_purchase = IAB_STATUS_PURCHASE_FAIL;
                                        dismissLoading();
                                    }
                                }});
                            }
                    } );
                } }).start();
            }
        }else try{
            // Without a usable activity, no flow starts and no listener call is made; only the
            // dialog is dismissed.
            dismissLoading();
        }catch( Exception e ){ e.printStackTrace(); }
    }
    
    
    /**
     * Created with the object, so it is bound to the looper of the constructing thread.
     * showLoading and dismissLoading both post through it, so a dismiss posted after a show runs
     * after it.
     */
    private Handler hr = new Handler();
    private void startPurchased(){ startPurchased( null, 0 ); }
    
    // Callback for when a consumption is finished
    // 消费成功会回传 "packageName;sku;token;orderId"
    
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On failure the purchase stays owned, so the restore loop in checkInventory consumes it
        // on a later query; this is why the message says no second payment is needed.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log( "Consumption finished. Purchase: " + purchase + ", result: " + result);
            
            if ( result.isSuccess()) {
                Log("Consumption successful. Provisioning.");
                
                iap_result.onPurchaseSuccess( 0, COIN_RESULT, 
                        purchase.getPackageName()   + ";" + 
                        purchase.getSku()           + ";" +
                        purchase.getToken()         + ";" +
                        purchase.getOrderId() );
                status_purchase = IAB_STATUS_PURCHASE_SUCCESS;
            }else {
                complain("Error while consuming: " + result + "\nPlease try again (But you don't have to pay again.).");
                iap_result.onPurchaseFail( result.getMessage() );
                status_purchase = IAB_STATUS_PURCHASE_FAIL;
            }
            dismissLoading();
            Log("End consumption flow.");
        }
    };
    
    private ProgressDialog myDialog = null;
    /**
     * Can be called from any thread. A dialog is created only when none is showing, so repeated
     * calls don't stack dialogs. Only dismissLoading closes it, because the user can't cancel it.
     */
    private void showLoading( final String tipString )
    {
        hr.post( new Runnable(){ public void run(){
            if( null==myDialog || !myDialog.isShowing() ){
                try{
                    myDialog  = ProgressDialog.show(mActivity, "", tipString);
                    myDialog.setCancelable(false);
                }catch( Exception e ){ e.printStackTrace(); }
            }
        } });
    }
    
    /**
     * Does nothing when no dialog is showing.
     */
    private void dismissLoading()
    {
        hr.post( new Runnable(){ public void run(){
            if( null != myDialog && myDialog.isShowing() ){
                try{
                    myDialog.dismiss();
                }catch( Exception e ){ e.printStackTrace(); }
            }
        } });
    }
    
    private void complain(String message) {
        Log.e(TAG, "**** IAB Error: " + message);
        alert("Error: " + message);
    }
    
    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log("Showing alert dialog: " + message);
        bld.create().show();
    }
    
    /**
     * Calls written as Log(...) reach this method, while Log.d and Log.e name android.util.Log.
     */
    private void Log(String debugLogString) {
        Log.d(TAG, debugLogString);
    }
}
