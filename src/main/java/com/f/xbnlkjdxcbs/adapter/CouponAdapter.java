/*
 * Binds a list of CouponModel entries into ListView rows, each showing a face value, a name, a
 * validity range and a status button. getView inflates the coupon row once per recycled view and
 * caches its five TextViews in a ViewHolder tag, then fills them from the model at that position.
 * Taps on the status button go to the OnUseClickListener registered through setOnClickListener,
 * whatever the coupon's status.
 */
package com.f.xbnlkjdxcbs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.model.CouponModel;
import com.f.xbnlkjdxcbs.utils.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private Context context;
    private List<CouponModel> list = new ArrayList<>();
    private LayoutInflater mInflater;
    private OnUseClickListener listener;

    public CouponAdapter(Context context, List<CouponModel> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the backing list without notifying the view, so callers must call notifyDataSetChanged
     * afterwards for the ListView to redraw.
     */
    public void setList(List<CouponModel> list) {
        this.list = list;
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
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_coupon, null);
            viewHolder.losePrice = (TextView) convertView.findViewById(R.id
                    .c_lose_price);
            viewHolder.TotalPrice = (TextView) convertView.findViewById(R.id.c_title);
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id
                    .c_content);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id
                    .c_time);
            viewHolder.getSale = (TextView) convertView.findViewById(R.id
                    .c_get_coupon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CouponModel model = list.get(position);
        // A discountRate coupon shows its price times ten with the 折 suffix, computed with
        // BigDecimal on the price's string form so the decimals come out exactly: a price printing
        // as 0.85 gives 8.50折. Any other type is shown as a yuan amount. getType must not be null
        // here.
        if (model.getType().equals("discountRate")) {
            viewHolder.losePrice.setText(new BigDecimal(String.valueOf(model.getCprice())).multiply(BigDecimal.TEN) + "折");
        } else {
            viewHolder.losePrice.setText("￥" + model.getCprice());
        }
        // The title view gets the name with the substring 移动端 removed, while the content view
        // below gets the full name. An empty name leaves the title view with whatever text the
        // recycled row already had.
        if (!TextUtils.isEmpty(model.getCname())) {
            String temp = model.getCname().replace("移动端", "");
            viewHolder.TotalPrice.setText(temp);
        }
        viewHolder.mTitle.setText(model.getCname());
        String startDate = Util.subTime(model.getCbtime());
        String endDate = Util.subTime(model.getCetime());
        viewHolder.mTime.setText("有效期 " + startDate + "-" + endDate);
        // An isValid of 0 means usable, and then an isUse of 1 marks the coupon as already used.
        // Any nonzero isValid shows the unavailable label regardless of isUse.
        if (model.getIsValid() == 0) {
            if (model.getIsUse() == 1) {
                viewHolder.getSale.setText("已使用");
            } else {
                viewHolder.getSale.setText("立即使用");
            }
        } else {
            viewHolder.getSale.setText("不可用");
        }
        // The listener is called without a null check, so setOnClickListener must run before any
        // status button can be tapped.
        viewHolder.getSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnUsedClick(model);
            }
        });
        return convertView;
    }

    public void setOnClickListener(OnUseClickListener listener) {
        this.listener = listener;
    }

    public interface OnUseClickListener {
        void OnUsedClick(CouponModel model);
    }

    public class ViewHolder {
        public TextView losePrice;
        public TextView TotalPrice;
        public TextView mTitle;
        public TextView mTime;
        public TextView getSale;
    }
}
