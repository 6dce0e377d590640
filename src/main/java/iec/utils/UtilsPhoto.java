/*
 * Lets an Activity get a Bitmap from the camera or the gallery, and decodes images from files,
 * byte arrays, resources or assets with optional downsampling. choosePhotoFrom starts the camera
 * or picker with one of two request codes, and the camera writes to a temp file remembered in the
 * static tempFile. The host Activity must then forward its own onActivityResult to this class's
 * onActivityResult, which decodes the result and hands it to an OnGetBitmap listener. Every decode
 * path can read the bounds first and pass them to processBitmapOptions, which turns the limits
 * into an inSampleSize. The static limits set by limitPhotoWH and limitPhotoPixel are shared by
 * all overloads without explicit limits.
 */
package iec.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UtilsPhoto {

	/**
	 * Relative to Utils.SYSTEM_ROOT_STORAGE; getPhotoTempPath only concatenates the two, so the
	 * leading and trailing slashes are needed.
	 */
	private static String photoPath = "/.iec/utils_photo/";
	private static String photoName = "iec_camera_photo_temp.jpg";

	/**
	 * Set by choosePhotoFrom and cleared by getPhotoFromTempFile after one read, so only one
	 * pending capture is tracked for the whole process.
	 */
	private static File tempFile;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult, so the host
	 * Activity must not use them for its own requests.
	 */
	private static final int SELECT_CAMERA = 7421;
	private static final int SELECT_GALLERY = 7422;

	/**
	 * Defaults read by the getPhoto overloads that take no limits; 0 disables each limit.
	 */
	private static int PHOTO_LIMIT_W = 0;
	private static int PHOTO_LIMIT_H = 0;
	private static int PHOTO_LIMIT_MAX_PX = 0;

	/** 得到图片后使用得回调接口 */
	public interface OnGetBitmap {
		/**
		 * 图片选择成功  
		 * @param success  是否成功
		 * @param bit  图片
		 */
		public void onGetBitmapSuccess(boolean success, Bitmap bit);
	}

	/**
	 * 设定拿出图片时候的宽高限制。当拿出图片时将按照该限制进行缩放。0表示不限制。
	 * @param w 宽限制
	 * @param h 高限制
	 */
	public static void limitPhotoWH(int w, int h){
		// Only the getPhoto overloads without limit arguments read these; the explicit-limit
		// overloads ignore them.
		PHOTO_LIMIT_W = w;
		PHOTO_LIMIT_H = h;
	}

	/**
	 * 设定拿出图片时候的最大像素限制。当拿出图片时将按照该限制进行缩放。0表示不限制。
	 * @param pix 像素限制 
	 */
	public static void limitPhotoPixel(int pix){
		PHOTO_LIMIT_MAX_PX = pix;
	}

	/** 打开摄像头进行拍照选择 */
	public static void goCamera(final Activity act) {
		choosePhotoFrom(act, SELECT_CAMERA); // 打开摄像头进行拍照选择
	}

	/** 打开本地图库进行选择 */
	public static void goGallery(final Activity act) {
		choosePhotoFrom(act, SELECT_GALLERY); // 打开本地图库进行选
	}

	/** 从系统的摄像头/相册选择图片 */  
	public static void choosePhotoFrom(final Activity act, int select_source) {

		// 先进行储存位置的构建
		File folders = new File(getPhotoTempPath());
		// The folder is created for both sources, although only the camera path writes into it.
		if (!folders.exists()) {
			folders.mkdirs();
		}
		// Always the same path, so a new capture overwrites any earlier temp image.
		tempFile = new File(getPhotoTempPath(), photoName);

		if (select_source == SELECT_CAMERA) {
			// If external storage is not mounted nothing is launched and no result will come back.
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				// 打开摄像头
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0); 
				// The camera app writes the full-size image to tempFile rather than returning it
				// in the result Intent; onActivityResult reads it from there.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile)); 
				try {  
					act.startActivityForResult(intent, SELECT_CAMERA); 
				} catch (Exception e) {
					e.printStackTrace();  
					new AlertDialog.Builder(act)  
					.setMessage("Camera software can not be found, whether to google play download?")  
					.setNegativeButton(android.R.string.yes , new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int which) {  
							String url = "https://play.google.com/store/search?q=camera&c=apps" ;  
							Intent download = new Intent(Intent.ACTION_VIEW);  
							download.setData(Uri.parse(url));  
							act.startActivity(download);  
						}  
					}).setPositiveButton(android.R.string.no , new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int which) {}  
					}).show();  
				} 
			}
		} else if (select_source == SELECT_GALLERY) {
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				// 打开本地图库
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
				try {
					act.startActivityForResult(intent, SELECT_GALLERY); 
				} catch (Exception e) {
					e.printStackTrace();  
					new AlertDialog.Builder(act)  
					.setMessage("Gallery software can not be found, whether to google play download?")  
					.setNegativeButton(android.R.string.yes , new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int which) {  
							String url = "https://play.google.com/store/search?q=gallery&c=apps" ;  
							Intent download = new Intent(Intent.ACTION_VIEW);  
							download.setData(Uri.parse(url));  
							act.startActivity(download);  
						}  
					}).setPositiveButton(android.R.string.no , new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int which) {}  
					}).show();  
				} 
			}
		}
	}

	/**
	 * 将本地路径下的图片拿出来用
	 * @param tempPath 图片地址路径
	 * @param limitMaxPx 图片最大像素。将根据最大像素进行缩放大小，保持宽高比。0表示不限制。
	 * @param limitW 宽限制
	 * @param limitH 高限制
	 * @return 缩放处理过后的图片  */
	public static Bitmap getPhoto(String tempPath, int limitMaxPx, int limitW, int limitH){
		// A null path returns null before any decoding.
		if(tempPath == null)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		if(limitMaxPx > 0 || limitW > 0 || limitH > 0){
			// The first pass only fills outWidth and outHeight without allocating pixels; the flag
			// must be reset before the real decode, or that decode would also return no bitmap.
			opts.inJustDecodeBounds = true; 
			BitmapFactory.decodeFile(tempPath, opts);
			opts.inJustDecodeBounds = false; 
			processBitmapOptions(opts, limitMaxPx, limitW, limitH);
		}
		Bitmap bit = BitmapFactory.decodeFile(tempPath, opts);
		try {
			// Rotation comes after decoding: EXIF tags 90, 180 and 270 rotate about the centre,
			// while any other tag or a missing one (default -1) leaves the bitmap as is.
			ExifInterface exif = new ExifInterface(tempPath);
			int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,-1);
			int degree = 0;
			if(tag == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else
				if(tag == ExifInterface.ORIENTATION_ROTATE_180) {
					degree = 180;
				} else
					if(tag == ExifInterface.ORIENTATION_ROTATE_270) {
						degree = 270;
					}
			if(degree != 0 && bit != null) {
				Matrix m = new Matrix();
				m.setRotate(degree, bit.getWidth() / 2f, bit.getHeight() / 2f);
				// Width and height swap for 90 and 270, so a 4000x3000 decode becomes 3000x4000.
				bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, false);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bit;
	}
	/**
	 * 将本地路径下的图片输出出来
	 * @param tempPath 图片地址路径
	 * @return 图片  */
	public static Bitmap getPhoto(String tempPath){
		return getPhoto(tempPath, PHOTO_LIMIT_MAX_PX, PHOTO_LIMIT_W, PHOTO_LIMIT_H);
	}

	public static Bitmap getPhoto(byte[] data, int limitMaxPx, int limitW, int limitH){
		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		if(limitMaxPx > 0 || limitW > 0 || limitH > 0){
			opts.inJustDecodeBounds = true; 
			// Same two-pass decode as the file overload but with no EXIF rotation; data must be
			// non-null because data.length is read.
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inJustDecodeBounds = false; 
			processBitmapOptions(opts, limitMaxPx, limitW, limitH);
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
	public static Bitmap getPhoto(byte[] data){
		return getPhoto(data, PHOTO_LIMIT_MAX_PX, PHOTO_LIMIT_W, PHOTO_LIMIT_H);
	}

	/**
	 * 通过资源Id得到图片。0表示不使用该限制。
	 * @param context 上下文
	 * @param res 资源Id
	 * @param limitMaxPx 图片最大像素。将根据最大像素进行缩放大小，保持宽高比。
	 * @param limitW 图片宽限制
	 * @param limitH 图片高限制
	 * @return 图片
	 */
	public static Bitmap getPhoto(Context context, int res, int limitMaxPx, int limitW, int limitH){
		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		if(limitMaxPx > 0 || limitW > 0 || limitH > 0){
			opts.inJustDecodeBounds = true; 
			// Same two-pass bounds-then-decode scheme, reading the resource twice.
			BitmapFactory.decodeResource(context.getResources(), res, opts);
			opts.inJustDecodeBounds = false; 
			processBitmapOptions(opts, limitMaxPx, limitW, limitH);
		}
		return BitmapFactory.decodeResource(context.getResources(), res, opts);
	}
	public static Bitmap getPhoto(Context context, int res){
		return getPhoto(context, res, PHOTO_LIMIT_MAX_PX, PHOTO_LIMIT_W, PHOTO_LIMIT_H);
	}


	/**
	 * 从资源内读出图片
	 * @param context 上下文
	 * @param assets 资源文件名
	 * @param limitMaxPx 图片最大像素。将根据最大像素进行缩放大小，保持宽高比。0表示不限制。
	 * @param limitW 图片宽限制
	 * @param limitH 图片高限制
	 * @return 图片 
	 */
	public static Bitmap getPhoto(Context context, String assets, int limitMaxPx, int limitW, int limitH){
		Bitmap bit = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options(); 
			if(limitMaxPx > 0 || limitW > 0 || limitH > 0){
				opts.inJustDecodeBounds = true; 
				// The asset is opened twice because the bounds pass consumes the stream; any
				// IOException, including a missing asset, leaves bit null.
				InputStream is = context.getAssets().open(assets);
				BitmapFactory.decodeStream(is, null, opts);
				is.close();

				opts.inJustDecodeBounds = false; 
				processBitmapOptions(opts, limitMaxPx, limitW, limitH);
			}
			InputStream is = context.getAssets().open(assets);
			bit = BitmapFactory.decodeStream(is, null, opts);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bit;
	}
	public static Bitmap getPhoto(Context context, String assets){
		return getPhoto(context, assets, PHOTO_LIMIT_MAX_PX, PHOTO_LIMIT_W, PHOTO_LIMIT_H);
	}

	/**
	 * Folds the width and height limits into one pixel budget, then sets inSampleSize from
	 * opts.outWidth and outHeight, which must already hold the bounds. The smaller side scale is
	 * squared and applied to the pixel count; with a max-pixel limit too, the smaller budget wins.
	 * Example: 4000x3000 with limitW 1000 gives scale 0.25 and a budget of 750000, so
	 * computeInitialSampleSize gives ceil(sqrt(12000000 / 750000)) = 4 and inSampleSize 4.
	 */
	public static void processBitmapOptions(BitmapFactory.Options opts, int limitMaxPx, int limitW, int limitH){
		int limitPixel = limitMaxPx;
		if(limitW > 0 || limitH > 0){ // 确保限制不产生压缩现象
			float minScale = Math.min(computeMinScale(limitW, opts.outWidth), computeMinScale(limitH, opts.outHeight));
			if(minScale > 0 && minScale < 1){ // 需要限制
				// 限制像素 = 限制长度像素 * 缩放比例平方
				if(limitMaxPx <= 0)
					limitPixel = (int)(opts.outWidth * opts.outHeight * minScale * minScale);
				else
					limitPixel = (int)Math.min(opts.outWidth * opts.outHeight * minScale * minScale, limitMaxPx);
			}
		}

		// With no positive budget inSampleSize stays at its default and the image decodes at full
		// size.
		if(limitPixel > 0)
			opts.inSampleSize = computeSampleSize(opts, -1, limitPixel);
	}

	/**
	 * Decodes through getPhoto(String), so the static limits apply, then deletes the file and
	 * clears tempFile, so a second call returns null.
	 */
	private static Bitmap getPhotoFromTempFile(){
		Bitmap photo;
		if (tempFile != null) {
			photo = getPhoto(tempFile.getAbsolutePath());
			tempFile.delete();
			tempFile = null;
		} else {
			photo = null; 
		}
		return photo;
	}

	private static String getPhotoTempPath(){
		return Utils.SYSTEM_ROOT_STORAGE + photoPath;
	}

	/**
	 * Limit divided by size when the limit is positive and smaller, otherwise 1: limit 1000 on
	 * 4000 gives 0.25, limit 5000 gives 1.
	 */
	private static float computeMinScale(float limitSize, int oriSize){
		float scale = 1;
		if(limitSize > 0 && limitSize < oriSize){
			scale = limitSize / oriSize;
		}
		return scale;
	}

	/**
	 * Computes the sample size according to the
	 * memory requirement of the width and height by the maximum
	 * number of pixels allowed and the minimum sideSize.
	 * Binary scaling is used.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		// Values up to 8 round up to the next power of two (3 becomes 4); larger ones round up to
		// a multiple of 8 (13 becomes 16).
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * Computes the original sample size according to the memory
	 * requirement of the width and height by the maximum memory allowed
	 * to operate and the minimum sideSize.
	 * No binary scaling is used.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lowerBound is the smallest factor that keeps w*h divided by its square within the
		// budget; upperBound is 128 when no minimum side is given.
		int lowerBound = (maxNumOfPixels == -1) ? 1 :
			(int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
			int upperBound = (minSideLength == -1) ? 128 :
				(int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

				// When the two bounds conflict the pixel budget wins.
				if (upperBound < lowerBound) {
					// return the larger one when there is no overlapping zone.
					return lowerBound;
				}

				// processBitmapOptions is the only caller and passes minSideLength -1, so the
				// result here is lowerBound.
				if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
					return 1;
				} else if (minSideLength == -1) {
					return lowerBound;
				} else {
					return upperBound;
				}
	}

	/**
	 * 处理onActivityResult()中的事件
	 * @param act 操作的Activity
	 * @param requestCode 活动请求号
	 * @param resultCode 活动结果号
	 * @param data 返回的数据 
	 * @param listener 回调
	 * @return 返回true表示该requestCode梗符合该方法，false 表示该requestCode不属于该方法
	 */
	public static boolean onActivityResult(Activity act, int requestCode, int resultCode,  Intent data, OnGetBitmap listener){
		// Camera result: the temp file is decoded first; listener must be non-null.
		if (requestCode == SELECT_CAMERA && resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = getPhotoFromTempFile();
			if(bitmap != null){
				listener.onGetBitmapSuccess(true, bitmap);
			}else{
				// Fallback when the temp file did not decode: tempFile is already null, so the
				// path is rebuilt, inserted into MediaStore, and the new row's DATA column gives a
				// path to decode again.
				File tempPhotoFile = new File(getPhotoTempPath(), photoName);
				try {
					// Any exception from the insert, the Uri parse or the query reaches the catch
					// below and is reported to the listener as failure.
					Uri selectedImage = Uri.parse(MediaStore.Images.Media.insertImage(act.getContentResolver(),  
							tempPhotoFile.getAbsolutePath(), null, null));
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = act.getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					if(cursor == null){
						listener.onGetBitmapSuccess(false, null);
					}else{
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						String picturePath = cursor.getString(columnIndex); 
						cursor.close();
						bitmap = getPhoto(picturePath);
						listener.onGetBitmapSuccess(bitmap != null, bitmap);
						try {
							if(tempPhotoFile.exists()){
								tempPhotoFile.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onGetBitmapSuccess(false, null);
				}
			}
		}
		// Gallery result: the picked content Uri is resolved through the DATA column; an empty
		// cursor or missing column leaves the path null, getPhoto returns null and the listener
		// gets false.
		if(requestCode == SELECT_GALLERY && resultCode == Activity.RESULT_OK && data != null){
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = act.getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if(cursor == null){
				listener.onGetBitmapSuccess(false, null);
			}else{
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getCount() > 0 && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();

				Bitmap bitmap = getPhoto(picturePath);
				listener.onGetBitmapSuccess(bitmap != null, bitmap);
			}
		}
		// True for either request code even when the result was cancelled or data was null, in
		// which case the listener is not called.
		return requestCode == SELECT_GALLERY || requestCode == SELECT_CAMERA;
	}
}
