/*
 * Lists the current user's interaction messages. The view is set up once, with an empty list bound
 * to MessageItemAdapter. Every onResume calls initNet, which fetches the list for the user's
 * account and token over HTTP GET and hands the parsed result to the adapter. When the server
 * returns no entries, the list switches to its empty-state text.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.adapter.MessageItemAdapter;
import com.f.xbnlkjdxcbs.entities.MessageBorrowModel;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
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

public class MessageActionDetailFragment extends FragmentBase implements View.OnClickListener {
    private KindsFragmentActivity kf;
    private View rootView;
    private ImageButton back;
    private List<MessageBorrowModel> list;
    private MessageItemAdapter adapter;
    private TextView mTitle;
    private TextView emptyView;
    private ListView actionListView;
    /**
     * Read in onCreate from the fragment arguments or the host intent, and set to 2 by initNet
     * before each request.
     */
    private int index;

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        kf = (KindsFragmentActivity) a;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
        } else {
            // Without arguments the value comes from the host activity's intent, defaulting to 4
            // when the extra is absent.
            index = getActivity().getIntent().getIntExtra("index", 4);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_detail, container,
                false);
        initUI();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here reloads the list each time the screen returns to the foreground, not only
        // when it is first created.
        initNet();
    }

    private void initUI() {
        actionListView = (ListView) rootView.findViewById(R.id.messagelist);
        back = (ImageButton) rootView.findViewById(R.id.usermessback);
        mTitle = (TextView) rootView.findViewById(R.id.m_title);
        mTitle.setText("互动消息");
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        back.setOnClickListener(this);
        // The adapter is bound to an empty list, so the ListView already has an adapter before the
        // first response arrives.
        list = new ArrayList<MessageBorrowModel>();
        adapter = new MessageItemAdapter(getActivity(), list, 4);
        actionListView.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.usermessback) {
            kf.onBackPressed();
        }

    }

    private void initNet() {
        if (Util.isNetworkAvailable(getActivity())) {
            // index is set to 2 here, so the type parameter of every request is 2.
            index = 2;
            String url = "http://portal.example/portal/mobile-api/bookFriendInfo/getMessageList.do" + "?loginName="
                    + UserManager.currentUserInfo.getUserAccount() + "&type="
                    + index + "&siteId=" + Urls.siteId + "&token="
                    + UserManager.currentUserInfo.getToken();
            // the token is left out of the log
            LogUtil.w("==互动消息==" + url.substring(0, url.lastIndexOf("&token=")));
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgress("加载中");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The parsed result replaces the list field and is passed to the adapter,
                    // which then shows it.
                    list = JsonParserUtil.parserActionMessage(responseInfo.result,
                            getActivity());
                    closeProgress();
                    adapter.setList(list);
                    // An empty result attaches the empty-state view; once attached, the ListView
                    // shows it whenever the adapter has no items, including on later empty
                    // reloads.
                    if (list.size() == 0) {
                        actionListView.setEmptyView(emptyView);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed request leaves the previous list on screen and only reports the
                    // error.
                    Util.showToast(getActivity(), "加载失败");
                    closeProgress();
                }
            });
        } else {
            Util.showToast(getActivity(), "网络不可用");
        }
    }

}
