package mars.InsunAndroid;

import java.security.MessageDigest;

/**
 * Cache file names are the MD5 of the URL they were fetched from.
 */
public class MD5 {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** 32 lower-case hex digits; "" only if MD5 is missing from the platform. */
	public static String getMD5(byte[] source) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(source);
			char[] str = new char[md.length * 2];
			for (int i = 0; i < md.length; i++) {
				str[i * 2] = HEX[(md[i] >>> 4) & 0xf];
				str[i * 2 + 1] = HEX[md[i] & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
