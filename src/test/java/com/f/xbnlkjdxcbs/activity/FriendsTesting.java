package com.f.xbnlkjdxcbs.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.UserInfo;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.BookServer;

/** The friends tests' steps: the seeded server, a login as the login screen leaves it, screens, rows and waits. */
final class FriendsTesting {
	private static String base;

	private FriendsTesting() {
	}

	static void startServer() throws IOException {
		if (base == null) {
			base = "http://127.0.0.1:" + BookServer.start(0);
		}
		BookServer.reset();
		System.setProperty("app.server", base);
		UserManager.currentUserInfo = new UserInfo();
	}

	static void login(String account) throws IOException {
		try (InputStream in = new URL(base + "/portal/mobile-api/mobileMember/loginIn.do?loginName=" + account + "&passWord=123456").openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			assertTrue(JsonParserUtil.prepareLogin(out.toString("UTF-8"), RuntimeEnvironment.getApplication()));
		}
		UserManager.saveLogin(RuntimeEnvironment.getApplication(), true);
	}

	/** Has the logged-in user post a review of book 101 to the server. */
	static void review(String text) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/portal/mobile-api/comment/addComment.do").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("pubId=101&type=1&parentId=0&starNum=4&content=" + text + "&token=" + UserManager.currentUserInfo.getToken())
					.getBytes(StandardCharsets.UTF_8));
		}
		c.getInputStream().close();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.call());
	}

	/** Lets the replies that are on their way arrive. */
	static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The screen that from started next, built from the Intent it made. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent != null && type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** MainActivity on the friends tab. */
	static MainActivity friendsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getmTabHost().setCurrentTab(2);
		return main;
	}

	/** The list of the friends tab's page i (0 friends, 1 review square, 2 nearby). */
	static ListView page(MainActivity main, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("书友");
		return (ListView) tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)
				.getView().findViewById(R.id.ucflist);
	}

	/** Taps the user centre's row of that title and answers the screen it starts. */
	static <T extends Activity> T userCentre(MainActivity main, String title, Class<T> type) {
		main.getmTabHost().setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag("我的").getView();
		for (int i = 0; i < rows.getCount(); i++) {
			if (title.equals(rows.getItemAtPosition(i))) {
				rows.performItemClick(null, i, i);
			}
		}
		return next(main, type);
	}

	/** The row of the list (headers counted) whose views show text, or null. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (text(v, text) != null) {
				return v;
			}
		}
		return null;
	}

	/** Rows of the list that are neither header nor footer. */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The visible text view under root whose text contains text, or null. */
	static TextView text(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.getVisibility() == View.VISIBLE) {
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

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
