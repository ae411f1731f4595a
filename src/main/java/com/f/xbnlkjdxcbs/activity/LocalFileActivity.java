/*
 * Lets the user walk the folders that LocalFileScanner finds under the external storage root, tick
 * book files, and send the ticked paths back to the caller. open() makes a folder current and
 * scans it on a background task. The scan result replaces the list only if that folder is still
 * current. Ticks are kept in chosen across folders, so a folder opened again shows its earlier
 * picks. Paths the caller passed in show ticked but disabled.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.SearchFileBean;
import com.f.xbnlkjdxcbs.utils.LocalFileScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks book files to import: browses the storage's folders that hold EPUB, PDF or TXT files
 * (LocalFileScanner) and returns the checked files as the string list "selectedFiles". The files
 * given in "selectedFiles" are on the shelf already: they show checked and can't be chosen again.
 */
public class LocalFileActivity extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * root is the top folder; back never climbs above it. dir is the folder last opened, and a
	 * finished scan is checked against it.
	 */
	private File root, dir;
	/**
	 * Filled once from the intent and never changed afterwards.
	 */
	private final Set<String> onShelf = new HashSet<String>();
	/**
	 * A LinkedHashSet, so the result lists paths in the order they were first ticked; unticking
	 * removes the path.
	 */
	private final Set<String> chosen = new LinkedHashSet<String>();
	/**
	 * The rows of the current folder, rebuilt on each scan; the adapter reads this list directly.
	 */
	private final List<SearchFileBean> files = new ArrayList<SearchFileBean>();
	private TextView title, empty;
	private final BaseAdapter adapter = new FileAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localfile_activity);
		// Null when the caller passes no list; then no row is disabled.
		ArrayList<String> given = getIntent().getStringArrayListExtra("selectedFiles");
		if (given != null) {
			onShelf.addAll(given);
		}
		title = (TextView) findViewById(R.id.localfile_path);
		empty = (TextView) findViewById(R.id.localfile_empty);
		findViewById(R.id.localfile_back).setOnClickListener(this);
		findViewById(R.id.localfile_import).setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.localfile_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		root = Environment.getExternalStorageDirectory();
		open(root);
	}

	private void open(final File folder) {
		dir = folder;
		// The root shows a fixed title; any other folder shows its own name.
		title.setText(folder.equals(root) ? "导入本地书" : folder.getName());
		new AsyncTask<Void, Void, List<LocalFileScanner.ScanFile>>() {
			@Override
			protected List<LocalFileScanner.ScanFile> doInBackground(Void... params) {
				return LocalFileScanner.scan(folder);
			}

			@Override
			protected void onPostExecute(List<LocalFileScanner.ScanFile> found) {
				// Compares references, not paths. A scan for a folder the user has already left,
				// or re-entered through a new File object, is dropped.
				if (folder != dir) {
					return;
				}
				files.clear();
				for (LocalFileScanner.ScanFile f : found) {
					SearchFileBean bean = new SearchFileBean();
					bean.setFile(f);
					// For example, a file ticked, left and then revisited is still in chosen, so
					// it shows ticked again.
					bean.setChecked(onShelf.contains(bean.getPath()) || chosen.contains(bean.getPath()));
					files.add(bean);
				}
				empty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchFileBean bean = files.get(position);
		// A folder row opens that folder instead of toggling.
		if (!bean.isFile()) {
			open(bean.getFile().file);
			return;
		}
		// Shelf paths never get here, because the adapter disables their rows.
		bean.setChecked(!bean.isChecked());
		if (bean.isChecked()) {
			chosen.add(bean.getPath());
		} else {
			chosen.remove(bean.getPath());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.localfile_back:
				onBackPressed();
				break;
			case R.id.localfile_import:
				// Only the newly chosen paths are returned, not the shelf ones; an empty list
				// still gives RESULT_OK.
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectedFiles", new ArrayList<String>(chosen)));
				finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back climbs one folder at a time until root, then leaves the screen.
		if (dir != null && !dir.equals(root)) {
			open(dir.getParentFile());
		} else {
			super.onBackPressed();
		}
	}

	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types, so a recycled row always has the layout of its kind: 1 for a file
			// (checkable), 0 for a folder.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return files.get(position).isFile() ? 1 : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			// A row is disabled only when its path is one the caller passed in.
			return !onShelf.contains(files.get(position).getPath());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchFileBean bean = files.get(position);
			// Inflates only without a recycled view; the view type ensures a recycled file row is
			// a CheckedTextView.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(bean.isFile() ? android.R.layout.simple_list_item_multiple_choice
						: android.R.layout.simple_list_item_1, parent, false);
			}
			TextView text = (TextView) convertView;
			if (bean.isFile()) {
				text.setText(bean.getName());
				((CheckedTextView) text).setChecked(bean.isChecked());
				text.setEnabled(isEnabled(position));
			} else {
				// A folder shows its name with getGetValidChildNumbers() in full-width
				// parentheses.
				text.setText(bean.getName() + "（" + bean.getGetValidChildNumbers() + "）");
			}
			return convertView;
		}
	}
}
