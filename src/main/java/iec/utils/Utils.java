/*
 * Static Android helpers for network checks, one shared loading dialog, toasts, screen size,
 * telephony and package queries, a shuffle, int/byte conversion and time text. Dialogs and toasts
 * go through runOnMain, so callers may use them from any thread. loadingDialog and
 * networknotifying are static state shared by all callers. Showing a loading dialog first
 * dismisses the previous one, and the network prompt is not shown again while one is open.
 */
package iec.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import iec.libs.utils.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Utils {

	/**
	 * Read once when the class loads; TempFolderPath is built from it at that moment, so changing
	 * this field later does not move the temp folder.
	 */
	public static String SYSTEM_ROOT_STORAGE = Environment.getExternalStorageDirectory().getPath();
	public static String TempFolderPath = SYSTEM_ROOT_STORAGE + "/.iec/temp/";

	private static ProgressDialog loadingDialog;
	/**
	 * Set before the network prompt is posted and cleared by each of its three exits (OK, Cancel,
	 * back), so calls made while it is open show nothing.
	 */
	private static boolean networknotifying = false;

	// runs on the main thread: directly when already there, else posted to the main looper
	private static void runOnMain(Runnable r) {
		// On the main thread the work runs inline and keeps call order; from other threads it is
		// queued and runs later, so callers must not expect it done when the call returns.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// One connected entry among all networks is enough; the check is not limited to the
			// active network.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void notifyNetworkSet(final Context context) {
		if (networknotifying)
			return;
		networknotifying = true;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setMessage(R.string.utils_network_tip)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								networknotifying = false;
								// Newer platforms open the general settings screen, older ones the
								// wireless settings screen.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
									context.startActivity(new Intent(Settings.ACTION_SETTINGS));
								} else {
									context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
								}
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								networknotifying = false;
							}
						}).setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								networknotifying = false;
							}
						}).show();
			}
		});
	}

	public static void showLoading(Context context) {
		showLoading(context, R.string.utils_loading);
	}

	public static void showLoading(Context context, int resId) {
		showLoading(context, resId, null);
	}

	public static void showLoading(final Context context, final int resId, final OnCancelListener l) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// dismissLoading runs inline here because this code is already on the main thread,
				// so the old dialog is gone before loadingDialog is replaced.
				dismissLoading();
				String text = context.getString(resId);
				// Without a listener the plain ProgressDialog.show is used; with one, the dialog
				// is indeterminate and cancelable, and the listener hears the cancel.
				if (l == null)
					loadingDialog = ProgressDialog.show(context, "", text);
				else
					loadingDialog = ProgressDialog.show(context, "", text, true, true, l);
			}
		});
	}

	public static void dismissLoading() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					// dismiss can throw once the dialog's window is gone; the reference is cleared
					// either way, so isShownLoading then answers false.
					try {
						if (loadingDialog.isShowing())
							loadingDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadingDialog = null;
				}
			}
		});
	}

	public static boolean isShownLoading() {
		// This reads the static field directly, so a show or dismiss still queued from another
		// thread is not reflected yet.
		return loadingDialog != null && loadingDialog.isShowing();
	}

	private static void toast(final Context context, final CharSequence text, final int duration) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	public static void toastShort(Context context, String text) {
		toast(context, text, Toast.LENGTH_SHORT);
	}

	public static void toastShort(Context context, int resId) {
		toast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void toastLong(Context context, String text) {
		toast(context, text, Toast.LENGTH_LONG);
	}

	public static void toastLong(Context context, int resId) {
		toast(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public static int getSupportScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getSupportScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	private static TelephonyManager getTelephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getCountryISO(Context context) {
		return getTelephony(context).getSimCountryIso();
	}

	public static String getPhoneNumber(Context context) {
		return getTelephony(context).getLine1Number();
	}

	public static String getDeviceId(Context context) {
		return getTelephony(context).getDeviceId();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	public static boolean checkApkExist(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isRoot() {
		String[] dirs = { "/system/bin/", "/system/xbin/", "/sbin/" };
		for (String dir : dirs) {
			if (new File(dir + "su").exists())
				return true;
		}
		return false;
	}

	public static int[] getRandomArray(int n) {
		int[] array = new int[n];
		for (int i = 0; i < n; i++)
			array[i] = i;
		Random random = new Random();
		// Fisher-Yates shuffle: each i from n-1 down to 1 swaps with a random j in 0..i, giving a
		// uniform permutation of 0..n-1. For n = 3, i = 2 swaps with j in 0..2, then i = 1 with j
		// in 0..1. An n of 0 gives an empty array.
		for (int i = n - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = array[i];
			array[i] = array[j];
			array[j] = t;
		}
		return array;
	}

	public static int bytesToInt(byte[] bytes) {
		// Big-endian, with bytes[0] as the highest byte; for example {0, 0, 1, -1} gives 256 + 255
		// = 511. The array needs at least four bytes.
		return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
	}

	public static byte[] intToByteArray(int value) {
		// Inverse of bytesToInt: each cast keeps the low 8 bits of its shift, so 511 becomes {0,
		// 0, 1, -1}.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static String getCurrentTimeStr() {
		// Formatted in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String getEngString(Context context, int resId) {
		Configuration config = context.getResources().getConfiguration();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Locale oLocale = config.locale;
		// The shared configuration is switched to English only long enough to read the one string,
		// and the original locale is then written back on the same object.
		config.locale = Locale.ENGLISH;
		context.getResources().updateConfiguration(config, dm);
		String text = context.getString(resId);
		config.locale = oLocale;
		context.getResources().updateConfiguration(config, dm);
		return text;
	}

	public static void threadSleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
