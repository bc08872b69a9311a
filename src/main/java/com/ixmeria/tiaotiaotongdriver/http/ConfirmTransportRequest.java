package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class ConfirmTransportRequest extends BaseHttpRequest {
    public void requestPut(Map<String, String> params, RequestResult objResult) {
        super.requestPut(params, objResult);

        String szTransportId = params.get("transportId");
        // Confirms departure of the transport named by transportId; params also go in the body.
        String szUrl = String.format(Constants.CONFIRM_TRANSPORT_URL, szTransportId);
        request(szUrl, params);
    }
}
