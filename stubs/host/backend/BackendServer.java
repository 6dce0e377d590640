/*
 * Stand-in for the project's backend servers (ads, more-apps, notifications, feedback, theme store, coins, login,
 * weather, MKU partner): one small HTTP server on 127.0.0.1 that answers every server call of the code from the data
 * files under stubs/host/data/, keeping its records in memory. start() points the code at it through the system
 * property "iec.server" (read by iec.utils.xml.XMLParser).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	/** One server call: takes the posted request, gives the XML answer. */
	public interface Endpoint {
		String answer(Request request);
	}

	/** A posted request; the children of its root are read between their tags, with the code's escapes (&amp; &lt; &gt; &quot;) read back. */
	public static class Request {
		public final String body;

		Request(String body) {
			this.body = body;
		}

		/** text of the first element of that name, "" when it is missing or empty */
		public String get(String name) {
			Matcher m = Pattern.compile("<" + Pattern.quote(name) + ">(.*?)</" + Pattern.quote(name) + ">", Pattern.DOTALL).matcher(body);
			return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : "";
		}
	}

	public static final File DATA = new File("stubs/host/data");

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** files made at start by the endpoints, served at their path before those of stubs/host/data/files/ */
	public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/** every request body posted, by path, in order */
	public final Map<String, List<String>> received = Collections.synchronizedMap(new HashMap<String, List<String>>());

	private BackendServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		AdEndpoints.register(this);
		StoreEndpoints.register(this);
		WeatherEndpoints.register(this);
		http.start();
	}

	/** starts a stand-in on a free port and points the code at it */
	public static BackendServer start() {
		try {
			BackendServer s = new BackendServer();
			System.setProperty("iec.server", s.base());
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** "iec.server" keeps naming the closed port, so calls of threads that outlive a test stay on this machine */
	public void stop() {
		http.stop(0);
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	public List<String> received(String path) {
		List<String> l = received.get(path);
		return l == null ? new ArrayList<String>() : l;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type;
		Endpoint e = endpoints.get(path);
		if (e != null && "POST".equals(ex.getRequestMethod())) {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			synchronized (received) {
				if (!received.containsKey(path))
					received.put(path, new ArrayList<String>());
				received.get(path).add(body);
			}
			out = e.answer(new Request(body)).getBytes(StandardCharsets.UTF_8);
			type = "text/xml; charset=UTF-8";
		} else if (files.containsKey(path)) {
			out = files.get(path);
			type = "application/octet-stream";
		} else {
			File f = new File(new File(DATA, "files"), path.replaceFirst("^/files/", ""));
			if (!path.startsWith("/files/") || path.contains("..") || !f.isFile()) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			out = Files.readAllBytes(f.toPath());
			type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = is.read(b)) != -1)
			bos.write(b, 0, n);
		return bos.toByteArray();
	}

	// ---- data files and answers ----

	/** rows of a tab-separated data file whose first line names the columns; "{server}" becomes this server's base URL */
	public List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			List<String> lines = Files.readAllLines(new File(DATA, name).toPath(), StandardCharsets.UTF_8);
			String[] head = lines.get(0).split("\t", -1);
			for (String line : lines.subList(1, lines.size())) {
				if (line.trim().length() == 0)
					continue;
				String[] cells = line.split("\t", -1);
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < head.length; i++)
					row.put(head[i], i < cells.length ? cells[i].replace("{server}", base()) : "");
				rows.add(row);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** a compact answer: Status, its description, then the given XML */
	public static String response(int status, String description, String inner) {
		return "<Project-Response><Status>" + status + "</Status><Status-Description>" + escape(description)
				+ "</Status-Description>" + inner + "</Project-Response>";
	}

	public static String ok(String inner) {
		return response(200, "OK", inner);
	}

	/** one List element a row, with the given columns in order */
	public static String list(List<Map<String, String>> rows, String... columns) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> row : rows) {
			sb.append("<List>");
			for (String c : columns) {
				String v = row.get(c);
				sb.append('<').append(c).append('>').append(escape(v == null ? "" : v)).append("</").append(c).append('>');
			}
			sb.append("</List>");
		}
		return sb.toString();
	}
}
