/*
 * A sliding list panel inside a LinearLayout: show stores the panel width and a callback, builds
 * the ListView rows from string resources and optional bitmaps, and slides the list in from the
 * right, or from the left when the direction is LEFT. Tapping the panel background or a row calls
 * close, which slides the list out. When that animation ends, the callback is told and the list
 * and callback references are cleared, so the next show builds the list again. aniStatus ignores a
 * repeated request for the animation already running.
 */
package iec.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import iec.ias.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoMenuView extends LinearLayout {

	/**
	 * Values for setDirection. Anything other than LEFT behaves as RIGHT.
	 */
	public static int RIGHT = 0;
	public static int LEFT = 1;

	/**
	 * When set, it is indexed in step with MENU_STRINGS, so it needs at least as many entries as
	 * there are strings.
	 */
	private Bitmap[] MENU_BITMAPS;

	private ListView listView;

	/**
	 * 0 means idle, showAni means sliding in, closeAni means sliding out.
	 */
	private int aniStatus = 0;
	private int showAni = 1;
	private int closeAni = 2;

	private int listViewWidth;
	private int direction = RIGHT;
	private boolean isShow = false;
	
	private int animationSpeed = 350;
	
	private ItemClick itemClick;

	private int[] MENU_STRINGS = { R.string.app_name, R.string.app_name, R.string.app_name, R.string.app_name };

	public InfoMenuView(Context context) {
		super(context);
	}

	public InfoMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItemTexts(int[] resources) {

		this.MENU_STRINGS = resources;
	}

	public void setItemBitmaps(Bitmap[] bm) {
		this.MENU_BITMAPS = bm;
	}

	public void initView() {

		// The list is built only once per show. setoffAnimation sets listView back to null, which
		// allows a rebuild on the next show.
		if (listView != null) {

			return;
		}

		if(direction == LEFT){
			setGravity(Gravity.LEFT);
		}
		
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				close();
			}
		});

		listView = (ListView) this.findViewById(iec.decoview.camera.fullversion.R.id.listView1);
		// Uses the width stored by show, so show must set it before calling initView.
		listView.getLayoutParams().width = listViewWidth;

		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();

		for (int i = 0; i < MENU_STRINGS.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			
			String str = getContext().getString(MENU_STRINGS[i]);
			map.put("text", str);
			if (MENU_BITMAPS != null) map.put("image", MENU_BITMAPS[i]);
			data.add(map);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), data, iec.decoview.camera.fullversion.R.layout.info_view_item, new String[] { "text", "image" }, new int[] { iec.decoview.camera.fullversion.R.id.item_text,
				iec.decoview.camera.fullversion.R.id.item_image });
		// SimpleAdapter's default image binding handles resource ids and strings, so Bitmap values
		// are set here. Returning false leaves the text binding to the default.
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String text) {
				if (data instanceof Bitmap) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				return false;
			}
		});
		listView.setAdapter(simpleAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The callback runs before the panel closes; itemClick must not be null at this
				// point.
				itemClick.onItemClick(parent, view, position, id);
				close();
			};

		});
	}

	public void setDirection(int direc){
		
		direction = direc;
	}
	
	public boolean getShowState(){
		
		return isShow;
	}
	
	public void setAnimationSpeed(int speed){
		
		animationSpeed = speed;
	}
	
	public void show(int listViewWidth, ItemClick itemClick) {
		
		this.listViewWidth = listViewWidth;
		this.itemClick = itemClick;
		isShow = true;
		
		initView();
		setOnAnimation(listViewWidth);
	}

	public void close() {
		
		isShow = false;
		setoffAnimation();
	}
	
	public void setOnAnimation(int length) {

		// For example, with a width of 300 and direction RIGHT the list starts 300 px to the right
		// and slides to 0; with LEFT it starts at -300.
		if (this.aniStatus == this.showAni) {

			return;
		}
		aniStatus = showAni;
		
		if(direction == LEFT){
			length = length*-1;
		}
		
		TranslateAnimation translateIn = new TranslateAnimation(length, 0, 0, 0);
		translateIn.setDuration(animationSpeed);
		translateIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				aniStatus = 0;
				listView.clearAnimation();
				listView.setAnimation(null);
			}
		});
		this.listView.startAnimation(translateIn);
	}

	public void setoffAnimation() {

		if (this.aniStatus == this.closeAni) {

			return;
		}
		this.aniStatus = this.closeAni;
		
		// With LEFT, the stored width is negated so that the list slides out toward the left.
		if(direction == LEFT){
			listViewWidth = listViewWidth*-1;
		}
		
		TranslateAnimation translateIn = new TranslateAnimation(0, listViewWidth, 0, 0);
		translateIn.setDuration(animationSpeed);
		translateIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				aniStatus = 0;

				// The callback learns that the panel is fully hidden. The references are then
				// dropped so that the next show builds the list again.
				itemClick.animationEnd();
				
				listView = null;
				itemClick = null;
			}
		});
		
		this.listView.startAnimation(translateIn);
	}

	/**
	 * Callbacks passed to show: onItemClick runs for a tapped row, and animationEnd runs after
	 * each slide-out.
	 */
	static abstract class ItemClick {

		public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
		public abstract void animationEnd();
	}

}
