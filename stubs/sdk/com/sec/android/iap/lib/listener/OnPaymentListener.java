/*
 * Stand-in for Samsung IAP's payment listener (see SamsungIapHelper).
 */
package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

public interface OnPaymentListener
{
	void onPayment(ErrorVo _errorVo, PurchaseVo _purchaseVo);
}
