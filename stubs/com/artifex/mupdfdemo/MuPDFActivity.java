package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.ReaderView;

/**
 * Stand-in for MuPDF's demo viewer Activity (not served): opens the PDF whose path is the intent's
 * data in a ReaderView of placeholder pages; a file that can't be opened, or that needs a password,
 * gives a toast and closes the screen.
 */
public class MuPDFActivity extends Activity implements MuPDFPageAdapter.MuPDFPageAdapterListener {
	private MuPDFCore core;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			core = new MuPDFCore(getIntent().getData().getPath());
		} catch (Exception e) {
			core = null;
		}
		if (core == null || core.needsPassword()) {
			Toast.makeText(this, "Cannot open document", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		ReaderView view = new ReaderView(this);
		view.setAdapter(new MuPDFPageAdapter(this, core, this));
		setContentView(view);
	}

	public boolean hasEndingPage() {
		return false;
	}

	public View getEndingPage() {
		return null;
	}

	@Override
	protected void onDestroy() {
		if (core != null) {
			core.onDestroy();
		}
		super.onDestroy();
	}
}
