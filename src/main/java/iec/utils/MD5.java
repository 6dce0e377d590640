/*
 * Computes MD5 digests as lowercase hex, either over a string's UTF-8 bytes or over a file read in
 * 8 KB blocks; on any failure both methods return "" instead of throwing.
 */
package iec.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static String toHex(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		// Masking with 0xff stops negative bytes from sign-extending, and %02x pads each byte to
		// two characters, so a 16-byte digest gives 32 characters.
		for (byte b : digest)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	public static String md5sumString(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String md5sumFile(String path) {
		InputStream is = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			is = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1)
				md.update(buffer, 0, len);
			return toHex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on success and on failure alike; an error while closing is
			// ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return "";
	}
}
