/*
 * Declares two item-click callbacks whose parameters match
 * AdapterView.OnItemClickListener.onItemClick, so one implementer can handle clicks from two
 * adapter views separately.
 */
package org.readium.sdk.android.launcher.reading.view;

import android.view.View;
import android.widget.AdapterView;

public interface OnReadingMenuListenerYz {
    public void onBookMarkItemClick(AdapterView<?> parent, View view, int position,
                                    long id);

    public void onDirItemClick(AdapterView<?> parent, View view, int position,
                               long id);

}
