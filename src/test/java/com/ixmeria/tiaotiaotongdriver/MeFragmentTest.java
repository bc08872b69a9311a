/*
 * Checks the Me tab. Once member data arrives, it must show the membership level and the
 * certification status, and each of five rows must start its own screen. ids and screens are
 * parallel arrays, with the last row leading back to LoginActivity.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MeFragmentTest extends AppTestBase {

    @Test
    public void showsCertificationAndMemberLevelAndOpensEachEntry() {
        MainPageActivity main = openMain("13800000001");
        click(main, R.id.btnMe);
        TextView tvLevel = (TextView) main.findViewById(R.id.tvMemberLevel);
        // Visibility of the level label marks that the member data has been shown.
        waitFor(() -> tvLevel.getVisibility() == View.VISIBLE);
        assertEquals("普通会员", tvLevel.getText().toString());
        assertEquals("已认证", ((TextView) main.findViewById(R.id.tvCertifiedStatus)).getText().toString());

        int[] ids = {R.id.lyMyInfo, R.id.lyMember, R.id.lyAccountMoney, R.id.lyWaybillHistory, R.id.lyExit};
        Class<?>[] screens = {MyInfoActivity.class, MemberActivity.class, MoneyActivity.class,
                WaybillHistoryActivity.class, LoginActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
