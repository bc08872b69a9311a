package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class MemberUpgradeListRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);
        // Fetches the higher levels and their fees; params are ignored.
        request(Constants.MEMBER_UPGRADE_LIST_URL, null);
    }
}
