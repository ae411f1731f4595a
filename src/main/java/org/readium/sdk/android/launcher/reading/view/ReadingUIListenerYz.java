/*
 * Declares five click callbacks that take no arguments; the DocView type parameter is not used by
 * any of them.
 */
package org.readium.sdk.android.launcher.reading.view;

public interface ReadingUIListenerYz<DocView> {
    public void onClickFinish();
    public void onClickMenu();
    public void onClickNote();
    public void onClickMark();
    public void onClickSetting();
}
