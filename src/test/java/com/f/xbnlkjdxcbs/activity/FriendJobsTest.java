package com.f.xbnlkjdxcbs.activity;

import static com.f.xbnlkjdxcbs.activity.FriendsTesting.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.fragment.tab.FriendsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The friends jobs, each from MainActivity against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {
	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void friendsTabShowsTheFeeds() throws Exception {
		login("reader1");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getmTabHost().setCurrentTab(2);
		waitFor(() -> text(main.getWindow().getDecorView(), "文字很干净") != null);
	}
}
