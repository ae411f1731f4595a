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

public class UserFoucusActivity extends ActivityBase implements View.OnClickListener{

    public static final String MIS_OTHER = "is_other";

    private ImageButton back;
    private ListView lv;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private LoadMoreDefaultFooterView footerView;
    private int pageIndex = 1;
    private HttpHandler<String> handler;

    private List<FocusAndFansModel> list = new ArrayList<FocusAndFansModel>();
    private Adapter adapter;

    private TextView title;
    private TextView count;
    private TextView noDataTip;

    private boolean isOther = false;

    private String loginName;  //不是本人的时候传递用户名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userfoucusfragment);
        isOther = getIntent().getBooleanExtra(MIS_OTHER,false);
        if(isOther){
            loginName = getIntent().getStringExtra("loginname");
        }
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        pageIndex = 1;
        loadData(0);
    }

    private void loadData(final int flag) {
        if(!Util.isNetworkAvailable(this)){
            Util.showToast(this,"网络不可用");
            return;
        }
        String url = "";

        String name = "";
        if(isOther){
            if(!TextUtils.isEmpty(loginName)){
                name = loginName;
            }else{
                name = UserManager.currentUserInfo.getUserAccount();
            }
        }else{
            name = UserManager.currentUserInfo.getUserAccount();
        }

        url = "http://portal.example/portal/mobile-api/mobileMember/getRelationNameList.do?"+
                "&pageIndex="+pageIndex+
                "&loginName="+
                name
                +"&type=1"+"&pageSize=200"+
                "&siteId="+ Urls.siteId+
                "&token="+ UserManager.currentUserInfo.getToken();
        // the token is left out of the log
        LogUtil.w("=="+"查看关注列表"+"===="+url.substring(0, url.indexOf("&token=")));
        HttpUtils utils = new HttpUtils();
        utils.configCurrentHttpCacheExpiry(0);
        handler =  utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                if(flag == 0) {
                    showProgress("加载中...");
                }
            }

            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<FocusAndFansModel> resultList = JsonParserUtil.parserFocusAndFans(responseInfo.result,getApplication());
                if(flag == 0) {
                    closeProgress();
                    if(resultList.size()>0) {
                        noDataTip.setVisibility(View.GONE);
                        list.clear();
                        list.addAll(resultList);
                        title.setText("关注("+list.size()+")");

                        adapter= new Adapter();
                        lv.setAdapter(adapter);

                        if (resultList.size() >= 200){
                            loadMoreListViewContainer.setLoadMoreView(footerView);
                            loadMoreListViewContainer.setLoadMoreUIHandler(footerView);
                        }
                    }else {
                        list.clear();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        title.setText("关注("+list.size()+")");
                        noDataTip.setVisibility(View.VISIBLE);
                    }
                }else {
                    if(resultList.size() > 0){
                        list.addAll(resultList);
                        adapter.notifyDataSetChanged();
                    }

                    if (resultList.size() < 200) {
                        loadMoreListViewContainer.loadMoreFinish(false,false);
                    } else {
                        loadMoreListViewContainer.loadMoreFinish(false,true);
                    }

                }
                if(!isOther) {
                    if(flag == 0 || list.size()>0){
                        UserManager.currentUserInfo.setAttention(String.valueOf(list.size()));
                    }
                }
            }

            public void onFailure(HttpException error, String msg) {
                if(flag == 0) {
                    closeProgress();
                }else{
                    pageIndex--;
                    loadMoreListViewContainer.loadMoreError(0, "网络错误");
                }
                Util.showToast(UserFoucusActivity.this,"网络错误");
            }
        });
    }

    private void initUI() {
        title = (TextView)findViewById(R.id.title_focus);
        back = (ImageButton)findViewById(R.id.userfoucusback);
        back.setOnClickListener(this);
        count = (TextView)findViewById( R.id.foucuscount);
        lv = (ListView)findViewById( R.id.foucuslist);
        noDataTip = (TextView)findViewById(R.id.nodatatip);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        footerView = new LoadMoreDefaultFooterView(this);
        footerView.setVisibility(View.GONE);
        // Load More
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                pageIndex++;
                loadData(2);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userfoucusback:
                onBackPressed();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        if(handler!=null&&!handler.isCancelled()){
            handler.cancel();
        }
        isOther = false;
        super.onDestroy();
    }

    //关注，粉丝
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
            if(convertView == null){
                convertView = LayoutInflater.from(UserFoucusActivity.this).inflate(R.layout.fansitem,parent,false);
            }
            final FocusAndFansModel model = list.get(position);
            CircleImageView headImage = ViewHolder.get(convertView, R.id.fansheadicon);
            TextView textview_name = ViewHolder.get(convertView, R.id.textview_name);
            ImageView gender = ViewHolder.get(convertView, R.id.gender);
            TextView level = ViewHolder.get(convertView, R.id.level);
            TextView desc = ViewHolder.get(convertView, R.id.textview_desc);
            Button foucus = ViewHolder.get(convertView, R.id.foucus);
            if(isOther){
                foucus.setVisibility(View.GONE);
            }else{
                foucus.setVisibility(View.VISIBLE);
            }
            Glide.with(UserFoucusActivity.this).load(Util.getImgUrl(model.getPicture())).error(R.mipmap.avatar).crossFade().into(headImage);
            if(!TextUtils.isEmpty(model.getUserNick())&&!model.getUserNick().equals(" ")&&!model.getUserNick().equals("null")){
                if(UserManager.currentUserInfo.getUserNick().equals(model.getUserNick())){
                    textview_name.setText(model.getUserNick());
                }else{
                    textview_name.setText(Util.changeNick(model.getUserNick()));
                }
            }else{
                if(UserManager.currentUserInfo.getUserAccount().equals(model.getLoginName())){
                    textview_name.setText(model.getLoginName());
                }else{
                    textview_name.setText(Util.changeNick(model.getLoginName()));
                }
            }

            if("1".equals(model.getGender())||"男".equals(model.getGender())||"".equals(model.getGender())){
                gender.setBackgroundResource(R.mipmap.near_man);
            }else{
                gender.setBackgroundResource(R.mipmap.near_woman);
            }
            if(!"".equals(model.getSignature())&&!"null".equals(model.getSignature())){
                desc.setText(model.getSignature());
            }else{
                desc.setText("暂无签名");
            }

            foucus.setText("取消");
            foucus.setBackgroundResource(R.drawable.btn_focus_bg);
            foucus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isOther){
                        return;
                    }else{
                        toggleF(model);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String loginName = model.getLoginName();
                    if(!TextUtils.isEmpty(loginName)){
                        String name = UserManager.getAccount(getApplication()) ;
                        if(loginName.equals(name)){
                            return;
                        }
                    }
                    Intent intent = new Intent(UserFoucusActivity.this, FrientDynamicActivity.class);
                    intent.putExtra("loginName",loginName);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private void toggleF(final FocusAndFansModel model) {
            if(!Util.isNetworkAvailable(getApplication())){
                Util.showToast(UserFoucusActivity.this,"网络不可用");
                return;
            }
            String url = "http://portal.example/portal/mobile-api/bookFriendInfo/attendFriend.do?"+
                    "clickUser="+ UserManager.currentUserInfo.getUserAccount()+
                    "&mainUser="+model.getLoginName()+
                    "&siteId="+Urls.siteId +
                    "&token="+ UserManager.currentUserInfo.getToken();
            HttpUtils utils = new HttpUtils();
            utils.configCurrentHttpCacheExpiry(0);
            utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject js = (JSONObject) JsonParser.check(responseInfo.result,getApplication());
                        if(js == null) {
                            return;
                        }
                        if(js.has("msg")){
                            Util.showToast(getApplication(),js.getString("msg"));
                        }
                        list.remove(model);
                        adapter.notifyDataSetChanged();

                        int attention = Integer.parseInt(UserManager.currentUserInfo.getAttention());
                        if(attention > 0){
                            UserManager.currentUserInfo.setAttention(String.valueOf(attention-1));
                        }

                        count.setText("关注"+list.size());
                        title.setText("关注("+list.size()+")");
                        if(list.size() == 0 ){
                            lv.removeFooterView(footerView);
                            noDataTip.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Util.showToast(UserFoucusActivity.this,"请求数据错误");
                }
            });
        }
    }
}
