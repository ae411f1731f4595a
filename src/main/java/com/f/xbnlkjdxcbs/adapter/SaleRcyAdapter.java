/*
 * A RecyclerView adapter that shows one row per SaleModel, setting the row text to its coupon
 * name. Every position reports the Normal view type, so every row is inflated from
 * adapter_rcv_sale. A listener set through setOnClickListener gets the holder and position when a
 * row is tapped.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.model.SaleModel;

import java.util.ArrayList;
import java.util.List;

public class SaleRcyAdapter extends RecyclerView.Adapter<SaleRcyAdapter.ViewHolder> {
    private Context mContext;
    private ButtonInterface buttonInterface;
    private View view;
    private OnItemClickListener listener;
    private List<SaleModel> list=new ArrayList<>();

    /**
     * View type codes; getItemViewType returns only Normal.
     */
    public class VIEW_TYPES {
        public static final int Header = 1;
        public static final int Normal = 2;
        public static final int Footer = 3;
    }

    public SaleRcyAdapter(Context mContext, List<SaleModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public void buttonSetOnclick(ButtonInterface buttonInterface) {
        this.buttonInterface = buttonInterface;
    }

    //自定义java监听器
    public interface OnItemClickListener
    {
        void onClick(ViewHolder holder, int position);
    }

    public void setOnClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the Normal type gets a holder, and null comes back for any other type; this holds
        // because getItemViewType always returns Normal.
        if (viewType == VIEW_TYPES.Normal) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_rcv_sale, parent, false);
            return new ViewHolder(view, viewType);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The listener is attached on every bind and uses the position as it was at bind time;
        // taps do nothing while no listener is set.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(holder, position);
                }
            }
        });
        if (holder.viewType == VIEW_TYPES.Normal) {
            SaleModel model = list.get(position);
            // mItem keeps the bound model on the holder so a click listener can read it without
            // indexing the list.
            holder.mItem = list.get(position);
            holder.saleText.setText(model.getCouponName());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single type means every position, including the first and last, uses the normal row
        // layout.
        return VIEW_TYPES.Normal;
    }
    //自定义接口
    public interface ButtonInterface {
        void onclick(View view, int position);
    }

    /**
     * Holds a row's root view, view type and bound model; saleText is looked up only for the
     * Normal type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public SaleModel mItem;
        public  TextView saleText;

        public Button borrow;
        public View mView;
        public int viewType;
        public ViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            mView = view;
            if (viewType == VIEW_TYPES.Normal) {
                saleText = (TextView) view.findViewById(R.id.sale_item);
            }
        }
    }
}
