/*
 * Drives the phone and mail register screens offline, filling their fields, pressing the register
 * button and reading the latest toast to tell which check stopped the form. Each test pairs a
 * refused value with an accepted one, and the accepted one is recognised by the toast of a later
 * check.
 */
package com.f.xbnlkjdxcbs.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.f.xbnlkjdxcbs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The input rules of the register screens (Util.mobileMumVerify, passWordVerify,
 * mailAddressVerify), each refused and accepted, seen by the toast that the screen's own checks
 * show. Accepted input is stopped by the next check, and the network is off, so nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInputRulesTest {

    @Before
    public void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is cleared before each test builds its screen, so every screen
        // sees no connection from the start.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Takes view id and text in alternating pairs, with ids as decimal strings. An odd-length
     * array throws on the last id. It returns whatever toast is latest, so a click that shows no
     * toast returns an earlier one.
     */
    private static String submit(Activity a, String... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) a.findViewById(Integer.parseInt(idsAndTexts[i]))).setText(idsAndTexts[i + 1]);
        }
        a.findViewById(R.id.registbtn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String[] phoneForm(String phone, String pass, String again) {
        // The ids become strings here only to fit submit's String varargs, and submit parses them
        // back. The code field is always 1234.
        return new String[]{"" + R.id.et_phone, phone, "" + R.id.et_code, "1234",
                "" + R.id.et_pass, pass, "" + R.id.et_passagain, again};
    }

    @Test
    public void phoneNumberIsElevenDigitsFromThirteenToNineteen() {
        Activity a = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        // Both numbers have eleven digits. 12812345678 starts with 12 and is refused. 13812345678
        // passes, so the differing passwords stop the form.
        assertEquals("手机格式不正确", submit(a, phoneForm("12812345678", "abc123", "abc123")));
        assertEquals("两次输入密码不一致", submit(a, phoneForm("13812345678", "abc123", "abc124")));
    }

    @Test
    public void passwordIsSixToTwelveLettersOrDigits() {
        Activity a = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        // The underscore makes abc_12 refused. Abc123456789 has twelve letters and digits, the
        // upper bound, so it passes and the mismatch check fires next.
        assertEquals("密码格式不符,6-12位数字或者字母", submit(a, phoneForm("13812345678", "abc_12", "abc_12")));
        assertEquals("两次输入密码不一致", submit(a, phoneForm("13812345678", "Abc123456789", "x")));
    }

    @Test
    public void mailAddressNeedsNameAtDomainDotTld() {
        Activity a = Robolectric.buildActivity(RegisterEmailActivity.class).setup().get();
        // The address has no dot after the domain. With .com added it passes, and the empty
        // password field stops the form.
        assertEquals("邮箱格式不正确", submit(a, "" + R.id.et_account, "reader@example"));
        assertEquals("密码不能为空", submit(a, "" + R.id.et_account, "reader@example.com"));
    }
}
