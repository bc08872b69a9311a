/*
 * Exercises the waybill history opened from the Me tab: paging and refreshing by drag, and editing
 * a consignee on the receipt screen. Failed loads are made by setting OwnerInfo's user id to "0"
 * until the server's 用户不存在 toast appears, and then restoring the id. Each failure is followed by a
 * second drag that succeeds, which checks that the failed load ended and can be run again.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WaybillHistoryActivityTest extends AppTestBase {

    /** Opens the history from the Me tab and waits for its first page. */
    private static WaybillHistoryActivity openHistory(int nFirstPage) {
        MainPageActivity main = openMain("13800000001");
        click(main, R.id.btnMe);
        click(main, R.id.lyWaybillHistory);
        WaybillHistoryActivity history = Robolectric.buildActivity(WaybillHistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits until the adapter holds exactly nFirstPage rows.
        waitFor(() -> list(history).getAdapter().getCount() == nFirstPage);
        return history;
    }

    private static ListView list(WaybillHistoryActivity history) {
        return history.findViewById(R.id.lstvwWaybills);
    }

    /** Scrolls the list to the row, then drags a finger dy pixels over the pull-to-refresh view. */
    private static void drag(WaybillHistoryActivity history, int nRow, float dy) {
        list(history).setSelection(nRow);
        // Idling lets the scroll be applied before the gesture starts.
        shadowOf(Looper.getMainLooper()).idle();
        View pull = history.findViewById(R.id.waybill_history_AbPullToRefreshView);
        long t = SystemClock.uptimeMillis();
        // A downward drag starts at y 100 and an upward one at y 400. Its move and up come 50 ms
        // apart.
        float y = dy > 0 ? 100 : 400;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the transport and opens the receipt screen it starts, once it is filled. */
    private static UploadReceiptActivity openReceipt(WaybillHistoryActivity history, String szTransportCd, String szName) {
        ListView list = list(history);
        int n = 0;
        while (!text(list.getAdapter().getView(n, null, list), R.id.tvWaybillNo).equals(szTransportCd)) n++;
        list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        Intent form = shadowOf(history).getNextStartedActivity();
        UploadReceiptActivity receipt = Robolectric.buildActivity(UploadReceiptActivity.class, form).setup().get();
        // The form counts as open once the consignee's name has loaded from the server.
        waitFor(() -> text(receipt, R.id.edtName).equals(szName));
        return receipt;
    }

    @Test
    public void pagesRefreshesAndUpdatesASignedReceipt() throws Exception {
        // Nine copies of transport 5001, with ids 5101 to 5109 and cargo 4004. The copies are made
        // through a string round trip, so they are new objects separate from 5001. Added to the
        // three seeded transports they make 12: a first page of 10, then 2 more.
        for (int i = 1; i <= 9; i++)
            sServer.state().getJSONArray("transports").put(new JSONObject(find("transports", "transportId", "5001").toString())
                    .put("transportId", "510" + i).put("cargoId", "4004"));
        WaybillHistoryActivity history = openHistory(10);
        ListView list = list(history);
        // The top row's status offers 上传收货人.
        assertEquals("上传收货人", text(list.getAdapter().getView(0, null, list), R.id.tvStatus));

        failOnce(() -> drag(history, 9, -200)); // the failed page is asked for again
        drag(history, 9, -200);
        waitFor(() -> list.getAdapter().getCount() == 12);

        UploadReceiptActivity receipt = openReceipt(history, "HY4002", "陈收货");
        assertEquals("13700000001", text(receipt, R.id.edtPhoneNo));
        type(receipt, R.id.edtName, "陈新收");
        click(receipt, R.id.btnOk);
        // A successful save closes the receipt screen, and the server's consignee 6001 holds the
        // new name.
        waitFor(receipt::isFinishing);
        assertEquals("陈新收", find("consignees", "consigneeId", "6001").getString("consigneeName"));

        failOnce(() -> drag(history, 0, 200)); // a failed refresh ends its dialog and pull
        // No fragment is left on the history screen after the failed refresh.
        assertEquals(0, history.getFragmentManager().getFragments().size());
        list.scrollListBy(200); // rows the list still counts are gone
        drag(history, 0, 200);
        // The refresh brings the list back to a first page of 10.
        waitFor(() -> list.getAdapter().getCount() == 10);
    }

    /** Runs the pull while the server does not know the user, until its failure shows. */
    private static void failOnce(Runnable pull) {
        String szUserId = OwnerInfo.getInstance().getUserId();
        // The server knows no user "0". The real id is restored once the failure toast has shown.
        OwnerInfo.getInstance().setUserId("0");
        ShadowToast.reset();
        pull.run();
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        OwnerInfo.getInstance().setUserId(szUserId);
    }

    @Test
    public void emptyConsigneeIsRefused() throws Exception {
        WaybillHistoryActivity history = openHistory(3);
        UploadReceiptActivity receipt = openReceipt(history, "HY4002", "陈收货");
        // An empty phone is refused with a toast. The screen stays open and the server keeps the
        // old number.
        type(receipt, R.id.edtPhoneNo, "");
        click(receipt, R.id.btnOk);
        assertEquals("请填写姓名和手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(false, receipt.isFinishing());
        assertEquals("13700000001", find("consignees", "consigneeId", "6001").getString("consigneeMobilePhone"));
    }
}
