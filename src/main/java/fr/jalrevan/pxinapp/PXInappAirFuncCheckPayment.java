/*
 * Passes the int in args[0] to ctx.checkpayment and returns the result to ActionScript wrapped in
 * an FREObject.
 */
package fr.jalrevan.pxinapp;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

class PXInappAirFuncCheckPayment implements FREFunction
{
	@Override
	public FREObject call(FREContext ctxt, FREObject[] args)
	{
		FREObject res = null;
		
		PXInappAirCtx ctx = (PXInappAirCtx)ctxt;

		// If args[0] is absent or cannot be read as an int, the exception is logged and null is
		// returned.
		try
		{
			FREObject produitid = args[0];
			int produitIdA = produitid.getAsInt();
			
			res = FREObject.newObject(ctx.checkpayment(produitIdA));
		}
		catch (Exception e)
		{
			Log.i("PXInappAirFunc", e.getMessage());
		}

		return res;
	}
}
