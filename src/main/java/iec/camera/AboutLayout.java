/*
 * Builds an About screen entirely in code and exposes its root through getLinearLayout for the
 * caller to attach. The root holds a ScrollView whose vertical column stacks, in order: the app
 * icon, the name and version, an empty subtitle, a description, a second image, a name, a
 * description, a tappable link, an info text, and HTML read from an asset. Every size and gap is
 * derived from the app icon's pixel size, so the constructor must run loadRes before initLayout.
 */
package iec.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import iec.ias.R;
import iec.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class AboutLayout {
	/**
	 * The decoded app icon. Its width and height are the unit for every image size, spacer and
	 * padding on this screen.
	 */
	Bitmap icon;
	int icon_w,icon_h;
	LinearLayout linearLayout;
	Context context;
	/**
	 * Calls loadRes before initLayout because initLayout reads icon, icon_w and icon_h; reversing
	 * the order would draw a null bitmap and size everything from zero.
	 */
	public AboutLayout(Context context){
		this.context=context;
		loadRes();
		initLayout();
	}
	/**
	 * Public, but each call builds a fresh view tree into linearLayout and drops the previous one.
	 * Views are added to scrollViewLayout top to bottom, so the order of the blocks below is their
	 * order on screen.
	 */
	public void initLayout(){
		linearLayout=new LinearLayout(context);
		linearLayout.setBackgroundColor(0xfffafafa);
		ScrollView scrollView=new ScrollView(context);
		LinearLayout scrollViewLayout=new LinearLayout(context);
		scrollViewLayout.setOrientation(LinearLayout.VERTICAL);
		//icon
		LinearLayout iconLayout=new LinearLayout(context);
		iconLayout.setGravity(Gravity.CENTER);
		ImageView iconImageView=new ImageView(context);
		iconImageView.setImageBitmap(icon);
		iconImageView.setScaleType(ScaleType.CENTER_CROP);
		// Shows the icon at one and a half times its decoded size; for a 96x96 px icon the view is
		// 144x144 px. CENTER_CROP keeps the aspect ratio if the view is not square.
		iconLayout.addView(iconImageView,new LinearLayout.LayoutParams((int)(icon_w*1.5f), (int)(icon_h*1.5f)));
		scrollViewLayout.addView(iconLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		//icon --name distance
		ImageView icon_name_distance=new ImageView(context);
		// The empty ImageView serves only as a vertical gap of one sixth of the icon size; a 96 px
		// icon gives 16 px. The later gap views repeat this pattern.
		scrollViewLayout.addView(icon_name_distance,new LinearLayout.LayoutParams(icon_w/6, icon_h/6));
		//name
		LinearLayout appNameLayout=new LinearLayout(context);
		appNameLayout.setGravity(Gravity.CENTER);
		TextView appNameTextView=new TextView(context);
		// Joins the app name, a space, and then " v" with the version name, so an app named "Cam"
		// at version "2.0" shows "Cam  v2.0" with two spaces.
		String nameStr=context.getString(R.string.app_name)+" "+" v"+Utils.getVersionName(context);
		appNameTextView.setText(nameStr);
		appNameTextView.setGravity(Gravity.CENTER);
		appNameTextView.setTextColor(0xff333333);
		appNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		appNameLayout.addView(appNameTextView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		scrollViewLayout.addView(appNameLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		//subtitle (left empty)
		LinearLayout iasNameLayout=new LinearLayout(context);
		iasNameLayout.setGravity(Gravity.CENTER);
		TextView iasNameTextView=new TextView(context);
		iasNameTextView.setGravity(Gravity.CENTER);
		iasNameTextView.setTextColor(0xff333333);
		iasNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		iasNameLayout.addView(iasNameTextView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		scrollViewLayout.addView(iasNameLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		//subtitle--mainText distance
		ImageView ias_mainText_distance=new ImageView(context);
		scrollViewLayout.addView(ias_mainText_distance,new LinearLayout.LayoutParams(icon_w/6, icon_h/6));
		//mainText
		LinearLayout mainTextLayout=new LinearLayout(context);
		mainTextLayout.setGravity(Gravity.CENTER);
		TextView mainTextTextView=new TextView(context);
		// setText(int) loads the string resource with that id. This file reads resources from two
		// R classes, so each id must exist in the package it is referenced from.
		mainTextTextView.setText(iec.decoview.camera.fullversion.R.string.aboutstr);
		mainTextTextView.setGravity(Gravity.CENTER);
		mainTextTextView.setTextColor(0xff333333);
		mainTextTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mainTextLayout.addView(mainTextTextView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		scrollViewLayout.addView(mainTextLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		//mainText--developer icon distance
		ImageView mainText_dokuyiIcon_distance=new ImageView(context);
		scrollViewLayout.addView(mainText_dokuyiIcon_distance,new LinearLayout.LayoutParams(icon_w/6, icon_h/6));
		//developer icon
		LinearLayout dokuyiIconLayout=new LinearLayout(context);
		dokuyiIconLayout.setGravity(Gravity.CENTER);
		ImageView dokuyiIconImageView=new ImageView(context);
		// The drawable is set as the background, not the image, so it stretches to the view's
		// bounds of twice the icon size, 192x192 px for a 96 px icon.
		dokuyiIconImageView.setBackgroundResource(R.drawable.icon_dokuyi);
		dokuyiIconImageView.setScaleType(ScaleType.CENTER_CROP);
		dokuyiIconLayout.addView(dokuyiIconImageView,new LinearLayout.LayoutParams(icon_w*2, icon_h*2));
		scrollViewLayout.addView(dokuyiIconLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		//developer icon--developer name distance
		ImageView dokuyiIcon_dokuyName_distance=new ImageView(context);
		scrollViewLayout.addView(dokuyiIcon_dokuyName_distance,new LinearLayout.LayoutParams(icon_w/6, icon_h/6));
		//developer name
		LinearLayout dokuyiNameLayout=new LinearLayout(context);
		dokuyiNameLayout.setGravity(Gravity.CENTER);
		TextView dokuyiNameTextView=new TextView(context);
		String dokuyiNameStr=context.getString(iec.decoview.camera.fullversion.R.string.dokuyi_name);
		dokuyiNameTextView.setText(dokuyiNameStr);
		dokuyiNameTextView.setGravity(Gravity.CENTER);
		dokuyiNameTextView.setTextColor(0xff333333);
		dokuyiNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		dokuyiNameLayout.addView(dokuyiNameTextView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		scrollViewLayout.addView(dokuyiNameLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		//developer name--developer mainText distance
		ImageView dokuyiName_dokuyiMainText_distance=new ImageView(context);
		scrollViewLayout.addView(dokuyiName_dokuyiMainText_distance,new LinearLayout.LayoutParams(icon_w/6, icon_h/6));
		//developer mainText
		LinearLayout dokuyiMainTextLayout=new LinearLayout(context);
		dokuyiMainTextLayout.setGravity(Gravity.CENTER);
		TextView dokuyiMainTextTextView=new TextView(context);
		dokuyiMainTextTextView.setText(iec.decoview.camera.fullversion.R.string.dokuyi_str);
		dokuyiMainTextTextView.setGravity(Gravity.CENTER);
		dokuyiMainTextTextView.setTextColor(0xff333333);
		dokuyiMainTextTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		dokuyiMainTextLayout.addView(dokuyiMainTextTextView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		scrollViewLayout.addView(dokuyiMainTextLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		//developer mainText--developer link distance
		ImageView dokuyiMainText_dokuyiLine_distance=new ImageView(context);
		scrollViewLayout.addView(dokuyiMainText_dokuyiLine_distance,new LinearLayout.LayoutParams(icon_w/6, icon_h/6));
		//developer link
		LinearLayout dokuyiLinkLayout=new LinearLayout(context);
		dokuyiLinkLayout.setGravity(Gravity.CENTER);
		TextView dokuyiLinkTextView=new TextView(context);
		// The same string is used both as the visible text and as the address opened on tap, so
		// changing the resource changes both.
		String dokuyiLinkUri = context.getString(iec.decoview.camera.fullversion.R.string.dokuyi_linK);
		dokuyiLinkTextView.setText(dokuyiLinkUri);
		dokuyiLinkTextView.setGravity(Gravity.CENTER);
		dokuyiLinkTextView.setTextColor(0xff3333ff);
		dokuyiLinkTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// A tap starts an ACTION_VIEW intent for the parsed address, letting the system choose an
		// app that can open it. The blue text colour is the only visual hint that the line can be
		// tapped.
		dokuyiLinkTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				Uri content_url = Uri.parse(dokuyiLinkUri);  
				intent.setData(content_url);  
				context.startActivity(intent);
			}
		});
		dokuyiLinkLayout.addView(dokuyiLinkTextView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		scrollViewLayout.addView(dokuyiLinkLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		//developer link--company info distance
		ImageView dokuyiLine_iecInfo_distance=new ImageView(context);
		scrollViewLayout.addView(dokuyiLine_iecInfo_distance,new LinearLayout.LayoutParams(icon_w/6, icon_h/6));
		//company info mainText
		LinearLayout iecInforLayout=new LinearLayout(context);
		iecInforLayout.setGravity(Gravity.CENTER);
		TextView iecInforTextView=new TextView(context);
		iecInforTextView.setText(iec.decoview.camera.fullversion.R.string.iec_info);
		iecInforTextView.setGravity(Gravity.CENTER);
		iecInforTextView.setTextColor(0xff333333);
		iecInforTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// Unlike the other text blocks, this view fills the row's width, so long text wraps across
		// the whole width while the gravity keeps each line centred.
		iecInforLayout.addView(iecInforTextView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		scrollViewLayout.addView(iecInforLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		//company info loaded as html from assets
		TextView textView=new TextView(context);
		textView.setTextColor(0xff333333);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		String str=new String();
		try {
			// Reads the whole asset into one buffer sized by available() and decodes it with the
			// platform default charset. If opening or reading fails, str keeps its initial empty
			// value and the view stays blank.
			InputStream in = context.getAssets().open("613.html");    
		    int length = in .available();    
		    byte [] buffer = new byte [length];    
		    in .read(buffer);          
		    in .close();
		    str = new String(buffer);        
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Html.fromHtml turns the markup into styled text. The view is not set up to follow links,
		// so any anchors in the asset display as styled text only.
		textView.setText(Html.fromHtml(str));
		scrollViewLayout.addView(textView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		scrollView.addView(scrollViewLayout);
		// Pads the root by a quarter of the icon width on the sides and half its height on top and
		// bottom; a 96x96 px icon gives 24 px and 48 px.
		linearLayout.setPadding(icon_w/4, icon_h/2, icon_w/4, icon_h/2);
		// The scroll view fills the padded root, so only the column inside it scrolls when the
		// content is taller than the screen.
		linearLayout.addView(scrollView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
	}
	public void loadRes(){
		// decodeResource returns the bitmap scaled for the screen density, so icon_w and icon_h,
		// and every size derived from them, are device pixels.
		icon=BitmapFactory.decodeResource(context.getResources(), iec.decoview.camera.fullversion.R.drawable.icon);
		icon_w=icon.getWidth();
		icon_h=icon.getHeight();
	}
	/**
	 * Returns the root built by the last initLayout call; the caller adds it to its own view
	 * hierarchy.
	 */
	public LinearLayout getLinearLayout(){
		return linearLayout;
	}
}
