/*
 * Stand-in endpoints of the ad cross-sell server (part of the backend stand-in, see BackendServer): promotions and
 * notifications from stubs/host/data (rows targeted at the request's countrycode), the more-apps list, download
 * records kept by markcode, and feedback.
 */
package backend;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class AdEndpoints {

	static final String[] MOREAPPS_COLUMNS = { "appcode", "icon", "banner", "preview", "enname", "cnname", "thname",
			"endescription", "cndescription", "thdescription", "downloadurl", "code", "packagecode", "typecode",
			"partnercode", "downloadurltype" };
	static final String[] PROMO_COLUMNS = { "unicode", "appcode", "icon", "banner", "preview", "cnbanner", "cnpreview",
			"thbanner", "thpreview", "enname", "cnname", "thname", "endescription", "cndescription", "thdescription",
			"downloadurl", "location", "packagecode", "typecode", "partnercode", "sliptimes", "slipday", "slipdate",
			"downloadurltype" };
	static final String[] NOTI_COLUMNS = { "unicode", "appcode", "icon", "enname", "cnname", "thname", "endescription",
			"cndescription", "thdescription", "downloadurl", "bgcolor", "packagecode", "typecode", "controltime1",
			"controltime2", "click", "clickcontent", "partnercode", "downloadurltype", "clickcontenttype" };

	private static final Map<BackendServer, AdEndpoints> ALL = Collections.synchronizedMap(new HashMap<BackendServer, AdEndpoints>());

	/** download records by markcode: appcode, downcode, unicode, position, time, downstatus, installstatus, openstatus */
	public final Map<String, Map<String, String>> downloads = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	/** feedback as received: appname, UserName, Email, HPNumber, Country, FeedBack */
	public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public static AdEndpoints of(BackendServer s) {
		return ALL.get(s);
	}

	/** rows of a data file meant for the request's country */
	private static List<Map<String, String>> forCountry(BackendServer s, String file, BackendServer.Request request) {
		List<Map<String, String>> rows = s.table(file);
		for (Iterator<Map<String, String>> it = rows.iterator(); it.hasNext();)
			if (!it.next().get("countrycode").equalsIgnoreCase(request.get("countrycode")))
				it.remove();
		return rows;
	}

	private static Map<String, String> copy(BackendServer.Request request, String... names) {
		Map<String, String> m = new HashMap<String, String>();
		for (String n : names)
			m.put(n, request.get(n));
		return m;
	}

	static void register(final BackendServer s) {
		final AdEndpoints ad = new AdEndpoints();
		ALL.put(s, ad);
		// more-apps list: its rows, newest first
		s.on("/project/ias/adapplist.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request request) {
				List<Map<String, String>> rows = s.table("moreapps.tsv");
				Collections.reverse(rows);
				return BackendServer.ok(BackendServer.list(rows, MOREAPPS_COLUMNS));
			}
		});
		// promotions at a location; orderby 0 oldest first (file order), 1 newest first, 2 name descending
		s.on("/project/ias/adpromolist.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request request) {
				List<Map<String, String>> rows = forCountry(s, "promos.tsv", request);
				for (Iterator<Map<String, String>> it = rows.iterator(); it.hasNext();)
					if (!it.next().get("location").equals(request.get("location")))
						it.remove();
				if ("1".equals(request.get("orderby")))
					Collections.reverse(rows);
				else if ("2".equals(request.get("orderby")))
					Collections.sort(rows, new Comparator<Map<String, String>>() {
						@Override
						public int compare(Map<String, String> a, Map<String, String> b) {
							return b.get("enname").compareTo(a.get("enname"));
						}
					});
				String limit = request.get("limit");
				if (limit.length() > 0 && Integer.parseInt(limit) < rows.size())
					rows = rows.subList(0, Integer.parseInt(limit));
				return BackendServer.ok(BackendServer.list(rows, PROMO_COLUMNS));
			}
		});
		// notifications, oldest first
		s.on("/project/ias/adnotificatoinlist.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request request) {
				return BackendServer.ok(BackendServer.list(forCountry(s, "notifications.tsv", request), NOTI_COLUMNS));
			}
		});
		// a download starts: its record by markcode
		s.on("/project/ias/addown.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request request) {
				Map<String, String> r = copy(request, "appcode", "downcode", "unicode", "position");
				r.put("time", String.valueOf(System.currentTimeMillis()));
				ad.downloads.put(request.get("markcode"), r);
				return BackendServer.ok("");
			}
		});
		// a download's progress: downloaded, installed, opened
		s.on("/project/ias/addownupdate.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request request) {
				Map<String, String> r = ad.downloads.get(request.get("markcode"));
				if (r == null)
					return BackendServer.response(404, "unknown markcode", "");
				for (String flag : new String[] { "downstatus", "installstatus", "openstatus" })
					if ("1".equals(request.get(flag)))
						r.put(flag, "1");
				return BackendServer.ok("");
			}
		});
		s.on("/project/live/add_miniapp.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request request) {
				// read as XML, as the server does: a malformed request is refused
				Map<String, String> m = new HashMap<String, String>();
				try {
					Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new ByteArrayInputStream(request.body.getBytes("UTF-8"))).getDocumentElement();
					for (String n : new String[] { "appname", "UserName", "Email", "HPNumber", "Country", "FeedBack" })
						m.put(n, root.getElementsByTagName(n).getLength() > 0 ? root.getElementsByTagName(n).item(0).getTextContent() : "");
				} catch (Exception e) {
					return BackendServer.response(400, "malformed request", "");
				}
				ad.feedback.add(m);
				return BackendServer.ok("");
			}
		});
	}
}
