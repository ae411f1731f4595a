package rmkj.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Bitmap helpers for covers.
 */
public class RMBitmapUtil {

	/**
	 * Decodes the stream and scales the image down, keeping its aspect, to fit maxWidth x maxHeight.
	 * A smaller image is returned as decoded; an undecodable stream gives null.
	 */
	public static Bitmap resizeBitmap(InputStream in, int maxWidth, int maxHeight) {
		Bitmap bmp = BitmapFactory.decodeStream(in);
		if (bmp == null || (bmp.getWidth() <= maxWidth && bmp.getHeight() <= maxHeight)) {
			return bmp;
		}
		float scale = Math.min(1f * maxWidth / bmp.getWidth(), 1f * maxHeight / bmp.getHeight());
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
				Math.max(1, Math.round(bmp.getHeight() * scale)), true);
		if (scaled != bmp) {
			bmp.recycle();
		}
		return scaled;
	}

	public static boolean saveBitmapToFile(Bitmap bmp, Bitmap.CompressFormat format, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bmp.compress(format, 90, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			RMFileUtil.closeCloseable(out);
		}
	}
}
