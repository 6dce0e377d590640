package iec.ias.items;

import java.io.File;

public class ThemeParser {

	/**
	 * @return the downloaded theme of that code, null when its content file is missing or broken
	 */
	public static ThemeData parseThemeCode(String themeCode) {
		File file = new File(GeneralProduct.getRootPath() + themeCode + File.separator + GeneralProduct.FILE_DEST);
		// Both checks must pass before parsing; otherwise the result is null.
		if (file.exists() && ThemeData.isAvailable(file))
			return ThemeData.getThemeFromPath(file.getAbsolutePath());
		return null;
	}
}
