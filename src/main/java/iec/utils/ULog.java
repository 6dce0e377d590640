/*
 * Static logging wrapper that writes messages at four levels under one shared tag and drops them
 * all while LOG_ENABLE is false.
 */
package iec.utils;

import android.util.Log;

public class ULog {
	public static String TAG = "IEC Utils Logcat";
	public static boolean LOG_ENABLE = true;
	public static void disableLog(){
		LOG_ENABLE = false;
	}
	public static void enableLog(){
		LOG_ENABLE = true;
	}
	/**
	 * The tag is static, so the change applies to every later call from any caller.
	 */
	public static void setTag(String _TAG){
		TAG = _TAG;
	}
	public static void err(String msg){
		if(LOG_ENABLE)
		Log.e(TAG, msg);
	}
	public static void warn(String msg){
		if(LOG_ENABLE)
		Log.w(TAG, msg);
	}
	public static void info(String msg){
		if(LOG_ENABLE)
		Log.i(TAG, msg);
	}
	public static void debug(String msg){
		if(LOG_ENABLE)
		Log.d(TAG, msg);
	}
}
