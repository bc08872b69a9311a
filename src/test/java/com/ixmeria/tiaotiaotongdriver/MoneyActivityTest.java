/*
 * Tests the account screen: balance figures, the transaction list with its three filter rows,
 * pull-to-refresh and load-more, then the withdraw and charge screens. row renders a list entry as
 * its remark and amount, so a whole line can be compared in one assert. drag simulates a finger on
 * the pull-to-refresh view. addRecord appends transactions for driver 1001 straight into the
 * server state, so a refresh has something new to fetch.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixmeria.tiaotiaotongdriver.model.MoneyRecordItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.ixmeria.tiaotiaotongdriver.MemberActivityTest.openFromMe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MoneyActivityTest extends AppTestBase {

    private static String row(ListView list, int i) {
        // The text comes from the adapter's MoneyRecordItem, not from the drawn row.
        MoneyRecordItem item = (MoneyRecordItem) list.getAdapter().getItem(i);
        return item.getRemark() + " " + item.getAmount();
    }

    /** A finger drag from y0 over dy pixels on the pull-to-refresh view, in small moves. */
    private static void drag(View view, float y0, float dy) {
        // All events share one down time; the moves are 10ms apart and the up event comes at
        // 300ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        // Twenty equal steps: for a dy of 1500, each move is 75 pixels beyond the last.
        for (int i = 1; i <= 20; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, y0 + dy * i / 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y0 + dy, 0));
        // Runs whatever the gesture posted to the main thread before the caller starts waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addRecord(String szRemark) throws Exception {
        // Each record also uses its remark as its id, so the nine added records have distinct ids.
        sServer.state().getJSONArray("transactions").put(new JSONObject().put("id", szRemark).put("userId", "1001")
                .put("createDate", "2024-05-01 10:00:00").put("remark", szRemark).put("amount", 100).put("transactionType", "0"));
    }

    @Test
    public void balanceTabsRefreshAndLoadMore() throws Exception {
        MoneyActivity money = openFromMe("13800000001", R.id.lyAccountMoney, MoneyActivity.class);
        ListView list = money.findViewById(R.id.lstvwMoneyRecord);
        waitFor(() -> list.getAdapter().getCount() == 3 && !text(money, R.id.tvTotal).isEmpty());
        // Seeded funds: a total of 2000 is 1000 available plus 1000 frozen.
        assertEquals("￥2000.00 ￥1000.00 ￥1000.00", text(money, R.id.tvTotal) + " "
                + text(money, R.id.tvAvailable) + " " + text(money, R.id.tvFrozen));
        // The withdraw row filters to one record, the recharge row to two, and the transaction row
        // shows all three again.
        click(money, R.id.lyWithdraw);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("提现 -1000.00", row(list, 0));
        click(money, R.id.lyRecharge);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("运费收入 YD5002 800.00", row(list, 0));
        click(money, R.id.lyTransaction);
        waitFor(() -> list.getAdapter().getCount() == 3);

        for (int i = 0; i < 9; i++)
            addRecord("充值 " + i);
        View pull = money.findViewById(R.id.money_AbPullToRefreshView);
        // Pulling down from near the top refreshes: 3 seeded plus 9 added makes 12 records, but
        // only 10 arrive, with the last-added one first.
        drag(pull, 5, 1500);
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("充值 8 100.00", row(list, 0));
        // Dragging up from lower in the view loads the next page, adding the last 2, so the oldest
        // seeded record lands at index 11.
        drag(pull, 140, -1500);
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("运费收入 YD5001 1200.00", row(list, 11));
    }

    @Test
    public void withdrawMovesFundsAndListsRecord() throws Exception {
        MoneyActivity money = openFromMe("13800000001", R.id.lyAccountMoney, MoneyActivity.class);
        ListView list = money.findViewById(R.id.lstvwMoneyRecord);
        waitFor(() -> list.getAdapter().getCount() == 3 && !text(money, R.id.tvAvailable).isEmpty());
        click(money, R.id.btnWithdraw);
        Intent intent = shadowOf(money).getNextStartedActivity();
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        assertEquals("￥1000.00", text(withdraw, R.id.tvAvailable));

        // One cent over the 1000.00 available must be refused on the device, and the screen stays
        // open.
        type(withdraw, R.id.edtAmount, "1000.01");
        click(withdraw, R.id.btnOk);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("提现金额超过可用余额", ShadowToast.getTextOfLatestToast());
        assertFalse(withdraw.isFinishing());

        type(withdraw, R.id.edtAmount, "300");
        click(withdraw, R.id.btnOk);
        waitFor(withdraw::isFinishing);
        // Hands the withdraw screen's result code back to the money screen, which then reloads the
        // balance and the list.
        shadowOf(money).receiveResult(intent, shadowOf(withdraw).getResultCode(), null);
        // Withdrawing 300 moves it from available to frozen: 1000 minus 300 is 700, 1000 plus 300
        // is 1300, and the list gains a fourth record.
        waitFor(() -> text(money, R.id.tvAvailable).equals("￥700.00") && list.getAdapter().getCount() == 4);
        assertEquals("￥1300.00", text(money, R.id.tvFrozen));
        assertEquals("提现 -300.00", row(list, 0));
        JSONObject account = sServer.state().getJSONArray("accounts").getJSONObject(0);
        assertEquals(1300, account.getInt("frozenFunds"));
    }

    @Test
    public void chargeGoesToPaymentAndFails() throws Exception {
        MoneyActivity money = openFromMe("13800000001", R.id.lyAccountMoney, MoneyActivity.class);
        click(money, R.id.btnChargeNow);
        Activity charge = Robolectric.buildActivity(ChargeActivity.class,
                shadowOf(money).getNextStartedActivity()).setup().get();
        type(charge, R.id.edtAmount, "100");
        click(charge, R.id.btnOk);
        // Charging is expected to fail in this setup, and the charge screen must stay open.
        waitFor(() -> "充值失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(charge.isFinishing());
        JSONArray tx = sServer.state().getJSONArray("transactions");
        // Only the three seeded transactions remain, so a failed charge records nothing.
        assertEquals(3, tx.length());
    }
}
