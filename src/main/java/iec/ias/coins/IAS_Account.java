/*
 * Keeps the store login as static state: the token in USER_TOKEN, the credentials in memory and in
 * the "fb_username" preferences. doIfLogin decides whether a token is at hand, the stored
 * credentials must be sent, or the user has to log in; askToken posts the credentials on its own
 * thread, and result hands each outcome to the listener through a main-looper Handler.
 */
package iec.ias.coins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import iec.ias.IASLoginActivity;
import iec.utils.xml.Node;
import iec.utils.xml.XMLHandler;
import iec.utils.xml.XMLParser;

/**
 * The member account of the store: its token (bookey) and its stored email and password.
 */
public class IAS_Account {

	public interface OnLoginResultListener {
		void onLoginResult(boolean success);
	}

	/**
	 * Empty until askToken gets a non-empty token; isCookie tests only this.
	 */
	public static String USER_TOKEN = "";
	public static String FBUserEmail = "";
	public static String MEMBER_PW = "";

	public static boolean isCookie() {
		return USER_TOKEN != null && USER_TOKEN.length() > 0;
	}

	/**
	 * True as soon as an email is stored, even while no token is held.
	 */
	public static boolean isLogin(Context context) {
		return getLocalFBUserEmail(context).length() > 0;
	}

	public static String getLocalFBUserEmail(Context context) {
		return context.getSharedPreferences("fb_username", 0).getString("fb_username", "");
	}

	public static void doIfLogin(Activity act, OnLoginResultListener l) {
		doIfLogin(act, l, true);
	}

	/**
	 * gives true to the listener, on the main thread, once a token is at hand: logs in with the stored email and
	 * password when there is none; without them, opens the login screen when tryLogin is set and gives false.
	 */
	public static void doIfLogin(Activity act, OnLoginResultListener l, boolean tryLogin) {
		// Built on the main looper, so the listener runs on the UI thread even when the answer
		// comes from askToken's thread.
		Handler hr = new Handler(act.getMainLooper());
		SharedPreferences sp = act.getSharedPreferences("fb_username", 0);
		String email = sp.getString("fb_username", "");
		String pw = sp.getString("user_pw", "");
		// A held token wins; the stored credentials are then not sent.
		if (isCookie()) {
			result(hr, l, true);
		} else if (email.length() > 0 && pw.length() > 0) {
			FBUserEmail = email;
			MEMBER_PW = pw;
			loginUser(act, hr, l);
		} else {
			if (tryLogin)
				act.startActivity(new Intent(act, IASLoginActivity.class));
			// The listener gets false at once, even when the login screen opens; nothing here
			// reports that screen's outcome.
			result(hr, l, false);
		}
	}

	public static void loginUser(Activity act, Handler hr, OnLoginResultListener l) {
		askToken(act, "https://coins.example/project/ias/userlogin.html", hr, l);
	}

	/**
	 * Same exchange as loginUser on the register address; a returned token logs the user in.
	 */
	public static void registerUser(Activity act, Handler hr, OnLoginResultListener l) {
		askToken(act, "https://coins.example/project/ias/userregister.html", hr, l);
	}

	/** no Facebook sign-in is served */
	public static void loginFB(Activity act, OnLoginResultListener l) {
		result(new Handler(act.getMainLooper()), l, false);
	}

	public static void toastLong(final Context context, final int resId, Handler hr) {
		hr.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
			}
		});
	}

	private static void askToken(final Context context, final String url, final Handler hr, final OnLoginResultListener l) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Node request = IAS_Config.newBasicNode(context);
				request.addChildren("email", FBUserEmail);
				request.addChildren("password", MEMBER_PW);
				XMLHandler handler = new XMLHandler() {

					@Override
					public int getPropertyCount() {
						return 1;
					}

					@Override
					public String getElementAt(int index) {
						return "Token";
					}
				};
				XMLParser.parse(XMLParser.sendXML(url, request.trim()), handler);
				// All three must hold: success status, at least one row and a non-empty token; a
				// success status with an empty Token gives false.
				boolean success = handler.isStatusSuccess() && handler.getResultCount() > 0
						&& handler.getResultAtIndex(0)[0].length() > 0;
				// A failure leaves any earlier token in place.
				if (success)
					USER_TOKEN = handler.getResultAtIndex(0)[0];
				result(hr, l, success);
			}
		}).start();
	}

	private static void result(Handler hr, final OnLoginResultListener l, final boolean success) {
		hr.post(new Runnable() {

			@Override
			public void run() {
				l.onLoginResult(success);
			}
		});
	}
}
