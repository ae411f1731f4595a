package com.f.xbnlkjdxcbs.fragment.tab;

import static com.f.xbnlkjdxcbs.fragment.tab.ShelfTesting.*;
import static org.junit.Assert.*;

import com.f.xbnlkjdxcbs.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookShelfJobsTest {
	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void viewsTheShelf() throws Exception {
		login("lin_reader");
		MainActivity a = shelf(2);
		assertNotNull(row(a, "春日小札"));
		assertNotNull(row(a, "山海短歌"));
	}
}
