/*
 * Shows a cargo offer, passed as a JSON string in the "message" intent extra, in a title-less
 * dialog and lets the driver apply for it or discard it. onCreate parses the JSON into jsonObject
 * and then calls showDialog, whose onCreateDialog fills the views and records the cargo id in
 * mszCargoId. The apply button sends that id with the user id through ApplyRequest. The activity
 * finishes on discard or on a successful apply.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.ApplyRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;
import com.ixmeria.tiaotiaotongdriver.utils.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDialogActivity extends Activity {

	private JSONObject jsonObject;
	/**
	 * Stays "0" if the dialog is never built or the message has no cargoId key.
	 */
	String mszCargoId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		OwnerInfo ownerInfo = OwnerInfo.getInstance();
		
		// An empty user id in the singleton is refilled from shared preferences, because
		// onApplyRequest sends it with the apply request.
		if(ownerInfo.getUserId().isEmpty()) {
			String szUserId = SharedPrefUtil.getString(this, "userId", "");
			ownerInfo.setUserId(szUserId);
		}

		String szMessage = getIntent().getStringExtra("message");
		// jsonObject must be set before showDialog, because onCreateDialog reads it; if parsing
		// fails no dialog is shown.
		try {
			jsonObject=new JSONObject(szMessage);
			showDialog(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_apply);

		TextView tvLoadCity = (TextView) dialog.findViewById(R.id.tvLoadCity);
		TextView tvDumpCity = (TextView) dialog.findViewById(R.id.tvDumpCity);
		TextView tvLoadRegion = (TextView) dialog.findViewById(R.id.tvLoadRegion);
		TextView tvDumpRegion = (TextView) dialog.findViewById(R.id.tvDumpRegion);
		TextView tvItemName = (TextView) dialog.findViewById(R.id.tvItemName);
		TextView tvDate = (TextView) dialog.findViewById(R.id.tvDate);
		TextView tvMore = (TextView) dialog.findViewById(R.id.tvMore);
		
		// getString throws at the first missing key, so the views after it keep their layout text;
		// cargoId is read first, so if it is missing mszCargoId stays "0".
		try {
			mszCargoId = jsonObject.getString("cargoId");
			tvLoadCity.setText(jsonObject.getString("startPlaceCity"));
			tvLoadRegion.setText(jsonObject.getString("startPlaceArea"));
			tvDumpCity.setText(jsonObject.getString("destinationPlaceCity"));
			tvDumpRegion.setText(jsonObject.getString("destinationPlaceArea"));
			
			tvItemName.setText(jsonObject.getString("cargoName"));
			tvDate.setText("用车日期：" + jsonObject.getString("useDate"));
			tvMore.setText("其他要求：" + jsonObject.getString("otherReq"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		dialog.findViewById(R.id.btnApply).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onApplyRequest(mszCargoId, AppDialogActivity.this);
			}
		});
		dialog.findViewById(R.id.btnDiscard).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppDialogActivity.this.finish();
				
			}
		});
		return dialog;
	}


	private void onApplyRequest(String szCargoId, final Context context) {
		
		OwnerInfo ownerInfo = OwnerInfo.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", ownerInfo.getUserId());
		params.put("cargoId", szCargoId);

		ApplyRequest request = new ApplyRequest();
		request.requestPost(params, new RequestResult() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				Toast.makeText(context, "抢单成功", Toast.LENGTH_SHORT).show();
				AppDialogActivity.this.finish();
			}

			@Override
			public void onFailure(String szValue) {
				Toast.makeText(context, szValue, Toast.LENGTH_SHORT).show();
			}

		});
	}

}
