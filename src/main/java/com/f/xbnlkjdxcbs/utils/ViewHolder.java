/*
 * Caches child views in a SparseArray kept as the view's tag, so findViewById runs once per id per
 * view; the tag must not be used for anything else.
 */
package com.f.xbnlkjdxcbs.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 为避免过多重复，扩展自由采用找个静态方法获取控件
 */
public class ViewHolder {
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View childView = holder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			holder.put(id, childView);
		}
		return (T) childView;
	}
}
