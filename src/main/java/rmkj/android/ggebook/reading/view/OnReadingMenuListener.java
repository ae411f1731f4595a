package rmkj.android.ggebook.reading.view;

import android.view.View;
import android.widget.AdapterView;

import org.readium.sdk.android.launcher.reading.view.OnReadingMenuListenerYz;

/**
 * Item clicks of the reading menu's three tabs: directory and bookmarks as in the Yz menu, plus notes.
 */
public interface OnReadingMenuListener extends OnReadingMenuListenerYz {
	public void onNoteItemClick(AdapterView<?> parent, View view, int position, long id);
}
