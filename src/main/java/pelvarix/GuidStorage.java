/*
 * Persists a GUID string in one file under the external storage Android/data tree. saveGuid
 * deletes a same-named directory at the storage root, then overwrites the file with the string;
 * loadGuid reads the file back and returns null when it is missing, unreadable or a read fails.
 * Both go through getGuidFile, which creates the directory on every call, loads included. No error
 * escapes either method; all are logged.
 */
package pelvarix;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/** Loads and saves GUID if possible. */
public final class GuidStorage {

  private static File getGuidFile() {
    // The resulting path is <external storage>/Android/data/pelvarix006/vpadnguid006.
    String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
    File dir = new File(baseDir, "/pelvarix006");
    // The mkdirs result is ignored; if it fails, saveGuid's createNewFile throws an IOException
    // that is logged, and loadGuid finds no file and returns null.
    dir.mkdirs();   //if folder exist it will not raise any error
    return new File(dir, "vpadnguid006");
  }

  /** Saves the GUID string into ext storage if possible. */
  public static void saveGuid(String str) {
    try {
      // This is the directory directly under the storage root, not the one under Android/data, and
      // everything inside it is removed.
      boolean isDirExist = new File(Environment.getExternalStorageDirectory(), "/pelvarix006").exists();
      if(isDirExist)
      {
        deleteRecursively(new File(Environment.getExternalStorageDirectory(), "/pelvarix006"));
      }
      File file = getGuidFile();
      if (!file.exists()) {
        file.createNewFile();
      }

      PrintStream ps = null;
      try {
        // FileOutputStream truncates an existing file, so each save replaces the previous GUID
        // rather than appending.
        ps = new PrintStream(new FileOutputStream(file));
        ps.print(str);
      } catch (FileNotFoundException e) {
        Logger.debug("VponGuid", "saveGuid throw FileNotFoundException");
      } finally {
        if (ps != null) {
          ps.close();
        }
      }
    } catch (IOException e) {
      Logger.debug("VponGuid", "saveGuid throw IOException");
    } catch(NullPointerException e) {
      Logger.debug("VponGuid", "saveGuid throw NullPointerException");
    } catch (Exception e) {
      Logger.debug("VponGuid", "saveGuid throw Exception");
    }
  }

  /** Loads the GUID if it is already saved in the ext storage. */
  public static String loadGuid() {
    String guid = null;
    File file = getGuidFile();
    if (file != null) {
      // A missing or unreadable file returns null without opening any stream.
      if (!file.exists() || !file.canRead()) {
        return guid;
      }
      InputStream in = null;
      InputStreamReader ir = null;
      try {
        in = new FileInputStream(file);
        ir = new InputStreamReader(in, "UTF-8");
        BufferedReader br = new BufferedReader(ir);
        String line = null;
        StringBuffer buffer = new StringBuffer();
        // readLine strips line terminators, so multi-line content is joined, for example "ab\ncd"
        // loads as "abcd".
        while ((line = br.readLine()) != null) {
          buffer.append(line);
        }
        guid = buffer.toString();
        br.close();
      } catch (UnsupportedEncodingException e) {
        Logger.debug("VponGuid", "loadGuid throw UnsupportedEncodingException");
      } catch (FileNotFoundException e) {
        Logger.debug("VponGuid", "loadGuid throw FileNotFoundException");
      } catch (IOException e) {
        Logger.debug("VponGuid", "loadGuid throw IOException");
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException e) {
            Logger.debug("VponGuid", "loadGuid in.close throw IOException");
          }
        }
        if (ir != null) {
          try {
            ir.close();
          } catch (IOException e) {
            Logger.debug("VponGuid", "loadGuid ir.close throw IOException");
          }
        }
      }
    }
    return guid;
  }

  /**
   * Deletes depth-first, ignoring whether each child deletion succeeds, and returns only whether
   * the given directory itself was removed; when listFiles returns null it reports true without
   * deleting anything, and a missing directory yields false.
   */
  private static boolean deleteRecursively(File dir) {
    if (dir.exists()) {
      File[] files = dir.listFiles();
      if (files == null) {
        return true;
      }

      for (int i = 0; i < files.length; i++) {
        if (files[i].isDirectory()) {
          deleteRecursively(files[i]);
        } else {
          files[i].delete();
        }
      }
    }
    return dir.delete();
  }
}
