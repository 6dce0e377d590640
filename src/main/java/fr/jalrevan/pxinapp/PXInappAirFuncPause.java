/*
 * Forwards an AIR native-extension call to PXInappAirCtx.pause and ignores every argument; an
 * exception is logged, and the caller gets null in both cases.
 */
package fr.jalrevan.pxinapp;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

class PXInappAirFuncPause implements FREFunction {
	
	public FREObject call( FREContext context, FREObject[] args ) {
		
		
		PXInappAirCtx lContext = (PXInappAirCtx) context;
		try
		{	

			lContext.pause();
			
			
		}
		catch(Exception e)
		{
			Log.i("PXInappAirFunc", e.getMessage());
		}
		return null;
	}

	}
