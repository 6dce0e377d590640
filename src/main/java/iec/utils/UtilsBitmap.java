package iec.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.view.View;

import iec.libs.utils.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UtilsBitmap {

	/**
	 * get the Assets directory's Bitmap;
	 * 
	 * @param assets
	 * @param path
	 * @return
	 */
	public static Bitmap getAssetsBitmap(AssetManager assets, String path) {
		Bitmap bit = null;
		try {
			InputStream is = assets.open(path);
			int n = is.available();
			byte[] data = new byte[n];
			is.read(data);
			is.close();
			bit = BitmapFactory.decodeByteArray(data, 0, n);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bit;
	}

	/**
	 * get the URL Bitmap;
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getURLBitmap(String url) {
		try {
			// get Bitmap
			URL imageurl = new URL(url);
			InputStream is = imageurl.openStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len;
			// Read in 1024-byte chunks until -1, since the total length is not known up front.
			while ((len = is.read(b, 0, 1024)) != -1) {
				baos.write(b, 0, len);
				baos.flush();
			}
			is.close();
			byte[] bytes = baos.toByteArray();
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

		} catch (Exception e) {
			ULog.err("Getting URL bitmap Exception of : " + url);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	/** the stream read to its end (available() may count only what is buffered) */
	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len;
		while ((len = is.read(b, 0, 1024)) != -1)
			baos.write(b, 0, len);
		return baos.toByteArray();
	}

	/**
	 * get the Bitmap from InputStream;
	 * 
	 * @param is
	 * @return
	 */
	public static Bitmap getISBitmap(InputStream is) {
		Bitmap bitmap = null;
		try {
			// The caller keeps ownership of is. It is read to its end but never closed here.
			byte[] datas = readAll(is);
			bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * get the Bitmap from InputStream with BitmapFactory.Options set;
	 * 
	 * @param is
	 * @return
	 */
	public static Bitmap getISBitmap(InputStream is, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		try {
			byte[] datas = readAll(is);
			bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * get the Bitmap from SDCard;
	 * 
	 * @param picturePath
	 * @return
	 */
	public static Bitmap getSDBitmap(String picturePath) {
		// Returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(picturePath);
	}

	/**
	 * save the bitmap to SDCard as PNG format;
	 * 
	 * @param bitmap
	 *            : want to save to SDCard bitmap;
	 * @param path
	 *            : want to save path;
	 * @return false : failed to save file;
	 */
	public static boolean saveBitmapToSdPNG(Bitmap bitmap, String path) {
		return saveBitmapToSd(bitmap, path, CompressFormat.PNG);
	}

	/**
	 * save the bitmap to SDCard as JPEG format;
	 * 
	 * @param bitmap
	 *            : want to save to SDCard bitmap;
	 * @param path
	 *            : want to save path;
	 * @return false : failed to save file;
	 */
	public static boolean saveBitmapToSdJPEG(Bitmap bitmap, String path) {
		return saveBitmapToSd(bitmap, path, CompressFormat.JPEG); // JPEG
	}

	/**
	 * save the bitmap to SDCard;
	 * 
	 * @param bitmap
	 *            : want to save to SDCard bitmap;
	 * @param path
	 *            : want to save path;
	 * @return false : failed to save file;
	 */
	public static boolean saveBitmapToSd(Bitmap bitmap, String path) {
		// The two-argument form saves as JPEG, so transparency is not kept.
		return saveBitmapToSdJPEG(bitmap, path);
	}

	public static boolean saveBitmapToSd(Bitmap bitmap, String path, CompressFormat format) {
		boolean retHasSaved = false;

		FileOutputStream outputStream = null;
		try {
			File file = new File(path);
			// A path with no parent directory makes getParentFile() null. The NullPointerException
			// is caught below and false is returned.
			if (!file.getParentFile().exists()) // create the parents directory
				file.getParentFile().mkdirs();
			if (!file.exists())
				file.createNewFile();
			outputStream = new FileOutputStream(file);
			// Quality 100 is the highest JPEG quality; PNG ignores this value.
			bitmap.compress(format, 100, outputStream);
			retHasSaved = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return retHasSaved;
	}

	/**
	 * screenshot save to Bitmap and SdCard;<BR>
	 * it takes the bitmap from the view's DrawingCache;<BR>
	 * pass width or height as 0 to capture the whole view;
	 */
	public static Bitmap saveScreenShot(View scView, int x, int y, int w, int h,
			String pathToSave) {
		ULog.debug("try to save to " + pathToSave);
		// A null or empty path skips saving, but the view is still captured and returned.
		File fileToSave = pathToSave == null ? null : new File(pathToSave);
		boolean isFileCreated = (pathToSave != null) && (pathToSave.length() != 0)
				&& (fileToSave != null);
		// An existing file is left in place and later overwritten; this block runs only for a new
		// file.
		if (isFileCreated && !fileToSave.exists()) {
			File p = fileToSave.getParentFile();
			ULog.debug("file not exist. " + p);
			if (p == null)
				isFileCreated = false;
			else if (!p.exists()) {
				// This creates only the immediate parent. If mkdir fails, the capture is still
				// returned but nothing is saved.
				isFileCreated = p.mkdir();
				ULog.debug("mkdir.");
			}
			if (isFileCreated) {
				try {
					isFileCreated = fileToSave.createNewFile();
					ULog.debug("createFile. " + isFileCreated);
				} catch (IOException e) {
					e.printStackTrace();
					isFileCreated = false;
				}
			}
		}
		// Turning the cache off and then on discards any earlier cache, so the capture shows the
		// view as it is drawn now.
		scView.setDrawingCacheEnabled(false);
		scView.setDrawingCacheEnabled(true);
		Bitmap Bmp = scView.getDrawingCache();
		// A w or h of 0 means the whole view, and x and y are reset to 0 in that case.
		if (null != Bmp && (w==0 || h==0)) {
			w = Bmp.getWidth();
			h = Bmp.getHeight();
			x = 0;
			y = 0;
		}
		if (null != Bmp) {
			if (x < 0)
				x = 0;
			if (y < 0)
				y = 0;
			// The crop is clipped to the cache size. For example, x=100 and w=500 on a 480-wide
			// cache give a width of 380.
			Bmp = Bitmap.createBitmap(Bmp, x, y, (x + w) > Bmp.getWidth() ? (Bmp.getWidth() - x)
					: w, (y + h) > Bmp.getHeight() ? (Bmp.getHeight() - y) : h);
		}
		if (isFileCreated && UtilsBitmap.saveBitmapToSd(Bmp, pathToSave)) {
			Utils.toastLong(scView.getContext(), R.string.utils_save_Success);
		}
		scView.destroyDrawingCache();
		scView.setDrawingCacheEnabled(false);
		return Bmp;
	}
}
