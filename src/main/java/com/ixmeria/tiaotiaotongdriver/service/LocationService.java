/*
 * While the service is started, listens to the GPS and network providers and posts each new
 * position, with the user id OwnerInfo holds at that moment, to the upload request. The listener
 * is registered in onCreate and removed in onDestroy, so uploads stop with the service. Both
 * providers feed the same listener, so a device with both can send two fixes within one interval.
 */
package com.ixmeria.tiaotiaotongdriver.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.http.UploadLocationRequest;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads every location fix of the GPS and network providers for the logged-in owner, while the
 * service lives. The permissions are granted at install, as the app targets API 22.
 */
public class LocationService extends Service {
    /**
     * Minimum gap between updates from one provider, 60 × 1000 = 60,000 ms; the minimum distance
     * passed with it is 0, so an update needs no movement.
     */
    private static final long MIN_TIME_MS = 60 * 1000;

    private LocationManager mLocationManager;

    /**
     * One listener for both providers lets the single removeUpdates call in onDestroy drop both
     * registrations.
     */
    private LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            uploadLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered once here, so repeated startService calls add no more listeners.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Requesting a provider the device lacks throws IllegalArgumentException, so each one is
        // checked against this list first.
        List<String> providers = mLocationManager.getAllProviders();
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0, mListener);
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, 0, mListener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so there is no binder.
        return null;
    }

    @Override
    public void onDestroy() {
        mLocationManager.removeUpdates(mListener);
        super.onDestroy();
    }

    /**
     * The result is ignored: a failed upload is simply replaced by the next fix.
     */
    private void uploadLocation(Location location) {
        Map<String, String> params = new HashMap<String, String>();
        // Read at each fix, so after another login the next upload carries the new id.
        params.put("userId", OwnerInfo.getInstance().getUserId());
        params.put("longitude", String.valueOf(location.getLongitude()));
        params.put("latitude", String.valueOf(location.getLatitude()));

        UploadLocationRequest request = new UploadLocationRequest();
        request.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onFailure(String szMessage) {
            }
        });
    }
}
