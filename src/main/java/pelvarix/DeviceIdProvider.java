package pelvarix;

import android.content.Context;

import java.util.UUID;

/** Provides the device's unique id: the GUID kept by GuidStorage, made and saved when there is none. */
final class DeviceIdProvider {

  private static String id = null;

  static void init(Context context) {
    id = GuidStorage.loadGuid();
    // An empty saved id counts as missing, so a fresh random UUID replaces it and is saved.
    if (id == null || id.length() == 0) {
      id = UUID.randomUUID().toString();
      GuidStorage.saveGuid(id);
    }
  }

  static boolean isAvailable() {
    return id != null && id.length() > 0;
  }

  static String getId() {
    return id;
  }
}
