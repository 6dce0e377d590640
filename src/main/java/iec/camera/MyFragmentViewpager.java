/*
 * Builds a swipeable pager of camera template pages, one fragment per entry of mould_tap, where a
 * swipe beyond the first or last page steps to the previous or next template category.
 * processDatasOfType loads a category into mould_tap and mould_list_res, and refreshViewpager
 * installs a fresh MyFragmentAdapter over them. Each MyFragment looks up its entry by position and
 * inflates the matching Camera_mould layout. The page change listener keeps viewpager_index,
 * isFirstItem, isLastItem and isMove current, and the touch listener reads them to choose between
 * a category switch and a camera focus. Most state goes through the static
 * IecCameraActivity.iecCameraActivity.mainView, which must already be set when an instance is
 * constructed, because the field initializers read from it.
 */
package iec.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import iec.camera.mould.Camera_mould01;
import iec.camera.mould.Camera_mould02;
import iec.camera.mould.Camera_mould03;
import iec.camera.mould.Camera_mould04;
import iec.camera.mould.Camera_mould05;
import iec.camera.mould.Camera_mould06;
import iec.camera.mould.Camera_mould07;
import iec.camera.mould.Camera_mould08;
import iec.camera.mould.Camera_mould09;
import iec.camera.mould.Camera_mould10;
import iec.camera.mould.Camera_mould11;
import iec.camera.mould.Camera_mould12;
import iec.camera.mould.Camera_mould13;
import iec.camera.mould.Camera_mould14;
import iec.camera.mould.Camera_mould15;
import iec.camera.mould.Camera_mould16;
import iec.camera.mould.Camera_mould17;
import iec.camera.mould.Camera_mould18;
import iec.camera.mould.Camera_mould19;
import iec.camera.mould.Camera_mould20;
import iec.camera.mould.Camera_mould21;
import iec.camera.mould.Camera_mould22;
import iec.camera.mould.Camera_mould23;
import iec.camera.mould.Camera_mould24;
import iec.camera.mould.Camera_mould25;
import iec.camera.mould.Camera_mould26;
import iec.decoview.camera.fullversion.R;
import iec.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFragmentViewpager {
	/**
	 * Index of the current page. It is loaded from preferences in initMyViewpager, set by
	 * refreshViewpager(int) and onPageSelected, and read back by refreshViewpager().
	 */
	int viewpager_index=0;
	
	/**
	 * True while onPageScrolled reports a nonzero offset. While it is set, a finger lift is not
	 * passed on to the camera focus.
	 */
	private boolean isMove=false;
	
	/**
	 * Template names for the pages of the current category. Its size is the adapter's page count,
	 * and page i shows entry i.
	 */
	List<String> mould_tap=new ArrayList<String>();
	private Context context;
	/**
	 * Reference list of template names, read once at construction. A page name equal, ignoring
	 * case, to all_mould[k] is drawn with layout camera_mould(k+1).
	 */
	String[] all_mould=IecCameraActivity.iecCameraActivity.mainView.mould_values.mould_tap;
	/**
	 * Per-page data, read by the same index as mould_tap, so entry i of both must describe the
	 * same page.
	 */
	List<Map<String, ?>> mould_list_res=IecCameraActivity.iecCameraActivity.mainView.mould_values.getList(mould_tap,0);
	LinearLayout linearLayout;
	ViewPager viewPager;
	private FragmentManager fragmentManager;
	public MyFragmentViewpager(Context context,FragmentManager fm){
		this.context=context;
		this.fragmentManager=fm;
		// The pager lives inside the inflated my_viewpager layout, and getViewPagerLayout hands
		// out that layout rather than the pager itself.
		linearLayout=(LinearLayout) LinearLayout.inflate(getContext(), R.layout.my_viewpager, null);
		viewPager=(ViewPager) linearLayout.findViewById(R.id.my_viewpager);
	}
	public void processDatasOfType(int which){
		// A new empty list is passed to getList on each call, and 'which' selects the category (0
		// is the one loaded at construction). The page count then comes from whatever mould_tap
		// holds afterwards.
		mould_tap=new ArrayList<String>();
		mould_list_res=IecCameraActivity.iecCameraActivity.mainView.mould_values.getList(mould_tap,which);
	}
	private Context getContext(){
		return context;
	}
	public LinearLayout getViewPagerLayout(){
		return linearLayout;
	}
	public void initMyViewpager(){
		// Restores the last category ("group") and page ("index"); both are 0 when nothing is
		// stored.
		SharedPreferences preferences=IecCameraActivity.iecCameraActivity.getSharedPreferences("categoryindex", Context.MODE_PRIVATE);
		IecCameraActivity.iecCameraActivity.mainView.category_index=preferences.getInt("group", 0);
		viewpager_index=preferences.getInt("index", 0);
		viewPager.setAdapter(new MyFragmentAdapter(fragmentManager));
		viewPager.setOnPageChangeListener(onPageChangeListener);
		isMove=false;
		// Loads the restored category and jumps to the restored page without animation, through
		// the instance the activity keeps in mainView.myFragmentViewpager.
		IecCameraActivity.iecCameraActivity.mainView.myFragmentViewpager.processDatasOfType(IecCameraActivity.iecCameraActivity.mainView.category_index);
		IecCameraActivity.iecCameraActivity.mainView.myFragmentViewpager.refreshViewpager(viewpager_index);
		isLastItem=false;
		isFirstItem=false;
		// Sets the edge flags for the restored page. With 5 templates and index 4, isLastItem
		// becomes true; a single-page category also gets both flags from getCount.
		if(mould_tap.size()==viewpager_index+1){
			isLastItem=true;
		}
		if(viewpager_index==0){
			isFirstItem=true;
		}
		// Swiping past the last or first page switches to the next or previous category
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			// -1 means no edge swipe is being tracked. A down position is recorded only when the
			// touch starts on the first or last page.
			float X_DOWN=-1;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					if(isLastItem || isFirstItem){
						X_DOWN=event.getX();
					}else{
						X_DOWN=-1;
					}
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					// The finger moved left by more than a twelfth of the screen width on the last
					// page. With a width of 720 the threshold is 60 px, so a lift at x=130 after a
					// down at x=200 qualifies.
					if(X_DOWN>-1 && (X_DOWN-event.getX())>(Utils.getSupportScreenWidth(context)/12) && isLastItem){
						// The flag is cleared before the bounds check. At the last category, a
						// repeated swipe therefore does nothing until onPageSelected or getCount
						// sets the flag again.
						isLastItem=false;
						int categoryindex=IecCameraActivity.iecCameraActivity.mainView.category_index+1;
						// The switch happens only when a next category exists, with categoryCount
						// as the upper bound.
						if(categoryindex<IecCameraActivity.iecCameraActivity.mainView.categoryCount){
							IecCameraActivity.iecCameraActivity.mainView.myFragmentViewpager.processDatasOfType(categoryindex);
							IecCameraActivity.iecCameraActivity.mainView.category_index=categoryindex;
							IecCameraActivity.iecCameraActivity.mainView.myFragmentViewpager.refreshViewpager(0);
							// Posted so the jump to page 0 runs after this event is finished. That
							// includes the ViewPager's own handling of the lift, which still
							// happens because the listener returns false.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									viewPager.setCurrentItem(0, false);
									
								}
							}, 1);
						}
						
					}else if(X_DOWN>-1 && (event.getX()-X_DOWN)>(Utils.getSupportScreenWidth(context)/12) && isFirstItem){
						isFirstItem=false;
						int categoryindex=IecCameraActivity.iecCameraActivity.mainView.category_index-1;
						if(categoryindex>=0){
							processDatasOfType(categoryindex);
							IecCameraActivity.iecCameraActivity.mainView.category_index=categoryindex;
							refreshViewpager(0);
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									// Asking for mould_tap.size(), one past the last index, lands
									// on the last page, because ViewPager clamps the item to count
									// minus 1.
									viewPager.setCurrentItem(mould_tap.size(), false);
									
								}
							}, 1);
						}
						
					}
					// Tracking ends with every lift, whether or not a switch happened.
					X_DOWN=-1;
					// A lift that did not happen during a page scroll counts as a tap and is sent
					// to the camera surface to focus at that point.
					if(!isMove){
						IecCameraActivity.iecCameraActivity.mainView.cameraSurface.focusOnTouch(event);
					}
					
				}
				// Returning false lets the ViewPager still process every event, so normal paging
				// keeps working alongside this listener.
				return false;
			}
		});
	}
	public void destroyViewpager(){
		// The new pager is not added to linearLayout, so later refreshes and focus calls reach
		// only this new instance.
		viewPager=new ViewPager(getContext());
	}
	public void refreshViewpager(){
		final int index=viewpager_index;

		// A new adapter makes the pager rebuild its pages from the current mould_tap. Unlike
		// refreshViewpager(int), the stored index is then reached with an animated scroll.
		viewPager.setAdapter(new MyFragmentAdapter(fragmentManager));
		viewPager.setCurrentItem(index,true);
	}
	public void refreshViewpager(int indexs){
		// Builds a bare pager if none exists, so the adapter calls below never hit null.
		if(viewPager==null){
			viewPager=new ViewPager(getContext());
		}
		viewpager_index=indexs;

		// Each call installs a fresh adapter, so fragments are created again for the new data, and
		// the jump to 'indexs' is instant.
		viewPager.setAdapter(new MyFragmentAdapter(fragmentManager));
		viewPager.setCurrentItem(indexs,false);
	}
	ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			
			// Any page change re-enables saving through mainView.isCanSaveToSDcard and recomputes
			// the edge flags for the touch listener.
			viewpager_index=position;
			IecCameraActivity.iecCameraActivity.mainView.isCanSaveToSDcard=true;
			isLastItem=false;
			isFirstItem=false;
			if(mould_tap.size()==(position+1)){
				isLastItem=true;
			}
			if(position==0){
				isFirstItem=true;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// positionOffset is 0 only when a page sits exactly in place, so isMove marks a drag
			// or settle in progress.
			if(positionOffset==0){
				isMove=false;
			}else{
				isMove=true;
			}
			// Focus is requested on every scroll callback, which keeps the pager focused while it
			// moves.
			viewPager.setFocusable(true);
			viewPager.setFocusableInTouchMode(true);
			viewPager.requestFocus();
			viewPager.requestFocusFromTouch();
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// Any scroll state change clears isMove, and the next onPageScrolled with a nonzero
			// offset sets it again.
			isMove=false;
		}
	};
	/**
	 * Edge flags read by the touch listener. Declaring them after the listener is fine, since its
	 * methods read them only when called.
	 */
	boolean isLastItem=false;
	boolean isFirstItem=false;

	public class MyFragmentAdapter extends FragmentStatePagerAdapter{

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
		
		@Override
		public int getCount() {
			// The pager calls getCount repeatedly, so a single-page category keeps both edge flags
			// set and a swipe in either direction can switch category. An empty mould_tap gives no
			// pages at all.
			if(mould_tap.size()==1){
				isLastItem=true;
				isFirstItem=true;
			}
			return mould_tap.size();
		}

		@Override
		public Fragment getItem(int position) {
			return newInstance(position);
		}
		
	}
	/**
	 * Passes the position through the arguments Bundle, so a fragment the framework recreates
	 * still knows its page.
	 */
	MyFragment newInstance(int num) { 
		MyFragment myFragment = new MyFragment(); 
			Bundle args = new Bundle(); 
			args.putInt("num", num); 
			myFragment.setArguments(args); 
			return myFragment; 
	} 
	/**
	 * Static so the framework can recreate it. It holds only its page number and reads page data
	 * from the pager the activity currently holds.
	 */
	public static class MyFragment extends Fragment{ 
		int mNum; 
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Falls back to page 1 when no arguments exist.
			mNum  = getArguments() != null ? getArguments().getInt("num") : 1; 
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			// the pages of the pager now shown (a restored fragment has no pager of its own, and its page may be gone)
			MyFragmentViewpager pager=IecCameraActivity.iecCameraActivity.mainView.myFragmentViewpager;
			List<String> mould_tap=pager.mould_tap;
			String[] all_mould=pager.all_mould;
			List<Map<String, ?>> mould_list_res=pager.mould_list_res;
			View v = null;
			// A page number at or beyond the current list yields no view; for example, page 7 when
			// the category has 5 templates.
			if (mNum >= mould_tap.size()) return v;
			// Compares the page's name with each all_mould entry in order, and the first
			// case-insensitive match picks the view class and layout. An unmatched name leaves v
			// null. The inflated root is cast to the Camera_mould class, so each layout's root
			// must be that class.
			if (mould_tap.get(mNum).equalsIgnoreCase(all_mould[0])) {
				Camera_mould01 camera_mould01=(Camera_mould01) inflater.inflate(R.layout.camera_mould01, container, false);
				camera_mould01.initView(mould_list_res.get(mNum));
				v = camera_mould01;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[1])){
				Camera_mould02 camera_mould=(Camera_mould02) inflater.inflate(R.layout.camera_mould02, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[2])){
				Camera_mould03 camera_mould=(Camera_mould03) inflater.inflate(R.layout.camera_mould03, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[3])){
				Camera_mould04 camera_mould=(Camera_mould04) inflater.inflate(R.layout.camera_mould04, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[4])){
				Camera_mould05 camera_mould=(Camera_mould05) inflater.inflate(R.layout.camera_mould05, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[5])){
				Camera_mould06 camera_mould=(Camera_mould06) inflater.inflate(R.layout.camera_mould06, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[6])){
				Camera_mould07 camera_mould=(Camera_mould07) inflater.inflate(R.layout.camera_mould07, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[7])){
				Camera_mould08 camera_mould=(Camera_mould08) inflater.inflate(R.layout.camera_mould08, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[8])){
				Camera_mould09 camera_mould=(Camera_mould09) inflater.inflate(R.layout.camera_mould09, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[9])){
				Camera_mould10 camera_mould=(Camera_mould10) inflater.inflate(R.layout.camera_mould10, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[10])){
				Camera_mould11 camera_mould=(Camera_mould11) inflater.inflate(R.layout.camera_mould11, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[11])){
				Camera_mould12 camera_mould=(Camera_mould12) inflater.inflate(R.layout.camera_mould12, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[12])){
				Camera_mould13 camera_mould=(Camera_mould13) inflater.inflate(R.layout.camera_mould13, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[13])){
				Camera_mould14 camera_mould=(Camera_mould14) inflater.inflate(R.layout.camera_mould14, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[14])){
				Camera_mould15 camera_mould=(Camera_mould15) inflater.inflate(R.layout.camera_mould15, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[15])){
				Camera_mould16 camera_mould=(Camera_mould16) inflater.inflate(R.layout.camera_mould16, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[16])){
				Camera_mould17 camera_mould=(Camera_mould17) inflater.inflate(R.layout.camera_mould17, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[17])){
				Camera_mould18 camera_mould=(Camera_mould18) inflater.inflate(R.layout.camera_mould18, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[18])){
				Camera_mould19 camera_mould=(Camera_mould19) inflater.inflate(R.layout.camera_mould19, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[19])){
				Camera_mould20 camera_mould=(Camera_mould20) inflater.inflate(R.layout.camera_mould20, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[20])){
				Camera_mould21 camera_mould=(Camera_mould21) inflater.inflate(R.layout.camera_mould21, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[21])){
				Camera_mould22 camera_mould=(Camera_mould22) inflater.inflate(R.layout.camera_mould22, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[22])){
				Camera_mould23 camera_mould=(Camera_mould23) inflater.inflate(R.layout.camera_mould23, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[23])){
				Camera_mould24 camera_mould=(Camera_mould24) inflater.inflate(R.layout.camera_mould24, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[24])){
				Camera_mould25 camera_mould=(Camera_mould25) inflater.inflate(R.layout.camera_mould25, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}else if(mould_tap.get(mNum).equalsIgnoreCase(all_mould[25])){
				Camera_mould26 camera_mould=(Camera_mould26) inflater.inflate(R.layout.camera_mould26, container, false);
				camera_mould.initView(mould_list_res.get(mNum));
				v = camera_mould;
			}
			return v;
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}
		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
		}
	} 
	
}
