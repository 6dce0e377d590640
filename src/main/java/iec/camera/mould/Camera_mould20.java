/*
 * Fills layout 20 with a background, an optional preset caption from the map, a date label and a
 * styled DigitalClock. Unlike the caption layouts that persist their text, this one reads its text
 * only from the map's "String" entry. It attaches no listeners, so edits are neither saved nor
 * shared.
 */
package iec.camera.mould;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.widget.DigitalClock;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iec.camera.IecCameraActivity;
import iec.decoview.camera.fullversion.R;

import java.util.Map;

public class Camera_mould20 extends RelativeLayout{
	public Camera_mould20(Context context) {
		super(context);
	}

	public Camera_mould20(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Camera_mould20(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initView(Map<String, ?> votedata) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout_mould_20);
		// The resource id comes first, and 0 leaves the background alone. Otherwise a non-null
		// Bitmap is wrapped in a BitmapDrawable so it can serve as the background.
		if (votedata.containsKey("Resource")) {
			int voteRes = (Integer) votedata.get("Resource");
			if (voteRes != 0) {
				linearLayout.setBackgroundResource(voteRes);
			}
		} else if (votedata.containsKey("Bitmap")) {
			Bitmap voteBP = (Bitmap) votedata.get("Bitmap");
			if (voteBP != null) {
				BitmapDrawable bd = new BitmapDrawable(voteBP);
				linearLayout.setBackgroundDrawable(bd);
			}
		}

		final EditText editText = (EditText) findViewById(R.id.edittext_mould_20);
		if (votedata.containsKey("String")) {
			String votestr = (String) votedata.get("String");
			// An empty string leaves the inflated text in place; the value must be a non-null
			// String.
			if (votestr.length() != 0) {
				editText.setText(votestr);
			}
		}
		editText.setTypeface(IecCameraActivity.mould_tf);
		editText.setTextColor(IecCameraActivity.mould_color);
		
		String monthNames[] = { "Jan", "Feb", "Mar", "Apr", "May", "June","July", "Aug", "Sept", "Oct", "Nov", "Dec"};
		Time t = new Time(); 
		t.setToNow();
		// In Time the month is zero-based and indexes monthNames, so 0 gives "Jan".
		int year = t.year; int month = t.month; int day=t.monthDay;
		String data=" "+monthNames[month]+" "+day+","+year;
		TextView textView_data=(TextView)findViewById(R.id.textview_mould_20);
		textView_data.setTypeface(IecCameraActivity.mould_tf);
		textView_data.setTextColor(IecCameraActivity.mould_color);
		textView_data.setText(data);
		
		DigitalClock digitalClock = (DigitalClock) findViewById(R.id.digitalClock20);
		digitalClock.setTypeface(IecCameraActivity.mould_tf);
		digitalClock.setTextColor(IecCameraActivity.mould_color);
	}
}
