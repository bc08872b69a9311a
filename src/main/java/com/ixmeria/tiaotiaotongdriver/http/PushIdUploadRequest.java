/*
 * Uploads a push id: after the base POST setup, sends the caller's params to PUSH_ID_UPLOAD_URL.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class PushIdUploadRequest extends BaseHttpRequest {
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);
        request(Constants.PUSH_ID_UPLOAD_URL, params);
    }
}
