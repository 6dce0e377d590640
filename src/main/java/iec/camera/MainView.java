/*
 * Builds and runs a camera screen with a live preview, a capture frame, top banner controls and a
 * bottom button bar whose style can be swapped, and moves between preview mode and a save screen
 * that shows the captured photo under a snapshot of the overlay pager. The flags isTakePhoto,
 * isSaveView, isShowMenu and isShowAbout are shared by every click and touch handler and decide
 * which of them act. initView must run after the children are inflated, because it looks them up
 * by id and creates willSaveViewLayout, myFragmentViewpager and gl, which the other methods use.
 * The shot button calls cameraSurface.takePicture; goToSaveScreen switches to the save screen,
 * saveView renders willSaveViewLayout to a JPEG, and backToPreView switches back. Bottom style,
 * flash mode and temperature unit are stored in SharedPreferences.
 */
package iec.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.yahoo.weather.GetLocation;
import com.yahoo.weather.YahooWeather;

import iec.adcrosssell.GetmoreAPP;
import iec.camera.mould.Camera_mould_values;
import iec.decoview.camera.fullversion.R;
import iec.utils.ULog;
import iec.utils.UtilsBitmap;
import iec.utils.UtilsMrkt;
import iec.utils.UtilsShare;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainView extends RelativeLayout {
	/**
	 * Container whose drawing cache becomes the saved image. It holds the pager overlay and any
	 * open settings or about panel, and on the save screen it also holds the photo at child index
	 * 0 and the pager snapshot at index 1.
	 */
	RelativeLayout willSaveViewLayout;
	RelativeLayout topBannerLayout;

	ImageView changeView;
	public MyFragmentViewpager myFragmentViewpager;
	ImageView flashView;
	ImageView shopView;
	ImageView zoomWView;
	ImageView zoomTView;
	ImageView photoView;
	ImageView vpPhoto;

	ImageView saveView1;
	ImageView saveView2;
	ImageView saveView3;
	ImageView saveView4;
	ImageView saveView5;

	ImageView shotView;
	ImageView shotOKView;
	ImageView categoryView;

	ImageView menuView;
	ImageView settingView;

	ImageView shadeUpView;
	ImageView shadeDownView;

	ImageView ss_viewvideo;
	ImageView ss_viewvideo_prompt;

	RelativeLayout video_ll;
	/**
	 * Weather strings filled in by refreshWeather. They keep their defaults while the location
	 * reads "0.0,0.0".
	 */
	public String time = "";
	public String condition = "weather";
	public String temperature = "";
	public String city = "location";

	IECCameraSurFace cameraSurface;
	CaptureRectView captureRectView;

	AboutLayout aboutLayout;
	InfoMenuView infoView;
	SelectColorLayout selectColorLayout;

	GetLocation gl;

	/**
	 * True while the shades are collapsed (frame mode). setShadeViewState updates it and the
	 * change button toggles it.
	 */
	boolean isRectangle = true;
	/**
	 * True in live preview and false on the save screen. Most handlers check it before they touch
	 * the camera.
	 */
	boolean isTakePhoto = true;
	boolean isShowMenu = false;
	boolean isShowAbout = false;
	/**
	 * saveView writes only while this is true and clears it after a successful write. The save and
	 * share buttons set it back to true before each call, so every tap writes a new file.
	 */
	boolean isCanSaveToSDcard = true;
	boolean isSaveView = false;
	/**
	 * Cycles 0, 1, 2. Each value selects the flash_x, flash or flash_auto icon and is passed
	 * unchanged to cameraSurface.setFlash.
	 */
	int cameraFlashMode = 0;
	/**
	 * Current zoom step, clamped by zoomUp and zoomDown to the range from 0 to
	 * cameraSurface.getMaxZoom().
	 */
	int cameraZoom = 0;
	/**
	 * Height of each shade, which is half of the shadeH value given to setShadeViewParams.
	 */
	int shadeViewH = 0;
	/**
	 * Preview size, read once from the surface the first time a photo is shown and reused for
	 * every later photo view.
	 */
	int previewW = 0;
	int previewH = 0;
	int category_index = 0;
	int categoryCount = 9;
	/**
	 * Layout resource id of the bottom bar, stored under "bottomLayouts". Style choice 1 maps to
	 * stlye_3 and choice 2 maps to stlye_2.
	 */
	int bottomLayout = R.layout.bottom_button_stlye_3;

	public String tv_edit = "type your words here!";
	public float tv_edit_size = 22;

	Camera_mould_values mould_values;

	ImageView removeAdView;

	public MainView(Context context) {
		super(context);
	}

	public MainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The order matters. willSaveViewLayout must exist before the pager is added to it, the bottom
	 * bar is built while isTakePhoto is true so the style bar is used, and gl and
	 * myFragmentViewpager are created before refreshWeather, whose background thread and posted
	 * runnable read both.
	 */
	public void initView() {

		mould_values=new Camera_mould_values();
		willSaveViewLayout = new RelativeLayout(getContext());
		addSurfaceCameraView();
		addCaptureRectView();
		addCameraUpShadeRect();
		addCameraDownShadeRect();

		// restore the chosen bottom layout style
		SharedPreferences preferences = getContext().getSharedPreferences(
				"mainview", Context.MODE_PRIVATE);
		// The stored value is a layout resource id. When nothing is stored, the default is style
		// 3.
		bottomLayout = preferences.getInt("bottomLayouts",
				R.layout.bottom_button_stlye_3);

		setBottomView();

		// The pager gets the fragment manager through the activity's static instance, so that
		// activity must already be set.
		myFragmentViewpager = new MyFragmentViewpager(getContext(),
				IecCameraActivity.iecCameraActivity.getSupportFragmentManager());
		myFragmentViewpager.initMyViewpager();
		willSaveViewLayout.addView(myFragmentViewpager.getViewPagerLayout(),
				new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));

		LinearLayout willSaveLayoutParent = (LinearLayout) findViewById(R.id.will_save_layout_parent);
		// Clears the placeholder so that calling initView again does not stack a second container.
		willSaveLayoutParent.removeAllViews();
		willSaveLayoutParent.addView(willSaveViewLayout);

		gl = new GetLocation(getContext());

		refreshWeather(IecCameraActivity.isCelsius);
		addTopBannerLayout();

		new TextView(getContext());

		try {
			getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void addSurfaceCameraView() {
		cameraSurface = (IECCameraSurFace) findViewById(R.id.canmera_surfaceview);
	}

	/**
	 * Copies bit into an immutable ARGB_8888 bitmap and then recycles the original, so the caller
	 * must not use bit after this call. The photo goes in at index 0 and the pager snapshot at
	 * index 1, so the snapshot is drawn over the photo in the saved image.
	 */
	public void addImageViewPhotoView(Bitmap bit, Bitmap vpbit) {
		Bitmap bitmap = bit.copy(Bitmap.Config.ARGB_8888, false);
		bit.recycle();
		if (previewW == 0) {
			previewW = cameraSurface.getWidth();
			previewH = cameraSurface.getHeight();
		}
		// Hides the live preview so the still photo takes its place on screen.
		if (cameraSurface != null) {
			cameraSurface.setVisibility(View.INVISIBLE);
		}
		photoView = new ImageView(getContext());
		photoView.setImageBitmap(bitmap);
		photoView.setId(R.id.canmera_surfaceview);
		// The scale type is set only on versions before Honeycomb. On later versions the ImageView
		// default, FIT_CENTER, applies.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		LayoutParams params = new RelativeLayout.LayoutParams(previewW,
				previewH);
		willSaveViewLayout.addView(photoView, 0, params);
		
		vpPhoto=new ImageView(getContext());
		vpPhoto.setImageBitmap(null);
		vpPhoto.setImageBitmap(vpbit);
		vpPhoto.setId(R.id.canmera_surfaceview);
		LayoutParams params1 = new RelativeLayout.LayoutParams(previewW,
				previewH);
		willSaveViewLayout.addView(vpPhoto, 1, params1);
	}

	/**
	 * The wrapper is aligned on all four sides to the view with the surface's id, so it always
	 * covers the preview. Both size arguments are width / 8; for example, a width of 720 gives 90.
	 */
	public void addCaptureRectView() {
		RelativeLayout captureRectViewLayout = new RelativeLayout(getContext());
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.canmera_surfaceview);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.canmera_surfaceview);
		params.addRule(RelativeLayout.ALIGN_LEFT, R.id.canmera_surfaceview);
		params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.canmera_surfaceview);
		addView(captureRectViewLayout, params);
		captureRectView = new CaptureRectView(getContext(), IecCameraActivity.width / 8,
				IecCameraActivity.width / 8);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		captureRectViewLayout.addView(captureRectView, params1);
	}

	public void addCameraUpShadeRect() {
		shadeUpView = (ImageView) findViewById(R.id.up_shade_rect);
	}

	public void addCameraDownShadeRect() {
		shadeDownView = (ImageView) findViewById(R.id.down_shade_rect);
	}

	/**
	 * Splits the given height between the two shades. For example, shadeH 400 gives each shade
	 * 200. It then reapplies the current mode, so in frame mode the new heights are collapsed to 0
	 * straight away.
	 */
	public void setShadeViewParams(int shadeW, int shadeH) {
		shadeUpView.getLayoutParams().width = shadeW;
		shadeUpView.getLayoutParams().height = shadeH / 2;
		shadeDownView.getLayoutParams().width = shadeW;
		shadeDownView.getLayoutParams().height = shadeH / 2;
		shadeViewH = shadeH / 2;
		setShadeViewState(isRectangle);
	}

	/**
	 * Frame mode makes both shades transparent and 0 high. Otherwise they are white and shadeViewH
	 * high, masking the top and bottom of the preview.
	 */
	public void setShadeViewState(boolean isFrame) {
		isRectangle = isFrame;
		if (isFrame) {
			shadeUpView.setBackgroundColor(Color.TRANSPARENT);
			shadeDownView.setBackgroundColor(Color.TRANSPARENT);
			ViewGroup.LayoutParams lp = shadeUpView.getLayoutParams();
			lp.height = 0;
			shadeUpView.setLayoutParams(lp);
			lp = shadeDownView.getLayoutParams();
			lp.height = 0;
			shadeDownView.setLayoutParams(lp);
		} else {
			shadeUpView.setBackgroundColor(Color.WHITE);
			shadeDownView.setBackgroundColor(Color.WHITE);
			ViewGroup.LayoutParams lp = shadeUpView.getLayoutParams();
			lp.height = shadeViewH;
			shadeUpView.setLayoutParams(lp);
			lp = shadeDownView.getLayoutParams();
			lp.height = shadeViewH;
			shadeDownView.setLayoutParams(lp);
		}
	}

	/**
	 * Both shades scale vertically from 0 to full over 300 ms. The top shade pivots on its top
	 * edge and the bottom shade on its bottom edge, so both grow toward the middle. setFillAfter
	 * keeps the end state.
	 */
	public void shadeViewAnimation() {
		ScaleAnimation translateInU = new ScaleAnimation(1f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		translateInU.setDuration(300);
		translateInU.setFillAfter(true);
		shadeUpView.startAnimation(translateInU);

		ScaleAnimation translateInD = new ScaleAnimation(1f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		translateInD.setDuration(300);
		translateInD.setFillAfter(true);
		shadeDownView.startAnimation(translateInD);
	}

	// ************************************menu&setting_layout
	public void addTopBannerLayout() {
		// Must be assigned first, because every add method below looks up its button inside this
		// layout. addremoveAdButton is not called here, so removeAdView can stay null; that is why
		// each width change checks it.
		topBannerLayout = (RelativeLayout) findViewById(R.id.top_banner_layout);
		addChangeButton();
		addChangeCameraView();
		addFlashModeView();
		addMenuButton();
		addShopBottom();
		addSettingBottom();
	}

	ImageView cameraModeView;

	public void addChangeCameraView() {
		cameraModeView = (ImageView) topBannerLayout
				.findViewById(R.id.top_banner_camera_change);
		cameraModeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The camera is switched only in preview mode. On the save screen, taps are
				// ignored.
				if (isTakePhoto) {
					cameraSurface.changeCamera();
				}
			}
		});
	}

	public void addFlashModeView() {
		// The flash mode is written here under "flash_mode" on every change. The starting icon,
		// however, comes from the cameraFlashMode field.
		final SharedPreferences mPrefs = getContext().getSharedPreferences(
				"my_camera", Context.MODE_PRIVATE);
		flashView = (ImageView) topBannerLayout
				.findViewById(R.id.top_banner_flash);
		if (cameraFlashMode == 0) {
			flashView.setImageResource(R.drawable.flash_x);
		} else if (cameraFlashMode == 1) {
			flashView.setImageResource(R.drawable.flash);
		} else if (cameraFlashMode == 2) {
			flashView.setImageResource(R.drawable.flash_auto);
		}
		flashView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps do nothing when the surface reports no flash support. Otherwise the mode
				// steps 2 → 3 → 0, wrapping back to 0.
				if (cameraSurface.getSupportFlash()) {
					if (isTakePhoto) {
						cameraFlashMode++;
						if (cameraFlashMode > 2) {// cycle flash state
													// 0 1 2
							cameraFlashMode = 0;
						}
						if (cameraFlashMode == 0) {
							flashView.setImageResource(R.drawable.flash_x);
						} else if (cameraFlashMode == 1) {
							flashView.setImageResource(R.drawable.flash);
						} else if (cameraFlashMode == 2) {
							flashView.setImageResource(R.drawable.flash_auto);
						}
						cameraSurface.setFlash(cameraFlashMode);
						Editor editor = mPrefs.edit();// save cameraFlashMode
						editor.putInt("flash_mode", cameraFlashMode);
						editor.commit();
					}
				}
			}
		});
	}

	RelativeLayout settingLayout;
	TextView tv_Setting;

	/**
	 * The menu button has three roles. In preview with no panel open, it opens settings. With
	 * settings open, it closes the about panel if shown, otherwise the settings panel. On the save
	 * screen, it returns to preview.
	 */
	public void addMenuButton() {
		menuView = (ImageView) topBannerLayout
				.findViewById(R.id.top_banner_menu);
		tv_Setting = new TextView(getContext());
		tv_Setting.setText(R.string.setting);
		tv_Setting.setTextColor(Color.BLACK);
		tv_Setting.setTextSize(22);
		tv_Setting.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isTakePhoto) {
					// Opening settings also closes the category panel. The panel is added to
					// willSaveViewLayout, so this view's findViewById can reach its set_more,
					// temperature and style rows afterwards.
					if (settingLayout == null) {
						isShowMenu = true;
						captureRectView.setVisibility(View.GONE);
						removeView(categoryLayout);// remove category layout
						categoryLayout = null;
						settingLayout = (RelativeLayout) View.inflate(
								getContext(), R.layout.layout_about, null);
						LayoutParams params = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						willSaveViewLayout.addView(settingLayout, params);

						LinearLayout ll_settingmore = (LinearLayout) findViewById(R.id.set_more);

						// Children 0 to 4 of set_more are given fixed actions by position, so
						// reordering them in the layout changes which action each one runs.
						for (int i = 0; i < ll_settingmore.getChildCount(); i++) {
							int index = i;
							ImageView iv_more = (ImageView) ll_settingmore
									.getChildAt(i);
							iv_more.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (index) {
									case 0:
										String url="market://details?id=iec.decoview.camera";
										UtilsMrkt.ConnectGooglePlay(v.getContext(),url);
										break;

									case 1:
										LinearLayout.LayoutParams  params2 = new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT);
										// The about panel is added only once. It stays until
										// removeAbout, which runs on the next menu tap.
										if (aboutLayout == null) {
											isShowAbout = true;
											aboutLayout = new AboutLayout(
													getContext());
											willSaveViewLayout.addView(
													aboutLayout.getLinearLayout(),params2);
										}
										break;

									case 2:
										UtilsMrkt.ConnectOurDokuyiFacebook(getContext());
										break;

									case 3:
										UtilsMrkt.ConnectOurTwitter(getContext());
										break;

									case 4:
										UtilsMrkt.ConnectOurGooglePlus(getContext());
										break;
									}
								}
							});

						}
						
						// temperature
						if (IecCameraActivity.isCelsius) {
							changeTem(0);
						} else {
							changeTem(1);
						}

						LinearLayout tem_ll = (LinearLayout) findViewById(R.id.setting_temperature);

						for (int i = 0; i < tem_ll.getChildCount(); i++) {
							final int index = i;
							// The field is overwritten on each pass and ends up holding the last
							// child of the row.
							tem_tv = (TextView) tem_ll.getChildAt(i);
							tem_tv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (index) {
									case 0: // C

										changeTem(0);
										break;

									case 1: // F
										changeTem(1);
										break;
									}
								}
							});

						}

						// style
						if (bottomLayout == R.layout.bottom_button_stlye_1) {
							changeStyle(0);
						} else if (bottomLayout == R.layout.bottom_button_stlye_2) {
							changeStyle(2);
						} else if (bottomLayout == R.layout.bottom_button_stlye_3) {
							changeStyle(1);
						}

						LinearLayout ll_style = (LinearLayout) findViewById(R.id.setting_style);

						for (int i = 0; i < ll_style.getChildCount(); i++) {
							final int index = i;
							TextView tv_settingstyle = (TextView) ll_style
									.getChildAt(i);
							tv_settingstyle
									.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											switch (index) {
											case 0: // style1
												changeStyle(0);
												break;
											case 1: // style2
												changeStyle(1);
												break;
											case 2: // style3
												changeStyle(2);
												break;
											}
										}
									});

						}

						// Collapses the banner buttons to width 0 and puts the centered "setting"
						// title in their place. removeMenu restores them to WRAP_CONTENT.
						menuView.setImageResource(R.drawable.camera);
						changeView.getLayoutParams().width = 0;
						cameraModeView.getLayoutParams().width = 0;
						flashView.getLayoutParams().width = 0;
						settingView.getLayoutParams().width = 0;
						if (removeAdView!=null) {
							removeAdView.getLayoutParams().width = 0;
						}						
						shopView.getLayoutParams().width = 0;
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						params2.addRule(RelativeLayout.CENTER_IN_PARENT);
						topBannerLayout.addView(tv_Setting, params2);
						// Returns so that the close branch below does not run on the same tap that
						// opened the panel.
						return;
					}
					if (isShowAbout) {
						removeAbout();
					} else {
						removeMenu();
					}
				} else {
					backToPreView();
				}
			}
		});
	}

	TextView tem_tv;

	/**
	 * Undoes what opening the menu did: shows the capture frame, clears both menu flags, drops the
	 * panel, restores the icon and button widths, and removes the title.
	 */
	public void removeMenu() {
		captureRectView.setVisibility(View.VISIBLE);
		isShowMenu = false;
		isShowAbout = false;
		willSaveViewLayout.removeView(settingLayout);// remove the setting menu
														// view
		settingLayout = null;
		menuView.setImageResource(R.drawable.menu);
		changeView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		cameraModeView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		flashView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		settingView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		if (removeAdView!=null) {
			removeAdView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		}
		
		shopView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		topBannerLayout.removeView(tv_Setting);
	}

	public void removeAbout() {
		isShowAbout = false;
		// aboutLayout must not be null here. The menu handler calls this only while isShowAbout is
		// true, and that flag is set together with aboutLayout.
		willSaveViewLayout.removeView(aboutLayout.getLinearLayout());
		aboutLayout = null;
	}

	/**
	 * Index 0 selects Celsius and 1 selects Fahrenheit. Any other value leaves the unit unchanged,
	 * but the unit is still stored and the weather is still refreshed.
	 */
	public void changeTem(int index) {
		TextView tem_c_tv = (TextView) findViewById(R.id.tem_c);
		TextView tem_f_tv = (TextView) findViewById(R.id.tem_f);
		if (index == 0) { // C
			tem_c_tv.setBackgroundColor(0xffd1d1d1);
			tem_f_tv.setBackgroundResource(R.drawable.setting_llbg);
			IecCameraActivity.isCelsius = true;

		} else if (index == 1) { // F
			tem_f_tv.setBackgroundColor(0xffd1d1d1);
			tem_c_tv.setBackgroundResource(R.drawable.setting_llbg);
			IecCameraActivity.isCelsius = false;
		}

		SharedPreferences preferences_tem = getContext()
				.getSharedPreferences("tem", Context.MODE_PRIVATE);
		Editor editor = preferences_tem.edit();
		editor.putBoolean("set_tem", IecCameraActivity.isCelsius);
		editor.commit();
		refreshWeather(IecCameraActivity.isCelsius);
	}

	public void changeStyle(int index) {
		TextView tv1 = (TextView) findViewById(R.id.style_1);
		TextView tv2 = (TextView) findViewById(R.id.style_2);
		TextView tv3 = (TextView) findViewById(R.id.style_3);
		// Resets all three highlights before marking the chosen one, so only one style ever shows
		// as selected.
		tv1.setBackgroundResource(R.drawable.setting_llbg);
		tv2.setBackgroundResource(R.drawable.setting_llbg);
		tv3.setBackgroundResource(R.drawable.setting_llbg);
		if (index == 0) {
			tv1.setBackgroundColor(0xffd1d1d1);
			bottomLayout = R.layout.bottom_button_stlye_1;
		} else if (index == 1) {
			tv2.setBackgroundColor(0xffd1d1d1);
			bottomLayout = R.layout.bottom_button_stlye_3;
		} else if (index == 2) {
			tv3.setBackgroundColor(0xffd1d1d1);
			bottomLayout = R.layout.bottom_button_stlye_2;
		}
		// setBottomView stores the new style and rebuilds the bar straight away.
		setBottomView();
	}

	// *************************************//

	public void addChangeButton() {
		changeView = (ImageView) topBannerLayout
				.findViewById(R.id.top_banner_change);
		// Screens narrower than 480 px get an empty icon, but the click handler is still attached.
		if (IecCameraActivity.width < 480) {
			changeView.setImageResource(iec.adcross.R.drawable.iec_empty);
		}
		changeView.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				ULog.debug("addChangeButton+isTakePhoto--->" + isTakePhoto);
				if (isTakePhoto) {
					// Switches between frame mode and shaded mode. This happens only in preview
					// mode.
					setShadeViewState(!isRectangle);
					postInvalidate();
				}
				ULog.debug("addChangeButton+isRectangle--->" + isRectangle);
			}
		});
	}

	public void addShopBottom() {
		shopView = (ImageView) topBannerLayout
				.findViewById(R.id.top_banner_shop);
		// Hidden, with a click handler that does nothing.
		shopView.setVisibility(View.GONE);
		shopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	public void addSettingBottom() {
		settingView = (ImageView) topBannerLayout
				.findViewById(R.id.top_banner_setting);
		settingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles the color and typeface panel below the banner. The field is null exactly
				// while the panel is closed.
				if (selectColorLayout == null) {
					selectColorLayout = new SelectColorLayout(getContext());
					selectColorLayout.initView();
					selectColorLayout.initTypeFaceView();
					LayoutParams params = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.BELOW,
							topBannerLayout.getId());
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					addView(selectColorLayout, params);
				} else {
					removeView(selectColorLayout);
					selectColorLayout = null;
				}
			}
		});
	}
	public void addremoveAdButton(){
		removeAdView=(ImageView)topBannerLayout
				.findViewById(R.id.top_banner_removead);
		removeAdView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Starts the in-app purchase through the activity's static instance.
				IecCameraActivity.iecCameraActivity.iabPurchase();
			}
		});
		// When ads are already removed, the button is detached from the banner but stays
		// referenced by the field.
		if (IecCameraActivity.isRemovedAd) {
			topBannerLayout.removeView(removeAdView);
		}
	}

	/**
	 * Stores bottomLayout first, then rebuilds the bar. It inflates the save layout when
	 * !isTakePhoto && isSaveView, and the chosen style otherwise. The button fields are reassigned
	 * to views in the new bar each time.
	 */
	public void setBottomView(){
		 SharedPreferences preferences = getContext().getSharedPreferences
		           ("mainview", Context.MODE_PRIVATE); 
		   Editor editor = preferences.edit();
		   editor.putInt("bottomLayouts", bottomLayout);
		   editor.commit();
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bottom_banner_layout);
		ImageView image_space_between=(ImageView)findViewById(R.id.space_between_bottom_surfaceview);
		// Integer division sets the gap; for example, a height of 1280 gives 10 px.
		image_space_between.setMinimumHeight(IecCameraActivity.height/120);
		if (linearLayout.getChildCount() > 0) {
			linearLayout.removeAllViews();
		}
		LinearLayout bLinearLayout = null;
		if (!isTakePhoto && isSaveView) {// for save view
			bLinearLayout = (LinearLayout) View.inflate(getContext(),
					R.layout.bottom_button_save_layout, null);
			// On the save screen, the menu button shows the camera icon, and the color panel is
			// closed so it is not captured in the image.
			menuView.setImageResource(R.drawable.camera);
			if (selectColorLayout != null) {
				removeView(selectColorLayout);
				selectColorLayout = null;
			}
		} else {
			bLinearLayout = (LinearLayout) View.inflate(getContext(),
					bottomLayout, null);
		}
		// Top padding is width / 25; for example, a width of 720 gives 28.
		bLinearLayout.setPadding(0, IecCameraActivity.width / 25, 0, 0);
		linearLayout.addView(bLinearLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		if (!isTakePhoto && isSaveView) {
			// Buttons 1 and 4 open store pages through UtilsMrkt and button 5 opens GetmoreAPP.
			// Button 2 saves, and button 3 saves and then shares the file.
			saveView1 = (ImageView) findViewById(R.id.save_button_1);
			saveView1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					UtilsMrkt.goToApps(arg0.getContext(),
							UtilsMrkt.wrapPackageForChannel(	arg0.getContext(), "iec.photo.mytext", "ad_banner"));
				}
			});
			
			saveView2 = (ImageView) findViewById(R.id.save_button_2);
			saveView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (ss_viewvideo_prompt != null) {
						ss_viewvideo_prompt.setVisibility(View.GONE);
					}
					IecCameraActivity.iecCameraActivity.mainView.isCanSaveToSDcard = true;
					saveView();
				}
			});

			saveView3 = (ImageView) findViewById(R.id.save_button_3);
			saveView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (ss_viewvideo_prompt != null) {
						ss_viewvideo_prompt.setVisibility(View.GONE);
					}
					IecCameraActivity.iecCameraActivity.mainView.isCanSaveToSDcard = true;
					saveView();
					// Shares IecCameraActivity.savePath, which saveView sets to "" when the write
					// fails.
					UtilsShare.shareBitmap(getContext(),
							IecCameraActivity.savePath, null);
				}
			});
			saveView4 = (ImageView) findViewById(R.id.save_button_4);
			saveView4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					

					UtilsMrkt.goToApps(arg0.getContext(),
							UtilsMrkt.wrapPackageForChannel(	arg0.getContext(), "iec.myphotosticker.iab", "ad_banner"));
				}
			});
			saveView5 = (ImageView) findViewById(R.id.save_button_5);
			saveView5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), GetmoreAPP.class);
					v.getContext().startActivity(intent);
				}
			});
		} else {
			LinearLayout zoomLayout = (LinearLayout) bLinearLayout
					.findViewById(R.id.zoom_botton_layout);
			zoomTView = (ImageView) zoomLayout.findViewById(R.id.zoom_t);
			// While the finger is held down, each DOWN and MOVE event zooms in by one step.
			// Outside preview mode, lifting the finger returns to preview.
			zoomTView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean handled = true;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (isTakePhoto) {
							zoomUp();
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (isTakePhoto) {
							zoomUp();
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!isTakePhoto) {
							backToPreView();
						}
					} else {
						handled = false;
					}
					return handled;
				}
			});
			zoomWView = (ImageView) zoomLayout.findViewById(R.id.zoom_w);
			zoomWView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean handled = true;

					// While the menu is open, every event returns false, so this view does not
					// consume it.
					if (!isShowMenu) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							if (isTakePhoto) {
								zoomDown();
							}
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							if (isTakePhoto) {
								zoomDown();
							}
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// consumed without further action
						} else {
							handled = false;
						}
					} else {
						handled = false;
					}
					return handled;
				}
			});
			RelativeLayout shotLayout = (RelativeLayout) bLinearLayout
					.findViewById(R.id.shoot_botton_layout);
			shotOKView = (ImageView) shotLayout
					.findViewById(R.id.shoot_botton_ok);
			shotOKView.setVisibility(View.GONE);
			shotView = (ImageView) shotLayout.findViewById(R.id.shoot_botton);
			shotView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!isShowMenu) {
						if (isTakePhoto) {
							// Moves focus onto the capture container before taking the picture.
							willSaveViewLayout.setFocusable(true);
							willSaveViewLayout
									.setFocusableInTouchMode(true);
							willSaveViewLayout.requestFocus();
							willSaveViewLayout.requestFocusFromTouch();
							cameraSurface.takePicture();
							// Re-centres the capture frame on its own view.
							captureRectView.setCoordinate(
									captureRectView.getWidth() / 2,
									captureRectView.getHeight() / 2);
							
							EasyTracker.getTracker().sendEvent("takephotos", "success", "mainview_takephotos", 1L);
							if(categoryLayout!=null){
								removeView(categoryLayout);
							}
							categoryLayout = null;
						}
					}
				}
			});
			LinearLayout changeLayout = (LinearLayout) bLinearLayout
					.findViewById(R.id.category_botton_layout);
			categoryView = (ImageView) changeLayout
					.findViewById(R.id.category_botton);
			categoryView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!isShowMenu) {
						if (isTakePhoto) {
							// The category panel is aligned to the bottom of the surface. Style 1
							// puts it at the right, style 2 at the left, and style 3 leaves
							// RelativeLayout's default left placement.
							if (categoryLayout == null) {
								categoryLayout = new CategoryLayout(getContext());
								categoryLayout.initView();
								LayoutParams params = new RelativeLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								params.addRule(RelativeLayout.ALIGN_BOTTOM, cameraSurface.
										getId());
								if (bottomLayout == R.layout.bottom_button_stlye_1) {
									params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								}else if(bottomLayout == R.layout.bottom_button_stlye_2){
									params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								}
								addView(categoryLayout, params);
							} else {
								removeView(categoryLayout);
								categoryLayout = null;
							}
						}
					}

				}
			});
		}
	}
	/**
	 * Spins the shot button once every 2.5 s around its center, repeating. On each repeat, if
	 * preview mode has ended, the repeat count is set to 0 so the spin stops after that turn, and
	 * onAnimationEnd then clears the animation.
	 */
	public void shotViewAnimation(){
		RotateAnimation ra=new RotateAnimation(0,359,Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF,0.5f);
		ra.setDuration(2500);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setRepeatMode(Animation.RESTART);
		LinearInterpolator lin=new LinearInterpolator();
		ra.setInterpolator(lin);
		ra.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				if (!isTakePhoto) {// stop animation
					ra.setRepeatCount(0);
				}					
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				shotView.setAnimation(null);
				
			}
		});
		shotView.startAnimation(ra);
	}

	public void zoomUp() {
		cameraZoom++;
		// Clamps at the top; for example, with a maximum of 30, a step from 30 gives 31, which is
		// reset to 30.
		if (cameraZoom > cameraSurface.getMaxZoom()) {
			cameraZoom = cameraSurface.getMaxZoom();
		}
		cameraSurface.setZoom(cameraZoom);
	}

	public void zoomDown() {
		cameraZoom--;
		// Clamps at the bottom, so repeated zoom-out events stay at 0.
		if (cameraZoom < 0) {
			cameraZoom = 0;
		}
		cameraSurface.setZoom(cameraZoom);
	}

	/**
	 * Stores the unit in the activity's static field, then fetches the weather on a new thread.
	 * The result is applied on the main looper, where the view fields can be written and the pager
	 * refreshed.
	 */
	public void refreshWeather(Boolean celsius) {
		IecCameraActivity.isCelsius = celsius;
		new Thread(new Runnable() {

			@Override
			public void run() {
				YahooWeather.getWeather(getContext(),
						gl.getLatitudeLongitude(), IecCameraActivity.isCelsius);

				Handler mainHandler = new Handler(getContext().getMainLooper());
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						String weather_unit = "℃";
						// The unit symbol is chosen from isCelsius as it stands when the posted
						// runnable runs.
						if (!IecCameraActivity.isCelsius) {
							weather_unit = "℉";
						}

						// "0.0,0.0" from gl leaves the previous strings in place, but the pager is
						// refreshed in either case.
						if (!gl.getLatitudeLongitude().equalsIgnoreCase(
								"0.0,0.0")) {
							time = YahooWeather.time;
							condition = YahooWeather.condition;
							temperature = YahooWeather.temperature + weather_unit;
							city = YahooWeather.city;
						}
						myFragmentViewpager.refreshViewpager();
					}
				});
			}
		}).start();
	}

	/**
	 * Posts the work to the main looper so the caller can be on any thread. The flags are set
	 * before setBottomView so the save bar is inflated. The pager snapshot is taken before the
	 * pager is set to GONE. The captured bitmap is recycled inside addImageViewPhotoView.
	 */
	public void goToSaveScreen(final Bitmap bitmap) {// take photo save view
		Handler mainHandler = new Handler(getContext().getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				isTakePhoto = false;
				isSaveView = true;
				setBottomView();
				changeView.getLayoutParams().width = 0;
				cameraModeView.getLayoutParams().width = 0;
				flashView.getLayoutParams().width = 0;
				settingView.getLayoutParams().width = 0;
				if (removeAdView!=null) {
					removeAdView.getLayoutParams().width = 0;
				}
				addImageViewPhotoView(bitmap,getViewBitmap());
				myFragmentViewpager.getViewPagerLayout().setVisibility(View.GONE);
				shotView.setVisibility(View.INVISIBLE);
				Handler handler = new Handler(getContext().getMainLooper());
				// hideSystemUI runs 500 ms later, after the layout changes above have been posted.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						IecCameraActivity.iecCameraActivity.hideSystemUI();
					}
				}, 500);
			}
		});
	}

	/**
	 * Reverses goToSaveScreen. The flags are reset before setBottomView so the style bar is
	 * rebuilt. Both added image views are removed, and the preview and pager are shown again.
	 */
	public void backToPreView() {// back to first main view
		isTakePhoto = true;
		isSaveView = false;
		myFragmentViewpager.getViewPagerLayout().setVisibility(View.VISIBLE);
		willSaveViewLayout.removeView(photoView);
		willSaveViewLayout.removeView(vpPhoto);
		cameraSurface.setVisibility(View.VISIBLE);
		shotOKView.setVisibility(View.GONE);
		shotView.setVisibility(View.VISIBLE);
		zoomTView.setImageResource(R.drawable.zoom_out);
		zoomWView.setVisibility(View.VISIBLE);
		categoryView.setImageResource(R.drawable.category);
		menuView.setImageResource(R.drawable.menu);
		setBottomView();
		changeView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		cameraModeView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		flashView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		settingView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		if (removeAdView!=null) {
			removeAdView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		}
		if (video_ll != null) {
			video_ll.setVisibility(View.GONE);
		}
	}

	/**
	 * Enables the pager's drawing cache and copies the cached bitmap. The copy is still valid
	 * after the cache is disabled below. The caller owns the returned bitmap.
	 */
	public Bitmap getViewBitmap() {// prepare for save
		myFragmentViewpager.getViewPagerLayout().setDrawingCacheEnabled(true);
		Bitmap bit = myFragmentViewpager.getViewPagerLayout().getDrawingCache();
		Bitmap bitmap = bit.copy(Bitmap.Config.ARGB_8888, false);
		myFragmentViewpager.getViewPagerLayout().setDrawingCacheEnabled(false);
		return bitmap;
	}

	public void saveView() { // save bitmap to sd card
		// Cleared first, so the path stays "" when saving is skipped or fails.
		IecCameraActivity.savePath="";
		if (isCanSaveToSDcard) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMdd_HHmmss");
			// The yyyyMMdd_HHmmss pattern gives a 15-character name made of a date, an underscore
			// and a time. Two saves within the same second get the same path.
			String time = sDateFormat.format(new Date());
			IecCameraActivity.savePath = Environment
					.getExternalStorageDirectory().getPath() + "/DecoView/"
					+ time + ".jpg";
			willSaveViewLayout.setDrawingCacheEnabled(true);
			Bitmap bitmap = willSaveViewLayout.getDrawingCache();
			boolean ok = UtilsBitmap.saveBitmapToSd(bitmap, IecCameraActivity.savePath);
			if (ok) {
				// Insert it into the gallery
				MyMediaConnectorClient client = new MyMediaConnectorClient(
						IecCameraActivity.savePath);
				MediaScannerConnection scanner = new MediaScannerConnection(
						getContext(), client);
				client.setScanner(scanner);
				scanner.connect();

				isCanSaveToSDcard = false;
				Toast.makeText(getContext(), R.string.save_success, Toast.LENGTH_SHORT)
						.show();
			}else{
				IecCameraActivity.savePath="";
				Toast.makeText(getContext(), R.string.save_falied, Toast.LENGTH_SHORT)
				.show();
			}
			// The cache is disabled and the rendered bitmap recycled whether the write succeeded
			// or not.
			willSaveViewLayout.setDrawingCacheEnabled(false);
			bitmap.recycle();
		}
	}

	/**
	 * Null whenever the category panel is closed. It is set by the category button and cleared by
	 * that button, by opening the menu and by the shot button.
	 */
	CategoryLayout categoryLayout;
}
