package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for AndroidPdfViewer's listener (see PDFView): a page that fails to render. The stand-in
 * renders no page, so it never calls it.
 */
public interface OnPageErrorListener {
	void onPageError(int page, Throwable t);
}
