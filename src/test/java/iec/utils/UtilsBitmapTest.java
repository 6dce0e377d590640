package iec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsBitmapTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bitmapsGoToFilesAndComeBackWithinTheLimits() {
		Bitmap bit = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bit.eraseColor(Color.RED);
		String jpg = new File(tmp.getRoot(), "DecoView/a.jpg").getPath();
		String png = new File(tmp.getRoot(), "icons/a.png").getPath();
		assertTrue(UtilsBitmap.saveBitmapToSd(bit, jpg));
		assertTrue(UtilsBitmap.saveBitmapToSdPNG(bit, png));

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(jpg, o);
		assertEquals("image/jpeg", o.outMimeType);
		Bitmap back = BitmapFactory.decodeFile(png);
		assertEquals(80, back.getWidth());
		assertEquals(Color.RED, back.getPixel(10, 10));

		Bitmap small = UtilsPhoto.getPhoto(jpg, 0, 0, 30);
		assertTrue(small.getHeight() <= 30);
		assertEquals(80f / 60f, (float) small.getWidth() / small.getHeight(), 0.1f);
	}
}
