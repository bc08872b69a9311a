/*
 * Second registration page: collects a list of route rows and four price fields, then submits the
 * whole registration. The list starts with one RouteItem added in the constructor and grows by one
 * row per add tap. RouteItemAdapter works on mItems, and Utils.setListViewHeightBasedOnChildren is
 * rerun after every change. Save adds the prices to OwnerInfo.getInstance() and posts the stored
 * fields from both pages in one RegisterRequest. On success it keeps the returned userId and
 * vehicleId there, then opens RegisterThirdActivity.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.RegisterRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;
import com.ixmeria.tiaotiaotongdriver.model.RouteItem;
import com.ixmeria.tiaotiaotongdriver.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSecondActivity extends Activity {

    /**
     * Passed to the adapter in init, so adding a row here and calling notifyDataSetChanged shows
     * it.
     */
    private List<RouteItem> mItems = new ArrayList<>();
    private RouteItemAdapter mItemAdapter;
    private ListView mListView;
    private EditText mEditWhole;
    private EditText mEditPerTon;
    private EditText mEditPerCube;
    private EditText mEditPerKm;
    private Button mBtnSave;

    private ProgressDialog mProgressDialog;

    public RegisterSecondActivity() {
        super();
        // Seeds one empty route, so the list opens with one row.
        RouteItem item = new RouteItem();
        mItems.add(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_second);

        init();
    }

    private void init() {
        mListView = (ListView) findViewById(R.id.lstvwRoute);
        mItemAdapter = new RouteItemAdapter(this, mItems);
        mListView.setAdapter(mItemAdapter);

        // Resizes the ListView to fit its current rows; it is rerun after each add and after each
        // activity result.
        Utils.setListViewHeightBasedOnChildren(mListView);

        mEditWhole = (EditText) findViewById(R.id.edtWhole);
        mEditPerTon = (EditText) findViewById(R.id.edtPerTon);
        mEditPerCube = (EditText) findViewById(R.id.edtPerCube);
        mEditPerKm = (EditText) findViewById(R.id.edtPerKm);

        mBtnSave = (Button) findViewById(R.id.btnSave);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnAddRoute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteItem item = new RouteItem();
                mItems.add(item);
                mItemAdapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnChildren(mListView);
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog and the disabled button stop a second submit from starting
                // while one is pending; onFailure undoes both.
                mProgressDialog = ProgressDialog.show(RegisterSecondActivity.this, "", "正在提交信息...", true);
                mBtnSave.setEnabled(false);
                onRegisterRequest();
            }
        });
    }

    private void onRegisterRequest() {
        // 获取第二页输入的信息
        final OwnerInfo ownerInfo = OwnerInfo.getInstance();
        ownerInfo.setCharteredPrice(mEditWhole.getText().toString());
        ownerInfo.setPerTonPrice(mEditPerTon.getText().toString());
        ownerInfo.setPerCubicPrice(mEditPerCube.getText().toString());
        ownerInfo.setPerKmPrice(mEditPerKm.getText().toString());

        Map<String, String> params = new HashMap<>();
        params.put("mobilePhone", ownerInfo.getPhoneNo());
        params.put("verificationCode", ownerInfo.getCaptcha());
        params.put("password", ownerInfo.getPassword());
        params.put("userName", ownerInfo.getUserName());
        // Fixed certificate type; every other value comes from OwnerInfo, as typed on the two
        // pages.
        params.put("certificateType", "id");
        params.put("certificateNo", ownerInfo.getCertificateNo());
        params.put("licensePlateNo", ownerInfo.getLicensePlatNo());
        params.put("carType", ownerInfo.getCarType());
        params.put("bodyLength", ownerInfo.getCarBodyLength());
        params.put("loadWeight", ownerInfo.getCarLoadWeight());
        params.put("oilConsumption", ownerInfo.getCarOilConsumption());
        params.put("insPayDate", ownerInfo.getInsurancePayDate());
        params.put("charteredPrice", ownerInfo.getCharteredPrice());
        params.put("perTonPrice", ownerInfo.getPerTonPrice());
        params.put("perCubicPrice", ownerInfo.getPerCubicPrice());
        params.put("perKmPrice", ownerInfo.getPerKmPrice());

        RegisterRequest request = new RegisterRequest();
        request.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mProgressDialog.dismiss();
                try {
                    JSONObject content = jsonObject.getJSONObject("content");
                    // vehicleId is what RegisterThirdActivity sends as businessId with each image
                    // upload.
                    ownerInfo.setUserId(content.getString("userId"));
                    ownerInfo.setVehicleId(content.getString("vehicleId"));
                    Intent i = new Intent(RegisterSecondActivity.this, RegisterThirdActivity.class);
                    startActivity(i);
                } catch (JSONException e) {
                    // If content or either id is missing, the dialog is already dismissed, the
                    // save button stays disabled and no page opens.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {
                mBtnSave.setEnabled(true);
                mProgressDialog.dismiss();
                Toast.makeText(RegisterSecondActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter handles the result first, then the list is resized to fit its rows.
        mItemAdapter.onActivityResult(requestCode, resultCode, data);
        Utils.setListViewHeightBasedOnChildren(mListView);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
