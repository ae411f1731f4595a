/*
 * Reading menu for text books. It only overrides the directory tab, wrapping
 * MenuChapterData.getTxtDirList() in a DocumentMenuAdapter; everything else comes from
 * RMWebReadingMenuActivity.
 */
package rmkj.android.ggebook.reading.activity;

import android.os.Bundle;
import android.widget.BaseAdapter;

import rmkj.android.ggebook.reading.adapter.DocumentMenuAdapter;
import rmkj.android.ggebook.reading.data.MenuChapterData;

public class TxtReadingMenuActivity extends RMWebReadingMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected BaseAdapter getDirAdapter() {
		// Called once, when the directory tab is first shown, and cached by the base class after
		// that.
		return new DocumentMenuAdapter(TxtReadingMenuActivity.this,
				MenuChapterData.getTxtDirList());
	}
}
