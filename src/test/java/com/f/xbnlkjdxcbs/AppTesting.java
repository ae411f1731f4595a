package com.f.xbnlkjdxcbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.activity.BookDetailManageActivity;
import com.f.xbnlkjdxcbs.activity.CommitOrderActivity;
import com.f.xbnlkjdxcbs.activity.CommentDetailActivity;
import com.f.xbnlkjdxcbs.activity.KindsFragmentActivity;
import com.f.xbnlkjdxcbs.activity.MainActivity;
import com.f.xbnlkjdxcbs.entities.DownloadInfo;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.entities.UserInfo;
import com.f.xbnlkjdxcbs.fragment.tab.BookShelfFragment;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.wig.GridViewWithHeaderAndFooter;
import com.lidroid.xutils.http.HttpHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.BookServer;

/**
 * The tests' steps: the replacement server and a login on it, screens, rows, texts and waits;
 * then the steps of the paying, friends and shelf tests.
 */
public final class AppTesting {
	/** The replacement server's address. */
	public static String base;

	private AppTesting() {
	}

	/** The server (started once, its data seeded afresh each time), app.server pointing at it, and no one logged in. */
	public static void startServer() throws IOException {
		base = "http://127.0.0.1:" + BookServer.start(0);
		System.setProperty("app.server", base);
		UserManager.currentUserInfo = new UserInfo();
	}

	/** The reply to a GET of that address. */
	public static String fetch(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}

	/** The server's reply (to see what a screen left there). */
	public static String get(String pathAndQuery) throws IOException {
		return fetch(base + pathAndQuery);
	}

	/** The server's reply to an API call, as the logged-in user where one is. */
	public static String get(String name, String query) throws IOException {
		String token = UserManager.currentUserInfo.getToken();
		return get("/portal/mobile-api/" + name + ".do?" + query + (token == null ? "" : "&token=" + token));
	}

