package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseHttpRequest {
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);
        // Posts the phone and password in params as the body.
        request(Constants.LOGIN_URL, params);
    }

    /**
     * Stores the logged-in user id into OwnerInfo before handing the response on.
     */
    protected void onSuccess(JSONObject jsonObject) {
        try {
            JSONObject content = jsonObject.getJSONObject("content");
            OwnerInfo.getInstance().setUserId(content.getString("userId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.onSuccess(jsonObject);
    }
}
