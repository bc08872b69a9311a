/*
 * Exercises the route tab of MyInfoActivity against the test server: listing the stored routes,
 * adding a row filled through the place pickers, and deleting or sending rows. A second test
 * leaves the tab while the route list is failing and checks that nothing is shown. A third saves
 * the prices. pickPlace first walks down the pickers, building each one from the intent the one
 * before it started. It then returns every result from the deepest picker up to the caller.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixmeria.tiaotiaotongdriver.http.RequestManager;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RouteFragmentTest extends AppTestBase {

    /**
     * Follows the place picker that the caller just started (Province -> City -> District, by
     * list position) and hands its answer back to the caller.
     */
    private static void pickPlace(Activity caller, int... positions) {
        Activity from = caller;
        Intent[] started = new Intent[positions.length];
        Activity[] pickers = new Activity[positions.length];
        // Level i always uses the i-th class, so positions can hold at most three entries.
        Class<?>[] kinds = {ProvinceActivity.class, CityActivity.class, DistrictActivity.class};
        for (int i = 0; i < positions.length; i++) {
            started[i] = shadowOf(from).getNextStartedActivity();
            pickers[i] = (Activity) Robolectric.buildActivity((Class<Activity>) kinds[i], started[i]).setup().get();
            ListView lv = (ListView) pickers[i].findViewById(R.id.listView);
            int n = positions[i];
            waitFor(() -> lv.getCount() > n + 1); // the server's rows have come
            lv.performItemClick(null, n, 0);
            from = pickers[i];
        }
        // Results travel innermost first. Each picker therefore holds its child's answer before
        // its own result is passed up to its parent.
        for (int i = positions.length - 1; i >= 0; i--) {
            ShadowActivity picker = shadowOf(pickers[i]);
            shadowOf(i == 0 ? caller : pickers[i - 1]).receiveResult(started[i], picker.getResultCode(), picker.getResultIntent());
        }
    }

    /**
     * getChildAt counts only the rows laid out on screen, so row is a child index and matches the
     * adapter position only while the list is not scrolled.
     */
    private static TextView rowView(ListView lv, int row, int id) {
        return (TextView) lv.getChildAt(row).findViewById(id);
    }

    @Test
    public void listsRoutesAddsPickedOneAndDeletes() throws Exception {
        logIn("13800000001");
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        click(activity, R.id.lyRouteInfo);
        // This driver has two stored routes.
        waitFor(() -> ((ListView) activity.findViewById(R.id.lstvwRoute)).getCount() == 2);
        click(activity, R.id.lyBasicInfo); // back on the tab, the rows from before are loaded again
        activity.findViewById(R.id.lyRouteInfo).performClick();
        // Running the pending transaction right away attaches the route fragment before the list
        // is read.
        activity.getFragmentManager().executePendingTransactions();
        ListView lv = (ListView) activity.findViewById(R.id.lstvwRoute);
        lv.layout(0, 0, 480, 800); // a frame lays the list out before the reply
        waitFor(() -> lv.getCount() == 2);
        assertEquals("浙江省.杭州市", rowView(lv, 0, R.id.edtEnd).getText().toString());

        // Add appends an unsent row after the two stored ones, at child index 2.
        click(activity, R.id.btnAdd);
        rowView(lv, 2, R.id.edtStart).performClick();
        // Row 0 of the district list adds no district, so 0,0,0 gives 江苏省.南京市 and 1,0,1 gives
        // 浙江省.杭州市.西湖区.
        pickPlace(activity, 0, 0, 0);
        rowView(lv, 2, R.id.edtEnd).performClick();
        pickPlace(activity, 1, 0, 1);
        assertEquals("江苏省.南京市", rowView(lv, 2, R.id.edtStart).getText().toString());
        assertEquals("浙江省.杭州市.西湖区", rowView(lv, 2, R.id.edtEnd).getText().toString());

        rowView(lv, 0, R.id.btnRemove).performClick(); // a stored route above the unsent row goes
        waitFor(() -> lv.getCount() == 2);
        JSONArray routes = sServer.state().getJSONArray("routes");
        // 3002 is now first on the server, so the deleted row was the first stored route.
        assertEquals("3002", routes.getJSONObject(0).getString("vehicleRouteId"));
        // The unsent row moves up to index 1, keeping its picks, and stays editable.
        assertEquals("浙江省.杭州市.西湖区", rowView(lv, 1, R.id.edtEnd).getText().toString());
        assertTrue(rowView(lv, 1, R.id.edtEnd).isEnabled());
        rowView(lv, 1, R.id.btnRemove).performClick();
        // On the unsent row the button sends the route. Its label turns to 删除 once the route is
        // stored, and the server then holds two routes.
        waitFor(() -> rowView(lv, 1, R.id.btnRemove).getText().toString().equals("删除"));
        assertEquals(2, routes.length());
        assertEquals("浙江省.杭州市.西湖区", routes.getJSONObject(1).getString("destinationPlace"));
    }

    @Test
    public void leavingBeforeAFailedRouteListShowsNothing() throws Exception {
        logIn("13800000002");
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        sServer.state().remove("routes"); // the route list fails
        boolean[] answered = { false };
        // Marks when any request to a URL containing /routes finishes; |= keeps the flag set once
        // it is true.
        RequestQueue.RequestFinishedListener<Object> listener = r -> answered[0] |= r.getUrl().contains("/routes");
        RequestManager.getRequestQueue().addRequestFinishedListener(listener);
        activity.findViewById(R.id.lyRouteInfo).performClick();
        activity.getFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.lyBasicInfo).performClick(); // the user leaves before the answer
        activity.getFragmentManager().executePendingTransactions();
        waitFor(() -> answered[0]);
        // The listener is removed so it does not go on counting later requests on the same queue.
        RequestManager.getRequestQueue().removeRequestFinishedListener(listener);
        // The reply reached a fragment that had already been left, and no error toast shows.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void uncertifiedDriverSavesPrices() throws Exception {
        logIn("13800000002");
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        click(activity, R.id.lyRouteInfo);
        // This driver's seeded whole-vehicle price is 1500.
        assertEquals("1500", ((EditText) activity.findViewById(R.id.edtWhole)).getText().toString());
        type(activity, R.id.edtWhole, "1800");
        type(activity, R.id.edtPerKm, "4.5");
        click(activity, R.id.btnSave);
        waitFor(() -> "价格更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1800", sServer.state().getJSONArray("vehicles").getJSONObject(1).getString("charteredPrice"));
        assertEquals("4.5", sServer.state().getJSONArray("vehicles").getJSONObject(1).getString("perKmPrice"));
        // A successful save also updates the cached OwnerInfo, not only the vehicle row on the
        // server.
        assertEquals("1800", OwnerInfo.getInstance().getCharteredPrice());
    }
}
