/*
 * Shows a ranked list of users fetched from a portal endpoint, with tabs that pick which ranking
 * and sort order to request. onCreate loads the layout, wires the views and requests type "1" in
 * descending order. Each tab or arrow click restyles the tab strip and calls loadData, whose
 * callback parses the response into LivenessBean rows and installs a new Adapter. A row's follow
 * button calls toggleFoucus, which sends a follow request and updates the button label and the
 * current user's attention count. Both requests store their handle in the shared handler field,
 * which onDestroy cancels.
 */
package com.f.xbnlkjdxcbs.fragment.rank;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.LivenessBean;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.jaeger.library.StatusBarUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜
 */
public class Ranking_List_Frament extends Activity implements View.OnClickListener {
    protected View rootView;

    /**
     * Sent unchanged in every list query, so each load asks for the first page of at most 500
     * users.
     */
    private String pageIndex = "1";
    private String pageSize = "500";

    private ListView lv;
    private TextView guanzhu;
    private ImageView iv_timeAdd;
    private ImageView iv_timeSubtract;

    private TextView rl_fabushuliang;
    private TextView rl_jindu;

    private TextView rl_book;
    private ImageView guanzhu_Line;
    private ImageView rl_fabushuliang_Line;
    private ImageView rl_jindu_Line;
    private ImageView rl_book_line;

