/*
 * Hosts the camera screen: builds the MainView, restores saved display and ad settings, and keeps
 * the system bars hidden with a repeating timer. Lifecycle callbacks pause and resume the camera
 * preview and report to analytics. The back key closes open overlays one by one before it saves
 * the current category and quits. Other code reaches this activity through the static
 * iecCameraActivity reference, which is set in onCreate. It also offers a shared progress dialog,
 * the in-app purchase flow that removes ads, and a rate-this-app prompt whose intervals grow over
 * time.
 */
package iec.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.analytics.GoogleAnalytics;

import iec.adcrosssell.AdCrossSell;
import iec.decoview.camera.fullversion.R;
import iec.ias.IASMainActivity;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.coins.IAS_Config;
import iec.inapps.GoogleIAB_V3;
import iec.sansumg.iap.IEC_Inapp_Result;
import iec.utils.UtilsMrkt;

import java.util.Timer;
import java.util.TimerTask;

public class IecCameraActivity extends FragmentActivity {

	/**
	 * Static handle to the live activity, assigned in onCreate; the purchase callbacks, the timer
	 * task and onDestroy all reach the MainView through it.
	 */
	public static IecCameraActivity iecCameraActivity;
	
	public MainView mainView;

	RelativeLayout allLayout;
	/**
	 * Screen size in pixels, captured once in onCreate from the display metrics.
	 */
	static int width = 0;
	static int height = 0;
	/**
	 * Set only through setSavePath.
	 */
	static String savePath = "";
	static Class<?> actClass;
	public static int mould_color = Color.WHITE;
	public static Typeface mould_tf = null;
	public static boolean isCelsius = true;

	public boolean isLoadSuperSonic = false;
	public boolean isWaitSuperSonic = true;
	public boolean isshowprompt = false;
	int adBannerId = 112;
	int trySuperSonic = 0;
	/**
	 * Shared by showLoading and dismissLoading; showLoading replaces it each time a new loading
	 * dialog is shown.
	 */
	private ProgressDialog myDialog = null;

	/**
	 * Created lazily by iabPurchase; while it is null, onActivityResult skips the billing check.
	 */
	GoogleIAB_V3 giab;

	public static boolean isRemovedAd = true;

	boolean isAdLoad = false;

	/**
	 * Owned by this activity and cancelled in onDestroy, which also ends the self-rescheduling
	 * HideSystemUiTask.
	 */
	Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		width = this.getResources().getDisplayMetrics().widthPixels;
		height = this.getResources().getDisplayMetrics().heightPixels;
		// Must be set before the calls below, because initIAS and the ad platform receive this
		// static reference instead of this.
		iecCameraActivity = this;

		AdCrossSell.initIECAdPlatform(iecCameraActivity);

		initIAS();

		SharedPreferences preferences = getSharedPreferences("color_tf", MODE_PRIVATE);
		mould_color = preferences.getInt("color", Color.WHITE);
		String tf_path = preferences.getString("typeface", "");
		// An empty stored path means no custom typeface was saved, so mould_tf falls back to null.
		if (tf_path.length() != 0) {
			mould_tf = Typeface.createFromAsset(getAssets(), tf_path);
		} else {
			mould_tf = null;
		}

		preferences = getSharedPreferences("tem", MODE_PRIVATE);
		isCelsius = preferences.getBoolean("set_tem", true);

		preferences = getSharedPreferences("removeAd", MODE_PRIVATE);
		// Reads the same file and key that RemovedAd writes, so a completed purchase is remembered
		// across launches.
		isRemovedAd = preferences.getBoolean("isremovead", true);

		allLayout = new RelativeLayout(this);
		mainView = (MainView) View.inflate(this, R.layout.main_view_layout, null);
		mainView.initView();

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		allLayout.addView(mainView, mLayoutParams);
		setContentView(allLayout);
		
