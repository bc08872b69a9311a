/*
 * Handles driver sign-in. It prefills the account from shared preferences, and also the password
 * when that was remembered, then posts the credentials and, once login succeeds, fetches the
 * owner's profile before leaving this screen. Control runs from onLoginButtonClicked to the
 * LoginRequest callback, then to requestOwnerInfo. From there it goes straight to
 * MainPageActivity, or through AppDialogActivity and onActivityResult when the launching intent
 * carried a "message" extra. One progress dialog, held in mProgressDialog, spans both requests and
 * is dismissed in their callbacks.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.LoginRequest;
import com.ixmeria.tiaotiaotongdriver.http.OwnerInfoRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestManager;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;
import com.ixmeria.tiaotiaotongdriver.utils.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private  EditText mEditAccount;
    private EditText mEditPassword;
    private CheckBox mCbRememberPassword;
    private ProgressDialog mProgressDialog;
    /**
     * Overwritten in onCreate by the "message" extra, which is null when the intent has none; null
     * later selects the direct route to the main page.
     */
    private String mszApplyMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Intent it = getIntent();
        mszApplyMessage = it.getStringExtra("message");

        // The request layer is set up with the application context before any request below is
        // built, so it holds no reference to this activity.
        RequestManager.init(this.getApplicationContext());
        init();
        findViewById(R.id.tvForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivityForResult(i, 1);
            }
        });

        findViewById(R.id.tvNewUserReg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivityForResult(i, 1);
            }
        });

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginButtonClicked();
            }
        });
    }

    /**
     * Also rerun from onActivityResult, so the fields refresh after returning from the
     * forgot-password or registration screens. The phone number is read even when
     * remember-password is off, because the unchecked path removes only the password and the flag.
     */
    private void init() {
        mEditAccount = (EditText)findViewById(R.id.edtAccount);
        mEditPassword = (EditText)findViewById(R.id.edtPassword);
        mCbRememberPassword = (CheckBox)findViewById(R.id.cbRemeberPassword);

        String szPhoneNumber = SharedPrefUtil.getString(this, "phoneNumber", "");
        mEditAccount.setText(szPhoneNumber);
        Boolean bRememberPassword = SharedPrefUtil.getBoolean(this,"rememberPasswd", false);
        if (bRememberPassword) {
            String szPassword = SharedPrefUtil.getString(this, "password", "");
            mEditPassword.setText(szPassword);
        }
        mCbRememberPassword.setChecked(bRememberPassword);
    }

    private void onLoginButtonClicked() {
        final String szAccount = mEditAccount.getText().toString();
        final String szPassword = mEditPassword.getText().toString();

        Map<String, String> params = new HashMap<>();
        params.put("mobilePhone", szAccount);
        params.put("password", szPassword);

        // This indeterminate dialog stays up across both the login and owner-info requests and is
        // dismissed only inside their callbacks.
        mProgressDialog = ProgressDialog.show(this, "", "正在登录...", true);

        LoginRequest loginRequest = new LoginRequest();
        loginRequest.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A response whose content.userType is anything but "driver" is rejected here
                    // with a toast, and nothing is saved or requested.
                    JSONObject content = jsonObject.getJSONObject("content");
                    String szUserType = content.getString("userType");
                    if (!szUserType.equals("driver")) {
                        Toast.makeText(LoginActivity.this, "该帐号不能登录司机端", Toast.LENGTH_SHORT).show();
                        mProgressDialog.dismiss();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressDialog.dismiss();
                }

                // When checked, phone, password and flag are all stored. When unchecked, the
                // password and flag are removed but any stored phone number stays, so init still
                // prefills the account.
                if (mCbRememberPassword.isChecked()) {
                    SharedPrefUtil.putString(LoginActivity.this, "phoneNumber",szAccount);
                    SharedPrefUtil.putString(LoginActivity.this, "password", szPassword);
                    SharedPrefUtil.putBoolean(LoginActivity.this, "rememberPasswd", true);
                }else {
                    SharedPrefUtil.remove(LoginActivity.this, "password");
                    SharedPrefUtil.remove(LoginActivity.this, "rememberPasswd");
                }
                // Chained after the login callback, so the profile fetch only starts once the
                // server has answered the credentials.
                requestOwnerInfo();
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(LoginActivity.this,szValue, Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });
    }

    private void requestOwnerInfo() {
        OwnerInfoRequest ownerInfoRequest = new OwnerInfoRequest();
        ownerInfoRequest.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mProgressDialog.dismiss();
                // The user id comes from the shared OwnerInfo instance rather than from
                // jsonObject, and is saved under "userId".
                OwnerInfo ownerInfo = OwnerInfo.getInstance();
                SharedPrefUtil.putString(LoginActivity.this, "userId", ownerInfo.getUserId());

                // With no "message" extra, go straight to the main page; the new-task and
                // clear-task flags drop this login screen from the task, so it cannot be returned
                // to.
                if(mszApplyMessage == null) {
                    Intent i = new Intent(LoginActivity.this, MainPageActivity.class);
                    i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }else {
                    // Otherwise the message is shown first; request code 12 makes onActivityResult
                    // open the main page once that dialog activity returns.
                    Intent i = new Intent(LoginActivity.this, AppDialogActivity.class);
                    i.putExtra("message", mszApplyMessage);
                    startActivityForResult(i, 12);
                }
            }

            @Override
            public void onFailure(String szValue) {
                mProgressDialog.dismiss();
                Toast.makeText(LoginActivity.this,szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 12 comes only from the message dialog started in requestOwnerInfo; code 1, from the
        // forgot-password and registration screens, falls through to init.
        if (requestCode == 12) {
            Intent i = new Intent(LoginActivity.this, MainPageActivity.class);
            startActivityForResult(i, 1);
        }
        else {
            init();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the user cannot back out of the login screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
