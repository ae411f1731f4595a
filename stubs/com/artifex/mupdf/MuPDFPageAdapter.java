package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Stand-in for MuPDF's MuPDFPageAdapter (MuPDF is not served): one placeholder PageView for each
 * page of the core, then the listener's ending page when it has one.
 */
public class MuPDFPageAdapter extends BaseAdapter {
	/** Handed in by the reader: a page shown after the document's last one, such as a trial's end. */
	public interface MuPDFPageAdapterListener {
		boolean hasEndingPage();

		View getEndingPage();
	}

	private final Context mContext;
	private final MuPDFCore mCore;
	private final MuPDFPageAdapterListener mListener;

	public MuPDFPageAdapter(Context c, MuPDFCore core, MuPDFPageAdapterListener listener) {
		mContext = c;
		mCore = core;
		mListener = listener;
	}

	public int getCount() {
		return mCore.countPages() + (mListener.hasEndingPage() ? 1 : 0);
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == mCore.countPages()) {
			return mListener.getEndingPage();
		}
		PageView pageView = convertView instanceof PageView ? (PageView) convertView : new PageView(mContext);
		pageView.setPage(position, mCore.countPages());
		return pageView;
	}
}
