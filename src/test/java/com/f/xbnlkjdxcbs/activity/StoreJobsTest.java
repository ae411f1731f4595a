package com.f.xbnlkjdxcbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.fragment.tab.BookStoreFragment;
import com.f.xbnlkjdxcbs.utils.JsonParserUtil;
import com.f.xbnlkjdxcbs.utils.UserManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.BookServer;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		base = "http://127.0.0.1:" + BookServer.start(0);
		System.setProperty("app.server", base);
	}

	@AfterClass
	public static void stopServer() {
		BookServer.stop();
	}

	@Before
	public void fresh() throws Exception {
		BookServer.reset();
		UserManager.currentUserInfo.clean();
	}

	static void login(String name) throws Exception {
		try (InputStream in = new URL(base + "/portal/mobile-api/mobileMember/loginIn.do?loginName=" + name + "&passWord=123456").openStream()) {
			assertTrue(JsonParserUtil.prepareLogin(new String(in.readAllBytes(), StandardCharsets.UTF_8), RuntimeEnvironment.getApplication()));
		}
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void storeOpensDetail() throws Exception {
		login("reader1");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.getmTabHost().setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		BookStoreFragment store = (BookStoreFragment) main.getSupportFragmentManager().findFragmentByTag("书城");
		WebView web = (WebView) store.getView().findViewById(R.id.webview);
		System.out.println("URL " + shadowOf(web).getLastLoadedUrl());
		Object bridge = shadowOf(web).getJavascriptInterface("androidJsInterface");
		bridge.getClass().getMethod("sendToAndroid", String.class).invoke(bridge, "{\"bookid\":\"101\"}");
		Intent intent = shadowOf(main).getNextStartedActivity();
		final BookDetailManageActivity detail = Robolectric.buildActivity(BookDetailManageActivity.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.bookname).length() > 0);
		System.out.println(text(detail, R.id.bookname) + " / " + text(detail, R.id.tv_buy) + " / " + text(detail, R.id.tv_add_to_shop));
		detail.findViewById(R.id.tv_add_to_shop).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " / " + text(detail, R.id.tv_add_to_shop));
	}
}
