package org.readium.sdk.android.launcher.reading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.readium.sdk.android.launcher.MainActivity;
import org.readium.sdk.android.launcher.R;
import org.readium.sdk.android.launcher.util.BookPrefUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Test EPUB and shelf helpers: a three-chapter book with a nested EPUB 3 table of contents. */
final class YzBooks {

    private YzBooks() {
    }

    static byte[] epub() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Test Book</dc:title><dc:title>A Subtitle</dc:title></metadata>"
                    + "<manifest><item id=\"nav\" href=\"nav/toc.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                    + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c3\" href=\"text/c3.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>");
            put(zip, "OEBPS/nav/toc.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>toc</title></head><body>"
                    + "<nav epub:type=\"landmarks\"><ol><li><a href=\"../text/c3.xhtml\">End</a></li></ol></nav>"
                    + "<nav epub:type=\"toc\"><ol><li><a href=\"../text/c1.xhtml\">Chapter One</a></li>"
                    + "<li><a href=\"../text/c2.xhtml\">Chapter Two</a><ol><li><a href=\"../text/c2.xhtml#s2\">Section Two</a></li></ol></li>"
                    + "<li><a href=\"../text/c3.xhtml\">Chapter Three</a></li></ol></nav></body></html>");
            for (int i = 1; i <= 3; i++) {
                put(zip, "OEBPS/text/c" + i + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>c" + i + "</title></head>"
                        + "<body><p>Text of chapter " + i + ".</p><p id=\"s" + i + "\">More.</p></body></html>");
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** Saves the shelf's JSON with one book, and the path of its downloaded file when given. */
    static void shelve(Context context, String bookId, String url, File downloaded) {
        BookPrefUtils.setString(context, "bookJson", "{\"data\":[{\"bookId\":\"" + bookId
                + "\",\"bookName\":\"Test Book\",\"bookUrl\":\"" + url + "\"}]}");
        if (downloaded != null) {
            BookPrefUtils.setString(context, bookId, downloaded.getPath());
        }
    }

    static File write(File dir) throws IOException {
        File file = new File(dir, "test.epub");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(epub());
        }
        return file;
    }

    /** The shelf's first book row, as the grid shows it. */
    static View firstRow(MainActivity shelf) {
        GridView grid = (GridView) shelf.findViewById(R.id.bookshelf_grid);
        return grid.getAdapter().getView(0, null, grid);
    }

    /** Taps the shelf's first (downloaded) book and starts the reader it asks for. */
    static ActivityController<YZWebReadingActivity> openFromShelf() {
        MainActivity shelf = Robolectric.setupActivity(MainActivity.class);
        firstRow(shelf).findViewById(R.id.bookshelfitembg).performClick();
        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(YZWebReadingActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(YZWebReadingActivity.class, started).setup();
    }

    static ShadowWebView web(Activity reader) {
        return shadowOf((WebView) ((ViewGroup) reader.findViewById(R.id.layout_body)).getChildAt(0));
    }

    static YZWebReadingActivity.ReaderBridge bridge(Activity reader) {
        return (YZWebReadingActivity.ReaderBridge) web(reader).getJavascriptInterface(YZWebReadingActivity.JS_BRIDGE);
    }

    /** The page the reader last told its page to open: {url, idref, cfi, anchor, fontSize, night, notes}. */
    static JSONObject openedPage(Activity reader) throws Exception {
        String js = web(reader).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("reader.open("));
        return new JSONObject(js.substring("reader.open(".length(), js.length() - 1));
    }

    static String fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }
}
