/*
 * Stores a theme's server row in the shared GeneralProduct.mSQL table, keyed by its theme code,
 * and queues the theme's three images for background download. After generateThemeBy, a ThemeItem
 * carries only the code. addToImageLoad reads the image URLs back from the table, so the row must
 * be stored before images are queued. Each finished download writes the file's byte length into
 * the matching size column and refreshes the main activity's view. LoadUrlOfTheme asks the server
 * separately for the content URL and sends the user token with the request.
 */
package iec.ias.items;

import android.content.Context;

import iec.ias.IASMainActivity;
import iec.ias.coins.IAS_Account;
import iec.ias.coins.IAS_Config;
import iec.ias.xml.IASProductHandler;
import iec.utils.ImageBackgroundLoader;
import iec.utils.ImageBackgroundLoader.BGLoadDoneListener;
import iec.utils.xml.Node;
import iec.utils.xml.XMLParser;

import java.io.File;
import java.util.Arrays;

/**
 * A theme of the store: its row in GeneralProduct.mSQL and its image files.
 */
public class ThemeItem {

	public static interface OnRemoteStringGain {
		void onStringGain(String string);
	}

	// url column, file, size column
	private static final String[][] IMAGES = {
		{ "url_small", GeneralProduct.FILE_ICON, "small_size" },
		{ "url_banner", GeneralProduct.FILE_BANNER, "banner_size" },
		{ "url_large", GeneralProduct.FILE_PREV, "large_size" }
	};

	/**
	 * The key of the theme's row in GeneralProduct.mSQL; every read and write in this class goes
	 * through it.
	 */
	private final String themeCode;

	private ThemeItem(String themeCode) {
		this.themeCode = themeCode;
	}

	/**
	 * stores a theme_list row of IASProductHandler
	 */
	public static ThemeItem generateThemeBy(Context context, String[] datas) {
		String code = datas[0];
		// copyOfRange's end is exclusive, so entries 1 to 10 go in as one batch; datas must hold
		// at least 15 entries, since indexes 11, 13 and 14 are written to named columns.
		GeneralProduct.mSQL.updateDatas(code, Arrays.copyOfRange(datas, 1, 11));
		GeneralProduct.mSQL.updateDatas(code, "update_time", datas[11]);
		GeneralProduct.mSQL.updateDatas(code, "appcode", datas[13]);
		GeneralProduct.mSQL.updateDatas(code, "filemd5", datas[14]);
		// feature_pos is set to "0" only when the row has no value yet, so a stored position
		// survives a refresh of the row.
		if (GeneralProduct.mSQL.getDataByMainPrpt(code, "feature_pos") == null)
			GeneralProduct.mSQL.updateDatas(code, "feature_pos", "0");
		return new ThemeItem(code);
	}

	public static ThemeItem generateThemeFromLocal(Context context, String themeCode) {
		return new ThemeItem(themeCode);
	}

	public void addToImageLoad(ImageBackgroundLoader imbl) {
		addToImageLoad(imbl, true, null);
	}

	public void addToImageLoadTail(ImageBackgroundLoader imbl) {
		addToImageLoad(imbl, false, null);
	}

	public void addToImageLoad(ImageBackgroundLoader imbl, boolean atHead, final BGLoadDoneListener listener) {
		for (final String[] image : IMAGES) {
			String url = GeneralProduct.mSQL.getDataByMainPrpt(themeCode, image[0]);
			final String path = GeneralProduct.getRootPath() + themeCode + File.separator + image[1];
			BGLoadDoneListener l = new BGLoadDoneListener() {

				@Override
				public void onBGLoadDone(String pathDone, boolean isDone) {
					// Only a completed download records its size; the caller's listener is told in
					// both cases and gets isDone false on failure.
					if (isDone) {
						GeneralProduct.mSQL.updateDatas(themeCode, image[2], String.valueOf(new File(path).length()));
						IASMainActivity.updateMainActivityView();
					}
					if (listener != null)
						listener.onBGLoadDone(pathDone, isDone);
				}
			};
			// atHead chooses the front or the back of the loader's queue; either way the three
			// images are added in IMAGES order.
			if (atHead)
				imbl.addToLoadQuene(path, url, l);
			else
				imbl.addToLoadQueneTail(path, url, l);
		}
	}

	public static void loadAllImageOfCate(ImageBackgroundLoader imbl, boolean atHead, String themeCode) {
		new ThemeItem(themeCode).addToImageLoad(imbl, atHead, null);
	}

	/**
	 * asks the server for the content URL of the theme, which it gives to its owner only
	 * @return the URL, "" when there is none
	 */
	public static String LoadUrlOfTheme(Context context, String themeCode) {
		Node request = IAS_Config.newBasicNode(context);
		request.addChildren("themecode", themeCode);
		request.addChildren("bookey", IAS_Account.USER_TOKEN);
		String xml = XMLParser.sendXML("https://server.example/project/ias/themedesc.html", request.trim());
		IASProductHandler handler = new IASProductHandler(IASProductHandler.theme_list);
		XMLParser.parse(xml, handler);
		// Index 10 of a theme_list row is UrlContent in IASProductHandler's column order.
		if (handler.isStatusSuccess() && handler.getResultCount() > 0)
			return handler.getResultAtIndex(0)[10];
		return "";
	}
}
