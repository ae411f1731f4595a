/*
 * Shows the list of fans (followers) for the logged-in user or, when started with the "is_other"
 * extra, for another account, and lets the logged-in user follow or unfollow each fan. onCreate
 * reads the extras and wires the views, and onResume resets to page 1 and calls loadData(0). A
 * first-page load replaces the shared list and the load-more handler appends to it. The inner
 * Adapter renders rows from that same list and sends follow toggles, updating the row model and
 * the follow count cached in UserManager. handler keeps the latest list request so onDestroy can
 * cancel it.
 */
package com.f.xbnlkjdxcbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.model.FocusAndFansModel;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.utils.ViewHolder;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreDefaultFooterView;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFansActivity extends ActivityBase {
    private TextView count;
    private ImageButton back;
    private ListView lv;
    private Adapter adapter;
    private HttpHandler<String> handler;
    /**
     * Shared between the loadData callbacks and Adapter, which reads it directly; every change
     * must be followed by notifyDataSetChanged or a new adapter.
     */
    private List<FocusAndFansModel> list = new ArrayList<>();
    private TextView noDataTip;
    private TextView title;
    //分页请求数据
    private int pageIndex = 1;
    /**
     * Created hidden in initUI and attached to the container only when the first page returns a
     * full 200 rows.
     */
    private LoadMoreDefaultFooterView footerView;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * True when viewing another account's fans: follow buttons are hidden and the current user's
     * cached fan count is not touched.
     */
    private boolean isOther = false;
    /**
     * Account from the "loginname" extra; loadData uses it only when isOther is set and the value
     * is non-empty.
     */
    private String loginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userfansfragment);
        isOther = getIntent().getBooleanExtra("is_other", false);
        if (isOther) {
            loginName = getIntent().getStringExtra("loginname");
        }
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads from page 1, so pageIndex must be reset before
        // loadData builds the URL from it.
        pageIndex = 1;
        loadData(0);
    }

    private void initUI() {
        count = (TextView) findViewById(R.id.fanscount);
        title = (TextView) findViewById(R.id.title_fans);
        back = (ImageButton) findViewById(R.id.userfansback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lv = (ListView) findViewById(R.id.fanslist);
        noDataTip = (TextView) findViewById(R.id.nodatatip);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        footerView = new LoadMoreDefaultFooterView(this);
        footerView.setVisibility(View.GONE);
        // pageIndex is incremented before the request, and onFailure decrements it, so a retried
        // load-more asks for the same page again.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                pageIndex++;
                loadData(2);
            }
        });
    }

    /**
     * 获取用户粉丝列表
     *
     * @param flag 0 为首次加载，其他为加载更多
     */
    private void loadData(final int flag) {
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        // This local shadows the field. It defaults to the current user's account and takes the
        // field's value only for an other-user view with a non-empty extra, so an empty extra
        // falls back to the user's own fans.
        String loginName = UserManager.currentUserInfo.getUserAccount();
        if (isOther&&!TextUtils.isEmpty(this.loginName)) {
            loginName = this.loginName;
        } else {
            loginName = UserManager.currentUserInfo.getUserAccount();
        }
        // Page size is fixed at 200 here; the full-page checks in onSuccess compare against the
        // same 200, so both must change together.
        String url = "http://portal.example/portal/mobile-api/mobileMember/getRelationNameList.do?&pageIndex=" + pageIndex + "&loginName=" + loginName + "&type=2&pageSize=200&siteId=" + Urls.siteId
                + "&token=" + UserManager.currentUserInfo.getToken();
        // 日志中不输出 token
        LogUtil.w("==获取粉丝关注列表===" + url.substring(0, url.indexOf("&token=")));
        // Cache expiry 0 keeps xUtils from serving a cached GET response, so each reload hits the
        // server.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        // Only the most recent request is kept, so onDestroy can cancel that one alone.
        handler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Only first-page loads show the progress dialog; load-more progress is shown by
                // the footer.
                if (flag == 0) {
                    showProgress("加载中...");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<FocusAndFansModel> list = null;
                // The code below calls size() on the result without a null check, so the parser is
                // expected to return a list, possibly empty.
                list = JsonParserUtil.parserFocusAndFans(responseInfo.result, UserFansActivity.this);
                if (flag == 0) {
                    closeProgress();
                    // On a non-empty first page the old rows are replaced and a fresh Adapter is
                    // set, and the title shows the count, e.g. "粉丝 (37)".
                    if (list.size() > 0) {
                        noDataTip.setVisibility(View.GONE);
                        UserFansActivity.this.list.clear();
                        UserFansActivity.this.list.addAll(list);
                        title.setText("粉丝 (" + UserFansActivity.this.list.size() + ")");
                        adapter = new Adapter();
                        lv.setAdapter(adapter);
                        // A full page of 200 means more may exist, so the footer is attached and
                        // load-more becomes possible; 150 rows, for example, leave load-more off.
                        if (list.size() >= 200) {
                            //设置加载更多
                            loadMoreListViewContainer.setLoadMoreView(footerView);
                            loadMoreListViewContainer.setLoadMoreUIHandler(footerView);
                        }
                    } else {
                        // An empty first page clears any stale rows, refreshes the existing
                        // adapter if one was set, shows "粉丝 (0)" and the empty tip.
                        UserFansActivity.this.list.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        title.setText("粉丝 (" + UserFansActivity.this.list.size() + ")");
                        noDataTip.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Later pages append. adapter is already set because load-more is only enabled
                    // after a full first page created it.
                    if (list.size() > 0) {
                        UserFansActivity.this.list.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // The second argument tells the container whether more pages remain: pages of
                    // 200 then 37 rows stop loading after the second page.
                    if (list.size() < 200) {
                        //完成加载
                        loadMoreListViewContainer.loadMoreFinish(false, false);
                    } else {
                        loadMoreListViewContainer.loadMoreFinish(false, true);
                    }

                }
                // Only the user's own fan count is written back. It is written on every first
                // load, even when zero, and on later pages only when rows exist; the value is the
                // total loaded so far, e.g. 200 + 37 gives "237".
                if (!isOther) {
                    if (flag == 0 || UserFansActivity.this.list.size() > 0) {
                        UserManager.currentUserInfo.setFans(String.valueOf(UserFansActivity.this.list.size()));
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A first-load failure only closes the dialog. A load-more failure undoes the page
                // increment and reports the error to the footer.
                if (flag == 0) {
                    closeProgress();
                } else {
                    pageIndex--;
                    loadMoreListViewContainer.loadMoreError(0, "网络错误");
                }
                Util.showToast(UserFansActivity.this, "网络错误");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels an in-flight list request so its callbacks do not run against a destroyed
        // activity.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the outer list directly and reuses recycled row views through convertView and
     * ViewHolder.get.
     */
    private class Adapter extends BaseAdapter {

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
            // Inflates only when there is no recycled view; recycled rows are fully rebound below.
            if (convertView == null) {
                convertView = LayoutInflater.from(UserFansActivity.this).inflate(R.layout.fansitem, parent, false);
            }
            final FocusAndFansModel model = list.get(position);
            CircleImageView head = ViewHolder.get(convertView, R.id.fansheadicon);
            TextView fansName = ViewHolder.get(convertView, R.id.textview_name);
            ImageView gender = ViewHolder.get(convertView, R.id.gender);
            TextView memo = ViewHolder.get(convertView, R.id.textview_desc);
            final Button btn = ViewHolder.get(convertView, R.id.foucus);
            // Visibility is set on every bind because a recycled view may carry the other state.
            if (isOther) {
                btn.setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.VISIBLE);
            }
            // Loads the avatar through Glide, falling back to the default avatar on error.
            Glide.with(UserFansActivity.this).load(Util.getImgUrl(model.getPicture())).error(R.mipmap.avatar).crossFade().into(head);
            // A nick that is empty, a single space or the text "null" counts as missing, and the
            // login name is shown instead. The user's own nick or account is shown unchanged;
            // every other name passes through Util.changeNick.
            if (!TextUtils.isEmpty(model.getUserNick()) && !model.getUserNick().equals(" ") && !model.getUserNick().equals("null")) {
                if (UserManager.currentUserInfo.getUserNick().equals(model.getUserNick())) {
                    fansName.setText(model.getUserNick());
                } else {
                    fansName.setText(Util.changeNick(model.getUserNick()));
                }
            } else {
                if (UserManager.currentUserInfo.getUserAccount().equals(model.getLoginName())) {
                    fansName.setText(model.getLoginName());
                } else {
                    fansName.setText(Util.changeNick(model.getLoginName()));
                }
            }
            // "1", "男" or an empty string get the male icon; anything else, including null, gets
            // the female icon.
            if ("1".equals(model.getGender()) || "男".equals(model.getGender()) || "".equals(model.getGender())) {
                gender.setBackgroundResource(R.mipmap.near_man);
            } else {
                gender.setBackgroundResource(R.mipmap.near_woman);
            }
            // An empty or "null" signature shows the placeholder text.
            if ("".equals(model.getSignature()) || "null".equals(model.getSignature())) {
                memo.setText("暂无签名");
            } else {
                memo.setText(model.getSignature());
            }
            //用户是否被登陆用户关注，更改按钮样式
            if (model.isAttention()) {
                setButtonStyle(btn, true);
            } else {
                setButtonStyle(btn, false);
            }
            // Reattached on each bind so the listener captures this row's model rather than the
            // one a recycled view last showed.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOther) {
                        return;
                    }
                    toggleF(model);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String loginName = model.getLoginName();
                    // Tapping your own row does nothing; any other row opens FrientDynamicActivity
                    // with that account as "loginName".
                    if (!TextUtils.isEmpty(loginName) && loginName.equals(UserManager.getAccount(getApplication()))) {//自己头像
                        return;
                    }
                    Intent intent = new Intent(UserFansActivity.this, FrientDynamicActivity.class);
                    intent.putExtra("loginName", loginName);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * The same endpoint both follows and unfollows; which one happened is decided only from
         * the server's "msg" text in the response.
         */
        private void toggleF(final FocusAndFansModel model) {
            if (!Util.isNetworkAvailable(getApplicationContext())) {
                Util.showToast(UserFansActivity.this, "网络不可用");
                return;
            }
            String url = "http://portal.example/portal/mobile-api/bookFriendInfo/attendFriend.do?clickUser=" + UserManager.currentUserInfo.getUserAccount()
                    + "&mainUser=" + model.getLoginName() + "&siteId=" + Urls.siteId + "&token=" + UserManager.currentUserInfo.getToken();
            HttpUtils http = new HttpUtils();
            http.configCurrentHttpCacheExpiry(0);
            http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject result = (JSONObject) JsonParser.checkError(responseInfo.result);
                        String msg = null;
                        if (result != null && result.has("msg")) {
                            msg = result.getString("msg");
                        }
                        // The cached follow count must hold an integer string; only JSONException
                        // is caught in this block.
                        int f_num = Integer.parseInt(UserManager.currentUserInfo.getAttention());
                        // "关注成功" marks the row followed and raises the count, e.g. "5" to "6". Any
                        // other non-null msg is taken as unfollow and lowers it, never below 0. A
                        // null msg changes nothing.
                        if ("关注成功".equals(msg)) {
                            model.setAttention(true);
                            // Redraws rows so the button style follows the updated model.
                            notifyDataSetChanged();
                            UserManager.currentUserInfo.setAttention(String.valueOf(f_num + 1));
                            Util.showToast(UserFansActivity.this, "关注成功");
                        } else if (msg != null) {
                            model.setAttention(false);
                            notifyDataSetChanged();
                            if (f_num > 0) {
                                UserManager.currentUserInfo.setAttention(String.valueOf(f_num - 1));
                            }
                            Util.showToast(UserFansActivity.this, "取消关注");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Util.showToast(UserFansActivity.this, "请求数据错误");
                }
            });
        }

        /**
         * true gives the followed style, "已关注" with muted text; false gives the red "+  关注" button
         * with white text.
         */
        private void setButtonStyle(Button btn, boolean f) {
            if (f) {
                btn.setText("已关注");
                btn.setBackgroundResource(R.drawable.btn_fans_bg);
                btn.setTextColor(getResources().getColor(R.color.s_lit_content_color));
            } else {
                btn.setText("+  关注");
                btn.setBackgroundResource(R.drawable.btn_fans_bg_red);
                btn.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }
}
