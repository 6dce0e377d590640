/*
 * Shares a Bitmap or an image file through an ACTION_SEND chooser, optionally with text and a
 * target package. Bitmap sharing first saves the image as a timestamped JPEG under
 * Utils.TempFolderPath and shares a file Uri to it. The work runs on a new background thread
 * between Utils.showLoading and Utils.dismissLoading, and the shorter overloads delegate with
 * nulls.
 */
package iec.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * 描述 : 分享工具类
 */
public class UtilsShare {

	public static final String MY_PICID_HEAD = "kajesj4opw";
	private static final String tempFolder = "tempfolder/";
	public static final String tempStoragePath = "temp/";

	/** 分享结束后使用的回调接口 */
	public interface OnShareEnd {
		/**
		 * @param success 是否成功分享，注意启动分享后立即返回true 
		 */
		void onShareEnd(boolean success);
	}

	/**
	 * 显示一个分享
	 * @param context 显示所在界面
	 * @param bit 分享中显示的图片
	 * @param packageName 指定要分享的应用包名
	 * @param picName 用户分享的图片名
	 */
	public static void shareBitmap(final Context context, final Bitmap bit, final String packageName, final String picName) {
		shareBitmap(context, bit, null, packageName, picName);
	}

	/**
	 * 显示一个分享
	 * @param context 显示所在界面
	 * @param bit 分享中显示的图片
	 * @param picName 用户分享的图片名
	 */
	public static void shareBitmap(final Context context, final Bitmap bit, final String picName) {
		shareBitmap(context, bit, null, null, picName);
	}

	/**
	 * 显示一个分享
	 * @param context 显示所在界面
	 * @param bit 分享中显示的图片
	 * @param shareContent 分享内容
	 * @param packageName 指定要分享的应用包名
	 * @param picName 用户分享的图片名
	 */
	public static void shareBitmap(final Context context, final Bitmap bit, final String shareContent, final String packageName, final String picName) {
		shareBitmap(context, bit, shareContent, packageName, picName, null);
	}


	/**
	 * 显示一个分享
	 * @param context 显示所在界面
	 * @param bit Bitmap对象
	 * @param shareContent 分享内容
	 * @param packageName 指定要分享的应用包名
	 * @param picName 用户分享的图片名
	 * @param osr 分享结束回调函数
	 */
	public static void shareBitmap(final Context context, final Bitmap bit, final String shareContent, final String packageName, final String picName, final OnShareEnd osr) {
		// A null context or bitmap returns at once, without showing the loading indicator or
		// calling osr.
		if(context == null || bit == null){
			return;
		}
		Utils.showLoading(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Saving the bitmap and startActivity both run on this worker thread, and osr
					// is called from it too.
					Uri uri = getTempUri(bit);
					if(uri != null){
						Intent shareIntent = new Intent(Intent.ACTION_SEND);  
						shareIntent.setType("image/*");  
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);  
						if(shareContent != null && shareContent.length() > 0){
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
						}
						// A package name limits the intent to that app; the chooser is still
						// shown.
						if(packageName != null && packageName.length() > 0){
							shareIntent.setPackage(packageName);
						}
						context.startActivity(Intent.createChooser(shareIntent, "Share"));
						if(osr != null) osr.onShareEnd(true);
					}else if(osr != null) osr.onShareEnd(false);
				} catch (Exception e) {
					e.printStackTrace();
					if(osr != null) osr.onShareEnd(false);
				}finally{
					Utils.dismissLoading();
				}
			}
		}).start();
	}

	public static void shareBitmap(final Context context, final String path, final String content) {
		// Shares an existing file directly, with no copy and no callback reporting the outcome.
		if(context == null || TextUtils.isEmpty(path)){
			return;
		}
		Utils.showLoading(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(path);
					Uri uri = Uri.fromFile(file);
					Intent shareIntent = new Intent(Intent.ACTION_SEND);  
					shareIntent.setType("image/*");  
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);  
					if(!TextUtils.isEmpty(content)){
						shareIntent.putExtra(Intent.EXTRA_TEXT, content);
					}
					context.startActivity(Intent.createChooser(shareIntent, "Share"));
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					Utils.dismissLoading();
				}
			}
		}).start();
	}
	public static void shareBitmap(final Context context, final String path, int stringId) {
		// context must be non-null here, since getString runs before the delegate's null check.
		shareBitmap(context, path, context.getString(stringId));
	}

	public static Uri getTempUri(Bitmap bitmap){
		return getTempUriFromFolder(bitmap, Utils.TempFolderPath + tempFolder);
	}

	/**
	 * 将图片内容转换为Uri
	 * @param bitmap 图片
	 * @param path 图片存放的文件夹
	 * @return
	 */
	public static Uri getTempUriFromFolder(Bitmap bitmap, String path){
		// UtilsStorage.deleteSubFiles is called on the folder before each save; the file name is
		// then temp followed by the current time in milliseconds and .jpg.
		UtilsStorage.deleteSubFiles(path);
		return getTempUri(bitmap, path + "temp" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Creates missing parent folders and deletes any file already at path, then returns a file Uri
	 * only when UtilsBitmap.saveBitmapToSd reports success; otherwise null, which shareBitmap
	 * reports as failure.
	 */
	public static Uri getTempUri(Bitmap bitmap, String path){
		File file = new File(path);
		if(!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		UtilsStorage.delete(path);

		Uri uri = null;
		if(UtilsBitmap.saveBitmapToSd(bitmap, path)){
			file = new File(path);
			ULog.debug("getTemp uri " + path);
			uri = Uri.fromFile(file);
		}
		return uri;
	}
}
