/*
 * Routes taps on cross-sell ads that arrive as broadcasts carrying a "downloadurl" extra. The ad
 * data stores are initialized first, then the extras are read and a notification click event is
 * logged. Only when the broadcast names this package as its sender does it act: it either opens
 * the URL or starts an app download, and logs a second event labelled with the ad's "enname".
 */
package iec.adcrosssell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

import iec.utils.ULog;
import iec.utils.UtilsMrkt;

public class AdReceiver extends BroadcastReceiver{

	public final static String ACTION_FILTER = "iec.adcrosssell.AD_REQUEST";
		
	public void onReceive(Context context, Intent intent) {
		EasyTracker.getInstance().setContext(context);
		if( intent != null && intent.hasExtra("downloadurl") ){
			// These initializations run on every matching broadcast, before any branch below reads
			// AdDataNoti.mSQL.
			AdDataPromo.initSQL(context);
			AdDataNoti.initSQL(context);
			AdDataMoreApp.initSQL(context);
			AdCrossSell.initDLRSQL(context);
			AdCrossSell.initPhoneDatas(context);
			
			Bundle bundle			= intent.getExtras();
			String type				= bundle.getString("ad_type");
			String ad_id			= bundle.getString("ad_id");
			String downloadUrl		= bundle.getString("downloadurl");
			String url_type			= bundle.getString("downloadurltype");
			String pkgName			= bundle.getString("packagecode");
			String click 			= bundle.getString("click");
			
			EasyTracker.getInstance().setContext(context);
			// This event is sent before the sender check, so it is also logged for broadcasts that
			// are ignored afterwards.
			EasyTracker.getTracker().sendEvent("iec_notification", 
			"click_notification",
			ad_id , 1L);
			
			ULog.debug("AdReceiver onReceive "+type);
		
			// Only handle requests that were sent by this package
			if( context.getPackageName().equalsIgnoreCase(bundle.getString("from_pkg"))){
				// A click value of "0" takes priority over the ad type and opens the URL instead
				// of downloading; equals on the literal is null-safe.
				if( "0".equals(click)){
					UtilsMrkt.openURL(context, downloadUrl);
					EasyTracker.getTracker().sendEvent("notification_type_"+0, 
							"click",
							AdDataNoti.mSQL.getDataByMainPrpt(ad_id,"enname"), 1L);
				}else if( "noti".equalsIgnoreCase(type) ){
					AdCrossSell.downloadApp(context, ad_id, pkgName, downloadUrl, url_type, "notification");
					// A null url_type becomes "null" in the category string, for example
					// "notification_type_null".
					EasyTracker.getTracker().sendEvent("notification_type_"+url_type, 
							"click",
							AdDataNoti.mSQL.getDataByMainPrpt(ad_id,"enname"), 1L);
				}else{
					AdCrossSell.downloadApp(context, ad_id, pkgName, downloadUrl, url_type, "cross_icon");
					EasyTracker.getTracker().sendEvent("cross_icon_type_"+url_type, 
							"click",
							AdDataNoti.mSQL.getDataByMainPrpt(ad_id,"enname"), 1L);
				}
			}
		}
	}

}
