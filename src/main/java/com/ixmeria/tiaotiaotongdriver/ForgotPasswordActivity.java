/*
 * Resets a forgotten password in two steps: the captcha button posts the phone number, and the OK
 * button sends a PUT with phone, captcha and new password. The captcha button is disabled while
 * its request runs. On success it is handed to RegisterActivity's countdown; on failure it is
 * re-enabled at once. Each request object lives for one call, and its callback shows the server's
 * or the network's message as a toast.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.CaptchRequest;
import com.ixmeria.tiaotiaotongdriver.http.PasswordResetRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Resets the password with a captcha sent to the phone, then returns to the login page.
 */
public class ForgotPasswordActivity extends Activity {

    private EditText mEditMobileNo;
    private EditText mEditCaptcha;
    private EditText mEditPassword;
    private EditText mEditPasswordConfirm;
    private Button mBtnCaptcha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mEditMobileNo = (EditText) findViewById(R.id.edtPhoneNumber);
        mEditCaptcha = (EditText) findViewById(R.id.edtCaptcha);
        mEditPassword = (EditText) findViewById(R.id.edtNewPassword);
        mEditPasswordConfirm = (EditText) findViewById(R.id.edtConfirmPassword);

        mBtnCaptcha = (Button) findViewById(R.id.btnCaptcha);
        mBtnCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number does nothing and leaves the button enabled, so no request goes
                // out.
                String szPhoneNo = mEditMobileNo.getText().toString();
                // As on the register page: disabled until the countdown ends or the request fails.
                if (!szPhoneNo.isEmpty()) {
                    mBtnCaptcha.setEnabled(false);
                    onCaptchRequest(szPhoneNo);
                }
            }
        });

        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String szPassword = mEditPassword.getText().toString();
                // The match is exact, so two empty fields count as matching and are sent on.
                // Nothing is checked locally besides this.
                if (!szPassword.equals(mEditPasswordConfirm.getText().toString())) {
                    Toast.makeText(ForgotPasswordActivity.this, "密码不匹配", Toast.LENGTH_SHORT).show();
                } else {
                    // Phone and captcha are read at send time, not when the captcha was requested,
                    // so an edited number is the one sent.
                    onPasswordResetRequest(szPassword);
                }
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onCaptchRequest(String szPhoneNo) {
        CaptchRequest request = new CaptchRequest();
        Map<String, String> params = new HashMap<>();
        params.put("mobilePhone", szPhoneNo);
        request.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The register page's 30-second countdown on the button.
                new RegisterActivity.CountDownHandler(mBtnCaptcha).countDown();
            }

            @Override
            public void onFailure(String szValue) {
                // Re-enabling here is what lets the driver ask again; without it the button stays
                // off after a failed request.
                mBtnCaptcha.setEnabled(true);
                Toast.makeText(ForgotPasswordActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onPasswordResetRequest(String szPassword) {
        PasswordResetRequest request = new PasswordResetRequest();
        Map<String, String> params = new HashMap<>();
        // The keys mobilePhone, verificationCode and password become the form body of the PUT.
        params.put("mobilePhone", mEditMobileNo.getText().toString());
        params.put("verificationCode", mEditCaptcha.getText().toString());
        params.put("password", szPassword);
        request.requestPut(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Toast.makeText(ForgotPasswordActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(String szValue) {
                // On failure the screen stays open with the fields as typed, so the driver can
                // correct them and retry.
                Toast.makeText(ForgotPasswordActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
