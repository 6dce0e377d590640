package iec.ias.xml;

import iec.utils.xml.XMLHandler;

/**
 * Rows of the theme store's lists: themes or coin records.
 */
public class IASProductHandler extends XMLHandler {

	/**
	 * These values index ELEMENTS. Any other type throws on the first property lookup.
	 */
	public static final int theme_list = 0;
	public static final int coin_list = 1;

	// static: XMLHandler() calls init() before the type is set
	private static final String[][] ELEMENTS = {
		{ "ThemeCode", "TypeCode", "NameEn", "NameCn", "NameTh", "Price", "UrlSmall", "UrlBanner", "UrlLarge", "Des",
			"UrlContent", "UpdateTime", "ShowState", "AppCode", "FileMd5" },
		{ "RecordId", "UserId", "ThemeCode", "CType", "CChannel", "CChannelId", "Coin", "AddTime" }
	};

	private int type;

	public IASProductHandler(int type) {
		super();
		this.type = type;
		// Called again now that type is set. The call made from super() saw type 0, the theme_list
		// names.
		init();
	}

	@Override
	public String getListElement() {
		return "List";
	}

	@Override
	public int getPropertyCount() {
		return ELEMENTS[type].length;
	}

	@Override
	public String getElementAt(int index) {
		return ELEMENTS[type][index];
	}
}
