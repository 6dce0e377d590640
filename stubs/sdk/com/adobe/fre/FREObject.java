/*
 * Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre): one ActionScript value (int, Number, Boolean or
 * String) passed between AIR and the extension. A getter of the wrong type throws ClassCastException.
 */
package com.adobe.fre;

public class FREObject
{
	private final Object value;

	private FREObject(Object value)
	{
		this.value = value;
	}

	public static FREObject newObject(int value)
	{
		return new FREObject(value);
	}

	public static FREObject newObject(double value)
	{
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value)
	{
		return new FREObject(value);
	}

	public static FREObject newObject(String value)
	{
		return new FREObject(value);
	}

	public int getAsInt()
	{
		return ((Number) value).intValue();
	}

	public boolean getAsBool()
	{
		return (Boolean) value;
	}

	public String getAsString()
	{
		return (String) value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
