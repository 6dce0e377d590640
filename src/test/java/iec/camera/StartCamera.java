/*
 * Starts the camera screen once and lays the preview under the drawn view tree, so the saved
 * picture shows what a person would see. Permissions and a location fix are set first, and the run
 * waits for the city lookup. It then picks category 8 and moves to its second page. The view tree
 * is drawn to one bitmap. A camera picture, turned a quarter turn, is drawn first into the
 * surface's on-screen rectangle, and the views are drawn over it. The texts are printed after the
 * file is written, and the activity and server are shut down last.
 */
package iec.camera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import device.CameraDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start: the camera screen with the backend stand-in, a position near Tokyo and the camera device
 * stand-in; picks the weather overlays, writes the screen to target/start/camera.png and prints the texts on it.
 * Run: mvn -q test -Dtest=StartCamera
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCamera {

	@Test
	public void start() throws Exception {
		// Copies the wall clock into the test clock, so times shown on the overlay read the real
		// current time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		BackendServer server = BackendServer.start();
		CameraJobsTest.grantManifestPermissions();
		CameraJobsTest.setFix(35.66, 139.70);
		ActivityController<IecCameraActivity> controller = Robolectric.buildActivity(IecCameraActivity.class).setup();
		final IecCameraActivity act = controller.get();
		CameraJobsTest.showSurface(act.mainView.cameraSurface);
		iec.utils.UtilsJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The city field holds "location" until the lookup for the fix has answered.
				return !act.mainView.city.equals("location");
			}
		});
		CameraJobsTest.pickCategory(act, 8);
		// Moves to the second page without animation; idling lets the change lay out before
		// drawing.
		CameraJobsTest.pager(act).setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();

		// Android's part: the surface has drawn its first frame, so the view tree leaves a hole there, and the
		// camera's preview frames show through it, under the views
		View screen = act.getWindow().getDecorView();
		IECCameraSurFace surface = act.mainView.cameraSurface;
		ReflectionHelpers.setField(SurfaceView.class, surface, "mDrawFinished", true);
		Bitmap views = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(views));
		// The picture is asked for as height by width, because a quarter turn makes it match the
		// portrait surface; for a 540x960 surface, a 960x540 picture turns to 540x960.
		byte[] jpeg = CameraDevice.picture(surface.getHeight(), surface.getWidth());
		Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		Matrix rotate = new Matrix();
		rotate.postRotate(90);
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		// Drawn before the views, so every view is painted over the preview; a null source
		// rectangle scales the whole frame into the surface's visible rectangle.
		canvas.drawBitmap(Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), rotate, true), null, visible(surface), null);
		canvas.drawBitmap(views, 0, 0, null);
		File out = new File("target/start/camera.png");
		out.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(out);
		shot.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();

		System.out.println("Deco View Camera: " + shot.getWidth() + "x" + shot.getHeight() + " screen written to " + out.getPath());
		System.out.println("preview " + surface.getWidth() + "x" + surface.getHeight() + ", overlay category "
				+ act.mainView.category_index + ", pages " + act.mainView.myFragmentViewpager.mould_tap);
		printTexts(screen);
		controller.pause().stop().destroy();
		server.stop();
	}

	static Rect visible(View v) {
		// The surface's place on screen, clipped by its parents.
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		return r;
	}

	/** the texts a person sees: shown TextViews inside the screen */
	static void printTexts(View v) {
		Rect r = new Rect();
		// Skips hidden views and views wholly off screen, along with all their children.
		if (!v.isShown() || !v.getGlobalVisibleRect(r))
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// A view with no id is printed with an empty name.
			String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
			System.out.println("  text " + id + " at " + r.left + "," + r.top + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
