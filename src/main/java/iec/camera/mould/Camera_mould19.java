/*
 * Builds a caption-and-clock overlay: a background for the linear layout, an edit field and a
 * DigitalClock. The edit field is tied to the same "edit_text" preference and main-view tv_edit as
 * Camera_mould18, and a date label is formatted once. The clock is styled with the shared font and
 * colour. Edits are saved on each change, and after focus leaves an edited field the view pager is
 * refreshed on the main looper.
 */
package iec.camera.mould;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DigitalClock;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iec.camera.IecCameraActivity;
import iec.decoview.camera.fullversion.R;

import java.util.Map;

public class Camera_mould19  extends RelativeLayout{
	/**
	 * True once the text changes; reset only in the focus listener's else branch, when focus
	 * arrives or leaves with no edit.
	 */
	Boolean EditTextChange=false;
	public Camera_mould19(Context context) {
		super(context);
	}

	public Camera_mould19(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Camera_mould19(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initView(Map<String, ?> votedata) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout_mould_19);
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

		
		SharedPreferences setting_Text = IecCameraActivity.iecCameraActivity.getSharedPreferences("edit_text", 0);
		// Read before the field is looked up and filled, so the field shows the restored value, or
		// the existing tv_edit when none is stored.
		IecCameraActivity.iecCameraActivity.mainView.tv_edit =setting_Text.getString("text", IecCameraActivity.iecCameraActivity.mainView.tv_edit);
		final EditText editText = (EditText) findViewById(R.id.edittext_mould_19);
		editText.setText(IecCameraActivity.iecCameraActivity.mainView.tv_edit);
		editText.setTypeface(IecCameraActivity.mould_tf);
		editText.setTextColor(IecCameraActivity.mould_color);
		editText.setTextSize(IecCameraActivity.iecCameraActivity.mainView.tv_edit_size);
		// The watcher is attached after setText, so the initial fill is not treated as a user
		// edit.
		editText.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				IecCameraActivity.iecCameraActivity.mainView.tv_edit = editText.getText().toString();
				SharedPreferences setting_Text = getContext().getSharedPreferences("edit_text", 0);
				SharedPreferences.Editor editor = setting_Text.edit();
				editor.putString("text",IecCameraActivity.iecCameraActivity.mainView.tv_edit);
				editor.commit();
				EditTextChange=true;
			}
		});

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus alone, or an edit while still focused, does not trigger a refresh.
				if(!hasFocus&&EditTextChange)
				{	Handler handler = new Handler(getContext().getMainLooper());
				    handler.post(new Runnable() {
				        @Override
				        public void run() {
				    	IecCameraActivity.iecCameraActivity.mainView.myFragmentViewpager.refreshViewpager();
				        }
				    });
				}else
				{EditTextChange=false;}
			}
		});
		
		String monthNames[] = { "Jan", "Feb", "Mar", "Apr", "May", "June","July", "Aug", "Sept", "Oct", "Nov", "Dec"};
		Time t = new Time(); 
		t.setToNow();
		// Time.month is zero-based, so it indexes monthNames directly: month 8 selects "Sept".
		// monthDay is the day of the month.
		int year = t.year; int month = t.month; int day=t.monthDay;
		// The label is a leading space, the month name, a space, the day, a comma and the year
		// with no space after the comma. It is computed once here and does not update past
		// midnight.
		String data=" "+monthNames[month]+" "+day+","+year;
		TextView textView_data=(TextView)findViewById(R.id.textview_mould_19);
		textView_data.setTypeface(IecCameraActivity.mould_tf);
		textView_data.setTextColor(IecCameraActivity.mould_color);
		textView_data.setText(data);
		
		DigitalClock digitalClock = (DigitalClock) findViewById(R.id.digitalClock19);
		digitalClock.setTypeface(IecCameraActivity.mould_tf);
		digitalClock.setTextColor(IecCameraActivity.mould_color);
	}
}
