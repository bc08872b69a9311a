/*
 * Drives the password-reset screen under Robolectric against the test server that AppTestBase
 * holds as sServer. The first test starts at the login screen's forgot link. It requests a
 * captcha, resets the password, and logs in again with the new one. The second test checks that
 * mismatched passwords are caught on the device and nothing reaches the server. seededPassword
 * reads the stored password back from the server state, so each test can tell whether the server
 * was changed.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ForgotPasswordActivityTest extends AppTestBase {

    /**
     * Index 0 is the account both tests use; its seeded password is 123456, as the second test
     * asserts.
     */
    private static String seededPassword() throws Exception {
        return sServer.state().getJSONArray("users").getJSONObject(0).getString("password");
    }

    @Test
    public void captchaResetsPasswordAndNewOneLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvForgotPassword);
        Intent toForgot = shadowOf(login).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, toForgot).setup().get();
        type(forgot, R.id.edtPhoneNumber, "13800000001");
        click(forgot, R.id.btnCaptcha);
        Button captcha = (Button) forgot.findViewById(R.id.btnCaptcha);
        // After a captcha request the button turns into a countdown label of digits followed by 秒,
        // and it must be disabled while counting.
        waitFor(() -> captcha.getText().toString().matches("[0-9]+秒"));
        assertFalse(captcha.isEnabled());

        // The captcha is taken from the server's record for this phone, not from anything shown on
        // screen.
        type(forgot, R.id.edtCaptcha, sServer.lastCaptcha("13800000001"));
        type(forgot, R.id.edtNewPassword, "654321");
        type(forgot, R.id.edtConfirmPassword, "654321");
        click(forgot, R.id.btnOk);
        waitFor(forgot::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", seededPassword());

        // Delivers a cancelled result for the intent the login screen started, closing that
        // request before the new password is typed in.
        shadowOf(login).receiveResult(toForgot, Activity.RESULT_CANCELED, null);
        type(login, R.id.edtAccount, "13800000001");
        type(login, R.id.edtPassword, "654321");
        click(login, R.id.btnLogin);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainPageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void differentPasswordsShowMessageAndSendNothing() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.edtPhoneNumber, "13800000001");
        type(forgot, R.id.edtCaptcha, "000000");
        type(forgot, R.id.edtNewPassword, "654321");
        type(forgot, R.id.edtConfirmPassword, "654320");
        click(forgot, R.id.btnOk);
        Thread.sleep(300); // room for a reply, were anything sent
        // Idling the main looper runs any reply that arrived during the sleep, so a stray request
        // would add a second toast and fail the count of 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("密码不匹配", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(forgot.isFinishing());
        assertEquals("123456", seededPassword());
    }
}
