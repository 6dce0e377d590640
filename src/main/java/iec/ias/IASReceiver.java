/*
 * Answers a broadcast asking whether a theme is available, replying on "iec.ias.IAS_RESPONSE" plus
 * an optional "." filter suffix. Requests from another package are dropped with no reply. A theme
 * already in the local database with all its images gets an immediate loaddone true. Otherwise the
 * receiver announces iasfound, and a background thread posts an XML request, builds a ThemeItem
 * from the first non-empty result row and replies with the image loader's loaddone flag. Every
 * other path ends with loaddone false.
 */
package iec.ias;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import iec.ias.coins.IAS_Config;
import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeItem;
import iec.ias.xml.IASProductHandler;
import iec.utils.ImageBackgroundLoader;
import iec.utils.ULog;
import iec.utils.xml.Node;
import iec.utils.xml.XMLParser;

public class IASReceiver extends BroadcastReceiver {

	/**
	 * Endpoint that the worker thread posts its XML request to.
	 */
	static String server = "https://server.example/project/ias/themedesc.html";
	/**
	 * Created lazily on the first usable result and kept on this receiver instance.
	 */
	private ImageBackgroundLoader imbl;

	public void onReceive(final Context context, Intent intent) {
		final Bundle b = intent.getExtras();
		String filterSuffix = "";

		if (b != null) {
			String packageName = context.getPackageName();
			// equalsIgnoreCase returns false for a null argument, so a missing "from_pkg" also
			// ends here without a reply.
			if (!packageName.equalsIgnoreCase(b.getString("from_pkg"))) {
				return;
			}

			IAS_Config.initIAS(context);

			// The cached app code takes precedence; the extras' "appcode" is used only when the
			// cache is empty.
			String appcode = IAS_Config.getAppCodeCache();
			if (appcode.length() == 0 && b.containsKey("appcode")) {
				appcode = b.getString("appcode");
			}
			// For example, a filter of "abc" gives the response action "iec.ias.IAS_RESPONSE.abc";
			// a null or empty filter gives the bare action.
			filterSuffix = b.getString("filter");
			if (filterSuffix != null && filterSuffix.length() > 0) {
				filterSuffix = "." + filterSuffix;
			} else {
				filterSuffix = "";
			}

			if (b.containsKey("themecode")) {
				final String themeCode = b.getString("themecode");
				final String appcode_f = appcode;
				final String filter = "iec.ias.IAS_RESPONSE" + filterSuffix;
		        if(GeneralProduct.mSQL.getDataByMainPrpt(themeCode)!=null&&GeneralProduct.allImage(themeCode)){
		        	context.sendBroadcast(new Intent(filter).putExtra("loaddone", true));
		        	return;
		        }
				// Sent before any fetch, so a listener hears iasfound first and loaddone
				// afterwards.
				context.sendBroadcast(
						new Intent(filter).putExtra("iasfound", true).putExtra(
								"themecode", themeCode));
				
				// Without an app code no request is made, and control falls through to the
				// loaddone false reply after iasfound was already sent.
				if (appcode != null && appcode.length() > 0) {
					// The network call and parsing run on a separate thread because onReceive
					// returns right away.
					new Thread(new Runnable() {

						@Override
						public void run() {
							Node request = new Node("Project-Request");
							String IMEI = ((TelephonyManager) context
									.getSystemService(Context.TELEPHONY_SERVICE))
									.getDeviceId();
							String PHONE_NUMBER = ((TelephonyManager) context
									.getSystemService(Context.TELEPHONY_SERVICE))
									.getLine1Number();
							request.addChildren("imei", IMEI);
							request.addChildren("hpnumber", PHONE_NUMBER);
							request.addChildren("appcode", appcode_f);
							request.addChildren("themecode", themeCode);
							String xml = XMLParser
									.sendXML(server, request.trim());
							IASProductHandler handler = new IASProductHandler(
									IASProductHandler.theme_list) {
								@Override
								public String getListElement() {
									return "List";
								}
							};
							// An empty response skips parsing and ends at the loaddone false
							// reply.
							if (xml.length() > 0) {
								XMLParser.parse(xml, handler);
								if (handler.isStatusSuccess()
										&& handler.getResultCount() > 0) {
									for (int i = 0; i < handler
											.getResultCount(); i++) {
										String[] strings = handler
												.getResultAtIndex(i);
										// Only the first non-empty row is used; the return skips
										// the trailing false reply, leaving the loader callback to
										// send the outcome.
										if (strings.length > 0) {
											ThemeItem item = ThemeItem.generateThemeBy(context, strings);
											if (imbl == null) {
												imbl = new ImageBackgroundLoader(
														context);
											}
											item.addToImageLoad(imbl, true,
													new ImageBackgroundLoader.BGLoadDoneListener() {
														@Override
														public void onBGLoadDone(
																String url,
																boolean loadDone) {
															ULog.debug("======= on BGLoadDone "
																	+ loadDone
																	+ " " + url);
															context.sendBroadcast(new Intent(
																	filter)
																	.putExtra(
																			"loaddone",
																			loadDone));
														}
													});
											return;
										}
									}
								}
							}
							context.sendBroadcast(new Intent(
									filter).putExtra(
									"loaddone", false));
						}
					}).start();
					
					// Returning here keeps the false reply below from being sent while the thread
					// is still working.
					return;
				}
			}
		}
		
		context.sendBroadcast(new Intent("iec.ias.IAS_RESPONSE" + filterSuffix).putExtra(
				"loaddone", false));
	}
}
