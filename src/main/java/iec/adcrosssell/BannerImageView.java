/*
 * Sizes a banner image view so it spans the supported screen width, with its height scaled in
 * proportion to the image. Every image setter except the URI one measures the image before handing
 * it on, and a size change measures it again.
 */
package iec.adcrosssell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import iec.utils.Utils;

public class BannerImageView extends ImageView{

	public BannerImageView(Context context) {
		super(context);
	}
	
	public BannerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BannerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Last computed height; when it is unchanged the bounds are not set again.
	 */
	int	mEH = 0;
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		verifySize();
	}
	
	/**
	 * Does nothing while no drawable is set.
	 */
	public void verifySize(){
		if( getDrawable() != null ){
			int wn = getDrawable().getIntrinsicWidth();
			int hn = getDrawable().getIntrinsicHeight();
			verifySize( wn , hn );
		}
	}
	
	// Stretches the image to the screen width, keeping its aspect ratio
	public void verifySize( int wn , int hn  ){
		setScaleType(ImageView.ScaleType.FIT_XY);
		if( wn > 0 && hn > 0 ){
			int width = Utils.getSupportScreenWidth( getContext() );
			// Multiplies before dividing to keep integer precision: a 400x100 image on a 1080-wide
			// screen gives 100*1080/400 = 270.
			int expectH = hn * width / wn;
			if( mEH != expectH ){
				mEH = expectH;
				setMinimumHeight(mEH);
				setMaxHeight(mEH);
				setMinimumWidth(width);
				setMaxWidth(width);
				// Calls the superclass setter so the overridden one does not measure the image
				// again.
				super.setImageDrawable(getDrawable());
			}
		}
	}
	
	public void setImageBitmap(Bitmap bm){
		if( bm != null ){
			verifySize(bm.getWidth(),bm.getHeight());
		}
		super.setImageBitmap(bm);
	}
	
	public void setImageDrawable(Drawable drawable){
		if( drawable != null ){
			verifySize(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		}
		
		super.setImageDrawable(drawable);
	}
	
	public void setImageResource(int resId){
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Reads only the resource's dimensions without allocating a bitmap.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), resId, opts);
			verifySize(opts.outWidth,opts.outHeight);
		} catch (Exception e) {}
		super.setImageResource(resId);
	}
	
	public void setImageURI(Uri uri){
		// This path does no sizing here and relies on onSizeChanged.
		super.setImageURI(uri);
	}
}
