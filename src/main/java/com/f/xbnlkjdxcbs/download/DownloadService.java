package com.f.xbnlkjdxcbs.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

/**
 * The service that holds the app's one DownloadManager, so downloads go on while the screens that
 * started them are gone; when it is destroyed the running downloads stop.
 */
public class DownloadService extends Service {

    private static DownloadManager downloadManager;

    /** The application's DownloadManager, made (and the service started) on first use. */
    public static synchronized DownloadManager getDownloadManager(Context appContext) {
        Context app = appContext.getApplicationContext();
        if (downloadManager == null || downloadManager.getContext() != app) {
            app.startService(new Intent(app, DownloadService.class));
            downloadManager = new DownloadManager(app);
        }
        return downloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (downloadManager != null) {
            try {
                downloadManager.stopAllDownload();
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        super.onDestroy();
    }
}
