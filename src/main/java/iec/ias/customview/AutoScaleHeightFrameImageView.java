/*
 * Sizes an ImageView to 80% of the supported screen width, with a height that keeps the image's
 * aspect ratio. Each image setter measures the incoming bitmap, drawable or resource before
 * handing it to the superclass, so the size bounds are set before the image is shown.
 */
package iec.ias.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import iec.utils.Utils;

public class AutoScaleHeightFrameImageView  extends ImageView {

	public AutoScaleHeightFrameImageView(Context context) {
		super(context);
	}
	
	public AutoScaleHeightFrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AutoScaleHeightFrameImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Last height applied; stops the same size from being reapplied.
	 */
	int mEH = 0;
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		verifySize();
	}
	
	public void verifySize() {
		// With no drawable the size stays unchanged.
		if(getDrawable() != null) {
			int wn = getDrawable().getIntrinsicWidth();
			int hn = getDrawable().getIntrinsicHeight();
			verifySize(wn, hn);
		}
	}
	
	/**
	 * Sizes the view to 80% of the screen width, keeping the image's aspect ratio.
	 */
	public void verifySize(int wn, int hn) {
		setScaleType(ScaleType.FIT_XY);
		if(wn > 0 && hn > 0){
			int width = (int)(Utils.getSupportScreenWidth(getContext())*0.8f);
			// Example: a 720 px screen gives width 576; a 400x300 image gives 300*576/400 = 432.
			int expectH = hn * width/wn ;
			// Re-setting the drawable below calls verifySize again; mEH now matches, so the
			// recursion stops after one pass.
			if(mEH != expectH) {
				mEH = expectH;
				setMinimumHeight(expectH);
				setMaxHeight(expectH);
				setMinimumWidth(width);
				setMaxWidth(width);
				setImageDrawable(getDrawable());
			} 
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm != null)
			verifySize(bm.getWidth(), bm.getHeight());
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if(drawable != null)
			verifySize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		
		try {
			BitmapFactory.Options  opts = new BitmapFactory.Options ();
			opts.inJustDecodeBounds = true;
			// Bounds-only decode: reads outWidth/outHeight without loading pixels; any failure is
			// ignored and the resource is still set.
			BitmapFactory.decodeResource(getResources(), resId, opts) ;
			verifySize(opts.outWidth, opts.outHeight);
		} catch(Exception e) {}
		super.setImageResource(resId);
	}

	@Override
	public void setImageURI(Uri uri) {
		// Unlike the other setters, no size is applied here.
		super.setImageURI(uri);
	}
	
}
