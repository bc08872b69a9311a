/*
 * Checks bottom-tab navigation on the main page and its double-back exit. assertTab reads the
 * fragment in fragment_content and the selected state of every tab button. It uses TABS and SHOWN
 * as parallel arrays indexed by tab. The second test recreates the activity and checks that tab
 * clicks still swap fragments afterwards.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainPageActivityTest extends AppTestBase {
    /**
     * TABS[i] must show SHOWN[i], so both arrays have to stay in the same order.
     */
    private static final int[] TABS = {R.id.btnHome, R.id.btnSearch, R.id.btnTrace, R.id.btnMe};
    private static final Class<?>[] SHOWN = {HomeFragment.class, SearchFragment.class, BusinessFragment.class,
            MeFragment.class};

    private static void assertTab(MainPageActivity activity, int nIndex) {
        assertEquals(SHOWN[nIndex], activity.getFragmentManager().findFragmentById(R.id.fragment_content).getClass());
        // Exactly one tab, the one whose fragment is shown, may be selected.
        for (int i = 0; i < TABS.length; i++)
            assertEquals(i == nIndex, activity.findViewById(TABS[i]).isSelected());
    }

    @Test
    public void tabsSwapFragmentsAndBackTwiceLeaves() throws Exception {
        MainPageActivity activity = openMain("13800000001");
        assertTab(activity, 0);
        // Visits every other tab and ends on home again, so each switch is checked once.
        for (int nIndex : new int[]{1, 2, 3, 0}) {
            click(activity, TABS[nIndex]);
            assertTab(activity, nIndex);
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A second back after more than 2s only warns again.
        Thread.sleep(2100);
        // Clearing the recorded toasts makes the next assertion prove that a new toast was shown.
        ShadowToast.reset();
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // This third back comes well within 2s of the second, so it finishes the activity.
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsStillSwapAfterRecreate() {
        LoginActivity login = logIn("13800000001");
        ActivityController<MainPageActivity> main = Robolectric.buildActivity(MainPageActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().recreate();
        click(main.get(), TABS[1]);
        assertTab(main.get(), 1);
    }
}
