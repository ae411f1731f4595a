package com.f.xbnlkjdxcbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.activity.MainActivity;
import com.f.xbnlkjdxcbs.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithTheTabs() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		TabWidget tabs = activity.getmTabHost().getTabWidget();
		String[] titles = {"书架", "书城", "书友", "我的"};
		assertEquals(titles.length, tabs.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(titles[i], title.getText().toString());
		}
		assertEquals("书架", activity.getmTabHost().getCurrentTabTag());
	}
}
