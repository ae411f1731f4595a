/*
 * Posts a star-rated text reply to the record named by the "recordId" argument. submit checks that
 * a user is signed in and the text is non-empty, builds a BookCommentModel from the current user,
 * the text and the rating, and hands it to loadData, which sends the GET request. When the
 * response checks out, the same model goes to the optional delegate and the screen goes back.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.model.BookCommentModel;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends FragmentBase implements View.OnClickListener {
    private EditText et_content;
    private View rootView;
    private KindsFragmentActivity kf;
    private RatingBar rb;
    /**
     * Read from the fragment arguments in onCreate; without arguments it stays null, and string
     * concatenation then puts "null" into the request.
     */
    private String recordId;
    /**
     * Optional; set through setAddCommentDelegate, and when it is null a successful post only
     * shows a toast and goes back.
     */
    private AddCommentDelegate delegate;

    public interface AddCommentDelegate{
        public void upData(BookCommentModel reply);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        kf=(KindsFragmentActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            recordId = getArguments().getString("recordId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.comment_detail_fragment,container,false);
        initUI();
        return rootView;
    }

    private void initUI() {
        et_content=(EditText)rootView.findViewById(R.id.displayText);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.submit).setOnClickListener(this);
        rb=(RatingBar)rootView.findViewById(R.id.cratingBar1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                kf.onBackPressed();
                break;
            case R.id.submit:
                submit();
                break;
        }
    }
    /**
     * Validates in order: sign-in first, then non-empty text, each failing with its own toast.
     */
    private void submit() {
        if (!UserManager.isLogin()) {
            Util.showToast(kf, "暂未登录，无法评论");
            return;
        }

        if (TextUtils.isEmpty(et_content.getText())) {
            Util.showToast(kf, "内容不能为空");
            return;
        }
        final BookCommentModel bc = new BookCommentModel();
        bc.setPicture(UserManager.currentUserInfo.getIconUrl());
        bc.setLoginName(UserManager.currentUserInfo.getUserAccount());
        bc.setCreateTime(Util.timeFormatForS(new Date().getTime()));
        // The float rating becomes text, e.g. three stars give "3.0" and three and a half give
        // "3.5".
        bc.setStarNum(rb.getRating()+"");
        bc.setContent(et_content.getText().toString());
        bc.setDeviceName("android");

        loadData(bc);
    }

    private void loadData(final BookCommentModel bc) {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        if (bc == null) {
            return;
        }
        //http://amobilereader/reply.do?recordId=xxxx&content=/&loginName=lll&DeviceOS=ll&star=3
        String url = "http://amobilereader/reply.do?recordId=" + recordId + "&content=" + Util.ChangeCode(bc.getContent()) + "&loginName=" + bc.getLoginName() + "&DeviceOS=" + bc.getDeviceName() + "&star=" + bc.getStarNum();
        // Non-breaking spaces anywhere in the built URL become %20 before the request is sent.
        url = url.replaceAll("\u00a0", "%20");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // A null result from check ends the callback quietly, without the success
                    // toast or navigation.
                    JSONObject json = (JSONObject) JsonParser.check(responseInfo.result, kf);
                    if (json == null) {
                        return;
                    }
                    Util.showToast(kf, "评论成功");
                    if (delegate!=null){
                        // The delegate receives the locally built model, not data from the server
                        // response.
                        delegate.upData(bc);
                    }
                    kf.onBackPressed();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showToast(kf, "请求数据错误");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Util.showToast(kf, "请求数据错误");
            }
        });
    }

    public void setAddCommentDelegate(AddCommentDelegate delegate){
        this.delegate=delegate;
    }
}
