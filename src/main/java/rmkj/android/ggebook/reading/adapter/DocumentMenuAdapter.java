/*
 * Shows a contents list of MenuDirBean entries, indenting each title by its level and greying out
 * entries whose chapter has no content. The caller's list is kept by reference, so changes to it
 * appear after notifyDataSetChanged.
 */
package rmkj.android.ggebook.reading.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;

import java.util.List;

import rmkj.android.ggebook.reading.bean.MenuDirBean;

public class DocumentMenuAdapter extends BaseAdapter {

	private Context context;
	private List<MenuDirBean> list;

	public DocumentMenuAdapter(Context context, List<MenuDirBean> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);  
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		// The item id is the entry's page rather than its position, so an item-click handler can
		// read the target page straight from the id argument.
		return list.get(position).getPage();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holer;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.reading_ad_menu_dir, null);
			holer = new ViewHolder();
			holer.tv1 = (TextView) convertView.findViewById(R.id.menu_dir_tv_content);
			convertView.setTag(holer);
		} else {
			holer = (ViewHolder) convertView.getTag();
		}

		// 设置缩进
		int level = list.get(position).getLevel();
		// Indentation is clamped to 1..8 groups of three tabs. Level 0 is indented like level 1,
		// level 3 gives nine tab characters before the title, and a negative level leaves the loop
		// empty, so there is no indent.
		if (level > 8) {
			level = 8;
		}
		if(level == 0){
			level =1;
		}
		String content = "";
		for (int i = 0; i < level; i++) {
			content += "\t\t\t";
		}
		holer.tv1.setText(content + list.get(position).getTitle());
		
		 // Entries without content get a fixed light grey; entries with content use the black
		 // colour resource.
		 if(list.get(position).isExist()){//此章节有内容，字体为正常效果
			 holer.tv1.setTextColor(context.getResources().getColor(R.color.black));
		 }else{ //此章节没有内容，为字体灰色效果
			 holer.tv1.setTextColor(Color.parseColor("#CCCCCC"));
		 }
		return convertView;
	}

	class ViewHolder {

		TextView tv1;
	}

}
