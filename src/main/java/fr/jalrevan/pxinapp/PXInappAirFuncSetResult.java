/*
 * Reads args[0] as an int and passes it to PXInappAirCtx.setresult; a missing or non-numeric
 * argument throws and is logged, and the caller gets null either way.
 */
package fr.jalrevan.pxinapp;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

class PXInappAirFuncSetResult implements FREFunction {
	
	public FREObject call( FREContext context, FREObject[] args ) {
		
		
		PXInappAirCtx lContext = (PXInappAirCtx) context;
		try
		{	

			FREObject inputNumber = args[0];
			
			int start = inputNumber.getAsInt();
			lContext.setresult(start);
			
		}
		catch(Exception e)
		{
			Log.i("PXInappAirFunc", e.getMessage());
		}
		return null;
	}

	}
