/*
 * Resets a password: after the base PUT setup, sends the caller's params to RESET_PASSWORD_URL.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class PasswordResetRequest extends BaseHttpRequest {
    public void requestPut(Map<String, String> params, RequestResult objResult) {
        super.requestPut(params, objResult);
        request(Constants.RESET_PASSWORD_URL, params);
    }
}
