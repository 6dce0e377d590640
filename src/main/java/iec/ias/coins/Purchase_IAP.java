/*
 * Buys a coin item from IAS_Config's item group through SamsungIapHelper and reports the outcome
 * to an IEC_Inapp_Result. The coin count is not read from the purchase: success reports errorCode
 * 0 and the result_coin passed to buyCoinSet.
 */
package iec.ias.coins;

import android.app.Activity;
import android.os.Handler;

import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

public class Purchase_IAP
{
    public static final String ITEM_TYPE_ALL = "10";          // 所有
    public static final String ITEM_TYPE_CONSUMALBE = "00";   // 消耗性商品
    public static final String ITEM_TYPE_UNCONSUMALBE = "01"; // 非消耗性商品
    public static final String ITEM_TYPE_TIME = "02";         // 订阅型商品
    
    SamsungIapHelper mIapHelper;
    private Activity      mActivity;
    private Handler       mHandler;
    private IEC_Inapp_Result mInapp_Result;
    
    public Purchase_IAP( Activity activity, IEC_Inapp_Result inapp_Result )
    {
        mActivity    = activity;
        // Bound to the activity's main looper, so listener calls run on the UI thread whatever
        // thread the helper calls back on.
        mHandler     = new Handler(activity.getMainLooper());
        mInapp_Result = inapp_Result;
        
        mIapHelper   = SamsungIapHelper.getInstance( mActivity, IAS_Config.SAMSUNG_IAP_MODE );
    }
    
    public void buyCoinSet( final String itemId, final int result_coin )
    {
        // With no helper instance, nothing happens and the listener is not called.
        if( mIapHelper != null )
            mIapHelper.startPayment( IAS_Config.SAMSUNG_IAP_ITEM_GROUP_ID, itemId, true, new OnPaymentListener(){
                @Override
                public void onPayment( final ErrorVo _errorVO, PurchaseVo _purchaseVO )
                {
                    // report the result on the main thread; -1003 also counts as success
                    mHandler.post(new Runnable(){ public void run(){
                        // Any code other than 0 and -1003 is a failure and carries the helper's
                        // error string.
                        if( _errorVO.getErrorCode() != 0 && -1003 != _errorVO.getErrorCode() ){
                            mInapp_Result.onPurchaseFail( _errorVO.getErrorString() );
                        }else{
                            mInapp_Result.onPurchaseSuccess( 0, result_coin );
                        }
                    } });
                }
            } );
    }
}
