/*
 * Upgrades a membership with a POST whose URL holds "userMemberId" from params.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class UpgradeMemberLevelRequest extends BaseHttpRequest {
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);

        String szUserMemberId = params.get("userMemberId");
        String szUrl = String.format(Constants.UPGRADE_MEMBER_URL, szUserMemberId);
        // params, id included, is sent as the body.
        request(szUrl, params);
    }
}
