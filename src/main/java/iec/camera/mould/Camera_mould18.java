/*
 * Binds an editable caption whose text is shared with the activity's main view and persisted in
 * the "edit_text" preferences under "text". initView styles the field's background and restores
 * the saved text. It then attaches a watcher that saves every edit and a focus listener that
 * refreshes the view pager once focus leaves after an edit. EditTextChange carries the edited
 * state from the watcher to the focus listener.
 */
package iec.camera.mould;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import iec.camera.IecCameraActivity;
import iec.decoview.camera.fullversion.R;

import java.util.Map;

public class Camera_mould18  extends RelativeLayout {
	/**
	 * Set by every text change; cleared only when focus is gained, or when focus is lost without
	 * an edit.
	 */
	Boolean EditTextChange=false;
	public Camera_mould18(Context context) {
		super(context);
	}
	public Camera_mould18(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public Camera_mould18(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initView(Map<String, ?> votedata) {
		final EditText editText = (EditText) findViewById(R.id.edittext_mould_18);
		if (votedata.containsKey("Resource")) {
			int voteRes = (Integer) votedata.get("Resource");
			if (voteRes != 0) {
				editText.setBackgroundResource(voteRes);
			}
		} else if (votedata.containsKey("Bitmap")) {
			Bitmap voteBP = (Bitmap) votedata.get("Bitmap");
			if (voteBP != null) {
				BitmapDrawable bd = new BitmapDrawable(voteBP);
				editText.setBackgroundDrawable(bd);
			}
		}

		SharedPreferences setting_Text = IecCameraActivity.iecCameraActivity.getSharedPreferences("edit_text", 0);
		// The stored value wins; if nothing is saved yet, the current tv_edit is kept as the
		// default.
		IecCameraActivity.iecCameraActivity.mainView.tv_edit =setting_Text.getString("text", IecCameraActivity.iecCameraActivity.mainView.tv_edit);
		editText.setText(IecCameraActivity.iecCameraActivity.mainView.tv_edit);
		editText.setTextSize(IecCameraActivity.iecCameraActivity.mainView.tv_edit_size);
		editText.setTypeface(IecCameraActivity.mould_tf);
		editText.setTextColor(IecCameraActivity.mould_color);
		
		// Added after setText, so restoring the saved text neither marks the field as changed nor
		// writes it back.
		editText.addTextChangedListener(new TextWatcher(){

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
				editor.putString("text", IecCameraActivity.iecCameraActivity.mainView.tv_edit);
				// commit writes synchronously on each keystroke, keeping the stored text equal to
				// tv_edit.
				editor.commit();
				EditTextChange=true;
			}
		});

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus&&EditTextChange)
				{	Handler handler = new Handler(getContext().getMainLooper());
				    // Posting runs the refresh after this focus callback has returned, rather than
				    // during it.
				    handler.post(new Runnable() {
				        @Override
				        public void run() {
				    	IecCameraActivity.iecCameraActivity.mainView.myFragmentViewpager.refreshViewpager();
				        }
				    });
				}else
				{EditTextChange=false;}	}
		});
	}
}
