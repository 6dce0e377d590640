/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre): a function of a native extension, called by AIR by
 * its name with the ActionScript arguments.
 */
package com.adobe.fre;

public interface FREFunction
{
	FREObject call(FREContext ctx, FREObject[] args);
}
