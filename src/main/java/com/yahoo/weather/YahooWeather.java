package com.yahoo.weather;

import android.content.Context;

import iec.utils.xml.Node;
import iec.utils.xml.XMLHandler;
import iec.utils.xml.XMLParser;

/**
 * The weather at a place, asked of the project's weather server. Blocking: call it on a worker thread.
 * The last answer stays in the static fields; they keep their values when the server gives none.
 */
public class YahooWeather {
	/**
	 * These defaults stay until the first answer that parses.
	 */
	public static String city = "location";
	public static String condition = "weather";
	/** a bare number in the unit asked for */
	public static String temperature = "";
	public static String time = "";

	/**
	 * The order here is the order of weather[0..3] below.
	 */
	private static final String[] COLUMNS = { "City", "Condition", "Temperature", "Time" };

	/**
	 * @param latLon "latitude,longitude"
	 * @param celsius true for ℃, false for ℉
	 */
	public static void getWeather(Context context, String latLon, boolean celsius) {
		Node request = new Node("Project-Request");
		request.addChildren("latlon", latLon);
		request.addChildren("unit", celsius ? "c" : "f");
		String xml = XMLParser.sendXML("http://weather.example/project/ias/weather.html", request.trim());
		// An empty reply leaves all four fields unchanged.
		if (xml.length() > 0) {
			XMLHandler handler = new XMLHandler() {
				public String getListElement() {
					return "Weather";
				}

				public int getPropertyCount() {
					return COLUMNS.length;
				}

				public String getElementAt(int index) {
					return COLUMNS[index];
				}
			};
			XMLParser.parse(xml, handler);
			// Exactly one Weather element is taken; none or several keep the last values.
			if (handler.isStatusSuccess() && handler.getResultCount() == 1) {
				String[] weather = handler.getResultAtIndex(0);
				city = weather[0];
				condition = weather[1];
				temperature = weather[2];
				time = weather[3];
			}
		}
	}
}
