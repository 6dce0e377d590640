/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre): the context of a native extension, which hands AIR
 * its functions by name.
 */
package com.adobe.fre;

import java.util.Map;

public abstract class FREContext
{
	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
