/*
 * Builds the coin screen from up to three sections: free coins through offer walls, an "or"
 * divider, and paid coin packs. Which sections appear depends on the launching extras and the
 * stored free-channel flag. The look and backend of the paid section follow the channel that
 * isChannelPurchase reports. initPurchase sets up that channel's environment, and purchase sends
 * taps on the three packs to the same channel's buy call. The offer-wall button rotates among
 * three providers using a counter kept in the "metaps_tapjoy" preferences. onActivityResult and
 * onDestroy pass results and cleanup to the active channel handlers.
 */
package iec.ias;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import iec.ias.coins.IAS_Account;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.items.GeneralProduct;
import iec.utils.Utils;

import java.util.Locale;

/**
 * 收费界面逻辑
 */
public class IASGooglePurchaseActivity extends IAS_ActivityRoot {

	/**
	 * Channel label used in the analytics events for pack taps; initPurchase sets it, and it stays
	 * empty when no channel matches.
	 */
	String purchaseSource = "";
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ias_get_coin);

		findViewById(R.id.ias_daily_coin).setOnClickListener(ocl);
		
		SharedPreferences sp = this.getSharedPreferences(GeneralProduct.IAS_SAVE_NAME, 0);
		// The free-channel flag is read from saved preferences with a default of 0, meaning no
		// free coins, and every later free-coin check on this screen uses it.
		ChannelFree = sp.getInt("channel", 0);
		
		LinearLayout content_layout = (LinearLayout) findViewById(R.id.ias_purchase_content);

		Bundle extras = getIntent().getExtras();

		// With extras: "metaps" plus a free channel shows free coins, and adding "google" puts the
		// divider and packs after them; "google" alone shows only packs; with neither free coins
		// nor "google", all three sections appear. Without extras, packs always show, with free
		// coins and the divider before them when ChannelFree is positive.
		if (extras != null) {
			boolean free_coin_enable = false;
			if(extras.containsKey("metaps") && ChannelFree > 0){
				free_coin_enable = true;
			}

			if(free_coin_enable){
				initFreeCoin(content_layout);
			}
			
			if(extras.containsKey("google")){
				if(free_coin_enable)
					initOR(content_layout);
				initPurchase(content_layout);
			}else{
				if(!free_coin_enable){
					initFreeCoin(content_layout);
					initOR(content_layout);
					initPurchase(content_layout);
				}
			}
		}else{
			if(ChannelFree > 0){
				initFreeCoin(content_layout);
				initOR(content_layout);
			}
			initPurchase(content_layout);
		}
	}
	
	/**
	 * Inflates the free-coin section and sizes its parts from screen width. At 720 px the
	 * offer-wall button is at least 72 px, chart rows 180 px and flow rows 90 px; the intro is 48
	 * px for Chinese locales and 72 px otherwise.
	 */
	private void initFreeCoin(LinearLayout content){
		View.inflate(this, R.layout.ias_get_coin_free, content);
		String lang = Locale.getDefault().getLanguage();
		
		int width = Utils.getSupportScreenWidth(content.getContext());
		findViewById(R.id.ias_go_offerwall).setOnClickListener(ocl);
		findViewById(R.id.ias_go_offerwall).setMinimumHeight(width/10);
		
		ImageView intro = (ImageView)content.findViewById(R.id.ias_get_coin_free_intro);
		
		if(lang.contains("zh")){
			intro.setMinimumHeight(width/15);
		}else{
			intro.setMinimumHeight(width/10);
		}
		
		LinearLayout charts = (LinearLayout)content.findViewById(R.id.ias_get_coin_free_charts);
		
		for(int j=0;j<charts.getChildCount();j++){
			charts.getChildAt(j).setMinimumHeight(width/4);
		}
		
		LinearLayout flows = (LinearLayout)content.findViewById(R.id.ias_get_coin_free_flows);
		
		for(int j=0;j<flows.getChildCount();j++){
			flows.getChildAt(j).setMinimumHeight(width/8);
		}
	}
	
	/**
	 * Sizes the title and the three pack buttons from screen width and wires the buttons to ocl;
	 * the pack layout must already be inflated.
	 */
	private void initBtnViews(){		
		View coin200 = findViewById(R.id.ias_purchase_btn1);
		View coin600 = findViewById(R.id.ias_purchase_btn2);
		View coin1000 = findViewById(R.id.ias_purchase_btn3);
		int width = Utils.getSupportScreenWidth(this);
		
		findViewById(R.id.ias_purchase_title).setMinimumHeight(width/14);
		coin200.setMinimumHeight(width/10);
		coin200.setPadding(0, width/80, 0, width/80);
		coin600.setMinimumHeight(width/10);
		coin600.setPadding(0, width/80, 0, width/80);
		coin1000.setMinimumHeight(width/10);
		coin1000.setPadding(0, width/80, 0, width/80);

		coin200.setOnClickListener(ocl);
		coin600.setOnClickListener(ocl);
		coin1000.setOnClickListener(ocl);
	}
	
	private void initPurchase(LinearLayout content){
		
		View.inflate(this, R.layout.ias_get_coin_purchase, content);
		// These two channels use text buttons with local prices, so the default buttons are
		// replaced. The other channels keep the image buttons and differ only in artwork and setup
		// call.
		if(isChannelPurchase(CHANNEL_PURCHASE_OOMPH)||isChannelPurchase(CHANNEL_PURCHASE_MKU_IX)){
			LinearLayout ll = (LinearLayout) findViewById(R.id.ias_purchase_btns);
			ll.removeAllViews();
			
			View.inflate(this, R.layout.ias_get_coin_purchase_image_buttons, ll);
			initBtnViews();
			
			Button coin200 = (Button) findViewById(R.id.ias_purchase_btn1);
			Button coin600 = (Button) findViewById(R.id.ias_purchase_btn2);
			Button coin1000 = (Button) findViewById(R.id.ias_purchase_btn3);
			
			int width = Utils.getSupportScreenWidth(this);
			coin200.setMinimumWidth(width/2);
			coin600.setMinimumWidth(width/2);
			coin1000.setMinimumWidth(width/2);
			
			// adjust text size
			int dpi = getResources().getDisplayMetrics().densityDpi;
			// Labels scale with physical width: 720 px at 320 dpi is 2.25 in, which gives text
			// size 12.375.
			float screenWidthInch = (float) width / dpi;
			coin200.setTextSize(screenWidthInch * 5.5f);
			coin600.setTextSize(screenWidthInch * 5.5f);
			coin1000.setTextSize(screenWidthInch * 5.5f);
			
			if(isChannelPurchase(CHANNEL_PURCHASE_OOMPH)){
				purchaseSource = "oomph_iab";
				coin200.setText("200 coins for Rp 1000 ex.tax");
				coin600.setText("600 coins for Rp 2000 ex.tax");
				coin1000.setText("1000 coins for Rp 3000 ex.tax");
				
				TextView tips = (TextView)findViewById(R.id.ias_oomph_tips);
				tips.setText("* Have question? Contact us.\nemail : support@mail.example\nTEL : 000-000-0000");
				tips.setVisibility(View.VISIBLE);
				
				oomph_initEnv();
			}else if(isChannelPurchase(CHANNEL_PURCHASE_MKU_IX)){
				purchaseSource = "mku_ix_iab";
				coin200.setText("200 coins for Rp 5000 ex.tax");
				coin600.setText("600 coins for Rp 8000 ex.tax");
				coin1000.setText("1000 coins for Rp 10000 ex.tax");
				
				mku_initEnv();
			}
			
		}else{
			initBtnViews();
			ImageView coin200 = (ImageView) findViewById(R.id.ias_purchase_btn1);
			ImageView coin600 = (ImageView) findViewById(R.id.ias_purchase_btn2);
			ImageView coin1000 = (ImageView) findViewById(R.id.ias_purchase_btn3);
			if(isChannelPurchase(CHANNEL_PURCHASE_GOOGLE)){	
				purchaseSource = "google_iab";
				coin200.setImageResource(R.drawable.ias_200_coin);
				coin600.setImageResource(R.drawable.ias_600_coin);
				coin1000.setImageResource(R.drawable.ias_1000_coin);
				iab_initEnv();
			}else if(isChannelPurchase(CHANNEL_PURCHASE_T_STORE)){
				purchaseSource = "tstore_iab";
				coin200.setImageResource(R.drawable.ias_200_coin);
				coin600.setImageResource(R.drawable.ias_600_coin);
				coin1000.setImageResource(R.drawable.ias_1000_coin);
				tstore_initEnv();
			}else if(isChannelPurchase(CHANNEL_PURCHASE_CMCC_MM)){
				purchaseSource = "cmcc_mm";
				coin200.setImageResource(R.drawable.ias_200_coin_mm);
				coin600.setImageResource(R.drawable.ias_600_coin_mm);
				coin1000.setImageResource(R.drawable.ias_1000_coin_mm);
				mm_initEnv();
			}else if(isChannelPurchase(CHANNEL_PURCHASE_SAMSUNG)){
				purchaseSource = "samsung_iap";
				coin200.setImageResource(R.drawable.ias_200_coin_siap);
				coin600.setImageResource(R.drawable.ias_600_coin_siap);
				coin1000.setImageResource(R.drawable.ias_1000_coin_siap);			
				samsung_iap_initEnv();
			}
		}
	}
	
	/**
	 * Adds the divider between the free and paid sections, at least a fourteenth of the screen
	 * width tall.
	 */
	private void initOR(LinearLayout content){
		ImageView or_img = new ImageView(this);
		or_img.setImageResource(R.drawable.ias_or);
		or_img.setMinimumHeight(Utils.getSupportScreenWidth(content.getContext())/14);
		content.addView(or_img);
	}
		
	
	@Override
	protected void onResume() {
		super.onResume();
		// The offer-wall check runs on each resume, but only when a free channel is set.
		if (ChannelFree>0)
			checkMetapsTapjoy();
	}
	

	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ias_purchase_btn1) {
				EasyTracker.getTracker().sendEvent("ias_actions", "click_purchase_coin_200","channel_"+purchaseSource, 1L);
				// Pack indexes 0, 1 and 2 match the 200, 600 and 1000 coin buttons.
				purchase(0);
			} else if (v.getId() == R.id.ias_purchase_btn2) {
				EasyTracker.getTracker().sendEvent("ias_actions", "click_purchase_coin_600","channel_"+purchaseSource, 1L);
				purchase(1);
			} else if (v.getId() == R.id.ias_purchase_btn3) {
				EasyTracker.getTracker().sendEvent("ias_actions", "click_purchase_coin_1000","channel_"+purchaseSource, 1L);
				purchase(2);
			}else if (v.getId() == R.id.ias_daily_coin) {
				EasyTracker.getTracker().sendEvent("ias_actions", "click_daily_coin", "click", 1L);

			}else if(v.getId() == R.id.ias_go_offerwall){
				// Choosing an offer wall requires a login first; the "metapsS" preference holds
				// which provider to try next.
				final SharedPreferences spref = v.getContext().getSharedPreferences("metaps_tapjoy", Context.MODE_PRIVATE);
				
				IAS_Account.doIfLogin(IASGooglePurchaseActivity.this, new IAS_Account.OnLoginResultListener(){
					@Override
					public void onLoginResult(boolean isLogined) {
						if(isLogined){
							int type = spref.getInt("metapsS", 0);
							
							// skip offer walls that are unavailable, at most three tries
							int count = 0;
					        // Starting from the stored provider, this moves to the next one while
					        // the current one is unavailable; Metaps is also skipped on rooted
					        // devices. After three moves it stops and keeps the value reached:
					        // with all three unavailable, a start of 0 goes 1, 2, 0 and then
					        // breaks at count 4.
					        while ((type == 0 && (Utils.isRoot() || !isChannelFree(CHANNEL_FREE_METAPS)))
					                  ||(type == 1 && !isChannelFree(CHANNEL_FREE_TAPJOY))
					                  ||(type == 2 && !isChannelFree(CHANNEL_FREE_SPONSOR_PAY))
					                )
					        {                     
					        	count++;
					        	if(count>3) break;
					             type++;
					             type%=3;
					        }
					        
					        // Saving the following index makes successive taps rotate through
					        // providers; showing Tapjoy (1) saves 2 for the next tap.
					        spref.edit().putInt("metapsS", (type+1)%3).commit();
					        
							switch (type) {
							case 0:
								EasyTracker.getTracker().sendEvent("ias_actions", "click_redeem","go_metaps_offerwall", 1L);
								metaps_showOfferWall();
								break;
							case 1:
								EasyTracker.getTracker().sendEvent("ias_actions", "click_redeem","go_tapjoy_offerwall", 1L);
								tapjoy_showOfferWall();
								break;
							default:
								EasyTracker.getTracker().sendEvent("ias_actions", "click_redeem","go_sponsorPay_offerwall", 1L);
								sponsorPay_showOfferWall();
								break;
							}
						}
					}
				});	
			}
		}
	};
	
	/**
	 * Sends the pack index to the first matching purchase channel; if no channel matches, the tap
	 * does nothing.
	 */
	private void purchase(int 档次){
		if (isChannelPurchase(CHANNEL_PURCHASE_GOOGLE)) {
			iab_buyCoins(档次);
		} else if (isChannelPurchase(CHANNEL_PURCHASE_CMCC_MM)) {
			mm_buyCoins(档次);
		} else if (isChannelPurchase(CHANNEL_PURCHASE_SAMSUNG)) {
			samsung_iap_buyCoins(档次);
		} else if (isChannelPurchase(CHANNEL_PURCHASE_T_STORE)) {
			tstore_buyCoins(档次);
		} else if (isChannelPurchase(CHANNEL_PURCHASE_OOMPH)) {
			oomph_buyCoins(档次);
		} else if (isChannelPurchase(CHANNEL_PURCHASE_MKU_IX)) {
			mku_ix_buyCoins(档次);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Google billing and then SponsorPay each get the first chance to handle the result; only
		// results they leave unhandled reach the base class.
		if(isChannelPurchase(CHANNEL_PURCHASE_GOOGLE)){
			if(iab_onActivityResult(requestCode, resultCode, data))
				return;
		}
		if(isChannelFree(CHANNEL_FREE_SPONSOR_PAY)){
			if(sponsorPay_onActivityResult(this,requestCode, resultCode, data))
				return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Each active purchase channel releases its setup before the base teardown, and the
		// offer-wall side is released only when a free channel is set.
		if(isChannelPurchase(CHANNEL_PURCHASE_GOOGLE))
			iab_shouldBeCalledAfterDestroy();
		if(isChannelPurchase(CHANNEL_PURCHASE_SAMSUNG))
			samsung_iap_shouldBeCalledAfterDestroy();
		if(isChannelPurchase(CHANNEL_PURCHASE_CMCC_MM))
			mm_shouldBeCalledAfterDestroy();
		if(isChannelPurchase(CHANNEL_PURCHASE_T_STORE))
			tstore_shouldBeCalledAfterDestroy();
		if(isChannelPurchase(CHANNEL_PURCHASE_OOMPH))
			oomph_shouldBeCalledAfterDestroy();
		if(ChannelFree > 0)
			destroyMetapsTapjoy();
		super.onDestroy();
	}
}
