package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for MuPDF's PageView (its page renderer is not rebuilt): a plain placeholder that shows
 * the page's number out of the page count. addHq/removeHq mark when the page is the settled one.
 */
public class PageView extends TextView {
	private boolean hq;

	public PageView(Context c) {
		super(c);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		setTextColor(Color.DKGRAY);
	}

	void setPage(int page, int count) {
		setText((page + 1) + " / " + count);
	}

	public void addHq() {
		hq = true;
	}

	public void removeHq() {
		hq = false;
	}
}
