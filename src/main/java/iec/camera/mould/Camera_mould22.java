/*
 * Combines a weather icon chosen by condition code, a temperature label and a second image. The
 * icon reads "Resource" as an int array or, when that key is absent, the keys "Bitmap0" to
 * "Bitmap5". The second image reads "Resource2" as one id or "Bitmap2" as one bitmap. All text
 * styling comes from static IecCameraActivity fields.
 */
package iec.camera.mould;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.weather.YahooWeatherCode;

import iec.camera.IecCameraActivity;
import iec.decoview.camera.fullversion.R;

import java.util.Map;

public class Camera_mould22 extends RelativeLayout {

	public Camera_mould22(Context context) {
		super(context);
	}

	public Camera_mould22(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Camera_mould22(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initView(Map<String, ?> votedata) {
		ImageView weather = (ImageView) findViewById(R.id.weather_mould_22);
		if (votedata.containsKey("Resource")) {
			int[] voteRes = (int[]) votedata.get("Resource");
			// No icon is set while condition is null; otherwise the code from getYahooWeatherCode
			// indexes the array directly.
			if (voteRes != null&&IecCameraActivity.iecCameraActivity.mainView.condition!=null) {
				int codeindex = YahooWeatherCode.getYahooWeatherCode(IecCameraActivity.iecCameraActivity.mainView.condition);
				weather.setImageResource(voteRes[codeindex]);
			}
		} else if (votedata.containsKey("Bitmap")) {
			Bitmap[] voteBP = new Bitmap[6];
			for (int i = 0; i < 6; i++) {
				// Slot 2 reads the key "Bitmap2", the same key the second image falls back to
				// below.
				voteBP[i] = (Bitmap) votedata.get("Bitmap" + i);
			}
			if (voteBP != null&&IecCameraActivity.iecCameraActivity.mainView.condition!=null) {
				int codeindex = YahooWeatherCode.getYahooWeatherCode(IecCameraActivity.iecCameraActivity.mainView.condition);
				weather.setImageBitmap(voteBP[codeindex]);
			}
		}

		TextView textView_tem = (TextView) findViewById(R.id.temperature_mould_22);
		textView_tem.setText(IecCameraActivity.iecCameraActivity.mainView.temperature);
		textView_tem.setTypeface(IecCameraActivity.mould_tf);
		textView_tem.setTextColor(IecCameraActivity.mould_color);
		
		ImageView iv_bg = (ImageView) findViewById(R.id.imageview_mould_22);
		// Handled after the icon and apart from it: an id of 0 or a null bitmap leaves this image
		// as inflated.
		if (votedata.containsKey("Resource2")) {
			int voteRes = (Integer) votedata.get("Resource2");
			if (voteRes != 0) {
				iv_bg.setImageResource(voteRes);
			}
		} else if (votedata.containsKey("Bitmap2")) {
			Bitmap voteBP = (Bitmap) votedata.get("Bitmap2");
			if (voteBP != null) {
				BitmapDrawable bd = new BitmapDrawable(voteBP);
				iv_bg.setImageDrawable(bd);
			}
		}
	}
}
