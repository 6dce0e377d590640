/*
 * Wraps the Samsung in-app purchase helper to buy one fixed item and to look up a subscription's
 * start and end dates. Both entry points create a single shared helper on first use and guard it
 * with a static busy flag. A call made while a request is pending only shows a toast and never
 * reaches its callback. Purchase outcomes go to an IEC_Inapp_Result and date lookups go to an
 * EndDateListener. Dates that are found are cached in static fields, so later lookups answer
 * without a request.
 */
package iec.sansumg.iap;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;

public class SamsungIAP
{
	/**
	 * Read only when the shared helper is first created, so changing it afterwards does not affect
	 * an existing helper.
	 */
	public static int IAP_MODE = 1;
	public static String ITEM_GROUP_ID = "100000102842"; // group id
	public static String ITEM_ID = "000001014047";
	static SamsungIapHelper iapHelper = null;
	/**
	 * Set before a request starts and cleared first thing in its callback, so a callback that
	 * never arrives leaves every later call refused with a toast.
	 */
	private static boolean isOperating = false;
	public static interface EndDateListener
	{
		void onEndDate(String startDate, String endDate);
	}

	public static void startPurchase(final Activity activity,final IEC_Inapp_Result minapp_Result)
	{
		if (iapHelper == null)
			iapHelper = SamsungIapHelper.getInstance(activity, IAP_MODE);
		if (isOperating)
			toastWaitOperation(activity);
		else
		{
			isOperating = true;
			iapHelper.startPayment(ITEM_GROUP_ID, ITEM_ID, false, new OnPaymentListener()
			{

				@Override
				public void onPayment(ErrorVo _errorVo, PurchaseVo _purchaseVo)
				{
					isOperating = false;
					// Code 0 counts as success only when a purchase object came back; code 0 with
					// no purchase calls neither listener method. Any code other than 0 and -1003
					// goes to onPurchaseFail with the error's text, and both success paths report
					// item id 0 and tag 0.
					if (_errorVo != null && _errorVo.getErrorCode() == 0)
					{
						if (_purchaseVo != null)
							minapp_Result.onPurchaseSuccess(0,0);
					}
					// -1003: item already owned, treated as success
					else if (_errorVo != null && _errorVo.getErrorCode() == -1003)
						minapp_Result.onPurchaseSuccess(0,0);
					else
						minapp_Result.onPurchaseFail(_errorVo.getErrorString());
				}
			});
		}
	}


	/**
	 * Posting to the activity's main looper shows the toast on the UI thread whichever thread
	 * calls this.
	 */
	private static void toastWaitOperation(final Activity activity)
	{
		new Handler(activity.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity, "Please wait for the previous operation.", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Filled by the first lookup that finds a matching entry; once endDate is set, every later
	 * call answers from these fields without querying.
	 */
	private static String startDate = null;
    private static String endDate = null;
    public static void checkPurchaseEndDate(final Activity activity,String ITEM_GROUP_ID,int mIapMode,final int mStartNum,final int mEndNum,final String mStartDate,final String mEndDate,final EndDateListener listener)
    {
    	// A lookup that finds nothing leaves endDate null, so the next call queries again.
    	if(endDate == null)
    	{
    		if (iapHelper == null)
        		iapHelper = SamsungIapHelper.getInstance(activity, IAP_MODE);
        	if (isOperating)
        		toastWaitOperation(activity);
        	else
        	{
        		isOperating = true;
        		iapHelper.getItemInboxList(SamsungIAP.ITEM_GROUP_ID, mStartNum, mEndNum, mStartDate, mEndDate, new OnGetInboxListener()
                {

                    @Override
                    public void onGetItemInbox(ErrorVo _errorVo, ArrayList<InboxVo> _inboxList)
                    {
                    	isOperating = false;
                        // The first entry whose type is "02" supplies the dates; if none matches
                        // or the call failed, the listener gets two empty strings instead.
                        if (_errorVo != null && _errorVo.getErrorCode() == 0)
                        {
                            Log.d("samiap", "get item size " + _inboxList.size());
                            if (_inboxList != null && _inboxList.size() > 0) 
                            {
                                for (int i = 0; i < _inboxList.size(); i++) 
                                {
                                    InboxVo vo = _inboxList.get(i);
                                    Log.d("samiap", "get item " + vo.getJsonString());
                                    if ("02".equalsIgnoreCase(vo.getType())) //$NON-NLS-1$
                                    {
                                        endDate = vo.getSubscriptionEndDate();
                                        startDate = vo.getPurchaseDate();
                                        if(listener != null)
                                    	{
                                    		listener.onEndDate(startDate, endDate);
                                    	}
                                        // Returning here skips the empty-string report below, so
                                        // the listener hears exactly once per completed lookup.
                                        return;
                                    }
                                }
                            }
                        }
                        else
                        {
                            Log.d("samiap", "get item error " + _errorVo);
                        }
                        if(listener != null)
                    	{
                    		listener.onEndDate("", "");
                    	}
                    }
                });
        	}
    	}
    	else
    	{
    		if(listener != null)
        	{
        		listener.onEndDate(startDate, endDate);
        	}
    	}
        
    }

}
