/*
 * Walks one waybill through the business tab of the main page: departure, signing with or without
 * the consignee form, and payment to the driver's account. openRow waits until the one-row list
 * shows the expected status, taps it and builds the detail screen from the intent the tap started.
 * After each step the test hands RESULT_OK back to the main page before opening the row again, so
 * the next openRow sees the new status.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BusinessFragmentTest extends AppTestBase {

    /** Waits for the business row showing the status label, taps it and opens the detail screen. */
    private static WaybillDetailActivity openRow(MainPageActivity main, String szStatus) {
        ListView list = main.findViewById(R.id.lstvwTraceItem);
        // Waits on both the count and the label, because the list can still show the previous
        // status until its reload answers.
        waitFor(() -> list.getAdapter().getCount() == 1 && text(list.getAdapter().getView(0, null, list), R.id.tvStatus).equals(szStatus));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // getNextStartedActivity also consumes the intent, so a later call sees only newer starts.
        Intent detail = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(WaybillDetailActivity.class, detail).setup().get();
    }

    @Test
    public void departsThenSignsWithConsigneeAndIsPaid() throws Exception {
        MainPageActivity main = openMain("13800000001");
        click(main, R.id.btnTrace);
        WaybillDetailActivity detail = openRow(main, "待发车");
        assertEquals("HY4001", text(detail, R.id.tvWaybillNo));
        assertEquals("1500.00元", text(detail, R.id.tvFee));
        assertEquals("确认发车", text(detail, R.id.btnConfirm));
        click(detail, R.id.btnConfirm);
        // Departure finishes the detail screen once the server accepts it.
        waitFor(detail::isFinishing);
        assertEquals("transporting", find("transports", "transportId", "5003").getString("status"));
        // Plays the detail screen's return to the main page, after which the row is expected as
        // 运输中.
        shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);

        detail = openRow(main, "运输中");
        assertEquals("确认签收", text(detail, R.id.btnConfirm));
        click(detail, R.id.btnConfirm);
        // detail is reassigned, so the lambda needs this effectively final copy.
        WaybillDetailActivity d = detail;
        // With the consignee question on, signing starts the receipt form instead of finishing.
        waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent form = shadowOf(detail).getNextStartedActivity();
        UploadReceiptActivity receipt = Robolectric.buildActivity(UploadReceiptActivity.class, form).setup().get();
        type(receipt, R.id.edtName, "赵收货");
        type(receipt, R.id.edtPhoneNo, "13700000009");
        click(receipt, R.id.btnOk);
        waitFor(receipt::isFinishing);
        assertEquals("signed", find("transports", "transportId", "5003").getString("status"));
        JSONObject consignee = find("consignees", "transportId", "5003");
        assertEquals("赵收货", consignee.getString("consigneeName"));
        assertEquals("13700000009", consignee.getString("consigneeMobilePhone"));
        // Signing also credits the driver's account, checked here as its new availableFunds.
        assertEquals(2500.0, find("accounts", "userId", "1001").getDouble("availableFunds"), 0.001);
        // The form's result reaches the detail screen, which then finishes itself.
        shadowOf(detail).receiveResult(form, Activity.RESULT_OK, null);
        assertEquals(true, detail.isFinishing());
    }

    @Test
    public void signsAtOnceWhenNoConsigneeIsAsked() throws Exception {
        // Both rows are changed before login: "N" switches the consignee form off, and the waybill
        // starts as transporting so the test begins at the signing step.
        find("sysParams", "paramCd", "RECEIVER_INFO_KEY").put("paramValue", "N");
        find("transports", "transportId", "5003").put("status", "transporting");
        MainPageActivity main = openMain("13800000001");
        click(main, R.id.btnTrace);
        WaybillDetailActivity detail = openRow(main, "运输中");
        click(detail, R.id.btnConfirm);
        waitFor(detail::isFinishing);
        // null shows that no receipt form was started.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        assertEquals("signed", find("transports", "transportId", "5003").getString("status"));
        assertEquals(2500.0, find("accounts", "userId", "1001").getDouble("availableFunds"), 0.001);

        // Nothing open is left: the list empties and says so.
        shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        // With its only waybill signed, the reloaded list finds no open business and shows this
        // toast.
        waitFor(() -> "当前没有进行中的业务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) main.findViewById(R.id.lstvwTraceItem)).getCount());
    }
}
