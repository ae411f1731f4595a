/*
 * Drives the friends features from MainActivity's friends tab, a book's detail page and the user
 * centre, against the server started before each test. Tests log in through AppTesting, reach
 * screens with next, friendsTab or userCentre, and wait for rows, labels or toasts that reflect
 * the server's answer. Some then confirm the stored result by querying the server directly.
 * Reviews, replies, likes, shares and follows are each checked where they are made and again where
 * they show up afterwards.
 */
package com.f.xbnlkjdxcbs.activity;

import static com.f.xbnlkjdxcbs.AppTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.f.xbnlkjdxcbs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The friends jobs, each from MainActivity or a book's page against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {
	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void writesAStarredReviewOfABookOnTheShelf() throws Exception {
		login("reader1");
		ActivityController<BookDetailManageActivity> page = detail("103");
		final BookDetailManageActivity detail = page.get();
		// The comment button becomes visible only after the detail page has loaded the book.
		waitFor(() -> detail.findViewById(R.id.btn_comment).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.btn_comment).performClick();
		final BookCommActivity write = next(detail, BookCommActivity.class);
		assertEquals("旧城故事", shown(write, R.id.book_tittle));
		((EditText) write.findViewById(R.id.displayText)).setText("钟声很好");
		((RatingBar) write.findViewById(R.id.cratingBar1)).setRating(4.5f);
		write.findViewById(R.id.submit).performClick();
		waitFor(write::isFinishing);
		// Pausing and resuming makes the detail page reload its comments, where the new review
		// must appear.
		page.pause().resume();
		waitFor(() -> row((ListView) detail.findViewById(R.id.comment_list), "钟声很好") != null);
	}

	@Test
	public void readsAReviewWithItsRepliesAndReplies() throws Exception {
		login("reader1");
		final CommentDetailActivity review = openReview("文字很干净");
		final ListView replies = (ListView) review.findViewById(R.id.comment_detaillist);
		waitFor(() -> row(replies, "同感，第二章最好。") != null);
		settle(); // the screen asks for the replies twice: both answers in before the new reply
		((EditText) review.findViewById(R.id.et_comment)).setText("我也喜欢第三章");
		review.findViewById(R.id.tv_send).performClick();
		waitFor(() -> row(replies, "我也喜欢第三章") != null);
		// The count is the earlier reply plus the new one.
		assertEquals("(2)", shown(review, R.id.commentnum));
	}

	@Test
	public void likesAndUnlikesAReview() throws Exception {
		login("reader1");
		final CommentDetailActivity review = openReview("文字很干净");
		settle();
		// The first click drops the count from (2) to (1), so reader1's like is already among the
		// two.
		assertEquals("(2)", shown(review, R.id.praise_num));
		review.findViewById(R.id.praise_num).performClick();
		waitFor(() -> "(1)".equals(shown(review, R.id.praise_num)));
		review.findViewById(R.id.praise_num).performClick();
		waitFor(() -> "(2)".equals(shown(review, R.id.praise_num)));
	}

	@Test
	public void sharesABookToTheBookCircle() throws Exception {
		login("reader1");
		BookDetailManageActivity detail = detail("101").get();
		detail.findViewById(R.id.share).performClick();
		ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		// The share choice is found by its label, so the order of the choices does not matter.
		for (int i = 0; i < choices.getCount(); i++) {
			if ("书友圈".equals(choices.getItemAtPosition(i))) {
				choices.performItemClick(null, i, i);
			}
		}
		final KindsFragmentActivity share = next(detail, KindsFragmentActivity.class);
		assertEquals("春日小札", shown(share, R.id.bookname));
		((EditText) share.findViewById(R.id.share_input)).setText("送给爱散文的你");
		share.findViewById(R.id.submit).performClick();
		waitFor(share::isFinishing);
		MainActivity main = friendsTab();
		waitFor(() -> row(page(main, 1), "送给爱散文的你") != null);
		// The square's row must show the share with its 分享了图书 text.
		assertNotNull(text(row(page(main, 1), "送给爱散文的你"), "分享了图书"));
	}

	@Test
	public void friendsTabShowsFriendsReviewSquareAndReadersNearby() throws Exception {
		login("reader1");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.96);
		here.setLongitude(116.30);
		// The network provider is enabled and given a position so that the nearby page has one to
		// send.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
		final MainActivity main = friendsTab();
		waitFor(() -> rows(page(main, 0)) == 2 && rows(page(main, 1)) == 4);
		// 山海之间 is posted by a reader reader1 does not follow, so it appears in the square but not
		// in the friends feed.
		assertNull(row(page(main, 0), "山海之间"));
		assertNotNull(row(page(main, 1), "山海之间"));
		text(main.getWindow().getDecorView(), "附近的人").performClick();
		waitFor(() -> rows(page(main, 2)) == 2);
		assertNotNull(row(page(main, 2), "林间"));
		assertNotNull(row(page(main, 2), "赵一舟"));
	}

	@Test
	public void followsAndUnfollowsAnotherReaderOnTheirPage() throws Exception {
		login("reader1");
		MainActivity main = friendsTab();
		waitFor(() -> row(page(main, 1), "山海之间") != null);
		row(page(main, 1), "山海之间").findViewById(R.id.headicon).performClick();
		final FrientDynamicActivity reader = next(main, FrientDynamicActivity.class);
		waitFor(() -> "王小楼".equals(shown(reader, R.id.tv_nick)));
		assertNotNull(row((ListView) reader.findViewById(R.id.ucflist), "山海之间"));
		// The title follows the follow state: 陌生人动态 for a stranger and 好友动态 once followed.
		assertEquals("陌生人动态", shown(reader, R.id.friend_title));
		reader.findViewById(R.id.guanzhu).performClick();
		waitFor(() -> "已关注".equals(shown(reader, R.id.guanzhu)));
		assertEquals("好友动态", shown(reader, R.id.friend_title));
		reader.findViewById(R.id.guanzhu).performClick();
		waitFor(() -> "关注".equals(shown(reader, R.id.guanzhu)));
		assertEquals("陌生人动态", shown(reader, R.id.friend_title));
	}

	@Test
	public void showsMyOwnPosts() throws Exception {
		login("lin_reader");
		final PersonDynamicActivity mine = userCentre(friendsTab(), "我的动态", PersonDynamicActivity.class);
		final ListView posts = (ListView) mine.findViewById(R.id.ucflist);
		waitFor(() -> rows(posts) == 2);
		assertNotNull(row(posts, "文字很干净"));
		assertNotNull(row(posts, "推荐给喜欢短诗的朋友"));
		assertEquals("林间", shown(mine, R.id.tv_nick));
		// lin_reader's profile shows two followed readers.
		assertEquals("2", shown(mine, R.id.concernnum));
	}

	@Test
	public void unfollowsAndFollowsFromTheFollowingAndFansLists() throws Exception {
		login("reader1");
		MainActivity main = friendsTab();
		PersonDynamicActivity mine = userCentre(main, "我的动态", PersonDynamicActivity.class);
		mine.findViewById(R.id.concern_layout).performClick();
		final UserFoucusActivity following = next(mine, UserFoucusActivity.class);
		final ListView followed = (ListView) following.findViewById(R.id.foucuslist);
		waitFor(() -> row(followed, "林间") != null);
		// Title and count are joined with a bar so that one assert checks both; the count view is
		// expected empty.
		assertEquals("关注(1)|", shown(following, R.id.title_focus) + "|" + shown(following, R.id.foucuscount));
		row(followed, "林间").findViewById(R.id.foucus).performClick();
		waitFor(() -> rows(followed) == 0);
		assertTrue(following.findViewById(R.id.nodatatip).isShown());
		mine.findViewById(R.id.fans_layout).performClick();
		final UserFansActivity fans = next(mine, UserFansActivity.class);
		final ListView fansList = (ListView) fans.findViewById(R.id.fanslist);
		waitFor(() -> rows(fansList) == 2);
		row(fansList, "赵一舟").findViewById(R.id.foucus).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		final MyFriendActivity lists = userCentre(main, "关注与粉丝", MyFriendActivity.class);
		waitFor(() -> text(lists.getWindow().getDecorView(), "赵一舟") != null);
		// The lists screen shows both changes: 赵一舟 followed and 林间 gone.
		assertNull(text(lists.getWindow().getDecorView(), "林间"));
	}

	@Test
	public void aReviewLeftBeforeItsReplyIsStillPosted() throws Exception {
		login("reader1");
		// With BookdetailFragment, the review form opens inside this same activity, so its fields
		// are found on d.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("fgname", "BookdetailFragment").putExtra("bookid", "103");
		BookDetailActivity d = Robolectric.buildActivity(BookDetailActivity.class, i).setup().get();
		waitFor(() -> d.findViewById(R.id.btn_comment).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.btn_comment).performClick();
		idle();
		((EditText) d.findViewById(R.id.displayText)).setText("钟声很好");
		((RatingBar) d.findViewById(R.id.cratingBar1)).setRating(4f);
		d.findViewById(R.id.submit).performClick();
		// Back is pressed right after submit, before the answer can arrive.
		d.onBackPressed();
		settle();
		assertTrue(get("comment/comments", "pubId=103").contains("钟声很好"));
		// The review still reaches the server, and the activity itself stays open.
		assertFalse(d.isFinishing());
	}

	@Test
	public void followingPageKeepsItsListAfterTheFansPage() throws Exception {
		login("reader1");
		MyFriendActivity lists = userCentre("关注与粉丝", MyFriendActivity.class);
		ViewPager pager = (ViewPager) lists.findViewById(R.id.pager);
		View page = lists.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		waitFor(() -> row((ListView) page.findViewById(R.id.fanslist), "林间") != null);
		pager.setCurrentItem(1);
		// After going to the fans page and back, the following list's empty tip must not be shown.
		pager.setCurrentItem(0);
		settle();
		assertFalse(page.findViewById(R.id.nodatatip).isShown());
	}
}
