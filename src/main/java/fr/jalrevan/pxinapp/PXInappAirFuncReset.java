/*
 * Calls PXInappAirCtx.reset and returns its result wrapped by FREObject.newObject; if the call or
 * the wrapping throws, the exception is logged and null is returned.
 */
package fr.jalrevan.pxinapp;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

class PXInappAirFuncReset implements FREFunction {
	
	public FREObject call( FREContext context, FREObject[] args ) {
		
		FREObject retVal = null;
		PXInappAirCtx lContext = (PXInappAirCtx) context;
		try
		{	

			retVal = FREObject.newObject(lContext.reset());
			
			
		}
		catch(Exception e)
		{
			Log.i("PXInappAirFunc", e.getMessage());
		}
		return retVal;
	}

	}
