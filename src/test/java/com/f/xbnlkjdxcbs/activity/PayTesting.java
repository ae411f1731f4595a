package com.f.xbnlkjdxcbs.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.UserInfo;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.BookServer;

/** The paying tests' steps: the server, a login as the login screen leaves it, the screens and waits. */
final class PayTesting {
	private static String base;

	private PayTesting() {
	}

	/** The seeded server, and that user logged in as the login screen leaves it. */
	static void login(String account) throws IOException {
		if (base == null) {
			base = "http://127.0.0.1:" + BookServer.start(0);
		}
		BookServer.reset();
		System.setProperty("app.server", base);
		UserManager.currentUserInfo = new UserInfo();
		assertTrue(JsonParserUtil.prepareLogin(get("mobileMember/loginIn", "loginName=" + account + "&passWord=123456"),
				RuntimeEnvironment.getApplication()));
	}

	/** The server's reply to an API call, as the logged-in user where one is. */
	static String get(String name, String query) throws IOException {
		String token = UserManager.currentUserInfo.getToken();
		URL url = new URL(base + "/portal/mobile-api/" + name + ".do?" + query + (token == null ? "" : "&token=" + token));
		try (InputStream in = url.openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	static boolean owns(String pubId) throws IOException {
		return get("mobileMember/getBuyEbook", "loginName=").contains("\"pubId\":\"" + pubId + "\"");
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.call());
	}

	/** The screen that from started last, built from the Intent it made. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent != null && type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The user centre's row of that title, tapped; the screen it starts. */
	static <T extends Activity> T row(String title, Class<T> type) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getmTabHost().setCurrentTabByTag("我的");
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("我的") != null);
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("我的").getView();
		int i = Arrays.asList(main.getResources().getStringArray(R.array.user_centre)).indexOf(title);
		list.performItemClick(null, i, i);
		return next(main, type);
	}

	/** A book's detail page once loaded. */
	static ActivityController<BookDetailManageActivity> detail(String pubId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailManageActivity.class).putExtra("bookid", pubId);
		ActivityController<BookDetailManageActivity> c = Robolectric.buildActivity(BookDetailManageActivity.class, intent).setup();
		TextView buy = c.get().findViewById(R.id.tv_buy);
		waitFor(() -> buy.getText().length() > 0);
		return c;
	}

	/** The order screen that the detail page's buy button opens. */
	static CommitOrderActivity order(BookDetailManageActivity d) {
		d.findViewById(R.id.tv_buy).performClick();
		return next(d, CommitOrderActivity.class);
	}

	/** The order committed and paid by the payment row of that id (the coin row confirmed). */
	static void pay(CommitOrderActivity o, int payment) {
		o.findViewById(R.id.order_commit).performClick();
		popup().findViewById(payment).performClick();
		if (payment == R.id.rl_xnb) {
			ShadowDialog.getLatestDialog().findViewById(R.id.now_ok).performClick();
		}
	}

	static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return w.getContentView();
	}

	static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The shown text view under root whose text contains text, or null. */
	static TextView text(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) {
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
