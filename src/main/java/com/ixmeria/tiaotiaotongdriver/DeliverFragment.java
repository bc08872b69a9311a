/*
 * Collects the details of a cargo shipment and posts them to the server. init binds the fields,
 * fills the sender and orderer names and phones from the OwnerInfo singleton, sets both date
 * fields to today and wires the click handlers. Vehicle types are chosen in a multi-choice dialog,
 * and the picks are kept as indexes in mlstSelectedItems. Each date field opens a date picker.
 * Either done button calls onDoneButtonClicked, which turns the indexes into parameter codes and
 * sends the text of every field through DeliverRequest.requestPost.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.DeliverRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeliverFragment extends Fragment {

	private EditText mEditGoodsName;
	private EditText mEditWeight;
	private EditText mEditVolume;
	private EditText mEditCarTypes;
	private EditText mEditLoadPlace;
	private EditText mEditDumpPlace;
	private EditText mEditCarLength;
	private EditText mEditOtherRequest;
	private EditText mEditStartDate;
	private EditText mEditEndDate;
	private EditText mEditDeliverName;
	private EditText mEditDeliverPhoneNo;
	private EditText mEditOrdererName;
	private EditText mEditOrdererPhoneNo;
	private ProgressDialog mProgressDialog;
	/**
	 * These are the display labels, and CAR_TYPE_ITEMS_PARAM holds the request codes at the same
	 * indexes. The two arrays must keep the same length and order, and lstChecked in
	 * onCarTypeButtonClicked needs one entry per type.
	 */
	private static CharSequence[] CAR_TYPE_ITEMS = { "平板车", "高栏车", "半挂车", "厢式车" };
	private static CharSequence[] CAR_TYPE_ITEMS_PARAM = { "flatcar", "highcar", "semicar", "vancar" };
	/**
	 * Holds indexes into both car type arrays, in the order they were ticked. Only the dialog's
	 * confirm button replaces this list.
	 */
	private ArrayList<Integer> mlstSelectedItems = new ArrayList<Integer>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View vw = inflater.inflate(R.layout.fragment_deliver, container, false);
		
		init(vw);
		
		return vw;
	}
	
	private void init(View vw) {
		mEditGoodsName = (EditText) vw.findViewById(R.id.edtGoodsName);
		mEditWeight = (EditText) vw.findViewById(R.id.edtWeight);
		mEditVolume = (EditText) vw.findViewById(R.id.edtVolume);
		
		mEditLoadPlace = (EditText) vw.findViewById(R.id.editLoadPlace);
		mEditDumpPlace = (EditText) vw.findViewById(R.id.edtDumpPlace);
		
		mEditCarLength = (EditText) vw.findViewById(R.id.edtCarLength);
		mEditOtherRequest = (EditText) vw.findViewById(R.id.edtOtherRequest);
		mEditDeliverName = (EditText) vw.findViewById(R.id.edtDeliverName);
		mEditDeliverPhoneNo = (EditText) vw.findViewById(R.id.edtDeliverPhone);
		
		mEditOrdererName = (EditText) vw.findViewById(R.id.edtOrdererName);
		mEditOrdererPhoneNo = (EditText) vw.findViewById(R.id.edtOrdererPhone);
		
		OwnerInfo ownerInfo = OwnerInfo.getInstance();
		// Sender and orderer both start as the logged-in owner and can be edited before sending.
		mEditDeliverName.setText(ownerInfo.getUserName());
		mEditDeliverPhoneNo.setText(ownerInfo.getPhoneNo());
		mEditOrdererName.setText(ownerInfo.getUserName());
		mEditOrdererPhoneNo.setText(ownerInfo.getPhoneNo());
		
		mEditCarTypes = (EditText) vw.findViewById(R.id.edtCarTypes);
		mEditCarTypes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCarTypeButtonClicked();
			}
		});
		// A second view, lyCarTypes, opens the same dialog as the text field.
		vw.findViewById(R.id.lyCarTypes).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCarTypeButtonClicked();
			}
		});
		
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, hence the +1. Parts are not zero-padded, so the ninth day
		// of the third month gives year-3-9.
		String szDate = year + "-" + (month + 1) + "-" + day;
		
		mEditStartDate = (EditText) vw.findViewById(R.id.edtStartDate);
		mEditStartDate.setText(szDate);
		mEditStartDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onStartDateClicked();
			}
		});
		mEditEndDate = (EditText) vw.findViewById(R.id.edtEndDate);
		mEditEndDate.setText(szDate);
		mEditEndDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onEndDateClicked();
			}
		});
		
		vw.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDoneButtonClicked();
			}
		});
		
		vw.findViewById(R.id.btnTopbarDone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDoneButtonClicked();
			}
		});
	}
	
	private void onCarTypeButtonClicked() {
		
		// The dialog's checked state is rebuilt from the saved indexes, so reopening it shows the
		// last confirmed choice.
		boolean [] lstChecked = { false, false, false, false };
		
		for (int nIndex : mlstSelectedItems) {
			lstChecked[nIndex] = true;
		}
		
		// Taps change a copy, which 确定 keeps and 取消 drops.
		final ArrayList<Integer> lstPicked = new ArrayList<Integer>(mlstSelectedItems);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("选择车型");
		builder.setMultiChoiceItems(CAR_TYPE_ITEMS, lstChecked, new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				
				if (isChecked) {
					lstPicked.add(which);
				} else if (lstPicked.contains(which)) {
					// Integer.valueOf makes remove drop the value itself, not the element at that
					// position.
					lstPicked.remove(Integer.valueOf(which));
				}
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				mlstSelectedItems = lstPicked;
				ArrayList<String> carTypes = new ArrayList<String>();
				for (int nIndex : mlstSelectedItems) {
					carTypes.add(CAR_TYPE_ITEMS[nIndex].toString());
				}
				
				// ArrayList.toString gives a bracketed, comma-separated list such as "[平板车, 厢式车]".
				// This text is only for display; the request builds its own string from the
				// indexes.
				mEditCarTypes.setText(carTypes.toString());
			}
		});
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//cancelled
			}
		});
        
        builder.create().show();
	}
	
	private void onStartDateClicked() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		// The picker always opens on today, not on the field's current date. The chosen date is
		// written in the same year-month-day form as in init.
		DatePickerDialog dlgDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String szDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				mEditStartDate.setText(szDate);
			}
		}, year, month, day);
		dlgDatePicker.show();
	}
	
	private void onEndDateClicked() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		DatePickerDialog dlgDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear counts from 0 like Calendar.MONTH, so 1 is added.
				String szDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				mEditEndDate.setText(szDate);
			}
		}, year, month, day);
		dlgDatePicker.show();
	}
	
	private void onDoneButtonClicked() {
		
		// This indeterminate dialog stays up until one of the request callbacks dismisses it.
		mProgressDialog = ProgressDialog.show(getActivity(), "", "正在通讯中...", true);
		
		//get car types string
		String szCarTypes = "";
		for (int nIndex : mlstSelectedItems) {
			szCarTypes += CAR_TYPE_ITEMS_PARAM[nIndex] + ",";
		}
		// Drops the trailing comma: indexes 0 and 2 give "flatcar,semicar," and then
		// "flatcar,semicar". With no types picked the string stays empty and the trim is skipped.
		if (szCarTypes.length() > 1) {
			szCarTypes = szCarTypes.substring(0, szCarTypes.length() - 1);
		}
		
		Map<String, String> params = new HashMap<String, String>();
		// Field text goes out as typed, empty strings included; no field is checked before
		// sending.
		params.put("cargoName", mEditGoodsName.getText().toString());
		params.put("weight", mEditWeight.getText().toString());
		params.put("volume", mEditVolume.getText().toString());
		params.put("carType", szCarTypes);
		params.put("bodyLength", mEditCarLength.getText().toString());
		params.put("loadPlace", mEditLoadPlace.getText().toString());
		params.put("destinationPlace", mEditDumpPlace.getText().toString());
		params.put("earliestDate", mEditStartDate.getText().toString());
		params.put("latestDate", mEditEndDate.getText().toString());
		params.put("otherReq", mEditOtherRequest.getText().toString());
		params.put("deliverUserName", mEditDeliverName.getText().toString());
		params.put("deliverPhone", mEditDeliverPhoneNo.getText().toString());
		// createUserId comes from the OwnerInfo singleton, while createUser is whatever the
		// orderer name field holds.
		params.put("createUserId", OwnerInfo.getInstance().getUserId());
		params.put("createUser", mEditOrdererName.getText().toString());
		
		DeliverRequest deliverRequest = new DeliverRequest();
		deliverRequest.requestPost(params, new RequestResult() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				
				// Success only dismisses the dialog and shows a toast; the form keeps its values.
				mProgressDialog.dismiss();
				
				Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(String szValue) {
				
				mProgressDialog.dismiss();
				
				// The failure text from the request is shown as it is.
				Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
