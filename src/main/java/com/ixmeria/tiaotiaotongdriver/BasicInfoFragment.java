/*
 * Edits the driver's personal and vehicle details held in the OwnerInfo singleton. onCreateView
 * fills the fields from OwnerInfo, then gainCarType loads the car type dictionary into parallel
 * lists of display names and codes, which the chooser dialog and the save request both index with
 * mSelectedIndex. Once the certificate has passed, the fields are read-only and the chooser row
 * and save button are hidden. Otherwise saving sends the form through UpdateOwnerInfoRequest and,
 * on success, copies it back into OwnerInfo.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.http.SysDicsRequest;
import com.ixmeria.tiaotiaotongdriver.http.UpdateOwnerInfoRequest;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicInfoFragment extends Fragment implements OnClickListener {

	/**
	 * groupCd value that marks car type entries in the dictionary response.
	 */
	private static final String CAR_TYPE = "CAR_TYPE";

	private EditText mEditName;
	private EditText mEditPhone;
	private EditText mEditIdNo;
	private EditText mEditCarIdNo;
	private EditText mEditCarType;
	private EditText mEditCarLength;
	private EditText mEditCarLoadWeight;
	private EditText mEditCarOilConsumption;
	private EditText mEditCarInsuranceDate;
	/**
	 * Display names and their codes are kept at the same index, so position i of one list matches
	 * position i of the other.
	 */
	private ArrayList<String> CAR_TYPE_ITEMS = new ArrayList<String>();
	private ArrayList<String> CAR_TYPE_ITEMS_PARAM = new ArrayList<String>();

	/**
	 * Index into both car type lists; 0 is the fallback when the owner's type is not in the list.
	 */
	private int mSelectedIndex = 0;

	private Button mBtnSave;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View vw = inflater.inflate(R.layout.fragment_basic_info, container, false);
		init(vw);
		gainCarType();
		return vw;
	}

	private void init(View vw) {
		mEditName = (EditText) vw.findViewById(R.id.edtName);
		mEditPhone = (EditText) vw.findViewById(R.id.edtPhoneNumber);
		mEditIdNo = (EditText) vw.findViewById(R.id.edtIdNo);
		mEditCarIdNo = (EditText) vw.findViewById(R.id.edtCarId);
		mEditCarType = (EditText) vw.findViewById(R.id.edtCarType);
		mEditCarLength = (EditText) vw.findViewById(R.id.edtCarBodyLength);
		mEditCarLoadWeight = (EditText) vw.findViewById(R.id.edtCarLoadWeight);
		mEditCarOilConsumption = (EditText) vw.findViewById(R.id.edtOilConsumption);
		mEditCarInsuranceDate = (EditText) vw.findViewById(R.id.edtInsuranceDate);
		mBtnSave = (Button) vw.findViewById(R.id.btnSave);
		
		OwnerInfo ownerInfo = OwnerInfo.getInstance();
		mEditName.setText(ownerInfo.getUserName());
		mEditPhone.setText(ownerInfo.getPhoneNo());
		mEditIdNo.setText(ownerInfo.getCertificateNo());
		mEditCarIdNo.setText(ownerInfo.getLicensePlatNo());
		// On a new fragment the lists are still empty here, because gainCarType runs after init,
		// so indexOf gives -1 and the index is clamped to 0. gainCarType sets it again once the
		// dictionary loads.
		mSelectedIndex = CAR_TYPE_ITEMS_PARAM.indexOf(ownerInfo.getCarType());
		mSelectedIndex = Math.max(0, mSelectedIndex);
		
		mEditCarLength.setText(ownerInfo.getCarBodyLength());
		mEditCarLoadWeight.setText(ownerInfo.getCarLoadWeight());
		mEditCarOilConsumption.setText(ownerInfo.getCarOilConsumption());
		mEditCarInsuranceDate.setText(ownerInfo.getInsurancePayDate());
		// A passed certificate locks the details: every input is disabled, and the car type row
		// and save button are hidden, so no update can be sent.
		if (ownerInfo.isCertificatePassed()) {
			mEditName.setEnabled(false);
			mEditPhone.setEnabled(false);
			mEditIdNo.setEnabled(false);
			mEditCarIdNo.setEnabled(false);
			mEditCarType.setEnabled(false);
			mEditCarLength.setEnabled(false);
			mEditCarLoadWeight.setEnabled(false);
			mEditCarOilConsumption.setEnabled(false);
			mEditCarInsuranceDate.setEnabled(false);
			vw.findViewById(R.id.rlCarType).setVisibility(View.GONE);
			mBtnSave.setVisibility(View.GONE);
			
		} else {
			mEditName.setEnabled(true);
			mEditPhone.setEnabled(true);
			mEditIdNo.setEnabled(true);
			mEditCarIdNo.setEnabled(true);
			mEditCarType.setEnabled(true);
			mEditCarLength.setEnabled(true);
			mEditCarLoadWeight.setEnabled(true);
			mEditCarOilConsumption.setEnabled(true);
			mEditCarInsuranceDate.setEnabled(true);
			vw.findViewById(R.id.rlCarType).setVisibility(View.VISIBLE);
			mBtnSave.setVisibility(View.VISIBLE);

			// Status "invalid" changes only the button caption; the request sent is the same
			// either way.
			if (ownerInfo.getStatus().equals("invalid")) {
				mBtnSave.setText("提交审核");
			} else {
				mBtnSave.setText("保存本页，下一步");
			}
			
			vw.findViewById(R.id.rlCarType).setOnClickListener(this);
			mBtnSave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled until the request answers, so repeated taps don't send the update
					// twice; onFailure enables it again.
					mBtnSave.setEnabled(false);
					onUpdateDataRequest();
				}
			});
		}
	}

	/**
	 * Shows a single-choice list of car type names with the current one checked. Confirming stores
	 * the choice in mSelectedIndex and writes the name in brackets into the car type field, the
	 * same form gainCarType uses.
	 */
	private void onCarTypeButtonClicked() {
		Log.e("BasicInfoFragment", "CAR_TYPE_ITEMS=" + CAR_TYPE_ITEMS.size());
		Builder builder = new Builder(getActivity());
		builder.setTitle("选择车型");
		// mSelectedIndex indexes the list directly. A tap is held until 确定, so 取消 keeps the
		// type shown before.
		final int[] nChecked = { mSelectedIndex };
		builder.setSingleChoiceItems(CAR_TYPE_ITEMS.toArray(new String[CAR_TYPE_ITEMS.size()]), mSelectedIndex, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				nChecked[0] = which;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			/* 响应确定button */
			public void onClick(DialogInterface dialog, int whichButton) {
				// Before the car types have loaded there is nothing to pick.
				if (nChecked[0] >= CAR_TYPE_ITEMS.size()) {
					return;
				}
				mSelectedIndex = nChecked[0];
				// ArrayList.toString wraps the single name in brackets, e.g. a name N becomes
				// "[N]", matching the text gainCarType sets.
				ArrayList<String> carTypes = new ArrayList<String>();
				carTypes.add(CAR_TYPE_ITEMS.get(mSelectedIndex));
				mEditCarType.setText(carTypes.toString());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	
	/**
	 * Builds the PUT parameters from the form, plus values this page does not edit (user and
	 * vehicle ids and the four price fields), which are sent as OwnerInfo holds them.
	 */
	private void onUpdateDataRequest() {

		Map<String, String> params = new HashMap<String, String>();
		
		OwnerInfo ownerInfo = OwnerInfo.getInstance();
		params.put("userId", ownerInfo.getUserId());
		params.put("vehicleId", ownerInfo.getVehicleId());
		params.put("mobilePhone", mEditPhone.getText().toString());
		params.put("userName", mEditName.getText().toString());
		params.put("certificateType", "id");
		params.put("certificateNo", mEditIdNo.getText().toString());
		params.put("licensePlateNo", mEditCarIdNo.getText().toString());
		// The code, as registration sends it and OwnerInfo keeps it. Before the car types have
		// loaded the owner's type is kept.
		final String szCarType = mSelectedIndex < CAR_TYPE_ITEMS_PARAM.size() ? CAR_TYPE_ITEMS_PARAM.get(mSelectedIndex) : ownerInfo.getCarType();
		params.put("carType", szCarType);
		params.put("bodyLength", mEditCarLength.getText().toString());
		params.put("loadWeight", mEditCarLoadWeight.getText().toString());
		params.put("oilConsumption", mEditCarOilConsumption.getText().toString());
		params.put("insPayDate", mEditCarInsuranceDate.getText().toString());
		
		params.put("charteredPrice", ownerInfo.getCharteredPrice());
		params.put("perTonPrice", ownerInfo.getPerTonPrice());
		params.put("perCubicPrice", ownerInfo.getPerCubicPrice());
		params.put("perKmPrice", ownerInfo.getPerKmPrice());
		
		UpdateOwnerInfoRequest request = new UpdateOwnerInfoRequest();
		request.requestPut(params, new RequestResult() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// OwnerInfo is written only after the server accepts the change, so a failure
				// leaves it as it was.
				OwnerInfo ownerInfo = OwnerInfo.getInstance();
				ownerInfo.setUserName(mEditName.getText().toString());
				ownerInfo.setPhoneNo(mEditPhone.getText().toString());
				ownerInfo.setCertificateNo(mEditIdNo.getText().toString());
				ownerInfo.setLicensePlatNo(mEditCarIdNo.getText().toString());
				ownerInfo.setCarType(szCarType);
				ownerInfo.setCarBodyLength(mEditCarLength.getText().toString());
				ownerInfo.setCarLoadWeight(mEditCarLoadWeight.getText().toString());
				ownerInfo.setCarOilConsumption(mEditCarOilConsumption.getText().toString());
				ownerInfo.setInsurancePayDate(mEditCarInsuranceDate.getText().toString());
				
				Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_SHORT).show();
				// INVISIBLE rather than GONE keeps the button's layout space; it also stays
				// disabled from the click.
				mBtnSave.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onFailure(String szValue) {
				Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
				mBtnSave.setEnabled(true);
			}
		});

	}

	/**
	 * Fetches the system dictionary with no parameters and keeps only entries whose groupCd is
	 * CAR_TYPE; entries of other groups match no case and are skipped.
	 */
	private void gainCarType() {
		SysDicsRequest sysDicsRequest = new SysDicsRequest();
		sysDicsRequest.requestGet(null, new RequestResult() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The view is made again on each tab return, so the lists are refilled, not appended to.
				CAR_TYPE_ITEMS.clear();
				CAR_TYPE_ITEMS_PARAM.clear();
				try {
					JSONArray content = jsonObject.getJSONArray("content");

					int nLength = content.length();

					for (int i = 0; i < nLength; i++) {
						JSONObject data = content.getJSONObject(i);
						String szGroupCd = data.getString("groupCd");
						switch (szGroupCd) {

						case CAR_TYPE:
							String szCd = data.getString("cd");
							String szName = data.getString("cdNm");
							CAR_TYPE_ITEMS.add(szName);
							CAR_TYPE_ITEMS_PARAM.add(szCd);
							break;
						}

					}
				} catch (JSONException e) {
					// A parse error keeps the entries read before it, and the code below still
					// selects among them.
					Toast.makeText(getActivity(), "系统字典解析错误", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
				// The car type list is only known now, so select the owner's current type here
				mSelectedIndex = Math.max(0, CAR_TYPE_ITEMS_PARAM.indexOf(OwnerInfo.getInstance().getCarType()));
				// Guards the empty list, where the index is 0 but there is no name to show.
				if (mSelectedIndex < CAR_TYPE_ITEMS.size()) {
					mEditCarType.setText("[" + CAR_TYPE_ITEMS.get(mSelectedIndex) + "]");
				}
				
			}

			@Override
			public void onFailure(String szValue) {
				Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	/**
	 * Only the car type row is registered with this listener, and only when the details are
	 * editable.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlCarType:
			onCarTypeButtonClicked();
			break;
		}
	}
}
