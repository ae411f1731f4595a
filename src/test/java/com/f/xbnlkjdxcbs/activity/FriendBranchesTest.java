/*
 * Checks the rules the friends features rest on, each against the server started before every
 * test. Tests log in through AppTesting, open screens directly or through MainActivity's friends
 * tab, and wait for rows, toasts or labels. Several tests change data behind a screen, through
 * direct server calls, an expired token, a lost network or a closed screen, and then check what
 * the screen shows once it resumes or settles.
 */
package com.f.xbnlkjdxcbs.activity;

import static com.f.xbnlkjdxcbs.AppTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.model.BookCommentModel;

import androidx.test.platform.app.InstrumentationRegistry;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules the friends jobs rest on: refused reviews and replies, empty lists and paging. */
@RunWith(RobolectricTestRunner.class)
public class FriendBranchesTest {
	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void reviewWithoutTextOrRatingIsRefused() throws Exception {
		login("reader1");
		// The extras name the book being reviewed. No rating is ever set, so once text is entered
		// the submit is refused on the rating instead.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCommActivity.class)
				.putExtra("bookId", "103").putExtra("colId", "203").putExtra("bookname", "旧城故事");
		final BookCommActivity write = Robolectric.buildActivity(BookCommActivity.class, intent).setup().get();
		write.findViewById(R.id.submit).performClick();
		waitFor(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) write.findViewById(R.id.displayText)).setText("钟声很好");
		write.findViewById(R.id.submit).performClick();
		waitFor(() -> "请为图书评分".equals(ShadowToast.getTextOfLatestToast()));
		// A refused review keeps the screen open.
		assertFalse(write.isFinishing());
	}

	@Test
	public void aReviewOfAFavouriteBookOpensWithItsFavouriteShown() throws Exception {
		login("reader1");
		// This review's book is among reader1's favourites, so the detail opens already showing
		// 已收藏.
		CommentDetailActivity review = openReview("推荐给喜欢短诗的朋友");
		assertEquals("已收藏", shown(review, R.id.combookcollection));
	}

	@Test
	public void replyToAMissingReviewIsNotShown() throws Exception {
		login("reader1");
		MainActivity main = friendsTab();
		waitFor(() -> row(page(main, 0), "文字很干净") != null);
		row(page(main, 0), "文字很干净").findViewById(R.id.comment_itembg).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The review handed to the detail screen is the one the list's click put in the intent,
		// with its id changed to 999, which the server does not hold.
		BookCommentModel gone = (BookCommentModel) intent.getSerializableExtra("commententity");
		gone.setCommentId(999);
		final CommentDetailActivity review = Robolectric.buildActivity(CommentDetailActivity.class, intent.putExtra("commententity", gone)).setup().get();
		waitFor(() -> "评论不存在".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) review.findViewById(R.id.et_comment)).setText("还在吗");
		review.findViewById(R.id.tv_send).performClick();
		// settle lets the reply request and its answer finish before the checks.
		settle();
		assertEquals(0, rows((ListView) review.findViewById(R.id.comment_detaillist)));
		// The reply was not posted, so its text stays in the box.
		assertEquals("还在吗", shown(review, R.id.et_comment));
		assertNotEquals("评论成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedOfAReaderWhoFollowsNoOneIsEmpty() throws Exception {
		login("reader2@example.com");
		final MainActivity main = friendsTab();
		// The square page (index 1) reaching four rows shows that both pages have answered before
		// the empty feed is checked.
		waitFor(() -> rows(page(main, 1)) == 4);
		assertEquals(0, rows(page(main, 0)));
		assertNotNull(text(main.getWindow().getDecorView(), "暂无数据"));
	}

	@Test
	public void reviewSquareLoadsTheNextPage() throws Exception {
		login("lin_reader");
		// Together with the four rows the square already holds, 201 more make 205 rows: 200 on the
		// first page and five on the next.
		for (int i = 0; i < 201; i++) {
			review("第" + i + "条");
		}
		// As on a phone that is touched, so that no row holds the selection and the list stays at its top.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		final MainActivity main = friendsTab();
		waitFor(() -> rows(page(main, 1)) == 200);
		final TextView footer = (TextView) ((LoadMoreListViewContainer) page(main, 1).getParent()).getFooterView();
		// Clicking the footer asks for the next page.
		footer.performClick();
		waitFor(() -> rows(page(main, 1)) == 205);
		// The first review written here must still be found after paging.
		assertNotNull(row(page(main, 1), "第0条"));
		assertEquals("没有更多了", footer.getText().toString());
	}

	@Test
	public void friendsShowOnceLoggedInFromTheFriendsTab() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// On tab 2 without a session, the friends page stays hidden.
		c.get().getmTabHost().setCurrentTab(2);
		assertFalse(page(c.get(), 0).isShown());
		login("reader1");
		// Pausing and resuming makes the tab pick up the new session and load reader1's two friend
		// rows.
		c.pause().resume();
		waitFor(() -> rows(page(c.get(), 0)) == 2);
		assertTrue(page(c.get(), 0).isShown());
	}

	@Test
	public void offlinePullToRefreshOfAReadersPageEnds() throws Exception {
		login("reader1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), KindsFragmentActivity.class)
				.putExtra("fgname", "Frient_Dynamic_Frament").putExtra("loginName", "wang_reader");
		final KindsFragmentActivity k = Robolectric.buildActivity(KindsFragmentActivity.class, i).setup().get();
		waitFor(() -> "王小楼".equals(shown(k, R.id.tv_nick)));
		settle();
		// The network is cut only after the page has loaded, so only the refresh runs offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PtrFrameLayout ptr = (PtrFrameLayout) k.findViewById(R.id.material_style_ptr_frame);
		// With zero minimum loading time and close duration, the refresh can end within one idle.
		ptr.setLoadingMinTime(0);
		ptr.setDurationToCloseHeader(0);
		ptr.autoRefresh(true);
		idle();
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void followsAndFansGoneMeanwhileLeaveNoRowsWhenTheScreenComesBack() throws Exception {
		login("reader1");
		// reader1's token is kept so that the test can still act as reader1 after logging in as
		// lin_reader.
		String reader1 = com.f.xbnlkjdxcbs.utils.UserManager.currentUserInfo.getToken();
		login("lin_reader");
		ActivityController<MyFriendActivity> c = Robolectric.buildActivity(MyFriendActivity.class).setup();
		// The pager's fragments are found by the tag form android:switcher:<pager id>:<position>.
		ListView follows = (ListView) c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.fanslist);
		waitFor(() -> rows(follows) == 2);
		((android.support.v4.view.ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(1);
		ListView fans = (ListView) c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.fanslist);
		waitFor(() -> rows(fans) == 1);
		get("bookFriendInfo/attendFriend", "clickUser=lin_reader&mainUser=reader1");
		get("bookFriendInfo/attendFriend", "clickUser=lin_reader&mainUser=zhao_reader");
		get("/portal/mobile-api/bookFriendInfo/attendFriend.do?clickUser=reader1&mainUser=lin_reader&token=" + reader1);
		// The three server calls made while the screen is open change lin_reader's fans and
		// follows, and resuming must show both lists empty.
		c.pause().resume();
		waitFor(() -> rows(fans) == 0);
		((android.support.v4.view.ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(0);
		c.pause().resume();
		waitFor(() -> rows(follows) == 0);
	}

	@Test
	public void aFollowFromTheFansListsAnsweredWithAnExpiredSessionChangesNothing() throws Exception {
		ListView[] lists = fansLists();
		// With an expired token, the server refuses the follow.
		com.f.xbnlkjdxcbs.utils.UserManager.currentUserInfo.setToken("expired");
		for (ListView list : lists) {
			TextView follow = (TextView) row(list, "赵一舟").findViewById(R.id.foucus);
			follow.performClick();
			settle();
			// After the refused answer, the label must still read as not followed.
			assertEquals("+  关注", follow.getText().toString());
		}
	}

	@Test
	public void aFollowOrUnfollowFromTheFansListsStaysShownWhenItsRowIsDrawnAgain() throws Exception {
		ListView[] lists = fansLists();
		// In the first list, 林间 is followed and a click unfollows; in the second, 赵一舟 is not
		// followed and a click follows. Each row is looked up again after redrawing before its
		// label is read.
		row(lists[0], "林间").findViewById(R.id.foucus).performClick();
		waitFor(() -> "+  关注".equals(shown(row(lists[0], "林间"), R.id.foucus)));
		row(lists[1], "赵一舟").findViewById(R.id.foucus).performClick();
		waitFor(() -> "已关注".equals(shown(row(lists[1], "赵一舟"), R.id.foucus)));
	}

	@Test
	public void aFollowAnsweredAfterTheFansScreenIsClosedStillCounts() throws Exception {
		login("reader1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), KindsFragmentActivity.class).putExtra("fgname", "UserFansFragment");
		ActivityController<KindsFragmentActivity> c = Robolectric.buildActivity(KindsFragmentActivity.class, i).setup();
		ListView own = (ListView) c.get().findViewById(R.id.fanslist);
		waitFor(() -> rows(own) == 2);
		// The follow count is a string in currentUserInfo, read before the click.
		String following = com.f.xbnlkjdxcbs.utils.UserManager.currentUserInfo.getAttention();
		row(own, "赵一舟").findViewById(R.id.foucus).performClick();
		Thread.sleep(500); // the reply waits on the main looper until the screen is gone
		// The screen is destroyed before settle, so the answer is handled with the screen gone,
		// and the count must still rise by one.
		c.pause().stop().destroy();
		settle();
		assertEquals(Integer.parseInt(following) + 1, Integer.parseInt(com.f.xbnlkjdxcbs.utils.UserManager.currentUserInfo.getAttention()));
	}

	/** reader1's fans, listed by the user-centre fragment and by their own screen, both loaded. */
	private static ListView[] fansLists() throws Exception {
		login("reader1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), KindsFragmentActivity.class).putExtra("fgname", "UserFansFragment");
		ListView own = (ListView) Robolectric.buildActivity(KindsFragmentActivity.class, i).setup().get().findViewById(R.id.fanslist);
		ListView fans = (ListView) Robolectric.buildActivity(UserFansActivity.class).setup().get().findViewById(R.id.fanslist);
		// Both lists must be filled before the tests click in them.
		waitFor(() -> rows(own) == 2 && rows(fans) == 2);
		return new ListView[] {own, fans};
	}
}
