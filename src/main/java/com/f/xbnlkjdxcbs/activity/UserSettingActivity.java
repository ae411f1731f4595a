/*
 * Runs the user settings screen: it shows or hides the logged-in and logged-out sections, shows
 * and clears the image cache size, and logs the user out by wiping stored book data and files.
 * onCreate inflates the layout, opens the database and download manager, and registers with
 * EventBus before initView binds the rows to onClick. onResume refreshes the cache size and the
 * login-dependent visibility each time the screen returns. The update path runs checkVersion, then
 * showUpdateDialog, then showDownLoadDialog plus download; download posts UpdateMessageEvent
 * progress to setProgress, which drives progressBar and calls installApk. The dialog fields are
 * shared with their button listeners so each listener can dismiss its own dialog.
 */
package com.f.xbnlkjdxcbs.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

public class UserSettingActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult: REQUEST_LOGIN for the login screen and
     * REQUEST_UD for the personal data screen; onActivityResult only tests REQUEST_LOGIN.
     */
    public final int REQUEST_LOGIN = 108,REQUEST_SETTING=109,REQUEST_UD=110;

    private TextView tv_huancunSize;

    /**
     * ll_alreadyLogin and ll_noneLogin are mutually exclusive sections switched in onResume; the
     * rest are tappable rows wired in initView.
     */
    private LinearLayout ll_alreadyLogin,ll_noneLogin,ll_zhuce,ll_huancun,ll_gengxin,ll_guanyu,ll_lianxi,ll_personData,ll_denglu;


    /**
     * Database handle created in onCreate and used only by deleteAllBooksInfo to empty the book
     * tables on logout.
     */
    private DbUtils db;

    private Button bt_exit;
    private ImageButton registerback;
    private RelativeLayout ll_tuisong;
    
    private DownloadManager downloadManager;
    
    private KindsFragmentActivity kf;
    /**
     * Assigned only when showDownLoadDialog builds its window, so it stays null until the first
     * update download starts; setProgress checks for that.
     */
    private ProgressBar progressBar;

    /**
     * Each show method replaces its field with a new dialog, and the listeners read the field to
     * dismiss whichever instance is current.
     */
    private AlertDialog updateDialog;
    private AlertDialog clearDialog;
    private AlertDialog exitDialog;
    private AlertDialog downloadDialog;
    private String cacheSize="0k";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_setup_nologin);
        db = DbUtils.create(this);
        downloadManager = DownloadService.getDownloadManager(this);

        // Registering an object that EventBus already holds would throw, so the check keeps a
        // repeated onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Must follow setContentView, because every findViewById in initView needs the inflated
        // layout.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again after the login, data or logout screens return, so the visible section always
        // matches the current UserManager.isLogin() state.
        setCacheText();
        if (UserManager.isLogin()) {
            ll_alreadyLogin.setVisibility(View.VISIBLE);
            ll_noneLogin.setVisibility(View.GONE);
            bt_exit.setVisibility(View.VISIBLE);
        }else {
            ll_alreadyLogin.setVisibility(View.GONE);
            ll_noneLogin.setVisibility(View.VISIBLE);
            bt_exit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the bus keeps no reference to a destroyed activity
        // and stops delivering progress events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void initView() {
        ll_alreadyLogin= (LinearLayout) findViewById(R.id.ll_alreadyLogin);
        ll_noneLogin= (LinearLayout) findViewById(R.id.ll_noneLogin);
        bt_exit= (Button) findViewById(R.id.bt_exit);
        registerback= (ImageButton) findViewById(R.id.registerback);
        tv_huancunSize= (TextView) findViewById(R.id.tv_huancunSize);
        ll_denglu= (LinearLayout) findViewById(R.id.ll_denglu);
        ll_zhuce= (LinearLayout) findViewById(R.id.ll_zhuce);
        ll_personData= (LinearLayout) findViewById(R.id.ll_personData);
        ll_tuisong= (RelativeLayout) findViewById(R.id.ll_tuisong);
        // The push and update rows are hidden and never get a click listener, so the ll_gengxin
        // case in onClick cannot fire from this layout.
        ll_tuisong.setVisibility(View.GONE);
        ll_huancun= (LinearLayout) findViewById(R.id.ll_huancun);
        ll_gengxin= (LinearLayout) findViewById(R.id.ll_gengxin);
        ll_gengxin.setVisibility(View.GONE);
        ll_guanyu= (LinearLayout) findViewById(R.id.ll_guanyu);
        ll_lianxi = (LinearLayout) findViewById(R.id.ll_lianxi);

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
        // Only views given this listener in initView reach the switch; any other id falls through
        // with no action.
        switch (v.getId()) {
            case R.id.ll_guanyu:
                startActivity(new Intent(this, SoftAboutActivity.class));
                break;
            case R.id.ll_lianxi:
                startActivity(new Intent(this, ContactActivity.class));
                break;
            case R.id.ll_huancun:
                showclearDialog();
                break;
            case R.id.ll_gengxin:
                Toast.makeText(this, "您已经是最新版本", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_denglu:
                // A logged-in user tapping the login row gets no response; return ends onClick
                // just as break would.
                if (UserManager.isLogin()) {
                    return;
                }
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN);
                break;
            case R.id.ll_zhuce:
                Intent it_zhuce = new Intent(this, RegisterPhoneActivity.class);
                startActivity(it_zhuce);
                break;

            case R.id.bt_exit:
                showExitDialog();
                break;
            case R.id.ll_personData:
                // The personal data screen opens only for a logged-in user; otherwise a toast asks
                // the user to log in.
                if (UserManager.isLogin()) {
                    Intent intent_update = new Intent(this, UserDataActivity.class);
                    startActivityForResult(intent_update, REQUEST_UD);

                }else {
                    Util.showToast(this, "您未登录，请先登录！");
                }

                break;
            case R.id.registerback:
                onBackPressed();
                break;
        }

    }

    private void showExitDialog() {
        // show() comes before getWindow().setContentView so the dialog has already installed its
        // own layout, which the custom exit layout then replaces.
        exitDialog = new AlertDialog.Builder(this).create();
        exitDialog.show();
        Window exitWindow = exitDialog.getWindow();
        exitWindow.setContentView(R.layout.alert_dialog_exit);
        TextView now_ok = (TextView) exitWindow.findViewById(R.id.now_ok);
        TextView now_cancel = (TextView) exitWindow.findViewById(R.id.now_cancel);
        now_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout order: clear the in-memory user, wipe stored books, persist the
                // logged-out flag, report RESULT_OK to the caller, then finish. The dialog is
                // dismissed last so its window does not outlive the finishing activity.
                UserManager.currentUserInfo.clean();
                deleteAllBooksInfo();
                UserManager.saveLogin(getApplication(), false);
                UserSettingActivity.this.setResult(RESULT_OK);
                UserSettingActivity.this.finish();

                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
            }
        });
        now_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
            }
        });

    }


    /**
     * Book tables are emptied inside one try block, so if deleteAll on IndexBook throws,
     * RelationTable and ShelfBook keep their rows, but the file and cache clearing below still
     * runs.
     */
    private void deleteAllBooksInfo() {
        try {
            db.deleteAll(DownloadInfo.class);
            db.deleteAll(IndexBook.class);
            db.deleteAll(RelationTable.class);
            db.deleteAll(ShelfBook.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        downloadManager.clearDownLoadInfo();
        FileSystem.sharedInstance().clearBookFiles();
        BitmapHelp.getBitmapUtils(this).clearCache();

        FileSystem.sharedInstance().clearReadingCache();

        // A fixed external cache directory of downloaded books is removed recursively as well as
        // the FileSystem-managed folders.
        File dir = new File("/storage/emulated/0/Android/data/com.f.ybjy/cache/books/");
        deleteFile(dir);
    }

    /**
     * Depth-first delete: children are removed before their directory, because File.delete fails
     * on a non-empty directory. A path that does not exist is neither a directory nor existing, so
     * nothing happens.
     */
    private void deleteFile(File file){
        if(file.isDirectory()){
            File[] files = file.listFiles();
            for(int i=0; i<files.length; i++){
                File f = files[i];
                deleteFile(f);
            }
            file.delete();
        }else{
            if(file.exists()){
                file.delete();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens are ignored; the login visibility itself is refreshed
        // by onResume when this screen comes back.
        if (RESULT_OK != resultCode) {
            return;
        }
        if(requestCode == REQUEST_LOGIN){
            UserSettingActivity.this.fileList();
        }

    }

    /**
     * The size text comes from GlideCacheUtil each time, so it reflects what is on disk when the
     * screen resumes.
     */
    private void setCacheText(){

        String cacheSize = GlideCacheUtil.getInstance().getCacheSize(this);
        tv_huancunSize.setText(cacheSize);

    }

    private void checkVersion() {
        // Leaves early with a toast when offline, and silently when not logged in, so no request
        // is sent in either case.
        if (!Util.isNetworkAvailable(this)) {
            Util.showToast(this, "网络不可用");
            return;
        }

        if (!UserManager.isLogin()) {
            return;
        }

        String url = "http://updates.example/andriodUpdate.do?number=" + Util.getVersionCode(UserSettingActivity.this);
        Log.i("TAG", "URL========" +url);
        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 keeps HttpUtils from answering the version query with a cached
        // response.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (TextUtils.isEmpty(responseInfo.result)) {
                        Util.showToast(UserSettingActivity.this, "检查更新失败");
                        return;
                    }
                    JSONObject jsonO = new JSONObject(responseInfo.result);
                    String result = jsonO.getString("result");

                    // Any result other than "1" ends the check quietly. A missing key raises
                    // JSONException, which is caught and only printed.
                    if (!"1".equals(result)) {
                        return;
                    }
                    boolean isnew = jsonO.getBoolean("isnew");
                    jsonO.getString("path");
                    final String url = jsonO.getString("path");
                    // isnew false means an update is needed: {"result":"1","isnew":false,"path":p}
                    // opens the update dialog for p, while isnew true does nothing.
                    if (!isnew) { //需要更新
                        showUpdateDialog(url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Util.showToast(UserSettingActivity.this, "请求数据错误");
            }
        });
    }

    private void showUpdateDialog(final String url) {
        updateDialog = new AlertDialog.Builder(this).create();
        updateDialog.show();
        Window window = updateDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_update);

        TextView now_download = (TextView) window.findViewById(R.id.now_download);
        now_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog is built before the download starts so progressBar already
                // exists when the first progress event arrives.
                showDownLoadDialog();
                download(url);

                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
            }
        });

        TextView now_cancel = (TextView) window.findViewById(R.id.now_cancel);
        now_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
            }
        });
    }

    private void showDownLoadDialog() {
        downloadDialog = new AlertDialog.Builder(this).create();
        downloadDialog.show();
        Window window = downloadDialog.getWindow();
        window.setContentView(R.layout.alert_downloading_dialog);
        progressBar = (ProgressBar) window.findViewById(R.id.numberProgessBar);

        ImageView iv_cancel = (ImageView) window.findViewById(R.id.cancel_dialog);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }
        });

    }

    protected void download(String url) {

        HttpUtils http = new HttpUtils();
        // The APK is written to FileSystem's APK path, the same path installApk later reads.
        http.download(url, FileSystem.sharedInstance().getApkPath(), new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                // Posts a FINISH event, which setProgress does not act on; installation is
                // triggered by the ING event that reaches 100.
                EventBus.getDefault().post(new UpdateMessageEvent(UpdateMessageEvent.FINISH, 3, "0"));
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Converts bytes to a whole percent: total 2,000,000 and current 500,000 give
                // 500,000*100/2,000,000 = 25. Multiplying before dividing keeps precision in long
                // arithmetic.
                long i = current * 100 / total;
                int j = (int) i;
                Log.i("TAG", "Total===" + total + " current==" + current + "<><><>" + i);
                // Progress goes out through EventBus instead of touching the views here;
                // setProgress receives it on the main thread.
                EventBus.getDefault().post(new UpdateMessageEvent(UpdateMessageEvent.ING, j, "0"));
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setProgress(UpdateMessageEvent event) {
        // Only ING events are handled, and event.message carries the percent computed in download.
        if (event.type == UpdateMessageEvent.ING) { //下载中
            int message = event.message;
            // If the user closed the download dialog the bar is no longer updated, but the
            // download continues.
            if (downloadDialog.isShowing() && progressBar != null) {
                progressBar.setProgress(message);
            }

            // Reaching 100 percent, meaning current equals total, closes the dialog and opens the
            // installer even if the dialog was closed earlier.
            if (message == 100) { //下载完成
                downloadDialog.dismiss();
                installApk();
            }
        }
    }

    private void installApk() {
        File apkFile = new File(FileSystem.sharedInstance().getApkPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK runs the package installer in its own task. The file Uri and the
        // APK MIME type let the system route the intent to the installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(intent);
    }


    private void showclearDialog() {
        clearDialog = new AlertDialog.Builder(this).create();
        clearDialog.show();
        Window window = clearDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_clear);

        TextView now_ok = (TextView) window.findViewById(R.id.now_ok);
        TextView now_cancel = (TextView) window.findViewById(R.id.now_cancel);

        now_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog is dismissed first so only the progress dialog is on screen
                // while the caches are cleared.
                if(clearDialog!=null&&clearDialog.isShowing()){
                    clearDialog.dismiss();
                }
                GlideCacheUtil.getInstance().clearImageAllCache(UserSettingActivity.this);

                final ProgressDialog d = new ProgressDialog(UserSettingActivity.this);
                d.setMessage("清理缓存中...");
                d.show();
                // The Handler is created on the main thread, so the delayed runnable runs there
                // too. It waits a fixed 2000 ms before showing "0MB", without waiting on the
                // clearing call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity was destroyed during the delay, the runnable skips
                        // touching tv_huancunSize and the progress dialog.
                        if (isDestroyed()) {
                            return;
                        }
                        tv_huancunSize.setText("0MB");
                        d.cancel();
                    }
                },2000);
            }
        });

        now_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clearDialog!=null&&clearDialog.isShowing()){
                    clearDialog.dismiss();
                }
            }
        });
    }


}
