/*
 * Returns ctx.getoptincheck() to ActionScript as an FREObject. It takes no arguments and logs any
 * exception, returning null in that case.
 */
package fr.jalrevan.pxinapp;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

class PXInappAirFuncGetOptinCheck implements FREFunction
{
	@Override
	public FREObject call(FREContext ctxt, FREObject[] args)
	{
		FREObject res = null;
		
		PXInappAirCtx ctx = (PXInappAirCtx)ctxt;
		
		try
		{	
			res = FREObject.newObject(ctx.getoptincheck());
		}
		catch (Exception e)
		{
			Log.i("PXInappAirFunc", e.getMessage());
		}
		
		return res;
	}
}
