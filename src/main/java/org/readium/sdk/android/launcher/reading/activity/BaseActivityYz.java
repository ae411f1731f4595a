package org.readium.sdk.android.launcher.reading.activity;

import android.support.v7.app.AppCompatActivity;

import rmkj.lib.read.view.ProgressHUD;

/**
 * Base of the reader module's screens: a loading dialog shown while a book is opened.
 */
public class BaseActivityYz extends AppCompatActivity {

    private ProgressHUD readDialog;

    protected void showReadDialog() {
        dismissReadDialog();
        readDialog = ProgressHUD.show(this, "正在打开...", true, true, null);
    }

    protected void dismissReadDialog() {
        if (readDialog != null && readDialog.isShowing()) {
            readDialog.dismiss();
        }
        readDialog = null;
    }

    /**
     * The dialog closes once the opened book's screen takes over.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissReadDialog();
    }
}
