/*
 * Camera device stand-in: a Robolectric shadow of android.hardware.Camera, on Robolectric's ShadowCamera, with a back
 * camera (id 0, orientation 90) and a front one (id 1, orientation 270), zoom (max 30), autofocus that succeeds, and a
 * 4-argument takePicture that calls the shutter and then the JPEG callback with a real JPEG of the picture size.
 * Use it with @Config(shadows = CameraDevice.class).
 */
package device;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {

	@RealObject
	private Camera real;

	private static boolean busy;
	private static final Map<Integer, String> pictureSizes = new HashMap<Integer, String>();

	/** another app holds the cameras: opening one fails, as on a device, until this is set false */
	public static void setBusy(boolean held) {
		busy = held;
	}

	/** the picture sizes ("WxH,WxH") a camera offers instead of Robolectric's; null gives those back */
	public static void setPictureSizes(int cameraId, String sizes) {
		pictureSizes.put(cameraId, sizes);
	}

	private static void addCameras() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		addCameraInfo(1, front);
	}

	@Implementation
	protected static Camera open() {
		return open(0);
	}

	/** opening a camera starts from its default parameters, as a device does */
	@Implementation
	protected static Camera open(int cameraId) {
		if (busy)
			throw new RuntimeException("Fail to connect to camera service");
		addCameras();
		ReflectionHelpers.<Map<Integer, Camera.Parameters>>getStaticField(ShadowCamera.class, "cameraParameters").remove(cameraId);
		Camera camera = ShadowCamera.open(cameraId);
		if (pictureSizes.get(cameraId) != null)
			camera.getParameters().set("picture-size-values", pictureSizes.get(cameraId));
		return camera;
	}

	@Implementation
	protected static int getNumberOfCameras() {
		addCameras();
		return ShadowCamera.getNumberOfCameras();
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
		addCameras();
		ShadowCamera.getCameraInfo(cameraId, info);
	}

	/** Robolectric's defaults (4:3 sizes, focus auto, flash auto/on/off) and zoom */
	@Override
	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters p = super.getParameters();
		if (p.get("max-zoom") == null) {
			p.set("zoom-supported", "true");
			p.set("max-zoom", 30);
			p.set("zoom", 0);
		}
		return p;
	}

	@Override
	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (hasRequestedAutoFocus())
					invokeAutoFocusCallback(true, real);
			}
		});
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview,
			final Camera.PictureCallback jpeg) {
		final Camera.Size size = getParameters().getPictureSize();
		stopPreview();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (shutter != null)
					shutter.onShutter();
				if (jpeg != null)
					jpeg.onPictureTaken(picture(size.width, size.height), real);
			}
		});
	}

	/**
	 * what the sensor sees: a landscape JPEG of a scene (sky, sun, ground) that is upright once turned 90° clockwise,
	 * as for a phone held upright
	 */
	public static byte[] picture(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.translate(0, height);
		g.rotate(-Math.PI / 2);
		int w = height, h = width;
		g.setPaint(new GradientPaint(0, 0, new Color(70, 130, 200), 0, h * 2 / 3f, new Color(180, 210, 240)));
		g.fillRect(0, 0, w, h * 2 / 3);
		g.setColor(new Color(80, 140, 60));
		g.fillRect(0, h * 2 / 3, w, h - h * 2 / 3);
		g.setColor(new Color(255, 220, 90));
		g.fillOval(w * 2 / 3, h / 8, w / 5, w / 5);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
