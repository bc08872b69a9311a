/*
 * Registers a user: after the base POST setup, sends the caller's params to REGISTER_URL.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class RegisterRequest extends BaseHttpRequest {
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);
        request(Constants.REGISTER_URL, params);
    }
}
