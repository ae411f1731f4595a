package org.readium.sdk.android.launcher.reading.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.launcher.ContainerHolder;
import org.readium.sdk.android.launcher.model.Bookmark;
import org.readium.sdk.android.launcher.model.OpenPageRequest;
import org.readium.sdk.android.launcher.model.ViewerSettings;
import org.readium.sdk.android.launcher.read.ReadController;
import org.readium.sdk.android.launcher.read.readutil.MD5;
import org.readium.sdk.android.launcher.util.EpubServer;
import org.readium.sdk.android.launcher.util.HTMLUtil;
import org.readium.sdk.android.launcher.util.MyLog;
import org.readium.sdk.android.util.PrefUtils;

public abstract class ReadingBaseActivityYz<V extends View> extends
        ReadingLayoutBaseActivityYz<V> {

    // Constants

    private String progressBookmark;
    /**
     * Base URL of the shared reader assets bundled in the app; READER_SKELETON is built on it.
     */
    static final protected String ASSET_PREFIX = "file:///android_asset/readium-shared-js/";
    static final  protected String PAYLOAD_ANNOTATIONS_CSS_ASSET = "reader-payloads/annotations.css";
    static final protected String PAYLOAD_MATHJAX_ASSET = "reader-payloads/MathJax.js";

    static final  protected String READER_SKELETON = ASSET_PREFIX + "reader.html";

   protected ReadController controller;
    protected Container mContainer;
    protected String userId;
    protected String bookId;
    protected org.readium.sdk.android.Package mPackage;
    protected EpubServer mServer;

    /**
     * Incremented once per injected document, so each one gets its own script path: the first is
     * /1/readium_epubReadingSystem_inject.js, the next /2/readium_epubReadingSystem_inject.js, and
     * so on.
     */
    protected int mEpubRsoInjectCounter = 0;

    protected OpenPageRequest mOpenPageRequestData;

    protected ViewerSettings mViewerSettings;
    protected boolean mIsMoPlaying;
    protected boolean mIsMoAvailable;

    protected final EpubServer.DataPreProcessor dataPreProcessor = new EpubServer.DataPreProcessor() {
        @Override
        public byte[] handle(byte[] data, String mimetype,
                String relativePath, ManifestItem item) {
            // A null mimetype yields null, and so does every type that skips the HTML branch.
            if (mimetype == null)
                return null;
            // Only the two HTML mimetype strings take the injection branch, where the bytes are
            // decoded as UTF-8.
            if (mimetype == "text/html" || mimetype == "application/xhtml+xml") {
                String dataStr = new String(data, Charset.forName("UTF-8"));

                // The first tag defines a one-shot setter that stores its argument as
                // navigator.epubReadingSystem, then deletes itself and removes both script
                // elements from the page; the second tag loads the inject script from the
                // counter-numbered path.
                String RSO_JS_INJECT = "<script id=\"readium_epubReadingSystem_inject1\" type=\"text/javascript\">\n//<![CDATA[\n"
                        + "window.readium_set_epubReadingSystem = function (obj) {\n"
                        + "window.navigator.epubReadingSystem = obj;\n"
                        + "window.readium_set_epubReadingSystem = undefined;\n"
                        + "var el1 = document.getElementById(\"readium_epubReadingSystem_inject1\");\n"
                        + "if (el1 && el1.parentNode) { el1.parentNode.removeChild(el1); }\n"
                        + "var el2 = document.getElementById(\"readium_epubReadingSystem_inject2\");\n"
                        + "if (el2 && el2.parentNode) { el2.parentNode.removeChild(el2); }\n"
                        + "};\n//]]>\n</script>"
                        + String.format("<script id=\"readium_epubReadingSystem_inject2\" type=\"text/javascript\" src=\"/%d/readium_epubReadingSystem_inject.js\"> </script>", ++mEpubRsoInjectCounter);

                // The MathJax script is appended only when the markup contains a <math or <m:math
                // tag.
                String RSO_JS_INJECT_MATHJAX = dataStr.contains("<math") || dataStr.contains("<m:math") ?
                        RSO_JS_INJECT
                                + "<script type=\"text/javascript\" src=\"/readium_MathJax.js\"> </script>"
                        : RSO_JS_INJECT;

                dataStr = HTMLUtil.htmlByInjectingIntoHead(dataStr, RSO_JS_INJECT_MATHJAX);

                // Re-encoded with the platform default charset, since getBytes() is called without
                // one.
                return dataStr.getBytes();
            }

            return null;
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Remote WebView debugging is turned on only for debuggable builds on KitKat or later.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
                WebView.setWebContentsDebuggingEnabled(true);
        }

        Intent startingIntent = getIntent();
            // The intent flags must equal NEW_TASK exactly; any extra flag skips reading the
            // extras altogether.
            if (startingIntent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK) {
                Bundle extras = startingIntent.getExtras();

                if(extras != null){
                    long containerId = extras.getLong("container_id");
                    mContainer = ContainerHolder.getInstance().get(containerId);
                    // An unknown container id ends the activity before anything else is set up.
                    if (mContainer == null) {
                        this.finish();
                        return;
                    }
                    userId=extras.getString("userId");
                    bookId=extras.getString("bookId");
                    controller = new ReadController(ReadingBaseActivityYz.this, userId, bookId);
                    mPackage = mContainer.getDefaultPackage();
                    // This root URL matches the EpubServer address and port started below, so
                    // package resources resolve to that server.
                    mPackage.setRootUrls( "http://127.0.0.1:8080/", null);
                    // The MD5 of userId joined with bookId is the key under which reading progress
                    // is stored.
                    String bookTagId = MD5.getMD5(userId + bookId);// bookTag中的唯一id
                    progressBookmark = ReadController.GLOBAL_DATA.dbManager.getProgressBookmark(bookTagId);
                    if (TextUtils.isEmpty(progressBookmark)) {
                        // With no saved progress, the request carries an empty idref and an empty
                        // CFI.
                        mOpenPageRequestData = OpenPageRequest.fromIdrefAndCfi("", "");

                    } else {
                        try {
                            Bookmark bookmark = Bookmark.fromJSON(progressBookmark);
                            MyLog.e("bookmark 进度","bookmark ----getIdref-----"+bookmark.getIdref()+"getContentCfi -- "+
                                            bookmark.getContentCfi());
                            mOpenPageRequestData = OpenPageRequest.fromIdrefAndCfi(bookmark.getIdref(), bookmark.getContentCfi());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    tv_head_bookname.setText(mPackage.getTitle());
                    tv_tools_title.setText(mPackage.getTitle());
                }

            }

        // The server serves whichever package was loaded above.
        mServer = new EpubServer("127.0.0.1", 8080, mPackage, true, dataPreProcessor);
        mServer.startServer();

        // Font size comes from the FontSize preference, defaulting to 100.
        mViewerSettings = new ViewerSettings(ViewerSettings.SyntheticSpreadMode.AUTO, ViewerSettings.ScrollMode.AUTO,
                PrefUtils.getInt(ReadingBaseActivityYz.this, "FontSize",100),  20);


    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(controller!=null)
        {
            // The controller is released and then dropped, so it is destroyed only once.
            controller.onDestroy();
            controller=null;
        }
    }


}
