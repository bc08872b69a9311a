/*
 * Requests a withdrawal for the owner by POSTing the caller's params.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.Map;

public class WithdrawRequest extends BaseHttpRequest {
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        // The URL takes the user id from OwnerInfo, not from params.
        String szUrl = String.format(Constants.WITHDRAW_URL, ownerInfo.getUserId());
        request(szUrl, params);
    }
}
