/*
 * Accumulates search results for display. Callers append batches of RMSearchSesultItem as they
 * arrive and clear the adapter before a new search; each of these calls refreshes the list view.
 * Each row shows only the item's getContext text, and item ids are plain positions.
 */
package rmkj.android.ggebook.reading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;

import java.util.ArrayList;
import java.util.List;

import rmkj.lib.read.search.RMSearchSesultItem;

public class DocumentSearchAdapter extends BaseAdapter {

	private Context context;
	private List<RMSearchSesultItem> searchResult = new ArrayList<RMSearchSesultItem>();

	public DocumentSearchAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Adds the batch after the existing results, so earlier rows keep their positions; the
	 * elements are copied into the adapter's own list, so the caller's list is not retained.
	 */
	public void append(List<RMSearchSesultItem> item) {
		searchResult.addAll(item);
		notifyDataSetChanged();
	}

	public void clear() {
		searchResult.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return searchResult.size();
	}

	@Override
	public Object getItem(int index) {
		return searchResult.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; otherwise the recycled view and
		// the holder stored in its tag are reused.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.reading_search_adapter, null);
			holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		RMSearchSesultItem item = searchResult.get(index);
		holder.tvContent.setText(item.getContext());
		return view;
	}

	private class ViewHolder {
		TextView tvContent;
	}

}
