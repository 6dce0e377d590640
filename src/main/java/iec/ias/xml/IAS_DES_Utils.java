package iec.ias.xml;

import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The foo/fookey pair of the coin calls: fookey is random, foo is fookey encrypted with DES under the call's key.
 */
public class IAS_DES_Utils {

	/**
	 * fookey uses only digits and lowercase letters.
	 */
	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

	/**
	 * @return {foo, fookey}; foo is "" when the encryption fails
	 */
	public static String[] generateIASEncryptStr(String key, int length) {
		Random random = new Random();
		StringBuilder fookey = new StringBuilder();
		for (int i = 0; i < length; i++)
			fookey.append(CHARS.charAt(random.nextInt(CHARS.length())));
		StringBuilder foo = new StringBuilder();
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// The key's UTF-8 bytes are cut or zero-padded to the 8 bytes DES takes. A 5-byte key
			// gets three zero bytes.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES"));
			for (byte b : cipher.doFinal(fookey.toString().getBytes("UTF-8")))
				foo.append(String.format("%02x", b & 0xff));
		} catch (Exception e) {
			e.printStackTrace();
			// Cleared so that a partly built foo is never returned.
			foo.setLength(0);
		}
		return new String[] { foo.toString(), fookey.toString() };
	}
}
