/*
 * Tests the membership screen and its pay screen against the seeded driver accounts. openFromMe
 * reaches any screen behind a Me-tab row and is also used by MoneyActivityTest. pay picks an
 * option, follows the quote to MemberFeePayActivity and presses pay, returning once a toast
 * appears. The tests then read the server's userMembers and accounts to see whether level, expiry
 * and funds changed.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MemberActivityTest extends AppTestBase {

    /** Logs in on the login screen, opens the Me tab of the main page and taps the row. */
    static <T extends Activity> T openFromMe(String szPhone, int nRowId, Class<T> cls) {
        MainPageActivity main = openMain(szPhone);
        click(main, R.id.btnMe);
        // Waiting for the level label makes sure the Me tab has loaded before a row is tapped.
        waitFor(() -> main.findViewById(R.id.tvMemberLevel).getVisibility() == View.VISIBLE);
        click(main, nRowId);
        return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Picks an option, presses OK, opens the pay screen with the quote and presses pay. */
    private static MemberFeePayActivity pay(MemberActivity member, int nOption) {
        click(member, nOption);
        click(member, R.id.btnOk);
        waitFor(() -> shadowOf(member).peekNextStartedActivity() != null);
        MemberFeePayActivity pay = Robolectric.buildActivity(MemberFeePayActivity.class,
                shadowOf(member).getNextStartedActivity()).setup().get();
        waitFor(() -> !text(pay, R.id.tvTotal).isEmpty());
        // Toasts from earlier screens are cleared, so the wait below ends only on the pay reply.
        ShadowToast.reset();
        click(pay, R.id.btnPay);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return pay;
    }

    @Test
    public void upgradeToLevel3PaysFromFunds() throws Exception {
        MemberActivity member = openFromMe("13800000001", R.id.lyMember, MemberActivity.class);
        waitFor(() -> !text(member, R.id.tvDesc2).isEmpty());
        assertEquals("您当前为 普通会员，接单手续费比例：5%", text(member, R.id.tvDescription));
        assertEquals("有效期：2024-01-01 ~ 2027-12-31", text(member, R.id.tvPeriod));
        assertEquals("支付200.00元，成为中级会员", text(member, R.id.tvDesc1));
        assertEquals("支付500.00元，成为高级会员", text(member, R.id.tvDesc2));

        // rbtn2 is the 500.00 option; with 1000.00 available the pay screen shows a fee of 0.00,
        // and paying leaves 500.
        MemberFeePayActivity pay = pay(member, R.id.rbtn2);
        assertEquals("500.00 1000.00 0.00", text(pay, R.id.tvTotal) + " " + text(pay, R.id.tvAvailable)
                + " " + text(pay, R.id.tvFee));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        JSONObject state = sServer.state();
        // The first userMembers entry belongs to this driver, and memberId 3 is the level bought.
        assertEquals("3", state.getJSONArray("userMembers").getJSONObject(0).getString("memberId"));
        assertEquals(500, state.getJSONArray("accounts").getJSONObject(0).getInt("availableFunds"));
    }

    @Test
    public void level2ExtendsPeriod() throws Exception {
        // um is the object stored in the server state itself, so its expiryDate can be read again
        // after paying.
        JSONObject um = sServer.state().getJSONArray("userMembers").getJSONObject(0);
        um.put("memberId", "2");
        JSONArray members = sServer.state().getJSONArray("members"); // level 3 listed before level 2
        // Rebuilding the members array in reverse checks that the screen does not rely on the
        // order levels are listed in.
        sServer.state().put("members", new JSONArray().put(members.get(2)).put(members.get(1)).put(members.get(0)));
        MemberActivity member = openFromMe("13800000001", R.id.lyMember, MemberActivity.class);
        // At level 2 the first option extends the current membership instead of upgrading it.
        assertEquals("支付200.00元，立即延长", text(member, R.id.tvDesc1));
        waitFor(() -> !text(member, R.id.tvDesc2).isEmpty());
        assertEquals("支付500.00元，成为高级会员", text(member, R.id.tvDesc2));

        pay(member, R.id.rbtn1);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The extension moves expiry one year past the end shown before, and paying 200 from 1000
        // leaves 800.
        assertEquals("2028-12-31", um.getString("expiryDate"));
        assertEquals(800, sServer.state().getJSONArray("accounts").getJSONObject(0).getInt("availableFunds"));
    }

    @Test
    public void shortFundsShowServerMessage() throws Exception {
        // The second seeded driver cannot cover the 200.00 option, so the server's refusal text is
        // shown.
        MemberActivity member = openFromMe("13800000002", R.id.lyMember, MemberActivity.class);
        waitFor(() -> !text(member, R.id.tvDesc1).isEmpty());
        MemberFeePayActivity pay = pay(member, R.id.rbtn1);
        assertEquals("200.00", text(pay, R.id.tvFee));
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        // Index 1 holds the second driver's membership, which must stay at 1 after the refused
        // payment.
        assertEquals("1", sServer.state().getJSONArray("userMembers").getJSONObject(1).getString("memberId"));
    }
}
