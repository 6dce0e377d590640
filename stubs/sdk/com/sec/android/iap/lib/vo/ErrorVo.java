/*
 * Stand-in for Samsung IAP's error result (see SamsungIapHelper): code 0 is success.
 */
package com.sec.android.iap.lib.vo;

public class ErrorVo
{
	private final int mErrorCode;
	private final String mErrorString;

	public ErrorVo(int _errorCode, String _errorString)
	{
		mErrorCode = _errorCode;
		mErrorString = _errorString;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	public String getErrorString()
	{
		return mErrorString;
	}
}
