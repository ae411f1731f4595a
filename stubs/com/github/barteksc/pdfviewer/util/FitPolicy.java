package com.github.barteksc.pdfviewer.util;

/** Stand-in for AndroidPdfViewer's page fit policy (see PDFView); the placeholder pages always fill the view. */
public enum FitPolicy {
	BOTH
}
