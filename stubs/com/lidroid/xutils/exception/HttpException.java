package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HttpException (the library is served by no registry): the error handed
 * to RequestCallBack.onFailure, either an I/O error or an HTTP status outside 2xx.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
