/*
 * Shows a screen listing other apps to install, built from two sources: rows already fetched from
 * the server and stored in the local AdDataMoreApp database, then a fixed array of built-in
 * entries. Online rows come first, but only those whose icon has finished downloading and whose
 * package is not this app. Built-in entries whose package an online row already lists are skipped,
 * and the whole list is capped at MAX_LIST_COUNT. Tapping an online row starts a download through
 * AdCrossSell, while tapping a built-in row opens the market page. After building the list, the
 * screen adds a DirectTap icon banner and, if the network is up, refreshes the database in the
 * background, so new rows appear only when the screen is next opened.
 */
package iec.adcrosssell;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.directtap.DirectTap;
import com.directtap.DirectTapIcon;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetmoreAPP extends Activity {
	
	/**
	 * Gives the XML parser the per-result property names, taken from AdDataMoreAppSQL.sub_datas,
	 * and the name of the list element.
	 */
	private static class MoreAppsListHandler extends XMLHandler
	{

		@Override
		public int getPropertyCount() {
			return AdDataMoreAppSQL.sub_datas.length;
		}


		@Override
		public String getElementAt(int index) {
			return AdDataMoreAppSQL.sub_datas[index];
		}


		@Override
		public String getListElement() {
			return "List";
		}
	}
	
	
	/**
	 * Shared callback for icon downloads; each icon file is named after its app id, so the file
	 * name is the row key. Setting download_finish to 1 makes the row eligible for the list query
	 * in onCreate; a failed download leaves the flag unchanged.
	 */
	private static final ImageBackgroundLoader.BGLoadDoneListener bgld = new ImageBackgroundLoader.BGLoadDoneListener() {
		
		@Override
		public void onBGLoadDone(String filePath, boolean isOK) {
			if(isOK)
			{
				File f= new File(filePath);
				String id=f.getName();
				AdDataMoreApp.mSQL.updateDatas(id, "download_finish", "1");
			}
		}
	};
	
	/**
	 * A built-in entry: a package name plus resource ids for its icon, title and description,
	 * which bindView renders through its Integer branch.
	 */
	private class AppDatas
	{
		String pkg_name;
		int app_icon;
		int title;
		int description;
		
		public AppDatas(String pkg_name,int app_icon,int title,int description)
		{
			this.pkg_name=pkg_name;
			this.app_icon=app_icon;
			this.title=title;
			this.description=description;
		}
	}
	
	/**
	 * Built-in rows, shown after the online rows in this order; an entry is dropped when an online
	 * row has the same package code.
	 */
	private AppDatas [] appDatas = {
			
			new AppDatas("iec.framesforever.free", 
					R.drawable.icon_framesforever, 
					R.string.getmore_FramesForever,
					R.string.getmore_FramesForever_text
					),
			new AppDatas("iec.mychatsticker.emoji", 
					R.drawable.icon_emoji,
					R.string.getmore_emoji,
					R.string.getmore_emoji_text
					),
			new AppDatas("iec.myphotosticker2.free", 
					R.drawable.icon_myphotosticker2, 
					R.string.getmore_PhotoSticker2,
					R.string.getmore_PhotoSticker2_text
					),
			new AppDatas("iec.jewelsofthezodiac", 
					R.drawable.icon_jewels, 
					R.string.getmore_zodiac,
					R.string.getmore_zodiac_text
					),
			new AppDatas("iec.wordart.free", 
					R.drawable.icon_wordart_green, 
					R.string.getmore_WordArt,
					R.string.getmore_WordArt_text
					),
			new AppDatas("iec.myphotosticker.iab", 
					R.drawable.icon_myphotosticker, 
					R.string.getmore_Sticker,
					R.string.getmore_Sticker_text
					),
			new AppDatas("iec.livewallpaper.mylittlewonderland.iab", 
					R.drawable.icon_mylittlewonderland, 
					R.string.getmore_Wonderland,
					R.string.getmore_Wonderland_text
					),
			new AppDatas("iec.chatstickers.free", 
					R.drawable.icon_chatsticker, 
					R.string.getmore_Chatsticker,
					R.string.getmore_Chatsticker_text
					),
			new AppDatas("iec.livewallpaper.cheer.hd.google.iab", 
					R.drawable.icon_cheer, 
					R.string.getmore_CheersWallpaper,
					R.string.getmore_CheersWallpaper_text
					),
			new AppDatas("iec.mycatphotosticker.free", 
					R.drawable.icon_mycatsticker,
					R.string.getmore_CatPhotoSticker,
					R.string.getmore_CatPhotoSticker_text
					),
			new AppDatas("iec.livewallpaper.winterwonderland.google.iab", 
					R.drawable.icon_winterwonderland,
					R.string.getmore_winterwonderland,
					R.string.getmore_winterwonderland_text
					),
			new AppDatas("iec.mychatsticker.lovestory", 
					R.drawable.icon_lovestory,
					R.string.getmore_lovestory,
					R.string.getmore_lovestory_text
					),
	};
	
	/**
	 * Static so that one loader is shared by every call; loadOnlineDatas creates it on first use.
	 */
	static ImageBackgroundLoader imbl;
	
	/**
	 * Ids of the online rows being shown; list positions below its size map directly to these ids
	 * in the click handler.
	 */
	List<String> avaiOnlineApps;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//no title bar, fullscreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		
		super.onCreate(savedInstanceState);
		// The database must be ready before mSQL is queried below and before the background
		// refresh writes to it.
		AdDataMoreApp.initSQL(this);
		setContentView(R.layout.ad_cross_more_apps_new);

		findViewById(R.id.more_apps_title_text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final ListView listView=(ListView) findViewById(R.id.more_apps_listview);
        final List<Map<String , Object >> datas=new ArrayList<Map<String,Object>>();
		
		// Only rows whose icon finished downloading and whose package code differs from this app's
		// own package, sorted on modifytime.
		avaiOnlineApps=AdDataMoreApp.mSQL.getAllId("modifytime", false, "download_finish=? AND packagecode<>?", new String[]{"1",getPackageName()});
		List<String> pkgNames=new ArrayList<String>();
		int i;
		for(i=0;i<avaiOnlineApps.size() && i<MAX_LIST_COUNT;i++)
		{
			Map<String,Object> map= new HashMap<String, Object>();
			String [] onlineDatas=AdDataMoreApp.mSQL.getDataByMainPrpt(avaiOnlineApps.get(i));
			// Index 12 is the package code; collecting it lets the loop below drop built-in
			// entries for the same package.
			if(onlineDatas[12]!=null && onlineDatas[12].length()>0)
				pkgNames.add(onlineDatas[12]);
			// Picks the localized column, falling back to the default one when it is empty; for
			// example, "th" gives index 6, and if that is empty, titleInt("") gives index 4.
			String title=onlineDatas[titleInt(AdCrossSell.LANGUAGE_ISO)];
			if(title==null || title.length()==0)
				title=onlineDatas[titleInt("")];
			map.put("title", title);
			
			String description=onlineDatas[desInt(AdCrossSell.LANGUAGE_ISO)];
			if(description==null || description.length()==0)
				description=onlineDatas[desInt("")];
			
			map.put("description", description);
			// Icon files are named by app id; if a file is missing or undecodable, the bitmap is
			// null and this app's own icon resource id is used instead.
			Bitmap bitmap=BitmapFactory.decodeFile(AdCrossSell.ADCP_SD_PATH+AdCrossSell.FOLDER_NAME_MOREAPPS + File.separator + avaiOnlineApps.get(i));
			if(bitmap!=null)
				map.put("icon", bitmap);
			else
				map.put("icon", getApplicationInfo().icon);
			datas.add(map);
		}

		final List<Integer> localData=new ArrayList<Integer>();
		
		// The bound counts array indices, not rows added, so with 98 online rows only appDatas[0]
		// and appDatas[1] are considered, even if one is skipped. localData records the array
		// index of each row that is added.
		for(i=0;i<appDatas.length && i<MAX_LIST_COUNT-avaiOnlineApps.size();i++)
		{
			if(!pkgNames.contains(appDatas[i].pkg_name))
			{
				Map<String,Object> map= new HashMap<String, Object>();
				map.put("title", appDatas[i].title);
				map.put("description", appDatas[i].description);
				map.put("icon", appDatas[i].app_icon);
				datas.add(map);
				localData.add(i);
			}
		}

		listView.setDividerHeight(0);
		listView.setAdapter(new MyListViewAdapter(this,
				datas,
				R.layout.ad_cross_more_apps_list_item,
				new String[] { "title", "description", "icon" },
				new int[] { R.id.more_apps_listview_item_title, R.id.more_apps_listview_item_text,
						R.id.more_apps_listview_item_icon }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Online rows occupy the first positions; a later position is offset into
				// localData, so with 3 online rows, position 5 reads localData.get(2).
				if(position<avaiOnlineApps.size())
				{
					String appId=avaiOnlineApps.get(position);
		    		EasyTracker.getTracker().sendEvent("getmore", "OnClick", "ma_"+AdDataMoreApp.mSQL.getDataByMainPrpt(appId,"enname"), 1L);
		    		String pkgName=AdDataMoreApp.mSQL.getDataByMainPrpt(appId, "packagecode");
		    		String downloadUrl=AdDataMoreApp.mSQL.getDataByMainPrpt(appId, "downloadurl");
		    		String url_type=AdDataMoreApp.mSQL.getDataByMainPrpt(appId, "downloadurltype");
		    		AdCrossSell.downloadApp(GetmoreAPP.this, appId, pkgName,downloadUrl,url_type,"get_more");
				}
				else if(avaiOnlineApps.size()<MAX_LIST_COUNT)
				{
					int index=localData.get(position-avaiOnlineApps.size());
		    		EasyTracker.getTracker().sendEvent("getmore", "OnClick", "ma_"+Utils.getEngString(view.getContext(), appDatas[index].title), 1L);
		    		UtilsMrkt.goToApps(view.getContext(), UtilsMrkt.wrapPackageForChannel(view.getContext(), appDatas[index].pkg_name,"get_more"));
				}
			}
		});
		
		// The list is already built, so data fetched by the refresh shows only when the screen is
		// next opened.
		loadDirectTap(this);
		updateInBG(this);
	}
	
	/**
	 * Runs loadOnlineDatas only when the network checker reports a connection, passing it a
	 * handler bound to the main looper.
	 */
	static void updateInBG(final Activity activity)
	{
		IEC_NetworkStatusChecker.CheckIfNetworkAvlb(activity, new Handler(activity.getMainLooper()), new IEC_NetworkStatusChecker.DoIfNetwork() {
			
			@Override
			public void toDo() {
				loadOnlineDatas(activity);
			}
		},false);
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
	 * Cap on the total number of rows, with online rows counted first.
	 */
	static final int MAX_LIST_COUNT=100;
	
	/**
	 * Any exception during banner setup is caught and printed, so the screen still opens, just
	 * without the banner.
	 */
	private static void  loadDirectTap(final Activity ac)
	{
		try
		{
			LinearLayout adBanner=(LinearLayout) ac.findViewById(R.id.more_apps_ad_banner);
			
			new DirectTap.Starter(ac, ac.getString(R.string.directtap_id)).start();
			DirectTapIcon dtIcon = new DirectTap.Icon(ac)
								.setIconNumber(5)
								.setIconSize(70)
								.setIconOrientation(LinearLayout.HORIZONTAL)
								.build();
			
			adBanner.addView(dtIcon, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			adBanner.setBackgroundColor(Color.rgb(224, 224, 224));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * The request and parsing run on a new thread; every exception is swallowed, so a failed fetch
	 * leaves the database as it was.
	 */
	private static void loadOnlineDatas(final Activity activity){
		if(imbl==null)
			imbl=new ImageBackgroundLoader(activity);
		new Thread(new Runnable(){

			@Override
			public void run() {
				Node nd = AdCrossSell.getBasicNode(activity);
				// Asks the server for its newest-first ordering.
				nd.addChildren("orderby", AdCrossSell.ORDER_BY_TIME_LATEST);
				try{
					String rtn = nd.trim();
					
					String adReturn = XMLParser.sendXML("https://ads.example/project/ias/adapplist.html", rtn);
					if(adReturn!=null && adReturn.length()>0)
					{
						MoreAppsListHandler handler=new MoreAppsListHandler();
						XMLParser.parse(adReturn, handler);
						if(handler.isStatusSuccess() && handler.getResultCount()>0)
						{
							long curTime=System.currentTimeMillis();
							for(int i=0;i<handler.getResultCount();i++)
							{
								String[] datas = handler.getResultAtIndex(i);
								// An empty package code is stored as a single space, so onCreate
								// adds " " to pkgNames, which matches no built-in package.
								if(datas[12]==null || datas[12].length()==0)
									datas[12]=" ";
								AdDataMoreApp.mSQL.updateDatas(datas[0], datas);
								// Timestamps decrease with the position in the response: at time
								// T, the first result gets T and the second T-1, so sorting on
								// modifytime keeps the server's order.
								AdDataMoreApp.mSQL.updateDatas(datas[0], "modifytime", String.valueOf(curTime-i));

								//download the images
								imbl.addToLoadQuene(AdCrossSell.ADCP_SD_PATH+AdCrossSell.FOLDER_NAME_MOREAPPS + File.separator + datas[0], datas[1], bgld,AdCrossSell.DEFAULT_BG_COLOR);
							}
						}
					}
				}catch(Exception ex){
				}
			}
		}).start();
	}
	
	/**
	 * "th" maps to 6, "cn" to 5, and anything else, including "" or null, to 4; calling
	 * equalsIgnoreCase on the literal keeps null from throwing.
	 */
	static int titleInt(String v){
		return "th".equalsIgnoreCase(v)?6:("cn".equalsIgnoreCase(v)?5:4);
	}
	/**
	 * Description columns sit three places after the title columns: "th" maps to 9, "cn" to 8, and
	 * any other value to 7.
	 */
	static int desInt(String v){
		return "th".equalsIgnoreCase(v)?9:("cn".equalsIgnoreCase(v)?8:7);
	}
	
	/**
	 * Binds each value by its runtime type, so a row can hold a resource id (Integer), plain text
	 * (String) or a decoded Bitmap under the same key.
	 */
	private class MyListViewAdapter extends SimpleAdapter
	{
		

		private int[] mTo;
        private String[] mFrom;
        private List<? extends Map<String, ?>> mData;
        private int mDropDownResource;
        private int mResource;
        private LayoutInflater mInflater;

		private MyListViewAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mTo=to;
			mFrom=from;
			mData=data;
			// Drop-down views use the same layout as normal rows.
			mDropDownResource=resource;
			mResource=resource;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		  public View getView(int position, View convertView, ViewGroup parent) {
		        return createViewFromResource(position, convertView, parent, mResource);
		    }
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        return createViewFromResource(position, convertView, parent, mDropDownResource);
	    }
		
		private View createViewFromResource(int position, View convertView,
	            ViewGroup parent, int resource) {
	        View v;
	        // A recycled view is reused, and bindView overwrites its contents.
	        if (convertView == null) {
	            v = mInflater.inflate(resource, parent, false);
	        } else {
	            v = convertView;
	        }
	        bindView(position, v);
	        return v;
	    }
		
		private void bindView(int position, View view) {
			// If the position is past the end of the data, the view is returned unbound.
			if(mData.size()>position)
			{
				final Map<String, ?> dataSet = mData.get(position);
				if (dataSet == null) {
				    return;
				}
				
		        for (int i = 0; i < mTo.length; i++) {
		            final View v = view.findViewById(mTo[i]);
		            // If a target view is absent from the layout or a key is absent from the map,
		            // that field is skipped, so a recycled row keeps its previous content there.
		            if (v != null) {
		                if(dataSet.containsKey(mFrom[i]))
		                {
		                	Object obj=dataSet.get(mFrom[i]);
		                	// An Integer is a resource id: a drawable for an ImageView, or a
		                	// string resource for a TextView. The fallback icon,
		                	// getApplicationInfo().icon, lands here.
		                	if(obj instanceof Integer)
		                	{
		                		if(v instanceof ImageView)
			                		((ImageView)v).setImageResource((Integer)obj);
			                	else if(v instanceof TextView)
			                		((TextView)v).setText(v.getContext().getString((Integer)obj));
		                	}
		                	else if(obj instanceof String)
		                	{
		                		if(v instanceof TextView)
			                		((TextView)v).setText((String)obj);
		                	}
		                	else if(obj instanceof Bitmap)
		                	{
		                		if(v instanceof ImageView)
			                		((ImageView)v).setImageBitmap((Bitmap)obj);
		                	}
		                }
		            }
		        }
			}
		}
		
	}
	
}
