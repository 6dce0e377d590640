/*
 * Stand-in for Samsung IAP's SamsungIapHelper (the Samsung Apps billing service cannot be had here): a store that
 * answers unpaid ("Payment cancelled") in every mode; only a test's own setPaid(true) makes payments go through.
 * The inbox of subscriptions is empty. Listeners are called before the method returns.
 */
package com.sec.android.iap.lib.helper;

import android.content.Context;

import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;

public class SamsungIapHelper
{
	private static boolean paid = false;

	/** for tests only: whether the store lets payments through */
	public static void setPaid(boolean _paid)
	{
		paid = _paid;
	}

	public static SamsungIapHelper getInstance(Context _context, int _mode)
	{
		return new SamsungIapHelper();
	}

	public void startPayment(String _itemGroupId, String _itemId, boolean _showSuccessDialog, OnPaymentListener _listener)
	{
		if (paid)
			_listener.onPayment(new ErrorVo(0, ""), new PurchaseVo());
		else
			_listener.onPayment(new ErrorVo(1, "Payment cancelled"), null);
	}

	public void getItemInboxList(String _itemGroupId, int _startNum, int _endNum, String _startDate, String _endDate,
			OnGetInboxListener _listener)
	{
		_listener.onGetItemInbox(new ErrorVo(0, ""), new ArrayList<InboxVo>());
	}
}
