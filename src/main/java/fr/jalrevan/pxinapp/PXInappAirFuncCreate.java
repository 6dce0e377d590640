/*
 * Starts the context: reads an API key string and a test flag from ActionScript, passes both to
 * ctx.create, and returns its result as an FREObject.
 */
package fr.jalrevan.pxinapp;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

class PXInappAirFuncCreate implements FREFunction
{
	@Override
	public FREObject call(FREContext ctxt, FREObject[] args)
	{
		FREObject res = null;
		
		PXInappAirCtx ctx = (PXInappAirCtx)ctxt;
		
		try
		{
			FREObject inappApiKey = args[0];
			String inappApiKeyA = inappApiKey.getAsString();
			
			FREObject inappTest = args[1];
			boolean inappTestA = inappTest.getAsBool();
			
			res = FREObject.newObject(ctx.create(inappApiKeyA, inappTestA));
		}
		catch (Exception e)
		{
			Log.i("PXInappAirCtx", e.getMessage());
		}
		
		return res;
	}
}
