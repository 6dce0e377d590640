package iec.utils.xml;

/**
 * No properties are read, so each record is an empty array; only the status code and description
 * are collected.
 */
public class SimpleHandler extends XMLHandler 
{
	@Override
	public int getPropertyCount()
	{
		return 0;
	}
	
	@Override
	public String getElementAt(int index)
	{
		//for example if return XXX, results has item whose format likes below:
		/*
		 * 	<XXX> aaa </XXX>
		 * 	<XXX> bbb </XXX>
		 * 	<XXX> ccc </XXX>
		 * return value likes:["aaa" "bbb" "ccc"]
		 */
		return null;
	}
}
