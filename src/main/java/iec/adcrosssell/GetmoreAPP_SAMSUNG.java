/*
 * Shows a full-screen list of more apps on Samsung builds or, when launched with a download extra,
 * acts on a notification or cross-sell click and closes. The list first shows apps stored in the
 * more-apps table whose icon download has finished. It then adds built-in entries whose package is
 * not already among the stored rows. After the list is built, a background refresh writes the
 * server's app list into the table and queues icon downloads. Each finished icon sets
 * download_finish, so that app appears the next time the list is built.
 */
package iec.adcrosssell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import iec.adcross.R;
import iec.utils.IEC_NetworkStatusChecker;
import iec.utils.ImageBackgroundLoader;
import iec.utils.Utils;
import iec.utils.UtilsMrkt;
import iec.utils.xml.Node;
import iec.utils.xml.XMLHandler;
import iec.utils.xml.XMLParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetmoreAPP_SAMSUNG extends Activity {

	/**
	 * Built-in entries shown after the stored apps; only these rows respond to clicks, opening
	 * their package in the Samsung store.
	 */
	private AppDatas[] appDatas = {
			new AppDatas("iec.framesforever.samsung", R.drawable.icon_framesforever, R.string.getmore_FramesForever, R.string.getmore_FramesForever_text),
			new AppDatas("iec.wordart.en", R.drawable.icon_wordart_green, R.string.getmore_WordArt, R.string.getmore_WordArt_text),
			new AppDatas("iec.livewallpaper.mylittlewonderland.samsung.iap", R.drawable.icon_mylittlewonderland, R.string.getmore_Wonderland, R.string.getmore_Wonderland_text),
			new AppDatas("iec.livewallpaper.sodaclock.sansung", R.drawable.icon_soda, R.string.getmore_sodaclock, R.string.getmore_sodaclock_text),
			new AppDatas("iec.livewallpaper.cheer.hd.plasma", R.drawable.icon_cheer, R.string.getmore_CheersWallpaper, R.string.getmore_CheersWallpaper_text),
	};
	/**
	 * One built-in entry: a package name plus drawable and string resource ids for the icon, title
	 * and description.
	 */
	private class AppDatas{
		String pkg_name;
		int app_icon;
		int title;
		int description;
		public AppDatas(String pkg_name,int app_icon,int title,int description){
			this.pkg_name = pkg_name;
			this.app_icon = app_icon;
			this.title = title;
			this.description = description;
		}
	}

	/**
	 * Caps the stored rows and also limits which built-in entries are examined: with 98 stored
	 * apps, only the first two built-in entries are checked.
	 */
	static final int MAX_LIST_COUNT = 100;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs before anything
		// else.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		super.onCreate(savedInstanceState);
		// The more-apps table must be ready before the list query below and before the background
		// refresh writes to it.
		AdDataMoreApp.initSQL(this);
		EasyTracker.getInstance().setContext(this);
		
		// A downloadurl extra means this launch came from a notification or cross-sell icon, so it
		// acts on the link and finishes without showing a list.
		if(getIntent()!=null && getIntent().hasExtra("downloadurl")){
			// open download link
			Intent intent = getIntent();
			Bundle b = intent.getExtras();
			String type = b.getString("ad_type");
			String ad_id = b.getString("ad_id");
			String downloadUrl = b.getString("downloadurl");
			String url_type = b.getString("downloadurltype");
			String pkgName = b.getString("packagecode");
			String click = b.getString("click");
			// A click value of "0" opens the URL directly. Any other value goes through
			// downloadApp, tagged "notification" for ad_type "noti" and "cross_icon" otherwise.
			// The event label is the ad's enname from the notification table.
			if("0".equals(click)){
				UtilsMrkt.openURL(this, downloadUrl);
				EasyTracker.getTracker().sendEvent("notification_type_0", "click", AdDataNoti.mSQL.getDataByMainPrpt(ad_id, "enname"), 1L);
			}else{
				if("noti".equalsIgnoreCase(type)){
					AdCrossSell.downloadApp(this, ad_id, pkgName, downloadUrl, url_type, "notification");
					EasyTracker.getTracker().sendEvent("notification_type_"+url_type, "click", AdDataNoti.mSQL.getDataByMainPrpt(ad_id, "enname"), 1L);
				}else{
					AdCrossSell.downloadApp(this, ad_id, pkgName, downloadUrl, url_type, "cross_icon");
					EasyTracker.getTracker().sendEvent("cross_icon_type_"+url_type, "click", AdDataNoti.mSQL.getDataByMainPrpt(ad_id, "enname"), 1L);
				}
			}
			finish();
		}else{
			setContentView(R.layout.ad_cross_more_apps_new);
			findViewById(R.id.more_apps_title_text).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							finish();
						}
					});
			ListView listView = (ListView)findViewById(R.id.more_apps_listview);
			List<Map<String, Object>> datas = new ArrayList<Map<String,Object>>();
			// Only rows whose icon has finished downloading, excluding this app's own package,
			// ordered by the modifytime that the refresh derives from server order.
			avaiOnlineApps = AdDataMoreApp.mSQL.getAllId("modifytime", false,
					"download_finish=? AND packagecode<>?",
					new String[]{"1",getPackageName()});
			String[] onlineDatas;
			List<String> pkgNames = new ArrayList<String>();
			int i;
			for(i = 0; i<avaiOnlineApps.size() && i<MAX_LIST_COUNT; i++){
				Map<String, Object> map = new HashMap<String, Object>();
				onlineDatas = AdDataMoreApp.mSQL.getDataByMainPrpt(avaiOnlineApps.get(i));
				// Index 12 holds the package code; these are collected so a built-in entry for the
				// same package is not listed twice.
				if(onlineDatas[12]!=null
						&& onlineDatas[12].length()>0){
					pkgNames.add(onlineDatas[12]);
				}
				// Uses the column for the current language and falls back to the default when it
				// is blank: with language "cn" and an empty column 5, column 4 is used.
				String title = onlineDatas[titleInt(AdCrossSell.LANGUAGE_ISO)];
				if(title==null || title.length()==0){
					title = onlineDatas[titleInt("")];
				}
				map.put("title", title);
				String description = onlineDatas[desInt(AdCrossSell.LANGUAGE_ISO)];
				if(description==null || description.length()==0){
					description = onlineDatas[desInt("")];
				}
				map.put("description", description);
				// The icon file is named after the app id. If it can't be decoded, the host app's
				// icon resource id is stored instead, and the adapter binds it as a resource.
				Bitmap bitmap = BitmapFactory.decodeFile(AdCrossSell.ADCP_SD_PATH+AdCrossSell.FOLDER_NAME_MOREAPPS+
						File.separator+avaiOnlineApps.get(i));
				if(bitmap!=null){
					map.put("icon", bitmap);
				}else{
					map.put("icon", getApplicationInfo().icon);
				}
				datas.add(map);
			}
			
			List<Integer> localData = new ArrayList<Integer>();
			// The bound counts array indexes, not added rows, so skipped duplicates still use up
			// the remaining room.
			for(i = 0 ; i<appDatas.length && i<MAX_LIST_COUNT - avaiOnlineApps.size(); i++){
				if(!pkgNames.contains(appDatas[i].pkg_name)){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", appDatas[i].title);
					map.put("description", appDatas[i].description);
					map.put("icon", appDatas[i].app_icon);
					datas.add(map);
					// Records which built-in entry each added row came from, because skipped
					// entries make row offsets differ from array indexes.
					localData.add(i);
				}
			}
			listView.setDividerHeight(0);
			listView.setAdapter(new MyListViewAdapter(this, datas,
					R.layout.ad_cross_more_apps_list_item, 
					new String[]{"title","description","icon"}, 
					new int[]{R.id.more_apps_listview_item_title
					,R.id.more_apps_listview_item_text
					,R.id.more_apps_listview_item_icon}));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					// Rows at or past the stored count are built-in ones. With 3 stored rows and
					// built-in entry 0 skipped, row 3 maps to localData[0], which is 1. Stored
					// rows ignore clicks.
					if(index>=avaiOnlineApps.size() && avaiOnlineApps.size()<MAX_LIST_COUNT){
						int i = localData.get(index-avaiOnlineApps.size());
						EasyTracker.getTracker().sendEvent("getmore", "OnClick", "ma_"+ Utils.getEngString(view.getContext(),  appDatas[i].title), 1L);
						openInSamsungApps(view.getContext(), appDatas[i].pkg_name);
					}
				}
			});
			// Refreshes the table for the next visit; the list already built is not updated.
			updateInBG(this);
		}
	}
	
	/**
	 * One loader shared by every refresh, created on the first one.
	 */
	static ImageBackgroundLoader imbl;
	/**
	 * The loaded file's name is the app id, so a successful download marks that row finished,
	 * which lets onCreate's query include it.
	 */
	private static final ImageBackgroundLoader.BGLoadDoneListener bgld = new ImageBackgroundLoader.BGLoadDoneListener(){
		public void onBGLoadDone(String path, boolean success) {
			if(success){
				File f = new File(path);
				String appId = f.getName();
				AdDataMoreApp
				.mSQL
				.updateDatas(appId, "download_finish", "1");
			}
		}
	};
	
	/**
	 * Starts the refresh only when the network checker finds a connection, passing it a handler on
	 * the activity's main looper.
	 */
	static void updateInBG(final Activity activity){
		IEC_NetworkStatusChecker.CheckIfNetworkAvlb(activity, new Handler(activity.getMainLooper()), 
				new IEC_NetworkStatusChecker.DoIfNetwork() {
					public void toDo() {
						loadOnlineDatas(activity);
					}
				}, false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onStop() {
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}
	
	/**
	 * Table ids of the stored apps in list order; the click listener uses its size to tell stored
	 * rows from built-in ones.
	 */
	List<String> avaiOnlineApps;
	
	private static void loadOnlineDatas(final Activity activity) {
		if(imbl==null){
			imbl = new ImageBackgroundLoader(activity);
		}
		// The network call, parsing and table writes run off the main thread. Any exception ends
		// the refresh and is discarded, and writes already made stay in place.
		new Thread(new Runnable() {
			public void run() {
				Node request = AdCrossSell.getBasicNode(activity);
				request.addChildren("orderby", AdCrossSell.ORDER_BY_TIME_LATEST);
				try{
					String xmlSend = request.trim();
					String xmlContent = XMLParser.sendXML("https://server.example/project/ias/adapplist.html", xmlSend);
					if(xmlContent!=null && xmlContent.length()>0){
						MoreAppsListHandler handler = new MoreAppsListHandler();
						XMLParser.parse(xmlContent, handler);
						if(handler.isStatusSuccess() && handler.getResultCount()>0){
							// Each result gets a timestamp one millisecond older than the one
							// before, so server order is kept in modifytime: three results at time
							// T get T, T-1 and T-2.
							long curTime = System.currentTimeMillis();
							for(int i = 0 ; i<handler.getResultCount(); i++){
								String[] datas = handler.getResultAtIndex(i);
								if(datas[12]==null || datas[12].length()==0){
									datas[12] = " ";	// empty package code is stored as a single space
								}
								AdDataMoreApp.mSQL.updateDatas(datas[0], datas);
								AdDataMoreApp.mSQL.updateDatas(datas[0], "modifytime", String.valueOf(curTime-i));
								// The app id becomes a file name, so the icon is queued only when
								// that name resolves inside the more-apps folder; datas[1] goes to
								// the loader along with the finish listener.
								if(isInsideFolder(AdCrossSell.ADCP_SD_PATH+AdCrossSell.FOLDER_NAME_MOREAPPS, datas[0])){
									imbl.addToLoadQuene(AdCrossSell.ADCP_SD_PATH+AdCrossSell.FOLDER_NAME_MOREAPPS+File.separator+datas[0], 
											datas[1],bgld,AdCrossSell.DEFAULT_BG_COLOR);
								}
							}
						}
					}
				}catch (Exception e) {
				}
			}
		}).start();
	}
	
	/**
	 * Compares canonical paths, so names like "../x" that resolve outside the folder return false,
	 * as do null or empty names and any IOException.
	 */
	private static boolean isInsideFolder(String folder, String name){
		if(name==null || name.length()==0){
			return false;
		}
		try{
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			// Adding the separator stops a sibling such as "ab" from matching a base folder "a".
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Tells the XML handler to read List elements using the fields named in
	 * AdDataMoreAppSQL.sub_datas, in that order.
	 */
	private static class MoreAppsListHandler extends XMLHandler{
		
		
		@Override
		public String getListElement() {
			return "List";
		}

		@Override
		public int getPropertyCount() {
			return AdDataMoreAppSQL.sub_datas.length;
		}

		@Override
		public String getElementAt(int index) {
			return AdDataMoreAppSQL.sub_datas[index];
		}
	}
	
	/**
	 * Title column for a language code: "th" gives 6, "cn" gives 5, and anything else, including
	 * empty, gives 4.
	 */
	static int titleInt(String country){
		if("th".equalsIgnoreCase(country)){
			return 6;
		}else if("cn".equalsIgnoreCase(country)){
			return 5;
		}else
			return 4;
	}
	
	/**
	 * Description column, parallel to titleInt: 9, 8 or 7.
	 */
	static int desInt(String country){
		if("th".equalsIgnoreCase(country)){
			return 9;
		}else if("cn".equalsIgnoreCase(country)){
			return 8;
		}else
			return 7;
	}
	
	/**
	 * Opens the product page through the samsungapps scheme; if starting the activity throws, a
	 * toast shows the error string instead.
	 */
	private static void openInSamsungApps(Context context, String packName){
		try{
			context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("samsungapps://ProductDetail/"+packName)));
		}catch (Exception e) {
			Toast.makeText(context, R.string.getmore_error, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Binding also accepts Bitmap values and treats an Integer on a TextView as a string resource
	 * id. It keeps its own references to the constructor arguments because it does all the binding
	 * itself.
	 */
	private class MyListViewAdapter extends SimpleAdapter{
		private List<? extends Map<String, ?>> mData;
		private int mDropDownResource;
		private int mResource;
		private LayoutInflater mInflater;
		private String[] mFrom;
		private int[] mTo;
		private MyListViewAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mTo = to;
			mFrom = from;
			mData = data;
			mDropDownResource = resource;
			mResource = resource;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createViewFromResource(position, convertView, parent,
					mResource);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return createViewFromResource(position, convertView, parent,
					mDropDownResource);
		}

		private View createViewFromResource(int position, View convertView,
				ViewGroup parent, int resource) {
			View v;
			// Reuses the recycled row when one is given; bindView then overwrites each mapped view
			// whose key is present.
			if (convertView == null) {
				v = mInflater.inflate(resource, parent, false);
			} else {
				v = convertView;
			}
			bindView(position, v);
			return v;
		}
		
		private void bindView(int position, View view) {
			// Skips positions past the data, null maps, missing views and missing keys; a value
			// whose type doesn't suit the view is ignored.
			if(mData.size()>position){
				final Map<String, ?> dataSet = mData.get(position);
				if (dataSet == null) {
					return;
				}
				for (int i = 0; i < mTo.length; i++) {
					final View v = view.findViewById(mTo[i]);
					if (v != null) {
						if(dataSet.containsKey(mFrom[i])){
							Object obj = dataSet.get(mFrom[i]);
							if(obj instanceof Integer){
								if(v instanceof ImageView){
									((ImageView) v).setImageResource((Integer) obj);
								}else if(v instanceof TextView){
									((TextView) v).setText(v.getContext().getString((Integer) obj));
								}
							}else if(obj instanceof String){
								if(v instanceof TextView){
									((TextView) v).setText((CharSequence) obj);
								}
							}else if(obj instanceof Bitmap){
								if(v instanceof ImageView){
									((ImageView) v).setImageBitmap((Bitmap) obj);
								}
							}
						}
					}
				}
			}
		}
	}
}
