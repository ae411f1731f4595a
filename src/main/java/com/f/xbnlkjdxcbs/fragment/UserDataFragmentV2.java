/*
 * Shows and edits the logged-in user's profile. When the view is created it loads the avatar with
 * Glide and fetches the profile from the server, filling the nickname, phone, gender, signature,
 * birthday, address and area fields. Clicks go through onClick to pickers for gender, birthday and
 * area, to an action sheet for a new avatar, or to saveUD, which checks the input and sends every
 * field as an encoded GET query. Photos come back through the TakePhoto callbacks already cropped
 * and compressed, and are then posted as a multipart upload. Every request reads the account and
 * token from UserManager.currentUserInfo and shares one ProgressHUD through showProgress and
 * closeProgress.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.entities.SignEvent;
import com.f.xbnlkjdxcbs.model.UserDataModel;
import com.f.xbnlkjdxcbs.utils.CameraUtil;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.ActionSheet;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lljjcoder.citypickerview.widget.CityPicker;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rmkj.lib.read.view.ProgressHUD;

/**
 * Extends TakePhotoFragment so that camera and gallery results arrive in takeSuccess, takeCancel
 * and takeFail.
 */
public class UserDataFragmentV2 extends TakePhotoFragment implements View.OnClickListener {
    private View rootView;
    private EditText et_nike, et_phone, et_sige, et_birthday, et_area;
    private TextView tv_sex,tv_choose;
    private CircleImageView headicon;
    private Button udSave;
    private ImageButton back;
    /**
     * mYear, mMonth and mDay seed the DatePickerDialog; mMonth is kept 0-based, the form
     * DatePickerDialog expects.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * pro, city and cou hold the selected province, city and district; they seed the CityPicker
     * and are filled from the server's comma-separated area string.
     */
    private String pro;
    private String city;
    private String cou;
    /**
     * Holds either the server's raw gender value (for example "1") or the picker's display text;
     * sexChoose turns it into the code sent on save.
     */
    private String currentSex = "";
    /**
     * Keeps only the profile fetch request, so that request is the one onDestroyView cancels.
     */
    private HttpHandler<String> handler;
    private KindsFragmentActivity kf;
    /**
     * True between onResume and onStop; showProgress does nothing while it is false, so no dialog
     * is opened for a stopped screen.
     */
    protected boolean isActivityShow = true;
    private ProgressHUD dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a KindsFragmentActivity, or this cast throws; kf is later used for back
        // navigation, toasts, the date dialog and the action sheet.
        kf = (KindsFragmentActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityShow = true;

    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityShow = false;
    }

