/*
 * Tests push messages. After login, the driver's push channel id is uploaded, and a message
 * broadcast raises an offer notification. The offer screen then lets the driver apply for the
 * cargo. applyThrough builds AppDialogActivity from whatever intent reached it and checks the
 * cargo fields in its dialog. It presses apply and checks that the server locked cargo 4004 and
 * created a transport for driver 1001. The second test starts with no user id, so the offer goes
 * through the login screen first.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageReceiverTest extends AppTestBase {
    /**
     * Only the fields the dialog shows and the apply step needs are given; the first test derives
     * a second offer by replacing the id and name.
     */
    private static final String CARGO = "{\"cargoId\":\"4004\",\"startPlaceCity\":\"南京市\",\"startPlaceArea\":\"玄武区\","
            + "\"destinationPlaceCity\":\"杭州市\",\"destinationPlaceArea\":\"西湖区\",\"cargoName\":\"家具\","
            + "\"useDate\":\"2024-06-01\",\"otherReq\":\"轻拿轻放\"}";

    /** Builds the offer screen from the intent, checks its dialog and presses "apply". */
    private static void applyThrough(Intent offer) throws Exception {
        Activity dialogActivity = Robolectric.buildActivity(AppDialogActivity.class, offer).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the cargo name, loading area and destination city are checked against CARGO.
        assertEquals("家具", ((TextView) dialog.findViewById(R.id.tvItemName)).getText().toString());
        assertEquals("玄武区", ((TextView) dialog.findViewById(R.id.tvLoadRegion)).getText().toString());
        assertEquals("杭州市", ((TextView) dialog.findViewById(R.id.tvDumpCity)).getText().toString());
        dialog.findViewById(R.id.btnApply).performClick();
        waitFor(dialogActivity::isFinishing);
        // find looks up a record in the named server collection by key and value.
        assertEquals("locked", find("cargos", "cargoId", "4004").getString("cargoStatus"));
        assertEquals("waitStarted", find("transports", "cargoId", "4004").getString("status"));
        assertEquals("1001", find("transports", "cargoId", "4004").getString("userId"));
    }

    @Test
    public void boundChannelIsUploadedAndOfferNotificationLeadsToApply() throws Exception {
        openMain("13800000001");
        // The channel id must be stored under the driver's user id once the main page is open.
        waitFor(() -> sServer.state().optJSONObject("pushIds").has("1001"));

        // Two offers in a row: the notification opens the newer one.
        Context app = RuntimeEnvironment.getApplication();
        // The 4005 copy, with its own cargo name, is sent first and CARGO last.
        for (String szCargo : new String[] {CARGO.replace("4004", "4005").replace("家具", "日用百货"), CARGO})
            app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra("message_string", szCargo));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first notification is read; applyThrough then requires it to open cargo 4004.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("新的抢单信息", notification.tickerText.toString());
        assertEquals("新的抢单信息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's PendingIntent carries the intent that opens the offer screen.
        applyThrough(shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    public void offerClickedWhileLoggedOutGoesThroughLogin() throws Exception {
        // Clearing the user id before the click broadcast sets up the logged-out case.
        OwnerInfo.getInstance().setUserId("");
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_CLICK).putExtra("custom_content", CARGO));
        shadowOf(Looper.getMainLooper()).idle();
        // With no activity running, the started login screen is recorded on the application.
        Intent loginIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        type(login, R.id.edtAccount, "13800000001");
        type(login, R.id.edtPassword, "123456");
        click(login, R.id.btnLogin);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // After login, the offer screen is expected as the next started activity, carrying the
        // cargo through.
        Intent offer = shadowOf(login).getNextStartedActivity();
        assertEquals(AppDialogActivity.class.getName(), offer.getComponent().getClassName());
        applyThrough(offer);
    }
}
