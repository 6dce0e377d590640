/*
 * Stand-in for Samsung IAP's inbox entry (see SamsungIapHelper; its inbox is empty).
 */
package com.sec.android.iap.lib.vo;

public class InboxVo
{
	private final String mType;
	private final String mPurchaseDate;
	private final String mSubscriptionEndDate;

	public InboxVo(String _type, String _purchaseDate, String _subscriptionEndDate)
	{
		mType = _type;
		mPurchaseDate = _purchaseDate;
		mSubscriptionEndDate = _subscriptionEndDate;
	}

	public String getJsonString()
	{
		return "{\"mType\":\"" + mType + "\",\"mPurchaseDate\":\"" + mPurchaseDate + "\",\"mSubscriptionEndDate\":\""
				+ mSubscriptionEndDate + "\"}";
	}

	public String getType()
	{
		return mType;
	}

	public String getSubscriptionEndDate()
	{
		return mSubscriptionEndDate;
	}

	public String getPurchaseDate()
	{
		return mPurchaseDate;
	}
}
