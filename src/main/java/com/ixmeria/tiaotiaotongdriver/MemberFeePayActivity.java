/*
 * Shows the price of the membership extension or upgrade chosen in MemberActivity and submits the
 * payment. onCreate turns the "type" extra into mszTargetLevel ("0" for an extension, "2" or "3"
 * for an upgrade) and then requests a quote that fills the total, available-funds and fee views.
 * The pay button uses mszTargetLevel to choose between the extension POST and the upgrade POST;
 * both show a toast on success and leave the screen open. A failed quote closes the screen, while
 * a failed payment only shows the message.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.ExtendMemberPeriodRequest;
import com.ixmeria.tiaotiaotongdriver.http.QueryExtendMemberFeeRequest;
import com.ixmeria.tiaotiaotongdriver.http.QueryUpgradeMemberFeeRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.http.UpgradeMemberLevelRequest;
import com.ixmeria.tiaotiaotongdriver.model.MemberInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberFeePayActivity extends Activity
{
    /**
     * "0" is a marker for an extension; any other value is sent as higherMemberId in both the
     * upgrade quote and the upgrade request.
     */
    private String mszTargetLevel;
    /**
     * Assigned only by the two payment methods; the quote requests run without a dialog.
     */
    private ProgressDialog mProgressDialog;
    
    private TextView mTvTotal;
    private TextView mTvAvailable;
    private TextView mTvFee;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_fee_pay);
        
        String szType = getIntent().getStringExtra("type");
        
        mTvTotal = (TextView)findViewById(R.id.tvTotal);
        mTvAvailable = (TextView)findViewById(R.id.tvAvailable);
        mTvFee = (TextView)findViewById(R.id.tvFee);
        
        if (szType.equals(MemberActivity.EXTEND_MEMBER_PERIOD))
        {
            // Setting "0" routes the pay button to onExtendPeriod instead of onUpgradeLevel.
            mszTargetLevel = "0";
            
            onExtendFeeQuery();
        }
        else
        {
            // 1-to-3 and 2-to-3 both target "3"; the request carries only the target level and
            // userMemberId.
            if (szType.equals(MemberActivity.UPGRADE_MEMBER_1_TO_2))
            {
                mszTargetLevel = "2";
            }
            else if (szType.equals(MemberActivity.UPGRADE_MEMBER_1_TO_3))
            {
                mszTargetLevel = "3";
            }
            else if (szType.equals(MemberActivity.UPGRADE_MEMBER_2_TO_3))
            {
                mszTargetLevel = "3";
            }
            
            onUpgradeFeeQuery();
        }
        
        findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The choice is made at click time from the field, so it always matches the quote
                // loaded in onCreate.
                if (mszTargetLevel.equals("0"))
                {
                    onExtendPeriod();
                }
                else
                {
                    onUpgradeLevel();
                }
            }
        });
        
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    /**
     * Posts userMemberId to extend the membership period. Success only shows a toast; MemberInfo
     * is not updated and the screen does not close.
     */
    private void onExtendPeriod()
    {
        mProgressDialog = ProgressDialog.show(MemberFeePayActivity.this, "", "正在通讯中...", true);
        
        MemberInfo memberInfo = MemberInfo.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userMemberId", memberInfo.getUserMemberId());
        ExtendMemberPeriodRequest request = new ExtendMemberPeriodRequest();
        request.requestPost(map, new RequestResult()
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                mProgressDialog.dismiss();
                
                Toast.makeText(MemberFeePayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onFailure(String szValue)
            {
                mProgressDialog.dismiss();
                
                Toast.makeText(MemberFeePayActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Posts userMemberId and the target level to upgrade; it handles success and failure the same
     * way as onExtendPeriod.
     */
    private void onUpgradeLevel()
    {
        mProgressDialog = ProgressDialog.show(MemberFeePayActivity.this, "", "正在通讯中...", true);
        
        MemberInfo memberInfo = MemberInfo.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userMemberId", memberInfo.getUserMemberId());
        map.put("higherMemberId", mszTargetLevel);
        UpgradeMemberLevelRequest request = new UpgradeMemberLevelRequest();
        request.requestPost(map, new RequestResult()
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                mProgressDialog.dismiss();
                
                Toast.makeText(MemberFeePayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onFailure(String szValue)
            {
                mProgressDialog.dismiss();
                
                Toast.makeText(MemberFeePayActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Requests the upgrade quote with the same parameters as the pay call and copies
     * availableFunds, payAmount and extraAmount into the three views.
     */
    private void onUpgradeFeeQuery()
    {
        MemberInfo memberInfo = MemberInfo.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userMemberId", memberInfo.getUserMemberId());
        map.put("higherMemberId", mszTargetLevel);
        QueryUpgradeMemberFeeRequest request = new QueryUpgradeMemberFeeRequest();
        request.requestGet(map, new RequestResult()
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                try
                {
                    // If a later field is missing, the views set before it keep their new text and
                    // the rest keep their old text; the error is only logged.
                    JSONObject content = data.getJSONObject("content");
                    String szAvailable = content.getString("availableFunds");
                    mTvAvailable.setText(szAvailable);
                    mTvTotal.setText(content.getString("payAmount"));
                    mTvFee.setText(content.getString("extraAmount"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            
            // Closing on failure leaves no screen from which to pay without a quote.
            @Override
            public void onFailure(String szValue)
            {
                Toast.makeText(MemberFeePayActivity.this, szValue, Toast.LENGTH_SHORT).show();
                
                finish();
            }
        });
    }
    
    /**
     * The extension quote takes no parameters; the response is read the same way as the upgrade
     * quote.
     */
    private void onExtendFeeQuery()
    {
        QueryExtendMemberFeeRequest request = new QueryExtendMemberFeeRequest();
        request.requestGet(null, new RequestResult()
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                try
                {
                    JSONObject content = data.getJSONObject("content");
                    String szAvailable = content.getString("availableFunds");
                    mTvAvailable.setText(szAvailable);
                    mTvTotal.setText(content.getString("payAmount"));
                    mTvFee.setText(content.getString("extraAmount"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(String szValue)
            {
                Toast.makeText(MemberFeePayActivity.this, szValue, Toast.LENGTH_SHORT).show();
                
                finish();
            }
        });
    }
}
