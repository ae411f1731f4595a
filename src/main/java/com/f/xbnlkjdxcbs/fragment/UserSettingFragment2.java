/*
 * Settings screen that shows either a logged-in or logged-out layout and sends taps on its rows to
 * login, registration, profile editing, contact and about pages, cache clearing or logout. Logout
 * wipes the local book tables, download records, book files and image caches, then finishes the
 * host activity with RESULT_OK. A version check can fetch update info, offer an APK download and
 * follow its progress through EventBus events. The download callback posts these events and a
 * main-thread subscriber turns them into progress-bar updates, starting the install at 100
 * percent. The fragment registers on EventBus in onCreateView and unregisters in onDestroyView,
 * and onAttach requires the host to be a KindsFragmentActivity.
 */
package com.f.xbnlkjdxcbs.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.activity.LoginActivity;
import com.f.xbnlkjdxcbs.activity.RegisterPhoneActivity;
import com.f.xbnlkjdxcbs.download.DownloadManager;
import com.f.xbnlkjdxcbs.download.DownloadService;
import com.f.xbnlkjdxcbs.entities.DownloadInfo;
import com.f.xbnlkjdxcbs.entities.IndexBook;
import com.f.xbnlkjdxcbs.entities.RelationTable;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.entities.UpdateMessageEvent;
import com.f.xbnlkjdxcbs.utils.BitmapHelp;
import com.f.xbnlkjdxcbs.utils.FileSystem;
import com.f.xbnlkjdxcbs.utils.GlideCacheUtil;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.utils.Util;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so a single onClick handles every row that initView registers,
 * dispatching on the view id.
 */
