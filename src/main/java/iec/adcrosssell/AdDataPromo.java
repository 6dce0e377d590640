/*
 * Caches one object per key datas[0] in the static myMap, and writes datas into the promotion
 * table through mSQL on first sight of a key. initSQL must run first, or the constructor hits a
 * null mSQL.
 */
package iec.adcrosssell;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class AdDataPromo {
	static AdDataPromoSQL mSQL;
	static Map<String,AdDataPromo> myMap=new HashMap<String, AdDataPromo>();
	
	static void initSQL(Context c){
		if(mSQL==null||!mSQL.isOpen()){
			mSQL=new AdDataPromoSQL(c);
		}
	}
	
	static AdDataPromo genItem(String[] datas){
		if(datas==null||datas.length<=0)
			return null;
		// A repeated key returns the cached object and does not write the newer datas.
		return myMap.get(datas[0])!=null?myMap.get(datas[0]):new AdDataPromo(datas);
	}
	
	private AdDataPromo(String[] datas) {
		init(datas);
		myMap.put(datas[0], this);
	}
	
	private void init( String[] datas ) {
		mSQL.updateDatas(datas[0], datas);
	}

}
