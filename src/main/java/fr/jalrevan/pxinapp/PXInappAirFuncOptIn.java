/*
 * Bridges an AIR native-extension call to PXInappAirCtx.optin: reads args[0] as an int and returns
 * the boolean result as an FREObject, or null if any step throws, after logging.
 */
package fr.jalrevan.pxinapp;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

class PXInappAirFuncOptIn implements FREFunction {
	
	public FREObject call( FREContext context, FREObject[] args ) {
		
		FREObject retVal = null;
		PXInappAirCtx lContext = (PXInappAirCtx) context;
		try
		{	

			FREObject inputNumber = args[0];
			
			int start = inputNumber.getAsInt();
			boolean b = lContext.optin(start);
			
			retVal = FREObject.newObject(b);
			
			
		}
		catch(Exception e)
		{
			Log.i("PXInappAirFunc", e.getMessage());
		}
		return retVal;
	}

	}
