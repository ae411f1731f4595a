package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for xUtils 2's HttpUtils (the library is served by no registry): real HTTP on the JDK's
 * HttpURLConnection, the work on worker threads and every callback on the main looper.
 * <p>
 * THE SETTING: the system property {@code app.server}, or else the environment variable
 * {@code APP_SERVER} (for example http://127.0.0.1:8080), sends every http(s) request to that base
 * address, keeping the path and query as written; unset, URLs go as written. {@link #route} is
 * that one rewrite, for any other code that does HTTP.
 * <p>
 * No response cache is kept, so the cache-expiry settings (0 at every caller) change nothing.
 */
public class HttpUtils {

    private static final ExecutorService REQUESTS = Executors.newCachedThreadPool(daemon("xutils-http"));
    /** Downloads queue here; one waiting for a thread is in State.WAITING. */
    private static final ExecutorService DOWNLOADS = Executors.newFixedThreadPool(3, daemon("xutils-download"));

    private int connectTimeout = 15000;
    private int soTimeout = 15000;

    /** The URL sent to the base address of the setting (see the class comment), or as written. */
    public static String route(String url) {
        String base = System.getProperty("app.server");
        if (base == null || base.isEmpty()) {
            base = System.getenv("APP_SERVER");
        }
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        String lower = url.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        int start = url.indexOf("://") + 3;
        int end = start;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String rest = url.substring(end);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (rest.startsWith("/") ? rest : "/" + rest);
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        soTimeout = timeout;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /** GET with the query as written, or POST with the params as a form or multipart body. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method.name(), url, params, null, false,
                connectTimeout, soTimeout, callBack);
        REQUESTS.execute(handler);
        return handler;
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(url, target, false, callBack);
    }

    /**
     * GETs url into the file target, reporting onLoading(total, current) as it goes. With
     * autoResume a partly written target is continued with a Range request.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>("GET", url, null, new File(target), autoResume,
                connectTimeout, soTimeout, callBack);
        DOWNLOADS.execute(handler);
        return handler;
    }

    private static ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
