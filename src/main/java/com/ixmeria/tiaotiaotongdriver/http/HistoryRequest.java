package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.Map;

public class HistoryRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        String szPageSize = params.get("pagesize");
        String szPage = params.get("page");
        // The user id comes from OwnerInfo; the page size and page come from params.
        String szUrl = String.format(Constants.HISTORY_URL, ownerInfo.getUserId(), szPageSize, szPage);
        request(szUrl, null);
    }
}
