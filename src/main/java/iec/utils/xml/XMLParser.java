/*
 * Sends XML requests by HTTP POST and parses XML answers with SAX into a caller's handler. sendXML
 * never throws: a network, status or read failure gives "", and the answer is cut so it starts at
 * its first '<'. parse logs its errors and does not rethrow them, so a handler fed "" or broken
 * XML simply sees no elements or only some of them.
 */
package iec.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser
{
	/**
	 * posts the xml to the url and returns the response body, "" when it fails;<BR>
	 * the system property "iec.server" (such as http://127.0.0.1:40123) replaces the url's scheme, host and port;
	 */
	public static String sendXML(String nUrl, String xml)
	{
		String response = "";
		try {
			String url = nUrl;
			String server = System.getProperty("iec.server");
			// getFile keeps both the path and the query string, so only the part before them
			// changes.
			if (server != null && server.length() > 0)
				url = server + new URL(nUrl).getFile();
			HttpPost hp = new HttpPost(url);

			hp.setHeader("Content-Type", "text/html");
			hp.setHeader("encoding", "utf-8");

			hp.setEntity(new StringEntity(xml, "UTF-8"));
			HttpResponse hr = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				hr = client.execute(hp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only status 200 yields a body; any other status, or a failed execute, leaves
			// response as "".
			if (hr != null && hr.getStatusLine() != null && hr.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				response = EntityUtils.toString(hr.getEntity(), "UTF-8");
			}
			// Each call builds its own client and shuts down its connection manager afterwards.
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			response = "";
		}

		// strip anything before the first '<'
		int start = response.indexOf('<');
		// start > 0 leaves text that already begins with '<', text with no '<', and "" unchanged.
		if (start > 0)
			response = response.substring(start);
		return response;
	}

	public static void parse(final String xmlContent, DefaultHandler handler)
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// do not resolve external entities from the server response
		try {
			// If the parser lacks these features, the error is logged and parsing goes on with the
			// parser's defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			SAXParser saxParser = factory.newSAXParser();
			// The string is handed to the parser as UTF-8 bytes.
			ByteArrayInputStream bais = new ByteArrayInputStream(xmlContent.getBytes("UTF-8"));
			saxParser.parse(bais, handler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
