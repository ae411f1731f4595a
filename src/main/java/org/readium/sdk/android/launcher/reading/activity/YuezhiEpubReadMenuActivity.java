/*
 * Concrete EPUB menu whose contents tab shows indented chapter titles from the flattened
 * navigation table through BookListAdapter.
 */
package org.readium.sdk.android.launcher.reading.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.readium.sdk.android.launcher.BookListAdapter;

/**
 * 菜单
 */

public class YuezhiEpubReadMenuActivity extends WebReadingMenuActivityYz {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected BaseAdapter getDirAdapter() {
        // Starts with empty padding so top-level entries are unindented, and its pre-order matches
        // navigationElements so a tapped row maps to the right entry.
        List<String> dirs = flatNavigationTable(getNavigationTable(),new ArrayList<String>(),"");
        return new BookListAdapter(this,dirs);
    }

}
