package com.f.xbnlkjdxcbs.download;

import android.content.Context;
import android.text.TextUtils;

import com.f.xbnlkjdxcbs.entities.DownloadInfo;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The book download queue: one DownloadInfo row per book (by resource id) in the DbUtils database,
 * each run by HttpUtils.download. Its ManagerCallBack keeps the row's state and progress up to date
 * and hands every event on to a screen's callback, which a screen showing the book can swap for
 * its own (setBaseCallBack). Made and held by DownloadService.
 */
public class DownloadManager {

    private final Context context;
    private final DbUtils db;
    private final HttpUtils http = new HttpUtils();
    private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();

    DownloadManager(Context appContext) {
        context = appContext;
        db = DbUtils.create(appContext);
        try {
            List<DownloadInfo> rows = db.findAll(Selector.from(DownloadInfo.class));
            for (DownloadInfo info : rows) {
                // A download that was running when the process ended stands stopped.
                if (isRunning(info)) {
                    info.setState(HttpHandler.State.CANCELLED);
                    db.update(info, "state");
                }
                downloadInfoList.add(info);
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    Context getContext() {
        return context;
    }

    private static boolean isRunning(DownloadInfo info) {
        HttpHandler.State state = info.getState();
        return state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED
                || state == HttpHandler.State.LOADING;
    }

    /** The book's download, or null. */
    public DownloadInfo getdDownloadInfo(String resourceId) {
        for (DownloadInfo info : downloadInfoList) {
            if (TextUtils.equals(info.getFileId(), resourceId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Starts downloading url into target for book, replacing the book's earlier download, and sets
     * it as the book's DownloadInfo. The file keeps the target name (every caller passes
     * autoRename false).
     */
    public void addNewDownload(String url, ShelfBook book, String target, boolean autoResume, boolean autoRename,
                               RequestCallBack<File> callback) throws DbException {
        DownloadInfo old = getdDownloadInfo(book.getResourceId());
        if (old != null) {
            removeDownload(old);
        }
        DownloadInfo info = new DownloadInfo();
        info.setDownloadUrl(url);
        info.setFileId(book.getResourceId());
        info.setFileSavePath(target);
        info.setAutoResume(autoResume);
        info.setState(HttpHandler.State.WAITING);
        db.saveBindingId(info);
        downloadInfoList.add(info);
        book.setDownloadinfo(info);
        info.setHandler(http.download(url, target, autoResume, new ManagerCallBack(info, callback)));
    }

    /** Runs a stopped or failed download again, continuing its file when it was started so. */
    public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) throws DbException {
        HttpHandler<File> handler = info.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        info.setState(HttpHandler.State.WAITING);
        info.setHandler(http.download(info.getDownloadUrl(), info.getFileSavePath(), info.isAutoResume(),
                new ManagerCallBack(info, callback)));
        db.update(info, "state");
    }

    public void stopDownload(DownloadInfo info) throws DbException {
        HttpHandler<File> handler = info.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        info.setState(HttpHandler.State.CANCELLED);
        db.update(info, "state");
    }

    public void stopAllDownload() throws DbException {
        for (DownloadInfo info : downloadInfoList) {
            if (isRunning(info)) {
                stopDownload(info);
            }
        }
    }

    /** Stops the download and deletes its row; the file stays. */
    public void removeDownload(DownloadInfo info) throws DbException {
        HttpHandler<File> handler = info.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        downloadInfoList.remove(info);
        db.delete(info);
    }

    /** Forgets every download, once their rows have been deleted. */
    public void clearDownLoadInfo() {
        for (DownloadInfo info : downloadInfoList) {
            HttpHandler<File> handler = info.getHandler();
            if (handler != null && !handler.isCancelled()) {
                handler.cancel();
            }
        }
        downloadInfoList.clear();
    }

    /**
     * The callback of each download: records the event in the DownloadInfo row, then hands it on to
     * the base callback. Events of a download that was replaced or removed are dropped.
     */
    public class ManagerCallBack extends RequestCallBack<File> {

        private final DownloadInfo info;
        private RequestCallBack<File> baseCallBack;

        private ManagerCallBack(DownloadInfo info, RequestCallBack<File> baseCallBack) {
            this.info = info;
            this.baseCallBack = baseCallBack;
        }

        public RequestCallBack<File> getBaseCallBack() {
            return baseCallBack;
        }

        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        /** The tag goes to the base callback too, which reads it. */
        @Override
        public void setUserTag(Object userTag) {
            super.setUserTag(userTag);
            if (baseCallBack != null) {
                baseCallBack.setUserTag(userTag);
            }
        }

        private boolean isCurrent() {
            HttpHandler<File> handler = info.getHandler();
            return downloadInfoList.contains(info) && (handler == null || handler.getRequestCallBack() == this);
        }

        /** Stores the state; true when there is a base callback to tell. */
        private boolean record(HttpHandler.State state) {
            info.setState(state);
            try {
                db.update(info, "state", "progress", "fileLength");
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
            return baseCallBack != null;
        }

        @Override
        public void onStart() {
            if (isCurrent() && record(HttpHandler.State.STARTED)) {
                baseCallBack.onStart();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (isCurrent()) {
                info.setFileLength(total);
                info.setProgress(current);
                if (record(HttpHandler.State.LOADING)) {
                    baseCallBack.onLoading(total, current, isUploading);
                }
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            if (isCurrent()) {
                info.setFileLength(responseInfo.result.length());
                info.setProgress(responseInfo.result.length());
                if (record(HttpHandler.State.SUCCESS)) {
                    baseCallBack.onSuccess(responseInfo);
                }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (isCurrent() && record(HttpHandler.State.FAILURE)) {
                baseCallBack.onFailure(error, msg);
            }
        }

        @Override
        public void onCancelled() {
            if (isCurrent() && record(HttpHandler.State.CANCELLED)) {
                baseCallBack.onCancelled();
            }
        }
    }
}
