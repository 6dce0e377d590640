/*
 * Shows the detail screen for one theme. onCreate takes the theme id from the launching intent and
 * builds either a grid-style view or a feature view with a scaled preview image and optional coin
 * bars. The coin bars open IASGooglePurchaseActivity with a "metaps" or "google" extra. onResume
 * starts the theme download once the theme is recorded as purchased. A missing id, feature view or
 * preview ends the screen, and finish reopens IASMainActivity when IASMainActivity.alive shows
 * none is running.
 */
package iec.ias;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import iec.ias.adapter.IASListViewAdapter;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.customview.AutoScaleHeightFrameImageView;
import iec.ias.items.GeneralProduct;
import iec.utils.Utils;

import java.io.File;

/**
 * 详情页面逻辑
 */
public class IASDetailActivity extends IAS_ActivityRoot {
	/**
	 * Holds the theme id this screen shows, which onResume reads again; with no usable intent key
	 * it stays empty or null and onCreate closes the screen.
	 */
	String detail_id=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ias_detail_view);

		detail_id = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("appcode")) {
				detail_id = extras.getString("themecode");
			}else if (extras.containsKey("detail_id")) {
				detail_id = extras.getString("detail_id");
			}
		}
		// With no id there is nothing to show, so the activity closes; otherwise UI_Type picks the
		// grid layout or the feature layout.
		if(detail_id!=null&&detail_id.length()>0){
			if(UI_GRID==UI_Type){
				initGridDetailViews();
			}else{
				initDetailViews();
			}
		}else{
			finish();
		}
	}
	
	private void initGridDetailViews(){

		LinearLayout featureLayout = (LinearLayout) findViewById(R.id.ias_detail_content_layout);
		View v = View.inflate(this, R.layout.ias_grid_layout_detail, null);
		IASListViewAdapter.addToGridLayout(v, detail_id, new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		
		featureLayout.addView(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	
	private void initDetailViews(){

		LinearLayout featureLayout = (LinearLayout) findViewById(R.id.ias_detail_content_layout);
		View v = IASMainActivity.initFeature(this,detail_id);
		if (v == null) {
			finish();
			return;
		}else{
			featureLayout.addView(v);
		}
		if(ChannelFree>0){
			addCoinBarTo(featureLayout);
		}
		// The preview layout is inflated straight into featureLayout, so the image view is looked
		// up through that parent.
		View.inflate(this, R.layout.ias_detail_preview_image, featureLayout);
		AutoScaleHeightFrameImageView iv = (AutoScaleHeightFrameImageView) featureLayout
				.findViewById(R.id.ias_detail_preview_img);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only reads the image size, so the sample factor can be chosen before
		// any pixels are loaded.
		opts.inJustDecodeBounds = true;

		String pathName = GeneralProduct.getRootPath() + detail_id + File.separator
				+ "t_preview";
		if (!new File(pathName).exists()) {
			finish();
			return;
		}
		BitmapFactory.decodeFile(pathName, opts);
		opts.inJustDecodeBounds = false;
		int width = (int) (Utils.getSupportScreenWidth(this) * 0.8f);
		// Integer division gives the shrink factor: a 2000 px preview on a 1000 px screen (target
		// 800) gets inSampleSize 2, and narrower images load at full size.
		if (opts.outWidth > width) opts.inSampleSize = opts.outWidth / width;

		Bitmap preview = null;
		try {
			preview = BitmapFactory.decodeFile(pathName, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// If the sized decode threw OutOfMemoryError or returned null, a plain half-size decode is
		// tried. A file that still cannot be decoded is deleted, so later opens do not try it
		// again.
		if (preview == null) { // compress bitmap
			BitmapFactory.Options opts1 = new BitmapFactory.Options();
			opts1.inSampleSize = 2;
			preview = BitmapFactory.decodeFile(pathName, opts1);
			if(preview == null){
				try{new File(pathName).delete();}catch(Exception e){e.printStackTrace();}
			}
		}
		if(preview != null){
			iv.setImageBitmap(preview);
			// This second coin bar goes below the preview, so with a free channel the screen has
			// one bar above the image and one below it.
			if(ChannelFree>0){
				addCoinBarTo(featureLayout);
			}
		}else{
			finish();
			return;
		}
		
	}
	
	
	/**
	 * Appends the free-coins and purchase-coins bar as the last child and wires both buttons to
	 * ocl. On screens at least 3 inches wide the labels grow with width: 1080 px at 320 dpi is
	 * 3.375 in, which gives text size 20.25.
	 */
	private void addCoinBarTo(LinearLayout featureLayout){
		View.inflate(this, R.layout.ias_get_more_coins_btns, featureLayout);
		View v = featureLayout.getChildAt(featureLayout.getChildCount()-1);
		v.findViewById(R.id.ias_btn_get_free_coins).setOnClickListener(ocl);
		v.findViewById(R.id.ias_btn_purchase_coins).setOnClickListener(ocl);
		
		int dpi = getResources().getDisplayMetrics().densityDpi;
		float screenWidthInch = (float) Utils.getSupportScreenWidth(this) / dpi;
		if (screenWidthInch >= 3) {
			TextView tv = ((TextView) v.findViewById(R.id.ias_btn_get_free_coins));
			tv.setTextSize(screenWidthInch * 6);
			tv = ((TextView) v.findViewById(R.id.ias_btn_purchase_coins));
			tv.setTextSize(screenWidthInch * 6);
		}	
	}
	
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String source= "top_banner";
			LinearLayout fl = (LinearLayout) findViewById(R.id.ias_detail_content_layout);
			// A button whose parent is the layout's last child belongs to the bottom bar; any
			// other button counts as the top bar for tracking.
			if(v.getParent().equals(fl.getChildAt(fl.getChildCount()-1))){
				source = "bottom_banner";
			}
			if (v.getId() == R.id.ias_btn_get_free_coins) {
				EasyTracker.getTracker().sendEvent("ias_actions", "click_get_free_coin","from_"+source, 1L);
				startActivity(new Intent(v.getContext(), IASGooglePurchaseActivity.class).putExtra("metaps", true));
			} else if (v.getId() == R.id.ias_btn_purchase_coins) {
				EasyTracker.getTracker().sendEvent("ias_actions", "click_purchase_coin","from_"+source, 1L);
				startActivity(new Intent(v.getContext(), IASGooglePurchaseActivity.class).putExtra("google", true));
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every resume, so coming back after buying the theme starts its download, as
		// long as the set button exists.
		if(GeneralProduct.mSQL.isPurchased(detail_id)){
			Button btn = (Button)findViewById(R.id.ias_feature_set_button);
			if(btn!=null){
				startDownloadTheme(btn, detail_id);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finish() {
		// Opens the main list under this screen when IASMainActivity.alive shows it is not
		// running, so closing the detail view does not leave the user with nothing behind it.
		if(IASMainActivity.alive<=0){
			startActivity(new Intent(this, IASMainActivity.class));
		}
		super.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
