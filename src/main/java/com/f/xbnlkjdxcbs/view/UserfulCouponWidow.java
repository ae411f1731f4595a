/*
 * Shows the user's usable coupons in the shared sale_view popup layout and hands the choice to a
 * caller-set OnItemClickListener. Each row's use button passes its CouponModel to onItemClick, and
 * the extra no-use label calls onNoUseClick. The window does not close itself after a choice; only
 * the cancel button or a release above the panel dismisses it. setList swaps the data and
 * refreshes the adapter, so the same window can be shown again with a new coupon list.
 */
package com.f.xbnlkjdxcbs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.model.CouponModel;
import com.f.xbnlkjdxcbs.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class UserfulCouponWidow extends PopupWindow {
    private List<CouponModel> list = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;
    private ListView listView;
    private SaleAdapter adapter;
    private View rootView;
    private TextView mTitleView;
    private TextView noUse;

    /**
     * Set this through setOnClickUseListener before the user taps a row or the no-use label. Both
     * handlers call it directly, and the no-use label always passes 0.
     */
    private OnItemClickListener listener;

    public UserfulCouponWidow(Context context, List<CouponModel> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        rootView = mInflater.inflate(R.layout.sale_view, null);
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置可触
        this.setFocusable(true);
        //设置退出动画
        this.setAnimationStyle(R.style.AnimBottom);
        listView = (ListView) rootView.findViewById(R.id.sale_list);
        mTitleView = (TextView) rootView.findViewById(R.id.c_title);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText("可用优惠券");
        noUse = (TextView) rootView.findViewById(R.id.c_no_use);
        noUse.setVisibility(View.VISIBLE);
        noUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoUseClick(0);
            }
        });
        adapter = new SaleAdapter(context);
        listView.setAdapter(adapter);

        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserfulCouponWidow.this.dismiss();
            }
        });
        // A release whose y lies above the top of sale_window dismisses the popup. For example,
        // with the panel top at 400, a release at 150 closes it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                int height = rootView.findViewById(R.id.sale_window).getTop();
                int t = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (t < height) {
                        UserfulCouponWidow.this.dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Stores the new list by reference and asks the adapter to redraw. The adapter reads this
     * field on every call, so no new adapter is needed.
     */
    public void setList(List<CouponModel> list) {
        this.list = list;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reuses the adapter_sale row layout and binds CouponModel fields: the price as a yuan amount,
     * the name, and the begin and end times formatted by Util.subTime.
     */
    public class SaleAdapter extends BaseAdapter {
        private Context context;

        public SaleAdapter(Context context) {
            this.context = context;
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.adapter_sale, null);
                holder.losePrice = (TextView) convertView.findViewById(R.id.lose_price);
                holder.TotalPrice = (TextView) convertView.findViewById(R.id.total_price);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.getSale = (TextView) convertView.findViewById(R.id.get_sale);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The model is final so that the click listener, replaced on every bind, captures the
            // coupon shown at this position, even in a recycled row.
            final CouponModel model = list.get(position);
            holder.losePrice.setText("￥" + model.getCprice());
            holder.TotalPrice.setText(model.getCname());
            holder.time.setText(Util.subTime(model.getCbtime()) + "-" + Util.subTime(model.getCetime()));
            // Every row shows the same use label, and the listener decides whether the coupon
            // applies.
            holder.getSale.setText("立即使用");
            holder.getSale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    listener.onItemClick(model);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public TextView losePrice;
            public TextView TotalPrice;
            public TextView time;
            public TextView getSale;
        }
    }

    public void setOnClickUseListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * onItemClick returns the boxed Void type, so each implementation must end with return null.
     */
    public interface OnItemClickListener {
        public Void onItemClick(CouponModel model);

        public void onNoUseClick(int i);
    }

}
