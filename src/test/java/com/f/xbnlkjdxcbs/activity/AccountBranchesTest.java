/*
 * Drives the login, register and lost-password screens against the replacement server, which
 * startServer reseeds before each test, leaving no one logged in. Each step types into fields by
 * id and clicks, then reads the toast. A check the screen makes on the device is read at once
 * through toast(); a refusal that needs the server's reply is read through waitToast. Codes the
 * app holds are taken from BPUtil or, by reflection, from the fragment now in content_frame.
 */
package com.f.xbnlkjdxcbs.activity;

import static com.f.xbnlkjdxcbs.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.os.Bundle;

import com.f.xbnlkjdxcbs.R;
import com.f.xbnlkjdxcbs.fragment.LoginFragment;
import com.f.xbnlkjdxcbs.utils.BPUtil;
import com.f.xbnlkjdxcbs.utils.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.BookServer;

/**
 * The account screens refuse a wrong code, a wrong password, a taken account and an empty or
 * badly formed field (the register screens' phone and mail rules are in AccountInputRulesTest).
 * The fragment twins are reached as the app reaches them, from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBranchesTest {

	@Before
	public void setUp() throws Exception {
		// The tests rely on the seeded accounts such as reader1 and 13800000001 already existing,
		// and on no login being left over.
		startServer();
	}

	private static Activity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Fills the four fields that the phone register screen and its fragment twin share; the
	 * password and its repeat always match, so only the code or the account can decide the
	 * outcome.
	 */
	private static void registerForm(Activity a, String phone, String code) {
		type(a, R.id.et_phone, phone);
		type(a, R.id.et_code, code);
		type(a, R.id.et_pass, "abc123");
		type(a, R.id.et_passagain, "abc123");
	}

	@Test
	public void wrongCodesAreRefused() throws Exception {
		// an SMS code never sent: the server refuses it
		Activity phone = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
		registerForm(phone, "13900000008", "000000");
		click(phone, R.id.registbtn);
		waitToast("注册失败 验证码错误");

		// the image code: refused and drawn anew
		Activity mail = Robolectric.buildActivity(RegisterEmailActivity.class).setup().get();
		// Read before typing, because a wrong entry makes BPUtil draw a new code, and the last
		// check of this part compares against this value.
		String shown = BPUtil.getInstance().getCode();
		type(mail, R.id.et_account, "new.reader@example.com");
		type(mail, R.id.et_pass, "abc123");
		type(mail, R.id.et_passagain, "abc123");
		// Appending x makes the entry differ from the drawn code whatever characters it has.
		type(mail, R.id.et_sign, shown + "x");
		click(mail, R.id.registbtn);
		// Read without waiting, since the image code is compared on the device before any request.
		assertEquals("验证码输入错误", toast());
		assertNotEquals(shown, BPUtil.getInstance().getCode());

		// the lost-password screen compares the SMS code it was sent
		Activity lost = login();
		click(lost, R.id.losepassw);
		type(lost, R.id.et_account, "13800000001");
		click(lost, R.id.btn_get);
		waitToast("发送成功");
		// emsNum holds the code this screen compares with; appending 1 guarantees a mismatch.
		type(lost, R.id.et_phone_sign, field(((LoginActivity) lost).getSupportFragmentManager()
				.findFragmentById(R.id.content_frame), "emsNum") + "1");
		click(lost, R.id.losepassnext);
		assertEquals("手机验证码输入错误", toast());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Activity a = login();
		type(a, R.id.et_account, "reader1");
		type(a, R.id.et_password, "654321");
		click(a, R.id.loginbtn);
		// The refusal comes with the server's reply, so the toast has to be waited for.
		waitToast("用户名或密码错误");
		assertFalse(UserManager.isLogin());
		// A refused login leaves the screen open for another try.
		assertFalse(a.isFinishing());
	}

	@Test
	public void takenAccountsAreRefused() throws Exception {
		Activity a = login();
		click(a, R.id.registerbtn);
		type(a, R.id.et_phone, "13800000001");
		// Asking for a code first makes the fragment hold a real one in its field random, so the
		// refusal can only come from the taken number.
		click(a, R.id.timeButton);
		waitToast("发送成功");
		Object registerPhone = ((LoginActivity) a).getSupportFragmentManager().findFragmentById(R.id.content_frame);
		registerForm(a, "13800000001", field(registerPhone, "random"));
		click(a, R.id.registbtn);
		waitToast("注册失败 该手机号已注册");

		// Switches to the mail form in the same activity; the image code is copied from BPUtil, so
		// only the address can be refused.
		click(a, R.id.email_register);
		type(a, R.id.et_account, "reader2@example.com");
		type(a, R.id.et_sign, BPUtil.getInstance().getCode());
		type(a, R.id.et_pass, "abc123");
		type(a, R.id.et_passagain, "abc123");
		click(a, R.id.registbtn);
		waitToast("注册失败 该邮箱已注册");
		// Neither refusal may log anyone in.
		assertFalse(UserManager.isLogin());
	}

	@Test
	public void emptyOrBadFieldsAreRefusedBeforeAnyRequest() throws Exception {
		Activity a = login();
		// Only the password is filled, so the empty account is the first thing caught.
		type(a, R.id.et_password, "123456");
		click(a, R.id.loginbtn);
		assertEquals("账户名不能为空", toast());
		type(a, R.id.et_account, "reader1");
		type(a, R.id.et_password, "");
		click(a, R.id.loginbtn);
		assertEquals("密码不能为空", toast());

		Activity lost = Robolectric.buildActivity(PhoneLossPassActivity.class).setup().get();
		// Ten digits, one fewer than the seeded 13800000001, fail the format check before any code
		// is requested.
		type(lost, R.id.et_account, "1380000000");
		click(lost, R.id.btn_get);
		assertEquals("手机号格式不正确", toast());

		Activity mail = Robolectric.buildActivity(EmailLossPassActivity.class).setup().get();
		// An address whose domain has no dot is refused by the format check.
		type(mail, R.id.et_email, "reader2@example");
		click(mail, R.id.btn_get_email);
		assertEquals("邮箱号格式不正确", toast());
		type(mail, R.id.et_email, "reader2@example.com");
		// A well-formed address with no code typed is refused at the next step.
		click(mail, R.id.email_next);
		assertEquals("邮箱验证码为空", toast());

		Activity reset = Robolectric.buildActivity(PhoneResetPassActivity.class).setup().get();
		// The repeat field stays empty; the refusal shows that an empty repeat is reported as an
		// empty password.
		type(reset, R.id.et_p, "abc123");
		click(reset, R.id.yes_commit);
		assertEquals("密码不能为空", toast());
	}

	@Test
	public void aPasswordResetAnsweredWhileTheAppIsInTheBackgroundStillLeadsToLogin() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity a = c.get();
		click(a, R.id.losepassw);
		type(a, R.id.et_account, "13800000001");
		click(a, R.id.btn_get);
		waitToast("发送成功");
		// The exact code this time, so the next step opens the new-password form.
		type(a, R.id.et_phone_sign, field(a.getSupportFragmentManager().findFragmentById(R.id.content_frame), "emsNum"));
		click(a, R.id.losepassnext);
		type(a, R.id.et_p, "newpass1");
		type(a, R.id.et_p_a, "newpass1");
		// Pause, saveInstanceState and stop run in the order Android uses when the user leaves the
		// app, all before the lock on BookServer.class is released.
		synchronized (BookServer.class) { // the reply comes once the user has pressed Home
			click(a, R.id.yes_commit);
			c.pause().saveInstanceState(new Bundle()).stop();
		}
		// This toast shows that the reply was handled while the activity was stopped.
		waitToast("密码修改成功");
		// Brings the activity back as returning from Home would; the login fragment must then be
		// the one in content_frame.
		c.restart().start().resume();
		assertEquals(LoginFragment.class, a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
	}

	@Test
	public void theDeviceIdSentAtLoginIsNotTheAddressEveryNewerPhoneReports() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Newer Android versions report 02:00:00:00:00:00 as the MAC address on every phone, so an
		// id built from it would not tell devices apart.
		assertNotEquals("02:00:00:00:00:00", rmkj.lib.utils.RMDeviceUtils.getDeviceUniqueString(a));
	}
}
