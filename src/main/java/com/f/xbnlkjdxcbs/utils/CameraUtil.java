package com.f.xbnlkjdxcbs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes a photo file to a Bitmap small enough for the avatar preview. */
public class CameraUtil {
	private static final int MAX_SIDE = 400;

	/** The image at path, sampled down by powers of two until its longer side is at most 400 px. */
	public static Bitmap fitSizeImg(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
