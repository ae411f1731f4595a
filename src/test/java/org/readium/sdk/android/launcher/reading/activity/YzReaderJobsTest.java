/*
 * Robolectric tests for the reader module's main jobs, each entered the way a user would, from the
 * launcher shelf. The jobs are: downloading a book, serving and paging chapters, the contents
 * menu, bookmarks and notes, saved progress, settings that survive a restart or a rotation, and a
 * reader outliving an earlier one. Most tests shelve a local EPUB, open it with
 * YzBooks.openFromShelf, fire onReaderInitialized on the bridge, and then read the JSON of the
 * last reader.open call. press and swipe feed key and touch input to the reader. The reader field
 * lets closeReader shut whatever reader a test leaves open.
 */
package org.readium.sdk.android.launcher.reading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.AppTesting;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.readium.sdk.android.launcher.Constants;
import org.readium.sdk.android.launcher.MainActivity;
import org.readium.sdk.android.launcher.R;
import org.readium.sdk.android.launcher.read.db.ReadingManager;
import org.readium.sdk.android.launcher.read.readutil.MD5;
import org.readium.sdk.android.launcher.util.BookPrefUtils;
import org.readium.sdk.android.util.PrefUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The reader module's jobs, each from its launcher (org.readium.sdk.android.launcher.MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class YzReaderJobsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the reader a test leaves open. Tests that close it themselves set it to null or
     * reassign it.
     */
    private ActivityController<YZWebReadingActivity> reader;

    @After
    public void closeReader() {
        if (reader != null) {
            reader.pause().stop().destroy();
        }
    }

    @Test
    public void shelfListsTheSavedBooksAndDownloadsOne() throws Exception {
        final byte[] epub = YzBooks.epub();
        // Port 0 lets the system pick a free port. The handler answers every path under /files/
        // with the in-memory EPUB.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            // The exact body length is declared up front, so the download gets a fixed-length
            // response of epub.length bytes.
            exchange.sendResponseHeaders(200, epub.length);
            exchange.getResponseBody().write(epub);
            exchange.close();
        });
        server.start();
        // The app.server property is set to this server's address, while the shelf's URL keeps its
        // own host. The finally block clears the property and stops the server so that later tests
        // are unaffected.
        System.setProperty("app.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            YzBooks.shelve(app, "b1", "http://books.example/files/test.epub", null);
            MainActivity shelf = Robolectric.setupActivity(MainActivity.class);
            assertEquals(View.GONE, shelf.findViewById(R.id.reading_hint).getVisibility());
            GridView grid = (GridView) shelf.findViewById(R.id.bookshelf_grid);
            assertEquals(1, grid.getAdapter().getCount());
            View row = YzBooks.firstRow(shelf);
            assertEquals("Test Book", ((TextView) row.findViewById(R.id.textview_bookname)).getText().toString());

            row.findViewById(R.id.bookshelfitembg).performClick();
            // The first tap downloads in the background. The test waits until the file path
            // appears under the key b1.
            AppTesting.waitFor(() -> !BookPrefUtils.getString(app, "b1", "").isEmpty());
            File saved = new File(BookPrefUtils.getString(app, "b1", ""));
            // The file is stored under the book id's folder, with the last segment of the URL as
            // its name: FILE_BOOK_PATH + "b1/test.epub".
            assertEquals(Constants.FILE_BOOK_PATH + "b1/test.epub", saved.getPath());
            assertEquals(epub.length, saved.length());
            row.findViewById(R.id.bookshelfitembg).performClick(); // the second tap opens it
            assertEquals(YZWebReadingActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop(0);
            System.clearProperty("app.server");
        }
    }

    @Test
    public void opensAnEpubServesAChapterAndTurnsPages() throws Exception {
        YzBooks.shelve(app, "b2", "http://books.example/b2.epub", YzBooks.write(dir.getRoot()));
        reader = YzBooks.openFromShelf();
        YZWebReadingActivity activity = reader.get();
        assertEquals("Test Book", ((TextView) activity.findViewById(R.id.tv_readbookname)).getText().toString());
        // On opening, the reader only loads its skeleton page. No chapter opens until the bridge
        // reports the page is initialized.
        assertEquals(YZWebReadingActivity.READER_SKELETON, YzBooks.web(activity).getLastLoadedUrl());

        YzBooks.bridge(activity).onReaderInitialized();
        JSONObject page = YzBooks.openedPage(activity);
        // The first spine item is served over local HTTP at its href inside OEBPS. The served page
        // must contain both the chapter text and the injected readium script.
        assertEquals("http://127.0.0.1:8080/text/c1.xhtml", page.getString("url"));
        String served = AppTesting.fetch(page.getString("url"));
        assertTrue(served.contains("Text of chapter 1."));
        assertTrue(served.contains("readium_epubReadingSystem_inject1"));

        View web = ((ViewGroup) activity.findViewById(R.id.layout_body)).getChildAt(0);
        // Swiping right to left (600 to 100) moves to the next spine item, c2; swiping left to
        // right moves back to c1.
        swipe(web, 600, 100);
        assertEquals("c2", YzBooks.openedPage(activity).getString("idref"));
        swipe(web, 100, 600);
        assertEquals("c1", YzBooks.openedPage(activity).getString("idref"));
        // Volume keys turn pages only once the settings panel's volume-key paging is on.
        assertFalse(press(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.findViewById(R.id.ll_tools_settings).performClick();
        AppTesting.idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ViewerSettingsDialog"))
                .getView().findViewById(R.id.btnSingType).performClick();
        // Once btnSingType is on, volume down must be taken and move forward a chapter, and volume
        // up must move back.
        assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("c2", YzBooks.openedPage(activity).getString("idref"));
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals("c1", YzBooks.openedPage(activity).getString("idref"));

        activity.findViewById(R.id.ll_tools_menu).performClick();
        Intent toMenu = shadowOf(activity).getNextStartedActivity();
        YuezhiEpubReadMenuActivity menu = Robolectric.buildActivity(YuezhiEpubReadMenuActivity.class, toMenu).setup().get();
        // The menu's title joins the two dc:title entries with ": ".
        assertEquals("Test Book: A Subtitle", ((TextView) menu.findViewById(R.id.tv_menu_name)).getText().toString());
        ListView toc = menu.mListView;
        // The four rows are Chapter One, Chapter Two, Section Two and Chapter Three; the landmarks
        // link is not listed. The nested entry at index 2 is indented by three spaces.
        assertEquals(4, toc.getAdapter().getCount());
        assertEquals("   Section Two", toc.getAdapter().getItem(2));
        // Picking Section Two finishes the menu. Its result, returned to the reader, opens c2 at
        // the anchor s2.
        toc.performItemClick(null, 2, 2);
        assertTrue(menu.isFinishing());
        shadowOf(activity).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        page = YzBooks.openedPage(activity);
        assertEquals("c2", page.getString("idref"));
        assertEquals("s2", page.getString("anchor"));
    }

    @Test
    public void keepsBookmarksNotesAndProgressAndListsThemInTheMenu() throws Exception {
        YzBooks.shelve(app, "b3", "http://books.example/b3.epub", YzBooks.write(dir.getRoot()));
        reader = YzBooks.openFromShelf();
        YZWebReadingActivity activity = reader.get();
        YzBooks.bridge(activity).onReaderInitialized();
        // Sets the current position to the location /4 before the bookmark button is used.
        YzBooks.bridge(activity).onPositionChanged("/4");

        View bookmark = activity.findViewById(R.id.iv_tools_bookmark);
        bookmark.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_body_mark).getVisibility());
        bookmark.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_body_mark).getVisibility());
        // The toggle adds the mark, removes it, then adds it again, so exactly one bookmark
        // remains at /4.
        bookmark.performClick();

        // Selecting text shows the content toolbar. Its note tool opens the editor, and once the
        // editor's result is returned the reader adds the note to the page with reader.addNote.
        YzBooks.bridge(activity).onTextSelected("Text of chapter 1.", "/2", 100f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_contentTool_Yz).getVisibility());
        activity.findViewById(R.id.tv_reading_tool_note).performClick();
        Intent toEditor = shadowOf(activity).getNextStartedActivity();
        YuezhiEpubReadNoteActivity editor = Robolectric.buildActivity(YuezhiEpubReadNoteActivity.class, toEditor).setup().get();
        ((EditText) editor.findViewById(R.id.et_note)).setText("my note");
        editor.findViewById(R.id.iv_tools_note_sure).performClick();
        shadowOf(activity).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(YzBooks.web(activity).getLastEvaluatedJavascript().startsWith("reader.addNote("));

        activity.findViewById(R.id.ll_tools_note).performClick();
        ReadingNoteListActivityYz notes = Robolectric.buildActivity(ReadingNoteListActivityYz.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(1, notes.mListView.getAdapter().getCount());
        View row = notes.mListView.getAdapter().getView(0, null, notes.mListView);
        // A note row shows its text after the 注: prefix.
        assertEquals("注:my note", ((TextView) row.findViewById(R.id.menu_note_tv_note)).getText().toString());

        activity.findViewById(R.id.ll_tools_menu).performClick();
        Intent toMenu = shadowOf(activity).getNextStartedActivity();
        YuezhiEpubReadMenuActivity menu = Robolectric.buildActivity(YuezhiEpubReadMenuActivity.class, toMenu).setup().get();
        menu.findViewById(R.id.yz_read_menu_tv_bookmark).performClick();
        assertEquals(1, menu.mListView.getAdapter().getCount());
        View markRow = menu.mListView.getAdapter().getView(0, null, menu.mListView);
        // The bookmark row is labelled with the title of the chapter it was made in.
        assertEquals("Chapter One", ((TextView) markRow.findViewById(android.R.id.text1)).getText().toString());

        View web = ((ViewGroup) activity.findViewById(R.id.layout_body)).getChildAt(0);
        swipe(web, 600, 100);
        // On c2 the reader is no longer at the bookmark, so the mark hides. Reopening the bookmark
        // goes back to /4 and shows the mark again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_body_mark).getVisibility());
        menu.mListView.performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        assertEquals("/4", YzBooks.openedPage(activity).getString("cfi"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_body_mark).getVisibility());

        swipe(web, 600, 100);
        reader.pause().stop().destroy();
        reader = null;
        // Closing the reader while on c2 saves progress under the MD5 of the user id joined to the
        // book id ("userb3"). A reader reopened afterwards starts from c2.
        assertTrue(new ReadingManager(app, "user", "b3").getProgressBookmark(MD5.getMD5("userb3")).contains("c2"));
        reader = YzBooks.openFromShelf();
        YzBooks.bridge(reader.get()).onReaderInitialized();
        assertEquals("c2", YzBooks.openedPage(reader.get()).getString("idref"));
    }

    @Test
    public void aReaderStillKeepsBookmarksAfterAnEarlierReaderCloses() throws Exception {
        YzBooks.shelve(app, "b5", "http://books.example/b5.epub", YzBooks.write(dir.getRoot()));
        ActivityController<YZWebReadingActivity> earlier = YzBooks.openFromShelf();
        reader = YzBooks.openFromShelf();
        // Two readers are open on the same book. Destroying the earlier one must leave the later
        // one able to set a bookmark.
        earlier.pause().stop().destroy();
        YzBooks.bridge(reader.get()).onReaderInitialized();
        reader.get().findViewById(R.id.iv_tools_bookmark).performClick();
        assertEquals(View.VISIBLE, reader.get().findViewById(R.id.iv_body_mark).getVisibility());
    }

    @Test
    public void readerSettingsChangeFontSizeNightModeAndBrightness() throws Exception {
        YzBooks.shelve(app, "b4", "http://books.example/b4.epub", YzBooks.write(dir.getRoot()));
        reader = YzBooks.openFromShelf();
        YZWebReadingActivity activity = reader.get();
        YzBooks.bridge(activity).onReaderInitialized();

        activity.findViewById(R.id.ll_tools_settings).performClick();
        // The settings dialog is added as a fragment under the tag ViewerSettingsDialog. The test
        // idles before looking it up.
        AppTesting.idle();
        DialogFragment settings = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ViewerSettingsDialog");
        assertNotNull(settings);
        View panel = settings.getView();

        panel.findViewById(R.id.btnNightMode).performClick();
        // Night mode is both saved as a preference and pushed to the page with
        // reader.setNight(true).
        assertTrue(PrefUtils.getBoolean(app, Constants.KEY_NIGHTMODE, false));
        assertEquals("reader.setNight(true)", YzBooks.web(activity).getLastEvaluatedJavascript());

        SeekBar fontSize = (SeekBar) panel.findViewById(R.id.fontsize_indicator_seekbar);
        fontSize.setProgress(140);
        // The listener is called by hand because setProgress alone does not fire
        // onStopTrackingTouch. The size is saved and sent to the page only at that point.
        shadowOf(fontSize).getOnSeekBarChangeListener().onStopTrackingTouch(fontSize);
        assertEquals(140, PrefUtils.getInt(app, Constants.KEY_FONTSIZE, 0));
        assertEquals("reader.setFontSize(140)", YzBooks.web(activity).getLastEvaluatedJavascript());

        SeekBar brightness = (SeekBar) panel.findViewById(R.id.skbBrightness_yz);
        // A setting below 30 is raised to 30, so the window brightness becomes 30/255, about
        // 0.118.
        brightness.setProgress(10); // below the panel's minimum, 30
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals(30 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // After restarting, the reader must restore the brightness straight away. Its open call
        // must carry the saved font size and night mode.
        reader.pause().stop().destroy();
        reader = YzBooks.openFromShelf();
        YZWebReadingActivity reopened = reader.get();
        assertEquals(30 / 255f, reopened.getWindow().getAttributes().screenBrightness, 0.001f);
        YzBooks.bridge(reopened).onReaderInitialized();
        JSONObject page = YzBooks.openedPage(reopened);
        assertEquals(140, page.getInt("fontSize"));
        assertTrue(page.getBoolean("night"));
    }

    @Test
    public void theSettingsPanelStaysOpenAndWorksAfterARotation() throws Exception {
        YzBooks.shelve(app, "b5", "http://books.example/b5.epub", YzBooks.write(dir.getRoot()));
        reader = YzBooks.openFromShelf();
        reader.get().findViewById(R.id.ll_tools_settings).performClick();
        AppTesting.idle();
        // recreate rebuilds the activity as a rotation would. The settings fragment must come back
        // under its tag and act on the new reader's WebView.
        reader.recreate();
        YZWebReadingActivity rotated = reader.get();
        YzBooks.bridge(rotated).onReaderInitialized();
        DialogFragment settings = (DialogFragment) rotated.getSupportFragmentManager().findFragmentByTag("ViewerSettingsDialog");
        settings.getView().findViewById(R.id.btnNightMode).performClick();
        assertEquals("reader.setNight(true)", YzBooks.web(rotated).getLastEvaluatedJavascript());
    }

    /** A press and release of a key; whether the screen took the key-down. */
    static boolean press(YZWebReadingActivity activity, int keyCode) {
        // The matching key-up is also sent so that each call is a full press. Only the key-down's
        // result is returned.
        boolean taken = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return taken;
    }

    /** A quick horizontal swipe on the page, from x0 to x1. */
    static void swipe(View web, float x0, float x1) {
        // Both events share the down time t, with the up event 100 ms later at the end point. The
        // height is kept at y = 500, so the movement is purely horizontal.
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 500, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, 500, 0));
    }
}
