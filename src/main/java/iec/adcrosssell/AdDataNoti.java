/*
 * Caches one object per key datas[0] in the static myMap, and writes datas into the notification
 * table through mSQL on first sight of a key. initSQL must run first, or the constructor hits a
 * null mSQL.
 */
package iec.adcrosssell;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class AdDataNoti {
	static AdDataNotiSQL mSQL;
	static Map<String,AdDataNoti> myMap=new HashMap<String, AdDataNoti>();
	
	static void initSQL(Context c){
		if(mSQL==null||!mSQL.isOpen()){
			mSQL=new AdDataNotiSQL(c);
		}
	}
	
	static AdDataNoti genItem(String[] datas){
		if(datas==null||datas.length<=0)
			return null;
		// A repeated key returns the cached object and does not write the newer datas.
		return myMap.get(datas[0])!=null?myMap.get(datas[0]):new AdDataNoti(datas);
	}
	
	private AdDataNoti(String[] datas) {
		init(datas);
		myMap.put(datas[0], this);
	}
	
	private void init( String[] datas ) {
		mSQL.updateDatas(datas[0], datas);
	}

}
