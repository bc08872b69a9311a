/*
 * Deletes a route named by "vehicleRouteId" in params after the base DELETE setup.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class RouteDeleteRequest extends BaseHttpRequest {
    public void requestDelete(Map<String, String> params, RequestResult objResult) {
        super.requestDelete(params, objResult);

        String szVehicleRouteId = params.get("vehicleRouteId");
        // The route id fills both slots of the template, and the full params are still passed
        // along.
        String szUrl = String.format(Constants.ROUTE_DELETE_URL, szVehicleRouteId, szVehicleRouteId);
        request(szUrl, params);
    }
}
