/*
 * Fetches the vehicle image: after the base GET setup, the URL is filled from IMAGE_GET_URL with
 * "vehicleImage" and the owner's vehicle id.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.Map;

public class PhotoRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        String szUrl = String.format(Constants.IMAGE_GET_URL, "vehicleImage", ownerInfo.getVehicleId());
        // The caller's params are not used and no body is sent.
        request(szUrl, null);
    }
}
