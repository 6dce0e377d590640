/*
 * Tests pelvarix's GUID storage, the device unique id built on it, the Config switch that turns
 * device identifiers off, and AES encryption to Base64. tearDown resets that static switch so that
 * it does not carry into the next test.
 */
package pelvarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PelvarixTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		Config.disableDeviceIdentifiers = false;
	}

	@Test
	public void guidIsSavedAndServedAsTheDeviceUniqueId() {
		// No GUID is stored at first; the expected value is null, not an empty string.
		assertNull(GuidStorage.loadGuid());
		GuidStorage.saveGuid("guid-1");
		assertEquals("guid-1", GuidStorage.loadGuid());
		assertEquals("guid-1", DeviceInfo.getDeviceUniqueId(ctx));

		// An empty stored GUID counts as none: a new non-empty id is made, saved, and returned
		// again on the next call.
		GuidStorage.saveGuid("");
		String made = DeviceInfo.getDeviceUniqueId(ctx);
		assertFalse(made.isEmpty());
		assertEquals(made, GuidStorage.loadGuid());
		assertEquals(made, DeviceInfo.getDeviceUniqueId(ctx));

		Config.disableDeviceIdentifiers = true;
		// With identifiers disabled the id is null, even though a GUID is stored.
		assertNull(DeviceInfo.getDeviceUniqueId(ctx));
	}

	@Test
	public void aesToBase64MatchesTheJvmsAesWithAZeroIv() throws Exception {
		byte[] key = "0123456789abcdef".getBytes("UTF-8");
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The expected bytes come from the JVM's own AES in CBC mode with PKCS5 padding and a
		// 16-byte zero IV; the helper must match them.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		byte[] expected = c.doFinal("hello".getBytes("UTF-8"));

		String got = AesCipher.encryptToBase64(Base64.getEncoder().encodeToString(key), "hello");
		assertArrayEquals(expected, Base64.getDecoder().decode(got));
		// The Base64 text must carry no line breaks.
		assertFalse(got.contains("\n"));

		try {
			// Only the length matters here: a 15-byte key must be refused with this exact message.
			AesCipher.encryptToBase64(Base64.getEncoder().encodeToString(new byte[15]), "hello");
			fail("15-byte key accepted");
		} catch (IllegalArgumentException e) {
			assertEquals("Key length should be 16.", e.getMessage());
		}
	}
}
