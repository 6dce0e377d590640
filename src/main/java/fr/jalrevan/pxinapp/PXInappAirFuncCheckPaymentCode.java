/*
 * Hands the string in args[0] to ctx.checkpaymentcode and returns its result to ActionScript
 * wrapped in an FREObject.
 */
package fr.jalrevan.pxinapp;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

class PXInappAirFuncCheckPaymentCode implements FREFunction
{
	@Override
	public FREObject call(FREContext ctxt, FREObject[] args)
	{
		FREObject res = null;
		
		PXInappAirCtx ctx = (PXInappAirCtx)ctxt;

		// A missing args[0], or one that is not a string, throws; the message is logged and the
		// caller gets null.
		try
		{
			FREObject psc = args[0];
			String pscA = psc.getAsString();
			
			res = FREObject.newObject(ctx.checkpaymentcode(pscA));
		}
		catch (Exception e)
		{
			Log.i("PXInappAirFunc", e.getMessage());
		}

		return res;
	}
}
