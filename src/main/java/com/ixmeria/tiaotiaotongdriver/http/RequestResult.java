/*
 * Callback pair: onSuccess gets the JSON response and onFailure an error message.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import org.json.JSONObject;

public interface RequestResult {
    void onSuccess(JSONObject jsonObject);
    void onFailure(String szMessage);
}
