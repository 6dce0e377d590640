/*
 * Looks up ctx.getinappproductprice for the product id in args[0] and returns the value to
 * ActionScript as an FREObject.
 */
package fr.jalrevan.pxinapp;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

class PXInappAirFuncGetPrice implements FREFunction
{
	@Override
	public FREObject call(FREContext ctxt, FREObject[] args)
	{
		FREObject res = null;
		
		PXInappAirCtx ctx = (PXInappAirCtx)ctxt;
		
		// A missing or non-int args[0], or a throwing lookup, is logged and yields null in place
		// of a price.
		try
		{
			FREObject inappProduitId = args[0];
			int inappProduitIdA = inappProduitId.getAsInt();
			
			res = FREObject.newObject(ctx.getinappproductprice(inappProduitIdA));
		}
		catch (Exception e)
		{
			Log.i("PXInappAirFunc", e.getMessage());
		}
		
		return res;
	}
}
