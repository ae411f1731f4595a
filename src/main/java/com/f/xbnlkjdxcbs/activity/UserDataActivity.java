/*
 * Shows and edits the signed-in user's profile: nickname, phone, gender, signature, birthday,
 * region, detailed address and avatar. onCreate binds the views, then initData fills what is known
 * locally and netData loads the rest from the server into the form. Pickers for gender, date and
 * region keep their choice in fields (currentSex, mYear/mMonth/mDay, pro/city/cou), and saveUD
 * reads those fields back into one GET request. The avatar goes through the TakePhoto pick, crop
 * and compress flow, and takeSuccess hands the compressed file to upLoad. All three requests share
 * one progress dialog through showProgress and closeProgress.
 */
package com.f.xbnlkjdxcbs.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.SignEvent;
import com.f.xbnlkjdxcbs.model.UserDataModel;
import com.f.xbnlkjdxcbs.utils.CameraUtil;
import com.f.xbnlkjdxcbs.utils.JsonParser;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.LogUtil;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.f.xbnlkjdxcbs.wig.CircleImageView;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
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
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rmkj.lib.read.view.ProgressHUD;

public class UserDataActivity extends TakePhotoActivity implements View.OnClickListener {
    private ImageButton back;
    private Button udSave;
    private CircleImageView headicon;
    private EditText et_nike, et_phone, et_sige, et_birthday, et_area;
    /**
     * Holds the gender as the server sent it ("1", "0" or a label) or as the gender dialog set it;
     * sexChoose turns it back into the value sent on save.
     */
    private String currentSex = "";
    private TextView tv_sex, tv_choose;
    /**
     * Date the birthday picker opens on; mMonth is kept zero-based as DatePickerDialog expects.
     */
    private int mYear, mMonth, mDay;
    /**
     * Province, city and district last parsed or picked; they seed the region picker and stay null
     * until one of those sets them.
     */
    private String pro, city, cou;
    /**
     * Only the profile-load request is kept here, so onDestroy can cancel it.
     */
    private HttpHandler<String> handler;
    private ProgressHUD dialog;


    public void showProgress(String message) {
        // Skips the dialog while the activity is stopped, so a request started or finishing in the
        // background shows no window.
        if (!isActivityShow) return;

        // Reuses one dialog across requests and only swaps its text, so overlapping requests don't
        // stack dialogs.
        if (dialog == null) {
            dialog = ProgressHUD.show(this, message,
                    true, true, null);
        } else {
            dialog.setMessage(message);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeProgress() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so the next showProgress builds a fresh dialog rather than reshowing a
            // dismissed one.
            dialog = null;
        }
    }

