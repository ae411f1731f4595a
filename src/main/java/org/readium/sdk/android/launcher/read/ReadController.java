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

    private final ReadingManager ownManager;

    public ReadController(Activity activity, String userId, String bookId) {
        ownManager = new ReadingManager(activity, userId, bookId);
        GLOBAL_DATA.dbManager = ownManager;
    }

    public void onDestroy() {
        if (GLOBAL_DATA.dbManager == ownManager) {
            GLOBAL_DATA.dbManager = null;
        }
    }
}
