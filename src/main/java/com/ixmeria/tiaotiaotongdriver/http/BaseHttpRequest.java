package com.ixmeria.tiaotiaotongdriver.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the request classes. requestGet/Post/Put/Delete remember the method and callback; the
 * subclass then builds the URL and calls request. Replies are {"code", "message", "content"}.
 */
public class BaseHttpRequest {
    private int mnMethod = Request.Method.GET;
    private RequestResult mResult;

    public void requestGet(Map<String, String> params, RequestResult objResult) {
        mnMethod = Request.Method.GET;
        mResult = objResult;
    }

    public void requestPost(Map<String, String> params, RequestResult objResult) {
        mnMethod = Request.Method.POST;
        mResult = objResult;
    }

    public void requestPut(Map<String, String> params, RequestResult objResult) {
        mnMethod = Request.Method.PUT;
        mResult = objResult;
    }

    public void requestDelete(Map<String, String> params, RequestResult objResult) {
        mnMethod = Request.Method.DELETE;
        mResult = objResult;
    }

    /**
     * Sends through the shared queue. Params go as the form body; HurlStack writes a body only for
     * POST and PUT, so GET and DELETE carry theirs in the URL.
     */
    protected void request(String szUrl, final Map<String, String> params) {
        StringRequest request = new StringRequest(mnMethod, szUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String szResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(szResponse);
                    if (jsonObject.getInt("code") == 0) {
                        onSuccess(jsonObject);
                    } else {
                        onFailure(jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    onFailure("数据解析失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onFailure("网络连接失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            // The reply is always read as UTF-8, whatever charset the headers name.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String szText = new String(response.data, StandardCharsets.UTF_8);
                return Response.success(szText, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Replies are never served from the cache.
        request.setShouldCache(false);
        RequestManager.getRequestQueue().add(request);
    }

    protected void onSuccess(JSONObject jsonObject) {
        mResult.onSuccess(jsonObject);
    }

    protected void onFailure(String szMessage) {
        mResult.onFailure(szMessage);
    }
}
