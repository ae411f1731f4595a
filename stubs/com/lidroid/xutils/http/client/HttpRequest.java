package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils 2's HttpRequest (the library is served by no registry): only the nested
 * HttpMethod, the methods the app sends with.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
