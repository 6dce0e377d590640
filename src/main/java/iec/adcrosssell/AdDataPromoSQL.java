/*
 * Describes the promotion store to MyIECSQLDatabase: the database file, the table, ad_id as key
 * column, and the twenty-four column names in sub_datas, served by index and by count.
 */
package iec.adcrosssell;

import android.content.Context;

import iec.utils.sql.MyIECSQLDatabase;

class AdDataPromoSQL extends MyIECSQLDatabase {
	static final String[] sub_datas = new String[]{
		"unicode",
		"appcode",
		"icon",
		"banner",
		"preview",
		"cnbanner",
		"cnpreview",
		"thbanner",
		"thpreview",
		"enname",
		"cnname",
		"thname",
		"endescription",
		"cndescription",
		"thdescription",
		"downloadurl",
		"location",
		"packagecode",
		"typecode",
		"partnercode",
		"sliptimes",
		"slipday",
		"slipdate",
		"downloadurltype",
	};

	AdDataPromoSQL(Context c) {
		super(c);
	}

	@Override
	public String getDatabaseName() {
		return "ad_item_database.db";
	}

	@Override
	public String getTableName() {
		return "ad_item_data_table";
	}

	@Override
	public String getMainProperty() {
		return "ad_id";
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
