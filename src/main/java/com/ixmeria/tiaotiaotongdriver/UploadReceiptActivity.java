/*
 * Collects a consignee name and mobile number for one transport and sends them to the server,
 * either as an update to an existing receipt or as a new sign-off. The caller passes the
 * "transportId" and "type" extras. When type is TYPE_RECEIPT_UPLOAD, a receipt query runs first;
 * if it parses, it fills both fields, stores the consignee and creator ids, and sets mIsExist. The
 * OK button then sends the update request if mIsExist is set, otherwise the sign request. Both
 * requests share one progress dialog that their callbacks dismiss. Success returns RESULT_OK to
 * the caller; cancel returns RESULT_CANCELED.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.QueryReceiptRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.http.SignRequest;
import com.ixmeria.tiaotiaotongdriver.http.UpdateReceiptRequest;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadReceiptActivity extends Activity {

    /**
     * Values the caller puts in the "type" extra; only TYPE_RECEIPT_UPLOAD triggers the initial
     * receipt query.
     */
    public static final String TYPE_RECEIPT_UPLOAD = "TYPE_RECEIPT_UPLOAD";
    public static final String TYPE_SIGN = "TYPE_SIGN";

    private String mszTransportId;
    private String mszType;
    private EditText mEditName;
    private EditText mEditPhoneNo;
    private Button mBtnOk;
    private ProgressDialog mProgressDialog;
    /**
     * Set to true only by a fully parsed query response, and it selects update over sign. A tap
     * before the query answers takes the sign path, because this starts false.
     */
    private boolean mIsExist = false;
    /**
     * Both ids come from the query response and are read only by onReceiptUpdate.
     */
    private String mszConsigneeId;
    private String mszCreateUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_receipt);
        Intent i = this.getIntent();
        mszTransportId = i.getStringExtra("transportId");
        mszType = i.getStringExtra("type");
        mEditName = (EditText) findViewById(R.id.edtName);
        mEditPhoneNo = (EditText) findViewById(R.id.edtPhoneNo);
        mBtnOk = (Button)findViewById(R.id.btnOk);

        // With TYPE_SIGN no query runs, so mIsExist stays false and OK always signs.
        if (mszType.equals(TYPE_RECEIPT_UPLOAD)) {
            onQueryReceiptRequest();
        }

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so a field holding only spaces counts as filled.
                if (mEditName.getText().toString().isEmpty() || mEditPhoneNo.getText().toString().isEmpty()) {
                    Toast.makeText(UploadReceiptActivity.this, "请填写姓名和手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is kept in a field so that whichever request callback runs can
                    // dismiss it.
                    mProgressDialog = ProgressDialog.show(UploadReceiptActivity.this, "", "正在通讯中...", true);
                    if (mIsExist)
                        onReceiptUpdate();
                    else
                        onSignRequest();
                }
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Sends the ids from the query together with the current field text. On failure the dialog
     * closes but the activity stays open, so the user can edit and tap OK again.
     */
    private void onReceiptUpdate () {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("consigneeId", mszConsigneeId);
        paramsMap.put("transportId", mszTransportId);
        paramsMap.put("consigneeMobilePhone", mEditPhoneNo.getText().toString());
        paramsMap.put("consigneeName", mEditName.getText().toString());
        paramsMap.put("createUserId", mszCreateUserId);

        UpdateReceiptRequest request = new UpdateReceiptRequest();
        request.requestPut(paramsMap, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mProgressDialog.dismiss();
                Toast.makeText(UploadReceiptActivity.this, "上报成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String szValue) {
                mProgressDialog.dismiss();
                Toast.makeText(UploadReceiptActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Unlike the update, the creator id comes from the OwnerInfo singleton rather than from a
     * queried receipt.
     */
    private void onSignRequest () {
        OwnerInfo info = OwnerInfo.getInstance();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("transportId", mszTransportId);
        paramsMap.put("consigneeMobilePhone", mEditPhoneNo.getText().toString());
        paramsMap.put("consigneeName", mEditName.getText().toString());
        paramsMap.put("createUserId", info.getUserId());

        SignRequest request = new SignRequest();
        request.requestPut(paramsMap, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mProgressDialog.dismiss();
                Toast.makeText(UploadReceiptActivity.this, "签收成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String szValue) {
                mProgressDialog.dismiss();
                Toast.makeText(UploadReceiptActivity.this, szValue, Toast.LENGTH_SHORT).show();
                // A failed sign still reports RESULT_OK and closes the screen after showing the
                // server message.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Asks for the receipt of mszTransportId; its success callback is the only place that sets
     * mIsExist to true.
     */
    private void onQueryReceiptRequest () {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("transportId", mszTransportId);

        QueryReceiptRequest request = new QueryReceiptRequest();
        request.requestGet(paramsMap, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject content = jsonObject.getJSONObject("content");
                    mszConsigneeId = content.getString("consigneeId");
                    // Replaces the transport id from the intent with the one the server returned.
                    mszTransportId = content.getString("transportId");
                    mszCreateUserId = content.getString("createUserId");
                    mEditName.setText(content.getString("consigneeName"));
                    mEditPhoneNo.setText(content.getString("consigneeMobilePhone"));
                    // Set last. A missing key throws before this line and leaves mIsExist false,
                    // even though earlier fields may already have been filled; for example, a
                    // missing "consigneeMobilePhone" still fills the name and stores the ids.
                    mIsExist = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {
                mIsExist = false;
            }
        });
    }
}
