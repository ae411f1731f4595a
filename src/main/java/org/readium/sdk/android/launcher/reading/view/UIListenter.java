/*
 * Declares callbacks for reading settings and chapter moves: theme and font size arrive as
 * strings, spacing and auto paging as ints.
 */
package org.readium.sdk.android.launcher.reading.view;

public interface UIListenter {
    public void theme(String tag);//主题
    public void fontSize(String size);//字体
    public void fontSpacing(int spacing);//间距
    public void startAutoPage(int spacing);//自动翻页
    public void nightMode(boolean isNight);//夜间模式
    public void singKeyPager(boolean isSinglePager);//单双页
    public void onNextChapter();
    public void onPrevChapter();
}
