/*
 * Fetches the profile of the user id that OwnerInfo currently holds and, on success, copies the
 * answer's content fields into that same shared OwnerInfo before the base class handles the
 * response. The id is therefore both read for the URL and overwritten from the answer. All the
 * setters sit in one try, so a response without a usable "content" object changes nothing but is
 * still passed on.
 */
package com.ixmeria.tiaotiaotongdriver.http;

import com.ixmeria.tiaotiaotongdriver.defines.Constants;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerInfoRequest extends BaseHttpRequest {
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        // Fetches the cached user; params are ignored.
        String szUrl = String.format(Constants.OWNER_INFO_URL, ownerInfo.getUserId());
        request(szUrl, null);
    }

    /**
     * Fills every OwnerInfo field from the content before handing the response on. A missing
     * field is stored as "" and does not stop the rest.
     */
    protected void onSuccess(JSONObject jsonObject) {
        try {
            OwnerInfo ownerInfo = OwnerInfo.getInstance();
            // getJSONObject throws when "content" is absent or not an object; the catch only logs
            // it, so OwnerInfo keeps its earlier values.
            JSONObject content = jsonObject.getJSONObject("content");
            ownerInfo.setUserId(content.optString("userId"));
            ownerInfo.setUserName(content.optString("userName"));
            // The JSON keys differ from the setter names here and at licensePlateNo, bodyLength,
            // loadWeight, oilConsumption and insPayDate; edit them to the server's names, not the
            // setters'.
            ownerInfo.setPhoneNo(content.optString("mobilePhone"));
            // optBoolean turns a missing or non-boolean isCorp into false rather than "".
            ownerInfo.setIsCorp(content.optBoolean("isCorp"));
            ownerInfo.setStatus(content.optString("status"));
            ownerInfo.setCertificateNo(content.optString("certificateNo"));
            ownerInfo.setContact(content.optString("contact"));
            ownerInfo.setVehicleId(content.optString("vehicleId"));
            ownerInfo.setLicensePlatNo(content.optString("licensePlateNo"));
            ownerInfo.setCarType(content.optString("carType"));
            ownerInfo.setCarBodyLength(content.optString("bodyLength"));
            ownerInfo.setCarLoadWeight(content.optString("loadWeight"));
            ownerInfo.setCarOilConsumption(content.optString("oilConsumption"));
            ownerInfo.setInsurancePayDate(content.optString("insPayDate"));
            ownerInfo.setCharteredPrice(content.optString("charteredPrice"));
            ownerInfo.setPerTonPrice(content.optString("perTonPrice"));
            ownerInfo.setPerCubicPrice(content.optString("perCubicPrice"));
            ownerInfo.setPerKmPrice(content.optString("perKmPrice"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the fields are stored, so whatever the base class triggers already sees the
        // updated OwnerInfo.
        super.onSuccess(jsonObject);
    }
}
