/*
 * Adds no behaviour of its own: each constructor passes straight to LinearLayout.
 */
package iec.ias.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * View component for ias.
 *
 */
public class IAS_Grid_Parent extends LinearLayout {

	public IAS_Grid_Parent(Context context) {
		super(context);
	}
	
	public IAS_Grid_Parent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The three-argument LinearLayout constructor needs API 11, so the lint check is suppressed.
	 */
	@SuppressLint("NewApi")
	public IAS_Grid_Parent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
}
