/*
 * Sets two separate ImageViews from one map. "Resource" and "Bitmap" feed the first, "Resource2"
 * and "Bitmap2" the second, and each pair is handled on its own.
 */
package iec.camera.mould;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import iec.decoview.camera.fullversion.R;

import java.util.Map;

public class Camera_mould16  extends RelativeLayout {

	public Camera_mould16(Context context) {
		super(context);
	}
	
	public Camera_mould16(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public Camera_mould16(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void initView(Map<String, ?> votedata)
	{
		ImageView iv_1 = (ImageView)findViewById(R.id.imageview_mould1_16);
		// In each pair the resource id is preferred. A present id of 0 skips the image, and the
		// bitmap key is read only when the resource key is absent.
		if (votedata.containsKey("Resource")) 
		{
			int voteRes = (Integer) votedata.get("Resource");
			if (voteRes != 0) 
			{
				iv_1.setImageResource(voteRes);
			}
		}
		else if (votedata.containsKey("Bitmap")) 
		{
			Bitmap voteBP = (Bitmap) votedata.get("Bitmap");
			if (voteBP != null) 
			{
				iv_1.setImageBitmap(voteBP);
			}
		}
		
		ImageView iv_2 =(ImageView)findViewById(R.id.imageview_mould2_16);
		// Checked regardless of the first pair, so the map may fill either image, both or neither.
		if (votedata.containsKey("Resource2")) 
		{
			int voteRes = (Integer) votedata.get("Resource2");
			if (voteRes != 0) 
			{
				iv_2.setImageResource(voteRes);
			}
		}
		else if (votedata.containsKey("Bitmap2")) 
		{
			Bitmap voteBP = (Bitmap) votedata.get("Bitmap2");
			if (voteBP != null) 
			{
				iv_2.setImageBitmap(voteBP);
			}
		}
	}
}
