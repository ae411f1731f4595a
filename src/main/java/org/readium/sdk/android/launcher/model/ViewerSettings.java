package org.readium.sdk.android.launcher.model;

/**
 * The reader's display settings.
 */
public class ViewerSettings {

    public enum SyntheticSpreadMode {
        AUTO, DOUBLE, SINGLE
    }

    public enum ScrollMode {
        AUTO, DOCUMENT, CONTINUOUS
    }

    private final ScrollMode scrollMode;
    private final int fontSize;

    /**
     * fontSize is a percentage of the book's own size. The reader page scrolls each spine item as
     * one column, so the spread mode and the column gap (in pixels) are taken but not used.
     */
    public ViewerSettings(SyntheticSpreadMode syntheticSpreadMode, ScrollMode scrollMode, int fontSize, int columnGap) {
        this.scrollMode = scrollMode;
        this.fontSize = fontSize;
    }

    public ScrollMode getScrollMode() {
        return scrollMode;
    }

    public int getFontSize() {
        return fontSize;
    }
}
