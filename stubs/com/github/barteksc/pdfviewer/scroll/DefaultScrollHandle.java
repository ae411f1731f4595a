package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * Stand-in for AndroidPdfViewer's DefaultScrollHandle (see PDFView): a small box on the paging edge
 * that shows the page number and moves along the edge with the page; dragging it picks a page.
 */
public class DefaultScrollHandle extends TextView {
	private PDFView pdfView;
	private boolean horizontal;

	public DefaultScrollHandle(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setPadding(16, 8, 16, 8);
	}

	/** Called by PDFView once the file is read. */
	public void setupLayout(PDFView view, boolean swipeHorizontal) {
		pdfView = view;
		horizontal = swipeHorizontal;
		view.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, horizontal ? Gravity.BOTTOM | Gravity.LEFT : Gravity.TOP | Gravity.RIGHT));
	}

	/** Called by PDFView when the page shown changes. */
	public void setPage(int page, int count) {
		setText(String.valueOf(page + 1));
		float f = count > 1 ? page / (float) (count - 1) : 0;
		if (horizontal) {
			setTranslationX(f * Math.max(0, pdfView.getWidth() - getWidth()));
		} else {
			setTranslationY(f * Math.max(0, pdfView.getHeight() - getHeight()));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pdfView == null || pdfView.getWidth() == 0 || pdfView.getHeight() == 0) {
			return false;
		}
		float f = horizontal ? (getLeft() + getTranslationX() + event.getX()) / pdfView.getWidth()
				: (getTop() + getTranslationY() + event.getY()) / pdfView.getHeight();
		pdfView.jumpTo((int) (f * pdfView.getPageCount()));
		return true;
	}
}