	/** Leaves that user logged in as the login screen does: the server's loginIn reply through the app's parser, then saved. */
	public static void login(String account) throws IOException {
		assertTrue(JsonParserUtil.prepareLogin(get("mobileMember/loginIn", "loginName=" + account + "&passWord=123456"),
				RuntimeEnvironment.getApplication()));
		UserManager.saveLogin(RuntimeEnvironment.getApplication(), true);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One step: 10 ms for the replies on their way, then 20 ms of the main looper's clock. */
	private static void step() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper step by step until done (at most about 5 s). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			step();
		}
		assertTrue("timed out (last toast: " + toast() + ")", done.call());
	}

	/** Lets the replies that are on their way arrive. */
	public static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			step();
		}
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	/** The screen that from started last, built from the Intent it made. */
	public static Activity next(Activity from) throws ClassNotFoundException {
		String name = shadowOf(from).peekNextStartedActivity().getComponent().getClassName();
		return next(from, Class.forName(name).asSubclass(Activity.class));
	}

	/** The screen of that type that from started last, built from the Intent it made. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the user centre's row of that title and answers the screen it starts. */
	public static <T extends Activity> T userCentre(MainActivity main, String title, Class<T> type) {
		main.getmTabHost().setCurrentTabByTag("我的");
		idle();
		ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag("我的").getView();
		int i = Arrays.asList(main.getResources().getStringArray(R.array.user_centre)).indexOf(title);
		rows.performItemClick(null, i, i);
		return next(main, type);
	}

	/** The same from a MainActivity just started. */
	public static <T extends Activity> T userCentre(String title, Class<T> type) {
		return userCentre(Robolectric.buildActivity(MainActivity.class).setup().get(), title, type);
	}

	/** A book's detail page once loaded. */
	public static ActivityController<BookDetailManageActivity> detail(String pubId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailManageActivity.class).putExtra("bookid", pubId);
		ActivityController<BookDetailManageActivity> c = Robolectric.buildActivity(BookDetailManageActivity.class, intent).setup();
		waitFor(() -> shown(c.get(), R.id.bookname).length() > 0 && shown(c.get(), R.id.tv_buy).length() > 0);
		settle(); // onCreate and onResume each ask for the detail: both replies in
		return c;
	}

	/** The top screen: the last fragment a fragment host shows, or the activity's window. */
	private static View screen(Activity a) {
		if (a instanceof KindsFragmentActivity) {
			return ((KindsFragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		}
		return a.getWindow().getDecorView();
	}

	public static String shown(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String shown(Activity a, int id) {
		return shown(screen(a), id);
	}

	public static void type(Activity a, int id, String text) {
		((TextView) screen(a).findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		screen(a).findViewById(id).performClick();
		idle();
	}

	/** The visible text view under root (its parents visible up to root) whose text contains text, or null. */
	public static TextView text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView t = text(((ViewGroup) root).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The row of the list (headers counted) whose views show text, or null. */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (text(v, text) != null) {
				return v;
			}
		}
		return null;
	}

	/** Rows of the list that are neither header nor footer. */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static String field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (String) f.get(o);
	}

	public static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return w.getContentView();
	}

	// Paying

	public static boolean owns(String pubId) throws IOException {
		return get("mobileMember/getBuyEbook", "loginName=").contains("\"pubId\":\"" + pubId + "\"");
	}

	/** The order screen that the detail page's buy button opens. */
	public static CommitOrderActivity order(BookDetailManageActivity d) {
		d.findViewById(R.id.tv_buy).performClick();
		return next(d, CommitOrderActivity.class);
	}

	/** The order committed and paid by the payment row of that id (the coin row confirmed). */
	public static void pay(CommitOrderActivity o, int payment) {
		o.findViewById(R.id.order_commit).performClick();
		popup().findViewById(payment).performClick();
		if (payment == R.id.rl_xnb) {
			ShadowDialog.getLatestDialog().findViewById(R.id.now_ok).performClick();
		}
	}

	// Friends

	/** Has the logged-in user post a review of book 101 to the server. */
	public static void review(String text) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/portal/mobile-api/comment/addComment.do").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("pubId=101&type=1&parentId=0&starNum=4&content=" + text + "&token=" + UserManager.currentUserInfo.getToken())
					.getBytes(StandardCharsets.UTF_8));
		}
		c.getInputStream().close();
	}

	/** MainActivity on the friends tab. */
	public static MainActivity friendsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getmTabHost().setCurrentTab(2);
		return main;
	}

	/** The list of the friends tab's page i (0 friends, 1 review square, 2 nearby). */
	public static ListView page(MainActivity main, int i) {
		idle();
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("书友");
		return (ListView) tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)
				.getView().findViewById(R.id.ucflist);
	}

	/** The review whose row on the friends tab's first page shows text, opened with a tap. */
	public static CommentDetailActivity openReview(String text) throws Exception {
		MainActivity main = friendsTab();
		waitFor(() -> row(page(main, 0), text) != null);
		row(page(main, 0), text).findViewById(R.id.comment_itembg).performClick();
		return next(main, CommentDetailActivity.class);
	}

	// Shelf

	/** MainActivity on its first tab, once the shelf has merged the server's list. */
	public static MainActivity shelf(int books) throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> fragment(a).getCurrentAdapter().getCount() == books && cells(a) == books);
		return a;
	}

	public static BookShelfFragment fragment(MainActivity a) {
		return (BookShelfFragment) a.getSupportFragmentManager().findFragmentByTag("书架");
	}

	private static GridViewWithHeaderAndFooter grid(MainActivity a) {
		return (GridViewWithHeaderAndFooter) a.findViewById(R.id.bookshelf_grid);
	}

	private static int cells(MainActivity a) {
		int n = 0;
		for (int i = 0; i < grid(a).getChildCount(); i++) {
			View v = grid(a).getChildAt(i);
			n += v.findViewById(R.id.bookshelfitembg) != null || v.findViewById(R.id.bookshelflistitembg) != null ? 1 : 0;
		}
		return n;
	}

	/** The grid cell or list row that shows the book of that name. */
	public static View row(MainActivity a, String name) {
		for (int i = 0; i < grid(a).getChildCount(); i++) {
			View v = grid(a).getChildAt(i);
			TextView t = v.findViewById(R.id.textview_bookname);
			t = t != null ? t : (TextView) v.findViewById(R.id.textview_booknamel);
			if (t != null && name.contentEquals(t.getText())) {
				View r = v.findViewById(R.id.bookshelfitembg);
				return r != null ? r : v.findViewById(R.id.bookshelflistitembg);
			}
		}
		throw new AssertionError("no book " + name);
	}

	public static ShelfBook book(MainActivity a, String name) {
		BaseAdapter books = fragment(a).getCurrentAdapter();
		for (int i = 0; i < books.getCount(); i++) {
			if (name.equals(((ShelfBook) books.getItem(i)).getBookName())) {
				return (ShelfBook) books.getItem(i);
			}
		}
		throw new AssertionError("no book " + name);
	}

	/** Taps the book (confirming a download off Wi-Fi) and waits until its download has ended. */
	public static DownloadInfo download(MainActivity a, String name) throws Exception {
		row(a, name).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		if (ask != null && ask.isShowing()) {
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		final ShelfBook book = book(a, name);
		waitFor(() -> book.getDownloadinfo() != null && (book.getDownloadinfo().getState() == HttpHandler.State.SUCCESS
				|| book.getDownloadinfo().getState() == HttpHandler.State.FAILURE));
		return book.getDownloadinfo();
	}

	/** The reader that the last tap started, with its book. */
	public static ShelfBook reader(MainActivity a, Class<?> screen) {
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(257, started.requestCode);
		return started.intent.getParcelableExtra("activity_book_key");
	}
}
