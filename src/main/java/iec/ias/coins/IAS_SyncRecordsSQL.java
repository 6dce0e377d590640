/*
 * Supplies the base database class with the schema of the coin_record table: the database file
 * name, the table name, the key column coin_record_id and the eight further columns listed in
 * datas.
 */
package iec.ias.coins;

import android.content.Context;

import iec.utils.sql.MyIECSQLDatabase;

public class IAS_SyncRecordsSQL extends MyIECSQLDatabase {
	private final static String datas[] = { 
		"ctype",
		"coin_number",
		"theme_code",
		"cchannel",
		"cchannelid",
		"is_synced", 
		"addtime",
		"extra_data" };
	
	public IAS_SyncRecordsSQL(Context context) {
		super(context);
	}
	
	@Override
	public String getDatabaseName() {
		return "iec_app_shop_coin_record_data.db";
	}
	
	@Override
	public String getTableName() {
		return "coin_record";
	}
	
	@Override
	public String getMainProperty() {
		return "coin_record_id";
	}
	
	@Override
	public String getSubPropertyAt(int index) {
		// The index must be from 0 to getSubPropertyCount() - 1; any other value throws
		// ArrayIndexOutOfBoundsException.
		return datas[index];
	}
	
	@Override
	public int getSubPropertyCount() {
		return datas.length;
	}
}
