/*
 * Lists reading notes read once from the shared RMReadController.GLOBAL_DATA.dbManager when the
 * adapter is built. Each row shows the selected text, creation date and note text. Tapping a row
 * passes the note's spine, page within the spine and total pages in the spine to OnNoteGo. The
 * delete button removes the note from both the in-memory list and the database before refreshing.
 * The list is not re-read later, so it holds the notes present at construction minus deletions
 * made here.
 */
package rmkj.android.ggebook.reading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.f.xbnlkjdxcbs.R;

import java.util.List;

import rmkj.lib.read.RMReadController;
import rmkj.lib.read.db.RMReadingNote;

public class DocumentNoteAdapter extends BaseAdapter {

	private Context context;
	private List<RMReadingNote> noteLists;
	private OnNoteGo listener;
	

	public DocumentNoteAdapter(Context context,OnNoteGo listener) {
		this.context = context;
		this.listener = listener;
		noteLists = RMReadController.GLOBAL_DATA.dbManager.getNotes();

	}

	@Override
	public int getCount() {
		return noteLists.size();
	}

	@Override
	public Object getItem(int position) {
		return noteLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RMReadingNote note = noteLists.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.reading_ad_menu_note, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.menu_note_tv_content);
			holder.createDate = (TextView) convertView.findViewById(R.id.menu_note_tv_createdate);
			holder.note = (TextView) convertView.findViewById(R.id.menu_note_tv_note);
			holder.close = (ImageView) convertView.findViewById(R.id.delete_note);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The in-memory entry is removed first so the refresh below already drops the row;
				// the database delete goes by the note's id, not by position.
				noteLists.remove(position);
				RMReadController.GLOBAL_DATA.dbManager.deleteNote(note.noteID);
				notifyDataSetChanged();
				Toast.makeText(context, "删除笔记成功", Toast.LENGTH_SHORT).show();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Arguments follow the OnNoteGo order: spine index, page within that spine, then
				// total pages in that spine.
				listener.goNote(note.spine, note.pageInSpine, note.totalInSpine);
			}
		});
		
		
		holder.content.setText(note.selectText);
		holder.createDate.setText(note.createDate);
		holder.note.setText(note.noteText);
		return convertView;
	}

	/**
	 * Holds the row's views found on first inflation so recycled rows can be rebound without
	 * lookups.
	 */
	class ViewHolder {

		TextView content;
		TextView createDate;
		TextView note;
		ImageView go;
		ImageView close;
	}
	
	
	/**
	 * Implemented by the screen that owns the list, so a tapped note can move the reader to its
	 * location.
	 */
	public interface OnNoteGo{
		public void goNote(int spine, int spinePage,int totalPage);
	}
}
