/*
 * Fetches a receipt by transport id after the base GET setup, with no request body.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class QueryReceiptRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);
        // params must be non-null and should hold "transportId".
        String szTransportId = params.get("transportId");
        String szUrl = String.format(Constants.QUERY_RECEIPT_URL, szTransportId);
        request(szUrl, null);
    }
}
