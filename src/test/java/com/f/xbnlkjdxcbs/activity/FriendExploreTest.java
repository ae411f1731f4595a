package com.f.xbnlkjdxcbs.activity;

import static com.f.xbnlkjdxcbs.activity.FriendsTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendExploreTest {
	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		login("reader1");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getmTabHost().setCurrentTab(2);
		waitFor(() -> text(main.getWindow().getDecorView(), "文字很干净") != null);
		View row = text(main.getWindow().getDecorView(), "文字很干净");
		while (row.getId() != R.id.comment_itembg) row = (View) row.getParent();
		row.performClick();
		final CommentDetailActivity d = next(main, CommentDetailActivity.class);
		for (int i = 0; i < 50; i++) { Thread.sleep(10); shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); }
		ListView lv = (ListView) d.findViewById(R.id.comment_detaillist);
		System.out.println("rows " + lv.getCount() + " children " + lv.getChildCount() + " h " + lv.getHeight());
		waitFor(() -> row(lv, "第二章最好") != null);
		System.out.println("praise " + ((TextView) d.findViewById(R.id.praise_num)).getText());
		((EditText) d.findViewById(R.id.et_comment)).setText("我也喜欢");
		d.findViewById(R.id.tv_send).performClick();
		waitFor(() -> row(lv, "我也喜欢") != null);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.praise_num).performClick();
		waitFor(() -> !"(2)".contentEquals(((TextView) d.findViewById(R.id.praise_num)).getText()));
		System.out.println("praise " + ((TextView) d.findViewById(R.id.praise_num)).getText());
		d.findViewById(R.id.headicon).performClick();
		final FrientDynamicActivity f = next(d, FrientDynamicActivity.class);
		waitFor(() -> "已关注".contentEquals(((TextView) f.findViewById(R.id.guanzhu)).getText()));
		System.out.println("title " + ((TextView) f.findViewById(R.id.friend_title)).getText() + " fans " + ((TextView) f.findViewById(R.id.fansnum)).getText());
		f.findViewById(R.id.guanzhu).performClick();
		waitFor(() -> "关注".contentEquals(((TextView) f.findViewById(R.id.guanzhu)).getText()));
		System.out.println("title " + ((TextView) f.findViewById(R.id.friend_title)).getText());
	}
}
