package com.f.xbnlkjdxcbs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.BookServer;

/**
 * The program's start (not one of the tests): the replacement server, then the manifest's application
 * and the launcher under Robolectric; prints the texts of the first screen's visible views.
 * mvn -q test -Dtest=AppStart [-Dlauncher=org.readium.sdk.android.launcher.MainActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		if (System.getProperty("app.server") == null && System.getenv("APP_SERVER") == null) {
			System.setProperty("app.server", "http://127.0.0.1:" + BookServer.start(0));
		}
		Class<? extends Activity> launcher = Class.forName(System.getProperty("launcher", MainActivity.class.getName()))
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher).setup().get();
		for (int i = 0; i < 300; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("== " + launcher.getName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
