/*
 * Tests the store's jobs against the test server: the store tab's web links, a book's detail with
 * its reviews and coupons, favourites, the cart, getting a free book onto the shelf, and the
 * refusals shown when signed out, offline or refused by the server. storeSends opens the store tab
 * and calls the page's JavaScript bridge, imitating a tap on a link. Other tests open the detail
 * screen, tap its buttons and check toasts, labels and the server's record.
 */
package com.f.xbnlkjdxcbs.activity;

import static com.f.xbnlkjdxcbs.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The store's jobs: the store tab, a book's detail, coupons, favourites, the cart, the shelf. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	@Before
	public void setUp() throws Exception {
		startServer();
	}

	/** What the store page's links send: window.androidJsInterface.sendToAndroid(message). */
	private static MainActivity storeSends(String message) throws Exception {
		// Tab 1 is the store tab, and idle lets its WebView load before the URL check.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.getmTabHost().setCurrentTab(1);
		idle();
		WebView web = main.findViewById(R.id.webview);
		assertEquals(base + "/portal/sites/site-102/pages/index.html?app=1", shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("androidJsInterface");
		// getMethod finds the public sendToAndroid. setAccessible lets the call go through even
		// when the bridge's class is not itself public.
		Method send = bridge.getClass().getMethod("sendToAndroid", String.class);
		send.setAccessible(true);
		send.invoke(bridge, message);
		return main;
	}

	@Test
	public void storeTabOpensDetailAndCart() throws Exception {
		login("reader1");
		MainActivity main = storeSends("{bookid:'102'}");
		assertEquals("102", next(main, BookDetailManageActivity.class).getIntent().getStringExtra("bookid"));
		main = storeSends("{shoppingcart:1}");
		next(main, ShoppingCarActivity.class);
	}

	@Test
	public void detailShowsTheBookAndItsReviews() throws Exception {
		login("reader1");
		BookDetailManageActivity d = detail("101").get();
		View v = d.getWindow().getDecorView();
		assertEquals("春日小札", shown(v, R.id.bookname));
		assertEquals("9.90虚拟币", shown(v, R.id.member1price));
		assertEquals("立即购买", shown(v, R.id.tv_buy));
		assertEquals("加入购物车", shown(v, R.id.tv_add_to_shop));
		assertEquals(View.GONE, v.findViewById(R.id.btn_comment).getVisibility());
		ListView comments = d.findViewById(R.id.comment_list);
		waitFor(() -> rows(comments) == 1);
		// populateItems lays out the list's children so getChildAt can reach them.
		shadowOf(comments).populateItems();
		// Header views come first among the children, so the first review sits after them.
		assertEquals("林间", shown(comments.getChildAt(comments.getHeaderViewsCount()), R.id.username));
		assertEquals(3, ((RecyclerView) d.findViewById(R.id.id_recyclerview_horizontal)).getAdapter().getItemCount());
	}

	@Test
	public void claimsACouponOnTheDetailPage() throws Exception {
		login("reader1");
		BookDetailManageActivity d = detail("101").get();
		// The detail shows two coupons before the full list is opened in the popup.
		assertEquals(2, ((RecyclerView) d.findViewById(R.id.sale_rec)).getAdapter().getItemCount());
		d.findViewById(R.id.sale_more).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		ListView coupons = popup().findViewById(R.id.sale_list);
		shadowOf(coupons).populateItems();
		View row = coupons.getChildAt(0);
		assertEquals("满10减3", shown(row, R.id.total_price));
		assertEquals("立即领取", shown(row, R.id.get_sale));
		row.findViewById(R.id.get_sale).performClick();
		waitToast("领取成功");
		// The same row's button switches to the claimed label once the server accepts.
		assertEquals("已经领取", shown(row, R.id.get_sale));
	}

	@Test
	public void favouritesABookThenRemovesItFromTheList() throws Exception {
		login("reader1");
		detail("101").get().findViewById(R.id.collection).performClick();
		waitToast("收藏成功");
		CollectionActivity c = userCentre("我的收藏", CollectionActivity.class);
		ListView rows = c.findViewById(R.id.collectionlist);
		// Two favourites are expected, and the book just favourited is the second row.
		waitFor(() -> rows(rows) == 2);
		shadowOf(rows).populateItems();
		View row = rows.getChildAt(1);
		assertEquals("春日小札", shown(row, R.id.textview_bookname));
		row.performClick();
		BookDetailActivity d = next(c, BookDetailActivity.class);
		waitFor(() -> "春日小札".equals(shown(d, R.id.bookname)));
		row.findViewById(R.id.rv_shanchu).performClick();
		// Deleting asks for confirmation in a dialog, and now_ok confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.now_ok).performClick();
		waitToast("取消收藏成功");
		assertEquals(1, rows(rows));
		// The server must no longer report the book as collected.
		assertTrue(get("/portal/mobile-api/mobileBook/getBookDetail.do?pubId=101&token=" + UserManager.currentUserInfo.getToken())
				.contains("\"isCollect\":\"0\""));
	}

	@Test
	public void putsABookInTheCartThenSelectsAndDeletesIt() throws Exception {
		login("reader1");
		BookDetailManageActivity d = detail("101").get();
		d.findViewById(R.id.tv_add_to_shop).performClick();
		waitToast("加入成功");
		d.findViewById(R.id.buy).performClick();
		ShoppingCarActivity cart = next(d, ShoppingCarActivity.class);
		ListView rows = cart.findViewById(R.id.bookslist);
		waitFor(() -> rows(rows) == 1);
		cart.findViewById(R.id.check_all).performClick();
		assertEquals("￥9.90", shown(cart, R.id.total_price));
		cart.findViewById(R.id.pay).performClick();
		Intent order = shadowOf(cart).getNextStartedActivity();
		// The order intent carries the selected ids and the total, here the single book 101 at
		// 9.9.
		assertEquals("101", order.getStringExtra("allId"));
		assertEquals(9.9, order.getDoubleExtra("price", 0), 0.001);
		shadowOf(rows).populateItems();
		rows.getChildAt(0).findViewById(R.id.delete_book).performClick();
		waitFor(() -> rows(rows) == 0);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.nodatatip).getVisibility());
		assertEquals("￥0.00", shown(cart, R.id.total_price));
		// The server's cart must be empty as well as the screen's.
		assertTrue(get("/portal/mobile-api/mobileCart/getCartList.do?token=" + UserManager.currentUserInfo.getToken()).contains("\"bookList\":[]"));
	}

	@Test
	public void getsAFreeBookOntoTheShelf() throws Exception {
		login("reader2@example.com");
		BookDetailManageActivity d = detail("103").get();
		TextView buy = d.findViewById(R.id.tv_buy);
		assertEquals("免费获取", buy.getText().toString());
		buy.performClick();
		waitToast("加入书架成功");
		assertEquals("下载书籍", buy.getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_comment).getVisibility());
		// Getting a free book also writes a shelf record to the app's local database under the
		// book's resource id, 1003.
		ShelfBook book = DbUtils.create(d).findFirst(Selector.from(ShelfBook.class).where("resourceId", "=", "1003"));
		assertEquals("旧城故事", book.getBookName());
	}

	@Test
	public void togglesFavouriteAndCartOnAndOff() throws Exception {
		login("reader1");
		BookDetailManageActivity d = detail("104").get();
		d.findViewById(R.id.collection).performClick();
		waitToast("收藏成功");
		d.findViewById(R.id.collection).performClick();
		waitToast("取消收藏成功");
		TextView cart = d.findViewById(R.id.tv_add_to_shop);
		cart.performClick();
		waitToast("加入成功");
		assertEquals("移除购物车", cart.getText().toString());
		cart.performClick();
		waitToast("删除成功");
		assertEquals("加入购物车", cart.getText().toString());
	}

	@Test
	public void anEmptyCart() throws Exception {
		login("reader2@example.com");
		ShoppingCarActivity cart = Robolectric.setupActivity(ShoppingCarActivity.class);
		waitFor(() -> cart.findViewById(R.id.nodatatip).getVisibility() == View.VISIBLE);
		// Both buttons refuse with the same toast on an empty cart.
		cart.findViewById(R.id.check_all).performClick();
		assertEquals("购物车为空", ShadowToast.getTextOfLatestToast());
		// The toast is reset so the second check cannot pass on the first toast.
		ShadowToast.reset();
		cart.findViewById(R.id.pay).performClick();
		assertEquals("购物车为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void loggedOutTheDetailShowsButRefusesTheToggles() throws Exception {
		// Signed out, the cart link only shows a toast and starts nothing.
		MainActivity main = storeSends("{shoppingcart:1}");
		assertEquals("您未登录，请登录后重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		BookDetailManageActivity d = detail("101").get();
		assertEquals("立即购买", shown(d, R.id.tv_buy));
		d.findViewById(R.id.collection).performClick();
		assertEquals("暂未登录 无法收藏", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.tv_add_to_shop).performClick();
		assertEquals("暂未登录 无法添加", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.buy).performClick();
		// The cart still opens signed out, and its own request then reports that the login has
		// expired.
		next(d, ShoppingCarActivity.class);
		waitToast("登录失效，请重新登录");
	}

	@Test
	public void aServerRefusalIsShownAsItsMessage() throws Exception {
		login("reader1");
		BookDetailManageActivity d = detail("104").get();
		get("/portal/mobile-api/mobileBook/buyBook.do?pubIds=104&couponsId=&price=2.50&token=" + UserManager.currentUserInfo.getToken());
		d.findViewById(R.id.tv_add_to_shop).performClick();
		waitToast("您已经购买这本书");
		// On the refusal the cart button keeps its add label.
		assertEquals("加入购物车", shown(d, R.id.tv_add_to_shop));
	}

	@Test
	public void offlineTheTrialButtonOfADetailNotYetLoadedDoesNothing() throws Exception {
		// With no active network, the detail shows the network toast and never loads the book.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailManageActivity.class).putExtra("bookid", "101");
		BookDetailManageActivity d = Robolectric.buildActivity(BookDetailManageActivity.class, intent).setup().get();
		// The trial button of both detail screens starts nothing while the book is not loaded.
		assertEquals("网络不可用", toast());
		d.findViewById(R.id.tv_try).performClick();
		assertNull(shadowOf(d).getNextStartedActivity());
		Intent page = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("fgname", "BookdetailFragment").putExtra("bookid", "101");
		BookDetailActivity f = Robolectric.buildActivity(BookDetailActivity.class, page).setup().get();
		f.findViewById(R.id.tv_try).performClick();
		assertNull(shadowOf(f).getNextStartedActivity());
	}
}
