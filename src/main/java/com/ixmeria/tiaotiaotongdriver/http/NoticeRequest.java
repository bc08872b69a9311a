package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class NoticeRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);
        // Fetches the notice list for the rolling notices; params are ignored.
        request(Constants.NOTICE_URL, null);
    }
}
