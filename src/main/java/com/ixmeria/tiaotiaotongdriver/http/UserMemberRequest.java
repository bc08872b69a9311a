/*
 * Fetches the owner's membership and caches it in MemberInfo, which the member fee queries read.
 * The GET URL uses the owner's user id in two slots. On success the handler copies the response
 * fields into MemberInfo before the base success handling.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.model.MemberInfo;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMemberRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        String szUserId = ownerInfo.getUserId();
        String szUrl = String.format(Constants.USER_MEMBER_INFO_URL, szUserId, szUserId);
        request(szUrl, null);
    }

    /**
     * Reads five strings from the "content" object, in order. If one key is missing, getString
     * throws, so the fields before it are stored and the rest are skipped.
     */
    protected void onSuccess(JSONObject jsonObject) {
        try {
            MemberInfo memberInfo = MemberInfo.getInstance();
            JSONObject content = jsonObject.getJSONObject("content");
            memberInfo.setUserMemberId(content.getString("userMemberId"));
            memberInfo.setMemberId(content.getString("memberId"));
            memberInfo.setFeeRate(content.getString("feeRate"));
            memberInfo.setEffectiveDate(content.getString("effectiveDate"));
            memberInfo.setExpiryDate(content.getString("expiryDate"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a JSON error, so the base success handling still gets the raw response.
        super.onSuccess(jsonObject);
    }
}
