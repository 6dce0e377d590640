/*
 * Reads device facts from Android system services (SIM state, sensors, camera, hardware
 * acceleration, display, orientation, SDK level) and device identifiers. Every identifier getter
 * first checks Config.disableDeviceIdentifiers and returns null when it is set. Most lookups catch
 * any exception and log it instead of propagating, so callers get null (or false) rather than an
 * error. getDeviceUniqueId layers over getAndroidId as its fallback.
 */
package pelvarix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.List;

/** Collects and verifies the client's mobile device's information. */
public class DeviceInfo {

  /** Returns true if the SIM is ready. */
  public static boolean isSimReady(Context context) {
    final TelephonyManager tpm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    // Only SIM_STATE_READY yields true; every other state, including ones not listed, is logged
    // and falls through to false.
    switch (tpm.getSimState()) {
      case TelephonyManager.SIM_STATE_UNKNOWN:
        Logger.debug("VponDevice", "TelephonyManager.SIM_STATE_UNKNOWN");
        break;
      case TelephonyManager.SIM_STATE_ABSENT:
        Logger.debug("VponDevice", "TelephonyManager.SIM_STATE_ABSENT");
        break;
      case TelephonyManager.SIM_STATE_PIN_REQUIRED:
        Logger.debug("VponDevice", "TelephonyManager.SIM_STATE_PIN_REQUIRED");
        break;
      case TelephonyManager.SIM_STATE_PUK_REQUIRED:
        Logger.debug("VponDevice", "TelephonyManager.SIM_STATE_PUK_REQUIRED");
        break;
      case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
        Logger.debug("VponDevice", "TelephonyManager.SIM_STATE_NETWORK_LOCKED");
        break;
      case TelephonyManager.SIM_STATE_READY:
        Logger.info("VponDevice", "TelephonyManager.SIM_STATE_READY");
        return true;
      default:
        break;
    }
    return false;
  }

  /** Returns true if this device has an orientation sensor. */
  public static boolean hasOrientationSensor(Context context) {
    final SensorManager sensorMgr = (SensorManager) context.getSystemService(
        Context.SENSOR_SERVICE);

    // The list is checked for null as well as emptiness, so a missing service result counts as no
    // sensor.
    List<Sensor> orientationSensors = sensorMgr.getSensorList(Sensor.TYPE_ORIENTATION);
    return orientationSensors != null && orientationSensors.size() > 0;
  }

  /** Returns true if this device has a camera. */
  public static boolean hasCamera(Context context) {
    PackageManager pckManager = context.getPackageManager();
    return pckManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
  }

  /**
   * Returns true if this activity is running with hardware accelerated
   * enabled.
   */
  @SuppressLint("NewApi")
  public static boolean isHardwareAccelerated2(Context context) {
    boolean mHardwareAccelerated = false;
    // Only an Activity has a window to inspect, so any other Context is logged as an error and
    // reported as not accelerated.
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      // View.isHardwareAccelerated exists only from Honeycomb on; on older levels the result stays
      // false.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        mHardwareAccelerated =
            activity.getWindow().getDecorView().isHardwareAccelerated();
        if(!mHardwareAccelerated)
        {
          Logger.debug("VponDevice", "Hardware Accelerated is disabled, Suggest to enable Hardware Accelerated Using Activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) on onCreate of Activity method");
        }
      }
    } else {
      Logger.error("VponDevice", "context cannot cast to Activity");
    }
    return mHardwareAccelerated;
  }

  /** Returns IMEI. */
  public static String getImei(Context context) {
    // With identifiers disabled the telephony service is never queried.
    if (Config.disableDeviceIdentifiers) {
      return null;
    }
    String m_szImei = null;
    try {
      final TelephonyManager TelephonyMgr = (TelephonyManager) context
          .getSystemService(Context.TELEPHONY_SERVICE);
      // Any exception from the lookup, such as a SecurityException when the phone-state permission
      // is lacking, is logged and leaves the result null.
      m_szImei = TelephonyMgr.getDeviceId();
    } catch (Exception e) {
      Logger.debug("VponDevice", "get Imei fail");
    }
    return m_szImei;
  }

  /** Returns MAC address. */
  public static String getMacAddress2(Context context) {
    if (Config.disableDeviceIdentifiers) {
      return null;
    }

    String wlanMac = null;
    try {
      // A null manager or connection info raises inside the try, so the method then returns null
      // instead of throwing.
      final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      wlanMac = wifiInfo.getMacAddress();
    } catch (Exception e) {
      Logger.warn("macAddress", "not use wifi for internet");
    }
    return wlanMac;
  }

  /**
   * Returns the BSSID of the current Wi-Fi connection, or null when identifiers are disabled or
   * the lookup throws, following the same pattern as getMacAddress2.
   */
  public static String getBssid(Context context){
    if(Config.disableDeviceIdentifiers){
      return null;
    }

    String bssid = null;
    try {
      WifiManager wifiManager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo info=wifiManager.getConnectionInfo();
      bssid=info.getBSSID();
    } catch (Exception e) {
      Logger.warn("macAddress", "not use wifi for internet");
    }
    return bssid;
  }

  /** Returns SDK version. */
  public static String getSdkVersion(Context context) {
    // The context is not used; the result is the running API level as decimal text, for example
    // "23".
    return String.valueOf(Build.VERSION.SDK_INT);
  }

  /** Return clients display metric. */
  public static DisplayMetrics getDisplayMetrics(Context context) {
    // getMetrics fills this object in place with the default display's size and density.
    final DisplayMetrics dm = new DisplayMetrics();
    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
      .getMetrics(dm);
    return dm;
  }

  /** Returns Android ID. */
  public static String getAndroidId(Context context) {
    if (Config.disableDeviceIdentifiers) {
      return null;
    }

    String androidId = null;
    try {
    	androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
    } catch(Exception e) {
    	e.printStackTrace();
    	// Unlike the other identifier getters, a failure here yields an empty string rather than
    	// null, so null means either disabled or no value from the settings provider.
    	androidId = "";
    }
    return androidId;
  }

  /**
   * Returns the DeviceIdProvider id when it initialises and reports itself available; otherwise,
   * or if init or getId throws, it falls back to the Android ID.
   */
  public static String getDeviceUniqueId(Context context) {
    if (Config.disableDeviceIdentifiers) {
      return null;
    }

    String deviceUniqueId = null;
    try {
    	DeviceIdProvider.init(context);
    	if (DeviceIdProvider.isAvailable()) {
    		deviceUniqueId = DeviceIdProvider.getId();
    	} else {
    		deviceUniqueId = getAndroidId(context);
    	}
    } catch(Exception e) {
    	e.printStackTrace();
    	deviceUniqueId = getAndroidId(context);
    }
    return deviceUniqueId;
  }

  /** Returns device's orientation in ORIENTATION_* format. */
  public static int getOrientation(Context context) {
    // Callers therefore only ever see portrait, landscape or undefined.
    final int orientation = context.getResources().getConfiguration().orientation;
    // ORIENTATION_SQUARE is reported as undefined.
    return orientation == Configuration.ORIENTATION_SQUARE ? Configuration.ORIENTATION_UNDEFINED : orientation;
  }
}
