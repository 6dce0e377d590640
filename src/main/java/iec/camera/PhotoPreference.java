package iec.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import iec.utils.UtilsPhoto;

/**
 * The picture picked from the gallery or the camera app (see UtilsPhoto.goGallery / goCamera).
 */
public class PhotoPreference {
	public static Bitmap bit;

	static boolean onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
		// Cleared first, so a result that gives no bitmap leaves null instead of the previous
		// picture.
		bit = null;
		return UtilsPhoto.onActivityResult(act, requestCode, resultCode, data, new UtilsPhoto.OnGetBitmap() {
			@Override
			public void onGetBitmapSuccess(boolean success, Bitmap b) {
				// A failed decode also leaves null.
				bit = success ? b : null;
			}
		});
	}
}
