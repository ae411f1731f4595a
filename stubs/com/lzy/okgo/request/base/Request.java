package com.lzy.okgo.request.base;

import com.lzy.okgo.callback.FileCallback;

/**
 * Stand-in for OkGo's Request (served by no registry): a GET of url, run by execute.
 */
public class Request<T, R extends Request> {

    private final String url;

    public Request(String url) {
        this.url = url;
    }

    /** Downloads url into the callback's file; the callback's methods run on the main looper. */
    @SuppressWarnings("unchecked")
    public void execute(FileCallback callback) {
        callback.download(url, (Request) this);
    }
}
