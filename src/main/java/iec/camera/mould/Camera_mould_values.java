/*
 * Builds, for one category index, two parallel lists for a mould picker: the returned list of
 * option maps, and the tags appended to the caller's list that name the layout each map belongs
 * to. Theme entries from the IAS configuration come first, each as a set of Bitmap keys. The fixed
 * entries for the category follow, keyed by Resource, with Resource2 for a background and String
 * for the main view's edit object. The Camera_mould classes read these keys back in initView, so a
 * key renamed here must be renamed there too.
 */
package iec.camera.mould;

import iec.camera.IecCameraActivity;
import iec.decoview.camera.fullversion.R;
import iec.ias.coins.IAS_Config;
import iec.ias.items.ThemeData;
import iec.utils.ULog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Camera_mould_values {
	
	
	 String mould01 = "mould01";
	 String mould02 = "mould02";
	 String mould03 = "mould03";
	 String mould04 = "mould04";
	 String mould05 = "mould05";
	 String mould06 = "mould06";
	 String mould07 = "mould07";
	 String mould08 = "mould08";
	 String mould09 = "mould09";
	 String mould10 = "mould10";
	 String mould11 = "mould11";
	 String mould12 = "mould12";
	 String mould13 = "mould13";
	 String mould14 = "mould14";
	 String mould15 = "mould15";
	 String mould16 = "mould16";
	 String mould17 = "mould17";
	 String mould18 = "mould18";
	 String mould19 = "mould19";
	 String mould20 = "mould20";
	 String mould21 = "mould21";
	 String mould22 = "mould22";
	 String mould23 = "mould23";
	 String mould24 = "mould24";
	 String mould25 = "mould25";
	 String mould26 = "mould26";

	public List<String> theMouldTap;

	/**
	 * Every mould tag from 01 to 26 in order; the per-category arrays below reuse the same
	 * strings.
	 */
	public String[] mould_tap = new String[] { mould01, mould02, mould03,
			mould04, mould05, mould06, mould07, mould08,mould09,mould10,mould11,mould12,mould13,mould14,mould15,mould16,mould17,mould18,mould19,mould20,mould21,mould22,mould23,mould24,mould25,mould26,};
	
	/**
	 * Each per-category array is copied into dataReceiver in order. Its length must equal the
	 * number of fixed maps the matching branch adds, so that position i in the tags and in the
	 * returned list describe the same option. A repeat such as mould03 in bubbleTap is simply two
	 * options on one layout.
	 */
	private String[] location = new String[] { mould04, mould12, mould13, mould14};
	private String[] bubbleTap = new String[] { mould03, mould08, mould19, mould20,mould03,mould19};
	private String[] LoverTap = new String[] { mould16, mould11, mould05, mould09,mould05,mould15,mould14,mould12,mould10};
	private String[] MoodTap = new String[] {  mould10};
	private String[] OpinionTap = new String[] {   mould13, mould14,mould12,mould04, };
	private String[] PlaceTap = new String[] {  mould14};
	private String[] TravelTap = new String[] { mould04, mould12,mould13,mould14,};
	private String[] weatherTap = new String[] { mould22, mould25};
	private String[] TimeTap = new String[] { mould26, mould26,mould01};
	private String[] Scene = new String[] { mould08, mould05,mould05};

	/**
	 * Indexed by which, so which must lie in 0 to 8; otherwise getList throws
	 * ArrayIndexOutOfBoundsException before adding anything.
	 */
	private String[] themeTypeCode = new String[] { "", "", "", "", "", "", "", "", "781920"};
	
	/**
	 * Six drawable ids passed whole under Resource for the weather category. The weather layouts
	 * index this array by the condition's code, so that code must stay below six.
	 */
	public int[] weatherIcon = new int[] { R.drawable.weather_icon1,R.drawable.weather_icon2,R.drawable.weather_icon3,R.drawable.weather_icon4,R.drawable.weather_icon5,R.drawable.weather_icon6};


	/**
	 * Returns a new list but appends to dataReceiver without clearing it, so the caller must pass
	 * a fresh list to keep the two aligned. Example: which 8 with two themes of that type gives
	 * four maps and four tags, namely both theme names and then mould22 and mould25.
	 */
	public List<Map<String, ?>> getList(List<String>dataReceiver,int which) {
		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();

		if (themeTypeCode.length>0) {
			// Each theme of the chosen type adds one name to dataReceiver and one map to the list,
			// ahead of every fixed entry.
			List<String> themeCode=IAS_Config.getThemesOfType(themeTypeCode[which]);
			for (int i=0;i<themeCode.size();i++) {
				ThemeData theme = IAS_Config.getThemeBy(themeCode.get(i));
				// The name at index 0 also serves as the category key passed to getBitmap below.
				String cate = theme.getTypeNameOf(0);
				ULog.debug("String cate=======>" + cate);
				dataReceiver.add(cate);
				Map<String, Object> map = new HashMap<String, Object>();
				// Bitmap0 to BitmapN-1 come from the theme cache, with N taken from
				// getTypeCountsOf(0); the weather layouts read up to Bitmap5.
				for (int k = 0; k < theme.getTypeCountsOf(0); k++) {
					map.put("Bitmap"+k, theme.getBitmap(cate, k, IAS_Config.themeCache_SQL));
				}
				// Alias for single-image layouts. With a count of zero the loop adds nothing, so
				// this stores null under Bitmap, which Camera_mould26 skips.
				map.put("Bitmap", map.get("Bitmap0"));
				list.add(map);
			}
		}

		// Category tags go in after the theme names, keeping them level with the fixed maps added
		// next.
		if (which == 0) {
			for(int i=0;i<location.length;i++){
				dataReceiver.add(location[i]);
			}
		} else if (which == 1) {
			for(int i=0;i<bubbleTap.length;i++){
				dataReceiver.add(bubbleTap[i]);
			}
		} else if (which == 2) {
			for(int i=0;i<OpinionTap.length;i++){
				dataReceiver.add(OpinionTap[i]);
			}
		} else if (which == 3) {
			for(int i=0;i<Scene.length;i++){
				dataReceiver.add(Scene[i]);
			}
		} else if (which == 4) {
			for(int i=0;i<MoodTap.length;i++){
				dataReceiver.add(MoodTap[i]);
			}
		} else if (which == 5) {  
			for(int i=0;i<TravelTap.length;i++){
				dataReceiver.add(TravelTap[i]);
			}
		} else if (which == 6) {
			for(int i=0;i<LoverTap.length;i++){
				dataReceiver.add(LoverTap[i]);
			}
		} else if (which == 7) {
			for(int i=0;i<TimeTap.length;i++){
				dataReceiver.add(TimeTap[i]);
			}
		} else if (which == 8) {
			for(int i=0;i<weatherTap.length;i++){
				dataReceiver.add(weatherTap[i]);
			}
		}
		
		// Fixed options follow the order of each branch's tag array; which 0 pairs location_1 to
		// location_4 with mould04, mould12, mould13 and mould14.
		if (which == 0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Resource", R.drawable.location_1);
			list.add(map);

			Map<String, Object> map1 = new HashMap<String, Object>();
			// Typeface is present but null, so containsKey on it is true even though no typeface
			// is supplied.
			map1.put("Typeface", null);
			map1.put("Resource", R.drawable.location_2);
			list.add(map1);
			
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("Resource", R.drawable.location_3);
			list.add(map2);
			
			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("Resource", R.drawable.location_4);
			list.add(map3);
		} else if (which == 1) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Resource", R.drawable.message_1);
			// Holds the tv_edit object read at this moment; a later reassignment of that field is
			// not seen by this map.
			map.put("String", IecCameraActivity.iecCameraActivity.mainView.tv_edit);
			list.add(map);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("Resource", R.drawable.message_2);
			list.add(map1);
			
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("Resource", R.drawable.message_3);
			map2.put("String", IecCameraActivity.iecCameraActivity.mainView.tv_edit);
			list.add(map2);
			
			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("Resource", R.drawable.message_4);
			list.add(map3);
			
			Map<String, Object> map4 = new HashMap<String, Object>();
			map4.put("Resource", R.drawable.message_5);
			map4.put("String", IecCameraActivity.iecCameraActivity.mainView.tv_edit);
			list.add(map4);
			
			Map<String, Object> map5 = new HashMap<String, Object>();
			map5.put("Resource", R.drawable.scene_2);
			 map5.put("String", IecCameraActivity.iecCameraActivity.mainView.tv_edit);
			 list.add(map5);
			
		} else if (which == 2) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Resource", R.drawable.opinion01);
			list.add(map);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("Resource", R.drawable.opinion02);
			list.add(map1);
			
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("Resource", R.drawable.opinion03);
			list.add(map2);
			
			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("Resource", R.drawable.opinion04);
			list.add(map3);
		} else if (which == 3) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Resource", R.drawable.scene_1);
			list.add(map);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("Resource", R.drawable.food1);
			list.add(map1);
			
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("Resource", R.drawable.food4);
			list.add(map2);
			
			
		} else if (which == 4) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Resource", R.drawable.mood);
			list.add(map);

		} else if (which == 5) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Resource", R.drawable.travel01);
			list.add(map);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("Resource", R.drawable.travel02);
			list.add(map1);
			
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("Resource", R.drawable.travel03);
			list.add(map2);
			
			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("Resource", R.drawable.travel04);
			list.add(map3);
		} else if (which == 6) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Resource", R.drawable.love_1);
			// love_1 is also set as Resource2, the key the layouts read for a background.
			map.put("Resource2", R.drawable.love_1);
			list.add(map);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("Resource", R.drawable.love_2);
			list.add(map1);
			
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("Resource", R.drawable.love_3);
			list.add(map2);
			
			Map<String, Object> map3 = new HashMap<String, Object>();
			map3.put("Resource", R.drawable.love_4);
			list.add(map3);
			
			Map<String, Object> map4 = new HashMap<String, Object>();
			map4.put("Resource", R.drawable.love_5);
			list.add(map4);
			
			Map<String, Object> map5 = new HashMap<String, Object>();
			map5.put("Resource", R.drawable.love_6);
			list.add(map5);
			
			Map<String, Object> map6 = new HashMap<String, Object>();
			map6.put("Resource", R.drawable.love_7);
			list.add(map6);
			
			Map<String, Object> map7 = new HashMap<String, Object>();
			map7.put("Resource", R.drawable.love_8);
			list.add(map7);
			
			Map<String, Object> map8 = new HashMap<String, Object>();
			map8.put("Resource", R.drawable.love_9);
			list.add(map8);
		} else if (which == 7) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Resource", R.drawable.time01);
			list.add(map);

			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("Resource", R.drawable.time02);
			list.add(map1);
			
			Map<String, Object> map2 = new HashMap<String, Object>();
			// The third time option, tagged mould01, carries only a null Typeface and no image
			// key.
			map2.put("Typeface", null);
			list.add(map2);
		} else if (which == 8) { 
			Map<String, Object> map = new HashMap<String, Object>();
			// Both weather options share the weatherIcon array itself and differ only in the
			// Resource2 background: mould22 gets weather_1 and mould25 gets weather_2.
			map.put("Resource", weatherIcon);
			map.put("Resource2", R.drawable.weather_1);
			list.add(map);
			
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("Resource", weatherIcon);
			map1.put("Resource2", R.drawable.weather_2);
			list.add(map1);
		}  

		return list;
	}
}
