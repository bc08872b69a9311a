package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.model.MemberInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        MemberInfo memberInfo = MemberInfo.getInstance();
        // The member id comes from the cached membership, not from params.
        String szUrl = String.format(Constants.MEMBER_INFO_URL, memberInfo.getMemberId());
        request(szUrl, null);
    }

    /**
     * Caches the member name, level and extension fee into MemberInfo before handing the
     * response on.
     */
    protected void onSuccess(JSONObject jsonObject) {
        try {
            MemberInfo memberInfo = MemberInfo.getInstance();
            JSONObject content = jsonObject.getJSONObject("content");
            memberInfo.setMemberName(content.optString("memberName"));
            memberInfo.setLevel(content.optString("level"));
            memberInfo.setFee(content.optString("fee"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.onSuccess(jsonObject);
    }
}
