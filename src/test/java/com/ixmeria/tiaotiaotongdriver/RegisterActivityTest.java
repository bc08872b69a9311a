/*
 * Drives driver registration end to end under Robolectric against the test server in sServer. The
 * login page's new-user link starts page 1. Each page's next started intent is built into the next
 * page by hand, and the same is done for the place pickers and the image picker. Assertions read
 * views, toasts, the server's state arrays and the OwnerInfo singleton, which both tests read and
 * the first test writes. The first test ends by logging in with the new account. The second
 * removes the car-type dictionary and checks that page 1 still moves on.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three registration pages, RegisterActivity -> RegisterSecondActivity -> RegisterThirdActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the picked file
public class RegisterActivityTest extends AppTestBase {
    /** The captcha countdown's Timer outlives the test and reaches its button through a weak reference. */
    private static Activity sKeepPage;

    private static String text(View field) {
        return ((EditText) field).getText().toString();
    }

    /**
     * Returns the newest row of the named state array; a missing or empty array fails with a
     * JSONException instead of giving null.
     */
    private static JSONObject last(String name) throws Exception {
        JSONArray a = sServer.state().getJSONArray(name);
        return a.getJSONObject(a.length() - 1);
    }

    /** Follows the place picker that caller started, tapping rows[level] on each list, and hands back its answer. */
    private static void pickPlace(Activity caller, int level, int... rows) throws Exception {
        // The intent the caller just started tells which picker to build. Its class comes from the
        // component name because each level may start a different activity.
        Intent it = shadowOf(caller).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        // Waits until the list holds row rows[level], so the tap lands on a server row and not on
        // a list that is still empty.
        waitFor(() -> list.getCount() > rows[level]);
        list.performItemClick(null, rows[level], 0);
        // A picker that is not finishing after the tap has started a deeper picker, so the walk
        // recurses one level down. The deeper answer reaches this picker before this picker's own
        // result is read below.
        if (!picker.isFinishing())
            pickPlace(picker, level + 1, rows);
        // Hands back results from the innermost picker outward. By the later assertions, rows
        // 0,0,1 give 江苏省.南京市.玄武区, while 1,0,0 give only 浙江省.杭州市: row 0 of the last list adds no
        // district.
        shadowOf(caller).receiveResult(it, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void newDriverRegistersOnThreePagesThenLogsIn() throws Exception {
        OwnerInfo.getInstance().setStatus(""); // as in a fresh process: nobody logged in yet
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvNewUserReg);
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        RegisterActivity page1 = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        sKeepPage = page1;
        type(page1, R.id.edtPhoneNumber, "13800000009");
        click(page1, R.id.btnCaptcha);
        Button captcha = (Button) page1.findViewById(R.id.btnCaptcha);
        // The button's text turns into a count followed by 秒 while the countdown runs, and the
        // button stays disabled until it ends.
        waitFor(() -> captcha.getText().toString().matches("[0-9]+秒"));
        assertFalse(captcha.isEnabled());
        // The code is read from the server's record for this phone, as if taken from the SMS.
        type(page1, R.id.edtCaptcha, sServer.lastCaptcha("13800000009"));
        type(page1, R.id.edtNewPassword, "abc123");
        // abc124 differs from abc123, so Next must show the mismatch toast and start no page.
        type(page1, R.id.edtConfirmPassword, "abc124");
        click(page1, R.id.btnNext);
        assertEquals("密码不匹配", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page1).getNextStartedActivity());
        type(page1, R.id.edtConfirmPassword, "abc123");
        type(page1, R.id.edtCorpName, "赵新");
        type(page1, R.id.edtLicenseNo, "320102199001010000");
        type(page1, R.id.edtCarNo, "苏A99999");
        type(page1, R.id.edtCarLength, "9.6");
        type(page1, R.id.edtCapacity, "12");
        type(page1, R.id.edtOidCost, "20");
        // Each failed try dismisses its empty dialog, so the next click opens a fresh one that
        // reflects the loaded dictionary.
        waitFor(() -> { // the picker lists the car types once the dictionary has arrived
            click(page1, R.id.lyCarTypeSelector);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d.getListView().getCount() > 0)
                return true;
            d.dismiss();
            return false;
        });
        AlertDialog carTypes = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[] {"厢式车", "平板车", "高拦车", "半挂车"}, shadowOf(carTypes).getItems());
        // Item 1 is 平板车. The field shows the choice in brackets, and the server later stores it as
        // flatcar.
        shadowOf(carTypes).clickOnItem(1);
        carTypes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[平板车]", text(page1.findViewById(R.id.edtCarType)));
        click(page1, R.id.lyCarTypeSelector); // a cancelled pick keeps 平板车
        carTypes = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(carTypes).clickOnItem(3);
        // Ticking item 3 and then pressing Cancel must leave the earlier choice in place.
        carTypes.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(page1, R.id.edtInsuranceDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and the field reads ...-03-05.
        date.updateDate(2026, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-03-05", text(page1.findViewById(R.id.edtInsuranceDate)));
        // With matching passwords and every field filled, Next now starts page 2.
        click(page1, R.id.btnNext);

        RegisterSecondActivity page2 = Robolectric.buildActivity(RegisterSecondActivity.class,
                shadowOf(page1).getNextStartedActivity()).setup().get();
        type(page2, R.id.edtWhole, "2500");
        type(page2, R.id.edtPerTon, "180");
        type(page2, R.id.edtPerCube, "70");
        type(page2, R.id.edtPerKm, "4");
        View row = ((ListView) page2.findViewById(R.id.lstvwRoute)).getChildAt(0);
        // performClick returns true only when a click listener ran, so this proves the start field
        // opens the picker.
        assertTrue(row.findViewById(R.id.edtStart).performClick());
        pickPlace(page2, 0, 0, 0, 1);
        assertTrue(row.findViewById(R.id.edtEnd).performClick());
        pickPlace(page2, 0, 1, 0, 0);
        assertEquals("江苏省.南京市.玄武区", text(row.findViewById(R.id.edtStart)));
        assertEquals("浙江省.杭州市", text(row.findViewById(R.id.edtEnd)));
        click(page2, R.id.btnSave);
        // Peeking leaves the intent in place for getNextStartedActivity when page 3 is built.
        waitFor(() -> shadowOf(page2).peekNextStartedActivity() != null);
        // Save stores both rows at once. The user is a driver in status invalid, and the user's
        // vehicleId points at the new vehicle.
        JSONObject user = last("users"), vehicle = last("vehicles");
        assertEquals("13800000009 abc123 赵新 driver invalid", user.getString("mobilePhone") + " " + user.getString("password")
                + " " + user.getString("userName") + " " + user.getString("userType") + " " + user.getString("status"));
        assertEquals(user.getString("vehicleId"), vehicle.getString("vehicleId"));
        // Page 1's fields and page 2's four prices all land on the one vehicle row, with the car
        // type stored as its code.
        assertEquals("苏A99999 flatcar 9.6 12 20 2026-03-05 2500 180 70 4", String.join(" ", vehicle.getString("licensePlateNo"),
                vehicle.getString("carType"), vehicle.getString("bodyLength"), vehicle.getString("loadWeight"),
                vehicle.getString("oilConsumption"), vehicle.getString("insPayDate"), vehicle.getString("charteredPrice"),
                vehicle.getString("perTonPrice"), vehicle.getString("perCubicPrice"), vehicle.getString("perKmPrice")));

        RegisterThirdActivity page3 = Robolectric.buildActivity(RegisterThirdActivity.class,
                shadowOf(page2).getNextStartedActivity()).setup().get();
        click(page3, R.id.imgIdFront);
        Intent pick = shadowOf(page3).getNextStartedActivity();
        // The ID-front slot asks for a picture with ACTION_PICK. The test answers with a temporary
        // PNG file holding the embedded bytes.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = File.createTempFile("idfront", ".png");
        byte[] bytes = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        Files.write(png.toPath(), bytes);
        shadowOf(page3).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ImageView slot = (ImageView) page3.findViewById(R.id.imgIdFront);
        // Comparing constant states tells whether the slot still shows the placeholder drawable.
        Object placeholder = page3.getDrawable(R.drawable.img_idcard_box).getConstantState();
        assertNotEquals(placeholder, slot.getDrawable().getConstantState());
        click(page3, R.id.btnUploadIdFront);
        waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject image = last("images");
        // The uploaded image is tied to the vehicle's id with fileType 1, and its size equals the
        // number of bytes sent.
        assertEquals(vehicle.getString("vehicleId") + " 1 " + bytes.length, image.getString("businessId") + " "
                + image.getString("fileType") + " " + image.getInt("size"));
        click(page3, R.id.btnRemoveIdFront);
        // Removing the picture restores the placeholder.
        assertEquals(placeholder, slot.getDrawable().getConstantState());

        // A cancelled result back to login stands for leaving the registration pages. The new
        // phone and password then log in, reach the main page and set OwnerInfo's user id.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_CANCELED, null);
        type(login, R.id.edtAccount, "13800000009");
        type(login, R.id.edtPassword, "abc123");
        click(login, R.id.btnLogin);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainPageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.getString("userId"), OwnerInfo.getInstance().getUserId());
    }

    @Test
    public void withoutCarTypesPickerIsEmptyAndNextGoesOn() {
        // The app reports the failure as a dictionary parse error.
        sServer.state().remove("sysDics"); // the dictionary fails
        RegisterActivity page1 = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(() -> "系统字典解析错误".equals(ShadowToast.getTextOfLatestToast()));
        click(page1, R.id.lyCarTypeSelector);
        // OK on the empty list checks nothing, so the car type stays "".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No field is filled. Both password fields are empty and so match, and Next still starts
        // page 2.
        click(page1, R.id.btnNext);
        assertEquals("", OwnerInfo.getInstance().getCarType());
        assertEquals(RegisterSecondActivity.class.getName(), shadowOf(page1).getNextStartedActivity().getComponent().getClassName());
    }
}
