/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre): the entry class of a native extension, which AIR
 * creates and asks for a context.
 */
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
