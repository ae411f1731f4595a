/*
 * Static helpers shared by the reader tests in this package. epub builds the book in memory, write
 * stores it as test.epub, and shelve saves a one-book shelf to BookPrefUtils. openFromShelf taps
 * that book in the launcher and builds the YZWebReadingActivity it starts. web, bridge and
 * openedPage reach into that reader's WebView. Tests call shelve (usually with write's file), then
 * openFromShelf, then the bridge's onReaderInitialized, before reading openedPage.
 */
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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.readium.sdk.android.launcher.MainActivity;
import org.readium.sdk.android.launcher.R;
import org.readium.sdk.android.launcher.util.BookPrefUtils;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import rmkj.lib.read.TestBooks;

/** Test EPUB and shelf helpers: a three-chapter book with a nested EPUB 3 table of contents (written by TestBooks). */
final class YzBooks {

    private YzBooks() {
    }

    static byte[] epub() throws IOException {
        // LinkedHashMap keeps the entries in insertion order when they are handed to
        // TestBooks.epub: the package file, the nav document, then the chapters.
        Map<String, String> files = new LinkedHashMap<>();
        // The two dc:title entries are what the menu test expects to see joined as "Test Book: A
        // Subtitle". The spine order c1, c2, c3 is the order in which page turns move.
        files.put("OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Test Book</dc:title><dc:title>A Subtitle</dc:title></metadata>"
                + "<manifest><item id=\"nav\" href=\"nav/toc.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c3\" href=\"text/c3.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>");
        // The landmarks nav comes before the toc nav. The menu test expects four entries, so only
        // the toc nav is listed: Chapter One, Chapter Two, its nested Section Two (pointing at
        // c2#s2), and Chapter Three.
        files.put("OEBPS/nav/toc.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>toc</title></head><body>"
                + "<nav epub:type=\"landmarks\"><ol><li><a href=\"../text/c3.xhtml\">End</a></li></ol></nav>"
                + "<nav epub:type=\"toc\"><ol><li><a href=\"../text/c1.xhtml\">Chapter One</a></li>"
                + "<li><a href=\"../text/c2.xhtml\">Chapter Two</a><ol><li><a href=\"../text/c2.xhtml#s2\">Section Two</a></li></ol></li>"
                + "<li><a href=\"../text/c3.xhtml\">Chapter Three</a></li></ol></nav></body></html>");
        // Each chapter i holds "Text of chapter i." and a second paragraph with id s{i}. So c2 has
        // the anchor s2 that Section Two targets, and the note tests quote these same texts.
        for (int i = 1; i <= 3; i++) {
            files.put("OEBPS/text/c" + i + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>c" + i + "</title></head>"
                    + "<body><p>Text of chapter " + i + ".</p><p id=\"s" + i + "\">More.</p></body></html>");
        }
        return TestBooks.epub(files);
    }

    /** Saves the shelf's JSON with one book, and the path of its downloaded file when given. */
    static void shelve(Context context, String bookId, String url, File downloaded) {
        // bookId and url are spliced into the JSON unescaped, so callers pass values with no
        // quotes or backslashes.
        BookPrefUtils.setString(context, "bookJson", "{\"data\":[{\"bookId\":\"" + bookId
                + "\",\"bookName\":\"Test Book\",\"bookUrl\":\"" + url + "\"}]}");
        // With null, only the shelf JSON is written. The book then counts as not downloaded, and
        // shelfListsTheSavedBooksAndDownloadsOne relies on that for its first tap.
        if (downloaded != null) {
            // The file path is stored under the bookId itself as the key.
            BookPrefUtils.setString(context, bookId, downloaded.getPath());
        }
    }

    static File write(File dir) throws IOException {
        // Overwrites any existing test.epub in dir and returns that file.
        return Files.write(new File(dir, "test.epub").toPath(), epub()).toFile();
    }

    /** The shelf's first book row, as the grid shows it. */
    static View firstRow(MainActivity shelf) {
        GridView grid = (GridView) shelf.findViewById(R.id.bookshelf_grid);
        // Passing a null convertView makes the adapter build a new row view rather than hand back
        // one on screen.
        return grid.getAdapter().getView(0, null, grid);
    }

    /** Taps the shelf's first (downloaded) book and starts the reader it asks for. */
    static ActivityController<YZWebReadingActivity> openFromShelf() {
        // Each call builds a new MainActivity. Two calls therefore give two independent readers,
        // which aReaderStillKeepsBookmarksAfterAnEarlierReaderCloses uses.
        MainActivity shelf = Robolectric.setupActivity(MainActivity.class);
        firstRow(shelf).findViewById(R.id.bookshelfitembg).performClick();
        Intent started = shadowOf(shelf).getNextStartedActivity();
        assertEquals(YZWebReadingActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(YZWebReadingActivity.class, started).setup();
    }

    static ShadowWebView web(Activity reader) {
        // The reader's WebView is expected to be the first child of layout_body.
        return shadowOf((WebView) ((ViewGroup) reader.findViewById(R.id.layout_body)).getChildAt(0));
    }

    static YZWebReadingActivity.ReaderBridge bridge(Activity reader) {
        // Tests call the object registered under JS_BRIDGE directly, in place of the page's script
        // calling it.
        return (YZWebReadingActivity.ReaderBridge) web(reader).getJavascriptInterface(YZWebReadingActivity.JS_BRIDGE);
    }

    /** The page the reader last told its page to open: {url, idref, cfi, anchor, fontSize, night, notes}. */
    static JSONObject openedPage(Activity reader) throws Exception {
        // Only the most recent script counts. A later call such as reader.setNight(...) makes the
        // assertion fail, so callers read this straight after the step that opens a page.
        String js = web(reader).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("reader.open("));
        // The "reader.open(" prefix and the final ")" are stripped to leave the JSON argument. For
        // example, reader.open({"idref":"c2"}) yields {"idref":"c2"}.
        return new JSONObject(js.substring("reader.open(".length(), js.length() - 1));
    }
}
