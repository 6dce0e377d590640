/*
 * Fills a weather layout's children from one option map and the main view's shared weather data:
 * an icon chosen by the current condition, the temperature, the city, the current time and date, a
 * styled label and a background. initView is the only entry point. It must run after the layout's
 * children are attached, because every view is looked up with findViewById on this layout. Every
 * text view takes the activity's static typeface and colour, so a change to those fields shows on
 * the next call.
 */
package iec.camera.mould;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.weather.YahooWeatherCode;

import iec.camera.IecCameraActivity;
import iec.decoview.camera.fullversion.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class Camera_mould23 extends RelativeLayout {

	public Camera_mould23(Context context) {
		super(context);
	}

	public Camera_mould23(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Camera_mould23(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initView(Map<String, ?> map) {
		/*天气图标 start*/
		ImageView weather = (ImageView) findViewById(R.id.weather_mould_23);
		// Resource is checked before Bitmap. The map supplies either an int[] of drawable ids, as
		// getList does for the weather category, or loose Bitmap0 to Bitmap5 entries from a theme.
		// The condition's code is the array index, so it must stay below the array's length.
		if (map.containsKey("Resource")) {
			int[] icons = (int[]) map.get("Resource");
			if (icons != null) {
				if(IecCameraActivity.iecCameraActivity.mainView.condition!=null)
					weather.setImageResource(icons[YahooWeatherCode.getYahooWeatherCode(IecCameraActivity.iecCameraActivity.mainView.condition)]);
			}
		} else if (map.containsKey("Bitmap")) {
			// Keys missing from the map leave null slots, so a theme with fewer than six images
			// shows no icon for the higher codes.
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
		TextView temperature = (TextView) findViewById(R.id.temperature_mould_23);
		temperature.setText(IecCameraActivity.iecCameraActivity.mainView.temperature);
		temperature.setTypeface(IecCameraActivity.mould_tf);
		temperature.setTextColor(IecCameraActivity.mould_color);
		
		/*温度 end*/
		/*城市 start*/
		TextView location = (TextView) findViewById(R.id.location_mould_23);
		location.setTypeface(IecCameraActivity.mould_tf);
		location.setTextColor(IecCameraActivity.mould_color);
		 location.setText(IecCameraActivity.iecCameraActivity.mainView.city);
		/*城市 end*/
		/*当前时间 start*/
		TextView times = (TextView) findViewById(R.id.time_mould_23);
		// hh is the 12-hour clock with no AM/PM marker, so 15:07 shows as 03:07.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm"); 
		String date = sDateFormat.format(new Date());
		times.setText(date);
		times.setTypeface(IecCameraActivity.mould_tf);
		times.setTextColor(IecCameraActivity.mould_color);
		/*当前时间 end*/
		/*当前年月日 start*/
		String[] months = new String[]{"Jan","Feb","Mar","Apr","May","June","July","Aug","Sept","Oct","Nov","Dec"};
		Time time=new Time();  
		time.setToNow(); 
		int year = time.year;  
		int month = time.month;  
		int day = time.monthDay;  
		
		// Time.month counts from 0, so month 2 with day 5 becomes " Mar 5," followed by the year,
		// with no space after the comma.
		String data = " " + months[month] + " " + day + "," + year;
		
		TextView dates = (TextView) findViewById(R.id.date_mould_23);
		dates.setTypeface(IecCameraActivity.mould_tf);
		dates.setTextColor(IecCameraActivity.mould_color);
		dates.setText(data);	
		/*当前年月日 end*/
		/*I am here start*/
		TextView iamhere = (TextView) findViewById(R.id.iamhere_mould_23);
		// Only the typeface and colour are set here; the label's text is left as the layout has
		// it.
		iamhere.setTypeface(IecCameraActivity.mould_tf);
		iamhere.setTextColor(IecCameraActivity.mould_color);
		
		/*I am here end*/
		/*背景 start*/
		LinearLayout ll_bg = (LinearLayout) findViewById(R.id.weatherbg_mould_23);
		// A zero id counts as no background and keeps the layout's own. A Bitmap2 is wrapped in a
		// drawable only when it is non-null.
		if (map.containsKey("Resource2")) {
	        int background = (Integer) map.get("Resource2");
	        if (background != 0) {
	        	ll_bg.setBackgroundResource(background);
	        }
		} else if (map.containsKey("Bitmap2")) {
        	Bitmap background = (Bitmap) map.get("Bitmap2");
        	if (background != null) {
        		BitmapDrawable bd = new BitmapDrawable(background);
        		ll_bg.setBackgroundDrawable(bd);
        	}
        }
		/*背景 end*/
	}
}
