/*
 * Activity for adjusting a picture inside an editable frame before saving. The first button crops
 * the picture and hands the result to the main view's save screen, the second closes without
 * saving, and the third switches the frame shape.
 */
package iec.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import iec.decoview.camera.fullversion.R;

public class GalleryEditActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_layout);
		final GalleryView galleryView=(GalleryView) findViewById(R.id.gallery_layout);
		ImageView gallery_bottom1=(ImageView) findViewById(R.id.gallery_bottom1);
		gallery_bottom1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The crop is taken and passed on before finish() so the result reaches the main
				// view even though this screen closes.
				IecCameraActivity.iecCameraActivity.mainView.goToSaveScreen(galleryView.galleryEditView.cutPicture());
				GalleryEditActivity.this.finish();
			}
		});
		ImageView gallery_bottom2=(ImageView) findViewById(R.id.gallery_bottom2);
		gallery_bottom2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GalleryEditActivity.this.finish();
			}
		});
		ImageView gallery_bottom3=(ImageView) findViewById(R.id.gallery_bottom3);
		gallery_bottom3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the main view's shade state, then reads isRectangle again so the edit
				// frame follows whatever value the main view holds after that call.
				IecCameraActivity.iecCameraActivity.mainView.setShadeViewState(!IecCameraActivity.iecCameraActivity.mainView.isRectangle);
				galleryView.galleryEditView.setFrameWH(IecCameraActivity.iecCameraActivity.mainView.isRectangle);
			}
		});
	}
}
