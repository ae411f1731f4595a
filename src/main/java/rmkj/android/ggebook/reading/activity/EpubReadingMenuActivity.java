/*
 * EPUB menu screen. It reuses RMWebReadingMenuActivity and only supplies the directory adapter,
 * built from MenuChapterData's EPUB chapter list.
 */
package rmkj.android.ggebook.reading.activity;

import android.os.Bundle;
import android.widget.BaseAdapter;

import rmkj.android.ggebook.reading.adapter.DocumentMenuAdapter;
import rmkj.android.ggebook.reading.data.MenuChapterData;

/**
 * 书籍阅读菜单界面
 */
public class EpubReadingMenuActivity extends RMWebReadingMenuActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected BaseAdapter getDirAdapter() {
		return new DocumentMenuAdapter(this,MenuChapterData.getEPUBDirList());
	}

}
