/*
 * Stand-in for the app's server, which can't be had (not the real one). A small working
 * replacement written from the app's callers: the paths they request, the parameters they send
 * and the JSON keys their parsers read. It answers every path whatever the host the app names,
 * keeps its state in memory for the run (seeded from stubs/server/data/seed.json) and serves the
 * store and share pages, the book files, covers and uploaded avatars.
 * It issues no DRM key and marks no Alipay or WeChat payment paid: those orders stay unpaid.
 *
 * Start: BookServer [port [bind address]], or -Dbookserver.port and -Dbookserver.host (port
 * 8080, address 127.0.0.1 by default), with the data directory in -Dbookserver.data (default
 * stubs/server/data, relative to the working directory). Tests: BookServer.start(0) returns the
 * port; reset() restores the seeded state; stop() ends it.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BookServer {
    /** One endpoint: answers the data of a reply, or throws Fail for an error reply. */
    interface Route { Object handle(Req r) throws Fail; }

    /** An error reply: result 0, with {errorCode, errorMsg} as both "error" and "data". */
    static final class Fail extends Exception {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
        Fail(String msg) { this("100", msg); }
    }

    /** A reply sent as it is, outside the {result, data} envelope. */
    static final class Whole extends LinkedHashMap<String, Object> { }

    /** One request: its parameters from the query and the form or multipart body. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String base;

        String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

        int i(String k, int dflt) {
            try { return Integer.parseInt(p(k)); } catch (NumberFormatException e) { return dflt; }
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Map<String, Route> ROUTES = new HashMap<>();
    static Store store;
    private static HttpServer http;

    static { Api.register(ROUTES); Social.register(ROUTES); }

    private BookServer() { }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("bookserver.port", 8080),
                args.length > 1 ? args[1] : System.getProperty("bookserver.host", "127.0.0.1"));
        System.out.println("BookServer listening on http://127.0.0.1:" + port + "/ (data " + dataDir() + ")");
    }

    /** Starts on a loopback port (0 picks a free one, or keeps the one already running) and answers the port. */
    public static int start(int port) throws IOException { return start(port, "127.0.0.1"); }

    public static synchronized int start(int port, String address) throws IOException {
        reset();
        if (port == 0 && http != null) return http.getAddress().getPort();
        stop();
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        http.createContext("/", BookServer::exchange);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** Drops every change of the run: members, sessions, orders and posts are seeded afresh. */
    public static synchronized void reset() throws IOException { store = Store.load(dataDir()); }

    static File dataDir() { return new File(System.getProperty("bookserver.data", "stubs/server/data")); }

    private static void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            String path = ex.getRequestURI().getPath();
            if (path.endsWith(".do")) {
                String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 3);
                String module = path.startsWith("/portal/mobile-api/") ? path.split("/")[3] + "/" : "";
                Route route = ROUTES.get(module + name);
                if (route == null) { send(ex, 404, "text/plain; charset=utf-8", ("no such endpoint " + path).getBytes(StandardCharsets.UTF_8)); return; }
                Object reply;
                synchronized (BookServer.class) {
                    try {
                        Object data = route.handle(r);
                        reply = data instanceof Whole ? data : envelope("1", data, null);
                    } catch (Fail f) {
                        Map<String, Object> err = new LinkedHashMap<>();
                        err.put("errorCode", f.code);
                        err.put("errorMsg", f.getMessage());
                        reply = envelope("0", err, err);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/portal/files/")) {
                file(ex, r, path.substring("/portal/files/".length()));
            } else if (path.equals("/portal/sites/site-102/pages/index.html")) {
                synchronized (BookServer.class) { html(ex, Pages.store(r)); }
            } else if (path.equals("/portal/sites/site-111/pages/bookdetail.html")) {
                synchronized (BookServer.class) { html(ex, Pages.detail(r)); }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> envelope(String result, Object data, Object error) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        if (error != null) m.put("error", error);
        m.put("data", data);
        return m;
    }

    /** Book files (the full file only for a member who owns the book), covers and avatars. */
    private static void file(HttpExchange ex, Req r, String rel) throws IOException {
        byte[] body;
        synchronized (BookServer.class) {
            body = store.uploads.get(rel);
            if (body == null && !rel.contains("..")) {
                File f = new File(store.dir, rel);
                if (rel.startsWith("books/")) {
                    Store.Book book = null;
                    for (Store.Book b : store.books) if (b.file.equals(rel)) book = b;
                    String who = store.sessions.get(r.p("token"));
                    Store.Member m = store.member(who);
                    if (book == null || m == null || !m.owned.contains(book.pubId)) {
                        send(ex, 403, "text/plain; charset=utf-8", "not bought".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
                if (f.isFile() && !rel.equals("seed.json")) body = Files.readAllBytes(f.toPath());
            }
        }
        if (body == null) { send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        String ext = rel.substring(rel.lastIndexOf('.') + 1);
        String type = ext.equals("epub") ? "application/epub+zip" : ext.equals("pdf") ? "application/pdf"
                : ext.equals("txt") ? "text/plain; charset=utf-8" : ext.equals("png") ? "image/png" : "image/jpeg";
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d{1,9}-")) from = Integer.parseInt(range.substring(6, range.length() - 1));
        if (from >= body.length && from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(ex, 416, type, new byte[0]);
        } else if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            byte[] rest = new byte[body.length - from];
            System.arraycopy(body, from, rest, 0, rest.length);
            send(ex, 206, type, rest);
        } else {
            send(ex, 200, type, body);
        }
    }

    private static void html(HttpExchange ex, String page) throws IOException {
        send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        else if (body.length > 0) form(r, new String(body, StandardCharsets.ISO_8859_1));
        return r;
    }

    private static void form(Req r, String raw) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!r.p.containsKey(k)) r.p.put(k, v);
        }
    }

    /** Form decoding: '+' and %XX into UTF-8 text; a '%' without two hex digits stays. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') out.write(' ');
            else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c < 256) out.write(c);
            else out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) { return Character.digit(c, 16); }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;                      // past the boundary and its CRLF
            int end = indexOf(body, mark, start);
            if (end < 0 || start >= body.length) break;
            int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (split < 0 || split > end) break;
            String head = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] value = new byte[Math.max(0, end - 2 - (split + 4))];
            System.arraycopy(body, split + 4, value, 0, value.length);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null && file != null) { r.files.put(name, value); r.fileNames.put(name, file); }
            else if (name != null && !r.p.containsKey(name)) r.p.put(name, new String(value, StandardCharsets.UTF_8));
            at = end;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
