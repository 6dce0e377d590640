/*
 * Reads a produitid and a withclose flag from the ActionScript arguments, calls ctx.checkunlocka
 * with them, and returns the result as an FREObject.
 */
package fr.jalrevan.pxinapp;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

class PXInappAirFuncCheckUnlock implements FREFunction
{
	@Override
	public FREObject call(FREContext ctxt, FREObject[] args)
	{
		FREObject res = null;

		PXInappAirCtx ctx = (PXInappAirCtx)ctxt;

		// args[0] must convert to an int and args[1] to a boolean. Otherwise the exception is
		// logged and null is returned instead of a result.
		try
		{
			FREObject produitid = args[0];
			int produitIdA = produitid.getAsInt();
			
			FREObject withclose = args[1];
			boolean withcloseA = withclose.getAsBool();
			
			res = FREObject.newObject(ctx.checkunlocka(produitIdA, withcloseA));
		}
		catch (Exception e)
		{
			Log.i("PXInappAirFunc", e.getMessage());
		}

		return res;
	}
}
