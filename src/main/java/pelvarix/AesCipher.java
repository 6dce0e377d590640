/*
 * Encrypts text with AES in CBC mode and PKCS7 padding: encryptToBase64 decodes the Base64 key,
 * passes it with the text's platform-default-charset bytes to encryptAes, and returns the
 * ciphertext as Base64 without line breaks.
 */
package pelvarix;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Contains the AES encryptor. */
public class AesCipher {

  /** Returns AES/CBC/PKCS7Padding encrypted string in Base64 format. */
  public static String encryptToBase64(String key, String plainText) throws Exception {
    final byte[] encrypted = encryptAes(Base64.decode(key, Base64.DEFAULT), plainText.getBytes());
    return Base64.encodeToString(encrypted, Base64.NO_WRAP);
  }

  /** Returns AES/CBC/PKCS7Padding encrypted data. */
  public static byte[] encryptAes(byte[] seed, byte[] data) throws Exception {
    // Only a 16-byte key (AES-128) is accepted, so the Base64 key must decode to exactly 16 bytes;
    // any other length fails here before a cipher is created.
    if (seed.length != 16) {
      throw new IllegalArgumentException("Key length should be 16.");
    }

    final SecretKeySpec key = new SecretKeySpec(seed, "AES");
    final byte[] IV = new byte[16];
    Arrays.fill(IV, (byte) 0x00);
    final IvParameterSpec seq = new IvParameterSpec(IV);
    final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
    cipher.init(Cipher.ENCRYPT_MODE, key, seq);
    return cipher.doFinal(data);
  }
}
