/*
 * Loads system dictionaries: after the base GET setup, requests SYS_DICS_URL with no body.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class SysDicsRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);
        request(Constants.SYS_DICS_URL, null);
    }
}
