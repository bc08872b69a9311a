/*
 * Lists the owner's routes, with the URL built from the owner's user id and vehicle id.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.Map;

public class RouteListRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        String szUrl = String.format(Constants.ROUTE_LIST_URL, ownerInfo.getUserId(), ownerInfo.getVehicleId());
        // The URL depends only on the owner, so params are ignored.
        request(szUrl, null);
    }
}
