/*
 * Checks the home tab of the main page. The notice list is filled from the server's notices, and
 * the deliver form posts a cargo that a search then returns. Each test starts from openMain, which
 * logs in the seeded driver. It then reads sServer.state() to compare the screen with what was
 * served or stored. The second test also calls SearchRequest directly with its own RequestResult,
 * to prove the stored cargo is reachable through search.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.http.SearchRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {

    @Test
    public void noticesRollAndTapShowsTitleAndContent() throws Exception {
        MainPageActivity activity = openMain("13800000001");
        ListView notices = activity.findViewById(R.id.lstvwNotice);
        // The list fills asynchronously; three rows are needed because the first three are
        // compared in order with the served notices.
        waitFor(() -> notices.getChildCount() >= 3);
        JSONArray served = sServer.state().getJSONArray("notices");
        for (int i = 0; i < 3; i++)
            assertEquals(served.getJSONObject(i).getString("noticeName"), ((TextView) notices.getChildAt(i)).getText().toString());

        // Tapping the second row must show that notice's content under the fixed dialog title, not
        // the first notice's content.
        notices.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("安全提示", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(served.getJSONObject(1).getString("content"),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void deliverFormPublishesCargoThatSearchFinds() throws Exception {
        MainPageActivity activity = openMain("13800000001");
        click(activity, R.id.btnDeliver);
        type(activity, R.id.edtGoodsName, "钢材");
        type(activity, R.id.edtWeight, "12");
        type(activity, R.id.editLoadPlace, "江苏省.南京市.玄武区");
        type(activity, R.id.edtDumpPlace, "浙江省.杭州市.西湖区");
        click(activity, R.id.edtCarTypes);
        // Car types come from a multi-choice dialog: items 0 and 2 are checked and confirmed, and
        // the field then shows their labels as a bracketed list.
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(0);
        shadowOf(types).clickOnItem(2);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[平板车, 半挂车]", ((TextView) activity.findViewById(R.id.edtCarTypes)).getText().toString());
        click(activity, R.id.edtCarTypes); // a cancelled pick changes nothing
        types = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is checked but the dialog is closed with the negative button; the later carType
        // assertion still expects only items 0 and 2.
        shadowOf(types).clickOnItem(1);
        types.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(activity, R.id.edtEndDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 day 5 is expected back as month 1 day 5,
        // without zero padding.
        picker.updateDate(2030, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        click(activity, R.id.btnDone);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONArray cargos = sServer.state().getJSONArray("cargos");
        // The new cargo is taken as the last entry of the server's cargos array.
        JSONObject cargo = cargos.getJSONObject(cargos.length() - 1);
        assertEquals("钢材", cargo.getString("cargoName"));
        // The stored carType holds codes joined by a comma in pick order, not the labels shown in
        // the field.
        assertEquals("flatcar,semicar", cargo.getString("carType"));
        assertEquals("2030-1-5", cargo.getString("latestDate"));
        // 1001 is the user id of the driver that openMain logs in.
        assertEquals("1001", cargo.getString("createUserId"));

        Map<String, String> params = new HashMap<>();
        // Start and end places are the province.city prefixes of the typed places, URL-encoded by
        // the test itself.
        params.put("startPlace", URLEncoder.encode("江苏省.南京市", "UTF-8"));
        params.put("endPlace", URLEncoder.encode("浙江省.杭州市", "UTF-8"));
        params.put("pagesize", "10");
        params.put("page", "0");
        // A one-element array lets the anonymous callback hand its reply to the waiting lambda.
        JSONObject[] found = new JSONObject[1];
        new SearchRequest().requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) { found[0] = jsonObject; }

            @Override
            public void onFailure(String szValue) { throw new AssertionError(szValue); }
        });
        waitFor(() -> found[0] != null);
        // The new cargo is expected as the first result on page 0.
        assertEquals(cargo.getString("cargoId"),
                found[0].getJSONObject("content").getJSONArray("data").getJSONObject(0).getString("cargoId"));
    }
}
