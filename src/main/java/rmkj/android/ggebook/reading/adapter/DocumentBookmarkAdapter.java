/*
 * Lists the reading marks stored for one file and the current user, loaded through
 * RMReadingManager when the adapter is built. Each row shows a mark's content and creation date.
 * Tapping the row passes its position to the registered OnItemClickListener. Tapping the close
 * button deletes the mark, reloads the whole list from the manager and refreshes the list view.
 * The row click calls mItemClickListener directly, so SetOnItemClickListener is expected to be
 * called before rows are tapped.
 */
package rmkj.android.ggebook.reading.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.utils.UserManager;

import java.util.List;

import rmkj.lib.read.db.RMReadingManager;
import rmkj.lib.read.db.RMReadingMark;

public class DocumentBookmarkAdapter extends BaseAdapter{
	
	Context context;
	RMReadingManager dbManager;
	List<RMReadingMark> markList;
	
	public DocumentBookmarkAdapter(Context context, String filePath) {
		markList = null;
		this.context = context;
		// The manager is keyed by both the file path and the current user's id, so
		// UserManager.currentUserInfo has to be set before this adapter is constructed.
		dbManager = new RMReadingManager(context,filePath,UserManager.currentUserInfo.getUserId());
		markList = dbManager.getMarks();
	}
	
	@Override
	public int getCount() {
		return markList.size();
	}

	@Override
	public Object getItem(int position) {
		return markList.get(position);

	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The mark and position are captured as finals, so each row's handlers act on the mark
		// bound in this call; a recycled view gets fresh listeners every time it is filled.
		final RMReadingMark mark = markList.get(position);
		ViewHolder holder ;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.reading_menu_mark_item, null);
			holder=new ViewHolder();
			holder.content = (TextView)convertView.findViewById(R.id.menu_mark_tv_content);
			holder.createDate = (TextView)convertView.findViewById(R.id.menu_mark_tv_createdate);
			holder.close=(ImageButton) convertView.findViewById(R.id.menu_mark_img_close);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemClickListener.onItemClick(position);
			}
		});
		
		holder.close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dbManager.deleteMark(mark.id);
				// The list is re-read from the manager rather than edited in place, so getCount
				// and the positions match the stored marks after the deletion.
				markList = dbManager.getMarks();
				notifyDataSetChanged();
				Toast.makeText(context, "删除书签成功", Toast.LENGTH_SHORT).show();
			}
		});
		holder.content.setText(mark.content);
		holder.createDate.setText(mark.createDate);
		return convertView;
	}
	
	
	//自定义接口
	public interface OnItemClickListener{
		public void onItemClick(int index);
	}
	
	private OnItemClickListener mItemClickListener;
	
	public void SetOnItemClickListener(OnItemClickListener listener){
		this.mItemClickListener = listener;
	}
	
	/**
	 * Caches the row's child views on first inflation, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		TextView content;
		TextView createDate;
		ImageButton close;
	}
}
