/*
 * Tests the basic-info tab of MyInfoActivity against the in-process backend: filling from the
 * login, the car-type picker, saving, and the read-only form of a certified driver. Each test logs
 * in before opening the activity so it shows that driver, and checks a save by reading the
 * server's state rows directly.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BasicInfoFragmentTest extends AppTestBase {

    @Test
    public void uncertifiedDriverPicksCarTypeAndSavesForm() throws Exception {
        logIn("13800000002");
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // The car type appears only after the dictionary request answers, so the test waits for it
        // before checking any field.
        waitFor(() -> !text(activity, R.id.edtCarType).isEmpty());
        assertEquals("王小明", text(activity, R.id.edtName));
        assertEquals("浙A67890", text(activity, R.id.edtCarId));
        assertEquals("[高拦车]", text(activity, R.id.edtCarType));

        // Back from another tab, the picker still lists the dictionary once.
        click(activity, R.id.lyRouteInfo);
        click(activity, R.id.lyBasicInfo);
        waitFor(() -> !text(activity, R.id.edtCarType).isEmpty());
        click(activity, R.id.rlCarType);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // Four is the seed dictionary's size; a second load on returning to the tab would raise
        // the count.
        assertEquals(4, list.getCount());
        // Position 1 selects the second entry, which the positive button applies; the field shows
        // its display name, while the save below stores the code "flatcar".
        list.performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[平板车]", text(activity, R.id.edtCarType));
        click(activity, R.id.rlCarType); // a cancelled pick keeps 平板车
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 3, 3);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        type(activity, R.id.edtName, "王大明");
        type(activity, R.id.edtCarLoadWeight, "10");
        click(activity, R.id.btnSave);
        waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        // Index 2 of users and index 1 of vehicles are this driver's rows in the seed data.
        JSONObject user = sServer.state().getJSONArray("users").getJSONObject(2);
        JSONObject vehicle = sServer.state().getJSONArray("vehicles").getJSONObject(1);
        assertEquals("王大明", user.getString("userName"));
        // Saving changed details moves the driver back to "auditing".
        assertEquals("auditing", user.getString("status"));
        assertEquals("flatcar", vehicle.getString("carType"));
        assertEquals("10", vehicle.getString("loadWeight"));
    }

    @Test
    public void withoutCarTypesPickerIsEmptyAndSaveKeepsTheType() throws Exception {
        logIn("13800000002");
        // Removing the table before the activity opens makes its dictionary request fail, so the
        // picker has no entries and its OK button changes nothing.
        sServer.state().remove("sysDics"); // the dictionary fails
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        waitFor(() -> "系统字典解析错误".equals(ShadowToast.getTextOfLatestToast()));
        click(activity, R.id.rlCarType);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(activity, R.id.btnSave);
        waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        // The save keeps the car type loaded from the server, "highcar".
        assertEquals("highcar", sServer.state().getJSONArray("vehicles").getJSONObject(1).getString("carType"));
    }

    @Test
    public void certifiedDriverSeesFormReadOnly() {
        // 13800000001 is a certified driver, so the form checked below is read-only: fields
        // disabled, the picker row and the save button hidden, and no save can be sent.
        logIn("13800000001");
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("张建国", text(activity, R.id.edtName));
        assertFalse(activity.findViewById(R.id.edtName).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.rlCarType).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnSave).getVisibility());
    }
}
