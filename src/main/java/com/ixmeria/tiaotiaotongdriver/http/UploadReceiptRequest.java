/*
 * Uploads a receipt: after the base POST setup, sends the caller's params to UPLOAD_RECEIPT_URL.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class UploadReceiptRequest extends BaseHttpRequest {
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);
        request(Constants.UPLOAD_RECEIPT_URL, params);
    }
}