		timer = new Timer();
		// The first hide runs after 200 ms; the task then reschedules itself every 3000 ms.
		timer.schedule(new HideSystemUiTask(), 200);
	}

	public void initIAS() {

		// Configures the IAS library before first use: the five channel flags are turned off, then
		// the library and its theme cache are initialized, and the shop is set to grid layout.
		IAS_Config.setChannelEnable(false, false, false, false, false);
		IAS_Config.initIAS(iecCameraActivity);

		IAS_Config.initThemeCache(iecCameraActivity);

		IAS_Config.setUI_Type(iecCameraActivity, IAS_ActivityRoot.UI_GRID);
	}

	public void goToIASShop() {

		Intent intent = new Intent(iecCameraActivity, IASMainActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// The billing helper sees the result first; if it consumes the request, no other handling
		// runs.
		if (giab != null) {

			if (giab.onActivityResult(requestCode, resultCode, intent)) {
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			// On success, a bitmap picked through PhotoPreference goes to GalleryView's static
			// holder before GalleryEditActivity opens, so the editor finds it there.
			if (PhotoPreference.onActivityResult(this, requestCode, resultCode, intent)) {

				if (PhotoPreference.bit != null) {
					GalleryView.setBitmap(PhotoPreference.bit);
					Intent i = new Intent(iecCameraActivity, GalleryEditActivity.class);
					startActivity(i);
				}
			}
			return;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the preview only if onStop hid the surface. The GONE check stops a second start
		// when resuming without a prior stop.
		if (mainView.isTakePhoto && mainView.cameraSurface.getVisibility() == View.GONE) {

			mainView.cameraSurface.startCameraPreView();
			mainView.cameraSurface.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Get an Analytics tracker to report app starts and uncaught
		// exceptions etc.
		EasyTracker.getInstance().activityStart(this);
		
		// Builds a tracker from the string resource and turns on advertising-ID collection.
		GoogleAnalytics.getInstance(this).newTracker(getString(iec.ias.R.string.ga_trackingId)).enableAdvertisingIdCollection(true);
	}

	@Override
	protected void onStop() {
		// In capture mode the preview is stopped and the surface hidden. onResume checks for this
		// GONE state to know it must restart.
		if (mainView.isTakePhoto) {

			mainView.cameraSurface.stopCameraPreView();
			mainView.cameraSurface.setVisibility(View.GONE);
		}
		EasyTracker.getInstance().activityStop(this);

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// Detaches MainView listeners and the view pager before the timer is cancelled. After
		// cancellation, the timer task's rescheduling throws and is ignored.
		iecCameraActivity.mainView.gl.removeListener();
		iecCameraActivity.mainView.myFragmentViewpager.destroyViewpager();

		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		// Back closes layers in order: it leaves the non-capture view first, then the category
		// layout, then the about panel or the menu, and only then saves state and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!mainView.isTakePhoto) {
				mainView.backToPreView();

			} else {

				if (mainView.categoryLayout != null) {

					mainView.removeView(mainView.categoryLayout);
					mainView.categoryLayout = null;
				} else if (mainView.isShowMenu) {

					if (mainView.isShowAbout) {
						mainView.removeAbout();
					} else {

						mainView.removeMenu();
					}

				} else {

					// Saves the selected category group and pager page so that this selection can
					// be read back on a later launch.
					SharedPreferences preferences = getSharedPreferences("categoryindex", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("group", iecCameraActivity.mainView.category_index);
					editor.putInt("index", iecCameraActivity.mainView.myFragmentViewpager.viewpager_index);
					editor.commit();

					finish();
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

			mainView.zoomUp();

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

			mainView.zoomDown();

		} else if (keyCode == KeyEvent.KEYCODE_CAMERA) {

			// The hardware camera key takes a picture only when the menu is hidden and the camera
			// is in capture mode.
			if (!mainView.isShowMenu) {
				if (mainView.isTakePhoto) {
					mainView.cameraSurface.takePicture();
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

			 Toast.makeText(this, "111", Toast.LENGTH_LONG).show();

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

			// Menu key presses are consumed so that the default handling does not run.
			handled = true;

		} else {

			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public static void setSavePath(String path, Class<?> actcls) {
		savePath = path;
		actClass = actcls;
	}

	public static void Debug(String msg) {
		Log.i("Sword", msg);
	}

	/**
	 * java.util.Timer runs this on a background thread, so the UI change is posted to the main
	 * looper. The task then schedules its own next run. Once onDestroy cancels the timer, schedule
	 * throws IllegalStateException and the loop ends.
	 */
	class HideSystemUiTask extends TimerTask {
		public void run() {
			
			Handler mHandler = new Handler(getMainLooper());
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					iecCameraActivity.hideSystemUI();
					
				}
			}, 10);
			try {
				timer.schedule(new HideSystemUiTask(), 3000);
			} catch (IllegalStateException e) {
				// the timer was cancelled when the activity was destroyed
			}
		}
	}
	
	/**
	 * Any dialog already showing is dismissed on its own looper, and the new one is created on the
	 * caller context's main looper. When both use the same main thread, the dismissal is queued
	 * first and so runs before the replacement appears. The dialog can be cancelled only when a
	 * listener is supplied.
	 */
	public void showLoading(final Context context, final String loadingString, final DialogInterface.OnCancelListener cancelListener) {

        if (myDialog != null && myDialog.isShowing()) {

            final ProgressDialog tempDialog = myDialog;
            Context dialogContext = tempDialog.getContext();
            Handler h = new Handler(dialogContext.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    tempDialog.dismiss();
                }
            });
        }

        Handler h = new Handler(context.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String title = "";
                    String msg = loadingString;
                    myDialog = ProgressDialog.show(context, title, msg);
                    if (cancelListener != null) {

                        myDialog.setCancelable(true);
                        myDialog.setOnCancelListener(cancelListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    
    /**
     * The check runs on the given handler's thread, and the dismissal itself is posted to the
     * looper of the dialog's context.
     */
    public void dismissLoading(Handler h) {

        h.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (myDialog != null && myDialog.isShowing()) {

                        final ProgressDialog tempDialog = myDialog;

                        Context dialogContext = tempDialog.getContext();
                        Handler mHandler = new Handler(dialogContext.getMainLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                myDialog.dismiss();

                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    @SuppressLint("NewApi")
	public void hideSystemUI(){
    	// Immersive sticky flags require API 19, so older devices keep their system bars. With
    	// STICKY, a swipe shows the bars for a moment and they hide again on their own.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        allLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    	}
    }
    
    public void iabPurchase(){
    	
    	// Only one billing helper is created. Every later call reuses it and only asks it to
    	// connect again.
    	if(giab == null){
    		
    		giab = new GoogleIAB_V3(iecCameraActivity, new Handler(getMainLooper()), new IEC_Inapp_Result() {
				
				@Override
				public void onPurchaseSuccess(int purchase_item, int purchase_item_sub) {
					// A successful purchase turns ads off and logs an analytics event. A failure
					// shows the failure text in a toast and logs that reason.
					RemovedAd();
					EasyTracker.getTracker().sendEvent("unlock_fullversion", "success", "unlock_from_main_page", 1L);
				}
				
				@Override
				public void onPurchaseFail(String fail) {
					Toast.makeText(iecCameraActivity, fail, Toast.LENGTH_LONG).show();
					EasyTracker.getTracker().sendEvent("unlock_fullversion", "fail", "reason_"+fail, 1L);
				}
			});
    	}
    	giab.askConnect();
    }
    
    public void RemovedAd(){
    	isRemovedAd = true;
    	SharedPreferences preferences = getSharedPreferences("removeAd", MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putBoolean("isremovead", isRemovedAd);
    	editor.commit();
    	
    	// The banner may not exist yet. When it does, only the remove-ad view is taken out of it.
    	if(mainView.topBannerLayout != null){
    		
    		mainView.topBannerLayout.removeView(mainView.removeAdView);
    		
    	}
    }
    
	/**
	 * Returns true only when it shows the prompt. Once "Rate" is stored as true, it always returns
	 * false. Otherwise it prompts when the run counter equals 1 or 3·2^rateTimes. Starting from
	 * 0/0: the first call stores 1; the next call sees 1, prompts, and sets rateTimes to 1, so the
	 * next prompt comes at 6, then at 12, 24 and so on.
	 */
	public boolean RateIt(final Context context) {

		boolean isAskRate = context.getSharedPreferences("rate_it", MODE_PRIVATE).getBoolean("Rate", false);
		
		if(isAskRate){
			return false;
		}
		
		int runActTimes = context.getSharedPreferences("rate_it", MODE_PRIVATE).getInt("rate_it_runActTimes", 0);
		int rateTimes = context.getSharedPreferences("rate_it", MODE_PRIVATE).getInt("rate_it_rateTimes", 0);
		
		if (runActTimes == (3 * Math.pow(2, rateTimes)) || runActTimes == 1) {

			rateTimes += 1;
			context.getSharedPreferences("rate_it", MODE_PRIVATE).edit().putInt("rate_it_rateTimes", rateTimes).commit();
			
			String str_title = String.format(context.getString(R.string.rate_it_title), context.getString(iec.ias.R.string.app_name));
			String str_message = String.format(context.getString(R.string.rate_it_message), context.getString(iec.ias.R.string.app_name));
			
			
			
			new AlertDialog.Builder(context)
			.setTitle(str_title)
			.setMessage(str_message)
			.setPositiveButton(R.string.rate_it, new DialogInterface.OnClickListener() {
	
			public void onClick(DialogInterface dialog, int which) {
					String url = "market://details?id="+context.getPackageName();
					UtilsMrkt.ConnectGooglePlay(context, url);
					
					SharedPreferences.Editor edit = context.getSharedPreferences("rate_it", MODE_PRIVATE).edit();
					edit.putBoolean("Rate", true);
					edit.commit();
			}}).setNegativeButton(R.string.rate_it_later, new DialogInterface.OnClickListener() {
	
			public void onClick(DialogInterface dialog, int which) {
					  
				// Choosing "later" closes the activity. The counters are already advanced, so the
				// next prompt waits for the doubled threshold.
				finish();
			}
			}).setCancelable(true).show();
			
			runActTimes += 1;
			context.getSharedPreferences("rate_it", MODE_PRIVATE).edit().putInt("rate_it_runActTimes", runActTimes).commit();
			return true;
		} else {
			
			runActTimes += 1;
			context.getSharedPreferences("rate_it", MODE_PRIVATE).edit().putInt("rate_it_runActTimes", runActTimes).commit();
			return false;
		}

	}

}
