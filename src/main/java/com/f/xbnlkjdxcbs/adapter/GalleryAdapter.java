/*
 * Feeds a RecyclerView with Relative book entries, each cell showing a cover image and the book
 * name. onCreateViewHolder inflates the bookdetailitem layout and resolves both child views once.
 * onBindViewHolder then fills them for a position. Cell taps go to an optional OnItemClickLitener.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.Relative;
import com.f.xbnlkjdxcbs.utils.Util;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<Relative> mDatas;
    private Context mContext;

    /**
     * Must be set before cells are bound. onBindViewHolder only attaches a click handler when a
     * listener is present, so rows bound earlier stay without one until they are bound again.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private OnItemClickLitener mOnItemClickLitener;

    public GalleryAdapter(Context context, List<Relative> datats) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final Relative relative = mDatas.get(position);
        // A missing or failing cover falls back to the no-image placeholder.
        Glide.with(mContext).load(Util.getImgUrl(relative.getBookCoverPath())).error(R.mipmap.book_no_img).crossFade().into(viewHolder.mImg);
        viewHolder.mTxt.setText(relative.getBookName());

        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this cell was bound, not the adapter's
                    // current position.
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        View view = mInflater.inflate(
                R.layout.bookdetailitem, arg0,
                false);
        ViewHolder viewHolder = new ViewHolder(view);

        // The views are looked up here rather than in onBindViewHolder, so each recycled holder
        // finds them only once.
        viewHolder.mImg = (ImageView) view.findViewById(R.id.cover);
        viewHolder.mTxt = (TextView) view.findViewById(R.id.bookname);

        return viewHolder;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        TextView mTxt;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