public class UserSettingFragment2 extends Fragment implements
        OnClickListener {
    private View rootView;
    private LinearLayout ll_alreadyLogin,ll_noneLogin;
    private ImageButton registerback;// 返回按钮
    private TextView tv_huancunSize;// 显示缓存大小的TextView
    private LinearLayout ll_denglu,ll_zhuce;// 登录、注册
    private LinearLayout ll_personData;//个人资料
    private RelativeLayout ll_tuisong;// 推送设置
    private LinearLayout ll_huancun;// 缓存清理
    private LinearLayout ll_gengxin;// 版本更新
    private LinearLayout ll_guanyu;// 关于软件
    private LinearLayout ll_lianxi;// 联系我们
    private Button bt_exit;// 退出按钮
    // 各种界面的跳转
    private KindsFragmentActivity kf;
    /**
     * Dialogs are kept in fields so their button listeners and onDestroyView can dismiss them;
     * each show method replaces its field with a new dialog.
     */
    private AlertDialog exitDialog;
    private AlertDialog clearDialog;
    private AlertDialog updateDialog;
    private AlertDialog downloadDialog;
    /**
     * Bound only in showDownLoadDialog, so it is null until the download dialog has been shown
     * once.
     */
    private ProgressBar progressBar;
    /**
     * Created in onCreateView and used by deleteAllBooksInfo to empty the book and download tables
     * at logout.
     */
    private DbUtils db;

    /**
     * Request codes for startActivityForResult; in onActivityResult only REQUEST_LOGIN has its own
     * branch.
     */
    public final int REQUEST_LOGIN = 108;
    public final int REQUEST_SETTING = 109; // 设置
    public final int REQUEST_UD = 110; // 个人资料修改的RequsetCode
    private DownloadManager downloadManager; // 为了删除DownloadInfo的信息
    /**
     * Runs the delayed reset of the cache label after a cache clear; it is created with the
     * fragment, so it outlives each view.
     */
    private final Handler clearHandler = new Handler();
    /**
     * Held so onDestroyView can dismiss the clearing dialog if the view goes away during the 2000
     * ms wait.
     */
    private ProgressDialog clearProgressDialog;

    @Override
    public void onDestroyView() {
        // Drops the pending cache-clear runnable first; otherwise it could fire after the view is
        // gone and write to tv_huancunSize.
        clearHandler.removeCallbacksAndMessages(null);
        if (clearProgressDialog != null && clearProgressDialog.isShowing()) {
            clearProgressDialog.dismiss();
        }
        rootView = null;
        super.onDestroyView();

        // Pairs with the guarded register in onCreateView, so each view lifetime has exactly one
        // registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity; onClick later
        // relies on kf for switchContent and onBackPressed.
        kf = (KindsFragmentActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.system_setup_nologin,viewGroup,false);
        // The database and download manager are taken here and not in onAttach because they need
        // the activity context.
        db = DbUtils.create(getActivity());// 创建DB
        downloadManager = DownloadService.getDownloadManager(getActivity());

        // EventBus throws if the same subscriber is registered twice, so the check matters when
        // the view is recreated on the same fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //判断登录显示相应的界面
        setCacheText();
        if (UserManager.isLogin()) {
            ll_alreadyLogin.setVisibility(View.VISIBLE);
            ll_noneLogin.setVisibility(View.GONE);
            bt_exit.setVisibility(View.VISIBLE);
        } else {
            ll_alreadyLogin.setVisibility(View.GONE);
            ll_noneLogin.setVisibility(View.VISIBLE);
            bt_exit.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after rootView is inflated. The push and update rows are hidden and get no
     * listener, so taps only reach the rows registered below.
     */
    public void initView() {
        ll_alreadyLogin=(LinearLayout)rootView.findViewById(R.id.ll_alreadyLogin);
        ll_noneLogin=(LinearLayout)rootView.findViewById(R.id.ll_noneLogin);
        bt_exit = (Button) rootView.findViewById(R.id.bt_exit);//退出按钮
        registerback = (ImageButton) rootView
                .findViewById(R.id.registerback);//返回按钮
        // 设置界面
        tv_huancunSize = (TextView) rootView
                .findViewById(R.id.tv_huancunSize);
        ll_denglu = (LinearLayout) rootView.findViewById(R.id.ll_denglu);// 登录
        ll_zhuce = (LinearLayout) rootView.findViewById(R.id.ll_zhuce);//注册
        ll_personData = (LinearLayout) rootView.findViewById(R.id.ll_personData);//个人资料
        ll_tuisong = (RelativeLayout) rootView
                .findViewById(R.id.ll_tuisong);
        ll_tuisong.setVisibility(View.GONE);// 隐藏推送设置
        ll_huancun = (LinearLayout) rootView
                .findViewById(R.id.ll_huancun);
        ll_gengxin = (LinearLayout) rootView
                .findViewById(R.id.ll_gengxin);
        ll_gengxin.setVisibility(View.GONE); // 隐藏版本更新
        ll_guanyu = (LinearLayout) rootView
                .findViewById(R.id.ll_guanyu);
        ll_lianxi = (LinearLayout) rootView
                .findViewById(R.id.ll_lianxi);
        // 为各个按钮设置监听
        ll_denglu.setOnClickListener(this);
        ll_zhuce.setOnClickListener(this);
        ll_guanyu.setOnClickListener(this);
        ll_lianxi.setOnClickListener(this);
        ll_personData.setOnClickListener(this);
        ll_huancun.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
        registerback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When already logged in the login row does nothing; otherwise LoginActivity starts
            // and its result comes back under REQUEST_LOGIN.
            case R.id.ll_denglu:// 登录或者显示登录界面
                if (UserManager.isLogin()) {
                    break;
                } else {
                    startActivityForResult(new Intent(getActivity(),
                            LoginActivity.class), REQUEST_LOGIN);
                }
                break;
            case R.id.ll_zhuce:
                startActivity(new Intent(getActivity(), RegisterPhoneActivity.class));
                break;
            case R.id.ll_lianxi:// 联系我们
                // switchContent swaps the given fragment into the host activity instead of
                // starting a new activity.
                kf.switchContent(new ContactFragment());
                break;
            case R.id.ll_guanyu:// 关于软件
                kf.switchContent(new SoftAboutFragment());
                break;
            case R.id.ll_personData://个人资料
                if (UserManager.isLogin()) {
                    // Opens another KindsFragmentActivity; the "fgname" extra names the fragment
                    // it should show, and the result returns under REQUEST_UD.
                    Intent intent = new Intent(getActivity(), KindsFragmentActivity.class);
                    intent.putExtra("fgname", "UserDataFragmentV2");
                    startActivityForResult(intent, REQUEST_UD);
                } else {
                    Util.showToast(getActivity(), "您未登录，请先登录！");
                }
                break;
            case R.id.ll_huancun:// 清理缓存
                showclearDialog();
                break;
            case R.id.ll_gengxin:// 版本更新
                Toast.makeText(getActivity(), "您已经是最新版本", Toast.LENGTH_SHORT).show();
                break;
            case R.id.bt_exit:// 退出登录
                showExitDialog();
                break;
            case R.id.registerback:// 返回按钮
               kf.onBackPressed();
                break;
            default:
                break;
        }
    }

    private void showExitDialog() {
        // show() comes before setContentView because AlertDialog builds its own layout when first
        // shown; replacing the window content afterwards puts the custom layout in, and its
        // buttons are found through the window.
        exitDialog = new AlertDialog.Builder(getActivity()).create();
        exitDialog.show();
        Window window = exitDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_exit);
        TextView tv_ok = (TextView) window.findViewById(R.id.now_ok);
        TextView tv_cancel = (TextView) window.findViewById(R.id.now_cancel);
        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除当前用户信息
                UserManager.currentUserInfo.clean();
                // 删除所有书籍信息
                deleteAllBooksInfo();
                // 保存为未登录状态
                UserManager.saveLogin(kf, false);
                // Logout order: clear the in-memory user, wipe local data, save the logged-out
                // flag, then return RESULT_OK so the activity that started the host can react
                // before the host finishes.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
            }
        });
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    /**
     * A DbException stops deleting the tables that remain in the try block, but the download, file
     * and cache clearing below still runs.
     */
    private void deleteAllBooksInfo() {
        // 清除所有书籍信息
        try {
            db.deleteAll(DownloadInfo.class);
            db.deleteAll(IndexBook.class);
            db.deleteAll(RelationTable.class);
            db.deleteAll(ShelfBook.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // 清空所有下载信息
        downloadManager.clearDownLoadInfo();
        FileSystem.sharedInstance().clearBookFiles();
        // 清除图片缓存
        BitmapHelp.getBitmapUtils(getActivity()).clearCache();
        FileSystem.sharedInstance().clearReadingCache();
        // Also removes a fixed external cache directory of book files, using the recursive helper
        // below.
        String path = "/storage/emulated/0/Android/data/com.f.ybjy/cache/books/";
        deleteFile(new File(path));
    }

    /**
     * Deletes depth-first: the children of a directory go before the directory itself, because
     * File.delete removes only empty directories. A path that does not exist falls through both
     * branches and is left alone.
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                File childFile = fileList[i];
                deleteFile(childFile);
            }
            file.delete();
        } else {
            if (file.exists())
                file.delete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so only successful returns reach the switch.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQUEST_LOGIN:
                getActivity().fileList();
                break;
            default:
                break;
        }
    }

    /**
     * 缓存的大小
     */
    private String cacheSize = "0k";

    /**
     * 设置缓存大小
     */
    private void setCacheText() {
        // Reads the Glide cache size as a display string and puts it straight into the label.
        String cacheSize = GlideCacheUtil.getInstance()
                .getCacheSize(getActivity());
        tv_huancunSize.setText(cacheSize);
    }

    /**
     * 检测版本更新
     */
    private void checkVersion() {
        // Offline, a toast is shown and nothing is requested; when logged out it returns silently.
        if (!Util.isNetworkAvailable(getActivity())) {
            Util.showToast(getActivity(), "网络不可用");
            return;

        }

        if (!UserManager.isLogin()) {
            return;
        }

        String URL = "http://update.example/andriodUpdate.do?number="
                + Util.getVersionCode(getActivity());
        Log.i("TAG", "URL========" + URL);
        HttpUtils httpUtils = new HttpUtils();
        // An expiry of 0 stops xUtils from serving a cached GET response, so each check reaches
        // the server.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, URL,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            // An empty body counts as failure; malformed JSON or a missing key
                            // throws JSONException, which is only printed.
                            if (TextUtils.isEmpty(responseInfo.result)) {
                                Util.showToast(getActivity(), "检查更新失败");
                                return;
                            }
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            // Only a result of "1" is acted on; the update dialog opens when isnew
                            // is false, and the path field is passed as the download URL.
                            if ("1".equals(jsonObject.getString("result"))) {
                                boolean isNew = jsonObject.getBoolean("isnew");
                                String versionStr = jsonObject
                                        .getString("path");
                                String url = jsonObject.getString("path");
                                if (!isNew) {
                                    showUpdateDialog(url);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Util.showToast(getActivity(), "请求数据错误");
                    }
                });
    }

    private void showUpdateDialog(final String url) {
        updateDialog = new AlertDialog.Builder(getActivity()).create();
        updateDialog.show();
        Window window = updateDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_update);
        TextView tv_ok = (TextView) window.findViewById(R.id.now_download);
        TextView tv_cancel = (TextView) window.findViewById(R.id.now_cancel);
        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown before the download starts, so progressBar is
                // already bound when the first progress event arrives.
                showDownLoadDialog();
                download(url);
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
            }
        });
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
            }
        });
    }

    private void showDownLoadDialog() {
        downloadDialog = new AlertDialog.Builder(getActivity()).create();
        downloadDialog.show();
        Window window = downloadDialog.getWindow();
        window.setContentView(R.layout.alert_downloading_dialog);
        progressBar = (ProgressBar) window
                .findViewById(R.id.numberProgessBar);
        ImageView iv_cancel = (ImageView) window.findViewById(R.id.cancel_dialog);
        iv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }
        });
    }

    /**
     * Saves the file to the APK path from FileSystem. Success posts a FINISH event, which
     * setProgress ignores because it handles only ING events. Failure posts nothing, so the
     * download dialog stays open.
     */
    protected void download(String url) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, FileSystem.sharedInstance().getApkPath(),
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // 下载成功
                        EventBus.getDefault().post(
                                new UpdateMessageEvent(
                                        UpdateMessageEvent.FINISH, 3, "0"));
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Multiplying before dividing keeps integer precision: total 2000000 and
                        // current 500000 give 50000000 / 2000000 = 25.
                        long progress = (current * 100) / total;
                        Log.i("TAG", "Total===" + total + " current=="
                                + current + "<><><>" + progress);
                        // 下载中更新进度
                        EventBus.getDefault().post(
                                new UpdateMessageEvent(UpdateMessageEvent.ING,
                                        (int) progress, "0"));
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }


    /**
     * MAIN thread mode moves the UI work onto the main thread, even though the download callback
     * posts the events. It assumes downloadDialog exists, which holds when every ING event comes
     * from download() started after showDownLoadDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setProgress(UpdateMessageEvent event) {
        if (event.type == UpdateMessageEvent.ING) {
            int progress = event.message;

            if (downloadDialog.isShowing() && progressBar != null) {
                progressBar.setProgress(progress);
            }

            // Integer division reaches 100 only when current equals total, for example 1999 of
            // 2000 gives 99, so install starts once, on the final chunk.
            if (progress == 100) {
                downloadDialog.dismiss();
                installApk();
            }
        }
    }

    // 安装应用
    private void installApk() {
        // Points a VIEW intent at the downloaded file with the package-archive MIME type so the
        // system installer handles it; NEW_TASK starts it in its own task.
        File appFile = new File(FileSystem.sharedInstance()
                .getApkPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(appFile),
                "application/vnd.android.package-archive");
        startActivity(intent);

    }

    /**
     * 清除缓存的dialog
     */
    private void showclearDialog() {
        // Uses the same show-then-setContentView order as the logout dialog so the custom layout
        // replaces the default one.
        clearDialog = new AlertDialog.Builder(getActivity()).create();
        clearDialog.show();
        Window window = clearDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_clear);

        TextView tv_ok = (TextView) window.findViewById(R.id.now_ok);
        TextView tv_cancel = (TextView) window.findViewById(R.id.now_cancel);

        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is closed and the Glide caches cleared first; the progress
                // dialog then stays up for a fixed 2000 ms.
                if (clearDialog != null && clearDialog.isShowing()) {
                    clearDialog.dismiss();
                }
                // 清除缓存
                GlideCacheUtil.getInstance().clearImageAllCache(getActivity());
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                clearProgressDialog = dialog;
                dialog.setMessage("清理缓存中...");
                dialog.show();
                // After the delay the label is set to "0MB" rather than measured again; the next
                // onResume reads the real size.
                clearHandler.postDelayed(new Runnable() {
                    public void run() {
                        tv_huancunSize.setText("0MB");
                        dialog.cancel();
                    }

                }, 2000);
            }
        });
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearDialog != null && clearDialog.isShowing()) {
                    clearDialog.dismiss();
                }
            }
        });
    }
}