    /**
     * Reuses one dialog: the first call creates it, later calls only change its message, and it is
     * shown again if hidden.
     */
    public void showProgress(String msg) {
        if(!isActivityShow) {
            return;
        }
        if (dialog == null) {
            dialog = ProgressHUD.show(getActivity(), msg, true, true, null);
        } else {
            dialog.setMessage(msg);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    public void closeProgress() {
        if (null != dialog) {
            dialog.dismiss();
            // Nulling the field makes the next showProgress build a new dialog rather than reuse
            // the dismissed one.
            dialog = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.userdatafragment, container, false);
        // initUI must run before initData, because the fetch callback writes into the views that
        // initUI looks up.
        initUI();
        initData();
        return rootView;
    }

    private void initData() {
        if (UserManager.isLogin()) {
            // Util.getImgUrl builds the address from the stored icon URL; if loading fails, the
            // default avatar resource is shown instead.
            Glide.with(getActivity()).load(Util.getImgUrl(UserManager.currentUserInfo.getIconUrl())).error(R.mipmap.avatar).crossFade().into(headicon);
        } else {
            headicon.setImageResource(R.mipmap.avatar);
        }
        // The date picker starts at today's date until the user picks a birthday.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);//获取年月日
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        netData();// 获取个人信息
    }

    /**
     * With no network it only shows a toast and returns, so the fields keep whatever the layout
     * gives them.
     */
    private void netData() {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        String url = "http://press.example/portal/mobile-api/mobileMember/getMemberByName.do?loginName=" + UserManager.currentUserInfo.getUserAccount() + "&token=" + UserManager.currentUserInfo.getToken();
        // 日志中不输出 token
        LogUtil.w("====获取个人信息====" + url.substring(0, url.lastIndexOf("&token=")));
        HttpUtils hu = new HttpUtils();
        // A cache expiry of 0 makes every call fetch fresh data instead of a cached reply.
        hu.configCurrentHttpCacheExpiry(0);
        handler = hu.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("加载中...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The parser returns null when the reply can't be used; then no field is filled,
                // but the progress dialog is still closed below.
                UserDataModel entity = JsonParserUtil.parserUserData(responseInfo.result, getActivity());
                if (entity != null) {
                    et_nike.setText(entity.getNickName());
                    et_phone.setText(entity.getMobileno());
                    // The server may send the gender as a code or as text, so "1" and "男" both
                    // show "男" and "0" and "女" both show "女"; any other value leaves the label
                    // unchanged.
                    if ("1".equals(entity.getGender()) || "男".equals(entity.getGender())) {
                        tv_sex.setText("男");
                    } else if ("0".equals(entity.getGender()) || "女".equals(entity.getGender())) {
                        tv_sex.setText("女");
                    }
                    // The raw server value is kept as is, so saving without touching the gender
                    // sends the same value back through sexChoose.
                    currentSex = entity.getGender();
                    et_sige.setText(entity.getIntroduction());
                    // A birthday sent as the literal text "null" is shown as an empty field.
                    if (!"null".equals(entity.getBirthday())) {
                        et_birthday.setText(entity.getBirthday());
                    } else {
                        et_birthday.setText("");
                    }
                    et_area.setText(entity.getAddress());
                    String str = entity.getAreainfo();
                    // An empty area string leaves tv_choose and pro, city and cou untouched.
                    if (!TextUtils.isEmpty(str)) {
                        getArea(str);
                    }
                }
                closeProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                closeProgress();
                Util.showToast(getActivity(), "请求数据错误");
            }
        });

    }

    //解析区域
    private void getArea(String str) {
        // "nullnullnull" is what pro + city + cou gives when all three are null; this value is
        // replaced by a fixed default area.
        if (str.equals("nullnullnull")) {
            tv_choose.setText("北京市北京市昌平区");
            pro = "北京市";
            city = "北京市";
            cou = "昌平区";
        } else {
            // Only a string with at least three comma parts fills pro, city and cou: for "A,B,C"
            // they become A, B and C and the label reads "ABC". Any other text is shown as is and
            // leaves the three fields unchanged.
            if (str.contains(",") && str.split(",").length >= 3) {
                String[] ss = str.split(",");
                pro = ss[0];
                city = ss[1];
                cou = ss[2];
                tv_choose.setText(pro + city + cou);
            } else {
                tv_choose.setText(str);
            }
        }
    }

    private String setArea() {
        return pro + city + cou;
    }

