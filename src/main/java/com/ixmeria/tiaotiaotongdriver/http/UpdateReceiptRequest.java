/*
 * Updates a receipt: the URL takes "consigneeId" from params, and the whole map is sent.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class UpdateReceiptRequest extends BaseHttpRequest {
    public void requestPut(Map<String, String> params, RequestResult objResult) {
        super.requestPut(params, objResult);

        String szConsigneeId = params.get("consigneeId");
        String szUrl = String.format(Constants.UPDATE_RECEIPT_URL, szConsigneeId);
        request(szUrl, params);
    }
}
