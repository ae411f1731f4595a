/*
 * Shows a user ranking list in a fragment: building the view fetches up to 500 users from the
 * member list API with type "100" and descending sort, parses them into LivenessBean items and
 * binds them through the inner Adapter. Each row shows an avatar, a name, a per-type count, a
 * follow button and a crown for the top three. Tapping a row's follow button sends a separate
 * follow request that updates the button text and the current user's attention count. Both
 * requests store their handle in the same handler field, and onDestroyView and onDestroy cancel
 * whichever one was started last if it is still running.
 */
package com.f.xbnlkjdxcbs.fragment.rank;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LearningProgressFrament extends FragmentBase {
    private View rootView;
    /**
     * Both paging values are strings because they are pasted straight into the query; nothing in
     * this class changes them, so only the first page of 500 users is ever requested.
     */
    private String pageIndex = "1";
    private String pageSize = "500";
    private HttpHandler<String> handler;
    private Adapter adapter;
    TextView guanzhu;
    ListView lv;
    TextView nodatatip;
    /**
     * Only the failure path uses this, when it builds an empty adapter; like the type sent by
     * initData, "100" matches none of the "1"/"2"/"3" branches in getView.
     */
    public static String mtype="100";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // A new view is inflated and loaded on every call, because onDestroyView clears
            // rootView and keeps nothing for reuse.
            rootView = inflater.inflate(R.layout.item_paihangbang, container, false);
            initUI(rootView);
            initData();


        return rootView;
    }

    private void initUI(View view) {
        nodatatip=(TextView) view.findViewById(R.id.nodatatip);
        lv = (ListView) view.findViewById(R.id.lv);
    }



    private void initData() {
        loadData("desc","100");
    }



    private void loadData(String sort,String type) {
        // The token must stay the last parameter and keep its "&token=" prefix, because the log
        // line cuts the URL at that marker; substring would throw if the marker were missing.
        String url = "http://library.example/portal/mobile-api/mobileMember/getSomeUserList.do?loginName=" + encodeParam(UserManager.currentUserInfo.getUserAccount()) + "&type="+type+"&pageIndex="
                + pageIndex + "&pageSize=" + pageSize + "&sort="+sort+"&token=" + UserManager.currentUserInfo.getToken();
        // the token is left out of the log
        LogUtil.w("==获取排行榜列表===" + url.substring(0, url.indexOf("&token=")));
        HttpUtils client = new HttpUtils();
        // A cache expiry of zero makes each request go to the server instead of reusing a stored
        // GET response, so the ranking is fresh after every reload.
        client.configCurrentHttpCacheExpiry(0);
        handler = client.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("加载中...");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                closeProgress();
                // The result is used without a null check, so the parser is expected to return an
                // empty list rather than null when nothing is parsed.
                List<LivenessBean> list = JsonParserUtil.parserLiveness(responseInfo.result, getActivity());
                if (list.size()==0) {
                    nodatatip.setVisibility(View.VISIBLE);
                }else {
                    nodatatip.setVisibility(View.GONE);
                }
                // A new adapter replaces the old one on each load instead of refreshing it, and it
                // keeps the type passed to loadData so getView can pick the count column.
                adapter = new Adapter(getActivity(), list,type);
                lv.setAdapter(adapter);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                closeProgress();
                Util.showToast(getActivity(), "请求数据错误");
                // Passing null items gives the adapter a count of zero, so the list clears and
                // only the no-data tip is shown.
                adapter = new Adapter(getActivity(), null,mtype);
                lv.setAdapter(adapter);
                nodatatip.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        rootView = null;
    }

    /**
     * Binds LivenessBean rows to ranking_list_item views; the type string chooses which count each
     * row shows.
     */
    private class Adapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<LivenessBean> mValues;
        private String type;

        public Adapter(Context context, List<LivenessBean> items,String type) {
            mValues = items;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.type=type;

        }

        @Override
        public int getCount() {
            // A null item list counts as empty, so the ListView shows no rows instead of failing.
            if (mValues != null) {
                return mValues.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the count return null instead of throwing.
            if (position < getCount() && mValues != null) {
                return mValues.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // New rows are inflated once and cache their child views in a ViewHolder tag; recycled
            // rows reuse that holder and skip the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.ranking_list_item, null);

                holder.iv_avatar = (CircleImageView) view.findViewById(R.id.bookcover);
                holder.textview_bookname = (TextView) view.findViewById(R.id.textview_bookname);
                holder.textview_author = (TextView) view.findViewById(R.id.textview_author);
                holder.textview_desc = (TextView) view.findViewById(R.id.textview_desc);
                holder.btn_borrow = (TextView) view.findViewById(R.id.btn_borrow);
                holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
                holder.iv_crown = (ImageView) view.findViewById(R.id.iv_crown);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // ListView asks for views only at positions below getCount, so mValues is non-null and
            // the index is in range here.
            final LivenessBean item = mValues.get(position);

            // If the picture URL fails to load, the default avatar is shown instead.
            Glide.with(getActivity())
                    .load(com.f.xbnlkjdxcbs.utils.Util.getImgUrl(item.getPicture())).error(R.mipmap.avatar)
                    .crossFade()
                    .into(holder.iv_avatar);

            // The nickname is shown when present; a null or empty nickname falls back to the login
            // name.
            if (TextUtils.isEmpty(item.getNickName())) {
                holder.textview_bookname.setText(item.getLoginName());
            } else {
                holder.textview_bookname.setText(item.getNickName());
            }

            // Type "1" shows rank points, "2" comment count and "3" book count; any other type,
            // such as "100", leaves this text unchanged.
            if ("1".equals(type)){
                holder.textview_author.setText(item.getRankPoints()+"");
            }else if("2".equals(type)){
                holder.textview_author.setText(item.getCommentNum()+"");
            }else if("3".equals(type)){
                holder.textview_author.setText(item.getBookNum()+"");
            }

            if (1 == item.getIsAttend()){
                holder.btn_borrow.setText("已关注");
            }else{
                holder.btn_borrow.setText("关注");
            }

            // The first three positions get gold, silver and bronze crowns. Every other row is set
            // INVISIBLE, which keeps the layout space and clears a crown left over from a recycled
            // view.
            if(position==0){
                holder.iv_crown.setVisibility(View.VISIBLE);
                holder.iv_crown.setImageResource(R.mipmap.jingguan);
            }else if(position==1){
                holder.iv_crown.setVisibility(View.VISIBLE);
                holder.iv_crown.setImageResource(R.mipmap.yinguan);
            }else if(position==2){
                holder.iv_crown.setVisibility(View.VISIBLE);
                holder.iv_crown.setImageResource(R.mipmap.tongguan);
            }else{
                holder.iv_crown.setVisibility(View.INVISIBLE);
            }
            // Ranks are one-based, so position 0 shows "1.".
            holder.tv_num.setText(position+1+".");

            // The listener is set again on every bind, so a recycled row always acts on the item
            // it currently shows.
            final ViewHolder clickHolder = holder;
            holder.btn_borrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFoucus(item.getLoginName(),clickHolder.btn_borrow);

                }
            });
            return view;
        }
    }
    /**
     * 是否关注
     */
    private void toggleFoucus(String loginName1, final TextView btn_borrow) {
        // The network check and the login check each show a toast and return early, so no request
        // is sent unless both pass.
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        if (!UserManager.isLogin()) {
            Util.showToast(getActivity(), "暂未登录 无法关注");
            return;
        }
        // The same request is sent whether the user is following or unfollowing; the reply message
        // tells which one happened.
        String url = "http://library.example/portal/mobile-api/bookFriendInfo/attendFriend.do?clickUser=" + encodeParam(UserManager.currentUserInfo.getUserAccount()) + "&mainUser=" + encodeParam(loginName1) + "&siteId=" + Urls.siteId
                + "&token=" + UserManager.currentUserInfo.getToken();
        // the token is left out of the log
        LogUtil.w("==其他用户关注和取消关注==" + url.substring(0, url.indexOf("&token=")));
        HttpUtils client = new HttpUtils();
        client.configCurrentHttpCacheExpiry(0);
        // This replaces the list request's handle in the shared field, so after a tap the
        // lifecycle methods can cancel only this request.
        handler = client.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // A reply without a msg field leaves message null, and the early
                            // return below then leaves the button and count unchanged.
                            JSONObject object = (JSONObject) JsonParserUtil.checkError(responseInfo.result, getActivity());
                            String message = null;
                            if (object != null) {
                                if (object.has("msg")) {
                                    message = object.getString("msg");
                                    Util.showToast(getActivity(), message, Toast.LENGTH_SHORT);
                                }
                            }
                            if (message == null) {
                                return;
                            }
                            // Only the exact follow-success message counts as a follow; any other
                            // message is taken as an unfollow. For example, an attention count of
                            // "5" becomes "6" after a follow and "4" after an unfollow.
                            int attention = Integer.parseInt(UserManager.currentUserInfo.getAttention());
                            if ("关注成功".equals(message)) {
                                btn_borrow.setText("已关注");
                                UserManager.currentUserInfo.setAttention("" + (attention + 1));
                            } else {
                                btn_borrow.setText("关注");
                                UserManager.currentUserInfo.setAttention("" + (attention - 1));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Util.showToast(getActivity(), "请求数据错误");
                    }
                }
        );
    }

    /**
     * Null passes through as null; URLEncoder never throws here in practice, because every Java
     * platform must support UTF-8.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Holds the row's child views so recycled rows can skip the findViewById lookups.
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

    @Override
    public void onDestroyView() {

        // Cancelling before super stops the callbacks from touching this fragment's views after
        // they are gone.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        super.onDestroyView();
        rootView = null;
    }
}
