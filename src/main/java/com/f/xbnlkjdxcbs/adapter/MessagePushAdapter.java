/*
 * Shows pushed messages in a ListView using two row layouts: a large activity card and a smaller
 * book notice. getItemViewType maps each model's numeric type string to view type 0 or 1, and
 * getViewTypeCount reports two so the ListView keeps a separate recycling pool for each. getView
 * inflates or reuses the matching layout and holder by that view type. A tap on the row opens
 * either a message detail page by URL or the book detail page by book id, chosen by the same view
 * type.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.BookDetailActivity;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.entities.MessagePushModel;
import com.f.xbnlkjdxcbs.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class MessagePushAdapter extends BaseAdapter {
    private List<MessagePushModel> list = new ArrayList<>();
    private Context mContext;
    /**
     * TYPE_ONE and TYPE_TWO are the view-type values. getView switches on the literals 0 and 1,
     * which must stay equal to them.
     */
    int TYPE_ONE = 0;
    int TYPE_TWO = 1;
    /**
     * Must match the number of distinct values getItemViewType can return, since ListView requires
     * every type to lie between 0 and this count minus one.
     */
    private int TYPE_COUNT = 2;

    public MessagePushAdapter(Context context, List<MessagePushModel> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    public void setList(List<MessagePushModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        MessagePushModel m = list.get(position);
        int mType = 0;
        // A null model or an empty type counts as 0. A non-numeric type makes Integer.parseInt
        // throw NumberFormatException.
        if (null != m && !TextUtils.isEmpty(m.getType())) {
            mType = Integer.parseInt(m.getType());
        }

        // Only type 2 selects the big layout (TYPE_ONE). Every other value, including 0 from an
        // empty type, selects the small layout (TYPE_TWO).
        switch (mType) {
            case 2:
                return TYPE_ONE;
            default:
                return TYPE_TWO;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int viewType = getItemViewType(position);
        ViewHolder viewHolder = null;
        ViewBigHolder viewBigHolder = null;
        if (convertView == null) {
            switch (viewType) {
                case 1:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.image = (ImageView) convertView.findViewById(R.id.cover_img);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.m_title);
                    viewHolder.content = (TextView) convertView.findViewById(R.id.m_content);
                    viewHolder.time = (TextView) convertView.findViewById(R.id.m_time);
                    convertView.setTag(viewHolder);
                    break;
                case 0:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.message_list_big_item, parent, false);
                    viewBigHolder = new ViewBigHolder();
                    viewBigHolder.bigCoverImage = (ImageView) convertView.findViewById(R.id.b_image);
                    viewBigHolder.bigTitle = (TextView) convertView.findViewById(R.id.b_title);
                    viewBigHolder.bigContent = (TextView) convertView.findViewById(R.id.b_content);
                    viewBigHolder.bigTime = (TextView) convertView.findViewById(R.id.b_time);
                    convertView.setTag(viewBigHolder);
                    break;
            }
        } else {
            // A recycled view comes from the same type's pool, so its tag is the holder class that
            // matches viewType. The other holder stays null and is not touched below.
            switch (viewType) {
                case 0:
                    viewBigHolder = (ViewBigHolder) convertView.getTag();
                    break;
                case 1:
                    viewHolder = (ViewHolder) convertView.getTag();
                    break;
            }

        }

        final MessagePushModel m = list.get(position);

        // Only the holder for this viewType is non-null here, so each case uses its own holder.
        // The two cases also fall back to different placeholder images.
        switch (viewType) {
            case 0://活动
                Glide.with(mContext).load(Util.getImgUrl(m.getImage())).crossFade().error(R.mipmap.acition_no_img).into(viewBigHolder.bigCoverImage);
                viewBigHolder.bigTitle.setText(m.getTitle());
                viewBigHolder.bigContent.setText(m.getContent());
                String bigTime = m.getTime();
                viewBigHolder.bigTime.setText(bigTime);
                break;
            case 1://推送
                Glide.with(mContext).load(Util.getImgUrl(m.getImage())).crossFade().error(R.mipmap.book_no_img).into(viewHolder.image);
                viewHolder.title.setText(m.getTitle());
                if (!TextUtils.isEmpty(m.getContent())) {

                    // The pattern strips every whitespace character, so content "a b", a newline,
                    // then "c" becomes "abc". Empty or null content is passed through unchanged.
                    String content = m.getContent().replaceAll("\\s*", "");
                    viewHolder.content.setText(content);
                } else {
                    viewHolder.content.setText(m.getContent());
                }

                String time = m.getTime();
                viewHolder.time.setText(time);
                break;

        }

        // viewType and m are final, so the handler acts on the model this row was bound to. The
        // handler is replaced on each bind of a recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (viewType) {
                    case 0:
                        // Activity messages open KindsFragmentActivity with the
                        // MessageDetailFragment name and the content URL as extras.
                        Intent intent = new Intent(mContext, KindsFragmentActivity.class);
                        intent.putExtra("fgname", "MessageDetailFragment");
                        intent.putExtra("url", m.getContentUrl());
                        mContext.startActivity(intent);
                        break;
                    case 1:
                        // Book notices open BookDetailActivity with the book id as an extra.
                        Intent intent2 = new Intent(mContext, BookDetailActivity.class);
                        intent2.putExtra("fgname", "BookdetailFragment");
                        intent2.putExtra("bookid", m.getBookId());
                        mContext.startActivity(intent2);
                        break;

                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView content;
        private TextView time;
    }

    public class ViewBigHolder {

        private ImageView bigCoverImage;
        private TextView bigTitle;
        private TextView bigContent;
        private TextView bigTime;
    }
}
