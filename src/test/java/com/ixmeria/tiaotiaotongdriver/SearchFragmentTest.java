/*
 * Exercises the search tab of the main page: places are picked through the province and city
 * pickers, a search runs, and the listed cargo names are compared in order. Paging and refresh are
 * driven by synthetic finger drags on the pull view. A drag upward from the bottom loads the next
 * page, and a drag downward at the top refreshes. Server failures are made by taking the cargos
 * array out of the server's state and putting it back after the error toast.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixmeria.tiaotiaotongdriver.model.CityItem;
import com.ixmeria.tiaotiaotongdriver.model.CityManager;
import com.ixmeria.tiaotiaotongdriver.model.SearchItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchFragmentTest extends AppTestBase {

    /** Taps the place row and picks the province, then the city (none for "全国"). */
    private static void pick(Activity activity, int id, String szProvince, String szCity) {
        click(activity, id);
        // The place row starts the province picker, which is built from that intent.
        Intent it = shadowOf(activity).getNextStartedActivity();
        ProvinceActivity province = Robolectric.buildActivity(ProvinceActivity.class, it).setup().get();
        tap(province, szProvince);
        // For 全国 the province picker finishes at once with no city step.
        if (szCity != null) {
            Intent cityIt = shadowOf(province).getNextStartedActivity();
            CityActivity city = Robolectric.buildActivity(CityActivity.class, cityIt).setup().get();
            tap(city, szCity);
            // The city's answer reaches the province picker first, and the province's answer then
            // reaches the search page. Idling the main looper lets the page show it.
            shadowOf(province).receiveResult(cityIt, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        }
        shadowOf(activity).receiveResult(it, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, String szName) {
        ListView list = activity.findViewById(R.id.listView);
        // Waits for more than one row, then taps each row whose region name matches. A name that
        // matches no row taps nothing.
        waitFor(() -> list.getCount() > 1);
        for (int i = 0; i < list.getCount(); i++)
            if (((CityItem) list.getItemAtPosition(i)).getRegionName().equals(szName))
                list.performItemClick(null, i, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            out.add(((SearchItem) list.getItemAtPosition(i)).getCargoName());
        return out;
    }

    /** A finger drag from y to y on the pull view, then lets the load's answer arrive. */
    private static void drag(View view, float from, float to) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Move and up share the down's timestamp, so only the distance and direction of from to to
        // matter.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
        Thread.sleep(1500);
        waitFor(() -> true);
    }

    /** The drag while the server fails on cargo, until its message shows. */
    private static void failedDrag(View pull, float from, float to) throws Exception {
        // The removed array is kept and put back after the error, so later searches see the same
        // cargo.
        Object cargos = sServer.state().remove("cargos");
        // Clearing toasts first keeps an earlier error message from ending the wait at once.
        ShadowToast.reset();
        drag(pull, from, to);
        // With no cargos in the state, the search fails and comes back with the server's
        // internal-error message.
        waitFor(() -> "服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
        sServer.state().put("cargos", cargos);
    }

    private static Activity openSearch() {
        MainPageActivity activity = openMain("13800000001");
        click(activity, R.id.btnSearch);
        return activity;
    }

    @Test
    public void pickedPlacesListMatchingCargo() {
        Activity activity = openSearch();
        pick(activity, R.id.lyLoadPlace, "江苏省", "南京市");
        pick(activity, R.id.lyDumpPlace, "浙江省", "杭州市");
        assertEquals("江苏省.南京市", text(activity, R.id.tvLoadProvince) + "." + text(activity, R.id.tvLoadCity));
        assertEquals("杭州市", text(activity, R.id.tvDumpCity));
        click(activity, R.id.btnDone);
        ListView list = activity.findViewById(R.id.lstvwItems);
        waitFor(() -> list.getCount() > 0);
        // Only 家具 goes from 南京 to 杭州.
        assertEquals(List.of("家具"), names(list));

        pick(activity, R.id.lyDumpPlace, "全国", null);
        // Choosing 全国 empties the city label, so the two labels join into 全国目的地.
        assertEquals("全国目的地", text(activity, R.id.tvDumpProvince) + text(activity, R.id.tvDumpCity));
        click(activity, R.id.btnDone);
        waitFor(() -> list.getCount() > 1);
        assertEquals(List.of("机械配件", "日用百货", "家具"), names(list));
    }

    @Test
    public void pullUpLoadsNextPageUntilRepeatAndPullDownRefreshes() throws Exception {
        // Eleven extra cargos 货0 to 货10, all loading in 南京.
        for (int i = 0; i < 11; i++)
            sServer.state().getJSONArray("cargos").put(new JSONObject().put("cargoId", "90" + i).put("cargoName", "货" + i)
                    .put("loadPlace", "江苏省.南京市.鼓楼区").put("destinationPlace", "上海市.上海市").put("cargoStatus", "pushed"));
        Activity activity = openSearch();
        pick(activity, R.id.lyLoadPlace, "江苏省", "南京市");
        click(activity, R.id.btnDone);
        ListView list = activity.findViewById(R.id.lstvwItems);
        waitFor(() -> list.getCount() > 0);
        // The first load shows 10 rows, newest first: 货10 down to 货1.
        assertEquals(10, list.getCount());

        // A newer cargo shifts the server's pages: the next page repeats the last row shown.
        sServer.state().getJSONArray("cargos").put(new JSONObject().put("cargoId", "999").put("cargoName", "新货")
                .put("loadPlace", "江苏省.南京市").put("destinationPlace", "上海市").put("cargoStatus", "pushed"));
        View pull = activity.findViewById(R.id.search_AbPullToRefreshView);
        // Scrolling to the last row makes the upward drag a load of the next page.
        list.setSelection(9);
        waitFor(() -> list.getLastVisiblePosition() == 9);
        failedDrag(pull, 400, 200); // the failed page is asked for again
        drag(pull, 400, 200);
        // Pages are 10 rows. After 新货 is added, the second page starts at 货1, which is already
        // shown. That repeat is dropped, so 货0 and the three seeded cargos bring the count to 14.
        assertEquals(List.of("货10", "货9", "货8", "货7", "货6", "货5", "货4", "货3", "货2", "货1", "货0", "机械配件", "日用百货", "家具"),
                names(list));
        list.setSelection(13);
        waitFor(() -> list.getLastVisiblePosition() == 13);
        drag(pull, 400, 200);
        // A further pull-up finds no more rows, and the count stays 14.
        assertEquals(14, list.getCount());

        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        failedDrag(pull, 100, 300); // a failed refresh ends its pull
        drag(pull, 100, 300);
        // The refresh replaces the list with the first page of ten, now headed by 新货.
        assertEquals(10, list.getCount());
        assertEquals("新货", names(list).get(0));
    }

    @Test
    public void bothSidesEmptyShowsMessageAndNoOldRows() {
        Activity activity = openSearch();
        pick(activity, R.id.lyLoadPlace, "江苏省", "南京市");
        click(activity, R.id.btnDone);
        waitFor(() -> ((ListView) activity.findViewById(R.id.lstvwItems)).getCount() > 0);
        // Clearing both places and searching must show the message and empty the earlier results.
        click(activity, R.id.btnClear);
        click(activity, R.id.btnDone);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("出发地和目的地不能同时为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lstvwItems)).getCount());
    }

    @Test
    public void provincesThatDoNotParseLeaveTheWholeCountry() throws Exception {
        Activity activity = openSearch();
        // Clearing the cached regions makes the picker fetch them again. Removing 江苏省's zip from
        // the server row makes that answer fail to parse.
        CityManager.getInstance().set(null);
        find("regions", "regionName", "江苏省").remove("zip");
        click(activity, R.id.lyLoadPlace);
        Activity province = Robolectric.buildActivity(ProvinceActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The failed parse leaves a single row in the province list.
        assertEquals(1, ((ListView) province.findViewById(R.id.listView)).getCount());
    }
}
