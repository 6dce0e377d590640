/*
 * Passes the connection type string in args[0] to ctx.geturl and returns the result to
 * ActionScript as an FREObject.
 */
package fr.jalrevan.pxinapp;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

class PXInappAirFuncGetUrl implements FREFunction
{
	@Override
	public FREObject call(FREContext ctxt, FREObject[] args)
	{
		FREObject res = null;
		
		PXInappAirCtx ctx = (PXInappAirCtx)ctxt;
		
		// If args[0] is absent or not a string, or geturl throws, the error is logged and null is
		// returned.
		try
		{
			FREObject connectionType = args[0];
			String connectionTypeA = connectionType.getAsString();
			
			res = FREObject.newObject(ctx.geturl(connectionTypeA));
		}
		catch (Exception e)
		{
			Log.i("PXInappAirFunc", e.getMessage());
		}
		
		return res;
	}
}
