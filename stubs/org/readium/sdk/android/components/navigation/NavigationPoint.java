// Stand-in for the Readium SDK's NavigationPoint: a table-of-contents entry that points to
// content, its href relative to the navigation document (NavigationTable.getSourceHref()).
package org.readium.sdk.android.components.navigation;

public class NavigationPoint extends NavigationElement {

    private final String content;

    public NavigationPoint(String title, String content) {
        super(title);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
