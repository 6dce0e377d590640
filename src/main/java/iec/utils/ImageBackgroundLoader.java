/*
 * Downloads images to files on one background thread, taking queued requests in order and telling
 * listeners for each path whether the file is ready. Requests sit in listToLoad, identified by
 * save path. The worker skips the download when an existing file, or the same path with ".gif"
 * added, already matches the server's content length. Otherwise it copies the bytes as they are,
 * or, when a background color was registered for that path, decodes the image, makes that color
 * transparent and saves it as PNG. Listeners and colors live in synchronized maps shared by
 * callers and the worker.
 */
package iec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageBackgroundLoader {
	
	/**
	 * Holds one listener per path; a later request with a listener replaces the earlier one.
	 */
	private Map<String, BGLoadDoneListener> listeners = Collections.synchronizedMap(new HashMap<String, BGLoadDoneListener>());
	/**
	 * Entries are only ever added, so a registered color applies to every later load of that path.
	 */
	private Map<String, Integer> bg_colors = Collections.synchronizedMap(new HashMap<String, Integer>());
	/**
	 * Acts as the "no color" sentinel, so transparent itself can never be requested for removal.
	 */
	public static final int INVALID_COLOR = Color.TRANSPARENT;
	private List<ElementBGLoad> listToLoad;
	public interface BGLoadDoneListener{
		public void onBGLoadDone(String PathOfBitmapToCheckAvailable, boolean isBitmapLoadedDone);
	}
	/**
	 * Started by the constructor and kept looping until mContext is seen as null after a pass.
	 */
	Thread loadingThread;
	public ImageBackgroundLoader(Context _mContext) {
		mContext = _mContext;
		if(listToLoad == null)
			listToLoad = new ArrayList<ElementBGLoad>();
		if(loadingThread == null){
		loadingThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// After each pass the worker sleeps 50 ms, whether or not an item was found.
				while(true){
					ElementBGLoad el = getElementHead();
					if(el != null)
					try {
						boolean write = true;
						URL imageurl = new URL(el.urlToLoad);
						URLConnection conn = imageurl.openConnection();
						conn.connect();
						InputStream is = conn.getInputStream();
						// If the server gives no length this is -1, so no existing file can match
						// and the image is downloaded again.
						int size = conn.getContentLength();
							File file = new File(el.path_to_save);
							if(file.exists()){
								FileInputStream fis = new FileInputStream(file);
								// An equal size is taken as the same content: the listener hears
								// success and nothing is written.
								if(fis.available() == size){
									write = false;
									result(el.path_to_save, true);
								}
								fis.close();
							}else{
								// A matching ".gif" file is renamed to the plain path and reused
								// instead of downloading.
								File oldFile = new File(el.path_to_save+".gif");
								if(oldFile.exists()){
									FileInputStream fis = new FileInputStream(oldFile);
									if(fis.available() == size){
										write = false;
										result(el.path_to_save, true);
										fis.close();
										oldFile.renameTo(file);
									}
									fis.close();
								}
								// Parent directories and an empty target file are created before
								// writing.
								if(write)
								{									
									file.getParentFile().mkdirs();
									file.createNewFile();
								}
							}
							
						// Without a registered color, the stream is copied byte by byte; with one,
						// it is decoded and saved through UtilsBitmap.
						if(write)
							if(!bg_colors.containsKey(el.path_to_save)){
								FileOutputStream fos = new FileOutputStream(file);
								int x = -1;
								while(true){
									x = is.read();
									if(x == -1)
										break;
									fos.write(x);
								}
								fos.close();
								result(el.path_to_save, true);
							}else{
								Bitmap bit = BitmapFactory.decodeStream(is);
								// If decoding returned null, setBitmapAlpha returns null too, and
								// the chain below ends by reporting false.
								Bitmap alpBit = setBitmapAlpha(bit, bg_colors.get(el.path_to_save));
								if(alpBit != null){
									result(el.path_to_save, UtilsBitmap.saveBitmapToSdPNG(alpBit, el.path_to_save));
									try{
										alpBit.recycle();
										bit.recycle();
									}catch (Exception e) {
									}
								}else if(bit != null){
									result(el.path_to_save, UtilsBitmap.saveBitmapToSdPNG(bit, el.path_to_save));
									try{
										bit.recycle();
									}catch (Exception e) {
									}
								}else{
									result(el.path_to_save, false);
								}
							}
						is.close();
					} catch (MalformedURLException e) {
						e.printStackTrace();
						result(el.path_to_save, false);
					} catch (IOException e) {
						e.printStackTrace();
						result(el.path_to_save, false);
					}catch (OutOfMemoryError e) {
						e.printStackTrace();
						result(el.path_to_save, false);
					}
					// A null mContext is the only exit, and it is checked only after an item has
					// been handled.
					if(mContext == null){
						loadingThread = null;
						break;
					}else
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				}
			}
		});
		loadingThread.start();
		}
	}
	/**
	 * Queue entry identified by its save path; equals accepts either another entry or a String and
	 * compares the paths.
	 */
	class ElementBGLoad{
		String path_to_save = "";
		String urlToLoad = "";
		public ElementBGLoad(String mPathToSave, String mUrlToLoad) {
			path_to_save = mPathToSave;
			urlToLoad = mUrlToLoad;
		}
		@Override
		public int hashCode() {
			// Each byte is weighted by its index, so the first byte never counts; for example,
			// bytes 97 and 98 give 13 + 0 + 98 = 111.
			int result = 13;
			byte[] bytes = path_to_save.getBytes();
			for (int i = 0; i < bytes.length; i++) 
				result+=bytes[i]*i;
			return result;
		}
		
		@Override
		public boolean equals(Object o) {
			if(o instanceof String)
				return path_to_save.equals(o);
			else if(o instanceof ElementBGLoad)
				return path_to_save.equals(((ElementBGLoad)o).path_to_save);
			else
				return false;
		}
	}

	
	/**
	 * Removes and returns the head of the queue, or null when the queue is empty.
	 */
	private ElementBGLoad getElementHead(){
		return getElementAt(0);
	}
	private synchronized ElementBGLoad getElementOf(String path_to_save){
		ElementBGLoad e = null;
		if(listToLoad.contains(path_to_save)){
			int index = listToLoad.indexOf(path_to_save);
			e = getElementAt(index);
		}
		return e;
	}
	
	/**
	 * An index at or past the end returns null; otherwise the entry is removed, so it is handed
	 * out once.
	 */
	private synchronized ElementBGLoad getElementAt(int index){
		ElementBGLoad el = null;
		if(listToLoad.size()>index){
			el = listToLoad.get(index);
			listToLoad.remove(index);
		}
		return el;
	}
	
	/**
	 * The listener is removed before it is called, so each registration hears at most one result.
	 */
	private void result(String path, boolean isSuccess){
		BGLoadDoneListener listener = listeners.remove(path);
		if(listener != null){			
			listener.onBGLoadDone(path, isSuccess);
		}
	}
	/**
	 * In the shown code this field only serves as the worker's stop signal.
	 */
	public Context mContext = null;
	
	
	/**
	 * These variants insert at index 0, so the request is loaded next; the Tail variants append
	 * instead.
	 */
	public void addToLoadQuene(String path_to_save, String url){
		addToLoadQuene(path_to_save, url, null, INVALID_COLOR);
	}
	public void addToLoadQuene(String path_to_save, String url, int bg_color){
		addToLoadQuene(path_to_save, url, null, bg_color);
	}
	public void addToLoadQuene(String path_to_save, String url, BGLoadDoneListener listener){
		addToLoadQuene(path_to_save, url, listener, INVALID_COLOR);
	}
	public void addToLoadQuene(String path_to_save, String url, BGLoadDoneListener listener, int bg_color){
		addToLoadQuene(path_to_save, url, listener, bg_color, 0);
	}
	
	
	public void addToLoadQueneTail(String path_to_save, String url){
		addToLoadQueneTail(path_to_save, url, null, INVALID_COLOR);
	}
	public void addToLoadQueneTail(String path_to_save, String url, int bg_color){
		addToLoadQueneTail(path_to_save, url, null, bg_color);
	}
	public void addToLoadQueneTail(String path_to_save, String url, BGLoadDoneListener listener){
		addToLoadQueneTail(path_to_save, url, listener, INVALID_COLOR);
	}
	public void addToLoadQueneTail(String path_to_save, String url, BGLoadDoneListener listener, int bg_color){
		addToLoadQuene(path_to_save, url, listener, bg_color, listToLoad.size());
	}

	/**
	 * The index is clamped to the queue size, so index 10 on a 3-entry queue appends at position
	 * 3. The listener and color are stored before the entry is queued.
	 */
	private synchronized void addToLoadQuene(String path_to_save, String url, BGLoadDoneListener listener, int bg_color,int index){
		if(listener != null)
			listeners.put(path_to_save, listener);
		if(INVALID_COLOR != bg_color)
			bg_colors.put(path_to_save, bg_color);
		if(index>=listToLoad.size())
			index = listToLoad.size();
		if(listToLoad.contains(path_to_save))
			listToLoad.add(index, getElementOf(path_to_save));
		else
			listToLoad.add(index, new ElementBGLoad(path_to_save, url));
	}
	
	// Makes every pixel close to bg_alpha_color fully transparent
	public static Bitmap setBitmapAlpha(Bitmap bitmap, int bg_alpha_color){
		try{
			int mWidth = bitmap.getWidth(); 
			int mHeight = bitmap.getHeight(); 
			
			// Reads every pixel into one array of width times height ints, so a 2000x2000 image
			// needs 4,000,000 entries.
			int [] pixels    = new int[mWidth * mHeight]; 
			bitmap.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight); 
			int cr = Color.red(bg_alpha_color);
			int cg = Color.green(bg_alpha_color);
			int cb = Color.blue(bg_alpha_color);
			for (int i = 0; i < pixels.length; i++) 
			{
				// Plain RGB distance with alpha ignored: a difference of (1,1,1) gives about 1.73
				// and is cleared, while (2,0,0) gives exactly 2 and is kept.
				float dr = (float) Math.pow(Color.red(pixels[i]) - cr, 2);
				float dg = (float) Math.pow(Color.green(pixels[i]) - cg, 2);
				float db = (float) Math.pow(Color.blue(pixels[i]) - cb, 2);
				float dis = (float) Math.sqrt(dr + dg + db);
				if(dis<2){
					pixels[i] = 0;
				}
			}
			// The source bitmap is recycled before the copy is built, so callers must not use it
			// after this call.
			if(!bitmap.isRecycled())
				bitmap.recycle();
			return Bitmap.createBitmap(pixels, mWidth, mHeight, Bitmap.Config.ARGB_8888);
		}catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		// Any exception or out-of-memory error ends up here and returns null.
		return null;
	}
	
	
}
