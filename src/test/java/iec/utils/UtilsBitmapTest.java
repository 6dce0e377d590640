/*
 * Checks the bitmap helpers with real image data: a bitmap is saved as JPEG and as PNG and read
 * back, a saved photo is scaled down, a bitmap is rebuilt from a stream that arrives in two
 * pieces, and a laid-out view is captured without being saved.
 */
package iec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		// Neither subfolder exists yet under the temporary root, so the later decodes succeed only
		// if the saves created them.
		String jpg = new File(tmp.getRoot(), "DecoView/a.jpg").getPath();
		String png = new File(tmp.getRoot(), "icons/a.png").getPath();
		assertTrue(UtilsBitmap.saveBitmapToSd(bit, jpg));
		assertTrue(UtilsBitmap.saveBitmapToSdPNG(bit, png));

		BitmapFactory.Options o = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the header, so outMimeType shows that JPEG data was
		// written, even though decodeFile returns no bitmap here.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(jpg, o);
		assertEquals("image/jpeg", o.outMimeType);
		Bitmap back = BitmapFactory.decodeFile(png);
		assertEquals(80, back.getWidth());
		// PNG is lossless, so the pixel comes back exactly red; JPEG may shift colours, so only
		// the PNG file is checked pixel by pixel.
		assertEquals(Color.RED, back.getPixel(10, 10));

		// The test expects the result to be at most 30 pixels tall and to keep the 80:60 shape
		// within 0.1; for example, 40×30 gives 1.33.
		Bitmap small = UtilsPhoto.getPhoto(jpg, 0, 0, 30);
		assertTrue(small.getHeight() <= 30);
		assertEquals(80f / 60f, (float) small.getWidth() / small.getHeight(), 0.1f);
		assertNull(UtilsPhoto.getPhoto((String) null, 0, 0, 30));
	}

	@Test
	public void aStreamIsReadToItsEnd() {
		Bitmap bit = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		// Seeded random noise keeps the PNG from shrinking to a few bytes, so its data really
		// spans both halves of the stream.
		Random r = new Random(7);
		for (int y = 0; y < 60; y++)
			for (int x = 0; x < 80; x++)
				bit.setPixel(x, y, 0xff000000 | r.nextInt(0xffffff));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] b = png.toByteArray();
		// A SequenceInputStream read never crosses the seam, so one short read returns only the
		// first half; a correct last pixel shows the whole stream was read.
		InputStream network = new SequenceInputStream(new ByteArrayInputStream(b, 0, b.length / 2),
				new ByteArrayInputStream(b, b.length / 2, b.length - b.length / 2));
		Bitmap back = UtilsBitmap.getISBitmap(network);
		assertEquals(bit.getPixel(79, 59), back.getPixel(79, 59));
	}

	@Test
	public void aScreenShotWithoutAPathIsTakenAndNotSaved() {
		View v = new View(RuntimeEnvironment.getApplication());
		v.setBackgroundColor(Color.RED);
		// layout gives the detached view a 40×30 size; with a null path the capture is still
		// expected to come back, 40 pixels wide.
		v.layout(0, 0, 40, 30);
		assertEquals(40, UtilsBitmap.saveScreenShot(v, 0, 0, 0, 0, null).getWidth());
	}
}
