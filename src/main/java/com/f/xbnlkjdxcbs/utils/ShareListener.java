/*
 * Records the outcome of the latest share in one static field: completion stores 1, while cancel
 * and error store 0. Because the field is static, every instance writes the same value. Callers
 * read it through getResult and reset it through setResult.
 */
package com.f.xbnlkjdxcbs.utils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * <分享监听类>
 */
public class ShareListener implements PlatformActionListener {
    private static final int RESTLT_SUCC = 1;
    private static final int RESTLT_FAIL = 0;
    /**
     * Starts at 0, the fail value, before any callback has run.
     */
    private static int result;

    @Override
    public void onCancel(Platform platform, int action) {
        result = RESTLT_FAIL;

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        result = RESTLT_SUCC;

    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        result = RESTLT_FAIL;
    }

    public static int getResult() {
        return result;
    }

    public static void  setResult(int result) {
        ShareListener.result = result;
    }
}
