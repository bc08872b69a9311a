/*
 * Queries the fee to upgrade a membership, combining the stored user member id with the caller's
 * target level id.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.model.MemberInfo;

import java.util.Map;

public class QueryUpgradeMemberFeeRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        MemberInfo memberInfo = MemberInfo.getInstance();
        String szUserMemberId = memberInfo.getUserMemberId();
        String szHigherLevel = params.get("higherMemberId");
        // The user member id fills the first two slots and "higherMemberId" from params the third;
        // no body is sent.
        String szUrl = String.format(Constants.QUERY_UPGRADE_MEMBER_URL, szUserMemberId, szUserMemberId, szHigherLevel);
        request(szUrl, null);
    }
}