    /**
     * Starts true because netData runs from onCreate, before onResume, and its progress dialog
     * must still show.
     */
    protected boolean isActivityShow = true;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI must run before initData, because initData and the request callbacks write into
        // the views it looks up.
        setContentView(R.layout.userdatafragment);
        initUI();
        initData();
    }

    private void initUI() {
        back = (ImageButton) findViewById(R.id.userdataback);
        udSave = (Button) findViewById(R.id.userdatasave);
        back.setOnClickListener(this);
        udSave.setOnClickListener(this);
        headicon = (CircleImageView) findViewById(R.id.udheadicon);
        headicon.setOnClickListener(this);
        et_nike = (EditText) findViewById(R.id.et_nikename);
        et_phone = (EditText) findViewById(R.id.et_tel);
        tv_sex = (TextView) findViewById(R.id.morf);
        tv_sex.setOnClickListener(this);
        et_sige = (EditText) findViewById(R.id.et_sign);
        et_birthday = (EditText) findViewById(R.id.et_birth);
        // Not focusable, so a tap opens the date picker through onClick instead of the keyboard.
        et_birthday.setFocusable(false);
        et_birthday.setOnClickListener(this);
        et_area = (EditText) findViewById(R.id.et_address);
        tv_choose = (TextView) findViewById(R.id.tv_choose);
        tv_choose.setOnClickListener(this);

    }

    private void initData() {
        if (UserManager.isLogin()) {

            Glide.with(this)
                    .load(Util.getImgUrl(UserManager.currentUserInfo.getIconUrl()))
                    .error(R.mipmap.avatar)
                    .crossFade()
                    .into(headicon);
        } else {
            headicon.setImageResource(R.mipmap.avatar);
        }
        //判断输入号码是否为手机号码，如果是则不可编辑
        String phone = UserManager.currentUserInfo.getUserAccount();
        // An account name that is a mobile number locks the phone field; any other account name,
        // or an empty one, leaves it editable.
        if (!TextUtils.isEmpty(phone)) {
            if (Util.isMobileNO(phone)) {
                et_phone.setEnabled(false);
            } else et_phone.setEnabled(true);
        } else et_phone.setEnabled(true);


        //初始化显示日期
        Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
        netData();
    }

    private void netData() {
        //网络请求用户信息
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }

        String url = "http://api.example/portal/mobile-api/mobileMember/getMemberByName.do?loginName=" + Uri.encode(UserManager.currentUserInfo.getUserAccount()) + "&token=" + Uri.encode(UserManager.currentUserInfo.getToken());
        // token is left out of the log
        LogUtil.w("====获取个人信息====" + url.substring(0, url.indexOf("&token=")));
        HttpUtils http = new HttpUtils();
        // Cache expiry 0 makes each GET hit the server, so edits saved earlier show up on reload.
        http.configCurrentHttpCacheExpiry(0);
        handler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("加载中...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UserDataModel dataModel = JsonParserUtil.parserUserData(responseInfo.result, UserDataActivity.this);
                if (dataModel != null) {
                    et_nike.setText(dataModel.getNickName());
                    et_phone.setText(dataModel.getMobileno());
                    // The server may send gender as "1"/"0" or as the label itself; both forms map
                    // to the same text, and any other value leaves the label unchanged.
                    if ("1".equals(dataModel.getGender()) || "男".equals(dataModel.getGender())) {
                        tv_sex.setText("男");
                    } else if ("0".equals(dataModel.getGender()) || "女".equals(dataModel.getGender())) {
                        tv_sex.setText("女");
                    }
                    currentSex = dataModel.getGender();
                    et_sige.setText(dataModel.getIntroduction());
                    // The server can send the text "null" for an unset birthday, which would
                    // otherwise show up as a literal word.
                    if (!"null".equals(dataModel.getBirthday())) {
                        et_birthday.setText(dataModel.getBirthday());
                    } else {
                        et_birthday.setText("");
                    }
                    et_area.setText(dataModel.getAddress());
                    String areainfo = dataModel.getAreainfo();
                    if (!TextUtils.isEmpty(areainfo)) {
                        getArea(areainfo);
                    }

                }
                // Runs whether or not parsing gave a model, so the dialog never stays up after a
                // reply.
                closeProgress();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                closeProgress();
                Util.showToast(UserDataActivity.this, "请求数据错误");
            }
        });
    }

    private void getArea(String areaInfo) {
        // Three unset parts joined together give "nullnullnull"; that case falls back to a fixed
        // default region and also seeds the picker with it.
        if (areaInfo.equals("nullnullnull")) {
            tv_choose.setText("北京市北京市昌平区");
            pro = "北京市";
            city = "北京市";
            cou = "昌平区";
        } else {
            // "A,B,C" gives pro=A, city=B, cou=C and the label "ABC"; a string with fewer than
            // three parts is shown as is and leaves pro, city and cou unchanged.
            if (areaInfo.contains(",") && areaInfo.split(",").length >= 3) {
                String[] s = areaInfo.split(",");
                pro = s[0];
                city = s[1];
                cou = s[2];
                tv_choose.setText(pro + city + cou);
            } else {
                tv_choose.setText(areaInfo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userdataback:
                onBackPressed();
                break;
            case R.id.userdatasave:
                saveUD();
                break;
            case R.id.udheadicon:
                // Changing the avatar needs a login, because the upload sends the account name and
                // token.
                if (UserManager.isLogin())
                    showDialog();
                break;
            case R.id.morf:
                ChooseSex();
                break;
            case R.id.et_birth:
                // Hides the keyboard left open by another field before the date dialog covers the
                // screen.
                hideIM(v);
                new DatePickerDialog(UserDataActivity.this, mDateSetListener, mYear, mMonth, mDay).show();
                break;
            case R.id.tv_choose:
                showChoosePicker();
                break;
        }
    }

    public void ChooseSex() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.alertsex);
        dialog.show();
        // The dialog's "sure" view picks the male label and "cancel" picks the female one; each
        // stores the label, which sexChoose maps to "1" or "0".
        View man = dialog.findViewById(R.id.sure);
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sex.setText("男");
                currentSex = "男";
                dialog.dismiss();
            }
        });
        View woman = dialog.findViewById(R.id.cancel);
        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_sex.setText("女");
                currentSex = "女";
                dialog.dismiss();
            }
        });

    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    String sM;
                    String sD;
                    mYear = year;
                    // monthOfYear is zero-based; month and day are padded to two digits, so year
                    // 1990, monthOfYear 2, day 5 gives "1990-03-05".
                    if (monthOfYear < 9){
                        mMonth = monthOfYear + 1;
                        sM = "0"+ mMonth;
                    }else{
                        mMonth = monthOfYear + 1;
                        sM = String.valueOf(mMonth);
                    }

                    if (dayOfMonth < 10){
                        mDay = dayOfMonth;
                        sD = "0"+ mDay;
                    }else{
                        mDay = dayOfMonth;
                        sD = String.valueOf(mDay);
                    }

                    et_birthday.setText(String.valueOf(mYear)+"-"+sM+"-"+sD);
                    // Puts mMonth back to zero-based after formatting, so the next date dialog
                    // opens on the month just picked rather than one month later.
                    mMonth = monthOfYear;
                }
            };

    private void showChoosePicker() {
        // Opens on the current pro/city/cou, so a loaded or earlier picked region is preselected.
        CityPicker cityPicker = new CityPicker.Builder(this)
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
                // The picker hands back province, city and district as elements 0 to 2; they
                // become the label and the fields read by the next picker.
                tv_choose.setText(citySelected[0] + citySelected[1] + citySelected[2]);
                pro = citySelected[0];
                city = citySelected[1];
                cou = citySelected[2];

            }
        });
    }

    private void hideIM(View v) {
        // Failures here are swallowed, because hiding the keyboard is only cosmetic; a view with
        // no window token is skipped.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = v.getWindowToken();
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
        }
    }

    private String sexChoose() {
        // Maps the dialog labels to "1"/"0"; anything else, such as the raw server value or ""
        // when nothing was loaded, passes through unchanged.
        if ("男".equals(currentSex)) return "1";
        else if ("女".equals(currentSex)) return "0";
        return currentSex;
    }

    /**
     * Checks run in a fixed order and the first one that fails shows a toast and stops the save:
     * emoji in the nickname, the literal nickname "null", a nickname over 8 chars, emoji in the
     * signature, no network, then a bad phone.
     */
    private void saveUD() {
        //保存用户信息
        String phone = et_phone.getText().toString().trim();
        final String nickName = et_nike.getText().toString().trim();
        if (Util.containsEmoji(nickName)) {
            Util.showToast(this, "昵称不能包含表情符号");
            return;
        }
        if (nickName.equals("null")) {
            Util.showToast(this, "昵称不能为null");
            return;
        }
        if (nickName.length() > 8) {
            Util.showToast(this, "昵称长度不能超过8个汉字或8个字符");
            return;
        }
        if (Util.containsEmoji(et_sige.getText().toString())) {
            Util.showToast(this, "签名不能包含表情符号");
            return;
        }
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }
        // An empty phone is allowed; only a non-empty one must look like a mobile number.
        if (!TextUtils.isEmpty(phone)) if (!Util.isMobileNO(phone)) {
            Util.showToast(this, "手机格式不正确");
            return;
        }
        String areaInfo = tv_choose.getText().toString().trim();
        // The label still shows its placeholder prompt when no region was loaded or picked; that
        // is sent as an empty region.
        if ("点击选择所在地区".equals(areaInfo)) areaInfo = "";
        String detailAdress = et_area.getText().toString().trim();
        // Each value is URL-encoded on its own before being joined into the query; email is always
        // sent empty.
        String url = "http://api.example/portal/mobile-api/mobileMember/editMemberByName.do?loginName=" + Uri.encode(UserManager.currentUserInfo.getUserAccount())
                + "&userNick=" + Uri.encode(nickName) + "&mobileNo=" + Uri.encode(phone) + "&gender=" + Uri.encode(sexChoose()) + "&introduction="
                + Uri.encode(et_sige.getText().toString().trim()) + "&birthday=" + Uri.encode(et_birthday.getText().toString().trim())
                + "&address=" + Uri.encode(detailAdress) + "&areainfo=" + Uri.encode(areaInfo) + "&email=" + "&token=" + Uri.encode(UserManager.currentUserInfo.getToken());
        url = url.replaceAll(" ", "%20");
        // token is left out of the log
        LogUtil.w("保存按钮: =====" + url.substring(0, url.lastIndexOf("&token=")));
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        // Unlike the profile load, this request's handler is not kept, so onDestroy does not
        // cancel it.
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("保存中...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // A non-null result from checkError counts as success; a null result or a
                    // JSONException both end in the failure toast.
                    JSONObject jsonObject = (JSONObject) JsonParser.checkError(responseInfo.result);
                    if (jsonObject != null) {
                        Util.showToast(UserDataActivity.this, "保存成功");
                        // Only nickname and signature are copied into the cached user; the other
                        // fields exist only on the server until the next load.
                        UserManager.currentUserInfo.setUserNick(nickName);
                        if (!TextUtils.isEmpty(et_sige.getText().toString()))
                            UserManager.currentUserInfo.setSign(et_sige.getText().toString());
                        else UserManager.currentUserInfo.setSign("");
                        // Lets other screens that show the nickname or signature know it changed.
                        EventBus.getDefault().post(new SignEvent(1));
                    } else Util.showToast(UserDataActivity.this, "保存失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showToast(UserDataActivity.this, "保存失败");
                }

                closeProgress();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Util.showToast(UserDataActivity.this, "请求数据错误");
                closeProgress();
            }
        });
    }

    private void showDialog() {
        new AlertView(null, null, "取消", null,
                new String[]{"拍照", "相册选取照片"},
                UserDataActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the camera and position 1 the gallery; any other position, such as
                // the cancel button, does nothing.
                if (position == 0) {
                    takePhoto(0);
                } else if (position == 1) {
                    takePhoto(1);
                }
            }
        }).show();
    }


    private void takePhoto(int action) {
        //首先得到Takephoto对象
        TakePhoto takePhoto = getTakePhoto();
        //创建路径
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri imageUri = Uri.fromFile(file);
        //图片压缩相关配置
        configCompress(takePhoto);
        //配置Takephoto
        configTakePhotoOption(takePhoto);
        //调用带有裁剪功能的方法
        if (action == 0)
            takePhoto.onPickFromCaptureWithCrop(imageUri, getCropOptions());
        else
            takePhoto.onPickFromGalleryWithCrop(imageUri,getCropOptions());
    }

    private void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(false);
        // Lets TakePhoto fix image rotation; the system gallery is used instead of the library's
        // own.
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    private void configCompress(TakePhoto takePhoto) {
        // Compression is first turned on with no config, then set again with the real limits.
        takePhoto.onEnableCompress(null, false);
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(100 * 1024)
                .setMaxPixel(800)
                .enableReserveRaw(false)
                .create();
        takePhoto.onEnableCompress(config, false);
    }

    private CropOptions getCropOptions() {
        CropOptions.Builder builder = new CropOptions.Builder();
        int width = 800;
        int height = 800;

        // Crops to a fixed 800 x 800 square with the library's own cropper, matching the round
        // avatar view.
        builder.setOutputX(width).setOutputY(height);
        builder.setWithOwnCrop(true);
        return builder.create();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Uploads only when a compressed file exists; with no compressed path the pick is silently
        // dropped.
        if (!TextUtils.isEmpty(result.getImage().getCompressPath())) {
            upLoad(result.getImage().getCompressPath());
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    private void upLoad(final String path) {
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "上传失败 请检查网络");
            return;
        }
        // Sent as a multipart POST body, because it carries the image file next to the account
        // name and token.
        RequestParams params = new RequestParams();
        params.addBodyParameter("loginName", UserManager.currentUserInfo.getUserAccount());
        params.addBodyParameter("headPicUrl", new File(path));
        params.addBodyParameter("token", UserManager.currentUserInfo.getToken());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/portal/mobile-api/mobileMember/uploadHeadPic.do?", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                showProgress("上传中...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("TAG", "responseInfo.result==" + responseInfo.result);
                try {
                    JSONObject jsonObject = (JSONObject) JsonParser.checkError(responseInfo.result);
                    if (jsonObject != null) {
                        // On success the avatar is drawn from the local file, and the cached icon
                        // URL becomes that local path rather than a server address.
                        headicon.setImageBitmap(CameraUtil.fitSizeImg(path));
                        UserManager.currentUserInfo.setIconUrl(path);
                    } else {
                        Util.showToast(UserDataActivity.this, "头像上传失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.showToast(UserDataActivity.this, "头像上传失败");
                }
                closeProgress();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("TAG", "error===" + error);
                Log.i("TAG", "msg===" + msg);
                closeProgress();
                Util.showToast(UserDataActivity.this, "头像上传失败");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a profile load that is still running, so its callbacks don't write into views of a
        // destroyed activity.
        if (handler != null) {
            if (!handler.isCancelled()) handler.cancel();
        }
    }
}
