/*
 * Shows one waybill's details taken from intent extras and offers a single action button whose
 * meaning depends on the "cargoStatus" extra. A status of "运输中" makes the button sign for
 * delivery; any other status makes it confirm departure. An "isLocked" extra of true hides the
 * button. Signing first fetches system parameters: a RECEIVER_INFO_KEY value of "Y" opens
 * UploadReceiptActivity (TYPE_SIGN, request code 1) to collect consignee details, and "N" signs at
 * once with an empty name and phone. A completed action, or a RESULT_OK coming back from request
 * code 1, ends this screen with RESULT_OK.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.ConfirmTransportRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.http.SignRequest;
import com.ixmeria.tiaotiaotongdriver.http.SysParamsRequest;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaybillDetailActivity extends Activity {

    /**
     * The paramCd looked for in the system parameter list; its paramValue picks the sign flow.
     */
    private static final String RECEIVER_INFO_KEY = "RECEIVER_INFO_KEY";

    private Context mContext;
    private Button mBtnConfirm;
    /**
     * Decided once in onCreate from the status text and read by the button listener.
     */
    private boolean mIsSign = false;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_waybill_detail);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WaybillDetailActivity.this.setResult(RESULT_CANCELED);
                WaybillDetailActivity.this.finish();
            }
        });
        Intent i = this.getIntent();
        // Declared final so the anonymous click listener can capture it.
        final String transportId = i.getStringExtra("transportId");
        String szStatus = i.getStringExtra("cargoStatus");
        setTextViewText(R.id.tvStatus, szStatus);
        // String concatenation turns a missing extra into the text "null" inside the label.
        setTextViewText(R.id.tvItemName, i.getStringExtra("cargoName")
                + " " + i.getStringExtra("weightLabel")
                + " " + i.getStringExtra("volumeLabel"));
        setTextViewText(R.id.tvWaybillNo, i.getStringExtra("cargoCd"));
        setTextViewText(R.id.tvLoadPlace, i.getStringExtra("loadPlace"));
        setTextViewText(R.id.tvDumpPlace, i.getStringExtra("destinationPlace"));
        setTextViewText(R.id.tvFee, i.getStringExtra("freightFeeStr"));
        setTextViewText(R.id.tvDeliverUserName, i.getStringExtra("deliverUserName"));
        setTextViewText(R.id.tvOtherReq, i.getStringExtra("otherReq"));
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        if (szStatus.equals("运输中")) {
            mBtnConfirm.setText("确认签收");
            mIsSign = true;
        } else {
            mBtnConfirm.setText("确认发车");
            mIsSign = false;
        }
        // Defaults to false when the extra is absent, so the button is shown.
        boolean isLocked = i.getBooleanExtra("isLocked", false);
        if (!isLocked) {
            mBtnConfirm.setVisibility(View.VISIBLE);

            mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsSign) {
                        getSysParams(transportId);
                    } else {
                        onTransportConfirmRequest(transportId);
                    }
                }
            });
        } else {
            findViewById(R.id.btnConfirm).setVisibility(View.GONE);
        }
    }

    /**
     * Assumes the view with this id is a TextView; a null value simply clears the text.
     */
    private void setTextViewText (int id, String szValue) {
        ((TextView) findViewById(id)).setText(szValue);
    }

    /**
     * Confirms departure for the transport. On failure the screen stays open, so the user can tap
     * again.
     */
    private void onTransportConfirmRequest (String szTransportId) {
        mProgressDialog = ProgressDialog.show(this, "", "正在通讯中...", true);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("transportId", szTransportId);
        ConfirmTransportRequest request = new ConfirmTransportRequest();
        request.requestPut(paramsMap, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mProgressDialog.dismiss();
                Toast.makeText(WaybillDetailActivity.this, "成功确认发车", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String szValue) {
                mProgressDialog.dismiss();
                Toast.makeText(WaybillDetailActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the consignee form started from getSysParams, is handled; a
        // cancelled form leaves this screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                setResult(RESULT_OK);
                this.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends no parameters and scans every returned entry. Each RECEIVER_INFO_KEY entry acts on its
     * own, and any other paramCd is ignored.
     */
    private void getSysParams (final String transportId) {
        SysParamsRequest request = new SysParamsRequest();
        request.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray array = jsonObject.getJSONArray("content");
                    int nLength = array.length();
                    for (int i = 0; i < nLength; ++i) {
                        JSONObject data = array.getJSONObject(i);
                        String szParamCd = data.getString("paramCd");
                        switch (szParamCd) {
                            case RECEIVER_INFO_KEY:
                                String status = data.getString("paramValue");
                                // The match is case-insensitive. A value other than Y or N does
                                // nothing, so the tap has no visible effect.
                                if ("Y".equalsIgnoreCase(status)) {
                                    Intent intent = new Intent(WaybillDetailActivity.this, UploadReceiptActivity.class);
                                    intent.putExtra("transportId", transportId);
                                    intent.putExtra("type", UploadReceiptActivity.TYPE_SIGN);
                                    startActivityForResult(intent, 1);
                                } else if ("N".equalsIgnoreCase(status)) {
                                    onSignRequest(transportId);
                                }
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {
                // No dialog is open on this path, so failure only shows the message.
                Toast.makeText(mContext, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Signs directly with empty strings for name and phone, using the logged-in user's id from
     * OwnerInfo.
     */
    private void onSignRequest (String transportId) {
        mProgressDialog = ProgressDialog.show(this, "", "正在通讯中...", true);
        OwnerInfo info = OwnerInfo.getInstance();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("transportId", transportId);
        paramsMap.put("consigneeMobilePhone", "");
        paramsMap.put("consigneeName", "");
        paramsMap.put("createUserId", info.getUserId());

        SignRequest request = new SignRequest();
        request.requestPut(paramsMap, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mProgressDialog.dismiss();
                Toast.makeText(WaybillDetailActivity.this, "签收成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String szValue) {
                mProgressDialog.dismiss();
                Toast.makeText(WaybillDetailActivity.this, szValue, Toast.LENGTH_SHORT).show();
                // Like success, failure returns RESULT_OK and closes after showing the message.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
