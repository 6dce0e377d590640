/*
 * Stand-in endpoints of the ad cross-sell server (part of the backend stand-in, see BackendServer).
 */
package backend;

import java.util.Collections;
import java.util.List;
import java.util.Map;

class AdEndpoints {

	static final String[] MOREAPPS_COLUMNS = { "appcode", "icon", "banner", "preview", "enname", "cnname", "thname",
			"endescription", "cndescription", "thdescription", "downloadurl", "code", "packagecode", "typecode",
			"partnercode", "downloadurltype" };

	static void register(final BackendServer s) {
		// more-apps list: its rows, newest first
		s.on("/project/ias/adapplist.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request request) {
				List<Map<String, String>> rows = s.table("moreapps.tsv");
				Collections.reverse(rows);
				return BackendServer.ok(BackendServer.list(rows, MOREAPPS_COLUMNS));
			}
		});
	}
}
