/*
 * RecyclerView adapter for a list of reading notes, showing each note's date (cut to 10
 * characters) and selected text in the user_note_detail_item row layout. onCreateViewHolder
 * inflates a row and the ViewHolder looks up its views once. onBindViewHolder fills the row and
 * wires its delete button to the registered listener. remove(model) drops a note from the shared
 * list and animates only that row away.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import rmkj.lib.read.db.RMReadingNote;

public class NoteItemListAdapter extends
		RecyclerView.Adapter<NoteItemListAdapter.ViewHolder> {
	/**
	 * Static, so every instance shares it and each construction overwrites it. Storing the
	 * application context keeps no activity referenced.
	 */
	private static Context mContext;
	private List<RMReadingNote> list;
	private BitmapUtils bitmapUtil;

	public NoteItemListAdapter(Context context, List<RMReadingNote> data) {
		NoteItemListAdapter.mContext = context.getApplicationContext();
		this.list = data;
		bitmapUtil = new BitmapUtils(context);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	OnItemClickListener mItemClickListener;

	// create a interface
	public interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}

	public void SetOnItemClickListener(OnItemClickListener itemClickListener) {
		mItemClickListener = itemClickListener;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		RMReadingNote model = list.get(position);
		String lastTime = model.createDate;
		if (!TextUtils.isEmpty(lastTime) && lastTime.length() > 10) {
			lastTime = lastTime.substring(0, 10);
		}

		holder.lastTime.setText(lastTime);
		holder.mContent.setText(model.selectText);

		// The click handler is attached only if a listener is already registered when the row is
		// bound. Rows bound earlier get one only when they are bound again.
		if (mItemClickListener != null) {
			holder.mDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports the holder's current adapter position.
					int current = holder.getAdapterPosition();
					// NO_POSITION comes back while the item is being removed or the adapter has
					// pending changes, and such clicks are dropped.
					if (current != RecyclerView.NO_POSITION) {
						mItemClickListener.onItemClick(holder.mDelete, current);
					}
				}
			});
		}
	}

	/**
	 * Holds only the most recently inflated row and is overwritten on each creation.
	 */
	private View mView;

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		mView = View.inflate(parent.getContext(),
				R.layout.user_note_detail_item, null);
		return new ViewHolder(mView);
	}

	/**
	 * The delete view is typed as ImageView. Since ImageButton extends ImageView, this cast works
	 * for the same layout that NoteDetailListAdapter reads as an ImageButton.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		private TextView lastTime;
		private TextView mContent;
		private ImageView mDelete;

		public ViewHolder(View view) {
			super(view);
			lastTime = (TextView) view.findViewById(R.id.item_time);
			mContent = (TextView) view.findViewById(R.id.item_content);
			mDelete = (ImageView) view.findViewById(R.id.note_delete);
		}
	}

	/**
	 * indexOf matches by equals and finds the first match. That index is used both to remove the
	 * note and to tell the RecyclerView which single row to animate out.
	 */
	public void remove(RMReadingNote model) {
		int position = list.indexOf(model);
		list.remove(position);
		notifyItemRemoved(position);
	}

}
