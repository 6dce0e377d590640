/*
 * Runs a cross-promotion ad layer inside an app. Static setup reads the app code from manifest
 * meta-data and opens the promo, notification, more-app and download-record tables. It also caches
 * the screen size, device ids, language and SIM country that every server request carries. An
 * instance bound to an Activity fetches promo lists on a worker thread, falls back to cached rows
 * after five seconds, and passes each ad's bitmap through a PromoBitmapListener that builds either
 * a popup dialog or clickable icon and banner views. Clicks open an installed app, a store page or
 * a URL, and markcode URLs are recorded and synced with the statistics server in stages.
 */
package iec.adcrosssell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;

import iec.adcross.R;
import iec.utils.IEC_NetworkStatusChecker;
import iec.utils.ImageBackgroundLoader;
import iec.utils.ULog;
import iec.utils.Utils;
import iec.utils.UtilsMrkt;
import iec.utils.sql.MyIECSQLDatabase;
import iec.utils.xml.Node;
import iec.utils.xml.SimpleHandler;
import iec.utils.xml.XMLHandler;
import iec.utils.xml.XMLParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class AdCrossSell {
	/**
	 * Root element name of every request that getBasicNode builds.
	 */
	private final static String REQUEST_CODE = "Project-Request";

	/**
	 * use function getAppCode(Context context); to get appcode, it will init the appcode when called
	 */
	private static String APP_CODE = "";
	/**
	 * Filled by initPhoneDatas and sent in every request; stays empty until that method has run
	 * once.
	 */
	private static String IMEI = "";
	private static String PHONE_NUMBER = "";

	/**
	 * Location codes are sent as "location" in the promo request and stored in the promo table's
	 * location column. processDatas also uses them to choose which image column to load.
	 */
	public static final int PROMO_LOCATION_ICON = 0;
	public static final int PROMO_LOCATION_POPUP = 1;
	public static final int PROMO_LOCATION_BANNER = 2;
	/**
	 * Values sent as "orderby" in the promo request; every call in this class passes
	 * ORDER_BY_TIME_LATEST.
	 */
	public static final int ORDER_BY_TIME_EARLIEST = 0;
	public static final int ORDER_BY_TIME_LATEST = 1;
	public static final int ORDER_BY_NAME_DECEND = 2;

	/**
	 * Values of an ad's downloadurltype. downloadApp treats "4" as a markcode URL and "1" as a
	 * store package, and opens anything else as a plain URL.
	 */
	public static final String URL_TYPE_PKG = "1";
	public static final String URL_TYPE_DOWN = "2";
	public static final String URL_TYPE_OPEN = "3";
	public static final String URL_TYPE_NEVERBLUE = "4";
	public static final String URL_TYPE_OPEN_ACTIVITY = "5";
	/**
	 * Stage levels for sendDownloadUpdateRecord. They are cumulative: a status of 3 also reports
	 * the download and install stages as finished.
	 */
	public static final int DOWN_STATUS_FINISH = 1;
	public static final int DOWN_STATUS_INSTALL = 2;
	public static final int DOWN_STATUS_OPEN = 3;

	// 0初始
	// 1成功
	// 2失败
	// 3正在发送
	public static final String SYNC_STATUS_INIT = "0";
	/**
	 * Per-stage sync states of a download record. Only INIT and FAILED cause a send; SENDING is
	 * set before a request starts so that the same stage is not sent twice at once.
	 */
	public static final String SYNC_STATUS_SUCCESS = "1";
	public static final String SYNC_STATUS_FAILED = "2";
	public static final String SYNC_STATUS_SENDING = "3";

	/**
	 * Placeholder in a download URL that generateUrlWithMarkcodeAndSendRecord replaces with a
	 * newly generated markcode.
	 */
	public final static String MARK_CODE_REPLACE = "{markcode}";

	/**
	 * processDatas and loadPromoDatas call this from worker threads: first the count, then one
	 * bitmap per index. A null bitmap means the ad is not shown this time. One load can report
	 * twice, first with isCache true and then false.
	 */
	interface PromoBitmapListener {
		public void onRetriveBitmapCount(int number, boolean isCache);

		public void onRetriveBitmap(int index, Bitmap bit, String ad_id, boolean isCache);
	}

	/**
	 * Reference width for scaling images: scale = screenW / 540, so a 1080-pixel screen gives 2.0
	 * and a 720-pixel screen gives about 1.33.
	 */
	private final static int STANDARD_WIDTH = 540;

	/**
	 * Subfolders under ADCP_SD_PATH. Each ad's image is stored there as a file named by its ad id.
	 */
	static String FOLDER_NAME_POPUP = "popup";
	static String FOLDER_NAME_ICON = "icon";
	static String FOLDER_NAME_BANNER = "banner";
	static String FOLDER_NAME_NOTI = "noti";
	static String FOLDER_NAME_MOREAPPS = "moreapps";

	/**
	 * Fill colour passed to the background image loader with every queued download.
	 */
	public static final int DEFAULT_BG_COLOR = Color.parseColor("#878787");

	final static String URL_GETMORE = "https://ads.example/project/ias/adapplist.html";
	final static String URL_PROMO = "https://ads.example/project/ias/adpromolist.html";
	final static String URL_NOTI = "https://ads.example/project/ias/adnotificatoinlist.html";
	final static String URL_DOWNLOAD_BEGIN = "https://ads.example/project/ias/addown.html";
	final static String URL_DOWNLOAD_UPDATE = "https://ads.example/project/ias/addownupdate.html";
	/**
	 * Built once when the class loads, from the external storage directory.
	 */
	public static final String ADCP_SD_PATH = Environment.getExternalStorageDirectory().getPath() + "/.iec/adcross/";

	/**
	 * Shared download-record table keyed by markcode. initDLRSQL and getRecordSQL create it again
	 * when it is null or closed.
	 */
	static AdDataDLRecordSQL dlrSQL;

	Activity activity;
	SharedPreferences sPref;
	/**
	 * Non-null only after showFullScreen(true); processDatas then appends one log line per ad to
	 * it.
	 */
	StringBuffer sb = null;
	/**
	 * Downloads ad images that are not yet on disk and writes them under ADCP_SD_PATH.
	 */
	ImageBackgroundLoader mibl;

	/**
	 * Both stay 0 until initPhoneDatas runs. A change in either value makes that method refresh
	 * the device data. screenW also sets the default image scale.
	 */
	static int screenW = 0;
	static int screenH = 0;
	static String COUNTRY_ISO = "";
	static String LANGUAGE_ISO = "";

	/**
	 * Maps a theme code to the progress of a getIASThemeIntent wait: 0 waiting, 1 found, 2 loaded,
	 * 3 failed. Removing the key ends that wait. It is synchronized because broadcast receivers
	 * write it while a worker thread polls it.
	 */
	static Map<String, Integer> receiverMap = Collections.synchronizedMap(new HashMap<String, Integer>());

	/**
	 * get appcode
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppCode(Context context) {
		// Reads the "iec.adcrosssell.appcode" meta-data once and caches it in APP_CODE. If the
		// package lookup fails, the value stays empty and the next call tries again.
		if (APP_CODE == null || APP_CODE.length() == 0) {
			try {
				APP_CODE = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("iec.adcrosssell.appcode");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return APP_CODE;
	}

	static AdDataDLRecordSQL getRecordSQL(Context context) {
		// Returns the shared record table, opening a new one when there is none yet or the old one
		// has been closed.
		if (dlrSQL == null || !(dlrSQL.isOpen()))
			dlrSQL = new AdDataDLRecordSQL(context);
		return dlrSQL;
	}

	/**
	 * init DLRSQL
	 * 
	 * @param context
	 */
	static void initDLRSQL(Context context) {
		if (dlrSQL == null || !(dlrSQL.isOpen()))
			dlrSQL = new AdDataDLRecordSQL(context);
	}

	/**
	 * init iec ads platform before use it
	 * 
	 * @param context
	 */
	public static void initIECAdPlatform(Context context) {
		// Order matters here. confirmAllDownloadRecord reads dlrSQL, which initDLRSQL opens. Its
		// requests carry the app code and phone data that the earlier calls set.
		getAppCode(context);
		AdDataPromo.initSQL(context);
		AdDataNoti.initSQL(context);
		AdDataMoreApp.initSQL(context);
		initDLRSQL(context);
		initPhoneDatas(context);

		confirmAllDownloadRecord(context);
	}

	/**
	 * init phone related datas
	 * 
	 * @param context
	 */
	public static void initPhoneDatas(Context context) {
		// The device ids, language and country are refreshed only when the screen size differs
		// from the cached one. On the first call screenW is 0, so a 1080-wide screen always
		// triggers the refresh.
		int w = Utils.getSupportScreenWidth(context);
		int h = Utils.getSupportScreenHeight(context);
		if (screenW != w || screenH != h) {
			screenW = w;
			screenH = h;

			IMEI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			PHONE_NUMBER = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();

			// Any language code containing "th" maps to "th", one containing "zh" maps to "cn",
			// and all others map to "en". processDatas uses this value to pick localized image
			// columns.
			String lang = Locale.getDefault().getLanguage();
			if (lang.contains("th"))
				LANGUAGE_ISO = "th";
			else if (lang.contains("zh"))
				LANGUAGE_ISO = "cn";
			else
				LANGUAGE_ISO = "en";

			COUNTRY_ISO = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
		}
	}

	/**
	 * test IAS related apis
	 */
	public static void testCountry(String country) {
		// Overrides the country sent in requests. It lasts until initPhoneDatas next sees a
		// changed screen size.
		COUNTRY_ISO = country;
	}

	/**
	 * test IAS related apis
	 */
	public static void testLanguage(String language) {
		LANGUAGE_ISO = language;
	}

	/**
	 * show iec more applications page
	 * 
	 * @param context
	 */
	public static void showIECMoreApps(Context context) {
		context.startActivity(new Intent(context, GetmoreAPP.class));
	}

	/**
	 * show iec feedback page
	 * 
	 * @param context
	 */
	public static void showIECFeedback(Context context) {
		context.startActivity(new Intent(context, FeedbackAct.class));
	}

	/**
	 * construct AdCrossSell instance
	 * 
	 * @param activity
	 */
	public AdCrossSell(Activity activity) {
		this.activity = activity;
		// Falls back to the app code in the string resources when the meta-data has not been read
		// yet.
		if (APP_CODE == null || APP_CODE.length() == 0)
			APP_CODE = activity.getString(R.string.iec_app_code_adcross);
		mibl = new ImageBackgroundLoader(this.activity);
		// Holds one counter per ad id: how many times a popup has been offered. A value of -1
		// marks an ad that has been clicked.
		sPref = this.activity.getSharedPreferences("popup_show_up_count", Context.MODE_PRIVATE);
		EasyTracker.getInstance().setContext(activity);
	}

	/**
	 * load more app datas in background
	 */
	public void loadIECMoreAppsDatas() {
		GetmoreAPP.updateInBG(activity);
	}

	/**
	 * show Notification
	 */
	public void showNotification() {
		try {
			activity.startService(new Intent(activity, AdNotificationService.class));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * show full screen ad
	 * 
	 * @param testMode
	 *            collect the log information in a buffer
	 */
	public void showFullScreen(boolean testMode) {
		if (testMode) {
			sb = new StringBuffer();
		}
		// Loads popup ads with no limit. The listener shows at most one popup per call, and every
		// ad it sees advances its counter, shown or not. For example, a times list of "1,5" gives
		// presets {0,4}: try 0 shows the popup, tries 1 to 3 return null, and try 4 shows it
		// again.
		loadPromoDatas(new PromoBitmapListener() {

			boolean ad_already_shown = false;

			@Override
			public void onRetriveBitmapCount(int number, boolean isCache) {
			}

			@Override
			public void onRetriveBitmap(int index, final Bitmap bitmap, final String ad_id, boolean isCache) {
				// The counter is read here, before the post, so the value written later is this
				// read plus one.
				final int count = sPref.getInt(ad_id, 0);
				ULog.debug("==== popup " + ad_id + " bit<" + (bitmap != null) + "> ");
				if (activity == null || activity.isFinishing())
					return;
				if (null != bitmap) {
					// check if any ads has shown before
					if (ad_already_shown) {
						return;
					}
					ad_already_shown = true;
					final String downloadUrl = AdDataPromo.mSQL.getDataByMainPrpt(ad_id, "downloadurl");
					// Theme-opening ads resolve their intent on this listener thread, because
					// getIASThemeIntent can block for minutes. When it returns null, a click on
					// the popup falls back to downloadApp.
					if (downloadUrl != null && downloadUrl.startsWith("open")) {
						final Intent intent = getIASThemeIntent(activity, downloadUrl);
						new Handler(activity.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (activity.isFinishing())
									return;
								showNewAppPopup(ad_id, bitmap, intent);

								// The check keeps the clicked marker -1 from being turned back
								// into a positive count.
								if (count >= 0)
									sPref.edit().putInt(ad_id, count + 1).commit();
							}
						});
					} else {
						new Handler(activity.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (activity.isFinishing())
									return;
								showNewAppPopup(ad_id, bitmap);

								if (count >= 0) {
									sPref.edit().putInt(ad_id, count + 1).commit();
								}
							}
						});
					}
				} else {
					// With no bitmap the counter still advances, so the next showFullScreen call
					// moves toward the next preset try.
					if (count >= 0) {
						sPref.edit().putInt(ad_id, count + 1).commit();
					}
				}

			}
		}, screenW / (float) STANDARD_WIDTH, 0, AdCrossSell.PROMO_LOCATION_POPUP, ORDER_BY_TIME_LATEST, FOLDER_NAME_POPUP);
	}

	private void showNewAppPopup(final String ad_id, Bitmap bitmap) {
		showNewAppPopup(ad_id, bitmap, null);
	}

	/**
	 * Callers post this to the main thread. A click does nothing without a network. Otherwise it
	 * opens the given intent, or downloadApp with channel "pop_up", sends an analytics event and
	 * sets the counter to -1. After that, processDatas never returns a bitmap for this ad again.
	 */
	private void showNewAppPopup(final String ad_id, Bitmap bitmap, final Intent intent) {
		View popupView = View.inflate(activity, R.layout.ad_cross_popup_dialog, null);
		ImageView iv = (ImageView) popupView.findViewById(R.id.popup_image);
		iv.setImageBitmap(bitmap);

		final AlertDialog ad = new AlertDialog.Builder(activity).setView(popupView).setCancelable(true).create();

		popupView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ad != null && ad.isShowing())
					ad.cancel();
			}
		});
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isNetworkAvailable(v.getContext())) {
					Utils.notifyNetworkSet(v.getContext());
					return;
				}

				String pkgName = AdDataPromo.mSQL.getDataByMainPrpt(ad_id, "packagecode");
				String downloadUrl = AdDataPromo.mSQL.getDataByMainPrpt(ad_id, "downloadurl");
				String url_type = AdDataPromo.mSQL.getDataByMainPrpt(ad_id, "downloadurltype");
				ULog.debug("====popup click " + ad_id + " pkgName<" + pkgName + "> <" + downloadUrl + "> <" + url_type + ">");
				if (intent != null) {
					ULog.debug("startActivity intent " + intent);
					activity.startActivity(intent);
				} else {
					downloadApp(activity, ad_id, pkgName, downloadUrl, url_type, "pop_up");
				}

				EasyTracker.getTracker().sendEvent("new_app_popup", "click", AdDataPromo.mSQL.getDataByMainPrpt(ad_id, "enname"), 1L);
				sPref.edit().putInt(ad_id, -1).commit();
				ad.cancel();

			}
		});

		ad.show();
		View pv = popupView;
		// Clears the background of the popup view and of each parent up to the root, so only the
		// image shows. The walk also stops when a parent cannot be cast to ViewGroup.
		pv.setBackgroundColor(Color.alpha(0));
		while (pv.getParent() != null) {
			try {
				pv = (ViewGroup) pv.getParent();
			} catch (Exception e) {
				break;
			}
			pv.setBackgroundColor(Color.alpha(0));
		}
	}

	static void downloadApp(Context context, final String ad_id, String pkgName, String downloadUrl, String url_type, String channelEnd) {
		try {
			// An installed package, including this app itself, is launched instead of being
			// downloaded. Package names of one character or fewer skip this check. Any exception
			// is swallowed, so a failed click does nothing visible.
			if (pkgName != null && pkgName.length() > 1) {
				if (context.getPackageName().equalsIgnoreCase(pkgName)) {
					ULog.debug("ad cross start self act here " + pkgName);
					context.startActivity(context.getPackageManager().getLaunchIntentForPackage(pkgName));
					return;
				} else if (Utils.checkApkExist(context, pkgName)) {
					ULog.debug("ad cross start diff act here " + pkgName);
					context.startActivity(context.getPackageManager().getLaunchIntentForPackage(pkgName));
					return;
				}
			}
			if (URL_TYPE_NEVERBLUE.equalsIgnoreCase(url_type)) {
				// For this type the markcode is substituted and its download record is stored and
				// synced before the URL is opened.
				String[] data = generateUrlWithMarkcodeAndSendRecord(context, ad_id, downloadUrl, channelEnd);
				ULog.debug("URL_TYPE_NEVERBLUE download url = " + data[0]);
				UtilsMrkt.openURL(context, data[0]);
			} else if (URL_TYPE_PKG.equalsIgnoreCase(url_type)) {
				ULog.debug("URL_TYPE_PKG download " + pkgName);
				// channelEnd is passed to wrapPackageForChannel along with the package name before
				// the store page opens.
				UtilsMrkt.goToApps(context, UtilsMrkt.wrapPackageForChannel(context, pkgName, channelEnd));
			} else {
				ULog.debug("URL_TYPE_OTHER download " + downloadUrl);
				UtilsMrkt.openURL(context, downloadUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapts an IconBitListener. Each usable bitmap becomes a clickable BannerImageView. Ads for
	 * this app's own package that are not "open" URLs, and missing or recycled bitmaps, get an
	 * empty ImageView instead, so every index is filled. With useCache, cached rows are reported
	 * first and the network load still follows.
	 */
	private void retriveCustomIconOrBanner(final float scale, final IconBitListener ibl, final String folderName, final int location, final boolean useCache) {
		final PromoBitmapListener cil = new PromoBitmapListener() {
			@Override
			public void onRetriveBitmapCount(int number, boolean isCache) {
				ibl.onRetriveImageCount(number, isCache);
			}

			@Override
			public void onRetriveBitmap(final int index, Bitmap bit, final String ad_id, final boolean isCache) {
				if (activity == null || activity.isFinishing())
					return;
				String pkgName = AdDataPromo.mSQL.getDataByMainPrpt(ad_id, "packagecode");
				final String downloadUrl = AdDataPromo.mSQL.getDataByMainPrpt(ad_id, "downloadurl");
				// Theme-opening ads are always kept; any other ad is kept only when its package
				// differs from this app's package.
				if ((downloadUrl != null && downloadUrl.startsWith("open")) || !activity.getPackageName().equalsIgnoreCase(pkgName)) {
					if (null != bit && !bit.isRecycled()) {
						String downloadUrlType = AdDataPromo.mSQL.getDataByMainPrpt(ad_id, "downloadurltype");
						final Intent clickIntent;

						if (downloadUrl != null && downloadUrl.startsWith("open")) {
							clickIntent = AdCrossSell.getIASThemeIntent(activity, downloadUrl);
						} else {
							// Other ads open GetmoreAPP with extras that describe the click,
							// marked as a cross_icon click.
							clickIntent = new Intent(activity, GetmoreAPP.class);
							clickIntent.putExtra("ad_id", ad_id);
							clickIntent.putExtra("downloadurltype", downloadUrlType);
							clickIntent.putExtra("packagecode", pkgName);
							clickIntent.putExtra("downloadurl", downloadUrl);
							clickIntent.putExtra("click", "1");
							clickIntent.putExtra("ad_type", "cross_icon");
						}
						final Bitmap bitmap = bit;
						// The image view is built and handed over on the main thread. The
						// empty-view branches below call ibl on the current worker thread instead.
						new Handler(activity.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								ImageView iv = new BannerImageView(activity);
								iv.setImageBitmap(bitmap);
								iv.setContentDescription(downloadUrl);
								iv.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (clickIntent != null)
											v.getContext().startActivity(clickIntent);
									}
								});
								ibl.onRetriveImage(index, iv, isCache);
							}
						});
					} else {
						ibl.onRetriveImage(index, new ImageView(activity), false);
					}
				} else {
					ibl.onRetriveImage(index, new ImageView(activity), false);
				}
			}
		};

		if (useCache) {
			// Cached rows are queried, and their count reported, on the caller's thread before any
			// image work starts.
			final List<String> localPromos = AdDataPromo.mSQL.getAllId(null, false, "location=?", new String[] { String.valueOf(location) });

			ibl.onRetriveImageCount(localPromos.size(), true);

			// off the caller's thread: an ad that opens a theme waits for the store's answer
			new Thread(new Runnable() {
				@Override
				public void run() {
					int index = 0;
					for (String promo_id : localPromos) {
						String[] datas = AdDataPromo.mSQL.getDataByMainPrpt(promo_id);
						processDatas(datas, cil, folderName, location, scale, index, true);
						index++;
					}
				}
			}).start();
		}

		// The network load runs whether or not the cache was used.
		loadPromoDatas(cil, scale, 0, location, ORDER_BY_TIME_LATEST, folderName);
	}

	/**
	 * retrive custom banner, scaled relative to a standard width of 540
	 * 
	 * @param scale
	 * @param ibl
	 * @param useCache
	 */
	public void retriveCustomBanner(final float scale, final IconBitListener ibl, boolean useCache) {
		retriveCustomIconOrBanner(scale, ibl, FOLDER_NAME_BANNER, AdCrossSell.PROMO_LOCATION_BANNER, useCache);
	}

	public void retriveCustomBanner(final IconBitListener cil, boolean useCache) {
		// When the width is exactly 540 the scale is 1; otherwise it is screenW / 540, for example
		// 720 / 540 ≈ 1.33.
		if (screenW != STANDARD_WIDTH)
			retriveCustomBanner(screenW / (float) STANDARD_WIDTH, cil, useCache);
		else
			retriveCustomBanner(1, cil, useCache);
	}

	/**
	 * Uses no cached rows; only the network load runs.
	 */
	public void retriveCustomBanner(final IconBitListener cil) {
		retriveCustomBanner(cil, false);
	}

	public void retriveCustomIcon(final float scale, final IconBitListener ibl, boolean useCache) {
		retriveCustomIconOrBanner(scale, ibl, FOLDER_NAME_ICON, AdCrossSell.PROMO_LOCATION_ICON, useCache);
	}

	public void retriveCustomIcon(final IconBitListener cil) {
		retriveCustomIcon(cil, false);
	}

	public void retriveCustomIcon(final IconBitListener cil, boolean useCache) {
		if (screenW != STANDARD_WIDTH)
			retriveCustomIcon(screenW / (float) STANDARD_WIDTH, cil, useCache);
		else
			retriveCustomIcon(1, cil, useCache);
	}

	/**
	 * Runs only if the network checker reports a connection. On a worker thread it reads the
	 * cached ids for this location and sends the promo request. A watchdog serves the cached rows
	 * if no answer arrives within five seconds. timeout, loaded and localCacheHandled tell the two
	 * threads which of them handles the ads.
	 */
	private void loadPromoDatas(final PromoBitmapListener cil, final float scale, final int limit, final int location, final int orderby, final String folder) {
		IEC_NetworkStatusChecker.CheckIfNetworkAvlb(activity, new Handler(activity.getMainLooper()), new IEC_NetworkStatusChecker.DoIfNetwork() {
			public void toDo() {
				new Thread(new Runnable() {
					boolean timeout = false;
					boolean loaded = false;
					boolean localCacheHandled = false;

					@Override
					public void run() {
						final List<String> localPromos = AdDataPromo.mSQL.getAllId(null, false, "location=?", new String[] { String.valueOf(location) });
						// The watchdog starts only when there is something cached to show.
						if (localPromos.size() > 0)
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(5000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// loaded is set when a non-empty reply has arrived, and then
									// the cache round is skipped.
									if (!loaded && !timeout) {
										timeout = true;
										try {
											cil.onRetriveBitmapCount(localPromos.size(), true);
											if (localPromos.size() > 0) {
												for (int i = 0; i < localPromos.size(); i++) {
													String[] datas = AdDataPromo.mSQL.getDataByMainPrpt(localPromos.get(i));
													processDatas(datas, cil, folder, location, scale, i, true);
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										localCacheHandled = true;
									}
								}
							}).start();

						Node request = getBasicNode(activity);
						request.addChildren("orderby", orderby);
						request.addChildren("location", location);
						if (limit > 0) {
							request.addChildren("limit", limit);
						}
						try {
							String xml = request.trim();
							String xmlContent = XMLParser.sendXML(URL_PROMO, xml);
							if (xmlContent != null && xmlContent.length() > 0) {
								// If the watchdog already fired, this waits in 100 ms steps until
								// it has finished the cache round, so the two rounds do not
								// interleave. Otherwise it sets loaded, which stops the watchdog.
								if (timeout) {
									while (!localCacheHandled) {
										Thread.sleep(100);
									}
								} else {
									loaded = true;
								}
								PromoListHandler handler = new PromoListHandler();
								XMLParser.parse(xmlContent, handler);
								if (handler.isStatusSuccess() && handler.getResultCount() > 0) {
									// For icons and banners the cached rows of this location are
									// deleted before the new ones are stored. Popup rows are left
									// in place.
									if (PROMO_LOCATION_POPUP != location) {
										for (String promo_id : localPromos) {
											AdDataPromo.mSQL.deleteDatas(promo_id);
										}
									}
									cil.onRetriveBitmapCount(handler.getResultCount(), false);
									for (int i = 0; i < handler.getResultCount(); i++) {
										String[] datas = handler.getResultAtIndex(i);
										if (PROMO_LOCATION_POPUP != location) {
											// Non-popup ids get a location suffix, so "12" at the
											// banner location becomes "12_2". Each location then
											// keeps its own row and image file.
											String s = datas[0];
											datas[0] = s + "_" + String.valueOf(location);
										}
										// After a cache round at the popup location, the network
										// rows only refresh the table and no second popup round
										// starts.
										if (timeout && PROMO_LOCATION_POPUP == location) {
											if (datas[0].length() > 0)
												AdDataPromo.mSQL.updateDatas(datas[0], datas);
										} else {
											processDatas(datas, cil, folder, location, scale, i, false);
										}
									}
									return;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A failed request, an empty or unsuccessful reply, or zero results all
						// end in a count of 0 with isCache false.
						cil.onRetriveBitmapCount(0, false);
					}
				}).start();
			}
		}, false);
	}

	/**
	 * Stores the row, chooses the image URL and decides whether to hand back a bitmap. Column 0 is
	 * the ad id and 2 is the icon image. Banners use 3, 5 or 7 and popups use 4, 6 or 8, by
	 * language: default, cn, th. Column 9 is logged, and column 20 lists the tries on which a
	 * popup shows.
	 */
	private void processDatas(String[] datas, PromoBitmapListener cil, String folder, int location, float scale, int index, boolean isCache) {
		if (datas != null) {
			String ad_id = datas[0];

			// The row is upserted first so that clicks can later look up its fields by ad id.
			AdDataPromo.mSQL.updateDatas(ad_id, datas);
			String url = null;
			if (location == AdCrossSell.PROMO_LOCATION_BANNER) {
				if ("th".equalsIgnoreCase(LANGUAGE_ISO) && datas[7] != null && datas[7].length() > 0)
					url = datas[7];
				else if ("cn".equalsIgnoreCase(LANGUAGE_ISO) && datas[5] != null && datas[5].length() > 0)
					url = datas[5];
				else
					url = datas[3];
			} else if (location == AdCrossSell.PROMO_LOCATION_POPUP) {
				if ("th".equalsIgnoreCase(LANGUAGE_ISO) && datas[8] != null && datas[8].length() > 0)
					url = datas[8];
				else if ("cn".equalsIgnoreCase(LANGUAGE_ISO) && datas[6] != null && datas[6].length() > 0)
					url = datas[6];
				else
					url = datas[4];
			} else {
				url = datas[2];
			}

			int count = sPref.getInt(ad_id, 0);
			String type = "popup";
			if (location == PROMO_LOCATION_BANNER) {
				type = "banner";
			} else if (location == PROMO_LOCATION_ICON) {
				type = "icon";
			}
			String str = "adcross <" + (isCache ? "Cache" : "Network") + ":AD> <" + datas[9] + "> is " + type + " at <" + datas[20] + "> times. This is the <" + (count + 1) + "> try.";
			if (null != sb) {
				sb.append(str);
				if (count < 0)
					sb.append(" It has been clicked." + " Won's be shown any more.");
				sb.append("\n");
			}
			ULog.debug(str);
			// Each listed try n becomes n - 1, because the counter starts at 0. For example, "1,3"
			// gives [0,2]. Entries that are not numbers are skipped. With no valid entry, the
			// defaults [1,10] apply: the second and the eleventh try.
			List<Integer> popup_preset_counts = new ArrayList<Integer>();
			if (null != datas[20] && datas[20].length() > 0) {
				String[] countsStr = datas[20].split(",");
				for (int i = 0; i < countsStr.length; i++) {
					try {
						int time_to_popup = Integer.parseInt(countsStr[i]);
						popup_preset_counts.add(time_to_popup - 1);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			if (popup_preset_counts.size() == 0) {
				popup_preset_counts.add(1);
				popup_preset_counts.add(10);
			}

			if (count < 0) {
				// after the pop-up been clicked, never shown any more
				cil.onRetriveBitmap(index, null, ad_id, isCache);
			} else if (location == AdCrossSell.PROMO_LOCATION_POPUP && !popup_preset_counts.contains(count)) {
				cil.onRetriveBitmap(index, null, ad_id, isCache);
				mibl.addToLoadQuene(ADCP_SD_PATH + folder + "/" + ad_id, url, AdCrossSell.DEFAULT_BG_COLOR);
			} else {
				// Due popups, icons and banners use the file on disk. If there is none, it is
				// downloaded and the callback gets the decoded result, which can be null when the
				// download fails.
				final Bitmap bit = BitmapFactory.decodeFile(ADCP_SD_PATH + folder + "/" + ad_id);
				if (null != bit) {
					cil.onRetriveBitmap(index, bit, ad_id, isCache);
				} else {
					mibl.addToLoadQuene(ADCP_SD_PATH + folder + "/" + ad_id, url, new ImageBackgroundLoader.BGLoadDoneListener() {
						@Override
						public void onBGLoadDone(String path, boolean success) {
							Bitmap bit = BitmapFactory.decodeFile(path);
							cil.onRetriveBitmap(index, bit, ad_id, isCache);
						}
					}, AdCrossSell.DEFAULT_BG_COLOR);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private Bitmap getScaleBitmap(String path, float scale) {
		Bitmap bitmap = null;

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			if (0 == opts.outWidth) {
				return null;
			}
			int w = (int) (opts.outWidth * scale);
			int h = (int) (opts.outHeight * scale);
			opts.inJustDecodeBounds = false;
			int inSampleSize = (int) (1 / scale);
			if (inSampleSize > 1) {
				opts.inSampleSize = inSampleSize;
				Bitmap temp = bitmap = BitmapFactory.decodeFile(path, opts);
				if (scale != 1)
					bitmap = createScaleBit(bitmap, w, h);
				if (null == bitmap) {
					bitmap = temp;
				}
			} else {
				bitmap = BitmapFactory.decodeFile(path, opts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Returns null when scaling throws or runs out of memory.
	 */
	private static Bitmap createScaleBit(Bitmap bit, int w, int h) {
		try {
			return Bitmap.createScaledBitmap(bit, w, h, false);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses the promo reply into rows whose columns follow AdDataPromoSQL.sub_datas, so each row
	 * can go straight into updateDatas. It reads the elements found under "List".
	 */
	private class PromoListHandler extends XMLHandler {

		@Override
		public int getPropertyCount() {
			return AdDataPromoSQL.sub_datas.length;
		}

		@Override
		public String getElementAt(int index) {
			return AdDataPromoSQL.sub_datas[index];
		}

		@Override
		public String getListElement() {
			return "List";
		}

	}

	/**
	 * get basic xml node, it will add imei, phone number, country, appcode to "Project-Request" node
	 * 
	 * @param context
	 * @return basic node with appcode, country, imei, phone number
	 */
	static Node getBasicNode(Context context) {
		// Sends an empty countrycode when the SIM country is unknown. The IMEI and phone number
		// are whatever initPhoneDatas cached.
		Node node = new Node(REQUEST_CODE);
		node.addChildren("imei", AdCrossSell.IMEI);
		node.addChildren("hpnumber", AdCrossSell.PHONE_NUMBER);
		if (COUNTRY_ISO != null && COUNTRY_ISO.length() > 0) {
			node.addChildren("countrycode", COUNTRY_ISO);
		} else {
			node.addChildren("countrycode", "");
		}
		node.addChildren("appcode", getAppCode(context));
		return node;
	}

	/**
	 * generate markcode(time + 5 random chars) and markcode needed url
	 * 
	 * @param context
	 * @param ad_id
	 * @param downloadUrl
	 * @param position
	 * @return { downloadUrl, markcode }
	 */
	public static String[] generateUrlWithMarkcodeAndSendRecord(Context context, String ad_id, String downloadUrl, String position) {
		String markcode = "";
		// Without the placeholder, no record is created and the URL comes back unchanged with an
		// empty markcode.
		if (downloadUrl.contains(MARK_CODE_REPLACE)) {
			// Started generating markcode and record, to the staticstics server
			markcode = generateMarkcodeAndRecordAndSendToIECServer(context, ad_id, downloadUrl, position);
			downloadUrl = downloadUrl.replace(MARK_CODE_REPLACE, markcode);
			// Generated markcode and record, to the staticstics server
		}
		return new String[] { downloadUrl, markcode };
	}

	private static String generateMarkcodeAndRecordAndSendToIECServer(Context context, String ad_id, String downloadUrl, String position) {
		// try to get all datas and set to this database
		String markcode = generateMarkcode();

		String datas[] = new String[10];
		MyIECSQLDatabase adTable = AdDataPromo.mSQL.getDataByMainPrpt(ad_id) != null ? AdDataPromo.mSQL : AdDataNoti.mSQL.getDataByMainPrpt(ad_id) != null ? AdDataNoti.mSQL : AdDataMoreApp.mSQL;
		String downAppCode = adTable.getDataByMainPrpt(ad_id, "appcode");
		String uniCode = adTable.getDataByMainPrpt(ad_id, "unicode");

		String pkgName = adTable.getDataByMainPrpt(ad_id, "packagecode");

		datas[0] = downAppCode;
		datas[1] = uniCode;
		datas[2] = ad_id;
		datas[3] = position;
		datas[4] = downloadUrl;
		datas[5] = pkgName;

		// syncResult reads index 6 as the start stage and 7 to 9 as download, install and launch.
		// Marking the start stage FAILED makes the sync below send it at once.
		datas[6] = SYNC_STATUS_FAILED;
		datas[7] = SYNC_STATUS_INIT;
		datas[8] = SYNC_STATUS_INIT;
		datas[9] = SYNC_STATUS_INIT;

		dlrSQL.updateDatas(markcode, datas);

		syncResult(context, markcode, datas);

		return markcode;
	}

	/**
	 * Marks the start stage SENDING before the request. On a successful reply it marks SUCCESS and
	 * runs syncResult again on the fresh row, so pending later stages follow. An unsuccessful or
	 * empty reply marks FAILED.
	 */
	private static void sendDownloadStartRecord(final Context context, final String markcode, final String downAppCode, final String uniCode, final String position) {
		dlrSQL.updateDatas(markcode, "s_create", SYNC_STATUS_SENDING);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Node request = getBasicNode(context);
				request.addChildren("downcode", downAppCode);
				request.addChildren("markcode", markcode);
				request.addChildren("unicode", uniCode);
				request.addChildren("position", position);
				try {
					String xml = request.trim();
					String xmlContent = XMLParser.sendXML(URL_DOWNLOAD_BEGIN, xml);
					if (xmlContent != null && xmlContent.length() > 0) {
						XMLHandler handler = new SimpleHandler();
						XMLParser.parse(xmlContent, handler);
						if (handler.isStatusSuccess() && handler.getResultCount() > 0) {
							dlrSQL.updateDatas(markcode, "s_create", SYNC_STATUS_SUCCESS);
							syncResult(context, markcode, dlrSQL.getDataByMainPrpt(markcode));
							return;
						}
					}
					dlrSQL.updateDatas(markcode, "s_create", SYNC_STATUS_FAILED);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static void sendDownloadUpdateRecord(final Context context, final String markcode, final int status) {
		// Proceeds only when the record exists and the chosen stage is INIT or FAILED. It marks
		// that stage SENDING first. The stage follows the highest level: 3 is launch, 2 is
		// install, anything else is download.
		if (dlrSQL.getAllId().contains(markcode)) {
			String s_now;
			if (status >= DOWN_STATUS_OPEN) {
				s_now = dlrSQL.getDataByMainPrpt(markcode, "s_launch");
			} else if (status >= DOWN_STATUS_INSTALL) {
				s_now = dlrSQL.getDataByMainPrpt(markcode, "s_install");
			} else {
				s_now = dlrSQL.getDataByMainPrpt(markcode, "s_download");
			}

			if (SYNC_STATUS_INIT.equalsIgnoreCase(s_now) || SYNC_STATUS_FAILED.equalsIgnoreCase(s_now)) {
				if (status >= DOWN_STATUS_OPEN) {
					dlrSQL.updateDatas(markcode, "s_launch", SYNC_STATUS_SENDING);
				} else if (status >= DOWN_STATUS_INSTALL) {
					dlrSQL.updateDatas(markcode, "s_install", SYNC_STATUS_SENDING);
				} else {
					dlrSQL.updateDatas(markcode, "s_download", SYNC_STATUS_SENDING);
				}
			} else {
				return;
			}
		} else {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				Node request = getBasicNode(context);
				request.addChildren("markcode", markcode);
				// The flags are cumulative, so a status of 2 sends both downstatus and
				// installstatus.
				if (status >= DOWN_STATUS_FINISH) {
					request.addChildren("downstatus", DOWN_STATUS_FINISH);
				}
				if (status >= DOWN_STATUS_INSTALL) {
					request.addChildren("installstatus", DOWN_STATUS_FINISH);
				}
				if (status >= DOWN_STATUS_OPEN) {
					request.addChildren("openstatus", DOWN_STATUS_FINISH);
				}
				try {
					String xml = request.trim();
					String xmlContent = XMLParser.sendXML(URL_DOWNLOAD_UPDATE, xml);
					if (xmlContent != null && xmlContent.length() > 0) {
						XMLHandler handler = new SimpleHandler();
						XMLParser.parse(xmlContent, handler);
						if (handler.isStatusSuccess() && handler.getResultCount() > 0) {
							// The record is looked up again because it may have been removed while
							// the request was in flight.
							if (dlrSQL.getAllId().contains(markcode)) {
								if (status >= DOWN_STATUS_OPEN) {
									dlrSQL.updateDatas(markcode, "s_launch", SYNC_STATUS_SUCCESS);
								} else if (status >= DOWN_STATUS_INSTALL) {
									dlrSQL.updateDatas(markcode, "s_install", SYNC_STATUS_SUCCESS);
								} else {
									dlrSQL.updateDatas(markcode, "s_download", SYNC_STATUS_SUCCESS);
								}
							}
							return;
						}

					}
					if (dlrSQL.getAllId().contains(markcode)) {
						if (status >= DOWN_STATUS_OPEN) {
							dlrSQL.updateDatas(markcode, "s_launch", SYNC_STATUS_FAILED);
						} else if (status >= DOWN_STATUS_INSTALL) {
							dlrSQL.updateDatas(markcode, "s_install", SYNC_STATUS_FAILED);
						} else {
							dlrSQL.updateDatas(markcode, "s_download", SYNC_STATUS_FAILED);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * generate markcode (time + 5 random str&num)
	 * 
	 * @return time + 5 random str&num
	 */
	static String generateMarkcode() {
		// The timestamp has 12 digits plus 1 to 3 millisecond digits, because S is not padded to
		// three places. With five random characters, a markcode is 18 to 20 characters long.
		return generateTimeStamp() + generateRandomAllStrAndNum(5);
	}

	/**
	 * generate time(yyMMddHHmmssS)
	 * 
	 * @return time(yyMMddHHmmssS)
	 */
	@SuppressLint("SimpleDateFormat")
	static String generateTimeStamp() {
		SimpleDateFormat dtFormatter = new SimpleDateFormat("yyMMddHHmmssS");
		return dtFormatter.format(new Date());
	}

	/**
	 * random string with string and num
	 * 
	 * @param randStrLength
	 *            random string length
	 * @return random string
	 */
	static String generateRandomAllStrAndNum(int randStrLength) {
		// Each character is drawn independently and uniformly from this pool of letters and
		// digits.
		String randStr = "qwer1tyuiop2asdf3ghjklzx4cvbn5mQWERTYU6IOPLKJ7HGF8D0SAZXCVB9NM";
		int randNum;
		StringBuffer generateRandStr = new StringBuffer();
		Random rand = new Random();
		for (int i = 0; i < randStrLength; i++) {
			randNum = rand.nextInt(randStr.length());
			generateRandStr.append(randStr.substring(randNum, randNum + 1));
		}
		return String.valueOf(generateRandStr);
	}

	/**
	 * confirm all download records whose install status is not synced yet, and send them again
	 * 
	 * @param context
	 */
	private static void confirmAllDownloadRecord(Context context) {
		// Covers every record whose install stage is not SUCCESS. syncResult then resends
		// whichever stage is pending.
		List<String> allRecord = dlrSQL.getAllId(null, false, "s_install<>?", new String[] { SYNC_STATUS_SUCCESS });
		for (String markcode : allRecord) {
			syncResult(context, markcode, dlrSQL);
		}
	}

	static void syncResult(Context context, String markcode, AdDataDLRecordSQL dlrSQL) {
		String datas[] = dlrSQL.getDataByMainPrpt(markcode);
		if (null != datas && datas.length > 0) {
			syncResult(context, markcode, datas);
		}

	}

	static void syncResult(Context context, String markcode, String datas[]) {
		// The start stage is sent first, and later stages only after it succeeds. Among those,
		// only the highest stage marked FAILED is sent, and its cumulative flags cover the lower
		// ones. Stages still at INIT are not sent from here.
		if (SYNC_STATUS_FAILED.equalsIgnoreCase(datas[6]) || SYNC_STATUS_INIT.equalsIgnoreCase(datas[6])) {
			// = "0" or "2"
			// 0初始
			// 1成功
			// 2失败
			// 3正在发送
			sendDownloadStartRecord(context, markcode, datas[0], datas[1], datas[3]);
		} else if (SYNC_STATUS_SUCCESS.equalsIgnoreCase(datas[6])) {
			if (SYNC_STATUS_FAILED.equalsIgnoreCase(datas[9])) {
				sendDownloadUpdateRecord(context, markcode, DOWN_STATUS_OPEN);
			} else if (SYNC_STATUS_FAILED.equalsIgnoreCase(datas[8])) {
				sendDownloadUpdateRecord(context, markcode, DOWN_STATUS_INSTALL);
			} else if (SYNC_STATUS_FAILED.equalsIgnoreCase(datas[7])) {
				sendDownloadUpdateRecord(context, markcode, DOWN_STATUS_FINISH);
			}
		}
	}

	/**
	 * Parses "name:value" entries separated by ";". For example, "open:a.B;themecode:7" gives an
	 * intent for class a.B with the extra themecode=7. The open entry must come first, because the
	 * other entries are added to the intent it creates. Entries with no name before ':' are
	 * skipped.
	 */
	static Intent getIASThemeIntent(Context context, String extraData) {
		Intent intent = null;
		try {
			boolean checkRequired = false;
			Intent broadcast_intent = new Intent("iec.ias.IAS_REQUEST");
			broadcast_intent.putExtra("from_pkg", context.getPackageName());
			String themeCode = "";
			if (extraData != null && extraData.length() > 0) {
				String[] extraDatas = extraData.split(";");
				for (int i = 0; i < extraDatas.length; i++) {
					if (extraDatas[i] != null) {
						int markI = extraDatas[i].indexOf(":");
						if (markI > 0) {
							String name = extraDatas[i].substring(0, markI);
							String data = "";
							if (markI < extraDatas[i].length() - 1)
								data = extraDatas[i].substring(markI + 1);
							if ("open".equalsIgnoreCase(name)) {
								Class targetClass = context.getClassLoader().loadClass(data);
								if ("iec.ias.IASDetailActivity".equalsIgnoreCase(data)) {
									checkRequired = true;
								}
								intent = new Intent(context, targetClass);
							} else {
								intent.putExtra(name, data);
								if (name.equalsIgnoreCase("themecode")) {
									themeCode = data;
								}
								// For the detail activity, entries after the open entry also go
								// into the request broadcast.
								if (checkRequired) {
									broadcast_intent.putExtra(name, data);
								}
							}
						}
					}
				}
			}
			// Blocks the calling thread and polls every 50 ms. It returns null when the entry
			// disappears, after 120 s with no "found" reply, or when loading fails. It returns the
			// intent when loading succeeds, or after 600 s in the found state. The receiver is
			// unregistered on every exit.
			if (checkRequired) {
				// A second call with the same theme code shares this entry and resets it to 0.
				receiverMap.put(themeCode, 0);
				final String capturedThemeCode = themeCode;
				BroadcastReceiver mReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						Bundle b = intent.getExtras();
						if (b != null) {
							if (b.containsKey("iasfound")) {
								receiverMap.put(capturedThemeCode, 1);
							} else if (b.containsKey("loaddone"))
								if (b.getBoolean("loaddone")) {
									receiverMap.put(capturedThemeCode, 2);
								} else {
									receiverMap.put(capturedThemeCode, 3);
								}
						}
					}
				};
				context.registerReceiver(mReceiver, new IntentFilter("iec.ias.IAS_RESPONSE"));
				context.sendBroadcast(broadcast_intent);
				int status = 0;
				long start = System.currentTimeMillis();
				while (true) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (!receiverMap.containsKey(themeCode)) {
						// already has shown
						context.unregisterReceiver(mReceiver);
						return null;
					}
					status = receiverMap.get(themeCode);
					// status = 0 wait search start
					if (status == 0) {
						if (System.currentTimeMillis() - start > 120000) {
							receiverMap.remove(themeCode);
							context.unregisterReceiver(mReceiver);
							return null;
						}
					} else if (status == 1) {
						// status = 1 searching
						if (System.currentTimeMillis() - start > 600000) {
							receiverMap.remove(themeCode);
							context.unregisterReceiver(mReceiver);
							return intent;
						}
					} else if (status == 2) {
						receiverMap.remove(themeCode);
						context.unregisterReceiver(mReceiver);
						return intent;
					} else if (status == 3) {
						receiverMap.remove(themeCode);
						context.unregisterReceiver(mReceiver);
						return null;
					}

				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return intent;
	}
}
