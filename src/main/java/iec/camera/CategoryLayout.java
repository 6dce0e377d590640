/*
 * Shows a grid of category images inflated from a layout of rows and lets a tap pick one category.
 * initView sizes each image to an eighth of the screen width. A tap computes the category's flat
 * index, makes the main view's pager load that category from its first page, and removes this grid
 * from the main view.
 */
package iec.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import iec.decoview.camera.fullversion.R;

public class CategoryLayout extends LinearLayout{
	private ItemClick itemClick;
	private int index=0;
	public CategoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CategoryLayout(Context context) {
		super(context);
	}
	/**
	 * Each call adds another inflated grid, so it is meant to run once per instance. It assumes
	 * every child of the inflated layout is a LinearLayout row whose children are all ImageViews.
	 */
	public void initView(){
		index=0;
		LinearLayout linearLayout=(LinearLayout)View.inflate(getContext(), R.layout.category_layout,null);
		this.addView(linearLayout);
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			final int row=i;
			LinearLayout layout=(LinearLayout) linearLayout.getChildAt(i);
			for (int j = 0; j < layout.getChildCount(); j++) {
				final int column=j;
				final int columnCount=layout.getChildCount();
				ImageView iv=(ImageView) layout.getChildAt(j);
				iv.getLayoutParams().width=IecCameraActivity.width/8;
				iv.getLayoutParams().height=IecCameraActivity.width/8;
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the tapped row's own child count; with four images per row, row 1,
						// column 2 gives index 6.
						index=row*columnCount+column;
						// The pager flags are set before processDatasOfType loads the category,
						// and refreshViewpager(0) then shows its first page. The main view's
						// reference to this grid is cleared after removal.
						IecCameraActivity.iecCameraActivity.mainView.myFragmentViewpager.isLastItem=false;
						IecCameraActivity.iecCameraActivity.mainView.myFragmentViewpager.isFirstItem=true;
						IecCameraActivity.iecCameraActivity.mainView.myFragmentViewpager.processDatasOfType(index);
						IecCameraActivity.iecCameraActivity.mainView.category_index=index;
						IecCameraActivity.iecCameraActivity.mainView.myFragmentViewpager.refreshViewpager(0);
						IecCameraActivity.iecCameraActivity.mainView.removeView(IecCameraActivity.iecCameraActivity.mainView.categoryLayout);
						IecCameraActivity.iecCameraActivity.mainView.categoryLayout=null;
					}
				});
			}
		}
	} 
	static abstract class ItemClick{
		public abstract void onItemClick(AdapterView<?> adapterView, View view, int i,long id);
		public abstract void animationEnd();
	}
}
