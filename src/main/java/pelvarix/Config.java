package pelvarix;

/** Settings of pelvarix. */
final class Config {

  /** When true, DeviceInfo gives no device identifiers (null). */
  static boolean disableDeviceIdentifiers = false;
}
