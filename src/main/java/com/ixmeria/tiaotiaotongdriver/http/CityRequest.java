/*
 * Fetches the regions of one type under one parent code.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class CityRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        // params must be non-null here; a missing key yields null, which String.format writes as
        // "null" in the URL.
        String szRegionType = params.get("regionType");
        String szParentCode = params.get("parentCode");
        // Lists the regions of one type under one parent.
        String szUrl = String.format(Constants.CITY_URL, szRegionType, szParentCode);
        request(szUrl, null);
    }
}
