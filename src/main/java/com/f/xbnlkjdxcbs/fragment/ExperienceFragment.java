/*
 * Shows a reading-experience page for either the signed-in user or another user, whose name,
 * avatar, gender and percentage come from the launching intent's extras. onCreate reads those
 * extras; onCreateView inflates the layout, binds views in initUI, then runs initData, which fills
 * the header, builds the seven-label x axis and starts the GET request in netData. The request
 * callback parses the response into model, fills the text views and the per-category counts list,
 * then calls perpareData to draw one white column per label. The pending request handle is kept so
 * onDestroyView can cancel it.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.fragment.base.FragmentBase;
import com.f.xbnlkjdxcbs.model.ExerciseModel;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.ScreenShot;
import com.f.xbnlkjdxcbs.utils.ShareUtil;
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

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class ExperienceFragment extends FragmentBase implements
        View.OnClickListener {

    private View rootView;
    /**
     * Host activity, used only to route the back button; set in onAttach.
     */
    private KindsFragmentActivity kf;
    private CircleImageView headicon;
    private TextView tvday;
    private ImageView share;
    private ColumnChartView chart;
    private TextView power, title, textuse, tv_nick;
    /**
     * lables and columnsdata are parallel lists: entry i of columnsdata is the height of the
     * column named by lables.get(i), so both must keep the same order and size.
     */
    private List<String> lables;
    private List<Float> columnsdata;
    private Axis axisX;
    private ExerciseModel model;
    private TextView btn1, btn2, btn3, btn4;
    private ScrollView sv;
    private boolean isSelf, isHaveShare;
    /**
     * Filled from intent extras only when isSelf is false; when viewing one's own page these stay
     * null and UserManager.currentUserInfo is read instead.
     */
    private String loginname, gender, headurl, percent;

    /**
     * Handle of the in-flight request, kept so onDestroyView can cancel it.
     */
    private HttpHandler<String> handler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is attached to any other activity
        // type.
        kf = (KindsFragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to true, so an intent without it shows the current user's own
        // page.
        isSelf = getActivity().getIntent().getBooleanExtra("isSelf", true);
        isHaveShare = getResources().getBoolean(R.bool.is_have_share);
        if (!isSelf) {
            loginname = getActivity().getIntent().getStringExtra("loginName");
            headurl = getActivity().getIntent().getStringExtra("hurl");
            gender = getActivity().getIntent().getStringExtra("sex_other");
            percent = getActivity().getIntent().getStringExtra("exe_other");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views must be bound by initUI before initData runs, because initData writes to headicon,
        // share, title and textuse and then starts the request whose callback fills the rest.
        rootView = inflater.inflate(R.layout.experiencef, container, false);
        initUI();
        initData();
        return rootView;
    }

    private void initData() {
        if (isSelf) {
            Glide.with(getActivity()).load(Util.getImgUrl(UserManager.currentUserInfo.getIconUrl())).error(R.mipmap.avatar).crossFade().into(headicon);
        } else {
            Glide.with(getActivity()).load(Util.getImgUrl(headurl)).error(R.mipmap.avatar).crossFade().into(headicon);
            share.setVisibility(View.GONE);
            // A gender of "0" selects the female-pronoun title and subtitle; any other value,
            // including null, selects the male-pronoun ones.
            if ("0".equals(gender)) {
                title.setText("她的阅历");
                textuse.setText("她的阅读习惯");
            } else {
                title.setText("他的阅历");
                textuse.setText("他的阅读习惯");
            }

        }
        // Seven category labels in the same order that onSuccess adds the counts (time, books,
        // comments, upvotes, shares, follows, fans); perpareData loops over this list's size.
        lables = new ArrayList<String>();
        lables.add("时长");
        lables.add("阅读");
        lables.add("书评");
        lables.add("点赞");
        lables.add("分享");
        lables.add("关注");
        lables.add("粉丝");

        // Axis positions 0 to 6, one per label, so label i sits under column i.
        List<Float> data = new ArrayList<Float>();
        for (int i = 0; i < lables.size(); ++i) {
            data.add((float) i);
        }

        axisX = Axis.generateAxisFromCollection(data, lables);
        axisX.setLineColor(Color.WHITE);
        axisX.setTextColor(Color.WHITE);
        // The axis is built before the request starts so it already exists when perpareData
        // attaches it after the response arrives.
        netData();
    }

    private void netData() {
        // Without a network only a toast is shown; no request is made, so the chart and counters
        // stay unset.
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
        } else {
            // The loginName parameter is the current user's account for one's own page, or the
            // loginName extra when viewing someone else.
            String baseUrl = "https://press.example/portal/mobile-api/mobileMember/getMyExperience.do?loginName=" + (isSelf ? UserManager.currentUserInfo.getUserAccount() : loginname) + "&siteId=" + Urls.siteId;
            // the token is kept out of the log
            LogUtil.w("===我的阅历===" + baseUrl);
            String url = baseUrl + "&token=" + UserManager.currentUserInfo.getToken();
            HttpUtils http = new HttpUtils();
            // A cache expiry of 0 ms means every call goes to the server instead of reusing a
            // cached response.
            http.configCurrentHttpCacheExpiry(1000 * 0);
            handler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    showProgress("加载中...");
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    // A null model means parsing failed; the else branch then shows
                    // JsonParser.errorMsg.
                    model = JsonParserUtil.parserMyExercise(arg0.result, getActivity());
                    if (model != null) {
                        // The day count is written only when the server value is not the literal
                        // text "null".
                        if (!model.getTimeNum().equals("null"))
                            tvday.setText(Html.fromHtml(getResources().getString(R.string.days, model.getTimeNum())));
                        if (isSelf) {
                            // Own page shows the read count from the stored user info; another
                            // user's page shows the percent extra instead.
                            power.setText(Html.fromHtml(getResources().getString(R.string.percent, UserManager.currentUserInfo.getReadNum())));
                            // Without a nickname, the account name passed through Util.changeNick
                            // is displayed.
                            if (TextUtils.isEmpty(UserManager.currentUserInfo.getUserNick())) {
                                tv_nick.setText(Util.changeNick(UserManager.currentUserInfo.getUserAccount()));
                            } else {
                                tv_nick.setText(UserManager.currentUserInfo.getUserNick());
                            }
                        } else {
                            if ("0".equals(gender)) {
                                if (!model.getTimeNum().equals("null"))
                                    tvday.setText(Html.fromHtml(getResources().getString(R.string.days, model.getTimeNum())));
                            } else {
                                if (!model.getTimeNum().equals("null"))
                                    tvday.setText(Html.fromHtml(getResources().getString(R.string.days, model.getTimeNum())));
                            }
                            power.setText(Html.fromHtml(getResources().getString(R.string.percent, percent)));
                            tv_nick.setText(loginname);
                        }
                        // Counts go through formatString so missing or "null" values become 0
                        // columns, e.g. timeNum "12" and shareNum "null" give heights 12.0 and
                        // 0.0.
                        columnsdata = new ArrayList<Float>();
                        columnsdata.add((float) formatString(model.getTimeNum()));
                        columnsdata.add((float) formatString(model.getBookNum()));
                        columnsdata.add((float) formatString(model.getCommentNum()));
                        columnsdata.add((float) formatString(model.getUpvoteNum()));
                        columnsdata.add((float) formatString(model.getShareNum()));
                        columnsdata.add((float) formatString(model.getAttendNum()));
                        columnsdata.add((float) formatString(model.getFansNum()));

                        // Called only here, after columnsdata is filled, because perpareData
                        // indexes it by position.
                        perpareData();
                        btn1.setText("撰写书评 : " + model.getCommentNum());
                        btn2.setText("点赞次数 : " + model.getUpvoteNum());
                        if (model.getShareNum().equals("null")) {
                            btn3.setText("分享图书 : 0");
                        } else {
                            btn3.setText("分享图书 : " + model.getShareNum());
                        }
                        // Follow and fan counts use formatString, so "null" or empty shows as 0,
                        // e.g. "3/0".
                        btn4.setText("关注/粉丝 : " + formatString(model.getAttendNum())
                                + "/" + formatString(model.getFansNum()));
                    } else {
                        Util.showToast(getActivity(), JsonParser.errorMsg);
                    }
                    // Runs on both the parsed and the failed-parse path so the progress dialog
                    // opened in onStart is always closed.
                    closeProgress();
                }

                @Override
                public void onFailure(HttpException ex, String arg1) {
                    closeProgress();
                    Util.showToast(getActivity(), "请求数据错误");
                }
            });
        }
    }

    /**
     * Returns 0 for null, empty or the text "null"; any other non-numeric text makes
     * Integer.parseInt throw NumberFormatException.
     */
    private int formatString(String value) {
        if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
            return Integer.parseInt(value);
        }
        return 0;
    }


    private void perpareData() {
        // Value selection is turned off, so tapping a column does not highlight it.
        chart.setValueSelectionEnabled(false);
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;
        // 柱状条个数
        for (int i = 0; i < lables.size(); ++i) {
            values = new ArrayList<SubcolumnValue>();
            // 单个柱状个数
            values.add(new SubcolumnValue(columnsdata.get(i), Color.WHITE));
            Column column = new Column(values);
            column.setHasLabels(true);
            columns.add(column);
        }

        ColumnChartData data = new ColumnChartData(columns);
        data.setAxisXBottom(axisX);
        // A fill ratio of 0.2 makes each bar take about a fifth of its slot, giving thin, widely
        // spaced columns.
        data.setFillRatio(0.2f);
        // Automatic label backgrounds are off so the transparent background below takes effect and
        // only the dark gray value text shows above each bar.
        data.setValueLabelBackgroundAuto(false);
        data.setValueLabelBackgroundColor(Color.TRANSPARENT);
        data.setValueLabelsTextColor(Color.DKGRAY);
        data.setValueLabelTextSize(13);
        data.setValueLabelTypeface(Typeface.MONOSPACE);
        chart.setColumnChartData(data);
    }

    private void initUI() {
        rootView.findViewById(R.id.expback).setOnClickListener(this);
        sv = (ScrollView) rootView.findViewById(R.id.scrollView1);
        headicon = (CircleImageView) rootView.findViewById(R.id.expheadicon);
        title = (TextView) rootView.findViewById(R.id.exptitle);
        tvday = (TextView) rootView.findViewById(R.id.expUsedays);
        power = (TextView) rootView.findViewById(R.id.power);
        textuse = (TextView) rootView.findViewById(R.id.title);
        chart = (ColumnChartView) rootView.findViewById(R.id.chart);
        tv_nick = (TextView) rootView.findViewById(R.id.tv_nick);
        share = (ImageView) rootView.findViewById(R.id.shareexp);
        chart.setZoomEnabled(!chart.isZoomEnabled());// 禁止缩放
        btn1 = (TextView) rootView.findViewById(R.id.expsp);
        btn2 = (TextView) rootView.findViewById(R.id.explike);
        btn3 = (TextView) rootView.findViewById(R.id.expshare);
        btn4 = (TextView) rootView.findViewById(R.id.expfans);
        // The share button is shown only when the resource flag allows it; initData hides it again
        // for another user's page.
        if (isHaveShare) {
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(this);
        } else share.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expback:
                kf.onBackPressed();
                break;
            case R.id.shareexp:
                // The whole ScrollView content is captured as a bitmap and saved, and the returned
                // file path is passed to ShareUtil as the shared image.
                Bitmap bit = ScreenShot.getBitmapByView(sv);
                String path = ScreenShot.savePic(bit);
                ShareUtil.showShare(getActivity(), "我使用 智享电子书阅读 的阅读内容 期待与您分享.", path, true, null, null, true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the callback from touching views that are being destroyed; the handler
        // is null if netData never sent a request.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        rootView = null;
        super.onDestroyView();
    }

}
