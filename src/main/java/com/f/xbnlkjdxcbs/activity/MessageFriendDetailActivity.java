/*
 * Shows the friend message list for the signed-in user, with the same flow as the interaction
 * message screen. onCreate builds the views, and building them sends a one-off request that clears
 * the friend message count with type 1. Each onResume fetches the list with a GET carrying the
 * account, a type, the site id and the token, and the parsed reply replaces the adapter's data.
 * The requests return through HttpUtils callbacks after the calling method has finished, so initUI
 * must create the adapter before onResume fires the first load.
 */
package com.f.xbnlkjdxcbs.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.adapter.MessageItemAdapter;
import com.f.xbnlkjdxcbs.entities.MessageBorrowModel;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.Urls;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友消息详情
 */
public class MessageFriendDetailActivity extends ActivityBase implements View.OnClickListener{
    private ListView friendListVIew;//好友消息的列表
    private ImageButton back;//返回按钮
    private TextView mTitle;
    private TextView emptyView;//无消息时
    /**
     * Read from the intent with a default of 2, but initNet sets it to 1 before each request, so
     * the list query always sends type 1.
     */
    private int index;//消息类型
    /**
     * Begins empty for the adapter; every successful load swaps in the parser's new list.
     */
    private List<MessageBorrowModel> list;
    private MessageItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_detail);
        index =getIntent().getIntExtra("index",2);
        initUI();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloading on each resume keeps the list current after the user returns from another
        // screen.
        initNet();
    }

    /**
     * 初始化相关的组件
     */
    private void initUI() {
        friendListVIew =(ListView) findViewById(R.id.messagelist);
        back =(ImageButton) findViewById(R.id.usermessback);
        mTitle = (TextView) findViewById(R.id.m_title);
        mTitle.setText("好友消息");
        emptyView =(TextView) findViewById(R.id.empty);
        back.setOnClickListener(this);
        list =new ArrayList<>();
        // The adapter's third argument is a fixed 2, separate from index.
        adapter =new MessageItemAdapter(MessageFriendDetailActivity.this,list,2);
        friendListVIew.setAdapter(adapter);
        // Clearing runs once per activity creation, before any list load.
        clearMessageNum();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.usermessback:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 好友的消息
     */
    private void initNet() {
        if(!Util.isNetworkAvailable(MessageFriendDetailActivity.this)){
            Util.showToast(MessageFriendDetailActivity.this,"网络不可用");
            return;
        }else{
            // This assignment replaces whatever value onCreate read from the intent, so the
            // request below uses type 1.
            index =1;
            String url = "http://press.example/portal/mobile-api/bookFriendInfo/getMessageList.do?loginName="+ UserManager.currentUserInfo.getUserAccount()
                    +"&type=" + index +"&siteId=" + Urls.siteId +"&token=" + UserManager.currentUserInfo.getToken();
            // The built URL always includes "&token=", so the substring stops just before the
            // token and the log omits it.
            LogUtil.w("==好友消息==" + url.substring(0, url.indexOf("&token=")));
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgress("加载中");
                }
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Replacing the list instead of appending drops the items of the previous
                    // load. Unlike the interaction screen, the adapter is updated before the
                    // progress dialog is closed.
                    list =JsonParserUtil.parserActionMessage(responseInfo.result, getApplication());
                    adapter.setList(list);
                    closeProgress();
                    // The empty view is set only after an empty reply; from then on the ListView
                    // shows it whenever there are no rows.
                    if(list.size() ==0){
                        friendListVIew.setEmptyView(emptyView);
                    }
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed load shows a toast and leaves the items from any earlier load in
                    // place.
                    Util.showToast(MessageFriendDetailActivity.this,"加载失败");
                    closeProgress();
                }
            });
        }
    }

    /**
     *清空好友消息数
     */
    private void clearMessageNum(){
        if(!Util.isNetworkAvailable(MessageFriendDetailActivity.this)){
            return;
        }
        // With no account name no clear request is made.
        if(TextUtils.isEmpty(UserManager.currentUserInfo.getUserAccount())){
            return ;
        }
        String url = "http://press.example/portal/mobile-api/mobileMember/clearMessage.do?loginName=" + UserManager.currentUserInfo.getUserAccount() +
                "&type=1"+"&token=" + UserManager.currentUserInfo.getToken();
        LogUtil.w("==清楚好友关注消息==" + url.substring(0, url.indexOf("&token=")));
        HttpUtils httpUtils = new HttpUtils();
        // Cache expiry 0 makes every clear GET reach the server rather than the HttpUtils response
        // cache.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // A "result" of "1" is success; malformed JSON or a missing "result" raises
                    // JSONException, which is only printed.
                    JSONObject object = new JSONObject(responseInfo.result);
                    String result = object.getString("result");
                    if("1".equals(result)){
                        if(object.has("data")){
                        }
                    }else{
                        if(object.has("error")){
                            JSONObject objectError =object.getJSONObject("error");
                            String msg =objectError.getString("errorMsg");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
}
