/*
 * Returns ctx.getinapppdiscountamountoffered for the produitid in args[0], wrapped as an FREObject
 * for ActionScript.
 */
package fr.jalrevan.pxinapp;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

class PXInappAirFuncGetDiscountAmountOffered implements FREFunction
{
	@Override
	public FREObject call(FREContext ctxt, FREObject[] args)
	{
		FREObject res = null;
		
		PXInappAirCtx ctx = (PXInappAirCtx)ctxt;
		
		// If args[0] is absent or not an int, or the lookup throws, the error is logged and null
		// is returned.
		try
		{
			FREObject produitid = args[0];
			int produitidA = produitid.getAsInt();
			
			res = FREObject.newObject(ctx.getinapppdiscountamountoffered(produitidA));
		}
		catch (Exception e)
		{
			Log.i("PXInappAirFunc", e.getMessage());
		}
		
		return res;
	}
}
