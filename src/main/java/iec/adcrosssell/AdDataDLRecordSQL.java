/*
 * Describes a download-record store to MyIECSQLDatabase: the database file, the table, markcode as
 * key column, and the ten further column names in sub_datas, served by index and by count.
 */
package iec.adcrosssell;

import android.content.Context;

import iec.utils.sql.MyIECSQLDatabase;

class AdDataDLRecordSQL extends MyIECSQLDatabase {

	static final String[] sub_datas = new String[]{
		"appcode",
		"unicode",
		"ad_id",
		"position",
		"url",
		"pkg_name",
		"s_create",
		"s_download",
		"s_install",
		"s_launch",
	};
	
	
	AdDataDLRecordSQL(Context c) {
		super(c);
	}
	@Override
	public String getDatabaseName() {
		return "ad_dl_database.db";
	}

	@Override
	public String getTableName() {
		return "ad_dl_table";
	}

	@Override
	public String getMainProperty() {
		return "markcode";
	}

	/**
	 * The index must lie in 0 to getSubPropertyCount()-1, or the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public String getSubPropertyAt( int index ) {
		return sub_datas[index];
	}

	@Override
	public int getSubPropertyCount() {
		return sub_datas.length;
	}

}
