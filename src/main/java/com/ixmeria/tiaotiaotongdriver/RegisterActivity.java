/*
 * Collects the first page of driver registration: phone, captcha, password, identity and vehicle
 * fields. On creation it requests the system dictionary and fills two parallel lists of car type
 * names and codes. The car type dialog shows those names, and the Next handler reads the codes
 * through the shared index mSelectedIndex. The captcha button posts the phone number; on success
 * it hands the button to CountDownHandler, whose Timer thread posts one tick per second back to
 * handleMessage. Next checks that the passwords match, writes every field into
 * OwnerInfo.getInstance() and opens RegisterSecondActivity, which reads them back through the same
 * call.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.CaptchRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.http.SysDicsRequest;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener{

    /**
     * Dictionary group code; only entries whose groupCd equals it become car types in gainCarType.
     */
    private static final String CAR_TYPE = "CAR_TYPE";
    private EditText mEditMobileNo;
    private EditText mEditCaptcha;
    private EditText mEditPassword;
    private EditText mEditPasswordConfirm;
    private EditText mEditName;
    private EditText mEditIdNo;
    private EditText mEditCarNo;
    private EditText mEditCarType;
    private EditText mEditCarLength;
    private EditText mEditCarCapacity;
    private EditText mEditInsuranceDate;
    private EditText mEditOilCost;

    private Button mBtnCaptcha;
    /**
     * Display names of the car types, in server order. CAR_TYPE_ITEMS_PARAM holds each one's code
     * at the same index, because gainCarType appends to both together. Both lists stay empty until
     * that request succeeds.
     */
    private ArrayList<String> CAR_TYPE_ITEMS = new ArrayList<>();
    private ArrayList<String> CAR_TYPE_ITEMS_PARAM = new ArrayList<>();
    /**
     * Index into both car type lists. It starts at 0 and changes only when 确定 is pressed on a
     * valid pick.
     */
    private int mSelectedIndex;
    private Context mContext;

    /**
     * Replaced by a new handler on every successful captcha request.
     */
    private CountDownHandler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_register);

        // Runs before init, but the lists fill only when the request answers, so the car type
        // dialog can open while they are still empty.
        gainCarType(); //获取车型字典

        init();
    }

    private void init() {
        mEditMobileNo = (EditText) findViewById(R.id.edtPhoneNumber);
        mEditCaptcha = (EditText) findViewById(R.id.edtCaptcha);
        mEditPassword = (EditText) findViewById(R.id.edtNewPassword);
        mEditPasswordConfirm = (EditText) findViewById(R.id.edtConfirmPassword);
        mEditName = (EditText) findViewById(R.id.edtCorpName);
        mEditIdNo = (EditText) findViewById(R.id.edtLicenseNo);
        mEditCarNo = (EditText) findViewById(R.id.edtCarNo);
        mEditCarType = (EditText) findViewById(R.id.edtCarType);
        mEditCarLength = (EditText) findViewById(R.id.edtCarLength);
        mEditCarCapacity = (EditText) findViewById(R.id.edtCapacity);
        mEditOilCost = (EditText) findViewById(R.id.edtOidCost);
        mEditInsuranceDate = (EditText) findViewById(R.id.edtInsuranceDate);

        mBtnCaptcha = (Button) findViewById(R.id.btnCaptcha);
        mBtnCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String szPhoneNo = mEditMobileNo.getText().toString();
                // An empty number sends nothing. The button is disabled before the request so
                // repeated taps can't send again; only the failure callback or the end of the
                // countdown enables it again.
                if (!szPhoneNo.isEmpty()) {
                    mBtnCaptcha.setEnabled(false);
                    onCaptchRequest(szPhoneNo);
                }
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNextClick();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.lyCarTypeSelector).setOnClickListener(this);

        mEditInsuranceDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInsuranceDateClick();
            }
        });
    }

    private void handleNextClick() {
        String szPassword = mEditPassword.getText().toString();
        String szPasswordConfirm = mEditPasswordConfirm.getText().toString();
        // Only the two password fields are compared, with an exact, case-sensitive equals, so two
        // empty fields pass.
        if (!szPassword.equals(szPasswordConfirm)) {
            Toast.makeText(this, "密码不匹配", Toast.LENGTH_SHORT).show();
        } else {
            // 保存第一个页面输入的信息
            OwnerInfo ownerInfo = OwnerInfo.getInstance();
            // Values are stored as raw text with no trimming or format checks; the next page
            // builds its request params from these same fields.
            ownerInfo.setPhoneNo(mEditMobileNo.getText().toString());
            ownerInfo.setPassword(szPassword);
            ownerInfo.setCaptcha(mEditCaptcha.getText().toString());
            ownerInfo.setUserName(mEditName.getText().toString());
            ownerInfo.setCertificateNo(mEditIdNo.getText().toString());
            ownerInfo.setLicensePlatNo(mEditCarNo.getText().toString());
            // Stores the code, not the display name, taken from the same index the dialog showed;
            // none before the car types have loaded.
            ownerInfo.setCarType(mSelectedIndex < CAR_TYPE_ITEMS_PARAM.size() ? CAR_TYPE_ITEMS_PARAM.get(mSelectedIndex) : "");
            ownerInfo.setCarBodyLength(mEditCarLength.getText().toString());
            ownerInfo.setCarLoadWeight(mEditCarCapacity.getText().toString());
            ownerInfo.setCarOilConsumption(mEditOilCost.getText().toString());
            ownerInfo.setInsurancePayDate(mEditInsuranceDate.getText().toString());

            Intent i = new Intent(this, RegisterSecondActivity.class);
            // Request code 1; the registration continues in RegisterSecondActivity, which submits
            // what was stored here.
            startActivityForResult(i, 1);
        }
    }

    private void onInsuranceDateClick() {
        // 获取当前年月日
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the picker opens on today.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dlgDatePicker = new DatePickerDialog(
                this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based too, hence the +1, and %02d pads month and day; month
                // index 0 with day 5 gives year-01-05.
                String szDate = String.format("%d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth);
                mEditInsuranceDate.setText(szDate);
            }
        }, year, month, day);
        dlgDatePicker.show();
    }

    private void onCarTypeButtonClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择车型");

        // Each tap is held here; only 确定 stores it, so 取消 keeps the type shown before.
        final int[] nChecked = { mSelectedIndex };
        // The checked item starts at mSelectedIndex; with an empty list the dialog shows no items
        // at all.
        builder.setSingleChoiceItems(CAR_TYPE_ITEMS.toArray(new String[CAR_TYPE_ITEMS.size()]),
                mSelectedIndex, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which)
            {
                nChecked[0] = which ;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                // Before the car types have loaded there is nothing to pick.
                if (nChecked[0] >= CAR_TYPE_ITEMS.size()) {
                    return;
                }
                mSelectedIndex = nChecked[0];
                // Wrapping the name in a one-element list makes toString add brackets, so a name A
                // is shown as [A].
                ArrayList<String> temp = new ArrayList<>();
                temp.add(CAR_TYPE_ITEMS.get(mSelectedIndex));
                mEditCarType.setText(temp.toString());
            }
        });
        // The empty listener only closes the dialog; nChecked is dropped with it, so
        // mSelectedIndex stays as it was.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    /**
     * Drives the 30-second countdown on the captcha button. Ticks are posted from the Timer thread
     * to this handler, so the button is only touched in handleMessage. ForgotPasswordActivity
     * uses it too.
     */
    static class CountDownHandler extends Handler {

        /**
         * Held weakly so a pending countdown does not keep a closed page's button reachable; a
         * cleared reference ends the timer.
         */
        private final WeakReference<Button> mButton;
        private Timer mTimer;
        private TimerTask mTimerTask;

        public CountDownHandler(Button button) {
            super();
            mButton = new WeakReference<Button>(button);
            mTimer = new Timer();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Button button = mButton.get();
            // msg.what carries the seconds left.
            int nValue = msg.what;
            // The page is gone with its button, so the countdown ends with it.
            if (button == null) {
                mTimerTask.cancel();
                mTimer.cancel();
                return;
            }
            // Ticks 30 down to 1 show as a seconds label. The first 0 restores the text, enables
            // the button and stops the timer.
            if (nValue > 0) {
                button.setText(Integer.toString(nValue)  + "秒");
            } else {
                button.setText("获取验证码");
                button.setEnabled(true);
                mTimerTask.cancel();
                mTimer.cancel();
            }
        }

        /**
         * Needs the constructor's mTimer. It replaces mTimerTask, the task that handleMessage
         * cancels.
         */
        public void countDown() {
            final CountDownHandler countDownHandler = this;
            mTimerTask = new TimerTask() {
                // The first run, at 500 ms, sends 30, and each later run, one second apart, sends
                // one less, so 0 arrives about 30.5 seconds in. After that the task would keep
                // sending 0.
                int count = 30;

                @Override
                public void run() {
                    Message message = new Message();
                    int value;
                    if (count > 0) {
                        value = count--;
                    } else {
                        value = 0;
                    }
                    message.what = value;
                    countDownHandler.sendMessage(message);
                }
            };
            // 500 ms delay, then every 1000 ms, on the Timer's own thread, which is why ticks go
            // through sendMessage.
            mTimer.schedule(mTimerTask, 500, 1000);
        }
    }

    private void onCaptchRequest(String szPhoneNo) {
        CaptchRequest request = new CaptchRequest();
        Map<String, String> params = new HashMap<>();
        params.put("mobilePhone", szPhoneNo);
        request.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The countdown starts only once the server accepts the request, not when the
                // button is tapped.
                handler = new CountDownHandler(mBtnCaptcha);
                handler.countDown();
            }

            @Override
            public void onFailure(String szValue) {
                // Re-enables the button that was disabled in the click handler, so the user can
                // retry.
                mBtnCaptcha.setEnabled(true);
                Toast.makeText(RegisterActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void gainCarType() {
        SysDicsRequest request = new SysDicsRequest();
        // No query params; the response is filtered locally by groupCd.
        request.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Expects content to be an array of entries with groupCd, cd and cdNm; a
                    // missing key throws JSONException.
                    JSONArray content = jsonObject.getJSONArray("content");
                    int nLength = content.length();
                    for (int i = 0; i < nLength; ++i) {
                        JSONObject data = content.getJSONObject(i);
                        String szGroupCd = data.getString("groupCd");
                        // Entries from other groups in the dictionary are skipped.
                        switch (szGroupCd) {
                            case CAR_TYPE: {
                                String szCd = data.getString("cd");
                                String szName = data.getString("cdNm");
                                CAR_TYPE_ITEMS.add(szName);
                                CAR_TYPE_ITEMS_PARAM.add(szCd);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(mContext, "系统字典解析错误", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(mContext, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the car type selector registers this activity as its listener; other ids fall
        // through.
        switch (v.getId()) {
            case R.id.lyCarTypeSelector:
                onCarTypeButtonClicked();
                break;
            default:
                break;
        }
    }
}
