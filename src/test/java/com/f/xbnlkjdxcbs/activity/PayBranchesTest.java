/*
 * Tests the checkout screen's branches against the test server: a balance that is too low, coupons
 * that do or do not lower the price, and payment services that answer unpaid. Each test logs in,
 * opens a book's detail, orders it and pays through the app's own views. Each test then checks
 * what the screen shows and what the server reports afterwards. startServer runs before each test,
 * and the reader accounts, coupons and books named here must exist on that server.
 */
package com.f.xbnlkjdxcbs.activity;

import static com.f.xbnlkjdxcbs.AppTesting.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.f.xbnlkjdxcbs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What paying rests on: the balance, the coupons and the payment services' answer. */
@RunWith(RobolectricTestRunner.class)
public class PayBranchesTest {
	@Before
	public void setUp() throws Exception {
		// Each test starts from a freshly started server, so coupons picked or books bought in one
		// test do not carry into the next.
		startServer();
	}

	@Test
	public void aBalanceTooLowBuysNothing() throws Exception {
		login("reader2@example.com");
		CommitOrderActivity o = order(detail("104").get());
		pay(o, R.id.rl_xnb);
		// The toast is the only sign that the payment was refused. The checks below then make sure
		// the order screen stayed open and the server granted nothing.
		waitFor(() -> "虚拟币余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(o.isFinishing());
		assertFalse(owns("104"));
	}

	@Test
	public void aCouponThatFitsLowersThePrice() throws Exception {
		login("reader1");
		get("mobileMember/pickCoupons", "loginName=reader1&couponId=2");
		CommitOrderActivity o = order(detail("101").get());
		useCoupon(o);
		// Eighty percent of 9.90 is 7.92, which leaves a discount of 9.90 − 7.92 = 1.98.
		assertEquals("￥7.92", shown(o, R.id.order_total_price));
		assertEquals("已优惠：￥1.98", shown(o, R.id.lose_price));
		pay(o, R.id.rl_xnb);
		waitFor(o::isFinishing);
		assertTrue(owns("101"));
		// Once the payment goes through, the coupon must move to the used list.
		assertTrue(get("mobileMember/getCounponsByName", "loginName=reader1&type=used").contains("散文八折"));
		// Paying with coins takes the discounted price out of reader1's 20.00 balance: 20.00 −
		// 7.92 = 12.08.
		assertTrue(get("mobileMember/loginIn", "loginName=reader1&passWord=123456").contains("\"virtualCoin\":12.08"));
	}

	@Test
	public void aCouponLowersOnlyItsListedKindsNotOnesWhoseIdIsPartOfAListedId() throws Exception {
		login("reader1");
		get("mobileMember/pickCoupons", "loginName=reader1&couponId=5");
		get("mobileCart/addOrDeleteCart", "pubId=101");
		get("mobileCart/addOrDeleteCart", "pubId=102");
		// The cart screen is started directly, and the test waits until both books added above are
		// listed before pressing select-all and pay.
		ShoppingCarActivity cart = org.robolectric.Robolectric.setupActivity(ShoppingCarActivity.class);
		waitFor(() -> rows((ListView) cart.findViewById(R.id.bookslist)) == 2);
		cart.findViewById(R.id.check_all).performClick();
		cart.findViewById(R.id.pay).performClick();
		CommitOrderActivity o = next(cart, CommitOrderActivity.class);
		useCoupon(o);
		// Before the discount the two books total 12.40 + 2.50 = 14.90. The expected figures show
		// that the coupon applies to only part of that sum.
		assertEquals("￥12.40", shown(o, R.id.order_total_price));
		assertEquals("已优惠：￥2.50", shown(o, R.id.lose_price));
	}

	@Test
	public void aCouponSpentMeanwhileLeavesTheUnusedListWhenItComesBack() throws Exception {
		login("reader1");
		get("mobileMember/pickCoupons", "loginName=reader1&couponId=2");
		// The controller is kept so the coupon list can later be paused, stopped and brought back
		// in order, as it would be behind another screen.
		org.robolectric.android.controller.ActivityController<CouponListActivity> c = org.robolectric.Robolectric.buildActivity(CouponListActivity.class).setup();
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
		// position 0 here is the first tab's page.
		ListView unused = (ListView) c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.fanslist);
		waitFor(() -> rows(unused) == 1);
		// The list is stopped while the coupon is spent elsewhere. The check below then only
		// passes if coming back makes the list ask the server again.
		c.pause().stop();
		CommitOrderActivity o = order(detail("101").get());
		useCoupon(o);
		pay(o, R.id.rl_xnb);
		waitFor(o::isFinishing);
		c.restart().start().resume();
		// The coupon picked above was spent by the order, so the list must empty.
		waitFor(() -> rows(unused) == 0);
	}

	@Test
	public void aFullCutNotReachedLeavesThePrice() throws Exception {
		login("reader1");
		get("mobileMember/pickCoupons", "loginName=reader1&couponId=1");
		CommitOrderActivity o = order(detail("101").get());
		useCoupon(o);
		// The coupon's threshold of 10 is above the 9.90 price, so the total stays unchanged and
		// the discount reads 0.00.
		assertEquals("￥9.90", shown(o, R.id.order_total_price));
		assertEquals("已优惠：￥0.00", shown(o, R.id.lose_price));
		pay(o, R.id.rl_xnb);
		waitFor(o::isFinishing);
		assertTrue(owns("101"));
		// The coupon went unused, so it stays on the not-used list even though the order was paid.
		assertTrue(get("mobileMember/getCounponsByName", "loginName=reader1&type=noUse").contains("满10减3"));
	}

	@Test
	public void paymentsAnsweredUnpaidBuyNothing() throws Exception {
		login("reader1");
		CommitOrderActivity o = order(detail("101").get());
		pay(o, R.id.rl_alipay);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The current dialog is kept so that the wait below can tell a new dialog from the first
		// payment's dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		pay(o, R.id.rl_weixin);
		// The test waits for a new dialog that has already closed, which marks the second
		// payment's answer as handled.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(o.isFinishing());
		assertFalse(owns("101"));
	}

	/** The order's only offered coupon, chosen in the coupon window. */
	private static void useCoupon(CommitOrderActivity o) throws Exception {
		// Opening the coupon window shows a popup whose list fills from the server, so the test
		// waits until it holds exactly one coupon before tapping.
		o.findViewById(R.id.youhui_layout).performClick();
		ListView list = popup().findViewById(R.id.sale_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// A row is built fresh from the adapter rather than taken from the list's children, which
		// may not be laid out yet. Its button is then tapped.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.get_sale).performClick();
	}
}
