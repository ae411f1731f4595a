package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Stand-in for xUtils 2's RequestCallBack (the library is served by no registry). Every method is
 * called on the main looper: onStart when the request begins, onLoading with the bytes received
 * of a download, then one of onSuccess, onFailure or (after HttpHandler.cancel) onCancelled.
 */
public abstract class RequestCallBack<T> {

    /** Anything the caller wants to keep with the callback; subclasses read it directly. */
    protected Object userTag;

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public void onCancelled() {
    }
}
