/*
 * Lists the books in an order being submitted, one row per ShoppingEntity with cover, title,
 * author, plain-text description and member price. getView reuses rows through a ViewHolder kept
 * in each row's tag and reads directly from the list given to the constructor.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.ShoppingEntity;
import com.f.xbnlkjdxcbs.utils.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommitOrderAdapter extends BaseAdapter {
	/**
	 * The empty list is replaced by the constructor argument, so a null argument makes getCount
	 * throw.
	 */
	private List<ShoppingEntity> orderList=new ArrayList<>();
	private Context mContext;
	public CommitOrderAdapter(Context mContext, List<ShoppingEntity> orderList){
		this.mContext=mContext;
		this.orderList=orderList;
	}
	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder item   = null;
        if (convertView == null){
            item = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.adapter_commit_order, null);
            item.bookCover 		= (ImageView) convertView.findViewById(R.id.book_cover);
            item.bookTitle 		= (TextView)  convertView.findViewById(R.id.book_name);
            item.bookAuthor 	= (TextView)  convertView.findViewById(R.id.book_author);
            item.bookContent 	= (TextView)  convertView.findViewById(R.id.book_content);
            item.bookPrice 		= (TextView)  convertView.findViewById(R.id.book_price);
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }
        
        ShoppingEntity shopEntity=orderList.get(position);
        item.bookTitle.setText(shopEntity.getBookName());
        item.bookAuthor.setText("作者："+shopEntity.getBookAuthor());
        // The description is converted to plain text by Util.htmlToText before display.
        item.bookContent.setText(Util.htmlToText(shopEntity.getDescribe()));
        // getMemberprice must be numeric text for Double.parseDouble; the value is rounded to two
        // places by Util.roundByScale and prefixed with the currency sign.
        item.bookPrice.setText("￥"+Util.roundByScale(Double.parseDouble(shopEntity.getMemberprice()), 2));

        Glide.with(mContext).
        	load(Util.getImgUrl(Util.getImgUrl(shopEntity.getBookCoverPath()))).
        	error(R.mipmap.book_no_img).
            crossFade().
          	into(item.bookCover);
      	
        return convertView;
	}

	/**
	 * Formats with "#.00" using US symbols so the separator is always '.', then parses the text
	 * back. For example, 3.14159 becomes "3.14" and then 3.14, and 0.5 becomes ".50" and then 0.5.
	 */
	private double formatFloat(double d) {
		/*    保留两位小数 */
			DecimalFormat df = new DecimalFormat( "#.00", DecimalFormatSymbols.getInstance(Locale.US) );
			return   Double.parseDouble(df.format(d));
	}

	public class ViewHolder {
		public ImageView bookCover;
		public TextView bookTitle;
		public TextView bookAuthor;
		public TextView bookPrice, bookContent;
	}
}
