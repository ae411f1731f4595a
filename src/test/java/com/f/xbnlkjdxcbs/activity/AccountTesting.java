package com.f.xbnlkjdxcbs.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.UserInfo;
import com.f.xbnlkjdxcbs.utils.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.BookServer;

/** The account tests' steps: the server, the user-centre rows, typing and tapping on the top screen, waits. */
final class AccountTesting {
	static String base;

	private AccountTesting() {
	}

	static void startServer() throws IOException {
		if (base == null) {
			base = "http://127.0.0.1:" + BookServer.start(0);
		}
		BookServer.reset();
		System.setProperty("app.server", base);
		UserManager.currentUserInfo = new UserInfo();
	}

	/** A reply of the server, asked directly (to see what a screen left there). */
	static String get(String pathAndQuery) throws IOException {
		try (InputStream in = new URL(base + pathAndQuery).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	/** MainActivity's user centre: taps the row of that title and opens the screen it starts. */
	static Activity row(String title) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getmTabHost().setCurrentTabByTag("我的");
		idle();
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("我的").getView();
		int position = Arrays.asList(main.getResources().getStringArray(R.array.user_centre)).indexOf(title);
		list.performItemClick(null, position, position);
		return next(main);
	}

	/** The screen that a starts next, opened with the Intent a built. */
	static Activity next(Activity a) throws Exception {
		Intent intent = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** Logs in as reader1 through the login screen. */
	static void login() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_account, "reader1");
		type(a, R.id.et_password, "123456");
		click(a, R.id.loginbtn);
		waitFor(UserManager::isLogin);
	}

	/** The top screen: the last fragment a fragment host shows, or the activity's window. */
	static View screen(Activity a) {
		if (a instanceof KindsFragmentActivity) {
			return ((KindsFragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
		}
		return a.getWindow().getDecorView();
	}

	static void type(Activity a, int id, String text) {
		((TextView) screen(a).findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) screen(a).findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		screen(a).findViewById(id).performClick();
		idle();
	}

	static String field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (String) f.get(o);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(toast()));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, 50 ms of its clock a step, until done (at most about 6 s). */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue("timed out (last toast: " + toast() + ")", done.call());
	}
}
