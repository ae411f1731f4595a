/*
 * Hosts the EPUB reader around a WebView. onCreate loads the reader skeleton page, whose script
 * calls onReaderInitialized through the LauncherUI bridge, and that opens either the requested
 * place or the spine item already shown. openSpineItem alone sets spineIndex, and it sends the
 * page a JSON description with the item URL, the item's saved notes, font size and night flag; the
 * page then reports position changes and selections back through the bridge. Touch, key, toolbar,
 * selection-tool and settings callbacks all act on that same state, and bookmarks, notes and
 * progress go through the ReadingManager that ReadController publishes.
 */
package org.readium.sdk.android.launcher.reading.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.readium.sdk.android.launcher.BuildConfig;
import org.readium.sdk.android.launcher.Constants;
import org.readium.sdk.android.launcher.ViewerSettingsDialog;
import org.readium.sdk.android.launcher.model.Bookmark;
import org.readium.sdk.android.launcher.model.OpenPageRequest;
import org.readium.sdk.android.launcher.model.ViewerSettings;
import org.readium.sdk.android.launcher.read.ReadController;
import org.readium.sdk.android.launcher.read.db.ReadingManager;
import org.readium.sdk.android.launcher.read.db.ReadingMark;
import org.readium.sdk.android.launcher.read.db.ReadingNote;
import org.readium.sdk.android.launcher.read.db.ReadingProgress;
import org.readium.sdk.android.launcher.read.js.entity.PRMJSToAndroidInterface;
import org.readium.sdk.android.launcher.read.readutil.MD5;
import org.readium.sdk.android.launcher.read.touch.YYReadViewTouch;
import org.readium.sdk.android.launcher.read.view.MyWebView;
import org.readium.sdk.android.launcher.reading.view.YzWebContentTool;
import org.readium.sdk.android.launcher.util.MyLog;
import org.readium.sdk.android.util.BrightnessHelper;
import org.readium.sdk.android.util.PrefUtils;
import org.readium.sdk.android.util.ToastUtils;

/**
 * The EPUB reader: the WebView loads the reader page from the assets, which shows one spine item
 * at a time from EpubServer and talks back through the "LauncherUI" bridge. A horizontal swipe
 * moves to the next or previous spine item; the toolbar opens the contents and bookmarks, the
 * notes, a bookmark toggle and the settings.
 */
