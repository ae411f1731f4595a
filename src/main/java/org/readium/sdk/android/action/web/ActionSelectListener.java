/*
 * Callback for selection clicks with note fields and CFI, plus bookmark toggles.
 */
package org.readium.sdk.android.action.web;

/**
 * js里面的回调
 */
public interface ActionSelectListener {

     void onClick(String toggle, String text, String score, String notesId, String cfi);

     void toggleBookMark(String tag);

}
