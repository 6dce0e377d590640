/*
 * Stand-in endpoint of the weather server (part of the backend stand-in, see BackendServer): the weather of the city in
 * weather.tsv nearest to the asked "lat,lon", in ℃ or ℉.
 */
package backend;

import java.util.Map;

class WeatherEndpoints {

	static void register(final BackendServer s) {
		s.on("/project/ias/weather.html", new BackendServer.Endpoint() {
			@Override
			public String answer(BackendServer.Request request) {
				double lat, lon;
				try {
					String[] latLon = request.get("latlon").split(",");
					lat = Double.parseDouble(latLon[0].trim());
					lon = Double.parseDouble(latLon[1].trim());
				} catch (RuntimeException e) {
					return BackendServer.response(400, "latlon is not \"latitude,longitude\"", "");
				}
				Map<String, String> nearest = null;
				double best = Double.MAX_VALUE;
				for (Map<String, String> row : s.table("weather.tsv")) {
					double d = distance(lat, lon, Double.parseDouble(row.get("lat")), Double.parseDouble(row.get("lon")));
					if (d < best) {
						best = d;
						nearest = row;
					}
				}
				int celsius = Integer.parseInt(nearest.get("celsius"));
				String temperature = "f".equalsIgnoreCase(request.get("unit")) ? String.valueOf(Math.round(celsius * 9 / 5.0 + 32)) : String.valueOf(celsius);
				return BackendServer.ok("<Weather><City>" + BackendServer.escape(nearest.get("city")) + "</City><Condition>"
						+ BackendServer.escape(nearest.get("condition")) + "</Condition><Temperature>" + temperature
						+ "</Temperature><Time>" + nearest.get("time") + "</Time></Weather>");
			}
		});
	}

	/** central angle between two points on the sphere */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
