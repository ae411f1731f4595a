package com.f.xbnlkjdxcbs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
		assertNotNull(activity.getmTabHost().getTabWidget().getChildTabViewAt(0));
	}
}
