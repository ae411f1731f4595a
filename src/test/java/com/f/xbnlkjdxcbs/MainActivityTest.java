/*
 * Checks the main screen under Robolectric without the replacement server. It verifies that the
 * four tabs carry their titles in order with the shelf selected first. It also verifies that, with
 * no one logged in, each user-centre row leads to the login screen except the settings, system
 * settings and password-reset rows. Each test first sets UserManager.currentUserInfo to an empty
 * UserInfo, so it starts logged out whatever an earlier test left in that static field.
 */
package com.f.xbnlkjdxcbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.f.xbnlkjdxcbs.activity.LoginActivity;
import com.f.xbnlkjdxcbs.activity.MainActivity;
import com.f.xbnlkjdxcbs.app.BaseApplication;
import com.f.xbnlkjdxcbs.entities.UserInfo;
import com.f.xbnlkjdxcbs.utils.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithTheTabs() {
		UserManager.currentUserInfo = new UserInfo();
		// Confirms that the manifest's application class was created, so the app's own start-up
		// ran before the activity is built.
		assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The tab views exist only because RealTabHost lets the real TabHost run; Robolectric's
		// own shadow adds no tab views.
		TabWidget tabs = activity.getmTabHost().getTabWidget();
		String[] titles = {"书架", "书城", "书友", "我的"};
		assertEquals(titles.length, tabs.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(titles[i], title.getText().toString());
		}
		assertEquals("书架", activity.getmTabHost().getCurrentTabTag());
	}

	@Test
	public void theUserCentreAsksForALoginFirstSaveForTheSettingsAndThePasswordReset() {
		UserManager.currentUserInfo = new UserInfo();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.getmTabHost().setCurrentTabByTag("我的");
		// Idled so that pending work from the tab switch runs before the fragment's view is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) main.getSupportFragmentManager().findFragmentByTag("我的").getView();
		List<String> open = Arrays.asList("设置", "系统设置", "找回密码");
		for (int i = 0; i < rows.getCount(); i++) {
			// getNextStartedActivity also removes the Intent it returns, so each pass reads only
			// the screen its own row started.
			rows.performItemClick(null, i, i);
			String screen = shadowOf(main).getNextStartedActivity().getComponent().getClassName();
			// An equivalence check with the row's text as the message: a row outside the open list
			// must go to LoginActivity, and a listed row must go elsewhere.
			assertEquals(rows.getItemAtPosition(i).toString(), !open.contains(rows.getItemAtPosition(i)), screen.equals(LoginActivity.class.getName()));
		}
	}
}
