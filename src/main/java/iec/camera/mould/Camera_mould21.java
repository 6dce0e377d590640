/*
 * Shows a weather icon, temperature and city. The icon comes from an array the map supplies,
 * indexed by the code that YahooWeatherCode.getYahooWeatherCode derives from the main view's
 * condition. Text values, font and colour come from static IecCameraActivity state.
 */
package iec.camera.mould;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.weather.YahooWeatherCode;

import iec.camera.IecCameraActivity;
import iec.decoview.camera.fullversion.R;

import java.util.Map;

public class Camera_mould21 extends RelativeLayout {

	public Camera_mould21(Context context) {
		super(context);
	}

	public Camera_mould21(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Camera_mould21(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initView(Map<String, ?> votedata) {
		ImageView weather = (ImageView) findViewById(R.id.weather_mould_21);
		if (votedata.containsKey("Resource")) {
			int[] voteRes = (int[]) votedata.get("Resource");
			// Under "Resource" the value must be an int array, and no icon is set until condition
			// is non-null.
			if (voteRes != null&&IecCameraActivity.iecCameraActivity.mainView.condition!=null) {
				int codeindex = YahooWeatherCode.getYahooWeatherCode(IecCameraActivity.iecCameraActivity.mainView.condition);
				weather.setImageResource(voteRes[codeindex]);
			}
		} else if (votedata.containsKey("Bitmap")) {
			Bitmap[] voteBP = new Bitmap[6];
			// The bitmap variant reads six keys, "Bitmap0" through "Bitmap5", into slots 0 to 5; a
			// missing key leaves its slot null.
			for (int i = 0; i < 6; i++) {
				voteBP[i] = (Bitmap) votedata.get("Bitmap" + i);
			}
			if (voteBP != null&&IecCameraActivity.iecCameraActivity.mainView.condition!=null) {
				// The same code index selects the slot, so the array order must match the codes
				// getYahooWeatherCode returns.
				int codeindex = YahooWeatherCode.getYahooWeatherCode(IecCameraActivity.iecCameraActivity.mainView.condition);
				weather.setImageBitmap(voteBP[codeindex]);
			}
		}

		
		TextView textView_tem = (TextView) findViewById(R.id.temperature_mould_21);
		textView_tem.setText(IecCameraActivity.iecCameraActivity.mainView.temperature);
		TextView location= (TextView) findViewById(R.id.location_mould_21);
		location.setText(IecCameraActivity.iecCameraActivity.mainView.city);
		textView_tem.setTypeface(IecCameraActivity.mould_tf);
		location.setTypeface(IecCameraActivity.mould_tf);
		textView_tem.setTextColor(IecCameraActivity.mould_color);
		location.setTextColor(IecCameraActivity.mould_color);
	}
}
