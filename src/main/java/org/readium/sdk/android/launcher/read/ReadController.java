package org.readium.sdk.android.launcher.read;

import android.app.Activity;

import org.readium.sdk.android.launcher.read.db.ReadingManager;

/**
 * Per-book controller of the reader: opens the book's notes, bookmarks and progress database for
 * the user and book being read and makes it reachable from the reader's other screens.
 */
public class ReadController {

    public static class GLOBAL_DATA {
        public static ReadingManager dbManager;
    }

    public ReadController(Activity activity, String userId, String bookId) {
        GLOBAL_DATA.dbManager = new ReadingManager(activity, userId, bookId);
    }

    public void onDestroy() {
        GLOBAL_DATA.dbManager = null;
    }
}
