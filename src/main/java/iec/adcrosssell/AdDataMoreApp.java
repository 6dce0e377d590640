/*
 * Caches one object per key datas[0] in the static myMap, and writes the whole datas row into the
 * more-app table through the shared mSQL when a key is first seen. initSQL must run before the
 * first new key, because the constructor calls mSQL.
 */
package iec.adcrosssell;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

class AdDataMoreApp {
	static AdDataMoreAppSQL mSQL;
	static Map<String,AdDataMoreApp> myMap=new HashMap<String, AdDataMoreApp>();
	
	static void initSQL(Context c){
		// Opens a new store only when none exists or the current one reports it is not open.
		if(mSQL==null||!mSQL.isOpen()){
			mSQL=new AdDataMoreAppSQL(c);
		}
	}
	
	static AdDataMoreApp genItem(String[] datas){
		if(datas==null||datas.length<=0)
			return null;
		// A key already in myMap returns the cached object, and its new datas are not written.
		return myMap.get(datas[0])!=null?myMap.get(datas[0]):new AdDataMoreApp(datas);
	}
	
	private AdDataMoreApp(String[] datas) {
		init(datas);
		myMap.put(datas[0], this);
	}
	
	private void init( String[] datas ) {
		mSQL.updateDatas(datas[0], datas);
	}

}
