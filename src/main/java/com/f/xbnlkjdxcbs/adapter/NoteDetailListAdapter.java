/*
 * Binds a list of reading notes to list rows that show a shortened creation date, the selected
 * text and the note text, each row inside a swipe menu that holds a delete button. getView
 * inflates a row only when no recycled view is passed in, and keeps the row's child views in a
 * ViewHolder stored as the view's tag. It then fills that holder from the note at the given
 * position. A tap on delete closes the row's swipe menu and hands the position to the listener
 * given to SetOnItemClickListener, so the actual deletion is left to the caller.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.utils.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import java.util.List;

import rmkj.lib.read.db.RMReadingManager;
import rmkj.lib.read.db.RMReadingNote;

public class NoteDetailListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	List<RMReadingNote> list;
	private RMReadingManager dbManager;
	private boolean isSelf;
	private BitmapUtils bitmapUtils;

	public NoteDetailListAdapter(Context context, List<RMReadingNote> list,
			RMReadingManager manager) {
		this.context = context;
		this.list = list;
		this.dbManager = manager;

		mInflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	/**
	 * 获得数据源list长度
	 */
	public int getCount() {
		return list.size();
	}

	/**
	 * 获得指定索引的元素
	 */
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 获得指定索引的元素Id
	 */
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * Caches one row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	public class ViewHolder {
		public TextView lastTime;
		public TextView mContent;
		public ImageButton mDelete;
		public TextView mInput;
		private SwipeHorizontalMenuLayout sml;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.user_note_detail_item, parent,
					false);
			holder = new ViewHolder();
			holder.lastTime = (TextView) view.findViewById(R.id.item_time);
			holder.mContent = (TextView) view.findViewById(R.id.item_content);
			holder.mDelete = (ImageButton) view.findViewById(R.id.note_delete);
			holder.mInput = (TextView) view.findViewById(R.id.item_input);
			holder.sml = (SwipeHorizontalMenuLayout) view
					.findViewById(R.id.sml);
			view.setTag(holder);
		} else {
			// A recycled row already carries its holder as its tag, set when it was first
			// inflated.
			holder = (ViewHolder) view.getTag();
		}

		RMReadingNote model = list.get(position);
		String lastTime = model.createDate;
		// Keeps only the first 10 characters of the date text: a 19-character value keeps
		// characters 0 to 9, while values of 10 or fewer characters, empty or null, are shown
		// unchanged.
		if (!TextUtils.isEmpty(lastTime) && lastTime.length() > 10) {
			lastTime = lastTime.substring(0, 10);
		}

		holder.lastTime.setText(lastTime);
		holder.mContent.setText(model.selectText);
		holder.mInput.setText(model.noteText);
		// The anonymous listener can only capture a final local, and holder itself is reassigned
		// above, so a final copy is taken.
		final ViewHolder itemHolder = holder;
		// The listener is replaced on every bind, so a recycled row reports the position it shows
		// now, not the one it was inflated for.
		holder.mDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemHolder.sml.smoothCloseMenu();
				mItemClickListener.onItemClick(position);
			}
		});
		return view;
	}

	/**
	 * Receives delete taps. It is set only through SetOnItemClickListener.
	 */
	OnItemClickListener mItemClickListener;

	// create a interface
	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	public void SetOnItemClickListener(OnItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}

}
