/*
 * Searches by origin and destination with paging, refusing the search locally when neither place
 * is given.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class SearchRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        try {
            // The caller's places are compared with these URL-encoded placeholder names, meaning
            // "nationwide origin" and "nationwide destination", so startPlace and endPlace must
            // arrive already encoded and non-null.
            final String WHOLE_START = URLEncoder.encode("全国.出发地", "UTF-8");
            final String WHOLE_END = URLEncoder.encode("全国.目的地", "UTF-8");
            String startPlace = params.get("startPlace");
            String endPlace = params.get("endPlace");
            String pagesize = params.get("pagesize");
            String page = params.get("page");

            // A nationwide placeholder becomes an empty string, so it puts no filter on that end.
            if (startPlace.equals(WHOLE_START))
                startPlace = "";
            if (endPlace.equals(WHOLE_END))
                endPlace = "";

            // If both ends are empty, onFailure reports that origin and destination can't both be
            // empty, and no request is sent.
            if (startPlace.isEmpty() && endPlace.isEmpty()) {
                objResult.onFailure("出发地和目的地不能同时为空");
            } else {
                String szUrl = String.format(Constants.SEARCH_URL, startPlace, endPlace, pagesize, page);
                request(szUrl, params);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
