package pelvarix;

import android.util.Base64;

/** Base64 of pelvarix: android.util.Base64 with the same flags. */
final class Base64Codec {

  static byte[] decode(String str, int flags) {
    return Base64.decode(str, flags);
  }

  static String encodeToString(byte[] input, int flags) {
    return Base64.encodeToString(input, flags);
  }
}
