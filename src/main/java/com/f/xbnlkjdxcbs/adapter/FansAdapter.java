/*
 * Adapts a list of FocusAndFansModel entries to ListView rows built from the fansitem2 layout.
 * getView reuses the recycled row when one is given and looks up its child views through the
 * shared ViewHolder helper. It then loads the person's picture into the circular avatar with
 * Glide. update replaces the list and refreshes the attached view.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.model.FocusAndFansModel;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.utils.ViewHolder;
import com.f.xbnlkjdxcbs.wig.CircleImageView;

import java.util.List;

public class FansAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<FocusAndFansModel> mValues;
    protected LayoutInflater mInflater;

    public FansAdapter(Context context, List<FocusAndFansModel> values) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mValues = values;
    }

    /**
     * Invalidates and then reports a change, so the ListView drops its current state and rebinds
     * from the new list. A null list is allowed here and makes getCount return 0.
     */
    public void update(List<FocusAndFansModel> values) {
        this.mValues = values;
        notifyDataSetInvalidated();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mValues != null ? mValues.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Indexes at or past the count, or a null list, yield null instead of throwing.
        return arg0 < getCount() && mValues != null ? mValues.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup arg2) {
        View view = contentView;

        if (view == null) {
            int resourceId = R.layout.fansitem2;
            // Inflated against the parent with attachToRoot false, so the row gets the parent's
            // layout params without being added to it twice.
            view = LayoutInflater.from(mContext).inflate(resourceId, arg2, false);
        }

        final FocusAndFansModel model = mValues.get(position);

        CircleImageView fansheadicon = (CircleImageView) ViewHolder.get(view, R.id.fansheadicon);
        TextView name = (TextView) ViewHolder.get(view, R.id.textview_name);
        ImageView genre = (ImageView) ViewHolder.get(view, R.id.gender);
        TextView summary = (TextView) ViewHolder.get(view, R.id.textview_desc);
        Button focus = (Button) ViewHolder.get(view, R.id.foucus);

        // If the picture URL fails to load, Glide shows the avatar placeholder instead.
        Glide.with(mContext).load(Util.getImgUrl(model.getPicture())).error(R.mipmap.avatar).crossFade().into(fansheadicon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }
}
