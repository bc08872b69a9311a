/*
 * Builds the funds-account URL from the user id that OwnerInfo holds at call time, after handing
 * params and callback to the base requestGet, and sends it through the base class with no body.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.Map;

public class MoneyAccountRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        // Fetches the cached user's funds; params are ignored.
        String szUrl = String.format(Constants.MONEY_ACCOUNT_URL, ownerInfo.getUserId());
        request(szUrl, null);
    }
}
