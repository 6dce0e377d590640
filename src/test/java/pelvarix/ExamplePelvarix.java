/*
 * Prints pelvarix's device facts, the stored GUID and one AES result under Robolectric; the test
 * has no assertions, so it fails only if a call throws.
 */
package pelvarix;

import android.content.Context;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Example: pelvarix's device facts, GUID and AES (mvn -q test -Dtest=ExamplePelvarix). */
@RunWith(RobolectricTestRunner.class)
public class ExamplePelvarix {

	@Test
	public void run() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		System.out.println("sdk version:      " + DeviceInfo.getSdkVersion(ctx));
		System.out.println("sim ready:        " + DeviceInfo.isSimReady(ctx));
		System.out.println("has camera:       " + DeviceInfo.hasCamera(ctx));
		System.out.println("android id:       " + DeviceInfo.getAndroidId(ctx));
		System.out.println("device unique id: " + DeviceInfo.getDeviceUniqueId(ctx));
		System.out.println("stored guid:      " + GuidStorage.loadGuid());
		// The key is passed as Base64 of 16 ASCII bytes, the only length that AesCipher accepts.
		String key = Base64.getEncoder().encodeToString("0123456789abcdef".getBytes("UTF-8"));
		System.out.println("aes(" + key + ", hello): " + AesCipher.encryptToBase64(key, "hello"));
	}
}
