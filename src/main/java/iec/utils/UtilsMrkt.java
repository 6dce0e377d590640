/*
 * Sends the user to other apps or web pages through ACTION_VIEW intents. goToApps takes either a
 * bare package name or one wrapped by wrapPackageForChannel: it strips the wrapping with
 * filterWrappedInfo to test and launch the installed app, and falls back to the market details URI
 * built from the full wrapped string, so the referrer reaches the store page. The three-argument
 * goToApps chains wrapping and launching in one call. The constants are package names, market URI
 * prefixes and category tags for that wrapping; the class keeps no mutable state.
 */
package iec.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class UtilsMrkt {

	/**
	 * Package names that callers pass to goToApps or use to check whether an app is installed.
	 */
	public static final String PACKAGE_Facebook = "com.facebook.katana";
	public static final String PACKAGE_WeChat = "com.tencent.mm";
	public static final String PACKAGE_Line = "jp.naver.line.android";
	public static final String PACKAGE_Viber = "com.viber.voip";
	public static final String PACKAGE_Facebook_Messager = "com.facebook.orca";
	public static final String PACKAGE_WhatsApp = "com.whatsapp";
	public static final String PACKAGE_KaKaoTalk = "com.kakao.talk";
	public static final String PACKAGE_QQ = "com.tencent.mobileqq";
	public static final String PACKAGE_MessageMe = "com.littleinc.MessageMe";
	public static final String PACKAGE_ChatOn = "com.sec.chaton";

    /**
     * URI prefixes; a bare or wrapped package name is appended directly to form a store details
     * link.
     */
    public final static String MarketHead_Google = "market://details?id=";
	public final static String MarketHead_Samsung = "samsungapps://ProductDetail/";
	public final static String iec_google_pkg_mps = "iec.myphotosticker.iab";
	public final static String iec_google_pkg_mps2 = "iec.myphotosticker2.free";
	public final static String iec_google_pkg_chatemoji = "iec.mychatsticker.emoji";
	public final static String iec_google_pkg_chatemoji2_line = "iec.mychatsticker2.line";
	
	public final static String iec_samsung_pkg_chatemoji = "iec.mychatsticker.emoji.samsung";

	public final static String iec_google_pkg_memo = "iec.widget.mydecomemo";

	public final static String iec_google_pkg_funtext = "iec.photo.mytext";

	public final static String iec_google_pkg_winterwonderland = "iec.livewallpaper.winterwonderland.google.iab";
	public final static String iec_google_pkg_littletown = "iec.livewallpaper.littletown.google.iab";
	public final static String iec_google_pkg_cheer = "iec.livewallpaper.cheer.hd.google.iab";
	public final static String iec_google_pkg_redshetle = "iec.livewallpaper.redshelter.hd.google.iab";
	public final static String iec_google_pkg_mylittlewonderland = "iec.livewallpaper.mylittlewonderland.iab";
	
	public final static String iec_google_pkg_photoff = "iec.framesforever.free";
	public final static String iec_samsung_pkg_photoff = "iec.framesforever.samsung";
	
	public final static String iec_google_pkg_jewel = "iec.jewelsofthezodiac";
	public final static String iec_google_pkg_chatsticker = "iec.chatstickers.free";
	public final static String iec_samsung_pkg_chatsticker = "iec.chatstickers.zico";


	// The Samsung
	public final static String iec_samsung_pkg_cheer = "iec.livewallpaper.cheer.zirconia";
	public final static String iec_samsung_pkg_littlewonderland = "iec.livewallpaper.mylittlewonderland.zirconia";
	public final static String iec_samsung_pkg_littletown = "iec.livewallpaper.littletown.zirconia";

	// GA tag defines
	public final static String GAnalytics_cross_icon = "cross_icon";
	public final static String GAnalytics_notification = "notification";
	public final static String GAnalytics_pop_up = "pop_up";
	public final static String GAnalytics_get_more = "get_more";
	public final static String GAnalytics_ad_banner = "ad_banner";
	public final static String GAnalytics_cover_icon = "cover_icon";

	/**
	 * Each ConnectOur method opens a fixed web page through openURL and ignores its boolean
	 * result.
	 */
	public static void ConnectOurTwitter(Context context) {
		openURL(context, "https://twitter.com/examplestudio");
	}

	public static void ConnectOurFacebook(final Context context) {
		openURL(context,
				"https://www.facebook.com/pages/Example-Studio/100000000000000?ref=tn_tnmn");
	}

	public static void ConnectOurGooglePlus(Context context) {
		openURL(context, "https://plus.google.com/100000000000000000000/posts");
	}

	public static void ConnectOurDokuyiFacebook(Context context) {
		openURL(context, "https://www.facebook.com/ExampleCharacter?ref=hl");
	}
	public static void ConnectOurDokuyiGooglePlus(Context context) {
		openURL(context,
				"https://plus.google.com/u/0/b/100000000000000000000/100000000000000000000/posts");
	}

	@Deprecated
	public static void ConnectGooglePlay(Context context, String fullVerLink) {
		// Unlike openURL, this adds no FLAG_ACTIVITY_NEW_TASK and catches nothing, so a
		// non-Activity context or a link with no handler makes startActivity throw to the caller.
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setData(Uri.parse(fullVerLink));
		context.startActivity(installIntent);
	}

	/**
	 * the View click Event to open the target app or its google play's page;
	 * 
	 * @param v
	 * @param targetPackageName
	 */
	public static void ConnectGoogleClickEventForView(final View v,
			final String targetPackageName) {
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The context is read from the clicked view at click time, not captured when the
				// listener is set.
				goToApps(v.getContext(), targetPackageName);
			}
		});
	}
	

	
	public static void goToApps(Context context, String appsPackname, String GAnalytics) {
		// Example: package "com.b" with category "pop_up" becomes
		// "com.b&referrer=utm_source%3D<caller package>%26utm_medium%3Dpop_up"; the other goToApps
		// strips it back to "com.b" for the install check.
		goToApps(context, wrapPackageForChannel(context, appsPackname, GAnalytics));
	}
	
	/**
	 * launch the app if installed, otherwise open its google play's page;
	 * 
	 * @param context
	 * @param appPackageName
	 *            such "iec.myphotosticker.iab";
	 */
	public static void goToApps(Context context, String appPackageName) {
		String appPkg = filterWrappedInfo(appPackageName);
		ULog.debug("goto app "+appPkg+"; path is "+appPackageName);
		if (Utils.checkApkExist(context, appPkg)) {
			Intent LaunchIntent = context.getPackageManager()
					.getLaunchIntentForPackage(appPkg);
			// The package is installed but has no launchable activity, so the store page is opened
			// instead; this branch skips the network check made below.
			if (LaunchIntent == null) {
				openURL(context, MarketHead_Google + appPackageName);
				return;
			}
			context.startActivity(LaunchIntent);
		} else {
			// The network is checked only when the app is missing, showing the network settings
			// prompt rather than a store page that cannot load.
			if (!Utils.isNetworkAvailable(context)) {
				Utils.notifyNetworkSet(context);
			} else
				openURL(context, MarketHead_Google + appPackageName);
		}
	}
	
	public static void gotoGooglePlayPage(Context context, String appPackageName) {
		openURL(context, MarketHead_Google + appPackageName);
	}

	/**
	 * open the https:// or the local app;
	 * 
	 * @param context
	 * @param url
	 * @return true success to run url; false failed to run url;
	 */
	public static boolean openURL(Context context, String url) {
		boolean retURLRun = false;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
			// Activity context keeps the new screen in the caller's task.
			if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// When no app handles the URI, startActivity throws; the catch turns that into a false
			// return.
			context.startActivity(intent);
			retURLRun = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retURLRun;
	}


	/*
	 * filter to get the app pkg;
	 */
	public static String filterWrappedInfo(String wrappedPkg) {
		// Examples: "a.b&referrer=x" has ind 3 and gives "a.b"; "&x" gives ""; a string without
		// "&" comes back unchanged. A null argument throws.
		int ind = wrappedPkg.indexOf("&");
		String appPkg = wrappedPkg;
		if (ind == 0)
			appPkg = "";
		else if (ind > 0)
			appPkg = wrappedPkg.substring(0, ind);
		return appPkg;
	}
	/**
	 * wrap the source_context's pkg and current channel;<BR>
	 * such as : "<code>com.shine.pip&referrer=utm_source%3Dcom.K.shine.free%26utm_medium%3Dpop_up</code>"<BR>
	 * note it will check the target pkg contain "&" or not;
	 */
	public static String wrapPackageForChannel(Context source_context, String target_pkg, String category) {		
		StringBuffer sb = new StringBuffer(target_pkg);
		// A string that already holds "&" is returned unchanged, so wrapping twice adds no second
		// referrer and the category is ignored.
		if (!target_pkg.contains("&")) {
			// %3D and %26 are the encoded "=" and "&", so utm_source and utm_medium stay inside
			// the single referrer value of the market URI. Example: caller "com.a", target
			// "com.b", category "get_more" gives
			// "com.b&referrer=utm_source%3Dcom.a%26utm_medium%3Dget_more".
			sb.append("&referrer=utm_source%3D")
			.append(source_context.getPackageName());
			if (category!=null && category.length()>0)
				sb
				.append("%26utm_medium%3D")
				.append(category);
		}
		return sb.toString();
	}
	
}
