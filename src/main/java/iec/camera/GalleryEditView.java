package iec.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * Shows a picture fitted in the view with a centred frame of the camera's shape (3:4 or square) over it;
 * cutPicture() gives the part of the picture under the frame.
 */
public class GalleryEditView extends View {
	private Bitmap picture;
	private boolean isRectangle;
	private Paint paint = new Paint();

	public GalleryEditView(Context context, Bitmap picture, boolean isRectangle) {
		super(context);
		this.picture = picture;
		this.isRectangle = isRectangle;
	}

	/** true: a 3:4 (width:height) frame, false: a square one */
	public void setFrameWH(boolean isRectangle) {
		this.isRectangle = isRectangle;
		invalidate();
	}

	/** the largest centred frame of the chosen shape inside the picture, in picture pixels */
	private Rect getFrame() {
		// The picture must be non-null here; only onDraw checks for null.
		int w = picture.getWidth();
		int h = picture.getHeight();
		int fw = w;
		// Example for 600x1000 with isRectangle set: fh=800 fits, so the frame is 600x800 at top
		// 100.
		int fh = isRectangle ? w * 4 / 3 : w;
		// If the frame is taller than the picture, the height is fitted instead: for a square on
		// 1000x600 the frame is 600x600 at left 200.
		if (fh > h) {
			fh = h;
			fw = isRectangle ? h * 3 / 4 : h;
		}
		int left = (w - fw) / 2;
		int top = (h - fh) / 2;
		return new Rect(left, top, left + fw, top + fh);
	}

	/** a new bitmap of the part of the picture under the frame */
	public Bitmap cutPicture() {
		Rect frame = getFrame();
		// The crop goes into a new bitmap of the frame's size; the source picture is not changed.
		Bitmap cut = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
		new Canvas(cut).drawBitmap(picture, frame, new Rect(0, 0, frame.width(), frame.height()), null);
		return cut;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (picture == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The whole picture fits inside the view: for a 1080x1920 view and a 600x800 picture the
		// scale is min(1.8, 2.4)=1.8, the picture is drawn 1080x1440, and top is 240.
		float scale = Math.min((float) getWidth() / picture.getWidth(), (float) getHeight() / picture.getHeight());
		float left = (getWidth() - picture.getWidth() * scale) / 2;
		float top = (getHeight() - picture.getHeight() * scale) / 2;
		canvas.drawBitmap(picture, null, new RectF(left, top, left + picture.getWidth() * scale, top + picture.getHeight() * scale), null);

		Rect frame = getFrame();
		// The frame is mapped from picture pixels to view pixels with the same scale and offset as
		// the picture.
		RectF f = new RectF(left + frame.left * scale, top + frame.top * scale, left + frame.right * scale, top + frame.bottom * scale);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		// Four bands (above, below, left and right of the frame) dim everything outside it without
		// overlapping, so the dimming does not double.
		canvas.drawRect(0, 0, getWidth(), f.top, paint);
		canvas.drawRect(0, f.bottom, getWidth(), getHeight(), paint);
		canvas.drawRect(0, f.top, f.left, f.bottom, paint);
		canvas.drawRect(f.right, f.top, getWidth(), f.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		canvas.drawRect(f, paint);
	}
}
