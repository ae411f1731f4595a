package com.github.barteksc.pdfviewer.listener;

/** Stand-in for AndroidPdfViewer's listener (see PDFView): told the zero-based page shown, on each change. */
public interface OnPageChangeListener {
	void onPageChanged(int page, int pageCount);
}
