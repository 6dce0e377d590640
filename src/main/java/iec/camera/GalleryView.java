package iec.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The gallery picture under the photo frame, for GalleryEditActivity.
 */
public class GalleryView extends RelativeLayout {
	/**
	 * This is static so it can be set before the layout is inflated; a later setBitmap does not
	 * change existing views.
	 */
	private static Bitmap bitmap;

	GalleryEditView galleryEditView;

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The frame shape is read from the running IecCameraActivity, so that instance must
		// already exist.
		galleryEditView = new GalleryEditView(context, bitmap, IecCameraActivity.iecCameraActivity.mainView.isRectangle);
		// Index 0 places the picture beneath any children declared in the layout.
		addView(galleryEditView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** the picture the next GalleryView shows */
	public static void setBitmap(Bitmap bit) {
		bitmap = bit;
	}
}
