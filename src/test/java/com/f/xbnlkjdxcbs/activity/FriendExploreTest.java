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

	@Test
	public void explore2() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		login("lin_reader");
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		android.location.Location loc = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(39.96); loc.setLongitude(116.30);
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).simulateLocation(loc);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getmTabHost().setCurrentTab(2);
		waitFor(() -> row(page(main, 0), "同感") != null || row(page(main, 0), "夏夜") != null);
		text(main.getWindow().getDecorView(), "书评广场").performClick();
		waitFor(() -> row(page(main, 1), "山海之间") != null);
		text(main.getWindow().getDecorView(), "附近的人").performClick();
		waitFor(() -> row(page(main, 2), "书虫") != null);
		System.out.println("wang? " + row(page(main, 2), "王小楼") + " rows " + rows(page(main, 2)));
		final PersonDynamicActivity p = userCentre(main, "我的动态", PersonDynamicActivity.class);
		final ListView pl = (ListView) p.findViewById(R.id.ucflist);
		waitFor(() -> row(pl, "文字很干净") != null);
		System.out.println("nick " + ((TextView) p.findViewById(R.id.tv_nick)).getText() + " fans " + ((TextView) p.findViewById(R.id.fansnum)).getText()+ " att " + ((TextView) p.findViewById(R.id.concernnum)).getText());
		p.findViewById(R.id.concern_layout).performClick();
		final UserFoucusActivity uf = next(p, UserFoucusActivity.class);
		final ListView ul = (ListView) uf.findViewById(R.id.foucuslist);
		waitFor(() -> row(ul, "书虫") != null);
		System.out.println("following " + rows(ul));
		row(ul, "书虫").findViewById(R.id.foucus).performClick();
		waitFor(() -> rows(ul) == 1);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " tip " + uf.findViewById(R.id.nodatatip).getVisibility());
		p.findViewById(R.id.fans_layout).performClick();
		final UserFansActivity fa = next(p, UserFansActivity.class);
		final ListView fl = (ListView) fa.findViewById(R.id.fanslist);
		waitFor(() -> row(fl, "书虫") != null);
		System.out.println("fans rows " + rows(fl));
		System.out.println("btn " + ((TextView) row(fl, "书虫").findViewById(R.id.foucus)).getText());
		row(fl, "书虫").findViewById(R.id.foucus).performClick();
		for (int i = 0; i < 50; i++) { Thread.sleep(10); shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); }
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		final MyFriendActivity mf = userCentre(main, "关注与粉丝", MyFriendActivity.class);
		waitFor(() -> text(mf.getWindow().getDecorView(), "赵") != null);
		text(mf.getWindow().getDecorView(), "粉丝").performClick();
		waitFor(() -> text(mf.getWindow().getDecorView(), "书虫") != null);
	}
}
