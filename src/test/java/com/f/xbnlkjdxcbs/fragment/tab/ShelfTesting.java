package com.f.xbnlkjdxcbs.fragment.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.activity.MainActivity;
import com.f.xbnlkjdxcbs.entities.DownloadInfo;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.entities.UserInfo;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.f.xbnlkjdxcbs.wig.GridViewWithHeaderAndFooter;
import com.lidroid.xutils.http.HttpHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.BookServer;

/** The shelf tests' steps: the server, a login as the login screen leaves it, the shelf tab and waits. */
final class ShelfTesting {
	static String base;

	private ShelfTesting() {
	}

	static void startServer() throws IOException {
		base = "http://127.0.0.1:" + BookServer.start(0);
		System.setProperty("app.server", base);
		UserManager.currentUserInfo = new UserInfo();
	}

	static String get(String pathAndQuery) throws IOException {
		try (InputStream in = new URL(base + pathAndQuery).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	static void login(String account) throws IOException {
		String reply = get("/portal/mobile-api/mobileMember/loginIn.do?loginName=" + account + "&passWord=123456");
		assertTrue(JsonParserUtil.prepareLogin(reply, RuntimeEnvironment.getApplication()));
	}

	/** MainActivity on its first tab, once the shelf has merged the server's list. */
	static MainActivity shelf(int books) throws Exception {
		final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> fragment(a).getCurrentAdapter().getCount() == books && cells(a) == books);
		return a;
	}

	static BookShelfFragment fragment(MainActivity a) {
		return (BookShelfFragment) a.getSupportFragmentManager().findFragmentByTag("书架");
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.call());
	}

	static GridViewWithHeaderAndFooter grid(MainActivity a) {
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
	static View row(MainActivity a, String name) {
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

	static ShelfBook book(MainActivity a, String name) {
		BaseAdapter books = fragment(a).getCurrentAdapter();
		for (int i = 0; i < books.getCount(); i++) {
			if (name.equals(((ShelfBook) books.getItem(i)).getBookName())) {
				return (ShelfBook) books.getItem(i);
			}
		}
		throw new AssertionError("no book " + name);
	}

	/** Taps the book (confirming a download off Wi-Fi) and waits until its download has ended. */
	static DownloadInfo download(MainActivity a, String name) throws Exception {
		row(a, name).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		if (ask != null && ask.isShowing()) {
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		final ShelfBook book = book(a, name);
		waitFor(() -> book.getDownloadinfo() != null && (book.getDownloadinfo().getState() == HttpHandler.State.SUCCESS
				|| book.getDownloadinfo().getState() == HttpHandler.State.FAILURE));
		return book.getDownloadinfo();
	}

	/** The reader that the last tap started, with its book. */
	static ShelfBook reader(MainActivity a, Class<?> screen) {
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(257, started.requestCode);
		return started.intent.getParcelableExtra("activity_book_key");
	}

	/** The text view among the window's views that shows exactly text, or null. */
	static TextView text(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = text(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
