/*
 * Passes messages straight to android.util.Log at debug, info, warn and error levels under the
 * caller's tag.
 */
package pelvarix;

import android.util.Log;

/** Writes pelvarix's messages to the Android log. */
final class Logger {

  static void debug(String tag, String msg) {
    Log.d(tag, msg);
  }

  static void info(String tag, String msg) {
    Log.i(tag, msg);
  }

  static void warn(String tag, String msg) {
    Log.w(tag, msg);
  }

  static void error(String tag, String msg) {
    Log.e(tag, msg);
  }
}
