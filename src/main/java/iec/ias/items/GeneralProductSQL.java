/*
 * Names the product database, the table, its key column and its other columns, and reads the
 * purchase flag from a product row.
 */
package iec.ias.items;

import android.content.Context;

import iec.utils.sql.MyIECSQLDatabase;

public class GeneralProductSQL extends MyIECSQLDatabase{
	
	/**
	 * Column order sets the index used by getSubPropertyAt; the size columns hold the values that
	 * GeneralProduct compares with file lengths.
	 */
	private static final String[] datas = { "theme_type", "name_en",
		 					"name_cn", "name_th", "price",
		 					"url_small", "url_banner", "url_large", 
		 					"des", "url_content",
		 					"feature_pos", "purchase_state", "buytime"
		 					,"lang", "content_filesize", "small_size", "banner_size", "large_size"
		 					,"feature_time", "update_time", "filemd5", "appcode"
	};
	
	public GeneralProductSQL(Context context) {
		super(context);
	}
	
	public String getDatabaseName() {
		return "iec_app_shop_data.db";
	}

	public String getTableName() {
		return "general_product";
	}
	
	public String getMainProperty() {
		return "prdt_id";
	}

	public String getSubPropertyAt(int index) {
		return datas[index];
	}

	public int getSubPropertyCount() {
		return datas.length;
	}
	
	public boolean isPurchased(String code) {
		// Only "1" counts as purchased; a missing value gives false.
		return "1".equalsIgnoreCase(getDataByMainPrpt(code, "purchase_state"));
	}

}
