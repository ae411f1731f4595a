/*
 * Tests leaderboards, reading statistics, the message centre and notices by driving MainActivity's
 * user centre against the test server. Each test signs in, opens a screen from the user centre,
 * waits for the server's data and checks rows, labels and started intents. Helpers find a reader's
 * leaderboard row, check the sort order and walk from a view up to its list row. A local next taps
 * a view and then takes the started screen from that view's activity.
 */
package com.f.xbnlkjdxcbs.activity;

import static com.f.xbnlkjdxcbs.AppTesting.*;
import static org.junit.Assert.*;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.AppTesting;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.LivenessBean;
import com.f.xbnlkjdxcbs.utils.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import lecho.lib.hellocharts.view.ColumnChartView;

/** Leaderboards, reading statistics, messages and notices: from MainActivity's user centre against the server. */
@RunWith(RobolectricTestRunner.class)
public class RankMessageJobsTest {
	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void ranksReadersAndFollowsOne() throws Exception {
		login("reader1");
		RankingListActivity a = userCentre("排行榜", RankingListActivity.class);
		// The row is looked up by login name in the adapter's data, not by shown text, so the test
		// waits until the row exists.
		waitFor(() -> rankRow(a, "zhao_reader") != null);
		TextView follow = (TextView) rankRow(a, "zhao_reader").findViewById(R.id.btn_borrow);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		waitFor(() -> follow.getText().toString().equals("已关注"));
		// Relations of type 1 on the server must now include the reader who was followed.
		assertTrue(get("mobileMember/getRelationNameList", "loginName=reader1&type=1").contains("zhao_reader"));
		a.findViewById(R.id.tv_4).performClick();
		// Tapping tv_4 moves the pager to position 2.
		assertEquals(2, ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void aRankingPageShowsAFollowAndUnfollowsIt() throws Exception {
		login("reader1");
		RankingListActivity a = userCentre("排行榜", RankingListActivity.class);
		waitFor(() -> rankRow(a, "lin_reader") != null);
		TextView followed = (TextView) rankRow(a, "lin_reader").findViewById(R.id.btn_borrow);
		// lin_reader starts out followed, so the button begins in its followed state and the tap
		// unfollows.
		assertEquals("已关注", followed.getText().toString());
		followed.performClick();
		waitFor(() -> followed.getText().toString().equals("关注"));
		// After the unfollow the signed-in user's attention count drops to 0.
		assertEquals("0", UserManager.currentUserInfo.getAttention());
		View up = a.findViewById(R.id.bt1), down = a.findViewById(R.id.bt2);
		assertEquals("升序 降序", up.getContentDescription() + " " + down.getContentDescription());
		// The leaderboard starts highest first. Each sort button is then tapped and the order is
		// checked after each tap.
		assertFalse(ascending(a));
		up.performClick();
		waitFor(() -> ascending(a));
		down.performClick();
		waitFor(() -> !ascending(a));
	}

	@Test
	public void aRefreshedPostsLeaderboardStillLoadsItsNextPage() throws Exception {
		// Registering 20 extra readers pushes the posts leaderboard past one page, so more than 20
		// rows can only appear after a next page loads.
		for (int i = 0; i < 20; i++) {
			get("mobileMember/registerSys", "email=reader" + i + "@example.com&passWord=123456");
		}
		login("reader1");
		RankingListActivity a = userCentre("排行榜", RankingListActivity.class);
		a.findViewById(R.id.tv_2).performClick();
		// Position 1 of the ViewPager holds the second tab, the one tapped just above.
		View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1").getView();
		ListView list = (ListView) page.findViewById(R.id.ucflist);
		waitFor(() -> rows(list) > 20);
		settle();
		// All existing rows plus the one reader registered next. After the pull refresh the list
		// must reach exactly this count, including the next page.
		int all = rows(list) + 1;
		get("mobileMember/registerSys", "email=reader20@example.com&passWord=123456");
		in.srain.cube.views.ptr.PtrFrameLayout ptr = (in.srain.cube.views.ptr.PtrFrameLayout) page.findViewById(R.id.material_style_ptr_frame);
		// Zero minimum loading time and zero close duration keep the refresh from waiting on
		// animations the test clock does not run.
		ptr.setLoadingMinTime(0);
		ptr.setDurationToCloseHeader(0);
		ptr.autoRefresh(true);
		// The loop polls for at most 100 × 50 ms, which is five seconds.
		for (int i = 0; i < 100 && ptr.isRefreshing(); i++) { // the header's spinner runs until the reply: no clock steps meanwhile
			Thread.sleep(50);
			idle();
		}
		waitFor(() -> rows(list) == all);
	}

	@Test
	public void theSingleLeaderboardScreenShowsWhomTheReaderFollows() throws Exception {
		login("reader1");
		// Ranking_List_Frament is launched here as an activity of its own, and its list is checked
		// for the follow state.
		com.f.xbnlkjdxcbs.fragment.rank.Ranking_List_Frament a = Robolectric.setupActivity(com.f.xbnlkjdxcbs.fragment.rank.Ranking_List_Frament.class);
		ListView list = (ListView) a.findViewById(R.id.lv);
		waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
		assertEquals("已关注", ((TextView) row(list, "林间").findViewById(R.id.btn_borrow)).getText().toString());
	}

	@Test
	public void showsMyReadingStatisticsAndSharesThem() throws Exception {
		login("reader1");
		KindsFragmentActivity k = userCentre("我的阅历", KindsFragmentActivity.class);
		// The statistics header shows the follow and fan counts once the server has answered.
		waitFor(() -> text(k.getWindow().getDecorView(), "关注/粉丝 : 1/2") != null);
		assertEquals("书虫小明", shown(k, R.id.tv_nick));
		// The percentage is matched by pattern, with two decimals, because its value depends on
		// the server's data.
		assertTrue(shown(k, R.id.power).matches("阅读量超过了 \\d+\\.\\d\\d% 的书友"));
		// The chart holds one column per entry: seven.
		assertEquals(7, ((ColumnChartView) k.findViewById(R.id.chart)).getColumnChartData().getColumns().size());
		// External storage is marked mounted before the share button is tapped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		k.findViewById(R.id.shareexp).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(k).getNextStartedActivity();
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("阅读内容"));
	}

	@Test
	public void showsUnreadCountsAndReadingClearsThem() throws Exception {
		// wang_reader follows reader1, comments and likes first, which gives reader1 unread
		// messages to count.
		login("wang_reader");
		get("bookFriendInfo/attendFriend", "mainUser=reader1");
		get("comment/addComment", "parentId=2&content=ok");
		get("bookFriendInfo/addOrCancelLike", "id=2");
		login("reader1");
		KindsFragmentActivity centre = centre();
		waitFor(() -> centre.findViewById(R.id.num_f).isShown() && centre.findViewById(R.id.num_c).isShown());
		assertEquals("2 2", shown(centre, R.id.num_f) + " " + shown(centre, R.id.num_c));
		// The centre is paused before the detail screens open, so its resume below runs as it
		// would on coming back.
		getInstrumentation().callActivityOnPause(centre);
		MessageFriendDetailActivity f = next(centre.findViewById(R.id.layout_f), MessageFriendDetailActivity.class);
		waitFor(() -> text(f.getWindow().getDecorView(), "赵一舟 关注了你") != null);
		assertEquals(2, ((ListView) f.findViewById(R.id.messagelist)).getCount());
		MessageActionDetailActivity a = next(centre.findViewById(R.id.layout_c), MessageActionDetailActivity.class);
		waitFor(() -> rows((ListView) a.findViewById(R.id.messagelist)) == 2);
		settle();
		getInstrumentation().callActivityOnResume(centre);
		// Reading both message lists must clear both unread badges once the centre resumes.
		waitFor(() -> !centre.findViewById(R.id.num_f).isShown() && !centre.findViewById(R.id.num_c).isShown());
	}

	@Test
	public void noMessagesShowTheEmptyView() throws Exception {
		login("reader1");
		KindsFragmentActivity centre = centre();
		MessageActionDetailActivity action = next(centre.findViewById(R.id.layout_c), MessageActionDetailActivity.class);
		waitFor(() -> action.findViewById(R.id.empty).isShown());
		// The borrow-messages entry opens another KindsFragmentActivity, told apart by its title.
		KindsFragmentActivity borrow = next(centre.findViewById(R.id.layout_b), KindsFragmentActivity.class);
		waitFor(() -> borrow.findViewById(R.id.empty).isShown());
		assertEquals("借阅消息", shown(borrow, R.id.m_title));
	}

	@Test
	public void readsNoticesAndOpensTheirPageOrBook() throws Exception {
		login("reader1");
		KindsFragmentActivity centre = centre();
		PushMessageActivity p = next(centre.findViewById(R.id.layout_m), PushMessageActivity.class);
		View screen = p.getWindow().getDecorView();
		waitFor(() -> text(screen, "春日书单") != null && text(screen, "新书上架") != null);
		assertFalse(p.findViewById(R.id.empty).isShown());
		// The new-book notice opens that book's detail screen, while the book-list notice opens a
		// web page inside the app.
		listRow(text(screen, "新书上架")).performClick();
		Intent book = shadowOf(p).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("104", book.getStringExtra("bookid"));
		KindsFragmentActivity page = next(listRow(text(screen, "春日书单")), KindsFragmentActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("bookdetail.html?app=1&pubId=101"));
	}

	/** The message centre, from its user-centre row. */
	private static KindsFragmentActivity centre() throws Exception {
		return userCentre("消息中心", KindsFragmentActivity.class);
	}

	/** The screen that tapping v starts. */
	private static <T extends Activity> T next(View v, Class<T> type) {
		// The click must run before the lookup, and the activity comes from the view's own
		// context, so v has to belong to an activity.
		v.performClick();
		return AppTesting.next((Activity) v.getContext(), type);
	}

	/**
	 * Climbs from v to the child of the nearest ListView ancestor, which is the whole row. v must
	 * sit inside a ListView, or the walk runs out of parents.
	 */
	private static View listRow(View v) {
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** That reader's row of the shown leaderboard, as its adapter makes it, or null. */
	private static View rankRow(RankingListActivity a, String loginName) {
		ListView list = (ListView) a.findViewById(R.id.ucflist);
		// Footers are left out of the count because they carry no LivenessBean.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			if (((LivenessBean) list.getItemAtPosition(i)).getLoginName().equals(loginName)) {
				// The adapter builds a fresh row view for that position, so the row works even if
				// it is off screen.
				return list.getAdapter().getView(i, null, list);
			}
		}
		return null;
	}

	/** Whether the shown leaderboard lists its readers from the fewest points up. */
	private static boolean ascending(RankingListActivity a) {
		ListView list = (ListView) a.findViewById(R.id.ucflist);
		// Compares only the first and last rows' points, with a strict less-than, so equal end
		// points count as not ascending.
		return ((LivenessBean) list.getItemAtPosition(0)).getRankPoints() < ((LivenessBean) list.getItemAtPosition(rows(list) - 1)).getRankPoints();
	}
}
