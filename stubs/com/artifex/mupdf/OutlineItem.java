package com.artifex.mupdf;

/**
 * Stand-in for MuPDF's outline entry (MuPDF is not served): one table-of-contents line of a PDF,
 * with its depth (0 for the top level), its title and its zero-based page, -1 when it points at no page.
 */
public class OutlineItem {
	public final int level;
	public final String title;
	public final int page;

	OutlineItem(int level, String title, int page) {
		this.level = level;
		this.title = title;
		this.page = page;
	}
}
