/*
 * Pages through the owner's transaction history, filtered by type.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.Map;

public class TransactionRecordsRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        String szUserId = ownerInfo.getUserId();
        String szPageSize = params.get("pagesize");
        String szPage = params.get("page");
        String szType = params.get("type");

        // For example, pagesize "20", page "1" and type "2" fill the last three slots, after the
        // owner's user id, which fills the first two.
        String szUrl = String.format(Constants.TRANSACTION_HISTORY_URL, szUserId, szUserId, szPageSize, szPage, szType);
        request(szUrl, params);
    }
}
