/*
 * Uploads a location: after the base POST setup, sends the caller's params to UPLOAD_LOCATION_URL.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class UploadLocationRequest extends BaseHttpRequest {
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);
        request(Constants.UPLOAD_LOCATION_URL, params);
    }
}
