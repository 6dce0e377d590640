/*
 * Describes the more-app store to MyIECSQLDatabase: the database file, the table, app_id as key
 * column, and the eighteen column names in sub_datas, served by index and by count.
 */
package iec.adcrosssell;

import android.content.Context;

import iec.utils.sql.MyIECSQLDatabase;

class AdDataMoreAppSQL extends MyIECSQLDatabase {
	
	static final String[] sub_datas = new String[]{
		"appcode",
		"icon",
		"banner",
		"preview",
		"enname",
		"cnname",
		"thname",
		"endescription",
		"cndescription",
		"thdescription",
		"downloadurl",
		"code",
		"packagecode",
		"typecode",
		"download_finish",
		"modifytime",
		"partnercode",
		"downloadurltype",
		
	};
	

	AdDataMoreAppSQL(Context c) {
		super(c);
	}

	@Override
	public String getDatabaseName() {
		return "ad_moreapp_database.db";
	}

	@Override
	public String getTableName() {
		return "ad_moreapp_data_table";
	}

	@Override
	public String getMainProperty() {
		return "app_id";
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
