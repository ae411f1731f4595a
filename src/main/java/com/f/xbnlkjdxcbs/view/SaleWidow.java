/*
 * Presents a bottom popup listing coupons the user can claim, and claims one over HTTP when its
 * button is tapped. The constructor inflates sale_view, binds SaleAdapter to the caller's list,
 * and wires the cancel button and a touch above the panel to dismiss. Each row's button calls
 * getCoupon, which checks the network, the login and the model's claim state before it sends a GET
 * request. On a successful reply it marks the SaleModel as claimed and relabels that row, so the
 * shared list and the visible row stay in step.
 */
package com.f.xbnlkjdxcbs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.model.SaleModel;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleWidow extends PopupWindow {
    /**
     * The constructor replaces this with the caller's list by reference. The adapter reads it on
     * every call, so changes to that list show up on the next redraw.
     */
    private List<SaleModel> list = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;
    private ListView listView;
    private SaleAdapter adapter;
    private View rootView;
    private TextView mTitleView;
    private AdapterView.OnItemClickListener onItemClickListener;

    public SaleWidow(Context context, List<SaleModel> list) {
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

        mTitleView = (TextView) rootView.findViewById(R.id.c_title);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText("可领优惠券");
        listView = (ListView) rootView.findViewById(R.id.sale_list);
        // The adapter is an inner class, so it reads the window's list and mInflater instead of
        // keeping its own.
        adapter = new SaleAdapter(context);
        listView.setAdapter(adapter);

        rootView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaleWidow.this.dismiss();
            }
        });
        // A release above the top of sale_window counts as a tap on the empty area and dismisses
        // the popup. For example, if the panel starts at y 400, releasing at y 120 closes it.
        // Returning true consumes the touches that reach the root view.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                int height = rootView.findViewById(R.id.sale_window).getTop();
                int t = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (t < height) {
                        SaleWidow.this.dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Binds each SaleModel to an adapter_sale row and reuses rows through a ViewHolder stored as
     * the view's tag.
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
            // A row is inflated only when there is no recycled view. A recycled row brings back
            // its holder from the tag, so every field below must be set again for the new
            // position.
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
            final SaleModel model = list.get(position);
            // A discountRate coupon stores a fraction that is scaled by ten for display. Going
            // through a BigDecimal of its string form keeps the digits exact, so 0.7 shows as
            // 7.0折优惠券. Other types show the price as a yuan amount. getType must not return null
            // here.
            if(model.getType().equals("discountRate")){
                holder.losePrice.setText( new BigDecimal(String.valueOf(model.getCouponPrice())).multiply(BigDecimal.TEN)+"折优惠券");
            }else{
                holder.losePrice.setText("￥" + model.getCouponPrice());
            }
            holder.TotalPrice.setText(model.getCouponName());
            holder.time.setText(Util.subTime(model.getCouponStime()) + "-" + Util.subTime(model.getCouponEtime()));
            // The button is enabled again because a recycled row may have been disabled by an
            // earlier successful claim.
            holder.getSale.setEnabled(true);
            // The label has three states. An isPick of "1" means already claimed. Otherwise a
            // positive pickNum means places remain, and zero or less means none are left. The
            // button stays tappable in each state, and getCoupon repeats the checks.
            if (model.getIsPick().equals("1")) {
                holder.getSale.setText("已经领取");
            } else {
                if (model.getPickNum() > 0) {
                    holder.getSale.setText("立即领取");
                } else {
                    holder.getSale.setText("已无名额");
                }
            }
            // The click handler captures this row's holder and model. The listener is replaced on
            // each bind, so a recycled row claims the coupon it currently shows.
            final ViewHolder finalHolder = holder;
            holder.getSale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCoupon(model,finalHolder.getSale);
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

    /**
     * Guards run in this order: network, login, already claimed, no places left. Each failing
     * guard shows a toast and returns before any request is sent.
     */
    private void getCoupon(final SaleModel model,final TextView tv){
        if(!Util.isNetworkAvailable(context)){
            Util.showToast(context,"网络不可用");
            return;
        }
        if(!UserManager.isLogin()){
            Util.showToast(context,"暂未登录 无法领取");
            return;
        }
        if(model.getIsPick().equals("1")){
            Util.showToast(context,"您已经领取该优惠券");
            return;
        }
        if(model.getPickNum()==0){
            Util.showToast(context,"该优惠券已经被领完");
            return;
        }
        String url = "https://coupon.example/portal/mobile-api/mobileMember/pickCoupons.do?"
                + "loginName="+ UserManager.currentUserInfo.getUserAccount()
                +"&couponId="+model.getId()+"&token="+UserManager.currentUserInfo.getToken();
        // 日志中不输出 token
        LogUtil.w("===领取优惠===couponId="+model.getId());
        HttpUtils httpUtils = new HttpUtils();
        // An expiry of zero keeps xUtils from answering this GET from its response cache, so each
        // tap reaches the server.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String result1 = jsonObject.getString("result");
                    // Success requires result "1". The label is only changed when a "data" object
                    // is present; the model is marked claimed too, so a rebound row keeps it.
                    if ("1".equals(result1)) {
                        if(jsonObject.has("data")){
                            // The cast expects data to be a JSON object. When present, its msg is
                            // shown to the user as the server's message.
                            JSONObject object = (JSONObject) jsonObject.get("data");
                            if(object.has("msg")){
                                Util.showToast(context,object.getString("msg"));
                            }
                            model.setIsPick("1");
                            tv.setText("已领取");
                            tv.setEnabled(false);
                        }
                    } else {
                        Util.showToast(context, "请求数据错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showToast(context, "请求数据错误");
                }
            }

            // A network or HTTP failure shows the same toast as a rejected or unparsable reply.
            @Override
            public void onFailure(HttpException e, String s) {
                Util.showToast(context,"请求数据错误");
            }
        });
    }


}
