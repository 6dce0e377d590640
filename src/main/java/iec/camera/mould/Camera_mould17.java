/*
 * Loads one background image into layout 17 from the map given to initView, with no text or shared
 * state involved.
 */
package iec.camera.mould;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import iec.decoview.camera.fullversion.R;

import java.util.Map;

public class Camera_mould17  extends RelativeLayout{

	public Camera_mould17(Context context) {
		super(context);
	}
	
	public Camera_mould17(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public Camera_mould17(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	
	public void initView(Map<String, ?> votedata)
	{
		ImageView iv_bg = (ImageView)findViewById(R.id.imageview_mould_17);
		// The order of preference is a "Resource" id, ignored when 0, then a "Bitmap", ignored
		// when null. With neither key the image is left as inflated.
		if (votedata.containsKey("Resource")) 
		{
			int voteRes = (Integer) votedata.get("Resource");
			if (voteRes != 0) 
			{
				iv_bg.setImageResource(voteRes);
			}
		}
		else if (votedata.containsKey("Bitmap")) 
		{
			Bitmap voteBP = (Bitmap) votedata.get("Bitmap");
			if (voteBP != null) 
			{
				iv_bg.setImageBitmap(voteBP);
			}
		}
	}
	
}
