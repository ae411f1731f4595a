package org.readium.sdk.android.launcher.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.Package;

/**
 * Local HTTP server that serves the opened book's files to the reader's WebView: the path of a
 * request is the file's path inside the package (as its manifest href), and HTML passes through
 * the DataPreProcessor first.
 */
public class EpubServer extends NanoHTTPD {

    public interface DataPreProcessor {
        /**
         * Returns the data to serve instead, or null to serve it unchanged. mime is an interned
         * string, so it can be compared with ==.
         */
        byte[] handle(byte[] data, String mime, String uriPath, ManifestItem item);
    }

    private static final String TAG = "EpubServer";

    private final Package mPackage;
    private final boolean quiet;
    private final DataPreProcessor dataPreProcessor;

    public EpubServer(String host, int port, Package pckg, boolean quiet, DataPreProcessor dataPreProcessor) {
        super(host, port);
        this.mPackage = pckg;
        this.quiet = quiet;
        this.dataPreProcessor = dataPreProcessor;
    }

    /**
     * Returns once the server listens; a port already taken is only logged.
     */
    public void startServer() {
        try {
            start();
        } catch (IOException e) {
            MyLog.e(TAG, "cannot start: " + e);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri().replaceFirst("^/+", "");
        if (!quiet) {
            MyLog.e(TAG, session.getMethod() + " " + path);
        }
        try {
            InputStream in = mPackage == null ? null : mPackage.getInputStream(path);
            if (in == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + path);
            }
            byte[] data = readAll(in);
            ManifestItem item = mPackage.getManifestItem(path);
            String mime = (item != null && item.getMediaType().length() > 0
                    ? item.getMediaType() : getMimeTypeForFile(path)).intern();
            if (dataPreProcessor != null) {
                byte[] handled = dataPreProcessor.handle(data, mime, path, item);
                if (handled != null) {
                    data = handled;
                }
            }
            return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(data), data.length);
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
