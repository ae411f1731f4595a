/*
 * Callback pair reporting one success with a URL or one failure message.
 */
package com.f.xbnlkjdxcbs.interf;

public interface PhotoCallBack {
    void Success(String url);
    void Failed(String msg);
}
