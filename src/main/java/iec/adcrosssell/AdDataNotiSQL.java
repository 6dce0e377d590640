/*
 * Describes the notification store to MyIECSQLDatabase: the database file, the table, noti_id as
 * key column, and the twenty-two column names in sub_datas, served by index and by count.
 */
package iec.adcrosssell;

import android.content.Context;

import iec.utils.sql.MyIECSQLDatabase;

class AdDataNotiSQL extends MyIECSQLDatabase {
	/**
	 * AdNotificationService reads rows by these positions (for example 13 is controltime1, 17
	 * start_time, 18 download_finish), so reordering entries breaks that code.
	 */
	static final String[] sub_datas = new String[]{
		"unicode",
		"appcode",
		"icon",
		"enname",
		"cnname",
		"thname",
		"endescription",
		"cndescription",
		"thdescription",
		"downloadurl",
		"bgcolor",
		"packagecode",
		"typecode",
		"controltime1",
		"controltime2",
		"click",
		"clickcontent",
		"start_time",
		"download_finish",
		"partnercode",
		"downloadurltype",
		"clickcontenttype",
	};

	AdDataNotiSQL(Context c) {
		super(c);
	}

	@Override
	public String getDatabaseName() {
		return "ad_noti_database.db";
	}

	@Override
	public String getTableName() {
		return "ad_noti_data_table";
	}

	@Override
	public String getMainProperty() {
		return "noti_id";
	}

	@Override
	public String getSubPropertyAt( int index ) {
		return sub_datas[index];
	}

	@Override
	public int getSubPropertyCount() {
		return sub_datas.length;
	}
}
