package com.f.xbnlkjdxcbs.utils;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;

/** Size and clearing of Glide's image caches (the settings screen's "clear cache"). */
public class GlideCacheUtil {
    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /** The size of Glide's disk cache, e.g. "0MB", "512B", "12.5KB", "3.25MB". */
    public String getCacheSize(Context context) {
        File dir = Glide.getPhotoCacheDir(context);
        return formatSize(dir == null ? 0 : sizeOf(dir));
    }

    /**
     * Empties the memory cache (on the main thread, where Glide wants it) and the disk cache (on a
     * thread of its own, where Glide wants that).
     */
    public void clearImageAllCache(Context context) {
        final Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(app).clearMemory();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(app).clearDiskCache();
            }
        }, "glide-cache-clear").start();
    }

    private static long sizeOf(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long size = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                size += sizeOf(c);
            }
        }
        return size;
    }

    private static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0MB";
        }
        if (bytes < 1024) {
            return bytes + "B";
        }
        double kb = bytes / 1024d;
        if (kb < 1024) {
            return trim(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return trim(mb) + "MB";
        }
        return trim(mb / 1024) + "GB";
    }

    private static String trim(double v) {
        return new java.math.BigDecimal(Util.roundByScale(v, 2)).stripTrailingZeros().toPlainString();
    }
}
