/*
 * Stand-in for DirectTap's icon strip (vendor SDK, not served): an empty view that takes no room.
 */
package com.directtap;

import android.content.Context;
import android.view.View;

public class DirectTapIcon extends View {

	public DirectTapIcon(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
