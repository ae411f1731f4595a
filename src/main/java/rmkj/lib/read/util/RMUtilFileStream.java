package rmkj.lib.read.util;

import java.io.IOException;
import java.io.InputStream;

import rmkj.lib.utils.RMFileUtil;

public class RMUtilFileStream {
	/**
	 * Reads the whole stream as text in the given charset and closes it.
	 */
	public static String getTextFromFile(InputStream in, String charset) throws IOException {
		return new String(RMFileUtil.readFileByStream(in), charset);
	}
}
