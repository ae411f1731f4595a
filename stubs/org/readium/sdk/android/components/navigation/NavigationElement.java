// Stand-in for the Readium SDK's NavigationElement (filled by JNI in the SDK): a titled node of a
// navigation tree, filled here by Package from the EPUB's nav document or NCX.
package org.readium.sdk.android.components.navigation;

import java.util.ArrayList;
import java.util.List;

public class NavigationElement {

    private final String title;
    private final List<NavigationElement> children = new ArrayList<NavigationElement>();

    public NavigationElement(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<NavigationElement> getChildren() {
        return children;
    }
}
