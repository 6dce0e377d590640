/*
 * SimpleAdapter variant whose bindView fills each row's views from its data map by key, sizing
 * list icons to a quarter of the screen width and loading icon files from GeneralProduct's root
 * path. For IAS_Grid_Parent views, addToGridLayout fills in title, price and button, then queues
 * the theme code for one static background thread. That thread loads previews with getGridBitmap
 * and posts them to the main thread. The queue state in themeList, ivMap and themeCodeMap is
 * static, shared by all instances and updated under a lock on themeList. getGridBitmap caches
 * decoded previews in memory and scaled copies on disk.
 */
package iec.ias.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import iec.ias.IASDetailActivity;
import iec.ias.IASMainActivity;
import iec.ias.R;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.customview.IAS_Grid_Parent;
import iec.ias.items.GeneralProduct;
import iec.utils.Utils;
import iec.utils.UtilsBitmap;
import iec.utils.UtilsPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IASListViewAdapter extends SimpleAdapter {

	/**
	 * Single worker shared by every instance; addToGridLayout starts a new one when it is null or
	 * no longer alive.
	 */
	static Thread bitmapThread;
	/**
	 * In-memory previews keyed by source file path; a recycled entry is reloaded by getGridBitmap.
	 */
	static Map<String,Bitmap> cacheBitmap = new HashMap<String,Bitmap>();
	private LayoutInflater mInflater;
	private int[] mTo;
	private String[] mFrom;
	
	/**
	 * Pending theme codes, processed from the head; ivMap maps each code to the view waiting for
	 * it, and themeCodeMap maps back so a reused view can drop its older request.
	 */
	static List<String> themeList = new ArrayList<String>();
	static Map<String, View> ivMap = new HashMap<String,View>();
	static Map<View, String> themeCodeMap = new HashMap<View,String>();
	
	private List<? extends Map<String, ?>> mData;
	private int mDropDownResource;
	private int mResource;

	public IASListViewAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mTo = to;
		mFrom = from;
		mData = data;
		// Drop-down and normal rows use the same layout resource.
		mDropDownResource = resource;
		mResource = resource;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Selects list sizing or grid behaviour for bindView and is set by the caller after
	 * construction.
	 */
	public int ui_type = IAS_ActivityRoot.UI_DEFAULT;
	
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
		final View v;
		if (convertView == null) {
			v = mInflater.inflate(resource, parent, false);
		} else {
			v = convertView;
		}
		bindView(position, v);
		return v;
	}

	private void bindView(int position, View view) {
		// Positions past the data and null maps leave the view as it was.
		if (!(mData.size() > position)) {
			return;
		}
		final Map<String, ?> dataSet = mData.get(position);
		if (dataSet == null) {
			return;
		}

		// mh is the list icon side; at a width of 1080 it is 270 with padding 38 (270/7). In grid
		// mode it becomes the view's current height, which is 0 before layout.
		int mh = Utils.getSupportScreenWidth(view.getContext())/4;
		for (int i = 0; i < mTo.length; i++) {
			View v = view.findViewById(mTo[i]);
			if(v instanceof ImageView){
				if(IAS_ActivityRoot.UI_GRID != ui_type ){
					ImageView iv = (ImageView)v;
					ViewGroup.LayoutParams lp = iv.getLayoutParams();
					lp.width = mh;
					lp.height = mh;
					iv.setLayoutParams(lp);
					int padding = mh/7;
					iv.setPadding(padding, padding, padding, padding);
				}else{
					mh = v.getHeight();
				}
			}
			if(v != null){
				// This no-op listener replaces any listener left on a recycled view; the ImageView
				// branches below may then set a real one.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				// A missing key clears the view to the empty drawable or to empty text.
				if (!dataSet.containsKey(mFrom[i])) {
					if(v instanceof ImageView){
						ImageView iv = (ImageView)v;
						iv.setImageResource(R.drawable.iec_empty);
					}else if (v instanceof TextView){
						TextView tv = (TextView)v;
						tv.setText("");
					}
					continue;
				}
				
			}else{
				// error case.
				continue;
			}

			Object obj = dataSet.get(mFrom[i]);
			// In list mode a null value hides the view but keeps its space.
			if( IAS_ActivityRoot.UI_GRID != ui_type )
			{
				if(obj == null)
					v.setVisibility(View.INVISIBLE);
				else
					v.setVisibility(View.VISIBLE);
			}
			// An Integer is treated as a resource id: a drawable for images, a string for text.
			if (obj instanceof Integer) {
				if (v instanceof ImageView){
					((ImageView)v).setImageResource((Integer)obj);
				}else if (v instanceof TextView){
					((TextView)v).setText(v.getContext().getString((Integer)obj ));
				}
			} else if (obj instanceof String) {
				if (v instanceof IAS_Grid_Parent){
					// Card view
					final String themeCode = (String)obj;
					addToGridLayout(v, themeCode, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Records a tracking event, then opens the detail screen through the
							// static IASMainActivity.main_activity.
							EasyTracker.getTracker().sendEvent("ias_actions", "click_card_grid_list_"+v.getContext().getClass().getName(), "name_"+GeneralProduct.mSQL.getDataByMainPrpt(themeCode,"name_en"), 1l);
							IASMainActivity.main_activity.startActivity(new Intent(v.getContext(),
									IASDetailActivity.class).putExtra("detail_id", themeCode));
						}
					});
				}else if (v instanceof ImageView) {
					// List view and Grid View
					final String detail_id = (String)obj;
					ImageView im = (ImageView)v; 
					Bitmap bit = null;
					// Grid mode skips this file load, so the image stays empty; list mode reads
					// "t_icon" in the theme's folder.
					if(  IAS_ActivityRoot.UI_GRID != ui_type )
					{
						String path = GeneralProduct.getRootPath() + detail_id
	                            + File.separator + "t_icon";
					    bit = UtilsPhoto.getPhoto(path, 0, 0, 0);
					}
					if(bit == null){
						im.setImageResource(R.drawable.iec_empty);
					}else{
						if( IAS_ActivityRoot.UI_GRID != ui_type )
						{
							// With mh 270 the threshold is 192 (270*5/7): a taller bitmap is
							// centered inside its bounds, a shorter one is fit-centered.
							if(bit.getHeight() > mh*5/7){
								im.setAdjustViewBounds(true);
								im.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							}else{
								im.setAdjustViewBounds(false);
								im.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}
						}
						im.setImageBitmap(bit);
						// List view should have on click detail action. 
						im.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								EasyTracker.getTracker().sendEvent("ias_actions", "click_list_icon_"+v.getContext().getClass().getName(), "name_"+GeneralProduct.mSQL.getDataByMainPrpt(detail_id,"name_en"), 1l);
								v.getContext().startActivity(new Intent(v.getContext(),
										IASDetailActivity.class).putExtra("detail_id", detail_id));
							}
						});
					}
				}else if(v instanceof TextView){
					TextView tv = (TextView)v;
					tv.setText((String)obj);
				}
			} else if(obj instanceof Bitmap && v instanceof ImageView){
				((ImageView)v).setImageBitmap((Bitmap)obj);
			}
		}
	}
	
	/**
	 * A null or empty theme code hides the card and queues nothing.
	 */
	public static void addToGridLayout(final View v,final String themeCode,View.OnClickListener ocl) {
		if(themeCode == null || themeCode.length() == 0){
			v.setVisibility(View.INVISIBLE);
			return;
		}
		// Show on canvas
		v.setVisibility(View.VISIBLE);
		// Set title name. 
		String namePara = "name_en";
		// Country "cn" picks name_cn, "th" picks name_th and any other picks name_en; an empty
		// localized name falls back to name_en.
		String ctryISO = Utils.getCountryISO(v.getContext());
		if("cn".equalsIgnoreCase(ctryISO)){
			namePara = "name_cn";
		}else if ("th".equalsIgnoreCase(ctryISO)){
			namePara = "name_th";
		}
		String name = GeneralProduct.mSQL.getDataByMainPrpt(themeCode,namePara);
		if(name == null || name.length() == 0){
			name = GeneralProduct.mSQL.getDataByMainPrpt(themeCode,"name_en");
		}
		((TextView) v.findViewById(R.id.ias_grid_layout_name)).setText(name);
		// Set price
		String price = GeneralProduct.mSQL.getDataByMainPrpt(themeCode,"price");
		// A failed parse, including a null price, keeps -1 and shows the raw text; only an exact 0
		// shows the free label.
		int priceInt = -1;
		try{
			priceInt = Integer.parseInt(price);
		}catch( NumberFormatException nx ){
			nx.printStackTrace();
		}
		if(priceInt == 0 ){
			price = v.getContext().getString(R.string.ias_btn_coin_free); 
		}
		((TextView) v.findViewById(R.id.ias_grid_layout_price)).setText(price);
		// Open background to load thumb and follow up
		final ImageView iv = (ImageView) v.findViewById(R.id.ias_grid_item_img); 
		// The thumbnail stays blank and hidden until the worker posts its bitmap.
		iv.setImageResource(R.drawable.iec_empty);
		iv.setVisibility(View.INVISIBLE);
		// Process button
		Button btn = (Button) v.findViewById(R.id.ias_grid_layout_button);
		if(btn.getContext() instanceof IAS_ActivityRoot){
			((IAS_ActivityRoot)btn.getContext()).processBtn(btn,themeCode);
		}
		if( bitmapThread == null || !bitmapThread.isAlive()  )
		{
			bitmapThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs for the life of the process, polling every 50 ms while the queue is
					// empty.
					while(true){
						if(themeList.size() >0){
							synchronized (themeList) {
								final String _themeCode = themeList.get(0);
								if(_themeCode.length() > 0){
									final View v = ivMap.get(_themeCode);
									if(v != null){
										final ImageView iv = (ImageView) v.findViewById(R.id.ias_grid_item_img);
										// Decodes on the worker at the image view's current
										// height, then posts the view update to the main looper.
										final Bitmap bit = getGridBitmap(_themeCode,iv.getHeight());
										Handler mHandler = new Handler(v.getContext().getMainLooper());
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												if (bit != null && iv != null && !bit.isRecycled()) {
													iv.setImageBitmap(bit);
													iv.setVisibility(View.VISIBLE);
												}
											}
										});
									}
									// The entry is dropped whether or not a view was still mapped
									// to it.
									ivMap.remove(_themeCode);
									themeCodeMap.remove(v);
									themeList.remove(_themeCode);
								}
							}
						}else{
							Utils.threadSleep(50);
						}
					}
				}
			});
			bitmapThread.start();
		}
		// If this view was queued for another theme, that request is removed, so only the newest
		// theme loads into it.
		synchronized (themeList) {
			if(themeCodeMap.containsKey(v)){
				String themeToRemove = themeCodeMap.get(v);
				themeList.remove(themeToRemove);
				ivMap.remove(themeToRemove);
				themeCodeMap.remove(v);
			}
			themeList.add(themeCode);
			ivMap.put(themeCode, v);
			themeCodeMap.put(v, themeCode);
		}
		iv.setOnClickListener(ocl);
	}
	
	
	/**
	 * Looks first in the memory cache, then in the disk file "<path>_grid_cache_<mh>", then
	 * decodes the "t_preview" source with mh*2 as the last argument, keeps the aspect ratio when
	 * scaling to height mh, and saves the result as a PNG cache; for example, 800x1200 with mh 300
	 * becomes 200x300.
	 */
	static Bitmap getGridBitmap(String themeCode,int mh){
		Bitmap bit =null;
		String path = GeneralProduct.getRootPath() + themeCode
                + File.separator + "t_preview";
		if(cacheBitmap.containsKey(path)){
			bit = cacheBitmap.get(path);
		}
		if(bit == null || bit.isRecycled() ){
			File cache = new File(path + "_grid_cache_"+mh);
			if( cache.exists() ){
				bit = UtilsPhoto.getPhoto(path + "_grid_cache_"+mh, 0, 0, 0);
			}
			if(bit != null && !bit.isRecycled())
			{
				cacheBitmap.put(path, bit);
			}
			else
			{
			    bit = UtilsPhoto.getPhoto(path, 0, 0, mh*2);
			    if(bit != null && !bit.isRecycled())
			    {
				    // Scales only when the bitmap is taller than mh and mh is positive; if scaling
				    // throws OutOfMemoryError, the unscaled bitmap is saved instead.
				    if( bit.getHeight() > mh && mh > 0 )
				    {
						// resize exist image
						int mw = bit.getWidth()*mh/bit.getHeight();
						Bitmap temp = null;
			        	try{
							temp = Bitmap.createScaledBitmap(bit, mw, mh, false);
						}catch (OutOfMemoryError e){ e.printStackTrace(); }
				        if (temp != null && !temp.isRecycled()) {
				        	// Save resized
				        	UtilsBitmap.saveBitmapToSdPNG(temp, path + "_grid_cache_"+mh);
				        }else{
				        	UtilsBitmap.saveBitmapToSdPNG(bit, path + "_grid_cache_" + mh);
				        }
				    }
				    else
				    	UtilsBitmap.saveBitmapToSdPNG(bit, path + "_grid_cache_" + mh);
					// The memory cache and the return value hold the decoded bitmap, while the
					// scaled copy only goes to disk.
					cacheBitmap.put(path, bit);
			    }
			}
		}
		// Null when neither the cache file nor the source could be decoded.
		return bit;
	}
}