    /**
     * Type given to adapters built with no data; it matches none of the "1", "2" or "3" branches
     * in getView, but a null list yields no rows anyway.
     */
    public static String mtype = "100";
    /**
     * Holds only the most recent request from either loadData or toggleFoucus; starting a new one
     * overwrites the reference to the earlier one.
     */
    private HttpHandler<String> handler;
    private TextView nodatatip;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paihangbang);
        // Must run before loadData, because the load callbacks write to lv and nodatatip, which
        // are found here.
        initView(rootView);
        loadData("desc", "1");

        StatusBarUtil.setColor(this, getResources().getColor(R.color.black),100);
    }

    /**
     * Ignores its parameter and looks views up in the activity's content view, so it has to be
     * called after setContentView.
     */
    public void initView(View view) {
        iv_timeAdd = (ImageView) findViewById(R.id.iv_timeAdd);
        iv_timeSubtract = (ImageView) findViewById(R.id.iv_timeSubtract);
        guanzhu = (TextView) findViewById(R.id.guanzhu);
        rl_fabushuliang = (TextView) findViewById(R.id.rl_fabushuliang);
        rl_jindu = (TextView) findViewById(R.id.rl_jindu);
        rl_book = (TextView) findViewById(R.id.rl_book);
        nodatatip = (TextView) findViewById(R.id.nodatatip);
        lv = (ListView) findViewById(R.id.lv);
        findViewById(R.id.registerback).setOnClickListener(new View.OnClickListener() { // 返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        guanzhu_Line = (ImageView) findViewById(R.id.guanzhu_Line);
        rl_fabushuliang_Line = (ImageView) findViewById(R.id.rl_fabushuliang_Line);
        rl_jindu_Line = (ImageView) findViewById(R.id.rl_jindu_Line);
        rl_book_line = (ImageView) findViewById(R.id.rl_book_line);
        iv_timeAdd.setOnClickListener(this);
        iv_timeSubtract.setOnClickListener(this);
        guanzhu.setOnClickListener(this);
        rl_fabushuliang.setOnClickListener(this);
        rl_jindu.setOnClickListener(this);
        rl_book.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case underlines one tab in red, resets the other three to black, then reloads:
        // iv_timeAdd requests type "1" ascending, iv_timeSubtract and guanzhu request type "1"
        // descending, rl_fabushuliang requests "2", rl_jindu requests "100" and rl_book requests
        // "3".
        switch (v.getId()) {
            case R.id.iv_timeAdd:
                guanzhu_Line.setVisibility(View.VISIBLE);
                rl_fabushuliang_Line.setVisibility(View.INVISIBLE);
                rl_jindu_Line.setVisibility(View.INVISIBLE);
                rl_book_line.setVisibility(View.INVISIBLE);
                guanzhu.setTextColor(getResources().getColor(R.color.s_red_light));
                rl_fabushuliang.setTextColor(getResources().getColor(R.color.black));
                rl_jindu.setTextColor(getResources().getColor(R.color.black));
                rl_book.setTextColor(getResources().getColor(R.color.black));

                // Installs an empty adapter so the old rows vanish while the ascending request
                // runs; the other cases keep the old rows until the response replaces them.
                adapter = new Adapter(this, null, mtype);
                lv.setAdapter(adapter);
                loadData("asc", "1");
                break;

            case R.id.iv_timeSubtract:
                guanzhu_Line.setVisibility(View.VISIBLE);
                rl_fabushuliang_Line.setVisibility(View.INVISIBLE);
                rl_jindu_Line.setVisibility(View.INVISIBLE);
                rl_book_line.setVisibility(View.INVISIBLE);
                guanzhu.setTextColor(getResources().getColor(R.color.s_red_light));
                rl_fabushuliang.setTextColor(getResources().getColor(R.color.black));
                rl_jindu.setTextColor(getResources().getColor(R.color.black));
                rl_book.setTextColor(getResources().getColor(R.color.black));
                loadData("desc", "1");
                break;

            case R.id.guanzhu:
                guanzhu_Line.setVisibility(View.VISIBLE);
                rl_fabushuliang_Line.setVisibility(View.INVISIBLE);
                rl_jindu_Line.setVisibility(View.INVISIBLE);
                rl_book_line.setVisibility(View.INVISIBLE);
                guanzhu.setTextColor(getResources().getColor(R.color.s_red_light));
                rl_fabushuliang.setTextColor(getResources().getColor(R.color.black));
                rl_jindu.setTextColor(getResources().getColor(R.color.black));
                rl_book.setTextColor(getResources().getColor(R.color.black));
                loadData("desc", "1");
                break;
            case R.id.rl_fabushuliang:
                guanzhu_Line.setVisibility(View.INVISIBLE);
                rl_fabushuliang_Line.setVisibility(View.VISIBLE);
                rl_jindu_Line.setVisibility(View.INVISIBLE);
                rl_book_line.setVisibility(View.INVISIBLE);
                guanzhu.setTextColor(getResources().getColor(R.color.black));
                rl_fabushuliang.setTextColor(getResources().getColor(R.color.s_red_light));
                rl_jindu.setTextColor(getResources().getColor(R.color.black));
                rl_book.setTextColor(getResources().getColor(R.color.black));
                loadData("desc", "2");
                break;
            case R.id.rl_jindu:
                guanzhu_Line.setVisibility(View.INVISIBLE);
                rl_fabushuliang_Line.setVisibility(View.INVISIBLE);
                rl_jindu_Line.setVisibility(View.VISIBLE);
                rl_book_line.setVisibility(View.INVISIBLE);
                guanzhu.setTextColor(getResources().getColor(R.color.black));
                rl_fabushuliang.setTextColor(getResources().getColor(R.color.black));
                rl_jindu.setTextColor(getResources().getColor(R.color.s_red_light));
                rl_book.setTextColor(getResources().getColor(R.color.black));
                loadData("desc", "100");
                break;
            case R.id.rl_book:
                guanzhu_Line.setVisibility(View.INVISIBLE);
                rl_fabushuliang_Line.setVisibility(View.INVISIBLE);
                rl_jindu_Line.setVisibility(View.INVISIBLE);
                rl_book_line.setVisibility(View.VISIBLE);

                guanzhu.setTextColor(getResources().getColor(R.color.black));
                rl_fabushuliang.setTextColor(getResources().getColor(R.color.black));
                rl_jindu.setTextColor(getResources().getColor(R.color.black));
                rl_book.setTextColor(getResources().getColor(R.color.s_red_light));
                loadData("desc", "3");
                break;

            default:
                break;
        }
    }

    /**
     * Replaced with a new instance on every load or failure rather than updated in place.
     */
    private Adapter adapter;

    /**
     * Builds the GET query from the current user's account plus type, page fields and sort ("asc"
     * or "desc"); UserManager.currentUserInfo is dereferenced, so it must be set before any load.
     * The same type is handed to the adapter on success so rows show the matching score.
     */
    private void loadData(String sort, final String type) {
        String url = "http://portal-host.example/portal"
                + "/mobile-api/mobileMember/getSomeUserList.do" +
                "?loginName=" + UserManager.currentUserInfo.getUserAccount() + "&" +
                "type=" + type + "&" +
                "pageIndex=" + pageIndex + "&" +
                "pageSize=" + pageSize + "&" +
                "sort=" + sort;

        LogUtil.w("==获取排行榜列表===" + url);

        HttpUtils httpUtils = new HttpUtils();
        // A zero cache expiry keeps xUtils from answering a repeated GET for the same URL, such as
        // tapping the same tab again, with a stored response.
        httpUtils.configCurrentHttpCacheExpiry(0);
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // The parsed list is used without a null check, so the parser must return
                        // a list; an empty one shows the no-data tip and an adapter with zero
                        // rows.
                        List<LivenessBean> livenessBeenList = JsonParserUtil.parserLiveness(responseInfo.result, Ranking_List_Frament.this);
                        if (livenessBeenList.size() == 0) {
                            nodatatip.setVisibility(View.VISIBLE);
                        } else {
                            nodatatip.setVisibility(View.GONE);
                        }
                        // type is the final parameter of this call, so the adapter labels rows by
                        // the ranking that was actually requested.
                        adapter = new Adapter(Ranking_List_Frament.this, livenessBeenList, type);
                        lv.setAdapter(adapter);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Util.showToast(Ranking_List_Frament.this, "请求数据错误", Toast.LENGTH_SHORT);
                        // On failure the list is cleared and the no-data tip is shown, whatever
                        // tab was chosen.
                        adapter = new Adapter(Ranking_List_Frament.this, null, mtype);
                        lv.setAdapter(adapter);
                        nodatatip.setVisibility(View.VISIBLE);
                    }
                });
    }


    /**
     * Renders one fixed list of LivenessBean rows; a null list counts as zero rows.
     */
    private class Adapter extends BaseAdapter {

        private List<LivenessBean> mValues;
        private LayoutInflater mInflater;
        private String type;

        public Adapter(Context context, List<LivenessBean> mValues, String type) {
            this.mValues = mValues;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.type = type;
        }

        @Override
        public int getCount() {
            // Treating null as zero rows means getView, which reads mValues without a check, is
            // never called on a null list.
            return mValues != null ? mValues.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position past the end instead of throwing.
            return position < getCount() && mValues != null ? mValues
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A fresh row inflates the layout once and caches its child views in the tag; a
            // recycled row reuses that holder, so every field it shows must be reset below.
            if (convertView == null) {
                holder = new ViewHolder();
                View view = mInflater.inflate(R.layout.ranking_list_item, null);
                holder.iv_avatar = (CircleImageView) view.findViewById(R.id.bookcover);
                holder.textview_bookname = (TextView) view.findViewById(R.id.textview_bookname);
                holder.textview_author = (TextView) view.findViewById(R.id.textview_author);
                holder.textview_desc = (TextView) view.findViewById(R.id.textview_desc);
                holder.btn_borrow = (TextView) view.findViewById(R.id.btn_borrow);
                holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
                holder.iv_crown = (ImageView) view.findViewById(R.id.iv_crown);
                view.setTag(holder);
                convertView = view;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final LivenessBean livenessBean = mValues.get(position);

            // Glide loads the avatar from the URL built by Util.getImgUrl and falls back to
            // R.mipmap.avatar if the load fails.
            Glide.with(Ranking_List_Frament.this).load(Util.getImgUrl(livenessBean.getPicture())).error(R.mipmap.avatar).crossFade().into(holder.iv_avatar);

            // TextUtils.isEmpty is true for null or "", so a user without a nickname is shown by
            // login name.
            if (TextUtils.isEmpty(livenessBean.getNickName())) {
                holder.textview_bookname.setText(livenessBean.getLoginName());
            } else {
                holder.textview_bookname.setText(livenessBean.getNickName());
            }

            // Type "1" shows rank points, "2" comment count and "3" book count; any other type,
            // such as "100", leaves this text as inflated or as a recycled row left it.
            if ("1".equals(type)) {
                holder.textview_author.setText("" + livenessBean.getRankPoints());
            } else if ("2".equals(type)) {
                holder.textview_author.setText("" + livenessBean.getCommentNum());
            } else if ("3".equals(type)) {
                holder.textview_author.setText("" + livenessBean.getBookNum());
            }

            // The labels set here are the same strings toggleFoucus writes after a follow request.
            if (1 == livenessBean.getIsAttend()) {
                holder.btn_borrow.setText("已关注");
            } else {
                holder.btn_borrow.setText("关注");
            }
            // Positions are zero-based, so position 0 shows "1.".
            holder.tv_num.setText(position + 1 + ".");
            // The first three rows get crown images; every other row makes the crown INVISIBLE,
            // which keeps its space and hides a crown left on a recycled view.
            if (position == 0) {
                holder.iv_crown.setVisibility(View.VISIBLE);
                holder.iv_crown.setImageResource(R.mipmap.jingguan);
            } else if (position == 1) {
                holder.iv_crown.setVisibility(View.VISIBLE);
                holder.iv_crown.setImageResource(R.mipmap.yinguan);
            } else if (position == 2) {
                holder.iv_crown.setVisibility(View.VISIBLE);
                holder.iv_crown.setImageResource(R.mipmap.tongguan);
            } else {
                holder.iv_crown.setVisibility(View.INVISIBLE);
            }

            final ViewHolder finalHolder = holder;
            // The listener is attached again on every bind, so a recycled button acts for the user
            // of the row it currently shows, captured in livenessBean.
            holder.btn_borrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFoucus(livenessBean.getLoginName(), finalHolder.btn_borrow);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches one row's child views so getView avoids repeated findViewById calls.
     */
    final class ViewHolder {
        CircleImageView iv_avatar;
        TextView textview_bookname;
        TextView textview_author;
        TextView textview_desc;
        TextView btn_borrow;
        TextView tv_num;
        ImageView iv_crown;
    }

    /**
     * Cancelling the stored request keeps its callback from touching views of a destroyed
     * activity; only the request held in handler is cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        rootView = null;
    }

    /**
     * Needs both a network connection and a logged-in user, and each check that fails shows a
     * toast and returns before any request. The request names the clicking user, the row's user,
     * the site id and the token, and btn_borrow is the row's button whose label is updated from
     * the reply.
     */
    private void toggleFoucus(final String loginName, final TextView btn_borrow) {
        if (!Util.isNetworkAvailable(this)) {     //没有网络连接的话
            Util.showToast(this, "网络不可用");
            return;
        }
        // 需要登录
        if (!UserManager.isLogin()) {
            Util.showToast(this, "暂未登录 无法关注");
            return;
        }

        String url = "http://portal-host.example/portal" + "/mobile-api/bookFriendInfo/attendFriend.do?" +
                "clickUser=" + UserManager.currentUserInfo.getUserAccount() + "&" +
                "mainUser=" + loginName + "&" +
                "siteId=" + Urls.siteId + "&" +
                "token=" + UserManager.currentUserInfo.getToken();

        // the token is left out of the log
        LogUtil.w("==其他用户关注和取消关注==" + url.substring(0, url.indexOf("&token=")));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        // Overwrites handler, so a list load still in progress is no longer the one onDestroy
        // cancels.
        handler = httpUtils.send(HttpRequest.HttpMethod.GET, url,

                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // checkError may return null, which leaves methodResult null so
                            // neither the label nor the attention count changes.
                            JSONObject json = (JSONObject) JsonParserUtil.checkError(responseInfo.result, Ranking_List_Frament.this);
                            String methodResult = null;
                            if (json != null && json.has("msg")) {
                                methodResult = json.getString("msg");
                                Util.showToast(Ranking_List_Frament.this, methodResult, Toast.LENGTH_SHORT);

                            }
                            // getAttention must hold a decimal integer; it is parsed before the
                            // message is checked, even when the reply has no msg.
                            int attention = Integer.parseInt(UserManager.currentUserInfo.getAttention());
                            // A follow success message sets the label to followed and adds one, so
                            // an attention count of "5" becomes "6"; any other non-null message
                            // sets the unfollowed label and subtracts one.
                            if ("关注成功".equals(methodResult)) {
                                btn_borrow.setText("已关注");
                                UserManager.currentUserInfo.setAttention(String.valueOf(attention + 1));
                            } else if (methodResult != null) {
                                btn_borrow.setText("关注");
                                UserManager.currentUserInfo.setAttention(String.valueOf(attention - 1));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failed request only shows a toast; the button label and attention
                        // count stay as they were.
                        Util.showToast(Ranking_List_Frament.this, "请求数据错误", Toast.LENGTH_SHORT);

                    }
                }
        );
    }

}
