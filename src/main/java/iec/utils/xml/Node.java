/*
 * Builds an XML element tree in memory and serializes it to a string. Each node has a name, text
 * data, parallel lists of attribute names and values, and child nodes. trim writes the start tag
 * with escaped attributes, then the text, then each child recursively in insertion order, then the
 * end tag. The static UTF_8 flag is shared by every node and switches the text from XML escaping
 * to URL encoding.
 */
package iec.utils.xml;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Node
{
	List<Node> Children = new ArrayList<Node>();
	/**
	 * An attribute is written only when its name is non-empty and a value exists at the same
	 * position.
	 */
	List<String> atts = new ArrayList<String>();
	List<String> values = new ArrayList<String>();
	
	Node Parent;
	String	NAME = ""; 
	String	DATA = "";
	
	static boolean UTF_8 = false;
	
	public Node()
	{
		super();
	}

	public Node( String name )
	{
		super();
		this.NAME = name;
	}
	public Node( String name, int data )
	{
		super();
		this.NAME = name;
		this.DATA = data+"";
	}
	public Node( String name, String data )
	{
		super();
		this.NAME = name;
		this.DATA = data;
	}
	
	public void addAtt( String attName, String value )
	{
		atts.add(attName);
		values.add(value);
	}
	
	public void addChildren( String name, String data )
	{
		Children.add( new Node(  name, data ) );
	}
	public void addChildren( String name, float data )
	{
		Children.add( new Node(  name, new StringBuilder().append(data).toString() ) );
	}
	public void addChildren( String name, int data )
	{
		Children.add( new Node(  name, data ) );
	}
	public void addChildren( String name )
	{
		Children.add( new Node(  name, "" ) );
	}
	public void addChildren( Node node )
	{
		Children.add( node );
	}
	
	public String trim( )
	{
		return trim( false );
	}
	private String trim( boolean print )
	{
		String msg = "";
		msg += "<"+ NAME  ;
		if ( atts.size() > 0 ) 
		{
			for ( int i=0; i<atts.size(); i++ ) 
			{
				if( atts.get(i)!=null && atts.get(i).length()>0 && values.size() > i )
				{
					// & is replaced first so the entities added after it are not escaped again;
					// e.g. a"b becomes a&quot;b.
					msg += " " + atts.get(i) + "=\"" + String.valueOf(values.get(i)).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"";
				}
			}
		} 
		msg += ">";
		if( UTF_8 )
		{
			String encoded = DATA;
			try {
				// URL encoding escapes reserved characters and turns spaces into +, e.g. a<b
				// becomes a%3Cb.
				encoded = URLEncoder.encode( DATA,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			msg += encoded;
		}
		else
		{
			msg += String.valueOf(DATA).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
		
		for ( int i=0; i<Children.size(); i++ ) 
		{ 
				msg += Children.get(i).trim( false ); 
		}
		
		msg += "</" + NAME + ">";
		if ( print ) 
			System.out.println( msg ); 
		return msg;
	}
}
