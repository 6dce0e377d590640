/*
 * Wraps the SuperSonic rewarded-video publisher for one context and application key.
 * initSuperSonicsSDK must be called first; it creates the publisher and registers
 * rewardedVideoListener, which reports availability and earned credits back to the caller's
 * listener. showVideo, destroy, resume and pause forward to the publisher and do nothing while it
 * is still null.
 */
package iec.camera;

import android.content.Context;
import android.util.Log;

import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import iec.utils.MD5;
import iec.utils.Utils;

public class AdSuperSonic {
	private SSAPublisher mSSAPublisher;
	private String userId = "formal_user";
	private String applicationKey = "";
	public static final int STATE_INIT=0;
	public static final int STATE_READY=1;
	public static final int STATE_NO_VIDEO=2;
	int state=STATE_INIT;
	Context mContext;
	int num_of_video = 0;
	private SuperSonicAdListener listener;
	public interface SuperSonicAdListener {
		public void onReceive(boolean isReceive);
		public void getCoin(int coins);
	}

	public AdSuperSonic(Context context, String app_key) {
		mContext = context;
		applicationKey = app_key;
	}
	public void initSuperSonicsSDK(SuperSonicAdListener listener) {
		mSSAPublisher = SSAFactory.getPublisherInstance(mContext);
		this.listener = listener;
		// The user id is the fixed prefix plus the MD5 of the device id, so the same device always
		// reports the same user.
		String user = userId + MD5.md5sumString(Utils.getDeviceId(mContext));
		mSSAPublisher.initRewardedVideo(applicationKey, user, null, rewardedVideoListener);
	}
	public void showVideo() {
			if (mSSAPublisher != null) {
				mSSAPublisher.showRewardedVideo();
			}
	}
	public int getVideoNumbers() {
		return num_of_video;
	}
	public void destroy() {
		if (mSSAPublisher != null)
			mSSAPublisher.release(mContext);
	}
	public void resume() {
		if (mSSAPublisher != null)
			mSSAPublisher.onResume(mContext);
	}
	public void pause() {
		if (mSSAPublisher != null)
			mSSAPublisher.onPause(mContext);
	}
	/**
	 * Runs the callbacks against listener, so it relies on initSuperSonicsSDK having stored one.
	 * onReceive is false for no offers, failed init or a null result, and true after a successful
	 * init.
	 */
	OnRewardedVideoListener rewardedVideoListener=new OnRewardedVideoListener() {
		public void onRVNoMoreOffers() {
			Log.d("super sonics", "onRVNoMoreOffers");
			listener.onReceive(false);
		}
		public void onRVInitSuccess(AdUnitsReady aur) {
			if (aur == null) {
				listener.onReceive(false);
			} else {
				try {
					// A null or non-numeric unit count throws NumberFormatException, so the
					// fallback of 1 still treats a successful init as one available video.
					num_of_video = Integer.parseInt(aur.getNumOfAdUnits());
				} catch (NumberFormatException e) {
					num_of_video = 1;
					e.printStackTrace();
				}
				Log.d("super sonics",
						"onRVInitSuccess getNumOfAdUnits=" + aur.getNumOfAdUnits());
				listener.onReceive(true);
			}
		}
		public void onRVInitFail(String errMsg) {
			Log.d("super sonics", "onRVInitFail " + errMsg);
			listener.onReceive(false);
		}
		public void onRVGeneric(String info, String detail) {
			Log.d("super sonics", "onRVGeneric <" + info + "> <" + detail + ">");
		}
		public void onRVAdCredited(int credits) {
			Log.d("super sonics", "onRVAdCredited " + credits);
			listener.getCoin(credits);
		}
		public void onRVAdClosed() {
			Log.d("super sonics", "onRVAdClosed");
		}
	};
}
