/*
 * Fills a compact weather layout with just an icon chosen by the current condition, plus the
 * temperature and the city, all read from the main view's shared fields. initView must run once
 * the layout's children exist, since each view is found by findViewById on this layout. The text
 * views take the activity's static typeface and colour.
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

public class Camera_mould24 extends RelativeLayout {

	public Camera_mould24(Context context) {
		super(context);
	}

	public Camera_mould24(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Camera_mould24(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initView(Map<String, ?> map) {
		/*天气图标 start*/
		ImageView weather = (ImageView) findViewById(R.id.weather_mould_24);
		// An int[] under Resource takes priority over Bitmap0 to Bitmap5, and the condition's code
		// serves as the array index. While the condition is null nothing is set, so the icon the
		// layout declares stays in place.
		if (map.containsKey("Resource")) {
			int[] icons = (int[]) map.get("Resource");
			if (icons != null) {
				if(IecCameraActivity.iecCameraActivity.mainView.condition!=null)
					weather.setImageResource(icons[YahooWeatherCode.getYahooWeatherCode(IecCameraActivity.iecCameraActivity.mainView.condition)]);
			}
		} else if (map.containsKey("Bitmap")) {
			Bitmap[] icons = new Bitmap[6];
			for (int i = 0; i < 6; i ++) {
				icons[i] = (Bitmap) map.get("Bitmap" + i);
			}
			if (icons != null) {
				if(IecCameraActivity.iecCameraActivity.mainView.condition!=null)
					weather.setImageBitmap(icons[YahooWeatherCode.getYahooWeatherCode(IecCameraActivity.iecCameraActivity.mainView.condition)]);
			}
		}
		/*天气图标 end*/

		/*温度 start*/
		TextView temperature = (TextView) findViewById(R.id.temperature_mould_24);
		temperature.setText(IecCameraActivity.iecCameraActivity.mainView.temperature);
		temperature.setTypeface(IecCameraActivity.mould_tf);
		temperature.setTextColor(IecCameraActivity.mould_color);
		/*温度 end*/
		/*城市 start*/
		TextView location = (TextView) findViewById(R.id.location_mould_24);
		location.setText(IecCameraActivity.iecCameraActivity.mainView.city);
		location.setTypeface(IecCameraActivity.mould_tf);
		location.setTextColor(IecCameraActivity.mould_color);
		/*城市 end*/
	}
}
