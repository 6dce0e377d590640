/*
 * Collects rows of text from a SAX parse of a response document. startElement records the current
 * element name. characters squeezes spaces, drops tabs and appends the text to the Status buffer,
 * the Status-Description buffer or the slot of a matching property. endElement turns the slots
 * into one stored row each time a list element closes. A subclass names the properties, which init
 * reads from the constructor; the results are then read through the status and result getters.
 */
package iec.utils.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XMLHandler extends DefaultHandler
{
	private static final String DEFAULT_ROOT_ELEMENT = "Project-Response";
	
	/**
	 * Root and list names default to the same value; then closing that element stores a row and
	 * endHandle is not called, since endElement checks the list name first.
	 */
	private String rootElementName = DEFAULT_ROOT_ELEMENT;//根节点，默认为DEFAULT_ROOT_ELEMENT;
	
	private String listElementName = DEFAULT_ROOT_ELEMENT;//每一项结果的节点名
	
	private String[] XMLDatas;//	<listElementName>
								//		<XMLDatas0>aaa<XMLDatas0>
								//	</listElementName>
	
	private List<String[]> resultList = new ArrayList<String[]>();
	
	private String[] xmlDataHead;
	
	String curElement = "";

	private String statusCode = "";
	private String statusDesc = "";
	public boolean end = false;
	
	public XMLHandler()
	{
		super();
		// init calls the subclass's getters from this constructor, so they must not rely on
		// subclass fields.
		init();
	}
	
	public void init()
	{
		listElementName = getListElement();
		rootElementName = getRootElement();
		// getPropertyCount sizes both the name array and the text slots; SimpleHandler returns 0,
		// giving no slots.
		xmlDataHead = new String[getPropertyCount()];
		int i=0;
		for (i=0; i<xmlDataHead.length; i++) 
		{
			xmlDataHead[i] = getElementAt(i);
		}
		initXMLdatas();
	}
	/**
	 * 根节点名
	 * @return
	 */
	public String getRootElement() 
	{ 
		return DEFAULT_ROOT_ELEMENT;
	}
	/**
	 * 所有解析的项，例如：
	 * <"listElementName">
	 * 		<"getElementAt(i)"> value...</"getElementAt(i)">
	 * 		...
	 * </"listElementName">
	 * @return
	 */
	public String getListElement() 
	{ 
		return DEFAULT_ROOT_ELEMENT; 
	}

	private void commonHandle(char[] ch, int start, int length)
	{
		if( curElement.equalsIgnoreCase("Status") )
		{
			char[] _ch = new char[length];
			int n = 0;
			for (int j=0; j<length; j++)
			{
				// A character is kept unless it is a tab or a space followed by another space, so
				// a run of spaces shrinks to its last space; e.g. "a   b" gives "a b".
				if ((j >= length-1 || ch[start+j] != ' ' || ch[start+j+1] != ' ')
						&& ch[start+j] != 0x09) {
						_ch[n] = ch[start+j];
						n++;
					}
			}
			// One element's text can arrive in several chunks, so it is appended rather than
			// replaced.
			statusCode += new String(_ch,0,n);
			return;
		}
		if( curElement.equalsIgnoreCase("Status-Description") )
		{
			char[] _ch = new char[length];
			int n = 0;
			for (int j=0; j<length; j++)
			{
				if ((j >= length-1 || ch[start+j] != ' ' || ch[start+j+1] != ' ')
						&& ch[start+j] != 0x09) {
						_ch[n] = ch[start+j];
						n++;
					}
			}
			statusDesc += new String(_ch,0,n);
			return;
		}
		for (int i=0; i<XMLDatas.length; i++)
		{
			// Names match ignoring case, and only the first matching property receives the text.
			if( curElement.equalsIgnoreCase(xmlDataHead[i]) )
			{
				char[] _ch = new char[length];
				int n = 0;
				for (int j=0; j<length; j++)
				{
					if ((j >= length-1 || ch[start+j] != ' ' || ch[start+j+1] != ' ')
							&& ch[start+j] != 0x09) {
							_ch[n] = ch[start+j];
							n++;
						}
				}
				XMLDatas[i] += new String(_ch,0,n);
				break;
			}
		}
	}
	
	/**
	 * 清空属性值
	 */
	private void initXMLdatas()
	{
		XMLDatas = new String[xmlDataHead.length];
		for (int j=0; j<xmlDataHead.length; j++) 
		{
			XMLDatas[j] = "";
		}
	}
	
	/**
	 * 完成查找后处理,无参数，需在子类中重写实现
	 */
	public void endHandle() {}
	
	@Override
	public void endElement(String uri, String localName, String name)
	{
		if( listElementName.length() > 0 && localName.equalsIgnoreCase(listElementName) )
		{
			singleHandle();
		}
		else if (localName.equalsIgnoreCase(rootElementName))
		{
			endHandle();
		}
		// Clearing the name keeps whitespace between tags from being appended to the element that
		// just closed.
		curElement = "";
	}

	/**
	 * 子节点处理数据
	 */
	private void singleHandle()
	{
		String[] object = new String[XMLDatas.length];
		int i=0;
		for (i=0; i<object.length; i++) 
		{
			object[i] = XMLDatas[i];
		}
		// The row gets a copy and the slots restart empty, so each list element yields its own
		// row; properties absent from an item stay empty strings.
		resultList.add(object);
		initXMLdatas();
	}
	//解析到元素开始，记录当前元素名
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException 
	{
		curElement = localName;
	}
	//解析到字符，存入缓存等处理
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if( length > 0 )
		{
			commonHandle(ch, start, length);
		}
	}
	
	public boolean isStatusSuccess()
	{
		// Exact match, so any extra text kept inside the Status element, such as a newline, makes
		// this false.
		return "200".equals(statusCode);
	}
	
	public String getStatusDesc()
	{
		return statusDesc;
	}
	
	public String getStatusCode()
	{
		return statusCode;
	}
	
	public int getResultCount()
	{
		return resultList != null ? resultList.size() : 0;
	}
	
	public String[] getResultAtIndex(int index)
	{
		// index must be from 0 to getResultCount()-1; List.get throws otherwise.
		return resultList.get(index);
	}
	
	/**
	 * 每一项中要解析的子节点个数
	 * @return
	 */
	public abstract int getPropertyCount();
	/**
	 * it will be XXX, for example
	 * @param index
	 * @return
	 */
	public abstract String getElementAt(int index);
}
