package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for AndroidPdfViewer's PDFView, a renderer over native pdfium (not rebuilt: pdfium has no
 * build for this JVM). It reads the real file with PDFBox and shows one placeholder page at a time
 * ("page / count"); a fling along the swipe direction turns the page and the scroll handle picks one.
 * It calls loadComplete with the page count, then onPageChanged for the first page shown and for each
 * change. A file that can't be read is logged and nothing is shown. Annotation rendering, spacing and
 * fit policy have no effect on the placeholder pages; onPageError is never called, as no page is rendered.
 */
public class PDFView extends FrameLayout {
	private static final String TAG = "PDFView";
	private final TextView pageView;
	private final GestureDetector gestures;
	private DefaultScrollHandle scrollHandle;
	private OnPageChangeListener onPageChange;
	private boolean swipeHorizontal;
	private int pageCount;
	private int currentPage = -1;

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pageView = new TextView(context);
		pageView.setGravity(Gravity.CENTER);
		pageView.setBackgroundColor(Color.WHITE);
		pageView.setTextColor(Color.DKGRAY);
		addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float v = swipeHorizontal ? velocityX : velocityY;
				if (Math.abs(v) > Math.abs(swipeHorizontal ? velocityY : velocityX)) {
					jumpTo(v < 0 ? currentPage + 1 : currentPage - 1);
				}
				return true;
			}
		});
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** Shows the page, kept within the document. */
	public void jumpTo(int page) {
		if (pageCount == 0) {
			return;
		}
		page = Math.max(0, Math.min(page, pageCount - 1));
		if (page == currentPage) {
			return;
		}
		currentPage = page;
		pageView.setText((page + 1) + " / " + pageCount);
		if (scrollHandle != null) {
			scrollHandle.setPage(page, pageCount);
		}
		if (onPageChange != null) {
			onPageChange.onPageChanged(page, pageCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	private void load(Configurator c) {
		int count;
		try (PDDocument doc = PDDocument.load(c.file)) {
			count = doc.getNumberOfPages();
		} catch (IOException e) {
			Log.e(TAG, "load pdf error", e);
			return;
		}
		pageCount = count;
		currentPage = -1;
		onPageChange = c.onPageChange;
		swipeHorizontal = c.swipeHorizontal;
		if (c.scrollHandle != null) {
			scrollHandle = c.scrollHandle;
			scrollHandle.setupLayout(this, swipeHorizontal);
		}
		if (c.onLoad != null) {
			c.onLoad.loadComplete(count);
		}
		jumpTo(c.defaultPage);
	}

	public class Configurator {
		private final File file;
		private int defaultPage;
		private OnPageChangeListener onPageChange;
		private OnLoadCompleteListener onLoad;
		private DefaultScrollHandle scrollHandle;
		private boolean swipeHorizontal;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			onPageChange = listener;
			return this;
		}

		public Configurator enableAnnotationRendering(boolean annotationRendering) {
			return this;
		}

		public Configurator onLoad(OnLoadCompleteListener listener) {
			onLoad = listener;
			return this;
		}

		public Configurator scrollHandle(DefaultScrollHandle handle) {
			scrollHandle = handle;
			return this;
		}

		public Configurator onPageError(OnPageErrorListener listener) {
			return this;
		}

		public Configurator swipeHorizontal(boolean horizontal) {
			swipeHorizontal = horizontal;
			return this;
		}

		public Configurator spacing(int spacing) {
			return this;
		}

		public Configurator pageFitPolicy(FitPolicy policy) {
			return this;
		}

		public void load() {
			PDFView.this.load(this);
		}
	}
}
