package com.artifex.mupdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Stand-in for MuPDF's ReaderView, the native-rendered page pager (not served; a renderer is not
 * rebuilt). It shows one page view of its adapter at a time, turns the page on a horizontal fling,
 * and scales the page on a pinch or setScale. When layout brings a new page in, it calls
 * onUnsettle with the page left (the index is already the new one), then onSettle with the new page.
 */
public class ReaderView extends AdapterView<Adapter>
		implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleGestureDetector;
	private Adapter mAdapter;
	private int mCurrent;
	private View mChild;
	private int mChildIndex = -1;
	private float mScale = 1;

	public ReaderView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, this);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	public int getDisplayedViewIndex() {
		return mCurrent;
	}

	/** An index outside the document is ignored. */
	public void setDisplayedViewIndex(int i) {
		if (mAdapter != null && i >= 0 && i < mAdapter.getCount()) {
			mCurrent = i;
			requestLayout();
		}
	}

	public void moveToNext() {
		setDisplayedViewIndex(mCurrent + 1);
	}

	public void moveToPrevious() {
		setDisplayedViewIndex(mCurrent - 1);
	}

	public void setScale(float scale) {
		mScale = scale;
		if (mChild != null) {
			mChild.setScaleX(scale);
			mChild.setScaleY(scale);
		}
	}

	public void destroy() {
		removeAllViewsInLayout();
		mChild = null;
		mAdapter = null;
	}

	protected void onSettle(View v) {
	}

	protected void onUnsettle(View v) {
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrent = 0;
		mChildIndex = -1;
		removeAllViewsInLayout();
		mChild = null;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mChild;
	}

	@Override
	public void setSelection(int position) {
		setDisplayedViewIndex(position);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		if (mChildIndex != mCurrent) {
			View old = mChild;
			mChild = mAdapter.getView(mCurrent, null, this);
			mChildIndex = mCurrent;
			if (old != null) {
				onUnsettle(old);
				removeViewInLayout(old);
			}
			addViewInLayout(mChild, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
			setScale(mScale);
			onSettle(mChild);
		}
		int w = right - left, h = bottom - top;
		mChild.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		mChild.layout(0, 0, w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleGestureDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			if (velocityX < 0) {
				moveToNext();
			} else {
				moveToPrevious();
			}
		}
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	public boolean onScale(ScaleGestureDetector detector) {
		setScale(mScale * detector.getScaleFactor());
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
