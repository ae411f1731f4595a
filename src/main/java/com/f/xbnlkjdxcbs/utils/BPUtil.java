package com.f.xbnlkjdxcbs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The image code of the register and lost-password screens: draws a random code of letters and
 * digits, with noise lines, to a Bitmap; getCode() gives the text of the last one drawn.
 */
public class BPUtil {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int LENGTH = 4, WIDTH = 100, HEIGHT = 44, FONT = 28, LINES = 3;
	private static BPUtil bpUtil;

	private final Random random = new Random();
	private String code = "";

	public static BPUtil getInstance() {
		if (bpUtil == null) {
			bpUtil = new BPUtil();
		}
		return bpUtil;
	}

	/** The code in pixels of a 100x44 image. */
	public Bitmap createBitmap() {
		return draw(1f);
	}

	/** The code sized for the screen (the 100dp x 44dp image view). */
	public Bitmap createBitmap(Context context) {
		return draw(context.getResources().getDisplayMetrics().density);
	}

	public String getCode() {
		return code;
	}

	private Bitmap draw(float scale) {
		int w = (int) (WIDTH * scale), h = (int) (HEIGHT * scale);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();
		Bitmap bp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT * scale);
		paint.setFakeBoldText(true);
		float step = w / (LENGTH + 1f);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(randomColor());
			c.drawText(String.valueOf(code.charAt(i)), step * (i + 0.5f) + random.nextInt((int) (step / 2) + 1),
					h * 0.65f + random.nextInt((int) (h * 0.2f) + 1), paint);
		}
		paint.setStrokeWidth(scale);
		for (int i = 0; i < LINES; i++) {
			paint.setColor(randomColor());
			c.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h), paint);
		}
		return bp;
	}

	/** A dark colour, readable on the white ground. */
	private int randomColor() {
		return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
	}
}
