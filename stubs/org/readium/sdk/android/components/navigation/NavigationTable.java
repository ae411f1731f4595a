// Stand-in for the Readium SDK's NavigationTable: the root of a navigation tree (the table of
// contents), with the package-relative href of the document it was read from.
package org.readium.sdk.android.components.navigation;

public class NavigationTable extends NavigationElement {

    private final String sourceHref;

    public NavigationTable(String type, String title, String sourceHref) {
        super(title);
        this.sourceHref = sourceHref;
    }

    public String getSourceHref() {
        return sourceHref;
    }
}
