package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;
import com.ixmeria.tiaotiaotongdriver.http.RequestManager;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started in-process on the port
 * that defines.Constants names and reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = BackendServer.start(8080);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void resetServer() {
        sServer.reset();
        RequestManager.init(RuntimeEnvironment.getApplication());
    }

    /** Lets Volley's answers reach the main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in on the login screen, which fills OwnerInfo from the server, and returns that screen. */
    protected static LoginActivity logIn(String szPhone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtAccount, szPhone);
        type(login, R.id.edtPassword, "123456");
        click(login, R.id.btnLogin);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** Logs in and opens the main page that the login starts. */
    protected static MainPageActivity openMain(String szPhone) {
        LoginActivity login = logIn(szPhone);
        return Robolectric.buildActivity(MainPageActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The server's row of the table whose key holds the value, or null. */
    protected static JSONObject find(String szTable, String szKey, String szValue) throws Exception {
        JSONArray rows = sServer.state().getJSONArray(szTable);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(szKey).equals(szValue))
                return rows.getJSONObject(i);
        }
        return null;
    }

    protected static void type(Activity activity, int id, String szText) {
        ((EditText) activity.findViewById(id)).setText(szText);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
