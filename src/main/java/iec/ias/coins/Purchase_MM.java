/*
 * Connects coin purchases to the mm.purchasesdk billing SDK. The constructor sets the app info and
 * starts SDK init, which finishes later in the listener's onInitFinish. A purchase() call that
 * arrives before the SDK is ready is queued in purchasing and run 500 ms after a successful init.
 * Otherwise purchase() reads the coin count and SKU for the index, keeps them in item_index and
 * coin_to_buy, and places an order. onBillingFinish passes these saved values, or a failure
 * reason, to IEC_Inapp_Result. m_status tracks the state and decides whether purchase() orders now
 * or queues the request.
 */
package iec.ias.coins;

import android.app.Activity;
import android.os.Handler;

import iec.utils.Utils;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class Purchase_MM {
	
	Activity mActivity;
	IEC_Inapp_Result iap_result;
	Purchase purchase;
	
	public Purchase_MM(Activity act, IEC_Inapp_Result iapRes) {
		mActivity = act;
		iap_result = iapRes;
		m_status = MM_STATUS_INIT;
		purchase = Purchase.getInstance();
		
		purchase.setAppInfo(IAS_Config.MM_APP_ID, IAS_Config.MM_APP_KEY);
		m_status = MM_STATUS_SETUP_ING;
		// Init runs asynchronously, so m_status stays SETUP_ING and purchase() only queues until
		// onInitFinish runs.
		purchase.init(act, listener);
	}
	
	OnPurchaseListener listener=new OnPurchaseListener(){

		@Override
		public void onInitFinish(int code) {
			// 100: billing SDK initialised
			if(code==100){
				m_status = MM_STATUS_SETUP_OK;
				// The queued index is replayed on the main looper after 500 ms; by then m_status
				// is SETUP_OK, so purchase() orders instead of queuing again.
				new Handler(mActivity.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if(purchasing>=0) {
							Utils.dismissLoading();
							purchase(purchasing);
							purchasing = -1;
						}
					}
				}, 500);
			}
			else{
				m_status = MM_STATUS_SETUP_FAIL;
				if(purchasing>=0) {
					Utils.dismissLoading();
					purchasing = -1;
				}
			}
		}

		@Override
		public void onBillingFinish(int arg0, HashMap arg1) {
			// Clears any pending marker whatever the result, so a later purchase() while not ready
			// can queue again.
			if(purchasing>=0) {
				Utils.dismissLoading();
				purchasing = -1;
			}
			// 102 and 104 are the SDK's success codes for an order
			if(arg0==102 || arg0==104){
				m_status = MM_STATUS_PURCHASE_SUCCESS;
				// Reports the index and coin count saved by the most recent purchase() call, not
				// values returned by the SDK.
				iap_result.onPurchaseSuccess(item_index,coin_to_buy);
			}
			else{
				m_status = MM_STATUS_PURCHASE_FAIL;
				iap_result.onPurchaseFail(Purchase.getReason(arg0));
			}
		}

		@Override public void onUnsubscribeFinish(int arg0) {}
		@Override public void onQueryFinish(int arg0, HashMap arg1) {}
		@Override public void onBeforeApply() 		{}
		@Override public void onAfterApply() 		{}
		@Override public void onBeforeDownload() 	{}
		@Override public void onAfterDownload() 	{}
	};

	private int m_status;
	public static final int MM_STATUS_INIT = 0;
	public static final int MM_STATUS_SETUP_ING = 1;
	public static final int MM_STATUS_SETUP_FAIL = 2;
	public static final int MM_STATUS_SETUP_OK = 3;
	public static final int MM_STATUS_QR_IVTR_ING = 4;
	public static final int MM_STATUS_QR_IVTR_SUCCESS = 5;
	public static final int MM_STATUS_QR_IVTR_FAIL = 6;
	public static final int MM_STATUS_PURCHASE_ING = 7;
	public static final int MM_STATUS_PURCHASE_SUCCESS = 8;
	public static final int MM_STATUS_PURCHASE_FAIL = 9;
	
	private boolean readyForOperation(){
		// Allows statuses 3, 5, 6, 8 and 9; blocks 0 to 2 and the in-progress states 4 and 7.
		// After a failed init (2), purchase() therefore never orders.
		return m_status>=MM_STATUS_SETUP_OK && m_status!=MM_STATUS_QR_IVTR_ING && m_status!=MM_STATUS_PURCHASE_ING;
	}

	int purchasing = -1;
	int item_index = 0;
	int coin_to_buy = 0;
	public void purchase(int index) {
		if(readyForOperation()){
			m_status = MM_STATUS_PURCHASE_ING;
			if(index>=0 && index<IAS_Config.MM_IAP_COIN_SET_SKU.length) {
				// Each entry is "coins,sku"; for "100,<sku>" the coin count is 100. If the number
				// does not parse, coin stays 0 and the order still goes ahead.
				String[] coin_set = IAS_Config.MM_IAP_COIN_SET_SKU[index].split(",");
				String sku = coin_set[1];
				int coin = 0;
				try {
					coin = Integer.parseInt(coin_set[0]);
				} catch(Exception e) {
					e.printStackTrace();
				}
				item_index = index;
				coin_to_buy = coin;
				purchase.order(mActivity, sku, 1,listener);
			} else {
				iap_result.onPurchaseFail("内购purchase index越界溢出。");
				m_status = MM_STATUS_PURCHASE_FAIL;
			}
		} else { 
			// Only the first request made while not ready is kept; later ones are dropped until
			// purchasing is reset to -1.
			if(purchasing<0) {
				purchasing = index;
				Utils.showLoading(mActivity);
			}
		}
	}
	
}
