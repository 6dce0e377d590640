/*
 * Names the cache database, the table, its key column and its other columns for the
 * MyIECSQLDatabase base class.
 */
package iec.ias.items;

import android.content.Context;

import iec.utils.sql.MyIECSQLDatabase;

public class CacheSQL extends MyIECSQLDatabase{
	
	/**
	 * Column order sets the index used by getSubPropertyAt.
	 */
	private static final String[] datas = {
		"theme_code"	, "cate_name"		, "count"				, "size"				, "dest_start_index"	, "content_file_size"
	};
	
	public CacheSQL(Context context) {
		super(context);
	}
	
	public String getDatabaseName() {
		return "iec_app_shop_cache_data.db";
	}

	public String getTableName() {
		return "theme_cache";
	}
	
	public String getMainProperty() {
		return "theme_cache_id";
	}

	public String getSubPropertyAt(int index) {
		// An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		return datas[index];
	}

	public int getSubPropertyCount() {
		return datas.length;
	}

}
