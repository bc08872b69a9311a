/*
 * Updates owner details: after the base PUT setup, sends the caller's params to
 * UPDATE_OWNER_INFO_URL.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class UpdateOwnerInfoRequest extends BaseHttpRequest {
    public void requestPut(Map<String, String> params, RequestResult objResult) {
        super.requestPut(params, objResult);
        request(Constants.UPDATE_OWNER_INFO_URL, params);
    }
}
