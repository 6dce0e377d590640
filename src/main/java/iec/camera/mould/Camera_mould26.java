/*
 * Fills a date layout with today's month and day, the weekday name and one chosen image. Date and
 * weekday come from a single Time snapshot. initView must run once the layout's children exist,
 * because each view is found by findViewById.
 */
package iec.camera.mould;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Time;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iec.camera.IecCameraActivity;
import iec.decoview.camera.fullversion.R;

import java.util.Map;

public class Camera_mould26 extends RelativeLayout {

	public Camera_mould26(Context context) {
		super(context);
	}

	public Camera_mould26(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Camera_mould26(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initView(Map<String, ?> map) {
		/*当前年月日 start*/
		String[] months = new String[]{"Jan","Feb","Mar","Apr","May","June","July","Aug","Sept","Oct","Nov","Dec"};
		Time time=new Time();  
		time.setToNow(); 
		int year = time.year;  
		int month = time.month;  
		int day = time.monthDay;  
		
		// Unlike the weather layouts, no year is added: month 2 and day 5 give " Mar 5".
		String data = " " + months[month] + " " + day ;
		
		TextView dates = (TextView) findViewById(R.id.date_mould_26);
		dates.setTypeface(IecCameraActivity.mould_tf);
		dates.setTextColor(IecCameraActivity.mould_color);
		dates.setText(data);	
		/*当前年月日 end*/
		
		/*星期 start*/
		String[] weekdays = new String[]{"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
		TextView weekday = (TextView) findViewById(R.id.week_mould_26);
		// Time.weekDay runs 0 to 6 starting at Sunday, matching the array order; the weekday view
		// keeps the layout's own typeface and colour.
		int week = time.weekDay;
		weekday.setText(weekdays[week]);
		/*星期 end*/
		/*IMAGEVIEW start*/
		ImageView imageView = (ImageView) findViewById(R.id.imageview_mould_26);
		// Resource must be a single Integer drawable id here, not the int[] the weather layouts
		// read. Bitmap is the alias getList sets to a theme's first image.
		if (map.containsKey("Resource")) {
	        int image = (Integer) map.get("Resource");
	        if (image != 0) {
	        	imageView.setImageResource(image);
	        }
		} else if (map.containsKey("Bitmap")) {
        	Bitmap image = (Bitmap) map.get("Bitmap");
        	if (image != null) {
        		imageView.setImageBitmap(image);
        	}
        }
		/*IMAGEVIEW end*/
	}
}
