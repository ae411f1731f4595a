package com.lzy.okgo;

import com.lzy.okgo.request.base.Request;

import java.io.File;

/**
 * Stand-in for OkGo (served by no registry): the one call the app makes, a GET of a file, which goes
 * through the xUtils replacement's HTTP code (com.lidroid.xutils.HttpUtils, and so its app.server
 * setting).
 */
public class OkGo {

    public static Request<File, ?> get(String url) {
        return new Request<File, Request>(url);
    }
}
