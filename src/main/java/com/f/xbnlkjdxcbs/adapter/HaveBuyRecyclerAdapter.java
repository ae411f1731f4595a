/*
 * Shows a user's purchased books in a RecyclerView, with a load-more footer row once the list
 * reaches 200 entries. getItemCount decides whether a footer exists and sets hasMore.
 * getItemViewType uses that flag to mark the last position as the footer, and onCreateViewHolder
 * and the ViewHolder constructor pick the layout and child views by that type. onBindViewHolder
 * fills book rows from the list and wires row and borrow-button taps to the two optional
 * callbacks.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.HaveBuyModel;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HaveBuyRecyclerAdapter extends RecyclerView.Adapter<HaveBuyRecyclerAdapter.ViewHolder> {
    private Context mContext;
    private List<HaveBuyModel> list = new ArrayList<>();
    private ButtonInterface buttonInterface;
    private OnItemClickListener listener;
    /**
     * Set by getItemCount when the list has 200 or more entries; nothing in this class sets it
     * back to false.
     */
    private boolean  hasMore;
    private BitmapUtils bitmapUtils;

    private boolean isOther;
    private String loginName;
    private String booknum;

    public void buttonSetOnclick(ButtonInterface buttonInterface) {
        this.buttonInterface = buttonInterface;
    }

    public HaveBuyRecyclerAdapter(Context context, List<HaveBuyModel> list) {
        mContext = context;
        this.list = list;
    }
    public void setOnClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ImageView bookcover;
        public TextView bookname;
        public TextView bookauthor;
        public TextView desc;
        public Button borrow;
        public HaveBuyModel mItem;
        public TextView footertxt;
        public int viewType;

        public ViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            mView = view;


            // Only normal and footer holders resolve child views; a header holder keeps every view
            // field null.
            if (viewType == VIEW_TYPES.Normal) {
                bookcover = (ImageView) view.findViewById(R.id.bookcover);
                bookname = (TextView) view.findViewById(R.id.textview_bookname);
                bookauthor = (TextView) view.findViewById(R.id.textview_author);
                borrow = (Button) view.findViewById(R.id.btn_borrow);
                desc = (TextView) view.findViewById(R.id.textview_desc);

            } else if (viewType == VIEW_TYPES.Footer
                    ) {
                footertxt = (TextView) view.findViewById(R.id.cube_views_load_more_default_footer_text_view);

            }
        }



        /**
         * Only valid on footer holders, because footertxt is assigned for that view type alone.
         */
        public void refreshFooterText(String footerTxt) {
            footertxt.setText(footerTxt);
        }
    }

    /**
     * Holds the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    private View view;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        if (viewType == VIEW_TYPES.Normal) {
            view =LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_borrow_item, viewGroup, false);
            return new ViewHolder(view, viewType);

        } else if (viewType == VIEW_TYPES.Footer) {
            view = LayoutInflater.from(mContext).inflate(R.layout.cube_views_load_more_default_footer, viewGroup, false);
            return new ViewHolder(view, viewType);

        } else if (viewType == VIEW_TYPES.Header) {
            view = LayoutInflater.from(mContext).inflate(R.layout.cube_views_load_more_default_header, viewGroup, false);
            return new ViewHolder(view, viewType);

        }
        // Any view type other than the three VIEW_TYPES constants returns null.
        return null;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A row tap reports the holder and the position bound here. With no listener set, the tap
        // does nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(holder, position);
                }
            }
        });
        // only normal items carry a borrow button
        if (holder.borrow != null) {
            holder.borrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonInterface != null) {
                        buttonInterface.onclick(v, position);
                    }
                }
            });
        }
        if (holder.viewType == VIEW_TYPES.Normal) {
            // position indexes the list directly, which works because the footer, when present, is
            // the last position, one past the final list index.
            HaveBuyModel buyModel = list.get(position);
            holder.mItem = list.get(position);
            Glide.with(mContext).load(Util.getImgUrl(buyModel.getBookCoverPath())).crossFade().error(R.mipmap.book_no_img).into(holder.bookcover);
            holder.bookname.setText(buyModel.getBookName());
            holder.bookauthor.setText("作者：" +buyModel.getBookAuthor());
            holder.desc.setText(Util.htmlToText(buyModel.getBookAbstract()));

        } else if (holder.viewType == VIEW_TYPES.Footer) {
                holder.footertxt.setText(mContext.getResources().getString(R.string.load_more));

        } else if (holder.viewType == VIEW_TYPES.Header) {

        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getItemCount() {
        // Below 200 entries the count is the list size; at 200 or more, one extra position is
        // added for the footer. For example, 150 books give 150 rows, while 200 books give 201
        // rows with position 200 as the footer.
        if (list != null && list.size() < 200) {
            return list.size();
        } else {
            hasMore=true;
            return list.size() + 1;}



    }


    @Override
    public int getItemViewType(int position) {

        // The last position is the footer only when hasMore is set. With 200 books getItemCount is
        // 201, so position 200 returns Footer and positions 0 to 199 return Normal.
        if (hasMore && (position + 1 == getItemCount())) {
            return VIEW_TYPES.Footer;
        } else {
            return VIEW_TYPES.Normal;
        }

    }

    /**
     * View-type ids shared by getItemViewType, onCreateViewHolder and the ViewHolder constructor.
     */
    public class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 2;
        public static final int Footer = 3;
    }


    public interface ButtonInterface {
        public void onclick(View view, int position);
    }

    public interface OnItemClickListener {
        public void onClick(ViewHolder holder, int position);
    }
}
