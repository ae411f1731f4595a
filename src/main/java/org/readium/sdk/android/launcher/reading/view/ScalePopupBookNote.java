package org.readium.sdk.android.launcher.reading.view;

import android.app.Activity;

/**
 * Popup of a long-pressed note row with two actions: delete this note, delete them all.
 */
public abstract class ScalePopupBookNote extends ScalePopupBookMark {

    public ScalePopupBookNote(Activity context) {
        super(context, "删除笔记", "清空笔记");
    }
}
