/*
 * Exercises the login screen against the test server. The first test logs in the seeded driver
 * with the remember box ticked. It checks that the main page is started and that OwnerInfo holds
 * the driver's ids and name, then opens a fresh login screen to see the saved phone, password and
 * box state. The second test sends a wrong password and then an account the server refuses for the
 * driver app. It checks that each ends in exactly one toast, with no screen started.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void seededDriverReachesMainPageAndIsRemembered() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edtAccount, "13800000001");
        type(activity, R.id.edtPassword, "123456");
        // One click ticks the box; the second login screen must show it ticked again.
        activity.findViewById(R.id.cbRemeberPassword).performClick();
        click(activity, R.id.btnLogin);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        // OwnerInfo.getInstance() is expected to hold the logged-in driver's user id, vehicle id
        // and name once login succeeds.
        assertEquals("1001", OwnerInfo.getInstance().getUserId());
        assertEquals("2001", OwnerInfo.getInstance().getVehicleId());
        assertEquals("张建国", OwnerInfo.getInstance().getUserName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.edtAccount)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.edtPassword)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.cbRemeberPassword)).isChecked());
    }

    @Test
    public void refusedLoginsShowMessageAndStay() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edtAccount, "13800000001");
        type(activity, R.id.edtPassword, "bad");
        click(activity, R.id.btnLogin);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.edtAccount, "13900000001");
        type(activity, R.id.edtPassword, "123456");
        click(activity, R.id.btnLogin);
        // The count, not the text, shows that the second refusal's toast has appeared.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        Thread.sleep(300); // room for a stray owner request
        // Runs any late callbacks, so a further request after the refusal would add a toast and
        // break the count of 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该帐号不能登录司机端", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // The dialog shown during login must be closed again after a refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
