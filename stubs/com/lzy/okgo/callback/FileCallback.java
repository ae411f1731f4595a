/*
 * Lacks onFinish, which OkGo's callbacks also offer.
 */
package com.lzy.okgo.callback;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

/**
 * Stand-in for OkGo's FileCallback (served by no registry): saves a GET's body as destFileDir +
 * destFileName through HttpUtils.download, reporting onStart, downloadProgress, then onSuccess or
 * onError on the main looper.
 */
public abstract class FileCallback {

    private final File file;

    public FileCallback(String destFileDir, String destFileName) {
        // A null destFileName throws NullPointerException here, whereas OkGo names the file from
        // the response.
        file = new File(destFileDir, destFileName);
    }

    public void onStart(Request<File, ? extends Request> request) {
    }

    public void downloadProgress(Progress progress) {
    }

    public abstract void onSuccess(Response<File> response);

    public void onError(Response<File> response) {
    }

    /** Runs the download for Request.execute. */
    public void download(String url, final Request<File, ? extends Request> request) {
        new HttpUtils().download(url, file.getPath(), new RequestCallBack<File>() {
            @Override
            public void onStart() {
                FileCallback.this.onStart(request);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // OkGo's Progress would also carry fraction and speed.
                Progress progress = new Progress();
                progress.totalSize = total;
                progress.currentSize = current;
                downloadProgress(progress);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                FileCallback.this.onSuccess(new Response<File>(responseInfo.result, null));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                onError(new Response<File>(null, error));
            }
        });
    }
}
