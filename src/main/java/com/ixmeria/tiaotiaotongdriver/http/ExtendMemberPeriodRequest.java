package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class ExtendMemberPeriodRequest extends BaseHttpRequest {
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);

        String szUserMemberId = params.get("userMemberId");
        // As with the upgrade, the member id comes from params, which also form the body.
        String szUrl = String.format(Constants.EXTEND_MEMBER_PERIOD_URL, szUserMemberId);
        request(szUrl, params);
    }
}