    private void initUI() {
        back = (ImageButton) rootView.findViewById(R.id.userdataback);
        udSave = (Button) rootView.findViewById(R.id.userdatasave);
        back.setOnClickListener(this);
        udSave.setOnClickListener(this);
        headicon = (CircleImageView) rootView.findViewById(R.id.udheadicon);
        headicon.setOnClickListener(this);
        et_nike = (EditText) rootView.findViewById(R.id.et_nikename);

        et_phone = (EditText) rootView.findViewById(R.id.et_tel);
        // The phone field is read-only here, yet its text is still checked and sent on save.
        et_phone.setEnabled(false);

        tv_sex = (TextView) rootView.findViewById(R.id.morf);
        tv_sex.setOnClickListener(this);
        et_sige = (EditText) rootView.findViewById(R.id.et_sign);

        et_birthday = (EditText) rootView.findViewById(R.id.et_birth);
        // Not focusable, so a tap opens the date dialog through onClick instead of the keyboard.
        et_birthday.setFocusable(false);
        et_birthday.setOnClickListener(this);

        et_area = (EditText) rootView.findViewById(R.id.et_address);
        tv_choose= (TextView) rootView.findViewById(R.id.tv_choose);
        tv_choose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.udheadicon:
                // The avatar can only be changed while logged in; otherwise the tap does nothing.
                if (UserManager.isLogin()) {
                    showDialog();
                }
                break;
            case R.id.morf:
                ChooseSexFragment csf = new ChooseSexFragment();
                csf.setChooseDelegate(new ChooseSexFragment.ChooseDelegate() {
                    @Override
                    public void choose(String sex) {
                        tv_sex.setText(sex);
                        currentSex = sex;
                    }
                });
                csf.show(getChildFragmentManager(), null);
                break;
            case R.id.userdataback:
                kf.onBackPressed();
                break;
            case R.id.et_birth:
                // Hides the keyboard before the date dialog opens, in case another field still has
                // it.
                hideIM(v);
                // The dialog opens at mYear, mMonth and mDay, which mDateSetListener updates after
                // each pick.
                new DatePickerDialog(kf, mDateSetListener, mYear, mMonth, mDay).show();
                break;
            case R.id.userdatasave:
                saveUD();
                break;
            case R.id.tv_choose:
                showChoosePicker();
                break;
        }
    }

    private void showChoosePicker() {
        // The picker opens at the current pro, city and cou, so it shows the last chosen or loaded
        // area.
        CityPicker cityPicker = new CityPicker.Builder(getActivity())
                .textSize(20)
                .title("选择地区")
                .titleBackgroundColor("#f0f0f0")
                .confirTextColor("#000000")
                .cancelTextColor("#000000")
                .province(pro)
                .city(city)
                .district(cou)
                .textColor(Color.parseColor("#666666"))
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .build();
        cityPicker.show();

        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                // citySelected is read at indexes 0 to 2 as province, city and district, and the
                // label shows the three names joined with no separator.
                tv_choose.setText(citySelected[0] + citySelected[1] + citySelected[2]);
                pro = citySelected[0];
                city = citySelected[1];
                cou = citySelected[2];
            }
        });
    }


    private void hideIM(View view) {
        // Any exception while hiding the keyboard is caught and ignored, so opening the date
        // dialog goes on.
        try {
            InputMethodManager imm = (InputMethodManager) kf.getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder token = view.getWindowToken();
            if (token != null) {
                imm.hideSoftInputFromWindow(token, 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 1 代表男 0代表女 currentSex
     */
    private String sexChoose() {
        // "男" becomes "1" and "女" becomes "0"; any other value, such as a code already loaded from
        // the server, is returned unchanged.
        if ("男".equals(currentSex)) {
            return "1";
        } else if ("女".equals(currentSex)) {
            return "0";
        } else {
            return currentSex;
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and stops: emoji in
     * nickname, nickname "null", nickname longer than 8, emoji in signature, no network, bad phone
     * format.
     */
    private void saveUD() {

        String et = et_phone.getText().toString().trim();
        final String nickName = et_nike.getText().toString().trim();
        if (Util.containsEmoji(nickName)) {
            Util.showToast(getActivity(), "昵称不能包含表情符号");
            return;
        }
        if (nickName.equals("null")) {
            Util.showToast(getActivity(), "昵称不能为null");
            return;
        }
        // The limit counts String length, so a nickname of 9 characters is rejected.
        if (nickName.length() > 8) {
            Util.showToast(getActivity(), "昵称长度不能超过8个汉字或16个字符");
            return;
        }
        if (Util.containsEmoji(et_sige.getText().toString())) {
            Util.showToast(getActivity(), "签名不能包含表情符号");
            return;
        }

        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;
        }
        // An empty phone number skips the format check and is sent as an empty value.
        if (!TextUtils.isEmpty(et)) {
            if (!Util.mobileMumVerify(et)) {
                Util.showToast(getActivity(), "手机格式不正确");
                return;
            }
        }

        String area = "";

        // The placeholder prompt text counts as no area chosen, so an empty areainfo is sent.
        if (!"点击选择所在地区".equals(tv_choose.getText().toString().trim())) {
            area = tv_choose.getText().toString().trim();
        }

        String detailAddr = et_area.getText().toString().trim();
        // Every value goes through encodeParam; email is always sent empty.
        String url = "http://press.example/portal/mobile-api/mobileMember/editMemberByName.do?loginName=" + encodeParam(UserManager.currentUserInfo.getUserAccount()) +
                "&userNick=" + encodeParam(nickName) +
                "&mobileNo=" + encodeParam(et) +
                "&gender=" + encodeParam(sexChoose()) +
                "&introduction=" + encodeParam(et_sige.getText().toString().trim()) +
                "&birthday=" + encodeParam(et_birthday.getText().toString().trim()) +
                "&address=" + encodeParam(detailAddr) +
                "&areainfo=" + encodeParam(area) +
                "&email=" +
                "&token=" + encodeParam(UserManager.currentUserInfo.getToken());
        url = url.replaceAll(" ", "%20");
        // 日志中不输出 token
        LogUtil.w("保存按钮: =====" + url.substring(0, url.lastIndexOf("&token=")));
        HttpUtils hu = new HttpUtils();
        hu.configCurrentHttpCacheExpiry(0);
        hu.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("保存中...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject one;
                try {
                    // JsonParser.checkError gives null for an error reply and can throw
                    // JSONException; both paths show the failure toast.
                    one = (JSONObject) JsonParser.checkError(responseInfo.result);
                    if (one != null) {
                        Util.showToast(kf, "保存成功");
                        // Only the nickname and signature are copied into the cached user, and the
                        // SignEvent tells subscribers that these may have changed.
                        UserManager.currentUserInfo.setUserNick(nickName);
                        if (!TextUtils.isEmpty(et_sige.getText().toString())) {
                            UserManager.currentUserInfo.setSign(et_sige.getText().toString());
                        } else {
                            UserManager.currentUserInfo.setSign("");
                        }
                        EventBus.getDefault().post(new SignEvent(1));

                    } else {
                        Util.showToast(kf, "保存失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showToast(kf, "保存失败");
                }
                closeProgress();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Util.showToast(getActivity(), "请求数据错误");
                closeProgress();
            }
        });
    }

    /**
     * A null value becomes the text "null". Otherwise the value is UTF-8 URL-encoded and "+" is
     * turned into "%20", so "a b+c" becomes "a%20b%2Bc", since a literal "+" is already encoded as
     * "%2B".
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return "null";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java platforms, so this fallback to the raw value is
            // not expected to run.
            return value;
        }
    }

    private void showDialog() {
        // The theme is set on the host before the sheet is built, so the action sheet takes its
        // style from it.
        kf.setTheme(R.style.ActionSheetStyleIOS7);
        ActionSheet.createBuilder(kf, kf.getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "相册选取照片")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 is the first other button (take a photo) and index 1 is the
                        // gallery; takePhoto acts on this index.
                        takePhoto(index);
                    }
                }).show();
    }

    // 拍照或从相册选取
    private void takePhoto(int index) {
        TakePhoto takePhoto = getTakePhoto();
        // Each pick gets a new file named by the current time under "temp" in external storage,
        // and its folder is created if missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);

        // Compression and options must be set on the TakePhoto instance before the pick starts, or
        // they don't apply to its result.
        configCompress(takePhoto);
        configTakePhotoOption(takePhoto);
        // Index 0 opens the camera, and any other index opens the gallery; both crop into
        // imageUri.
        if (index == 0) {
            takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions());
        } else {
            takePhoto.onPickFromGalleryWithCrop(imageUri, getCropOptions());
        }
    }

    private void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(false);
        // Corrects the image rotation and uses the system gallery instead of the library's own
        // one.
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    private void configCompress(TakePhoto takePhoto) {
        // Compression is first switched off, then switched on with the new config.
        takePhoto.onEnableCompress(null, false);
        int maxSize = 100 * 1024; //最大
        int width = 800;
        int height = 800;
        boolean showProgressBar = false;
        boolean enableRawFile = false;
        CompressConfig config;
        // The limits are 100 KB for size and 800 pixels for the longer side, the larger of width
        // and height, and the raw file is not kept.
        config = new CompressConfig.Builder()
                .setMaxSize(maxSize)
                .setMaxPixel(width >= height ? width : height)
                .enableReserveRaw(enableRawFile)
                .create();
        takePhoto.onEnableCompress(config, showProgressBar);
    }

    private CropOptions getCropOptions() {
        //=================裁剪参数配置===========================
        CropOptions.Builder builder = new CropOptions.Builder();
        // Crops to an 800 by 800 output with the library's own crop screen.
        builder.setOutputX(800).setOutputY(800);
        builder.setWithOwnCrop(true);//自带裁剪
        return builder.create();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Uploads only when a compressed path exists, so an uncompressed result is not sent.
        if (!TextUtils.isEmpty(result.getImage().getCompressPath())) {
            upLoad(result.getImage().getCompressPath());
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    // 上传
    private void upLoad(final String path) {
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "上传失败 请检查网络");
            return;
        }
        RequestParams params = new RequestParams();

        params.addBodyParameter("loginName", UserManager.currentUserInfo.getUserAccount());
        // The file is sent as the multipart part "headPicUrl", with the account and token as body
        // fields.
        params.addBodyParameter("headPicUrl", new File(path));
        params.addBodyParameter("token", UserManager.currentUserInfo.getToken());
        HttpUtils hu = new HttpUtils();
        hu.configCurrentHttpCacheExpiry(0);
        hu.send(HttpRequest.HttpMethod.POST, "http://press.example/portal/mobile-api/mobileMember/uploadHeadPic.do?", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress("上传中...");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("TAG", "responseInfo.result==" + responseInfo.result);
                        JSONObject one;
                        try {
                            one = (JSONObject) JsonParser.checkError(responseInfo.result);
                            if (one != null) {
                                // On success the avatar view shows the local file, scaled by
                                // CameraUtil, and the cached icon URL is set to that local path,
                                // not a server address.
                                headicon.setImageBitmap(CameraUtil.fitSizeImg(path));
                                UserManager.currentUserInfo.setIconUrl(path);
                            } else {
                                Util.showToast(kf, "头像上传失败");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.showToast(kf, "头像上传失败");
                        }
                        closeProgress();
                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        Log.i("TAG", "error===" + error);
                        Log.i("TAG", "msg===" + msg);
                        closeProgress();
                        Util.showToast(kf, "头像上传失败");
                    }
                });
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker gives a 0-based month: monthOfYear 2 and dayOfMonth 5 give month "03" and
            // day "05", padded to two digits.
            mYear = year;
            String month;
            if (monthOfYear < 9) {
                mMonth = monthOfYear + 1;
                month = "0" + mMonth;
            } else {
                mMonth = monthOfYear + 1;
                month = String.valueOf(mMonth);
            }

            String day;
            if (dayOfMonth < 10) {
                mDay = dayOfMonth;
                day = "0" + mDay;
            } else {
                mDay = dayOfMonth;
                day = String.valueOf(mDay);
            }
            et_birthday.setText(String.valueOf(mYear) + "-" + month + "-" + day);
            // mMonth is set back to the 0-based month, so the next dialog opens on the picked
            // month and not one month later.
            mMonth = monthOfYear;
        }
    };

    @Override
    public void onDestroyView() {
        // Cancels the profile fetch if it is still running, so its callback doesn't fill views
        // that are gone.
        if (handler != null && !handler.isCancelled()) handler.cancel();
        rootView = null;
        super.onDestroyView();
    }
}
