/*
 * Queries the fee to extend a membership, using the user member id stored in the MemberInfo
 * instance, which UserMemberRequest's success handler sets.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.model.MemberInfo;

import java.util.Map;

public class QueryExtendMemberFeeRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        MemberInfo memberInfo = MemberInfo.getInstance();
        String szUserMemberId = memberInfo.getUserMemberId();
        // The same id fills the first two slots of the URL template; params are ignored.
        String szUrl = String.format(Constants.QUERY_EXTEND_MEMBER_PERIOD_URL, szUserMemberId, szUserMemberId);
        request(szUrl, null);
    }
}
