/*
 * Lets the driver request a withdrawal. It shows the available funds passed in the intent extra
 * "availableFunds" and posts the typed amount through WithdrawRequest. On success it sets
 * RESULT_OK and finishes. On failure it stays open and shows the server's or network's message.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.http.WithdrawRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Withdraws an amount from the available funds. RESULT_OK tells MoneyActivity to reload.
 */
public class WithdrawActivity extends Activity {

    /**
     * The amount is read only when OK is tapped.
     */
    private EditText mEditAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        // Null when MoneyActivity had no balance yet; the label then stays empty.
        String szAvailableFunds = getIntent().getStringExtra("availableFunds");
        if (szAvailableFunds != null) {
            ((TextView) findViewById(R.id.tvAvailable)).setText("￥" + szAvailableFunds);
        }

        mEditAmount = (EditText) findViewById(R.id.edtAmount);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes as typed; an empty or non-numeric amount is not checked here and
                // is left for the server to reject.
                onWithdrawRequest(mEditAmount.getText().toString());
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onWithdrawRequest(String szAmount) {
        WithdrawRequest request = new WithdrawRequest();
        Map<String, String> params = new HashMap<>();
        // Only the amount is put in params; anything else the request needs is not supplied here.
        params.put("amount", szAmount);
        request.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Toast.makeText(WithdrawActivity.this, "提现申请已提交", Toast.LENGTH_SHORT).show();
                // The result must be set before finish for the caller to receive RESULT_OK; the
                // back button finishes without it, leaving the default cancelled result.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String szValue) {
                // The amount stays in the field, so the driver can retry.
                Toast.makeText(WithdrawActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
