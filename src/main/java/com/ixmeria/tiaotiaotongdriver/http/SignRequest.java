/*
 * Marks a transport as signed for with a PUT whose URL holds the "transportId" from params.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class SignRequest extends BaseHttpRequest {
    public void requestPut(Map<String, String> params, RequestResult objResult) {
        super.requestPut(params, objResult);

        String szTransportId = params.get("transportId");
        String szUrl = String.format(Constants.SIGN_URL, szTransportId);
        // params is passed on in full as the body.
        request(szUrl, params);
    }
}
