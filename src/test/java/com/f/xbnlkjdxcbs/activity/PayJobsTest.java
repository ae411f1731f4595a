/*
 * Runs each paying job end to end through the app's screens against the test server: buying a book
 * with coins, listing coupons by state, showing the balance and attempting a recharge, listing
 * bought books, and sharing a book. The tests sign in, drive views by id or by visible text, and
 * check shown text, started intents and server replies. reader1's starting balance of 20.00
 * underlies the money figures here.
 */
package com.f.xbnlkjdxcbs.activity;

import static com.f.xbnlkjdxcbs.AppTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.utils.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The paying jobs, each through the app's own screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@Test
	public void checksOutABookWithCoins() throws Exception {
		login("reader1");
		ActivityController<BookDetailManageActivity> d = detail("101");
		// Before the purchase the detail offers to buy. The check at the end expects it to offer a
		// download instead once the screen resumes.
		assertEquals("立即购买", shown(d.get(), R.id.tv_buy));
		CommitOrderActivity o = order(d.get());
		assertEquals("￥9.90", shown(o, R.id.order_total_price));
		pay(o, R.id.rl_xnb);
		waitFor(o::isFinishing);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertTrue(owns("101"));
		// 20.00 − 9.90 leaves 10.10, and the delta of 0.001 absorbs rounding in the parsed double.
		assertEquals(10.10, Double.parseDouble(UserManager.currentUserInfo.getBalance()), 0.001);
		// The detail screen is paused and resumed because only the resume reload turns the buy
		// button into the download button.
		d.pause().resume();
		waitFor(() -> shown(d.get(), R.id.tv_buy).equals("立即下载"));
	}

	@Test
	public void listsMyCouponsByState() throws Exception {
		login("reader1");
		CouponListActivity c = userCentre("我的优惠券", CouponListActivity.class);
		View screen = c.getWindow().getDecorView();
		// The first tab, which lists unused coupons, is expected to show the empty text for
		// reader1.
		waitFor(() -> text(screen, "暂无优惠券") != null);
		text(screen, "使用记录").performClick();
		waitFor(() -> text(screen, "诗歌抵扣2元") != null);
		assertNotNull(text(screen, "已使用"));
		text(screen, "不可用").performClick();
		waitFor(() -> text(screen, "旧年抵扣1元") != null);
		// The third tab's text was tapped, so the pager must sit on position 2.
		assertEquals(2, ((android.support.v4.view.ViewPager) c.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void showsTheBalanceAndRecharges() throws Exception {
		login("reader1");
		UserAccountActivity a = userCentre("我的账户", UserAccountActivity.class);
		// The two rows are the recharge records that already exist on the server.
		waitFor(() -> ((ListView) a.findViewById(R.id.paylist)).getChildCount() == 2);
		assertEquals("20.00虚拟币", shown(a, R.id.accountbalance));
		assertNotNull(text(a.findViewById(R.id.paylist), "2025-05-01"));
		a.findViewById(R.id.pay).performClick();
		UserChargeActivity charge = next(a, UserChargeActivity.class);
		charge.findViewById(R.id.rv2).performClick();
		popup().findViewById(R.id.rl_alipay).performClick();
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The refused payment leaves the balance unchanged. This screen formats it with one
		// decimal, unlike the two decimals shown on the account screen.
		assertEquals("20.0虚拟币", shown(charge, R.id.tv_balance));
		// Splitting on the key counts its occurrences: two records give three pieces, and 3 − 1 =
		// 2. So the failed recharge added no record.
		assertEquals(2, get("mobileBook/getRechargeInfo", "loginName=reader1").split("chargeTime").length - 1);
	}

	@Test
	public void listsPurchasedBooks() throws Exception {
		login("reader1");
		UserBuyActivity b = userCentre("已购书籍", UserBuyActivity.class);
		waitFor(() -> text(b.getWindow().getDecorView(), "旧城故事") != null);
		b.findViewById(R.id.btn_borrow).performClick();
		Intent detail = shadowOf(b).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", detail.getStringExtra("bookid"));
	}

	@Test
	public void sharesABook() throws Exception {
		login("reader1");
		BookDetailManageActivity d = detail("101").get();
		d.findViewById(R.id.share).performClick();
		// Item 0 of the share dialog is chosen. The started intent is a chooser that wraps the
		// real ACTION_SEND intent in EXTRA_INTENT.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("《春日小札》") && text.endsWith("pubId=101"));
	}
}
