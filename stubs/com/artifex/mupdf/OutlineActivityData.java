package com.artifex.mupdf;

/**
 * Stand-in for MuPDF's OutlineActivityData (MuPDF is not served): the outline of the open document,
 * shared between the reader and its menu. get() makes an empty one after set(null).
 */
public class OutlineActivityData {
	public OutlineItem[] items;
	private static OutlineActivityData singleton;

	public static void set(OutlineActivityData d) {
		singleton = d;
	}

	public static OutlineActivityData get() {
		if (singleton == null) {
			singleton = new OutlineActivityData();
		}
		return singleton;
	}
}
