/*
 * Forwards an AIR extension call to ctx.checkdrm(). It always returns null to ActionScript and
 * logs any exception instead of letting it propagate.
 */
package fr.jalrevan.pxinapp;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

class PXInappAirFuncCheckDRM implements FREFunction
{
	@Override
	public FREObject call(FREContext ctxt, FREObject[] args)
	{	
		PXInappAirCtx ctx = (PXInappAirCtx)ctxt;

		try
		{
			ctx.checkdrm();
		}
		catch (Exception e)
		{
			Log.i("PXInappAirFunc", e.getMessage());
		}

		return null;
	}
}
