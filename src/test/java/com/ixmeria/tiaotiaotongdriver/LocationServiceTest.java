/*
 * Checks that the location service started by the main page stores each position fix on the server
 * under the driver's user id. The test builds the service from the intent the main page started.
 * It feeds one GPS fix through Robolectric's shadow LocationManager and waits for sServer.state()
 * to hold a locations entry for 1001.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.ixmeria.tiaotiaotongdriver.service.LocationService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationServiceTest extends AppTestBase {

    @Test
    public void eachFixIsStoredForTheDriver() throws Exception {
        MainPageActivity main = openMain("13800000001");
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, started).create();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(118.7969);
        fix.setLatitude(32.0603);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        waitFor(() -> sServer.state().optJSONObject("locations").has("1001"));
        JSONObject latest = sServer.state().getJSONObject("locations").getJSONObject("1001");
        // Coordinates must come back equal to within 1e-9 degrees, so no rounding is tolerated on
        // the way.
        assertEquals(118.7969, latest.getDouble("longitude"), 1e-9);
        assertEquals(32.0603, latest.getDouble("latitude"), 1e-9);
    }
}
