package com.f.xbnlkjdxcbs.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/** The one BitmapUtils (image loader and its cache) of the app, made on first use. */
public class BitmapHelp {
    private static BitmapUtils bitmapUtils;

    public static synchronized BitmapUtils getBitmapUtils(Context appContext) {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext.getApplicationContext());
        }
        return bitmapUtils;
    }
}
