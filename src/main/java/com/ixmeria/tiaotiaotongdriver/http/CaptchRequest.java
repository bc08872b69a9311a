package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

/**
 * Asks for a captcha SMS; the mobilePhone in params goes as the body.
 */
public class CaptchRequest extends BaseHttpRequest {
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);
        request(Constants.CAPTCHA_URL, params);
    }
}
