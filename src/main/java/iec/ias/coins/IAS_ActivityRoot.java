/*
 * Base Activity for the coin store screens: it keeps static state shared by every screen (purchase
 * and free channel bitmasks, the UI layout type) and builds theme "feature" views from banner and
 * icon files already on disk. A theme is bought along one path: the feature button calls
 * checkPurchase, which logs in through IAS_Account and hands off to BuyThemeLoginListener;
 * popupConsumeDialog asks for confirmation, and consumeIt then debits coins through
 * IAS_Config.handleCoin. Download state is shown on the button by setting its background drawable
 * level, from 0 (empty) to 10000 (owned). startRestore fetches the coin balance and purchased
 * themes from the server on a worker thread, marks them purchased in GeneralProduct.mSQL and
 * starts their downloads. The lifecycle callbacks forward to uiHelper and EasyTracker, and
 * onResume sizes the toolbar views as fractions of the screen width.
 */
package iec.ias.coins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.EasyTracker;

import iec.ias.IASDetailActivity;
import iec.ias.IASGooglePurchaseActivity;
import iec.ias.IASLoginActivity;
import iec.ias.IASMainActivity;
import iec.ias.R;
import iec.ias.coins.IAS_Account.OnLoginResultListener;
import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeContentDownloader;
import iec.ias.items.ThemeContentDownloader.OnProgressChangeListener;
import iec.ias.items.ThemeItem.OnRemoteStringGain;
import iec.ias.xml.IASProductHandler;
import iec.ias.xml.IAS_DES_Utils;
import iec.utils.IEC_NetworkStatusChecker;
import iec.utils.IEC_NetworkStatusChecker.DoIfNetwork;
import iec.utils.Utils;
import iec.utils.xml.Node;
import iec.utils.xml.XMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IAS_ActivityRoot extends Activity {

	public static final String COIN_CHANNEL_CONSUME_FOR = "consume_coin_for_";
	
	protected static final String COIN_CHANNEL_SPONSORPAY_DOWNLOAD = "get_coin_sponsorpay";
	protected static final String COIN_CHANNEL_MKU_IX_PURCHASE = "get_coin_mku_ix";
	protected static final String COIN_CHANNEL_OOMPH_PURCHASE = "get_coin_oomph_iap";
	protected static final String COIN_CHANNEL_CMCC_MM_PURCHASE = "get_coin_cmcc_mm";
	protected static final String COIN_CHANNEL_T_STORE_PURCHASE = "get_coin_t_store";
	protected static final String COIN_CHANNEL_SAMSUNG_PURCHASE = "get_coin_samsung_iap";
	protected static final String COIN_CHANNEL_GOOGLE_PURCHASE = "get_coin_google";
	protected static final String COIN_CHANNEL_METAPS_DOWNLOAD = "get_coin_metaps";
	protected static final String COIN_CHANNEL_TAPJOY_DOWNLOAD = "get_coin_tapjoy";
	/**
	 * When true, onResume wires the get-coins button even on the purchase screen.
	 */
	protected static boolean isTestMode = false;
	
	/**
	 * Each purchase channel is its own power of two (1, 2, 4, 8, 16, 32), so channels can be OR-ed
	 * into ChannelPurchase and tested one by one with isChannelPurchase. Math.pow gives exact
	 * doubles for these small exponents, so the int cast loses nothing.
	 */
	public static final int CHANNEL_PURCHASE_GOOGLE = (int) Math.pow(2, 0);		// google iab
	public static final int CHANNEL_PURCHASE_SAMSUNG = (int) Math.pow(2, 1);	// samsung iap
	public static final int CHANNEL_PURCHASE_CMCC_MM = (int) Math.pow(2, 2);	// chinese mm
	public static final int CHANNEL_PURCHASE_T_STORE = (int) Math.pow(2, 3);
	public static final int CHANNEL_PURCHASE_MKU_IX = (int) Math.pow(2, 4);
	public static final int CHANNEL_PURCHASE_OOMPH = (int) Math.pow(2, 5);
	/**
	 * Bitmask of the enabled purchase channels. It defaults to the first channel only, and
	 * ChannelFree starts at 0, meaning no free channel is enabled.
	 */
	protected static int ChannelPurchase = CHANNEL_PURCHASE_GOOGLE;
	protected static int ChannelFree = 0;
	/**
	 * The free-channel bits reuse the values 1, 2 and 4 but are tested against the separate
	 * ChannelFree mask, so they never clash with the purchase bits.
	 */
	public static final int CHANNEL_FREE_METAPS = (int) Math.pow(2, 0);
	public static final int CHANNEL_FREE_TAPJOY = (int) Math.pow(2, 1);
	public static final int CHANNEL_FREE_SPONSOR_PAY = (int) Math.pow(2, 2);
	
	/**
	 * Replaces the whole mask rather than adding to it, so enabling two channels means passing
	 * their OR, for example CHANNEL_PURCHASE_GOOGLE | CHANNEL_PURCHASE_T_STORE = 9.
	 */
	protected static void enableChannelPurchase(int channel) {
		ChannelPurchase = channel;
	}
	
	protected static boolean isChannelPurchase(int channel) {
		// True only when every bit of channel is set in the mask. With a mask of 5, channel 4
		// gives 5 & 4 = 4, which is true; channel 2 gives 0, which is false. Passing 0 always
		// returns true.
		return (channel == (ChannelPurchase & channel));
	}
	
	protected static void enableChannelFree(int channel) {
		ChannelFree = channel;
	}
	
	protected static boolean isChannelFree(int channel) {
		return (channel == (ChannelFree & channel));
	}
	
	/**
	 * Prints the bits lowest first. For status 6 and digiCount 4 the remainders are 0, 1, 1, 0, so
	 * it prints "0110". For a negative status Java's % keeps the sign, so "-1" digits appear.
	 */
	public static void printBinary(int status, int digiCount) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digiCount; i++) {
			sb.append(status % 2);
			status /= 2;
		}
		System.out.println(sb);
	}
	
	public static final int UI_DEFAULT = 0;
	public static final int UI_BANNER = 1;
	public static final int UI_GRID = 2;
	/**
	 * Shared by every store activity and reloaded from preferences in each onCreate. The button
	 * helpers below pick their backgrounds from it.
	 */
	protected static int UI_Type = UI_DEFAULT;
	
	public static int getUI_Type() {
		return UI_Type;
	}
	
	/**
	 * Works out the price before building the view. A purchased theme gets -2. Otherwise data[4]
	 * is parsed as the price, and a null value gives 0. A missing row also gives 0. A non-numeric
	 * data[4] makes Integer.parseInt throw NumberFormatException to the caller.
	 */
	protected static View initFeature(IAS_ActivityRoot mAct, String themeCode) {
		String[] data = GeneralProduct.mSQL.getDataByMainPrpt(themeCode);
		if(data != null && data.length > 0) {
			if(GeneralProduct.mSQL.isPurchased(themeCode))
				return initFeature(mAct, themeCode, -2);
			else {
				if(data[4] == null)
					return initFeature(mAct, themeCode, 0);
				else
					return initFeature(mAct, themeCode, Integer.parseInt(data[4]));
			}
		} else 
			return initFeature(mAct, themeCode, 0);
	}
	
	/**
	 * 
	 * @param mAct
	 * @param themeCode
	 * @param Price, -1 shows a buy button, -2 marks a purchased theme which gets downloaded
	 * @return the feature view, or null when its images are missing
	 */
	@SuppressLint("NewApi")
	protected static View initFeature(final IAS_ActivityRoot mAct, final String themeCode, final int Price) {
		// On the main screen the layout has no icon, the button is half width, and a click on an
		// owned theme opens the detail screen.
		final boolean main_feature = mAct instanceof IASMainActivity;
		View feature = View.inflate(mAct, main_feature ? R.layout.ias_feature_set_noicon : R.layout.ias_feature_set, null);
		// The banner and icon are read from this theme directory, built as root path, then theme
		// code, then separator, under the names "t_banner" and "t_icon".
		String theme_path = new StringBuilder(GeneralProduct.getRootPath()).append(themeCode).append(File.separator).toString();
		ImageView banner = (ImageView) feature.findViewById(R.id.ias_feature_set_banner);
		// The banner box is 74% of the supported width and its height is width * 23 / 48. On a
		// 1080 px wide screen that gives 799 px wide and 382 px high.
		int width = (int) (Utils.getSupportScreenWidth(mAct) * 0.74f);
		banner.setMinimumWidth(width);
		banner.setMaxWidth(width);
		banner.setMinimumHeight(width * 23 / 48);
		banner.setMaxHeight(width * 23 / 48);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A decode with only bounds set fills outWidth and outHeight without allocating pixels, so
		// the real decode can pick a sample size first.
		opts.inJustDecodeBounds = true;
		// t banner
		String pathName = new StringBuilder(theme_path).append("t_banner").toString();
		// Without a banner file there is no feature view, and callers must handle the null return.
		if(!(new File(pathName)).exists())
			return null;
		else {
			try {
				BitmapFactory.decodeFile(pathName, opts);
			} catch (OutOfMemoryError e) {// take some protect
				e.printStackTrace();
				return null;
			}
			opts.inJustDecodeBounds = false;
			// The sample size is the larger integer ratio. A 1600 x 766 banner in a 799 x 382 box
			// gives max(2, 2) = 2, so the decoder shrinks the image by that factor.
			if(opts.outWidth > width || opts.outHeight > (width * 23 / 48))
				opts.inSampleSize = Math.max(opts.outWidth / width, opts.outHeight / (width * 23 / 48));
			Bitmap bit = null;
			try {
				bit = BitmapFactory.decodeFile(pathName, opts);
			} catch (OutOfMemoryError e) {// take some protect
				e.printStackTrace();
				return null;
			}
			// A null bitmap means the file could not be decoded, so it is deleted and no view is
			// returned.
			if(bit != null) {
				banner.setImageBitmap(bit);
			} else {
				try {
					new File(pathName).delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}
		// Only screens other than the main one show the square icon, sized width * 15 / 48 (249 px
		// when width is 799). They also indent the banner's parent by width * 8 / 48.
		if(!main_feature) {
			// t icon
			ImageView small = (ImageView) feature.findViewById(R.id.ias_feature_set_small);
			small.setMinimumWidth(width * 15 / 48);
			small.setMaxWidth(width * 15 / 48);
			small.setMinimumHeight(width * 15 / 48);
			small.setMaxHeight(width * 15 / 48);
			BitmapFactory.Options opts1 = new BitmapFactory.Options();
			opts1.inJustDecodeBounds = true;
			pathName = new StringBuilder(theme_path).append("t_icon").toString();
			if(!(new File(pathName)).exists())
				return null;
			else {
				BitmapFactory.decodeFile(pathName, opts1);
				opts1.inJustDecodeBounds = false;
				if(opts1.outWidth > width * 15 / 48 || opts1.outHeight > (width * 15 / 48))
					opts1.inSampleSize = Math.max(opts1.outWidth / (width * 15 / 48), opts1.outHeight / (width * 15 / 48));
				Bitmap iconbit = BitmapFactory.decodeFile(pathName, opts1);
				if(iconbit == null) {
					try {
						new File(pathName).delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				else
					small.setImageBitmap(iconbit);
			}
			((View)(banner.getParent())).setPadding(width * 8 / 48, 0, 0, 0);
		}
		final Button btn = (Button) feature.findViewById(R.id.ias_feature_set_button);
		if(main_feature)
			btn.setMinimumWidth(width / 2);
		else
			btn.setMinimumWidth(width);
		// The scale is the width in pixels divided by the dpi, roughly the screen width in inches.
		// At 3 or more the text is enlarged to 7 * scale sp; for example, 1536 px at 320 dpi gives
		// 4.8, so the text size becomes 33.6.
		int dpi = mAct.getResources().getDisplayMetrics().densityDpi;
		float scale = (float) Utils.getSupportScreenWidth(mAct) / dpi;
		if (scale >= 3.0f) { 
			btn.setTextSize(7.0f * scale);
		}
		btn.setBackgroundResource(R.drawable.ias_btn_state_bg_light_blue);
		// Label choice: above 1 uses the formatted coin count, exactly 1 uses the singular string,
		// -1 shows buy, and -2 keeps the text set by btnOwned or the download path. Zero and any
		// other negative value keep the free label.
		String btn_str = mAct.getString(R.string.ias_btn_coin_free);
		if(Price > 1)
			btn_str = String.format(mAct.getString(R.string.ias_btn_coins), Price);
		else if(Price == 1)
			btn_str = mAct.getString(R.string.ias_btn_coin_1);
		else if(Price == -1)
			btn_str = mAct.getString(R.string.ias_btn_buy_it);
		else if(Price == -2) {
			if(main_feature)
				btnOwned(btn);
			else {
				// For an owned theme off the main screen, the download starts only if the network
				// check passes.
				IEC_NetworkStatusChecker.CheckIfNetworkAvlb(mAct, new Handler(mAct.getMainLooper()), new DoIfNetwork() {
					
					@Override
					public void toDo() {
						startDownloadTheme(btn, themeCode);
					}
				}, false);
			}
		}
		if(Price != -2)
			btn.setText(btn_str);
		// The same listener serves both the button and the whole feature view. A non-negative
		// price on the button starts a purchase after a network check. A negative price on the
		// main screen opens the detail screen with the theme code under "detail_id". Any other
		// click does nothing.
		OnClickListener ocl = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.ias_feature_set_button && Price >= 0) {
					if(Utils.isNetworkAvailable(mAct)) {
						checkPurchase(mAct, themeCode, Price, btn);
					} else
						Utils.notifyNetworkSet(mAct);
				} else if(Price < 0 && main_feature) {// goto detail
					EasyTracker.getTracker().sendEvent("ias_actions", "click_feature", "name_" + GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "name_en"), 1L);
					v.getContext().startActivity(new Intent(v.getContext(), IASDetailActivity.class).putExtra("detail_id", themeCode));
				}
			}
		};
		btn.setOnClickListener(ocl);
		feature.setOnClickListener(ocl);
		feature.setContentDescription(themeCode);
		return feature;
	}

	/**
	 * Restyles an existing button for a theme. If the theme is purchased, its download starts.
	 * Otherwise the buy listener reads the "price" column on click; an unparseable price leaves -1
	 * and the click does nothing, while 0 still goes to checkPurchase.
	 */
	public void processBtn(final Button btn, final String themeCode) {
		if(GeneralProduct.mSQL.isPurchased(themeCode)) {
			btnBiger(btn);
			startDownloadTheme(btn, themeCode);
		} else {
			btnSmaller(btn);
			btn.setText(R.string.ias_btn_buy_it);
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Utils.isNetworkAvailable(v.getContext())) {
						int price = -1;
						try {
							price = Integer.parseInt(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "price"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if( price >= 0)
							checkPurchase(IAS_ActivityRoot.this, themeCode, price, btn);
					} else
						Utils.notifyNetworkSet(v.getContext());
				}
			});
		}
	}
	
	/**
	 * The loading indicator is shown only when there is no cookie, that is, when a login round
	 * trip is needed. The flag is passed to the listener so it can handle the indicator
	 * afterwards.
	 */
	private static void checkPurchase(final IAS_ActivityRoot mAct, final String themeCode, final int Price, final Button btn) {
		final boolean showLoading = !IAS_Account.isCookie();
		if(showLoading)
			Utils.showLoading(mAct);
		IAS_Account.doIfLogin(mAct, new BuyThemeLoginListener(mAct, showLoading, themeCode, btn, Price));
	}
	
	protected static void setMemberAccount(String email) {
		IAS_Account.FBUserEmail = email;
	}
	
	protected static void setCacheMemberPW(String pw) {
		IAS_Account.MEMBER_PW = pw;
	}
	
	protected static void ClearUserToken() {
		IAS_Account.USER_TOKEN = "";
	}
	
	protected static String getCacheMemberPW() {
		return IAS_Account.MEMBER_PW;
	}
	
	/**
	 * A negative amount is reported as a failure string through osg, and handleCoin is not called.
	 * Otherwise the amount is passed negated as a debit, so 30 coins becomes -30.
	 */
	protected static void consumeCoin(final Activity act, final int coin_to_consume, String buy_themeCode, OnRemoteStringGain osg) {
		if(coin_to_consume < 0) {
			osg.onStringGain("Fail: Internel Error");
			return;
		} else
			IAS_Config.handleCoin(act, -coin_to_consume, buy_themeCode, osg);
	}
	
	/**
	 * Created in onCreate and then forwarded every lifecycle callback below, so it must exist
	 * before onResume, onPause and the rest run.
	 */
	UiLifecycleHelper uiHelper;
	
	/**
	 * Created while the activity is being constructed, so it posts to that thread's looper.
	 * restoreMyCoins uses it for its failure toast.
	 */
	public Handler hr = new Handler();
	
	/**
	 * Checks the local balance first; when the balance falls short, a fail dialog is shown instead
	 * of the confirmation. The theme name comes from name_cn or name_th according to the country
	 * ISO, and falls back to name_en when that column is null or empty.
	 */
	protected static void popupConsumeDialog(final Activity act, final int coin_to_consume, final String themeCode, final Button purchase_btn) {
		if(IAS_Config.getCurrentCoin(act) < coin_to_consume) {
			EasyTracker.getTracker().sendEvent("ias_actions", "purchase_coin_not_enough", "name_" + GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "name_en"), 1L);
			popupCoinsDialog(act, "Fail: Need More Coins");
		} else {
			EasyTracker.getTracker().sendEvent("ias_actions", "purchase_coin_enough", "name_" + GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "name_en"), 1L);
			String namePara = "name_en";
			String ctryISO = Utils.getCountryISO(act);
			if ("cn".equalsIgnoreCase(ctryISO)) {
				namePara = "name_cn";
			} else if ("th".equalsIgnoreCase(ctryISO)) {
				namePara = "name_th";
			}
			String name = GeneralProduct.mSQL.getDataByMainPrpt(themeCode, namePara);
			if(name == null || name.length() == 0)
				name = GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "name_en");
			String text = String.format(act.getString(R.string.ias_ask_buy_text), coin_to_consume, name);
			AlertDialog dialog = new AlertDialog.Builder(act).setTitle(R.string.ias_ask_buy_title).setMessage(text)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							consumeIt(act, coin_to_consume, themeCode, purchase_btn);
						}
					}).setNegativeButton(android.R.string.cancel, null).create();
			// Any exception from show is only logged, and the purchase is dropped.
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs after the user confirms. The result of the debit is handled by
	 * ConsumeCoinResultListener for this theme and button.
	 */
	static void consumeIt(final Activity act, final int coin_to_consume, final String themeCode, final Button purchase_btn) {
		EasyTracker.getTracker().sendEvent("ias_actions", "purchase_coin_enough_and_confirm", "name_" + GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "name_en"), 1L);
		consumeCoin(act, coin_to_consume, themeCode, new ConsumeCoinResultListener(act, themeCode, purchase_btn));
	}
	
	/**
	 * The button must sit two ViewGroups deep, because the title view is looked up in its
	 * grandparent. That title is hidden on the main screen and shown everywhere else.
	 */
	public static void btnBiger(final Button btn) {
		btn.setTextColor(Color.WHITE);
		ViewGroup vg = (ViewGroup)((ViewGroup)btn.getParent()).getParent();
		View v = vg.findViewById(R.id.ias_grid_layout_title);
		if(v != null) {
			if(btn.getContext() instanceof IASMainActivity)
				v.setVisibility(View.GONE);
			else
				v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the button to its enabled, black-on-green buy look and shows the grid title.
	 */
	public static void btnSmaller(final Button btn) {
		btn.setEnabled(true);
		btn.setTextColor(Color.BLACK);
		btn.setBackgroundResource(R.drawable.ias_btn_state_bg_light_green);
		ViewGroup vg = (ViewGroup)((ViewGroup)btn.getParent()).getParent();
		View v = vg.findViewById(R.id.ias_grid_layout_title);
		if(v != null)
			v.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Level 10000 is the full drawable level, so the clip background appears completely filled for
	 * an owned theme. The grid UI uses its own background instead.
	 */
	protected static void btnOwned(Button btn) {
		if(btn != null) {
			if(UI_GRID != UI_Type)
				btn.setBackgroundResource(R.drawable.ias_clip_file_download_btn_bg);
			else {
				btnBiger(btn);
				btn.setBackgroundResource(R.drawable.ias_grid_layout_download_btn_bg);
			}
			btn.getBackground().setLevel(10000);
			btn.setText(R.string.ias_btn_owned);
			btn.setEnabled(false);
		}
	}
	
	/**
	 * The level runs from 0 to 10000 and is driven by download progress, with the button disabled
	 * while the download runs.
	 */
	protected static void btnLevel(Button btn, int level) {
		if(btn != null) {
			if(UI_GRID != UI_Type)
				btn.setBackgroundResource(R.drawable.ias_clip_file_download_btn_bg);
			else {
				btnBiger(btn);
				btn.setBackgroundResource(R.drawable.ias_grid_layout_download_btn_bg);
			}
			btn.getBackground().setLevel(level);
			btn.setText(R.string.ias_btn_downloading);
			btn.setEnabled(false);
		}
	}

	/**
	 * Sets level 0 with a retry listener. The retry runs only while the text still equals the fail
	 * string, so a click after the state has changed does nothing.
	 */
	protected static void btnFailed(final Button btn, final String themeCode) {
		if(btn != null) {
			if(UI_GRID != UI_Type)
				btn.setBackgroundResource(R.drawable.ias_clip_file_download_btn_bg);
			else {
				btnBiger(btn);
				btn.setBackgroundResource(R.drawable.ias_grid_layout_download_btn_bg);
			}
			btn.getBackground().setLevel(0);
			btn.setText(R.string.ias_btn_fail);
			btn.setEnabled(true);
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(btn != null && btn.getText().toString().equalsIgnoreCase(v.getContext().getString(R.string.ias_btn_fail)))
						startDownloadTheme(btn, themeCode);
				}
			});
		}
	}

	/**
	 * Decides whether the content is already present. An empty destfile is created if it is
	 * missing so the stream can open. For "local" content any non-zero size counts as present.
	 * Otherwise the file size must equal content_filesize; for example, 1048576 against 1048576
	 * means owned, while 500000 means download. A parse or open failure leaves size at 0, so a
	 * download starts.
	 */
	protected static void startDownloadTheme(final Button btn, final String themeCode) {
		long size = 0;
		try {
			File destfile = new File(new StringBuilder(GeneralProduct.getRootPath()).append(themeCode).append(File.separator).append("destfile").toString());
			if(!destfile.getParentFile().exists()) {
				destfile.getParentFile().mkdirs();
				destfile.createNewFile();
			} else if(!destfile.exists())
				destfile.createNewFile();
			FileInputStream fis = new FileInputStream(destfile);
			if("local".equals(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "url_content")))
				size = fis.available();
			else {
				size = Long.parseLong(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "content_filesize"));
				if(fis.available() != size)
					size = 0;
			}
			fis.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			size = 0;
			e.printStackTrace();
		}
		if(size != 0) {
			btnOwned(btn);
		} else {
			// The progress listener is replaced on each call so it drives the current button.
			// start is skipped while a download for this theme is already running.
			final ThemeContentDownloader dler = ThemeContentDownloader.getDownloader(themeCode);
			if(btn != null) {
				btnLevel(btn, 0);
				dler.setOnProgressChangeListener(new DownloadButtonProgressListener(btn, dler, themeCode));
			}
			if(!dler.isRunning())
				dler.start(btn.getContext());
		}
	}

	/**
	 * Posts to the main looper, so this can be called from worker threads such as the restore
	 * thread.
	 */
	protected static void popupCoinsDialog(final Context context, final String failReason) {
		new Handler(context.getMainLooper()).post(new CoinsFailDialog(failReason, context));
	}
	
	/**
	 * Returns early when there is no coin text view, or when its visibility already matches the
	 * login state and it already shows the current balance. Otherwise it posts the swap between
	 * the login button and the coin display.
	 */
	protected static void updateCoinTextViewOfAct(final Activity act) {
		final TextView coinText = (TextView) act.findViewById(R.id.ias_tool_coins);
		if(coinText == null || (IAS_Account.isCookie() == coinText.isShown()
				&& coinText.getText().toString().equals(Integer.toString(IAS_Config.getCurrentCoin(act)))))
			return;
		new Handler(act.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				if(!IAS_Account.isCookie()) {
					act.findViewById(R.id.ias_tool_coins_login).setVisibility(View.VISIBLE);
					((View)coinText.getParent()).setVisibility(View.INVISIBLE);
				} else {
					coinText.setText(String.valueOf(IAS_Config.getCurrentCoin(act)));
					((View)coinText.getParent()).setVisibility(View.VISIBLE);
					act.findViewById(R.id.ias_tool_coins_login).setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * One listener shared by the toolbar views, dispatching on view id. The get-coins action is
	 * ignored when the view already belongs to the purchase screen.
	 */
	private OnClickListener generalOCL = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.ias_top_back)
				finish();
			else if(v.getId() == R.id.ias_tool_coins_login) {
				EasyTracker.getTracker().sendEvent("ias_actions", "click_login", "from_" + IAS_ActivityRoot.this.getClass().getName(), 1L);
				startActivity(new Intent(v.getContext(), IASLoginActivity.class));
			} else if(v.getId() == R.id.ias_tool_getcoins) {
				if(v.getContext() instanceof IASGooglePurchaseActivity)
					return;
				EasyTracker.getTracker().sendEvent("ias_actions", "click_get_coin", "from_" + IAS_ActivityRoot.this.getClass().getName(), 1L);
				startActivity(new Intent(v.getContext(), IASGooglePurchaseActivity.class));
			}
		}
	};

	int densityBefore = 0;
	
	/**
	 * The methods below are one-line forwards to the matching IAS_Config method, passing this
	 * activity where the call needs one.
	 */
	protected void iab_initEnv() {
		IAS_Config.iab_initEnv(this);
	}

	protected void mm_initEnv() {
		IAS_Config.mm_initEnv(this);
	}
	
	protected void tstore_initEnv() {
		IAS_Config.tstore_initEnv(this);
	}
	
	protected void oomph_initEnv() {
		IAS_Config.oomph_initEnv(this);
	}
	
	protected void mku_initEnv() {
		IAS_Config.mku_initEnv(this);
	}
	
	protected void samsung_iap_initEnv() {
		IAS_Config.samsung_iap_initEnv(this);
	}

	protected void iab_buyCoins(int index) {
		IAS_Config.iab_buyCoins(this, index);
	}
	
	protected void mm_buyCoins(int index) {
		IAS_Config.mm_buyCoins(this, index);
	}
	
	protected void tstore_buyCoins(int price) {
		IAS_Config.tstore_buyCoins(this, price);
	}
	
	protected void oomph_buyCoins(int price) {
		IAS_Config.oomph_buyCoins(this, price);
	}
	
	protected void mku_ix_buyCoins(int price) {
		IAS_Config.mku_ix_buyCoins(this, price);
	}
	
	protected void samsung_iap_buyCoins(int index) {
		IAS_Config.samsung_iap_buyCoins(this, index);
	}

	protected boolean iab_onActivityResult(int requestCode, int resultCode, Intent data) {
		return IAS_Config.iab_onActivityResult(requestCode, resultCode, data);
	}
	
	protected boolean sponsorPay_onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		return IAS_Config.sponsorPay_onActivityResult(act, requestCode, resultCode, data);
	}

	protected void iab_shouldBeCalledAfterDestroy() {
		IAS_Config.iab_shouldBeCalledAfterDestroy();
	}
	
	protected void samsung_iap_shouldBeCalledAfterDestroy() {
		IAS_Config.samsung_iap_shouldBeCalledAfterDestroy();
	}

	protected void mm_shouldBeCalledAfterDestroy() {
		IAS_Config.mm_shouldBeCalledAfterDestroy();
	}
	
	protected void tstore_shouldBeCalledAfterDestroy() {
		IAS_Config.tstore_shouldBeCalledAfterDestroy();
	}
	
	protected void oomph_shouldBeCalledAfterDestroy() {
		IAS_Config.oomph_shouldBeCalledAfterDestroy();
	}
	
	protected void metaps_showOfferWall() {
		IAS_Config.metaps_showOfferWall(this);
	}
	
	protected void tapjoy_showOfferWall() {
		IAS_Config.tapjoy_showOfferWall(this);
	}
	
	protected void sponsorPay_showOfferWall() {
		IAS_Config.sponsorPay_showOfferWall(this);
	}
	protected void checkMetapsTapjoy() {
		IAS_Config.checkMetapsTapjoy(this);
	}

	protected void destroyMetapsTapjoy() {
		IAS_Config.destroyMetapsTapjoy();
	}
	
	/**
	 * Logs in first, then restores both the balance and the purchased list with no callback. The
	 * failure toast appears only when showLoading is set.
	 */
	protected void restoreMyCoins(final boolean showLoading) {
		IAS_Account.doIfLogin(this, new OnLoginResultListener() {
			
			@Override
			public void onLoginResult(boolean success) {
				if(success) {
					startRestore(showLoading, false, null);
				} else {
					if(showLoading)
						IAS_Account.toastLong(IAS_ActivityRoot.this, R.string.ias_loginfail, hr);
				}
			}
		}, showLoading);
	}

	/**
	 * The network work runs on a new thread. The balance request is tried up to twice: the loop
	 * condition coin == -1 && retry-- > 0 passes with retry at 2 and at 1, then stops at 0. The
	 * result string is "coin,count", for example "120,3". With onlyCoin it is just "120,", and -1
	 * in either place marks a failure.
	 */
	protected void startRestore(final boolean showLoading, final boolean onlyCoin, final OnRemoteStringGain orsg) {
		if(showLoading)
			Utils.showLoading(IAS_ActivityRoot.this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				String xml;
				int coin = -1;
				Node request = null;
				String[] crypt;
				for (int retry = 2; coin == -1 && retry-- > 0;) {
					request = IAS_Config.newBasicNode(IAS_ActivityRoot.this);
					crypt = IAS_DES_Utils.generateIASEncryptStr("USECOIN_KEY_PLACEHOLDER", 5);
					// The encrypted pair is added only when the generator returns at least two
					// parts; otherwise the request goes without it.
					if (crypt != null && crypt.length >= 2) {
						request.addChildren("foo", crypt[0]);
						request.addChildren("fookey", crypt[1]);
					}
					request.addChildren("bookey", IAS_Account.USER_TOKEN);
					xml = XMLParser.sendXML("https://coins.example/project/ias/usecoin.html", request.trim());
					if(xml != null && xml.length() > 0) {
						coin = IAS_SyncCoins.syncCoinWithServerResult(IAS_ActivityRoot.this, xml, null);
					}
				}
				sb.append(coin).append(',');
				if(!onlyCoin) {
					request = IAS_Config.newBasicNode(IAS_ActivityRoot.this);
					request.addChildren("ctype", "2");
					crypt = IAS_DES_Utils.generateIASEncryptStr("USECOINLIST_KEY_PLACEHOLDER", 5);
					if (crypt != null && crypt.length >= 2) {
						request.addChildren("foo", crypt[0]);
						request.addChildren("fookey", crypt[1]);
					}
					request.addChildren("bookey", IAS_Account.USER_TOKEN);
					xml = XMLParser.sendXML("https://coins.example/project/ias/usecoinlist.html", request.trim());
					// Reset so that -1 reports a failed list request. A successful empty list
					// reports 0.
					coin = -1;
					if(xml != null && xml.length() > 0) {
						IASProductHandler handler = new IASProductHandler(IASProductHandler.coin_list);
						XMLParser.parse(xml, handler);
						if(handler.isStatusSuccess()) {
							coin = handler.getResultCount();
							if(coin > 0) {
								final List<String> restoreList = new ArrayList<String>();
								for (int i = 0; i < handler.getResultCount(); i++) {
									String[] datas = handler.getResultAtIndex(i);
									// Theme codes in datas[2] are de-duplicated. Each one is
									// marked purchase_state "1", and its coin record keeps its
									// existing row id, or takes datas[0] when it has none.
									if(!restoreList.contains(datas[2])) {
										restoreList.add(datas[2]);
										GeneralProduct.mSQL.updateDatas(datas[2], "purchase_state", "1");
										List<String> l = IAS_SyncCoins.coinRecordSQL.getAllId(null, false,
												"theme_code=?", new String[]{datas[2]});
										String sql_id = null;
										if(l.size() > 0)
											sql_id = l.get(0);
										if(sql_id == null || sql_id.length() == 0) {
											sql_id = datas[0];	// set correct id
										}
										// The order of these values must match the column order
										// that coinRecordSQL.updateDatas expects.
										IAS_SyncCoins.coinRecordSQL.updateDatas(sql_id, new String[] {
												datas[3], datas[6], datas[2], datas[4], datas[5], "1", datas[7]});
									}
								}
								if(restoreList.size() > 0) {
									// start download
									for (int i = 0; i < restoreList.size(); i++) {
										final ThemeContentDownloader tcd = ThemeContentDownloader.getDownloader(restoreList.get(i));
										// When a download stops, progress -1 stores the real
										// destfile length as content_filesize. Any other value at
										// or below 0 stores 0, so startDownloadTheme later sees a
										// mismatch and downloads again.
										tcd.setOnProgressChangeListener(new OnProgressChangeListener() {
											
											@Override
											public void onProgressChange(int progress) {
												if(progress <= 0 && !tcd.isRunning()) {
													long size = 0;
													if(progress == -1)
														size = new File(new StringBuilder(GeneralProduct.getRootPath()).append(tcd.getThemeCode()).append(File.separator).append("destfile").toString()).length();
													GeneralProduct.mSQL.updateDatas(tcd.getThemeCode(), "content_filesize", String.valueOf(size));
												}
											}
										});
										tcd.start(IAS_ActivityRoot.this);
									}
								}
							}
						}
					}
					sb.append(coin);
				}
				// The callback runs on this worker thread, not the UI thread. The loading
				// indicator is dismissed whether or not it was shown.
				if(orsg != null)
					orsg.onStringGain(sb.toString());
				Utils.dismissLoading();
			}
		}).start();
	}
	
	/**
	 * IAS_Config.initIAS runs before the UI type is read. Because UI_Type is static, the value
	 * from the most recently created activity applies to every screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IAS_Config.initIAS(this);
		UI_Type = getSharedPreferences("ias_uitype", 0).getInt("ui_type", IAS_ActivityRoot.UI_DEFAULT);
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EasyTracker.getInstance().setContext(this);
		// When logged in, every resume triggers a silent restore with no loading indicator or
		// toast.
		if(IAS_Account.isLogin(this)) {
			restoreMyCoins(false);
		}
		// Portrait is requested only when it is not already set.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Toolbar sizes are fractions of the width. At 1080 px: top 98, title 90, back button 77
		// square with padding of 21 and 6, and coin login 77 high.
		int width = Utils.getSupportScreenWidth(this);
		View v = findViewById(R.id.ias_top);
		if(v != null) {
			v.setMinimumHeight(width / 11);
		}
		v = findViewById(R.id.ias_top_title);
		if(v != null) {
			v.setMinimumHeight(width / 12);
		}
		v = findViewById(R.id.ias_top_back);
		if(v != null) {
			v.setOnClickListener(this.generalOCL);
			v.setMinimumWidth(width / 14);
			v.setMinimumHeight(width / 14);
			v.setPadding(width / 50, width / 180, width / 50, width / 180);
		}
		v = findViewById(R.id.ias_tool_coins_login);
		if(v != null) {
			v.setOnClickListener(generalOCL);
			v.setMinimumHeight(width / 14);
		}
		TextView tv = (TextView) findViewById(R.id.ias_tool_coins);
		int dpi = getResources().getDisplayMetrics().densityDpi;
		float scale = (float) width / dpi;
		if (tv != null && scale >= 3.0f) {
			tv.setMinimumHeight(width / 14);
			tv.setTextSize(7.0f * scale);
		}
		v = findViewById(R.id.ias_tool_coins_left);
		if(v != null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.ias_coins, opt);
			// The coin icon keeps the drawable's aspect ratio: its width is outWidth * width /
			// (outHeight * 14). A 60 x 40 drawable at 1080 px becomes 115 x 77.
			if(opt.outWidth > 0) {
				v.setMinimumHeight(width / 14);
				v.setMinimumWidth(opt.outWidth * width / (opt.outHeight * 14));
			}
		}
		v = findViewById(R.id.ias_tool_getcoins);
		if(v != null) {
			// On the purchase screen the get-coins listener is attached only in test mode.
			if(isTestMode || !(v.getContext() instanceof IASGooglePurchaseActivity))
				v.setOnClickListener(generalOCL);
			v.setMinimumHeight(width / 14);
		}
		// Local coin records are synced when logged in, except on the purchase screen.
		if(IAS_Account.isLogin(this) && !(this instanceof IASGooglePurchaseActivity))
			IAS_SyncCoins.syncAllLocalRecord(this, null);
		// The grid UI gives the coin area and the get-coins button fixed opaque colours.
		if(UI_GRID == UI_Type) {
			v = findViewById(R.id.ias_tool_coin_bg);
			if(v != null) {
				v.setBackgroundColor(0xffacd373);
			}
			v = findViewById(R.id.ias_tool_getcoins);
			if(v != null) {
				v.setBackgroundColor(0xffd37373);
			}
		}
		updateCoinTextViewOfAct(this);
		uiHelper.onResume();
	}
	
	/**
	 * uiHelper is paused before the superclass, mirroring onResume, where it runs after.
	 */
	@Override
	protected void onPause() {
		uiHelper.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		uiHelper.onDestroy();
		super.onDestroy();
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     uiHelper.onActivityResult(requestCode, resultCode, data);
	     super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		uiHelper.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStop() {
		// The tracker stop here pairs with activityStart in onStart, so each visible period is
		// reported once.
		uiHelper.onStop();
		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
}
