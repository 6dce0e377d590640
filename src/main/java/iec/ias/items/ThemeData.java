/*
 * Reads a theme package file made of entries, each a 4-byte length followed by that many bytes:
 * first a config text naming the theme and listing its content categories with their entry counts,
 * then each category's entries in that order. Instances live in a static map keyed by package
 * path, and getThemeFromLocal creates or refreshes them from the config text; isAvailable calls it
 * while checking that the entries exactly fill the file. From the package the class extracts raw
 * entries to per-entry files under the theme folder. For image categories it builds a cache file
 * of scaled PNG previews in the same length-prefixed layout, recording its count, size and start
 * offset through a CacheSQL. Readers such as getBitmap, getCacheBitmap and getContentOriFilePath
 * check or build these files on demand, and extraction first checks that each target path lies
 * inside the theme folder.
 */
package iec.ias.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import iec.ias.IASCacheService;
import iec.utils.Utils;
import iec.utils.UtilsBitmap;
import iec.utils.UtilsStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ThemeData {
	/**
	 * Registry of instances keyed by package path. The private constructor adds each new instance,
	 * and getThemeFromLocal reuses the one already mapped to a path, so a path maps to at most one
	 * instance.
	 */
	private static Map<String, ThemeData> MAPS = new HashMap<String, ThemeData>();
	/**
	 * Category names to show first, shared by all instances and matched case-insensitively in
	 * initIndexArray; null or empty keeps the package order.
	 */
	private static String[] Priorities = null;
	/**
	 * Target preview height in pixels. It also prefixes the cache names built by MixString, so
	 * changing it makes existing caches be looked up under new names.
	 */
	public static int THEME_PREVIEW_H = 200;
	/**
	 * Icons with both sides below this size are used as they are; larger ones are scaled to fit it
	 * and saved under a name that contains this value.
	 */
	public static int THEME_ICON_H = 200;
	private String themeName;
	private String themeCode;
	private String themeType;
	/**
	 * Package file path read by every extraction and cache method; set by initThemeData.
	 */
	private String dest_path;
	/**
	 * Parallel to content_type_counts, with one slot per category in package order.
	 */
	private String[] content_type_names;
	private int[] content_type_counts;
	/**
	 * Lazily built map from display position to package category index. It is used only while
	 * Priorities is set and is built once per instance.
	 */
	private int[] index_Priority = null;
	
	/**
	 * Returns null until getThemeFromLocal has registered this exact path string.
	 */
	static ThemeData getThemeFromPath(String path) {
		return MAPS.get(path);
	}
	
	@Override
	public int hashCode() {
		// Starts at 13 and adds each byte of the theme code times its position, so the first byte
		// never counts; e.g. code "ab" (bytes 97, 98) gives 13 + 0 + 98 = 111. A null theme code
		// throws here.
		int hash = 13;
		byte[] bytes = getThemeCode().getBytes();
		for (int i = 0; i < bytes.length; i++) {
			hash += bytes[i] * i;
		}
		return hash;
	}
	
	@Override
	public boolean equals(Object o) {
		// Themes are equal only when this one has a theme code and both codes match; paths and
		// names play no part.
		boolean result = false;
		if (o instanceof ThemeData) {
			if (themeCode != null) {
				ThemeData that = (ThemeData) o;
				result = themeCode.equals(that.getThemeCode());
			}
		}
		return result;
	}
	
	/**
	 * Re-parsing an existing instance keeps its identity, so holders of the old reference see the
	 * new config.
	 */
	static ThemeData getThemeFromLocal(String configText, String path) {
		if (MAPS.containsKey(path)) {
			MAPS.get(path).initThemeData(configText, path);
		} else {
			new ThemeData(configText, path);
		}
		return MAPS.get(path);
	}
	
	/**
	 * Registers itself before parsing, so the map entry exists even if initThemeData throws on a
	 * malformed config.
	 */
	private ThemeData(String configText, String path) {
		MAPS.put(path, this);
		initThemeData(configText, path);
	}
	
	private void initThemeData(String configText, String path) {
		dest_path = path;
		// The config is split on semicolons: the first part is "key:name" and each later part is
		// "category:count". E.g. "n:Foo;memo:3;font:2" gives the name Foo and the categories memo
		// and font with counts 3 and 2.
		String[] temps = configText.split(";");
		content_type_names = new String[temps.length - 1];
		content_type_counts = new int[temps.length - 1];
		themeName = temps[0].split(":")[1];
		// The theme code is the name of the package's parent directory: "/r/abc/theme.dat" splits
		// into "", "r", "abc", "theme.dat", giving "abc". A Windows backslash separator must be
		// escaped for the regex split, and a path with fewer than two segments leaves the theme
		// code unchanged.
		String[] pathS = path.split((File.separatorChar == '\\') ? "\\\\" : File.separator);
		if (pathS.length >= 2) {
			themeCode = pathS[pathS.length - 2];
		}
		for (int i = 1; i < temps.length; i++) {
			String[] typeData = temps[i].split(":");
			content_type_names[i - 1] = typeData[0];
			// A count that is not an integer throws NumberFormatException, and a part without a
			// colon throws ArrayIndexOutOfBoundsException.
			content_type_counts[i - 1] = Integer.parseInt(typeData[1]);
		}
	}
	
	public String getThemeCode() {
		return themeCode;
	}
	
	public String getThemeName() {
		return themeName;
	}
	
	public String getThemeType() {
		// Fetched by theme code through GeneralProduct.mSQL and kept; a null or empty result is
		// fetched again on the next call.
		if (themeType == null || themeType.length() == 0) {
			themeType = GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "theme_type");
		}
		return themeType;
	}
	
	public int getContentTypeCounts() {
		return Math.min(content_type_names.length, content_type_counts.length);
	}
	
	public static void setPriority(String[] priorities) {
		// Copies the elements so that later changes to the caller's array do not alter the order;
		// a null argument keeps the previous priorities.
		if (priorities != null) {
			Priorities = new String[priorities.length];
			for (int i = 0; i < priorities.length; i++) {
				Priorities[i] = priorities[i];
			}
		}
	}
	
	/**
	 * Moves each prioritized category to the next front slot by swapping. E.g. names a, b, c with
	 * priorities c, a: the array starts 0,1,2; c is at slot 2 and swaps with slot 0, giving 2,1,0;
	 * a is now at slot 2 and swaps with slot 1, giving 2,0,1, so the order is c, a, b. Priorities
	 * that match no category are skipped and do not advance the front slot.
	 */
	private void initIndexArray() {
		if (index_Priority == null) {
			index_Priority = new int[content_type_names.length];
			for (int i = 0; i < index_Priority.length; i++) {
				index_Priority[i] = i;
			}
			
			int indexToChange = 0;
			// Assumes Priorities is non-null; every caller checks this before calling.
			for (int i = 0; i < Priorities.length; i++) {
				int indexNow = -1;
				for (int j = 0; j < index_Priority.length; j++) {
					String typeNameInPosition = content_type_names[index_Priority[j]];
					if (Priorities[i].equalsIgnoreCase(typeNameInPosition)) {
						indexNow = j;
						break;
					}
				}
				if (indexNow >= 0) {
					int priorityInt = index_Priority[indexNow];
					int tempInt = index_Priority[indexToChange];
					index_Priority[indexToChange] = priorityInt;
					index_Priority[indexNow] = tempInt;
					indexToChange++;
				}
			}
		}
	}
	
	/**
	 * The index is a display position: with priorities set it goes through index_Priority,
	 * otherwise it is the package order. An index out of range throws.
	 */
	public String getTypeNameOf(int index) {
		String s;
		if (Priorities != null && Priorities.length > 0) {
			initIndexArray();
			s = content_type_names[index_Priority[index]];
		} else {
			s = content_type_names[index];
		}
		return s;
	}
	
	/**
	 * Uses the same position mapping as getTypeNameOf, so a name and a count at the same index
	 * belong to the same category.
	 */
	public int getTypeCountsOf(int index) {
		int i;
		if (Priorities != null && Priorities.length > 0) {
			initIndexArray();
			i = content_type_counts[index_Priority[index]];
		} else {
			i = content_type_counts[index];
		}
		return i;
	}
	
	/**
	 * Returns the display position, matching names case-sensitively unlike the priority ordering;
	 * gives -1 for null or no match.
	 */
	public int indexOfTypeName(String typeName) {
		int i;
		if (typeName == null) {
			i = -1;
		} else {
			if (Priorities != null && Priorities.length > 0) {
				initIndexArray();
				for (int j = 0; j < index_Priority.length; j++) {
					if (typeName.equals(content_type_names[index_Priority[j]])) {
						i = j;
						return i;
					}
				}
			} else {
				for (i = 0; i < content_type_names.length; i++) {
					if (typeName.equals(content_type_names[i])) {
						return i;
					}
				}
			}
			i = -1;
		}
		return i;
	}
	
	/**
	 * The category is upper-cased with the English locale so the name does not depend on the
	 * device locale. E.g. code "ab" and "memo" give "200aMbEMO" at the default preview height.
	 */
	public String getTypeCacheName(String cateName) {
		return MixString(themeCode, cateName.toUpperCase(Locale.ENGLISH));
	}
	
	/**
	 * Makes sure the raw entry is extracted, then returns root/themeCode/cateName_index; returns
	 * an empty string when initContentFile reports false.
	 */
	public String getContentOriFilePath(String cateName, int index) {
		String path = "";
		if (initContentFile(cateName, index)) {
			path = new StringBuilder(GeneralProduct.getRootPath()).append(themeCode).append(File.separator).append(cateName).append("_").append(index).toString();
		}
		return path;
	}
	
	/**
	 * An empty category and index -1 turn both filters off, so every entry of every category is
	 * considered.
	 */
	public boolean initContentFile() {
		return initContentFile("", -1);
	}
	
	/**
	 * Walks the package once and extracts raw entries to root/themeCode/category_i files. An entry
	 * is skipped when its category is filtered out, when an index is given and differs, when the
	 * target already exists with the entry's length, or when the target lies outside the theme
	 * folder. Returns true once the requested entry is on disk, after the requested category when
	 * the index is negative, or at the end. Returns false for an invalid package, a non-positive
	 * length or an I/O error.
	 */
	private boolean initContentFile(String cateName, int index) {
		File file = new File(dest_path);
		if (file.exists()) {
			// isAvailable also re-parses the config into the instance registered for the file's
			// absolute path, refreshing the names and counts before the loop reads them.
			if (isAvailable(file)) {
				try {
					FileInputStream fis = new FileInputStream(file);
					byte[] bytes = new byte[4];
					int length;
					// Skips the config entry so the stream sits at the first content entry.
					skipFilesInFIS(fis, 1);
					File content_file;
					boolean cateFilter = (cateName != null && cateName.length() > 0);
					for (int typeIndex = 0; typeIndex < content_type_names.length; typeIndex++) {
						boolean skipCate = false;
						if (cateFilter) {
							if (!content_type_names[typeIndex].equalsIgnoreCase(cateName)) {
								skipCate = true;
							}
						}
						
						for (int i = 0; i < content_type_counts[typeIndex]; i++) {
							fis.read(bytes);
							length = Utils.bytesToInt(bytes);
							if (length <= 0) {
								fis.close();
								return false;
							}
							content_file = new File(new StringBuilder(GeneralProduct.getRootPath()).append(themeCode).append(File.separator).append(content_type_names[typeIndex]).append("_").append(i).toString());
							boolean fileOk = (content_file.exists() && length == content_file.length());
							// Skipping the entry's bytes keeps the stream aligned on the next
							// length prefix.
							if (skipCate || fileOk || (index >= 0 && index != i) || !isInThemeFolder(content_file)) {
								fis.skip(length);
							} else {
								byte[] datas = new byte[length];
								fis.read(datas);
								
								try {
									if (!content_file.exists()) {
										content_file.createNewFile();
									}
									FileOutputStream fos = new FileOutputStream(content_file);
									fos.write(datas);
									fos.flush();
									fos.close();
								} catch (Exception e) {
									if (content_file != null && content_file.exists()) {
										content_file.delete();
									}
								}
							}
							
							// Stops as soon as the requested entry exists with the right length,
							// whether it was just written or already present.
							if (cateFilter && content_type_names[typeIndex].equalsIgnoreCase(cateName)) {
								if (index >= 0 && index == i) {
									if (content_file.exists() && length == content_file.length()) {
										try {
											fis.close();
										} catch (Exception e) {
											e.printStackTrace();
										}
										return true;
									}
								}
							}
						}
						// With no index, the whole requested category has been handled, so later
						// categories are not read.
						if (cateFilter && content_type_names[typeIndex].equalsIgnoreCase(cateName) && index < 0) {
							try {
								fis.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return true;
						}
					}
					fis.close();
					return true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return false;
	}
	
	// Prefixes THEME_PREVIEW_H and interleaves the characters of both strings
	private static String MixString(String first, String second) {
		StringBuffer sb = new StringBuffer();
		sb.append(THEME_PREVIEW_H);
		String result;
		// When the second string is null the first is returned alone, and when the first is null
		// the second is returned, both without the height prefix. E.g. "ab" and "MEMO" give "200"
		// + "aMbEMO".
		if (first != null) {
			if (second == null) {
				result = first;
			} else {
				for (int i = 0; i < first.length() || i < second.length(); i++) {
					if (i < first.length()) {
						sb.append(first.charAt(i));
					}
					if (i < second.length()) {
						sb.append(second.charAt(i));
					}
				}
				result = sb.toString();
			}
		} else {
			result = second;
		}
		return result;
	}
	
	/**
	 * Decodes root/themeCode/t_icon. Returns null when the file is missing or decoding fails with
	 * an exception or runs out of memory.
	 */
	public static Bitmap getThemeIcon(String themeCode) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			String path = new StringBuilder(GeneralProduct.getRootPath()).append(themeCode).append(File.separator).append("t_icon").toString();
			if (new File(path).exists() == false) {
				return null;
			}
            BitmapFactory.decodeFile(path, opt);
			// An icon smaller than THEME_ICON_H on both sides is returned at full size and no
			// scaled copy is made.
			if (opt.outWidth < THEME_ICON_H
					&& opt.outHeight < THEME_ICON_H) {
				return BitmapFactory.decodeFile(new StringBuilder(GeneralProduct.getRootPath()).append(themeCode).append(File.separator).append("t_icon").toString());
			}
			// The scaled copy sits beside the original as "t_icon_200" at the default size and is
			// reused whenever it decodes.
			String icon_path = new StringBuilder(GeneralProduct.getRootPath()).append(themeCode).append(File.separator).append("t_icon".replace("icon", "icon_" + THEME_ICON_H)).toString();
			Bitmap bitmap = null;
			bitmap = BitmapFactory.decodeFile(icon_path);
			if (bitmap == null) {
				{
					float scale;
					// Subsampling by the integer part of the ratio reduces memory first. E.g. a
					// 900x600 icon gives 4.5, sample size 4 and a 225x150 decode, which
					// createMyIconBitmap then fits into 200x133.
					scale = Math.max(opt.outHeight, opt.outWidth) / (float) THEME_ICON_H;
					
					opt.inJustDecodeBounds = false;
					opt.inSampleSize = (int) scale;
					Bitmap temp = BitmapFactory.decodeFile(new StringBuilder(GeneralProduct.getRootPath()).append(themeCode).append(File.separator).append("t_icon").toString(), opt);
					bitmap = createMyIconBitmap(temp, false);
					// The subsampled source is recycled once the scaled copy has been drawn from
					// it.
					temp.recycle();
				}
				
				// Saved as PNG so that later calls take the cached branch above.
				UtilsBitmap.saveBitmapToSdPNG(bitmap, icon_path);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Bitmap getThemeIcon() {
		return ThemeData.getThemeIcon(themeCode);
	}
	
	/**
	 * Reads one original entry straight from the package and decodes it, with the caller's options
	 * when given. The byte offset of the category's first entry is stored in CacheSQL under
	 * "dest_start_index" for the category's cache name, so later calls seek to it instead of
	 * walking the earlier categories. Returns null when the package is missing, a skip fails, the
	 * entry length is non-positive or decoding fails.
	 */
	public Bitmap getBitmap(String cateName, int index, CacheSQL sql, BitmapFactory.Options opt) {
		Bitmap info = null;
		File file = new File(dest_path);
		if (file.exists()) {
			String cacheFile = getTypeCacheName(cateName);
			String startPos = sql.getDataByMainPrpt(cacheFile, "dest_start_index");
			int pos = -1;
			try {
				// A missing or non-numeric stored offset leaves pos at -1, which selects the walk
				// below.
				pos = Integer.parseInt(startPos);
			} catch (Exception e) {
			}
			try {
				FileInputStream fis = new FileInputStream(file);
				int b2skip;
				byte[] bytes = new byte[4];
				if (-1 == pos) {
					// pos starts at the size of the config entry and grows by the byte size of
					// each earlier category. E.g. a 30-byte config (34 bytes with its prefix)
					// followed by a category with entries of 10 and 20 bytes (38 with prefixes)
					// puts the next category at offset 72.
					pos = skipFilesInFIS(fis, 1);
					for (int i = 0; i < content_type_names.length; i++) {
						// Category names match case-sensitively here, unlike in initCache.
						if (cateName.equals(content_type_names[i])) {
							sql.updateDatas(cacheFile, "dest_start_index", String.valueOf(pos));
							break;
						}
						b2skip = skipFilesInFIS(fis, content_type_counts[i]);
						if (b2skip < 0) {
							fis.close();
							return null;
						} else {
							pos += b2skip;
						}
					}
				} else {
					fis.skip(pos);
				}
				// Skips the entries before the requested index within the category.
				b2skip = skipFilesInFIS(fis, index);
				if (b2skip < 0) {
					fis.close();
					return null;
				}
				fis.read(bytes);
				int length = Utils.bytesToInt(bytes);
				if (length <= 0) {
					fis.close();
					return null;
				}
				byte[] datas = new byte[length];
				fis.read(datas);
				fis.close();
				try {
					if (opt == null) {
						info = BitmapFactory.decodeByteArray(datas, 0, length);
					}else {
						info = BitmapFactory.decodeByteArray(datas, 0, length, opt);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return info;
	}
	
	public Bitmap getBitmap(String cateName, int index, CacheSQL sql) {
		return getBitmap(cateName, index, sql, null);
	}
	
	/**
	 * Returns whether every category cache was valid before the call. When any is missing, all
	 * caches are rebuilt synchronously, so false does not mean a cache is still missing.
	 */
	public boolean allCacheExist(CacheSQL sql) {
		boolean allexist = true;
		for (int i = 0; i < content_type_names.length; i++) {
			boolean exist = cacheExist(themeCode, getTypeCacheName(content_type_names[i]), sql);
			if (!exist) {
				allexist = false;
			}
		}
		if (!allexist) {
			initCache(sql);
		}
		return allexist;
	}
	
	/**
	 * Hands cache building to IASCacheService, passing only the theme code as the "themecode"
	 * extra; a failure to start is only logged.
	 */
	public void startInitCacheInBG(Context context) {
		try {
			context.startService(new Intent(context, IASCacheService.class).putExtra("themecode", themeCode));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the cache for one category: font and shape entries are extracted as raw files, and
	 * other categories get a preview cache file. Returns false for an empty name, an unknown
	 * category, or a failed extraction or cache build.
	 */
	public boolean initCache(CacheSQL sql, String cateName) {
		FileInputStream fis = null;
		boolean result;
		if (cateName == null || cateName.length() == 0) {
			result = false;
		} else {
			try {
				fis = new FileInputStream(dest_path);
				int b2skip;
				int pos;
				// pos counts bytes from the start of the file to the current category, so
				// initBitmapCache can record where the category begins.
				pos = skipFilesInFIS(fis, 1);
				for (int i = 0; i < content_type_names.length; i++) {
					if (cateName.equalsIgnoreCase(content_type_names[i])) {
						if ("font".equalsIgnoreCase(cateName) || "shape".equalsIgnoreCase(cateName)) {
							if (!initOriContentCache(cateName, fis, content_type_counts[i])) {
								fis.close();
								return false;
							}
						} else {
							b2skip = initBitmapCache(cateName, fis, content_type_counts[i], pos, sql);
							if (b2skip < 0) {
								fis.close();
								return false;
							}
							pos += b2skip;
						}
						break;
					} else {
						b2skip = skipFilesInFIS(fis, content_type_counts[i]);
						// Reaching the last category without a match means the name is not in the
						// package.
						if (b2skip < 0 || i == content_type_names.length - 1) {
							fis.close();
							return false;
						}
						pos += b2skip;
					}
				}
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return result;
	}
	
	/**
	 * Builds caches for every category in package order and stops at the first failure. The stream
	 * is shared, so each helper must consume exactly its own category's entries to keep later
	 * categories aligned.
	 */
	public boolean initCache(CacheSQL sql) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(dest_path);
			int b2skip;
			int pos;
			pos = skipFilesInFIS(fis, 1);
			for (int i = 0; i < content_type_names.length; i++) {
				String cateName = content_type_names[i];
				if ("font".equalsIgnoreCase(cateName) || "shape".equalsIgnoreCase(cateName)) {
					if (!initOriContentCache(cateName, fis, content_type_counts[i])) {
						fis.close();
						return false;
					}
				} else {
					b2skip = initBitmapCache(cateName, fis, content_type_counts[i], pos, sql);
					if (b2skip < 0) {
						fis.close();
						return false;
					}
					pos += b2skip;
				}
			}
			fis.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Consumes count entries from the shared stream and writes a preview cache file for the
	 * category, unless a valid cache already exists. Returns the number of bytes consumed so the
	 * caller can advance its offset. Returns -1 when an entry has a non-positive length, a read
	 * fails or memory runs out, and deletes the partial cache file in those cases. Previews in the
	 * memo category are cropped square.
	 */
	private int initBitmapCache(String cateName, FileInputStream fis, int count, int pos, CacheSQL sql) {
		boolean cut_square;
		if ("memo".equals(cateName)) {
			cut_square = true;
		} else {
			cut_square = false;
		}
		String cacheFile = getTypeCacheName(cateName);
		byte[] bytes = new byte[4];
		int bytesSkipped = 0;
		if (!cacheExist(themeCode, cacheFile, sql)) {
			byte[] datas;
			File cf = new File(new StringBuilder(GeneralProduct.getRootPath()).append(themeCode).append(File.separator).append(cacheFile).toString());
			// A cache name that resolves outside the theme folder is not written, and its entries
			// are skipped to keep the stream aligned.
			if (!isInThemeFolder(cf)) {
				bytesSkipped = skipFilesInFIS(fis, count);
				return bytesSkipped;
			}
			FileOutputStream fos;
			int j;
			boolean error = false;
			int startPos;
			try {
				if (!cf.exists()) {
					if (!cf.getParentFile().exists()) {
						cf.getParentFile().mkdirs();
					}
					cf.createNewFile();
				}
				fos = new FileOutputStream(cf);
				startPos = pos;
				j = 0;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bytesSkipped = skipFilesInFIS(fis, count);
				return bytesSkipped;
			} catch (IOException e) {
				e.printStackTrace();
				bytesSkipped = skipFilesInFIS(fis, count);
				return bytesSkipped;
			}
			while (j < count) {
				try {
					bytesSkipped += fis.read(bytes);
					int length = Utils.bytesToInt(bytes);
					if (length <= 0) {
						fos.close();
						cf.delete();
						// This also closes the caller's stream; the caller closes it again when it
						// sees -1.
						fis.close();
						return -1;
					}
					datas = new byte[length];
					bytesSkipped += fis.read(datas);
					byte[] prebuffer;
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
		            BitmapFactory.decodeByteArray(datas, 0, length, opt);
					// The sample size is the integer height ratio and applies only above 1. E.g.
					// an entry 1000 pixels tall gives 5 and decodes about 200 tall; one 350 pixels
					// tall gives 1 and decodes at full size.
					int scale = opt.outHeight / THEME_PREVIEW_H;
					opt.inJustDecodeBounds = false;
					if (scale > 1) {
						opt.inSampleSize = scale;
					}
					Bitmap bitmap = BitmapFactory.decodeByteArray(datas, 0, length, opt);
					// A failed decode gives a null bitmap, and getBufferOfBit then writes only a
					// zero length prefix.
					Bitmap preBit = createMyPreviewBitmap(bitmap, cut_square);
					prebuffer = getBufferOfBit(preBit);
					fos.write(prebuffer);
					if (bitmap != null) {
						bitmap.recycle();
					}
					if (preBit != null) {
						preBit.recycle();
					}
					j++;
				}  catch (IOException e) {
					e.printStackTrace();
					try {
						fos.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					cf.delete();
					return -1;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					try {
						fos.close();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					cf.delete();
					return -1;
				}
			}
			String count_str = String.valueOf(count);
			String filesize_str = String.valueOf(cf.length());
			String startpos_str = String.valueOf(startPos);
			if (!error) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				count_str = "0";
				filesize_str = "0";
			}
			int count_int = 0;
			try {
				count_int = Integer.parseInt(count_str);
			} catch (NumberFormatException e) {}
			if (count != count_int) {
				return -1;
			}
			// Records the row in the order cacheExist reads it back: the count at index 2, the
			// file size at index 3 and the category's start offset last.
			sql.updateDatas(cacheFile, new String[] { getThemeCode(), cateName, count_str, filesize_str, startpos_str });
		} else {
			// A valid cache already exists, so the stream only moves past this category.
			bytesSkipped = skipFilesInFIS(fis, count);
		}
		return bytesSkipped;
	}
	
	/**
	 * Extracts each entry of a category to root/themeCode/cateName_j and skips files that already
	 * exist with the entry's length or lie outside the theme folder. Returns false on a read
	 * error, or on a non-positive length for an entry that needs writing; a failed write only
	 * deletes that file and carries on.
	 */
	private boolean initOriContentCache(String cateName, FileInputStream fis, int count) {
		byte[] bytes = new byte[4];
		for (int j = 0; j < count; j++) {
			try {
				fis.read(bytes);
				int length = Utils.bytesToInt(bytes);
				File content_file = new File(new StringBuilder(GeneralProduct.getRootPath()).append(themeCode).append(File.separator).append(cateName).append("_").append(j).toString());
				boolean fileOk = (content_file.exists() && length == content_file.length());
				if (fileOk || !isInThemeFolder(content_file)) {
					fis.skip(length);
				} else {
					if (length <= 0) {
						fis.close();
						return false;
					}
					byte[] datas = new byte[length];
					fis.read(datas);
					try {
						if (!content_file.exists()) {
							content_file.createNewFile();
						}
						FileOutputStream fos = new FileOutputStream(content_file);
						fos.write(datas);
						fos.flush();
						fos.close();
					} catch (IOException e) {
						if (content_file != null && content_file.exists()) {
							content_file.delete();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A cache counts as valid only when CacheSQL has a row for it, the file exists with the
	 * recorded size, and walking the recorded number of entries consumes exactly the bytes
	 * available in the file. A non-numeric size or count in the row gives false.
	 */
	public static boolean cacheExist(String themeCode, String cacheFile, CacheSQL sql) {
		String[] sql_data = sql.getDataByMainPrpt(cacheFile);
		File cf = new File(new StringBuilder(GeneralProduct.getRootPath()).append(themeCode).append(File.separator).append(cacheFile).toString());
		if (sql_data != null) {
			int sqlSize = -1;
			try {
				sqlSize = Integer.parseInt(sql_data[3]);
			} catch (Exception e) {
			}
			if (cf.exists() && cf.length() == sqlSize) {
				try {
					int count = Integer.parseInt(sql_data[2]);
					FileInputStream fis;
					try {
						fis = new FileInputStream(cf);
						int avai = fis.available();
						int size = skipFilesInFIS(fis, count);
						fis.close();
						return size == avai;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		return false;
	}
	
	// Each entry is a 4-byte length followed by that many bytes of data
	private static int skipFilesInFIS(FileInputStream fis, int count) {
		// Returns the bytes consumed, 4 plus the length for each entry; e.g. two entries of 10 and
		// 20 bytes give 38. An I/O error returns -1, which callers treat as failure.
		int skipByte = 0;
		byte[] bytes = new byte[4];
		for (int i = 0; i < count; i++) {
			try {
				skipByte += fis.read(bytes);
				int length = Utils.bytesToInt(bytes);
				skipByte += fis.skip(length);
			} catch (IOException e) {
				skipByte = -1;
				break;
			}
		}
		return skipByte;
	}
	
	/**
	 * Compares canonical paths so that ".." segments are resolved first, and the path must lie
	 * strictly below root/themeCode, so the folder itself is rejected. E.g. category "../x" gives
	 * root/themeCode/../x_0, which resolves to root/x_0 and fails.
	 */
	private boolean isInThemeFolder(File file) {
		try {
			String base = new File(GeneralProduct.getRootPath() + themeCode).getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private static Bitmap createMyIconBitmap(Bitmap bit, boolean cut_square_part) {
		return createMyScaleBitmap(bit, cut_square_part, THEME_ICON_H);
	}
	
	private static Bitmap createMyPreviewBitmap(Bitmap bit, boolean cut_square_part) {
		return createMyScaleBitmap(bit, cut_square_part, THEME_PREVIEW_H);
	}
	
	/**
	 * Non-square mode fits the whole image into targetH on its longer side: a 225x150 image with
	 * target 200 gives a 200x133 canvas and a scale of about 0.887 around the centre. Square mode
	 * makes a targetH square and scales so the shorter side fills it, keeping the top-left part: a
	 * 400x300 image at 200 scales by 0.667 and shows the left 300 source columns. Null input gives
	 * null.
	 */
	private static Bitmap createMyScaleBitmap(Bitmap bit, boolean cut_square_part, int targetH) {
		Bitmap previewBit;
		if (bit != null) {
			int targetW = targetH;
			if (cut_square_part) {
				previewBit = Bitmap.createBitmap(targetH, targetH, Bitmap.Config.ARGB_8888);
			} else {
				if (bit.getWidth() > bit.getHeight()) {
					targetH = bit.getHeight() * targetW / bit.getWidth();
				} else {
					targetW = bit.getWidth() * targetH / bit.getHeight();
				}
				previewBit = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(previewBit);
			float scale;
			if (cut_square_part) {
				int toH = Math.min(bit.getWidth(), bit.getHeight());
				scale = targetH / (float) toH;
				canvas.scale(scale, scale);
				canvas.drawBitmap(bit, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
			} else {
				scale = Math.min(targetW / (float) bit.getWidth(), targetH / (float) bit.getHeight());
				canvas.scale(scale, scale, targetW / 2, targetH / 2);
				// The bitmap is drawn centred at its own size, and the canvas scale around the
				// centre shrinks it to fit.
				canvas.drawBitmap(bit, targetW / 2 - bit.getWidth() / 2, targetH / 2 - bit.getHeight() / 2, new Paint(Paint.ANTI_ALIAS_FLAG));
			}
		} else {
			previewBit = null;
		}
		return previewBit;
	}
	
	/**
	 * Compresses to PNG through a temporary file and adds the 4-byte length in front, giving the
	 * entry layout the cache readers expect. A null bitmap or any failure yields only a zero
	 * length, which readers treat as the end.
	 */
	private static byte[] getBufferOfBit(Bitmap previewBit) {
		byte[] buffer;
		if (previewBit != null) {
			try {
				File previewFile = UtilsStorage.getTempFile();
				FileOutputStream pfos = new FileOutputStream(previewFile);
				previewBit.compress(Bitmap.CompressFormat.PNG, 100, pfos);
				pfos.flush();
				pfos.close();
				FileInputStream pfis = new FileInputStream(previewFile);
				int buffersize = pfis.available();
				buffer = new byte[4 + buffersize];
				byte[] lengthBs = Utils.intToByteArray(buffersize);
				for (int i = 0; i < lengthBs.length; i++) {
					buffer[i] = lengthBs[i];
				}
				pfis.read(buffer, 4, buffersize);
				pfis.close();
				previewFile.delete();
			} catch (Exception e) {
				buffer = new byte[4];
				byte[] lengthBs = Utils.intToByteArray(0);
				for (int i = 0; i < lengthBs.length; i++) {
					buffer[i] = lengthBs[i];
				}
			}
		} else {
			buffer = new byte[4];
			byte[] lengthBs = Utils.intToByteArray(0);
			for (int i = 0; i < lengthBs.length; i++) {
				buffer[i] = lengthBs[i];
			}
		}
		return buffer;
	}
	
	/**
	 * Returns all previews of a category and builds the cache first when needed. If the list is
	 * empty or its size differs from the recorded count, the cache file is deleted and rebuilt
	 * once, and the list is read again from the new file.
	 */
	public List<Bitmap> getCacheBitmap(String cateName, CacheSQL sql) {
		String cacheFile = getTypeCacheName(cateName);
		List<Bitmap> list = new ArrayList<Bitmap>();
		boolean cacheOk = cacheExist(themeCode, cacheFile, sql);
		if (!cacheOk) {
			cacheOk = initCache(sql, cateName);
		}
		String cachePath = new StringBuilder(GeneralProduct.getRootPath()).append(themeCode).append(File.separator).append(cacheFile).toString();
		if (cacheOk) {
			getCacheListFromFile(cachePath, list);
		}
		
		int countSql = 0;
		try {
			countSql = Integer.parseInt(sql.getDataByMainPrpt(cacheFile, "count"));
		} catch (NumberFormatException e) {}
		// A missing or non-numeric count leaves countSql at 0.
		if (list.size() == 0 || list.size() != countSql) {
			File f_to_del = new File(cachePath);
			if (f_to_del.exists() && isInThemeFolder(f_to_del)) {
				f_to_del.delete();
			}
			initCache(sql, cateName);
			list.clear();
			getCacheListFromFile(cachePath, list);
		}
		return list;
	}
	
	/**
	 * Appends each decoded entry until a short read or a non-positive length; a file that cannot
	 * be opened leaves the list unchanged.
	 */
	private void getCacheListFromFile(String filePath, List<Bitmap> list) {
		File cf = new File(filePath);
		FileInputStream fis;
		try {
			fis = new FileInputStream(cf);
			byte[] buffer = new byte[4];
			fis.read(buffer);
			int length = Utils.bytesToInt(buffer);
			if (length > 0) {
				byte[] data = new byte[length];
				while (fis.read(data) == length && length > 0) {
					try {
						Bitmap bit = BitmapFactory.decodeByteArray(data, 0, length);
							list.add(bit);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					fis.read(buffer);
					length = Utils.bytesToInt(buffer);
					if (length <= 0) {
						fis.close();
						return;
					}
					data = new byte[length];
				}
				fis.close();
			} else {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the index-th preview by hopping over earlier entries using their length prefixes.
	 * Returns null when the cache cannot be built, the index is past the end or decoding fails.
	 */
	public Bitmap getCacheBitmap(String cateName, int index, CacheSQL sql) {
		String cacheFile = getTypeCacheName(cateName);
		if (!cacheExist(themeCode, cacheFile, sql)) {
			initCache(sql, cateName);
		}
		if (cacheExist(themeCode, cacheFile, sql)) {
			File cf = new File(new StringBuilder(GeneralProduct.getRootPath()).append(themeCode).append(File.separator).append(cacheFile).toString());
			FileInputStream fis;
			try {
				fis = new FileInputStream(cf);
				byte[] buffer = new byte[4];
				fis.read(buffer);
				int length = Utils.bytesToInt(buffer);
				int count_down = index;
				while (count_down > 0) {
					fis.skip(length);
					int n = fis.read(buffer);
					if (n < buffer.length) {
						fis.close();
						return null;
					}
					length = Utils.bytesToInt(buffer);
					count_down--;
				}
				if (length <= 0) {
					fis.close();
					return null;
				}
				byte[] data = new byte[length];
				if (fis.read(data) == length) {
					Bitmap bitmap = null;
					try {
						bitmap = BitmapFactory.decodeByteArray(data, 0, length);
						fis.close();
						return bitmap;
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Checks that the file holds a config entry followed by exactly the number of entries its
	 * counts add up to, ending at the file size. As a side effect it parses the config into the
	 * instance registered for the file's absolute path, creating that instance if needed.
	 */
	protected static boolean isAvailable(File file) {
		boolean result;
		int pos = 0;
		try {
			FileInputStream fis = new FileInputStream(file);
			long readCount;
			int length;
			int size = fis.available();
			byte[] bytes = new byte[4];
			readCount = fis.read(bytes);
			if (readCount != bytes.length) {
				fis.close();
				result = false;
			} else {
				pos += readCount;
				length = Utils.bytesToInt(bytes);
				if (length <= 0) {
					fis.close();
					result = false;
				} else {
					byte[] b_config = new byte[length];
					readCount = fis.read(b_config);
					if (readCount != b_config.length) {
						fis.close();
						result = false;
					} else {
						pos += readCount;
						ThemeData theme = ThemeData.getThemeFromLocal(new String(b_config), file.getAbsolutePath());
						int num_cont = 0;
						for (int i = 0; i < theme.content_type_counts.length; i++) {
							num_cont += theme.content_type_counts[i];
						}
						for (int i = 0; i < num_cont; i++) {
							readCount = fis.read(bytes);
							if (readCount != bytes.length) {
								fis.close();
								return false;
							}
							pos += readCount;
							length = Utils.bytesToInt(bytes);
							readCount = fis.skip(length);
							if (readCount != length) {
								fis.close();
								return false;
							}
							pos += readCount;
						}
						fis.close();
						// Trailing extra bytes make the file invalid, just as missing ones do.
						result = (pos == size);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
