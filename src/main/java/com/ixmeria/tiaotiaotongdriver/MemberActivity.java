/*
 * Shows the driver's current membership level, fee rate and validity period from the MemberInfo
 * singleton, and offers up to two radio options whose labels depend on that level. On create, init
 * fills the views, the upgrade-list request fills in the option fees, and the radio handlers
 * record the choice in mSelected. The OK button maps the level and the choice to one of the four
 * type constants and attaches the matching fee. It then runs a fee query and starts
 * MemberFeePayActivity only once that query returns a content object. The views and the mszFee
 * fields are shared between init, the list callback and the OK handler.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.MemberUpgradeListRequest;
import com.ixmeria.tiaotiaotongdriver.http.QueryExtendMemberFeeRequest;
import com.ixmeria.tiaotiaotongdriver.http.QueryUpgradeMemberFeeRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.model.MemberInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends Activity
{
    /**
     * Values sent as the "type" extra; MemberFeePayActivity compares against these same constants
     * to pick between extension and upgrade and to choose the target level.
     */
    public static final String UPGRADE_MEMBER_1_TO_2 = "UPGRADE_MEMBER_1_TO_2";
    public static final String UPGRADE_MEMBER_1_TO_3 = "UPGRADE_MEMBER_1_TO_3";
    public static final String UPGRADE_MEMBER_2_TO_3 = "UPGRADE_MEMBER_2_TO_3";
    public static final String EXTEND_MEMBER_PERIOD = "EXTEND_MEMBER_PERIOD";
    
    /**
     * HTML templates passed through String.format and then Html.fromHtml; the doubled %% emits a
     * literal percent sign, so a fee rate of "5" ends the text with "5%".
     */
    private static final String LEVEL_DESCRIPTION = "您当前为 <font color=\"#FFFD38\">%s</font>，接单手续费比例：%s%%";
    private static final String PERIOD_DESCRIPTION = "有效期：%s ~ %s";
    /**
     * Templates without placeholders are never formatted, so the single percent sign here is safe;
     * the SUB_DESC templates take one fee string each.
     */
    private static final String LEVEL_1_1_DESC = "中级会员<font color=\"#999999\">（接单手续费：0%）</font>";
    private static final String LEVEL_1_1_SUB_DESC = "支付<font color=\"#FC6621\">%s</font>元，成为中级会员";
    private static final String LEVEL_1_2_DESC = "高级会员<font color=\"#999999\">（免手续费）</font>";
    private static final String LEVEL_1_2_SUB_DESC = "支付<font color=\"#FC6621\">%s</font>元，成为高级会员";
    private static final String LEVEL_2_1_DESC = "现在续费，延长有效期";
    private static final String LEVEL_2_1_SUB_DESC = "支付<font color=\"#FC6621\">%s</font>元，立即延长";
    private static final String LEVEL_2_2_DESC = "高级会员<font color=\"#999999\">（免手续费）</font>";
    private static final String LEVEL_2_2_SUB_DESC = "支付<font color=\"#FC6621\">%s</font>元，成为高级会员";
    private static final String LEVEL_3_1_DESC = "现在续费，延长有效期";
    private static final String LEVEL_3_1_SUB_DESC = "支付<font color=\"#FC6621\">%s</font>元，立即延长";
    
    private ImageView mImgLevel;
    private TextView mTvLevelDesc;
    private TextView mTvPeriod;
    private RadioButton mRbtn1;
    private RadioButton mRbtn2;
    private TextView mTvDesc1;
    private TextView mTvDesc2;
    
    /**
     * Zero selects the first radio option and one selects the second; the default of zero means
     * pressing OK without tapping a radio acts on the first option.
     */
    private int mSelected = 0;
    /**
     * Fees for the two options, kept as strings; they stay "0" until the upgrade-list callback
     * fills them, so an early OK press sends "0" as the fee extra.
     */
    private String mszFee1 = "0";
    private String mszFee2 = "0";
    
    /**
     * Shared by both fee-query methods; each callback dismisses whichever dialog was stored last.
     */
    private ProgressDialog mProgressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        
        // init must run before handleRadioButtonClick, because init is what assigns mRbtn1 and
        // mRbtn2; the list callback also writes into the description views that init looks up.
        init();
        onMemberUpgradeListRequest();
        handleRadioButtonClick();
        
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
     * Maps the current level and mSelected to a type; for example, level "2" with mSelected 1
     * gives UPGRADE_MEMBER_2_TO_3, carries mszFee2 and queries target level "3". Any unrecognised
     * level falls back to a 1-to-2 upgrade.
     */
    private void handleOkButtonClick()
    {
        MemberInfo memberInfo = MemberInfo.getInstance();
        
        Intent intent = new Intent(MemberActivity.this, MemberFeePayActivity.class);
        String szLevel = memberInfo.getLevel();
        if (szLevel.equals("1"))
        {
            intent.putExtra("type", (mSelected == 0)?UPGRADE_MEMBER_1_TO_2:UPGRADE_MEMBER_1_TO_3);
        }
        else if (szLevel.equals("2"))
        {
            intent.putExtra("type", (mSelected == 0)?EXTEND_MEMBER_PERIOD:UPGRADE_MEMBER_2_TO_3);
        }
        else if (szLevel.equals("3"))
        {
            intent.putExtra("type", EXTEND_MEMBER_PERIOD);
        }
        else
        {
            intent.putExtra("type", UPGRADE_MEMBER_1_TO_2);
        }
        intent.putExtra("fee", (mSelected == 0)?mszFee1:mszFee2);
        
        // The type is read back from the intent so that the query chosen below always matches the
        // extra that the pay screen will receive.
        String szType = intent.getStringExtra("type");
        if (szType.equals(EXTEND_MEMBER_PERIOD))
        {
            onExtendFeeQuery(intent);
        }
        else if (szType.equals(UPGRADE_MEMBER_1_TO_2))
        {
            onUpgradeFeeQuery("2", intent);
        }
        else if (szType.equals(UPGRADE_MEMBER_1_TO_3))
        {
            onUpgradeFeeQuery("3", intent);
        }
        else if (szType.equals(UPGRADE_MEMBER_2_TO_3))
        {
            onUpgradeFeeQuery("3", intent);
        }
    }
    
    /**
     * Sends userMemberId and the target level as higherMemberId. The prepared intent is started
     * only if the response holds a "content" object; if it does not, getJSONObject throws,
     * startActivity is skipped and the error is only logged. On failure, the message from the
     * request layer is shown as a toast.
     */
    private void onUpgradeFeeQuery(String szTargetLevel, final Intent intent)
    {
        mProgressDialog = ProgressDialog.show(MemberActivity.this, "", "正在通讯中...", true);
        
        MemberInfo memberInfo = MemberInfo.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userMemberId", memberInfo.getUserMemberId());
        map.put("higherMemberId", szTargetLevel);
        QueryUpgradeMemberFeeRequest request = new QueryUpgradeMemberFeeRequest();
        request.requestGet(map, new RequestResult()
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                mProgressDialog.dismiss();
                try
                {
                    // Only proceed when the response carries a content object
                    data.getJSONObject("content");
                    
                    startActivity(intent);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(String szValue)
            {
                mProgressDialog.dismiss();
                
                Toast.makeText(MemberActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * The same flow as onUpgradeFeeQuery, but the extension quote is requested with no parameters
     * (a null map).
     */
    private void onExtendFeeQuery(final Intent intent)
    {
        mProgressDialog = ProgressDialog.show(MemberActivity.this, "", "正在通讯中...", true);
        
        QueryExtendMemberFeeRequest request = new QueryExtendMemberFeeRequest();
        request.requestGet(null, new RequestResult()
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                mProgressDialog.dismiss();
                try
                {
                    // Only proceed when the response carries a content object
                    data.getJSONObject("content");
                    
                    startActivity(intent);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(String szValue)
            {
                mProgressDialog.dismiss();
                
                Toast.makeText(MemberActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Registers the OK handler and fills the level description and period from MemberInfo. It then
     * picks the image, the radio labels and the visibility for each level. For level "1", both
     * sub-descriptions are left for the list callback to fill; for levels "2" and "3", the first
     * option is an extension priced at memberInfo.getFee().
     */
    private void init()
    {
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleOkButtonClick();
            }
        });
        
        MemberInfo memberInfo = MemberInfo.getInstance();
        
        mImgLevel = (ImageView)findViewById(R.id.imgLevel);
        mTvLevelDesc = (TextView)findViewById(R.id.tvDescription);
        String szLevelDesc = String.format(LEVEL_DESCRIPTION, memberInfo.getMemberName(), memberInfo.getFeeRate());
        mTvLevelDesc.setText(Html.fromHtml(szLevelDesc));
        
        mTvPeriod = (TextView)findViewById(R.id.tvPeriod);
        String szPeriod = String.format(PERIOD_DESCRIPTION, memberInfo.getEffectiveDate(), memberInfo.getExpiryDate());
        mTvPeriod.setText(szPeriod);
        
        mRbtn1 = (RadioButton)findViewById(R.id.rbtn1);
        mRbtn2 = (RadioButton)findViewById(R.id.rbtn2);
        mTvDesc1 = (TextView)findViewById(R.id.tvDesc1);
        mTvDesc2 = (TextView)findViewById(R.id.tvDesc2);
        
        String szLevel = memberInfo.getLevel();
        switch (szLevel)
        {
            case "1":
                mImgLevel.setImageResource(R.drawable.img_member_level_1);
                mRbtn1.setText(Html.fromHtml(LEVEL_1_1_DESC));
                mRbtn2.setText(Html.fromHtml(LEVEL_1_2_DESC));
                mRbtn2.setVisibility(View.VISIBLE);
                
                mTvDesc2.setVisibility(View.VISIBLE);
                break;
            case "2":
                mImgLevel.setImageResource(R.drawable.img_member_level_2);
                mRbtn1.setText(Html.fromHtml(LEVEL_2_1_DESC));
                mRbtn2.setText(Html.fromHtml(LEVEL_2_2_DESC));
                mRbtn2.setVisibility(View.VISIBLE);
                
                mTvDesc1.setText(Html.fromHtml(String.format(LEVEL_2_1_SUB_DESC, memberInfo.getFee())));
                mTvDesc2.setVisibility(View.VISIBLE);
                break;
            case "3":
                mImgLevel.setImageResource(R.drawable.img_member_level_3);
                mRbtn1.setText(Html.fromHtml(LEVEL_3_1_DESC));
                // INVISIBLE rather than GONE keeps the layout space of the hidden second option,
                // so the screen does not shift for level-3 members.
                mRbtn2.setVisibility(View.INVISIBLE);
                
                mTvDesc1.setText(Html.fromHtml(String.format(LEVEL_3_1_SUB_DESC, memberInfo.getFee())));
                mTvDesc2.setVisibility(View.INVISIBLE);
                break;
            // Any other level leaves the layout's default image, labels and visibility.
            default:
                break;
        }
    }
    
    /**
     * Exclusivity is kept by hand: each click checks its own button and unchecks the other.
     * mSelected records which option handleOkButtonClick should act on.
     */
    private void handleRadioButtonClick()
    {
        mRbtn1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mRbtn1.setChecked(true);
                mRbtn2.setChecked(false);
                
                mSelected = 0;
            }
        });
        
        mRbtn2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mRbtn1.setChecked(false);
                mRbtn2.setChecked(true);
                
                mSelected = 1;
            }
        });
    }
    
    /**
     * Loads the upgrade list, where each item has a "level" and a "fee". For level 1, item "2"
     * fills slot 1 and item "3" fills slot 2; for level 2, item "3" fills slot 2. Other items are
     * ignored.
     */
    private void onMemberUpgradeListRequest()
    {
        MemberUpgradeListRequest request = new MemberUpgradeListRequest();
        request.requestGet(null, new RequestResult()
        {
            @Override
            public void onSuccess(JSONObject data)
            {
                // The current level is read once for each response and decides which list items
                // matter.
                MemberInfo memberInfo = MemberInfo.getInstance();
                String szCurLevel = memberInfo.getLevel();
                
                try
                {
                    // A missing "content", or an item without "level" or "fee", throws and ends
                    // the loop; items processed before that point keep their effect.
                    JSONArray content = data.getJSONArray("content");
                    int nLength = content.length();
                    for (int i=0; i<nLength; i++)
                    {
                        JSONObject item = content.getJSONObject(i);
                        String szLevel = item.getString("level");
                        String szFee = item.getString("fee");
                        
                        if (szCurLevel.equals("1"))
                        {
                            if (szLevel.equals("2"))
                            {
                                mszFee1 = szFee;
                                mTvDesc1.setText(Html.fromHtml(String.format(LEVEL_1_1_SUB_DESC, szFee)));
                            }
                            else if (szLevel.equals("3"))
                            {
                                mszFee2 = szFee;
                                mTvDesc2.setText(Html.fromHtml(String.format(LEVEL_1_2_SUB_DESC, szFee)));
                            }
                        }
                        else if (szCurLevel.equals("2"))
                        {
                            // For level 2 the first option is an extension, so its fee comes from
                            // MemberInfo rather than from the list; it is reassigned on every item
                            // with the same value.
                            mszFee1 = memberInfo.getFee();
                            // For level 2, slot 2 is the upgrade to item "3".
                            if (szLevel.equals("3"))
                            {
                                mszFee2 = szFee;
                                
                                mTvDesc2.setText(Html.fromHtml(String.format(LEVEL_2_2_SUB_DESC, szFee)));
                            }
                        }
                        else if (szCurLevel.equals("3"))
                        {
                            // A level-3 member only extends, so list items are never shown; just
                            // the first fee is set.
                            mszFee1 = memberInfo.getFee();
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(String szValue)
            {
                // On failure only a toast is shown; both fees keep their previous values, which
                // are "0" on first load.
                Toast.makeText(MemberActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
