/*
 * Tests the XML helpers: Node builds request text, XMLParser.sendXML posts it and returns the
 * answer, and XMLParser.parse feeds that answer to an XMLHandler, which collects rows. The local
 * Handler picks the list element and the column names through overrides, and falls back to the
 * base class's list element when given null. One test makes a full exchange with BackendServer and
 * then with a closed port; the others check the writing and parsing rules on fixed strings.
 */
package iec.utils.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;

import java.net.ServerSocket;

import org.junit.Test;

public class XMLExchangeTest {

	static class Handler extends XMLHandler {
		final String list;
		final String[] columns;

		Handler(String list, String... columns) {
			this.list = list;
			this.columns = columns;
			// Called after both fields are set, so any override that init reaches sees them filled
			// in.
			init();
		}

		@Override
		public String getListElement() {
			return list == null ? super.getListElement() : list;
		}

		@Override
		public int getPropertyCount() {
			// Null columns count as zero properties instead of throwing.
			return columns == null ? 0 : columns.length;
		}

		@Override
		public String getElementAt(int index) {
			return columns[index];
		}
	}

	@Test
	public void exchangesWithTheServerNamedByIecServer() throws Exception {
		BackendServer server = BackendServer.start();
		try {
			Node request = new Node("Project-Request");
			request.addChildren("appcode", "iec.decoview.camera.fullversion");
			request.addChildren("orderby", 1);
			// The URL names another host, yet the request is expected at the local server that
			// start() put in the iec.server property; its record must hold exactly the text that
			// was sent.
			String xml = XMLParser.sendXML("http://ads.example/project/ias/adapplist.html", request.trim());
			assertEquals(request.trim(), server.received("/project/ias/adapplist.html").get(0));

			Handler h = new Handler("List", "enname", "cnname", "appcode");
			XMLParser.parse(xml, h);
			assertTrue(h.isStatusSuccess());
			assertEquals(2, h.getResultCount());
			// AdEndpoints reverses the data file's row order, so ma102 is expected first; each row
			// follows the handler's column order.
			assertArrayEquals(new String[] { "Deco Memo", "装饰便签", "ma102" }, h.getResultAtIndex(0));
			assertArrayEquals(new String[] { "Photo Sticker", "照片贴纸", "ma101" }, h.getResultAtIndex(1));
		} finally {
			server.stop();
		}

		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		// The property now names a port that nothing listens on; sendXML is expected to return an
		// empty string rather than throw, and parsing it gives no success and no rows.
		System.setProperty("iec.server", "http://127.0.0.1:" + closed);
		String xml = XMLParser.sendXML("http://ads.example/project/ias/adapplist.html", "<Project-Request/>");
		assertEquals("", xml);
		Handler h = new Handler("List", "appcode");
		XMLParser.parse(xml, h);
		assertFalse(h.isStatusSuccess());
		assertEquals(0, h.getResultCount());
	}

	@Test
	public void handlerRules() {
		// one row per closing list element, names matched case-insensitively, any order, missing = ""
		Handler h = new Handler("List", "a", "b");
		// Both LIST and list close a row, and B written before a still fills the columns in the
		// handler's order, a then b.
		XMLParser.parse("<Project-Response><Status>200</Status><LIST><B>2</B><a>1</a></LIST><list><a>3</a></list></Project-Response>", h);
		assertTrue(h.isStatusSuccess());
		assertEquals(2, h.getResultCount());
		assertArrayEquals(new String[] { "1", "2" }, h.getResultAtIndex(0));
		assertArrayEquals(new String[] { "3", "" }, h.getResultAtIndex(1));

		// the default list element is the root: exactly one row; only 200 is success
		h = new Handler(null, "Status-Description");
		// With a null list element the root closes the only row; status 201 is not a success, but
		// its code and description stay readable.
		XMLParser.parse("<Project-Response><Status>201</Status><Status-Description>taken</Status-Description></Project-Response>", h);
		assertFalse(h.isStatusSuccess());
		assertEquals("201", h.getStatusCode());
		assertEquals("taken", h.getStatusDesc());
		assertEquals(1, h.getResultCount());
	}

	@Test
	public void nodeWritesAttributesAndChildrenInOrder() {
		Node root = new Node("Project-Request");
		root.addAtt("version", "2");
		root.addChildren("imei", "null");
		Node list = new Node("List");
		list.addChildren("code", 7);
		list.addChildren("price", 1.5f);
		root.addChildren(list);
		// A child with no value is written as an empty open and close pair, not as a self-closing
		// tag.
		root.addChildren("empty");
		assertEquals("<Project-Request version=\"2\"><imei>null</imei><List><code>7</code><price>1.5</price></List><empty></empty></Project-Request>",
				root.trim());

		// text and attribute values keep their markup characters
		root = new Node("Project-Response");
		root.addAtt("note", "say \"hi\" <b>");
		root.addChildren("Status", 200);
		root.addChildren("FeedBack", "Fish & chips <3");
		Handler h = new Handler(null, "FeedBack");
		// Status 200 makes the parse a success, and the FeedBack text must come back identical,
		// ampersand and less-than sign included.
		XMLParser.parse(root.trim(), h);
		assertTrue(h.isStatusSuccess());
		assertEquals("Fish & chips <3", h.getResultAtIndex(0)[0]);
	}
}
