package iec.utils;

import java.io.File;
import java.io.IOException;

public class UtilsStorage {

	/**
	 * delete everything inside the folder, the folder itself stays;
	 */
	public static void deleteSubFiles(String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles gives null when dir is not a folder or cannot be read; then nothing is
		// deleted.
		if (files == null)
			return;
		for (File f : files)
			delete(f.getPath());
	}

	/**
	 * delete the file, or the folder with all it holds;
	 */
	public static void delete(String path) {
		File file = new File(path);
		// The contents go first, because File.delete removes only empty folders.
		if (file.isDirectory())
			deleteSubFiles(path);
		if (file.exists())
			file.delete();
	}

	public static File getTempFile() throws IOException {
		File dir = new File(Utils.TempFolderPath);
		if (!dir.exists())
			dir.mkdirs();
		// The file is named "temp…" with suffix ".tmp". The caller deletes it.
		return File.createTempFile("temp", null, dir);
	}
}
