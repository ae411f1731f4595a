/*
 * Binds MessageBorrowModel messages to ListView rows showing a styled nickname followed by the
 * message text, a time and an avatar. The type chosen at construction only changes binding for
 * TYPE_ACTION, which also shows the new and old reply texts. getView caches the row's views in a
 * ViewHolder tag, builds the text and loads the picture with Glide. It also makes the avatar open
 * the sender's activity feed, unless the sender is the signed-in user.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.entities.MessageBorrowModel;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MessageItemAdapter extends BaseAdapter {
    private List<MessageBorrowModel> list = new ArrayList<>();
    private Context mContext;
    public static final int TYPE_BORROW = 1;
    public static final int TYPE_FRIEND = 2;
    public static final int TYPE_ACTION = 4;
    /**
     * Holds one of the TYPE_ constants; getView checks only for TYPE_ACTION.
     */
    private int type;

    public MessageItemAdapter(Context context, List<MessageBorrowModel> list, int type) {
        mContext = context;
        this.list = list;
        this.type = type;
    }

    public void setList(List<MessageBorrowModel> list) {
        this.list = list;
        notifyDataSetChanged();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_message_borrow, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nickName = (TextView) convertView.findViewById(R.id.m_nick);
            viewHolder.content = (TextView) convertView.findViewById(R.id.m_content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.m_time);
            viewHolder.headIcon = (CircleImageView) convertView.findViewById(R.id.headicon);
            viewHolder.oldReply = (TextView) convertView.findViewById(R.id.ori_comment);
            viewHolder.newReply = (TextView) convertView.findViewById(R.id.new_comment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MessageBorrowModel m = list.get(position);
        String nick;
        // The nickname is preferred, with the login name used when the nickname is empty; both go
        // through Util.changeNick.
        if (!TextUtils.isEmpty(m.getNickName())) {
            nick = Util.changeNick(m.getNickName());
        } else {
            nick = Util.changeNick(m.getLoginName());
        }
        // Names longer than 15 characters keep their first 14 and gain an ellipsis. For example, a
        // 20-character name becomes 14 characters plus ..., 17 in all.
        if (!TextUtils.isEmpty(nick) && nick.length() > 15) {
            nick = nick.substring(0, 14) + "...";
        }

        // The nickname is cut before the text is built, so the span below, which covers characters
        // 0 to nick.length(), styles exactly the name and not the message.
        String content = nick + " " + m.getContent();
        SpannableString style = new SpannableString(content);

        if (!TextUtils.isEmpty(nick)) {
            style.setSpan(new TextAppearanceSpan(mContext, R.style.detail_chapter_text),
                    0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.content.setText(style, TextView.BufferType.SPANNABLE);

        String time = m.getTime();
        viewHolder.time.setText(time);

        Glide.with(mContext).load(Util.getImgUrl(m.getPicture())).crossFade().error(R.mipmap.avatar).into(viewHolder.headIcon);

        // Both reply views are set in each branch, and cleared and hidden when empty, because a
        // recycled row may still show an earlier message's reply. For other types the reply views
        // are left as they are.
        if (type == TYPE_ACTION) {
            if (!TextUtils.isEmpty(m.getNewreply())) {
                viewHolder.newReply.setVisibility(View.VISIBLE);
                viewHolder.newReply.setText(m.getNewreply());
            } else {
                viewHolder.newReply.setText("");
                viewHolder.newReply.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(m.getOldreply())) {
                viewHolder.oldReply.setVisibility(View.VISIBLE);
                viewHolder.oldReply.setText(m.getOldreply());
            } else {
                viewHolder.oldReply.setText("");
                viewHolder.oldReply.setVisibility(View.GONE);
            }

        }

        viewHolder.headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening one's own feed is blocked with a toast. getLoginName must be non-null
                // and UserManager.currentUserInfo must be set for this comparison.
                if (m.getLoginName().equals(UserManager.currentUserInfo.getUserAccount())) {
                    Util.showToast(mContext, "您本人不能在此查看个人动态");
                    return;
                }
                // Passes the fragment name and the sender's login name as extras to
                // KindsFragmentActivity.
                Intent intent = new Intent(mContext, KindsFragmentActivity.class);
                intent.putExtra("fgname", "Frient_Dynamic_Frament");
                intent.putExtra("loginName", m.getLoginName());
                mContext.startActivity(intent);

            }
        });
        return convertView;
    }

    public class ViewHolder {
        private TextView nickName;
        private TextView content;
        private TextView time;
        private CircleImageView headIcon;
        private TextView oldReply;
        private TextView newReply;
    }
}
