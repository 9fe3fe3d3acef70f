package tw.org.miroria.android.AudioBible;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names of saved recordings: the MD5 of the address, and the suffix every saved file carries.
 */
public class DCSTools {

	public static String subNencCase = ".nenc";

	/** 32 lowercase hex digits. */
	public static String getMD5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
