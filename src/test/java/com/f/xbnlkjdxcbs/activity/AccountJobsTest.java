/*
 * Walks each account job through screens built by Robolectric, against a local server started
 * before every test through AppTesting. Tests type into fields and click, then wait on
 * UserManager's state, a toast or a finishing screen, and check results on screen and by querying
 * the server directly. UserManager.currentUserInfo is process-wide state that the screens and the
 * assertions share; login() fills it as reader1 for tests that need a session. Codes the server
 * would send by SMS or mail are read from the screen's own fields.
 */
package com.f.xbnlkjdxcbs.activity;

import static com.f.xbnlkjdxcbs.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.entities.ShelfBook;
import com.f.xbnlkjdxcbs.entities.UserInfo;
import com.f.xbnlkjdxcbs.utils.BPUtil;
import com.f.xbnlkjdxcbs.utils.UserLocationManager;
import com.f.xbnlkjdxcbs.utils.UserManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import server.BookServer;

/** The account jobs, each through the app's screens from MainActivity's user centre, against the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() throws Exception {
		// Every screen below talks to the server, so it is started before each test.
		startServer();
	}

	/** Logs in as reader1 through the login screen. */
	private static void login() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_account, "reader1");
		type(a, R.id.et_password, "123456");
		click(a, R.id.loginbtn);
		// The login screen is left open; only UserManager's session is awaited.
		waitFor(UserManager::isLogin);
	}

	@Test
	public void logsInFromTheUserCentreAndAgainAtTheNextStart() throws Exception {
		// Without a session, the profile entry of the user centre leads to the login screen.
		Activity login = userCentre("个人资料", LoginActivity.class);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.et_account, "reader1");
		type(login, R.id.et_password, "123456");
		click(login, R.id.loginbtn);
		waitFor(login::isFinishing);
		// The login screen returns RESULT_OK to its caller when the login succeeds.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("书虫小明", UserManager.currentUserInfo.getUserNick());

		// A blank UserInfo drops the session from memory, so the login at the next start has to
		// come from what was stored.
		UserManager.currentUserInfo = new UserInfo();
		MainActivity main;
		synchronized (BookServer.class) { // the server answers nothing until the screens are up
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			settle();
		}
		waitFor(UserManager::isLogin);
		assertEquals("reader1", UserManager.currentUserInfo.getUserAccount());
		// The main fragment's list reaching one entry shows that the restored session was used
		// after the restart.
		waitFor(() -> fragment(main).getCurrentAdapter().getCount() == 1);
	}

	@Test
	public void registersByPhoneWithTheSmsCodeAndIsLoggedIn() throws Exception {
		Activity settings = userCentre("设置", UserSettingActivity.class);
		click(settings, R.id.ll_zhuce);
		Activity register = next(settings);
		type(register, R.id.et_phone, "13900000009");
		click(register, R.id.timeButton);
		waitToast("发送成功");
		// The screen's own random field holds the SMS code it expects, and it is typed back from
		// there.
		type(register, R.id.et_code, field(register, "random"));
		type(register, R.id.et_pass, "abc123");
		type(register, R.id.et_passagain, "abc123");
		click(register, R.id.registbtn);
		waitFor(register::isFinishing);
		assertEquals("13900000009", UserManager.currentUserInfo.getUserAccount());
		// The account is checked both in memory and through getAccount with the screen's context.
		assertEquals("13900000009", UserManager.getAccount(register));
	}

	@Test
	public void registersByMailWithTheImageCodeAndIsLoggedIn() throws Exception {
		Activity phone = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		click(phone, R.id.email_register);
		Activity register = next(phone);
		type(register, R.id.et_account, "new.reader@example.com");
		// The image code comes from the BPUtil singleton and is upper-cased before it is typed.
		type(register, R.id.et_sign, BPUtil.getInstance().getCode().toUpperCase());
		type(register, R.id.et_pass, "abc123");
		type(register, R.id.et_passagain, "abc123");
		click(register, R.id.registbtn);
		waitFor(register::isFinishing);
		assertEquals("new.reader@example.com", UserManager.currentUserInfo.getUserAccount());
	}

	@Test
	public void showsTheAgreementAndPrivacyPagesThatShipWithTheApp() throws Exception {
		Activity register = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		// Each row holds a view id as a string, the title its page must show and the asset file
		// the page must load.
		String[][] links = {{"" + R.id.tv_user_agreement, "用户协议", "useragreement.htm"},
				{"" + R.id.tv_privacy_policy, "隐私政策", "privacy_policy.html"}};
		for (String[] link : links) {
			click(register, Integer.parseInt(link[0]));
			Activity page = next(register);
			assertEquals(link[1], shown(page, R.id.agree_title));
			WebView web = page.findViewById(R.id.webView1_user);
			assertEquals("file:///android_asset/" + link[2], shadowOf(web).getLastLoadedUrl());
			try (InputStream in = page.getAssets().open(link[2])) {
				// The first two characters of the title must appear in the asset's text, which
				// ties the file to the page's title.
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(link[1].substring(0, 2)));
			}
		}
	}

	@Test
	public void resetsThePasswordByPhoneAndLogsInWithTheNewOne() throws Exception {
		Activity lost = userCentre("找回密码", PhoneLossPassActivity.class);
		type(lost, R.id.et_account, "13800000001");
		click(lost, R.id.btn_get);
		waitToast("发送成功");
		// emsNum is the field holding the code this screen expects.
		type(lost, R.id.et_phone_sign, field(lost, "emsNum"));
		click(lost, R.id.losepassnext);
		Activity reset = next(lost);
		type(reset, R.id.et_p, "newpass1");
		type(reset, R.id.et_p_a, "newpass1");
		click(reset, R.id.yes_commit);
		waitToast("密码修改成功");
		// After a successful reset, the next screen is the login screen, where the new password is
		// tried.
		Activity login = next(reset);
		type(login, R.id.et_account, "13800000001");
		type(login, R.id.et_password, "newpass1");
		click(login, R.id.loginbtn);
		waitFor(UserManager::isLogin);
		// Logging in with the phone number yields reader1's account.
		assertEquals("reader1", UserManager.currentUserInfo.getUserAccount());
	}

	@Test
	public void resetsThePasswordByMail() throws Exception {
		Activity lost = userCentre("找回密码", PhoneLossPassActivity.class);
		click(lost, R.id.email_back);
		Activity mail = next(lost);
		type(mail, R.id.et_email, "reader2@example.com");
		click(mail, R.id.btn_get_email);
		waitToast("发送成功");
		type(mail, R.id.et_email_sign, field(mail, "emsNum"));
		click(mail, R.id.email_next);
		Activity reset = next(mail);
		type(reset, R.id.et_p, "newpass2");
		type(reset, R.id.et_p_a, "newpass2");
		click(reset, R.id.yes_commit);
		waitToast("密码重置成功");
		// Here only the start of the login screen is checked. The new password is then proven by
		// calling the server's login API directly.
		assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		assertTrue(get("/portal/mobile-api/mobileMember/loginIn.do?loginName=reader2@example.com&passWord=newpass2")
				.contains("\"result\":\"1\""));
	}

	@Test
	public void editsTheProfileWithTheSexAndRegionPickers() throws Exception {
		login();
		// In this test the settings screen is reached through the 系统设置 entry, which opens a
		// KindsFragmentActivity.
		Activity settings = userCentre("系统设置", KindsFragmentActivity.class);
		click(settings, R.id.ll_personData);
		Activity profile = next(settings);
		waitFor(() -> "书虫小明".equals(shown(profile, R.id.et_nikename)));
		assertEquals("男", shown(profile, R.id.morf));
		click(profile, R.id.morf);
		// The sex picker is a DialogFragment nested in the content fragment, so it is found among
		// that fragment's child fragments.
		DialogFragment sex = (DialogFragment) ((KindsFragmentActivity) profile).getSupportFragmentManager()
				.findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments().get(0);
		// Pressing the picker's cancel button turns the shown value from 男 to 女, as the next
		// assertion checks.
		sex.getView().findViewById(R.id.cancel).performClick();
		assertEquals("女", shown(profile, R.id.morf));
		click(profile, R.id.tv_choose);
		ArrayList<View> confirm = new ArrayList<>();
		// The region picker's confirm button has no id used here, so it is found by its text among
		// the latest dialog's views.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
		confirm.get(0).performClick();
		assertEquals("北京市北京市海淀区", shown(profile, R.id.tv_choose));
		type(profile, R.id.et_nikename, "小明");
		click(profile, R.id.userdatasave);
		waitToast("保存成功");
		String member = get("/portal/mobile-api/mobileMember/getMemberByName.do?loginName=reader1&token="
				+ UserManager.currentUserInfo.getToken());
		// The server stores the switch to 女 as gender 0.
		assertTrue(member, member.contains("\"nickName\":\"小明\"") && member.contains("\"gender\":\"0\"")
				&& member.contains("\"areaInfo\":\"北京市北京市海淀区\""));
	}

	@Test
	public void changesTheAvatarFromTheGallery() throws Exception {
		login();
		Activity settings = userCentre("设置", UserSettingActivity.class);
		click(settings, R.id.ll_personData);
		Activity profile = next(settings);
		click(profile, R.id.udheadicon);
		AlertDialog sheet = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 1 of the avatar sheet is the choice that starts a GET_CONTENT pick.
		shadowOf(sheet).clickOnItem(1);
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 1200x900 PNG is written to the cache dir and returned as the picked picture's URI.
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The icon URL becoming the path of an existing local file marks the new avatar as taken.
		waitFor(() -> new File(String.valueOf(UserManager.currentUserInfo.getIconUrl())).exists());
		String member = get("/portal/mobile-api/mobileMember/getMemberByName.do?loginName=reader1&token="
				+ UserManager.currentUserInfo.getToken());
		// The server's member record must then hold a path under /avatar/.
		assertTrue(member, member.contains("/avatar/1001-"));
		click(settings, R.id.ll_personData);
		ImageView icon = (ImageView) next(settings).findViewById(R.id.udheadicon);
		waitFor(() -> icon.getDrawable() instanceof GlideDrawable); // the picture, not the default avatar
	}

	@Test
	public void settingsShowAboutAndContactClearTheCacheAndLogOut() throws Exception {
		login();
		// A blank ShelfBook row is saved so that logging out can be seen to empty the table.
		DbUtils.create(RuntimeEnvironment.getApplication()).saveBindingId(new ShelfBook());
		Activity settings = userCentre("设置", UserSettingActivity.class);
		click(settings, R.id.ll_guanyu);
		// The about page and the contact page both show the version.
		assertEquals("1.0.0", shown(next(settings), R.id.version));
		click(settings, R.id.ll_lianxi);
		assertEquals("1.0.0", shown(next(settings), R.id.version));

		click(settings, R.id.ll_huancun);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.now_ok).performClick();
		// The size label reads 0MB once the confirmed clear has finished.
		waitFor(() -> "0MB".equals(shown(settings, R.id.tv_huancunSize)));

		click(settings, R.id.bt_exit);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.now_ok).performClick();
		// Logging out finishes the settings screen, ends the session, leaves the stored account as
		// an empty string and empties the shelf table.
		assertTrue(settings.isFinishing());
		assertFalse(UserManager.isLogin());
		assertEquals("", UserManager.getAccount(settings));
		assertEquals(0, DbUtils.create(settings).findAll(Selector.from(ShelfBook.class)).size());
	}

	@Test
	public void loginScreenKeepsTheDevicePosition() throws Exception {
		// Location permission is granted before the login screen starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity login = userCentre("个人资料", LoginActivity.class);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		shadowOf(login.getSystemService(LocationManager.class)).simulateLocation(here);
		// idle runs pending looper work so that the simulated location is delivered.
		idle();
		Map<String, Object> saved = UserLocationManager.getLocation(login);
		assertEquals("39.9", saved.get("Latitude"));
		// The saved map stores the coordinates as strings, and its longitude key is spelled
		// Lontitude.
		assertEquals("116.4", saved.get("Lontitude"));
	}
}
