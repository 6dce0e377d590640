package com.yahoo.weather;

import java.util.Locale;

/**
 * The weather icon of a condition text: 0 clear, 1 cloudy, 2 rain, 3 storm, 4 snow, 5 anything else.
 */
public class YahooWeatherCode {
	/**
	 * CODES[i] is the icon of WORDS[i], and the groups are tried in order, so "thunder showers"
	 * gives 3, not 2.
	 */
	private static final int[] CODES = { 3, 4, 2, 1, 0 };
	private static final String[][] WORDS = { { "thunder", "storm" }, { "snow", "sleet", "hail", "ice" },
			{ "rain", "shower", "drizzle" }, { "cloud", "overcast" }, { "clear", "sunny", "fair" } };

	public static int getYahooWeatherCode(String condition) {
		// A null condition matches no word and gives 5.
		String text = condition == null ? "" : condition.toLowerCase(Locale.US);
		for (int i = 0; i < WORDS.length; i++) {
			for (String word : WORDS[i]) {
				if (text.contains(word)) {
					return CODES[i];
				}
			}
		}
		return 5;
	}
}
