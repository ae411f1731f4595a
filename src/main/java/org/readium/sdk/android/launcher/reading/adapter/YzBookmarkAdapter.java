/*
 * Binds a list of ReadingMark objects to the platform's two-line list rows, with the description
 * in the app's black on the first line and the creation time on the second. The adapter reads the
 * caller's list directly, so each redraw shows whatever that list holds at that moment. Rows are
 * recycled, and each one keeps its two text views in a ViewHolder stored in the row's tag.
 */
package org.readium.sdk.android.launcher.reading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.readium.sdk.android.launcher.R;
import org.readium.sdk.android.launcher.read.db.ReadingMark;

/**
 * Lists bookmarks with their description and creation time, in the order of the given list.
 */
public class YzBookmarkAdapter extends BaseAdapter {

    List<ReadingMark> markList;
    Context context;

    public YzBookmarkAdapter( Context context, List<ReadingMark> markList ) {
        this.context = context;
        this.markList = markList;
    }

    @Override
    public int getCount() {
        return markList.size();
    }

    @Override
    public Object getItem( int position ) {
        return markList.get(position);
    }

    @Override
    public long getItemId( int position ) {
        // The id is simply the position, so a mark's id shifts when marks before it are removed
        // from the list.
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle. The colour is set only here because
        // a recycled row keeps it.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, null);
            holder = new ViewHolder();
            holder.descript = (TextView) convertView.findViewById(android.R.id.text1);
            holder.createDate = (TextView) convertView.findViewById(android.R.id.text2);
            holder.descript.setTextColor(context.getResources().getColor(R.color.black));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReadingMark mark = markList.get(position);
        holder.descript.setText(mark.descript);
        holder.createDate.setText(mark.createTime);
        return convertView;
    }

    class ViewHolder {
        TextView descript;
        TextView createDate;
    }
}
