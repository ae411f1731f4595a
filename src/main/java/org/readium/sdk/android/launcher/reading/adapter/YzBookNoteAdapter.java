/*
 * Feeds a list of reading notes to a list view, one row per note. Each row shows the quoted
 * passage, its creation time and, when present, the remark prefixed with 注:. Rows are recycled
 * through a holder kept in the view's tag.
 */
package org.readium.sdk.android.launcher.reading.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.readium.sdk.android.launcher.R;
import org.readium.sdk.android.launcher.read.db.ReadingNote;

public class YzBookNoteAdapter extends BaseAdapter {

    /**
     * Held by reference and read on each call, so edits to the list appear after
     * notifyDataSetChanged.
     */
    List<ReadingNote> noteLists;
    Context context;


    public YzBookNoteAdapter( Context context, List<ReadingNote> lists ) {
        this.context = context;
        this.noteLists = lists;
    }

    @Override
    public int getCount() {
        return noteLists.size();
    }

    @Override
    public Object getItem( int position ) {
        return noteLists.get(position);
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {

        ViewHolder holder;
        ReadingNote noteData = noteLists.get(position);
        // A fresh row is inflated only when no old view is offered. Reused rows keep their holder
        // in the tag, and every field is rewritten below.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.reading_add_note_yz, null);
            holder = new ViewHolder();

            holder.content = (TextView) convertView.findViewById(R.id.menu_note_tv_content);
            holder.createDate = (TextView) convertView.findViewById(R.id.menu_note_tv_createdate);
            holder.note = (TextView) convertView.findViewById(R.id.menu_note_tv_note);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.content.setText(noteData.content);
        holder.createDate.setText(noteData.createTime);

        // An empty or null remark shows nothing rather than a bare prefix.
        if (!TextUtils.isEmpty(noteData.descript)) {
            holder.note.setText("注:" + noteData.descript);
        } else {
            // recycled rows must not keep the previous note's text
            holder.note.setText("");
        }

        return convertView;
    }


    class ViewHolder {
        TextView content;
        TextView createDate;
        TextView note;
    }
}
