package com.lzy.okgo.model;

/**
 * Stand-in for OkGo's Response (served by no registry): the outcome handed to a callback, the
 * downloaded body or the error.
 */
public class Response<T> {

    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }
}
