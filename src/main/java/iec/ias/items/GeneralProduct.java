/*
 * Resolves the local storage folder for downloaded theme files and checks that those files are
 * complete. It does this by comparing each file's length with a size stored in preferences or in
 * the shared GeneralProductSQL table. The folder name comes from preferences, then the app code,
 * then "ias", and is resolved once into the static PATH. The list helper filters the newest-first
 * theme ids down to those whose images are ready. The name helper reads a length-prefixed header
 * from a theme's content file.
 */
package iec.ias.items;

import android.content.Context;
import android.content.SharedPreferences;

import iec.ias.IASMainActivity;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.coins.IAS_Config;
import iec.utils.ULog;
import iec.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class GeneralProduct {

	/**
	 * Shared by all static helpers; initSQL must run before size checks or the theme listing,
	 * which use it directly.
	 */
	public static GeneralProductSQL mSQL = null; 
	
	public static void initSQL(Context context) {
		if(mSQL == null) {
			mSQL = new GeneralProductSQL(context);
		}
	}
	
	public static final String FILE_PREV = "t_preview";
	public static final String FILE_ICON = "t_icon";
	public static final String FILE_BANNER = "t_banner";
	public static final String FILE_DEST = "destfile";

	/**
	 * An empty value means the folder has not been resolved yet, so getGeneralPath resolves it on
	 * first use.
	 */
	private static String  FolderName = ""; 
	private static String  PATH = "/.iec/ias/";

	public static String IAS_SAVE_NAME = "iasconfig";
	
	@Deprecated
	public static final void setPathFolderName(Context context, String name) {
		if(name != null 
				&& name.length() > 0){
			FolderName = name;
			context.getSharedPreferences(IAS_SAVE_NAME, Context.MODE_PRIVATE)
				.edit().putString("foldername", FolderName).commit();
			PATH = "/.iec/"+name+"/";
		} else {
			Utils.toastShort(context, "IAS Path:"+name+" invalid.");
		}
	}
	
	public static final String getPathFolderName(Context context) {
		FolderName = context.getSharedPreferences(IAS_SAVE_NAME, Context.MODE_PRIVATE).getString("foldername", "");
		// Fallback order: stored name, then the app code, then "ias".
		if(FolderName.length() == 0) {
			FolderName = IAS_Config.getAppCode(context);
		}
		
		if(FolderName.length() == 0) {
			FolderName = "ias";
		}
		return FolderName;
	}
	
	public static final String getGeneralPath(Context context) {
		if(FolderName.length() == 0){
			FolderName = getPathFolderName(context);
			PATH = "/.iec/" + FolderName + "/";
		}
		return PATH;
	}
	
	/**
	 * Uses PATH as it is, so it stays "/.iec/ias/" until getGeneralPath or setPathFolderName has
	 * changed it.
	 */
	public static String getRootPath() {
		return Utils.SYSTEM_ROOT_STORAGE + PATH;
	}

	public static String getRootPath(Context context) {
		return Utils.SYSTEM_ROOT_STORAGE + getGeneralPath(context);
	}

	public static boolean allFile(String code) {
		return allImage(code) && 
					checkThemeFileSize(code, FILE_DEST, "content_filesize");
	}

	public static boolean allImage(String code) {
		// In the grid UI the banner is not required; the icon and preview always are.
		return 	checkThemeFileSize(code, FILE_ICON, "small_size") &&
				(IAS_ActivityRoot.UI_GRID == IAS_ActivityRoot.getUI_Type() ||
						 checkThemeFileSize(code, FILE_BANNER, "banner_size")) &&
				checkThemeFileSize(code, FILE_PREV, "large_size");
	}

	// File suffix list 
	final static String[] exts = { ".gif", ".png", ".jpg" };
	
	public static boolean checkThemeFileSize(String code, String prty, String sizePrty){
		String filePath = getRootPath() + code + File.separator + prty;
		File file = new File(filePath);
		long len = file.length();
		// A missing or empty file is looked for with a .gif, .png or .jpg suffix; the first
		// non-empty one is renamed to the plain name.
		if(0 == len) {
			boolean success = false;
			for(int i=0;i<exts.length;i++) {
				File ff = new File(filePath + exts[i]);
				len = ff.length();
				if(len > 0) {
					ff.renameTo(new File(filePath));
					success = true;
					break;
				}
			}
			if(!success) {
				ULog.debug("theme ready file not exist <"+code+"> "+sizePrty);
				return false;
			}
		}
		long len_SQL = 0;
		try {
			if(IASMainActivity.main_activity != null) {
				SharedPreferences spf = IASMainActivity.main_activity.getSharedPreferences("file_prefer", Context.MODE_PRIVATE);
				// The expected size is looked up in "file_prefer" under code+sizePrty first, and
				// in the SQL row only if that gives 0.
				len_SQL = spf.getInt(code+sizePrty, 0);
			}
			if(0 == len_SQL) len_SQL = Long.parseLong(mSQL.getDataByMainPrpt(code, sizePrty));
		} catch(Exception e) {}
		boolean ret = len == len_SQL;
		if(!ret) {
			ULog.debug("theme ready file size unmatch <"+code+"> "+len+" != "+len_SQL);
		}
		return ret;
	}

	/**
	 * updata_time ordered data.
	 * @return list of update_time ordered theme id.
	 */
	public static List<String> getAllSQLThemeWithImage() {
		String APP_CODE = IAS_Config.getAppCodeCache();
	    // Keeps rows for the current app code whose feature_pos is not "2", or that are purchased.
	    List<String> all_available = mSQL.getAllId("update_time", false, 
	    		"appcode=? and (feature_pos<>? OR purchase_state=?)", new String[]{APP_CODE, "2", "1"});
	    for(int i=0;i<all_available.size();i++) {
	    	String code = all_available.get(i);
	    	if(!GeneralProduct.allImage(code)) { 
	    		all_available.remove(i);
	    		// Steps back after a removal so the element shifted into slot i is checked too.
	    		i --;
	    	}
	    }
	    return all_available;
	}

	public static String getNameFromFolder(Context context, String theme_folder) {
		String theme_folder_name = getRootPath() + theme_folder + File.separator + "destfile";
		File file = new File(theme_folder_name);
		if(file.exists()){
			try {
				FileInputStream fis = new FileInputStream(file);
				// The file begins with a 4-byte length, followed by that many header bytes.
				byte[] b = new byte[4];
				fis.read(b);
				int length = Utils.bytesToInt(b);
				if(length > 0){
					b = new byte[length];
					fis.read(b);
					fis.close();
					String s = new String(b);
					// For a header such as "name:Foo;..." this returns "Foo"; otherwise it returns
					// the whole header.
					if(s.contains(";")){
						String[] s2 = s.split(";");
						if(s2[0].contains(":")){
							return s2[0].split(":")[1];
						}
					}
					return s;
				}
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		return "";
	}
	
	
		String productName= "";
		String productName_cn= "";
		String productId= ""; 
		String feature_pos= "";
		String is_show= "";	
		String add_time= "";	
		String udpate_time= "";	
		int price= 0;	
		String url_pre_small= "";	
		String url_pre_banner= "";	
		String url_pre_large= "";	
		String des= "";	
		String url_content= "";	
}
