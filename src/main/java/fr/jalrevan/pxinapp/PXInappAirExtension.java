package fr.jalrevan.pxinapp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/** Entry class that AIR creates; it hands out the one kind of context. */
public class PXInappAirExtension implements FREExtension
{
	@Override
	public void initialize()
	{
	}

	@Override
	public FREContext createContext(String contextType)
	{
		// Every context type gets the same kind of context; contextType is not read.
		return new PXInappAirCtx();
	}

	@Override
	public void dispose()
	{
	}
}
