/*
 * Fetches the current transport for the user id cached in OwnerInfo.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.Map;

public class BusinessRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        // Fetches the cached user's current transport; params are ignored.
        String szUrl = String.format(Constants.BUSINESS_URL, ownerInfo.getUserId());
        // No body map is passed, since a GET carries everything in the URL.
        request(szUrl, null);
    }
}
