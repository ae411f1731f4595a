/*
 * Adds EPUB navigation to the base menu. onCreate flattens the package's table of contents
 * depth-first into navigationElements so a contents row position maps to its entry. Choosing a
 * contents entry that is a NavigationPoint returns the container id and a JSON OpenPageRequest
 * under RESULT_MENU_OK. Choosing a bookmark returns only its row position under markIndex with
 * RESULT_MARK_OK. Subclasses still supply the contents adapter.
 */
package org.readium.sdk.android.launcher.reading.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.readium.sdk.android.launcher.model.OpenPageRequest;

/**
 * 菜单
 */

public abstract class WebReadingMenuActivityYz extends ReadingMenuBaseActivityYz {
    protected List<NavigationElement> navigationElements;
    public static final String INTENT_KEY_MARK_INDEX = "markIndex";
    public static final String INTENT_KEY_MENU_INDEX = "menuIndex";
    public static final String INTENT_KEY_SPINE = "spine";
    public static final String INTENT_KEY_PAGE = "PAGE";
    public static final String INTENT_KEY_TOTALPAGE = "TOTALPAGE";
    public static final int RESULT_MENU_OK = 0x100;
    public static final int RESULT_MARK_OK = 0x101;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has already bound the contents adapter. It uses the same
        // depth-first order as the titled overload, so row positions line up with these elements.
        navigationElements = flatNavigationTable(getNavigationTable(),new ArrayList<NavigationElement>());
    }

    protected NavigationTable getNavigationTable(){
        NavigationTable tableOfContents = null;
        if(pckg!=null)
        {
            tableOfContents = pckg.getTableOfContents();
        }

        NavigationTable table = tableOfContents;
        if (table == null) {
            // Used when there is no package or it has no table of contents, so callers can
            // traverse the table and read its source href without null checks.
            table = new NavigationTable("toc", "", "");
        }
        return table;
    }

    /**
     * Pre-order walk that adds a title, then its descendants, indenting each level by three more
     * spaces. For example, a chapter with one section yields "Ch1", then "   Sec1".
     */
    protected List<String> flatNavigationTable(NavigationElement element, List<String> list, String padding)
    {
        String childPadding=padding+"   ";
        for (Iterator i = element.getChildren().iterator(); i.hasNext(); ) {
            NavigationElement child = (NavigationElement) i.next();
            list.add(padding+child.getTitle());
            flatNavigationTable(child, list,childPadding);
        }
        return list;
    }

    /**
     * Same pre-order walk as above, collecting the elements themselves without titles.
     */
    protected List<NavigationElement> flatNavigationTable(NavigationElement element, List<NavigationElement> list)
    {
        for (Iterator i = element.getChildren().iterator(); i.hasNext(); ) {
            NavigationElement child = (NavigationElement) i.next();
            list.add(child);
            flatNavigationTable(child, list);
        }
        return list;
    }

    @Override
    public void onDirItemClick(AdapterView<?> parent, View view, int position, long id) {
        NavigationElement navigationElement = navigationElements.get(position);
        // Only NavigationPoint entries open a page. Other element types leave the menu open with
        // no result.
        if(navigationElement instanceof NavigationPoint){
            NavigationPoint navigationPoint = (NavigationPoint) navigationElement;
            Intent intent = new Intent(context,YZWebReadingActivity.class);
            intent.putExtra("container_id",containerId);
            // The entry's content URL is resolved against the table's source href.
            OpenPageRequest request = OpenPageRequest.fromContentUrl(navigationPoint.getContent(),getNavigationTable().getSourceHref());
            try {
                intent.putExtra("openPageRequestData",request.toJSON().toString());
                setResult(RESULT_MENU_OK, intent);
                finish();
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onBookMarkItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Only the row position is returned, which follows the order of markList as loaded from
        // ReadingManager.
        intent.putExtra(INTENT_KEY_MARK_INDEX, position);
        setResult(RESULT_MARK_OK,intent);
        finish();
    }

}
