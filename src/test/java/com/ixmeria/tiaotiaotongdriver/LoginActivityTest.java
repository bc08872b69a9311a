package com.ixmeria.tiaotiaotongdriver;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void opensWithFieldsAndButtons() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull((EditText) activity.findViewById(R.id.edtAccount));
        assertNotNull((EditText) activity.findViewById(R.id.edtPassword));
        assertNotNull((CheckBox) activity.findViewById(R.id.cbRemeberPassword));
        assertNotNull((Button) activity.findViewById(R.id.btnLogin));
        assertNotNull(activity.findViewById(R.id.tvForgotPassword));
        assertNotNull(activity.findViewById(R.id.tvNewUserReg));
    }

    @Test
    public void seededDriverReachesMainPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edtAccount, "13800000001");
        type(activity, R.id.edtPassword, "123456");
        click(activity, R.id.btnLogin);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", OwnerInfo.getInstance().getUserId());
        assertEquals("2001", OwnerInfo.getInstance().getVehicleId());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.edtAccount, "13800000001");
        type(activity, R.id.edtPassword, "bad");
        click(activity, R.id.btnLogin);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
