package rmkj.lib.utils;

import org.readium.sdk.android.launcher.read.readutil.MD5;

/**
 * MD5 of a string as 32 lower-case hex digits; the Yz reader's MD5 does the work.
 */
public class RMMD5 {
	public static String getMD5(String s) {
		return MD5.getMD5(s);
	}
}
