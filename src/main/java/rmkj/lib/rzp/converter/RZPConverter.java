package rmkj.lib.rzp.converter;

import rmkj.lib.rzp.exception.RZPException;

/**
 * Stand-in for the maker's RZP packer. RZP is the maker's closed container format; it is not
 * implemented here, so every conversion is refused.
 */
public class RZPConverter {
	public static void zip2rzp(String zipPath, String rzpPath, String tmpFolder) throws RZPException {
		throw new RZPException("不支持RZP格式: " + zipPath);
	}
}
