/*
 * Shows a list of strings as single-line text rows, one row per element in list order. Rows are
 * recycled: a new view is inflated only when no convertView is given. Its TextView is then cached
 * in a ViewHolder tag, so later bindings reuse it without another lookup.
 */
package org.readium.sdk.android.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class BookListAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so changes to it show only after
     * notifyDataSetChanged.
     */
    private final List<String> mData;
    private final Context context;

    public BookListAdapter(Context context, List<String> mData) {
        this.mData = mData;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change if items are
        // inserted or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, null);
            holder.text = (TextView) convertView.findViewById(android.R.id.text1);
            // The text colour is set only at inflation; recycled rows keep it, so it never needs
            // resetting on rebind.
            holder.text.setTextColor(context.getResources().getColor(R.color.black));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(mData.get(position));
        return convertView;
    }

    public final class ViewHolder {
        public TextView text;
    }

}
