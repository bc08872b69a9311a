/*
 * Adds a route: after the base POST setup, sends the caller's params to ROUTE_ADD_URL.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.util.Map;

public class RouteAddRequest extends BaseHttpRequest {
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);
        request(Constants.ROUTE_ADD_URL, params);
    }
}