public class YZWebReadingActivity extends ReadingBaseActivityYz<MyWebView> implements
        YYReadViewTouch.OnRMWebViewListener, ViewerSettingsDialog.OnViewerSettingsChange,
        YzWebContentTool.EpubContentToolListener {

    /**
     * Name the page's scripts use to reach ReaderBridge; it has to match the name the reader page
     * calls.
     */
    public static final String JS_BRIDGE = "LauncherUI";
    /**
     * Menu and note-list results are told apart by result code alone in onActivityResult; only
     * REQUEST_NOTE is checked as a request code.
     */
    private static final int REQUEST_MENU = 1;
    private static final int REQUEST_NOTE_LIST = 2;
    private static final int REQUEST_NOTE = 3;
    private static final String TAG = "YZWebReadingActivity";

    private MyWebView webView;
    /**
     * Spine items in reading order, set in onCreate; it stays null when onCreate finishes early,
     * which onActivityResult checks.
     */
    private List<ManifestItem> spine;
    /** The spine item shown, -1 until the reader page is ready. */
    private int spineIndex = -1;
    /** Position inside the spine item, as reported by the reader page. */
    private String currentCfi = "";
    /** What the selection tool acts on: a new selection, or a tapped note (selectedNoteId). */
    private String selectedText;
    private String selectedCfi;
    /**
     * Null means selectedText and selectedCfi come from a fresh selection; non-null makes onNote
     * edit and onDelete remove that note.
     */
    private String selectedNoteId;

    @Override
    public MyWebView getDocumentView(Bundle savedInstanceState) {
        // The second argument is this activity, which implements the touch callbacks further down.
        webView = new MyWebView(this, this);
        // The bridge is added before any page loads, since a WebView only exposes a newly added
        // interface to pages loaded afterwards.
        webView.addJavascriptInterface(new ReaderBridge(), JS_BRIDGE);
        // The client answers the two scripts each served page requests.
        webView.setWebViewClient(new ReaderWebViewClient());
        return webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPackage == null) {
            // No book was handed over (see ReadingBaseActivityYz), so there is nothing to read.
            finish();
            return;
        }
        // spine has to be set before the page is loaded, because onReaderInitialized indexes into
        // it.
        spine = mPackage.getSpineItems();
        // The selection tool's buttons call back onCopy, onNote, onShare and onDelete below.
        setContentToolListener(this);
        // The saved night background is applied before the first page shows.
        onBrightnessNightMode(PrefUtils.getBoolean(this, Constants.KEY_NIGHTMODE, false));
        // -1 means no brightness was saved, so the window keeps its default.
        int brightness = PrefUtils.getInt(this, Constants.KEY_BRIGHTNESS, -1);
        // With the system brightness setting on, the saved panel value is not applied.
        if (brightness >= 0 && !PrefUtils.getBoolean(this, Constants.KEY_IS_SYSTEM_NIGHT_MODE, false)) {
            // As the settings panel applies it: at least its minimum.
            setBrightness(Math.max(brightness, ViewerSettingsDialog.BRIGHT_MIN));
        }
        // Nothing is opened here; the skeleton's script calls onReaderInitialized once loaded, and
        // that opens the first page.
        webView.loadUrl(READER_SKELETON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the page is ready spineIndex is -1, and markId would index the spine at -1.
        if (spineIndex >= 0) {
            refreshMark();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (spineIndex >= 0) {
            // The progress row is keyed by the hash of user and book, so there is one key per book
            // and reader.
            String bookTagId = MD5.getMD5(userId + bookId);
            // The stored progress is a fraction, not a percent: with spineIndex 2 of 10 items, (2
            // + 1f) / 10 gives "0.3".
            dbManager().optBookProgress(new ReadingProgress(bookTagId, userId, bookId,
                    new Bookmark(spine.get(spineIndex).getId(), currentCfi).toJSON(),
                    String.valueOf((spineIndex + 1f) / spine.size())));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mServer comes from the base screen; stopping it ends serving the book's files to the
        // WebView.
        if (mServer != null) {
            mServer.stop();
        }
    }

    /**
     * Read on each use rather than cached, so the manager set by the latest ReadController is the
     * one used.
     */
    private ReadingManager dbManager() {
        return ReadController.GLOBAL_DATA.dbManager;
    }

    private void runJs(String js) {
        // Results are dropped; these calls only push commands into the reader page.
        webView.evaluateJavascript(js, null);
    }

    /**
     * Opens the spine item named by idref, or the one holding a table-of-contents target, or the
     * first one.
     */
    private void openPage(OpenPageRequest request) {
        // The defaults open the first spine item with no cfi or anchor.
        int index = 0;
        String cfi = "";
        String anchor = "";
        if (request != null && !TextUtils.isEmpty(request.getIdref())) {
            // An unknown idref falls back to index 0 instead of -1.
            index = Math.max(0, indexOfSpine(request.getIdref(), true));
            cfi = request.getElementCfi();
        } else if (request != null && request.getContentRefUrl() != null) {
            // Contents hrefs are relative to the contents document, so they are made
            // package-relative to compare with spine hrefs.
            String href = resolve(request.getSourceFileHref(), request.getContentRefUrl());
            // The fragment is split off and sent as anchor: "text/c1.xhtml#p" gives href
            // "text/c1.xhtml" and anchor "p".
            int hash = href.indexOf('#');
            if (hash >= 0) {
                anchor = href.substring(hash + 1);
                href = href.substring(0, hash);
            }
            // A target file not in the spine also falls back to the first item.
            index = Math.max(0, indexOfSpine(href, false));
        }
        openSpineItem(index, cfi, anchor);
    }

    /**
     * Linear search returning the first match, or -1.
     */
    private int indexOfSpine(String key, boolean byIdref) {
        for (int i = 0; i < spine.size(); i++) {
            if (key.equals(byIdref ? spine.get(i).getId() : spine.get(i).getHref())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * href relative to the document at base, both package-relative: ("toc/nav.xhtml",
     * "../text/c1.xhtml#p") gives "text/c1.xhtml#p".
     */
    static String resolve(String base, String href) {
        // Directory of base with its trailing slash: "toc/nav.xhtml" gives "toc/", a base without
        // a slash gives "", and a null base leaves href as given.
        String dir = base == null ? "" : base.substring(0, base.lastIndexOf('/') + 1);
        List<String> parts = new ArrayList<String>();
        // "toc/" + "../text/c1.xhtml#p" splits into toc, .., text and c1.xhtml#p; the ".." pops
        // toc, leaving "text/c1.xhtml#p".
        for (String part : (dir + href).split("/")) {
            if ("..".equals(part)) {
                // A ".." above the root is dropped: "../a.xhtml" with a null base gives "a.xhtml".
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !".".equals(part)) {
                parts.add(part);
            }
        }
        return TextUtils.join("/", parts);
    }

    private void openSpineItem(int index, String cfi, String anchor) {
        // A book with no spine items leaves spineIndex at -1, so the guards elsewhere keep doing
        // nothing.
        if (spine.isEmpty()) {
            return;
        }
        // spineIndex is set before the JSON is built, so later callbacks see the new item even if
        // building it fails.
        spineIndex = index;
        // A null cfi, as from a request without elementCfi, becomes "" so markId and the JSON
        // never get null.
        currentCfi = cfi == null ? "" : cfi;
        ManifestItem item = spine.get(index);
        try {
            JSONArray notes = new JSONArray();
            // Only this item's notes are sent, each as its id and cfi.
            for (ReadingNote note : dbManager().getNotesInSpine(userId, bookId, item.getId())) {
                notes.put(noteJson(note));
            }
            JSONObject page = new JSONObject()
                    .put("url", mPackage.getRootUrl() + item.getHref())
                    .put("idref", item.getId())
                    .put("cfi", currentCfi)
                    .put("anchor", anchor)
                    .put("fontSize", mViewerSettings.getFontSize())
                    .put("night", PrefUtils.getBoolean(this, Constants.KEY_NIGHTMODE, false))
                    .put("css", ASSET_PREFIX + PAYLOAD_ANNOTATIONS_CSS_ASSET)
                    .put("notes", notes);
            // The JSONObject's text is also a valid JavaScript object literal, so it is pasted
            // straight into the call.
            runJs("reader.open(" + page + ")");
        } catch (JSONException e) {
            MyLog.e(TAG, String.valueOf(e));
        }
        // The progress display is 1-based: index 0 of 12 items shows 1 of 12.
        setReadPercent(index + 1, spine.size());
        // Re-checked because the bookmark id depends on the new item and cfi.
        refreshMark();
    }

    /**
     * Only id and cfi reach the page; the note's text stays in the database.
     */
    private static JSONObject noteJson(ReadingNote note) throws JSONException {
        return new JSONObject().put("id", note.id).put("cfi", note.cfi);
    }

    private String markId() {
        // Hashes user, book, item idref and cfi together, so the same place always yields the same
        // id and another cfi yields another.
        return MD5.getMD5(userId + bookId + spine.get(spineIndex).getId() + currentCfi);
    }

    private void refreshMark() {
        if (dbManager().checkBookMark(markId())) {
            ShowMark();
        } else {
            HideMark();
        }
    }

    /** The table-of-contents title of the spine item, or its idref. */
    private String chapterTitle(ManifestItem item) {
        // Walks the whole contents tree and takes the first point whose target file, without its
        // fragment, equals this item's href.
        NavigationTable toc = mPackage.getTableOfContents();
        if (toc != null) {
            List<NavigationElement> all = new ArrayList<NavigationElement>();
            collect(toc, all);
            for (NavigationElement e : all) {
                if (e instanceof NavigationPoint
                        && resolve(toc.getSourceHref(), ((NavigationPoint) e).getContent()).split("#")[0]
                        .equals(item.getHref())) {
                    return e.getTitle();
                }
            }
        }
        return item.getId();
    }

    private static void collect(NavigationElement element, List<NavigationElement> into) {
        // Depth-first pre-order: each entry is added before its children, so a parent's title wins
        // over a nested entry for the same file.
        for (NavigationElement child : element.getChildren()) {
            into.add(child);
            collect(child, into);
        }
    }

    private Intent bookIntent(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // The next screen finds the open container in ContainerHolder by this native pointer.
        intent.putExtra(Constants.CONTAINER_ID, mContainer.getNativePtr());
        intent.putExtra("userId", userId);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    // ReadingUIListenerYz: the toolbar

    @Override
    public void onClickFinish() {
        finish();
    }

    @Override
    public void onClickMenu() {
        startActivityForResult(bookIntent(YuezhiEpubReadMenuActivity.class), REQUEST_MENU);
    }

    @Override
    public void onClickNote() {
        startActivityForResult(bookIntent(ReadingNoteListActivityYz.class), REQUEST_NOTE_LIST);
    }

    /** Adds a bookmark at the current place, or removes the one that is there. */
    @Override
    public void onClickMark() {
        if (spineIndex < 0) {
            return;
        }
        ManifestItem item = spine.get(spineIndex);
        // The mark carries the id markId gives, so refreshMark finds it again at this same place.
        ReadingMark mark = new ReadingMark(markId(), userId, bookId,
                new Bookmark(item.getId(), currentCfi).toJSON(), chapterTitle(item), 0);
        // The bookmark icon follows toggleMark's return value.
        if (dbManager().toggleMark(mark)) {
            ShowMark();
        } else {
            HideMark();
        }
    }

    @Override
    public void onClickSetting() {
        ViewerSettingsDialog.newInstance(this, mViewerSettings)
                .show(getSupportFragmentManager(), "ViewerSettingsDialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results come without data; spine is null when onCreate finished before reading
        // the book.
        if (data == null || spine == null) {
            return;
        }
        try {
            // Menu and note-list results both carry an OpenPageRequest as JSON.
            if (resultCode == WebReadingMenuActivityYz.RESULT_MENU_OK
                    || resultCode == ReadingNoteListActivityYz.RESULT_NOTE_OK) {
                openPage(OpenPageRequest.fromJSON(data.getStringExtra(Constants.OPEN_PAGE_REQUEST_DATA)));
            } else if (resultCode == WebReadingMenuActivityYz.RESULT_MARK_OK) {
                // Only the mark's position in the list is returned, so the mark is looked up in
                // getMarks(); a missing extra gives the first one.
                ReadingMark mark = dbManager().getMarks()
                        .get(data.getIntExtra(WebReadingMenuActivityYz.INTENT_KEY_MARK_INDEX, 0));
                Bookmark bookmark = Bookmark.fromJSON(mark.bookmark);
                openPage(OpenPageRequest.fromIdrefAndCfi(bookmark.getIdref(), bookmark.getContentCfi()));
            } else if (requestCode == REQUEST_NOTE && resultCode == YuezhiEpubReadNoteActivity.RESULT_SAVE) {
                hideContentTool();
                if (data.getIntExtra(YuezhiEpubReadNoteActivity.INTENT_KEY_TYPE, 0)
                        == YuezhiEpubReadNoteActivity.INTENT_TYPE_VALUE_ADD) {
                    runJs("reader.addNote(" + noteJson((ReadingNote) data.getSerializableExtra("reading_note_data")) + ")");
                }
            }
        } catch (JSONException e) {
            MyLog.e(TAG, String.valueOf(e));
        }
    }

    // YYReadViewTouch.OnRMWebViewListener: touches on the page

    /** A tap closes the selection tool, or else shows or hides the toolbars. */
    @Override
    public void onClick(float x, float y, MotionEvent ev) {
        // While the selection tool is open, a tap only closes it and leaves the toolbars as they
        // are.
        if (ll_contentTool.getVisibility() == View.VISIBLE) {
            hideContentTool();
        } else {
            // changeFull gets the new state first, and isFull is then flipped to match it.
            changeFull(!isFull);
            isFull = !isFull;
        }
    }

    @Override
    public void onLongClick() {
        runJs("reader.reportSelection()");
    }

    /** A swipe to the left: the next spine item. */
    @Override
    public void onMoveRight() {
        if (spineIndex < 0) {
            return;
        }
        // On the last item a toast is shown instead.
        if (spineIndex + 1 < spine.size()) {
            // The neighbouring item opens at its start, with no cfi or anchor.
            openSpineItem(spineIndex + 1, "", "");
        } else {
            ToastUtils.toastShort(this, "已经是最后一章");
        }
    }

    /** A swipe to the right: the previous spine item. */
    @Override
    public void onMoveLeft() {
        if (spineIndex < 0) {
            return;
        }
        if (spineIndex > 0) {
            openSpineItem(spineIndex - 1, "", "");
        } else {
            ToastUtils.toastShort(this, "已经是第一章");
        }
    }

    /**
     * With volume-key paging on in the settings panel, volume down turns to the next page and
     * volume up to the previous one, on key-up; key-down is taken too, so the volume stays.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than the volume keys, and volume keys with the setting off, go to the default
        // handling.
        return isPagingKey(keyCode) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isPagingKey(keyCode)) {
            return super.onKeyUp(keyCode, event);
        }
        // Volume down acts as a swipe to the left, volume up as a swipe to the right.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            onMoveRight();
        } else {
            onMoveLeft();
        }
        return true;
    }

    private boolean isPagingKey(int keyCode) {
        // The setting is read on each key press, so a change on the panel takes effect at once.
        return (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                && PrefUtils.getBoolean(this, Constants.KEY_SOUND_MODE, false);
    }

    // YzWebContentTool.EpubContentToolListener: the selection tool

    @Override
    public void onCopy() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // selectedText is whatever the last selection or tapped note set.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", selectedText));
        ToastUtils.toastShort(this, "已复制");
        hideContentTool();
    }

    /** Writes a note on the selection, or edits the tapped note. */
    @Override
    public void onNote() {
        Intent intent = new Intent(this, YuezhiEpubReadNoteActivity.class);
        // A tapped note is edited by its id; otherwise a new note is built from the selection.
        if (selectedNoteId != null) {
            intent.putExtra(YuezhiEpubReadNoteActivity.INTENT_KEY_TYPE, YuezhiEpubReadNoteActivity.INTENT_TYPE_VALUE_UPDATE);
            intent.putExtra("reading_note_id", selectedNoteId);
        } else {
            intent.putExtra(YuezhiEpubReadNoteActivity.INTENT_KEY_TYPE, YuezhiEpubReadNoteActivity.INTENT_TYPE_VALUE_ADD);
            // The new note gets a random UUID id, the current item's idref and the selection's
            // cfi; onActivityResult reads it back under the same "reading_note_data" key after
            // saving.
            intent.putExtra("reading_note_data", new ReadingNote(UUID.randomUUID().toString(), userId, bookId,
                    "", selectedText, spine.get(spineIndex).getId(), selectedCfi, 0));
        }
        // REQUEST_NOTE is the request code onActivityResult checks before handling RESULT_SAVE.
        startActivityForResult(intent, REQUEST_NOTE);
    }

    @Override
    public void onShare() {
        ToastUtils.toastShort(this, "分享功能");
    }

    /** Deletes the tapped note; a plain selection is only let go. */
    @Override
    public void onDelete() {
        if (selectedNoteId != null) {
            // The database row and the page's note are removed by the same id.
            dbManager().deleteNote(selectedNoteId);
            runJs("reader.removeNote(" + JSONObject.quote(selectedNoteId) + ")");
        }
        hideContentTool();
    }

    // ViewerSettingsDialog.OnViewerSettingsChange: the settings panel

    @Override
    public void onBrightnessNightMode(boolean isSelf) {
        // Only the layout behind the WebView changes here; the page's colours go through
        // setFontColor.
        bodyLayout.setBackgroundColor(isSelf ? Color.BLACK : Color.WHITE);
    }

    @Override
    public void setBrightness(int nowlight) {
        BrightnessHelper.setScreenBrightness(nowlight, getWindow());
    }

    @Override
    public void closeDialog() {
        if (!isFull) {
            changeFull(true);
            isFull = true;
        }
    }

    @Override
    public void setFontColor(boolean nightMode) {
        // The boolean concatenates as true or false, a valid JavaScript literal.
        runJs("reader.setNight(" + nightMode + ")");
    }

    @Override
    public void setFontSize(int progress) {
        // The size is kept in mViewerSettings so the next openSpineItem sends it too; the spread
        // mode and the 20 column gap go unused by ViewerSettings.
        mViewerSettings = new ViewerSettings(ViewerSettings.SyntheticSpreadMode.AUTO,
                mViewerSettings.getScrollMode(), progress, 20);
        runJs("reader.setFontSize(" + progress + ")");
    }

    /** On: the system's brightness; off: the one set on the panel. */
    @Override
    public void onIsSystemNightMode(boolean nightMode) {
        // Off with no saved value falls back to 60.
        setBrightness(nightMode ? BrightnessHelper.getScreenBrightness(this)
                : PrefUtils.getInt(this, Constants.KEY_BRIGHTNESS, 60));
    }

    @Override
    public void onViewerSettingsChange() {
        // The panel reports each change through the calls above.
    }

    /**
     * Called by the reader page's scripts (on the WebView's own thread).
     */
    class ReaderBridge extends PRMJSToAndroidInterface {

        /** The page is loaded: open the requested place, or the one shown before a reload. */
        @JavascriptInterface
        public void onReaderInitialized() {
            // Posted to the UI thread because views and the WebView may only be touched there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A reload of the skeleton after a book was open restores that item and cfi
                    // instead of the original request.
                    if (spineIndex >= 0) {
                        openSpineItem(spineIndex, currentCfi, "");
                    } else {
                        // A null request opens the first item.
                        openPage(mOpenPageRequestData);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onPositionChanged(final String cfi) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The reported position is what onPause saves and markId hashes.
                    currentCfi = cfi;
                    refreshMark();
                }
            });
        }

        /** y is in the WebView's pixels, where the selection tool is to show. */
        @JavascriptInterface
        public void onTextSelected(final String text, final String cfi, final float y) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectedText = text;
                    selectedCfi = cfi;
                    // Clearing the note id makes the tool act on a new selection.
                    selectedNoteId = null;
                    showContentTool(y, true);
                }
            });
        }

        @JavascriptInterface
        public void onNoteClicked(final String noteId, final float y) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Text and cfi come from the stored note, so Copy and Note use the note's own
                    // content.
                    ReadingNote note = dbManager().getNoteByNoteId(noteId);
                    selectedText = note.content;
                    selectedCfi = note.cfi;
                    selectedNoteId = noteId;
                    showContentTool(y, true);
                }
            });
        }
    }

    /**
     * Answers the two scripts that the pre-processor puts into each served page.
     */
    private class ReaderWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Matched by suffix, so the script is answered whatever path the page requests it
            // from.
            if (url.endsWith("/readium_epubReadingSystem_inject.js")) {
                // The page's hook is called only if it exists, so the script does nothing on pages
                // without it.
                String js = "window.readium_set_epubReadingSystem && window.readium_set_epubReadingSystem("
                        + "{name: \"Yuezhi\", version: \"" + BuildConfig.VERSION_NAME + "\"});";
                return new WebResourceResponse("text/javascript", "UTF-8",
                        new ByteArrayInputStream(js.getBytes(Charset.forName("UTF-8"))));
            }
            if (url.endsWith("/readium_MathJax.js")) {
                try {
                    // The asset stream is handed to the WebView, which reads the script from it.
                    return new WebResourceResponse("text/javascript", "UTF-8",
                            getAssets().open("readium-shared-js/" + PAYLOAD_MATHJAX_ASSET));
                } catch (IOException e) {
                    // If the asset can't be opened, the request falls through to normal loading.
                    MyLog.e(TAG, String.valueOf(e));
                }
            }
            // null lets the WebView load every other URL normally.
            return null;
        }
    }
}
