/*
 * Lists the driver's current business, loaded by BusinessRequest, and opens WaybillDetailActivity
 * for a tapped entry. mItems is shared with BusinessItemAdapter, so the list updates by changing
 * mItems and then calling notifyDataSetChanged. Returning from the detail screen with RESULT_OK
 * reloads the data.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.BusinessRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.model.SearchItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessFragment extends Fragment {

	private BusinessItemAdapter mItemAdapter;
	private ListView mListView;

	/**
	 * The same list instance is handed to the adapter and is changed in place, never replaced, so
	 * the adapter always sees the current contents.
	 */
	private List<SearchItem> mItems = new ArrayList<SearchItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View vw = inflater.inflate(R.layout.fragment_trace, container, false);
		 
		mListView = (ListView) vw.findViewById(R.id.lstvwTraceItem);

		// Cleared because the fragment instance and its list can outlive a destroyed view.
		mItems.clear();
		mItemAdapter = new BusinessItemAdapter(getActivity(), mItems);
		mListView.setAdapter(mItemAdapter);

		handleListItemClick();
		onDataRequest();
		return vw;
	}

	private void handleListItemClick() {
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The detail screen gets the item's fields as extras, including the derived
				// status, weight and volume labels, rather than the item itself.
				SearchItem item = (SearchItem) mItemAdapter.getItem(position);
				
				Intent i = new Intent(getActivity(), WaybillDetailActivity.class);
				i.putExtra("transportId", item.getTransportId());
				i.putExtra("cargoCd", item.getCargoCd());
				i.putExtra("loadPlace", item.getLoadPlace());
				i.putExtra("destinationPlace", item.getDumpPlace());
				i.putExtra("freightFeeStr", item.getFreightFee());
				i.putExtra("cargoName", item.getCargoName());
				i.putExtra("weightLabel", item.getWeightLabel());
				i.putExtra("volumeLabel", item.getVolumeLabel());
				i.putExtra("otherReq", item.getOtherReq());
				i.putExtra("cargoStatus", item.getStatusLabel());
				i.putExtra("deliverUserName", item.getDeliverUserName());
				i.putExtra("isLocked", item.isLocked());
				// Request code 1 is what onActivityResult checks before reloading.
				startActivityForResult(i, 1);
			}
		});
	}

	private void onDataRequest() {
		// Clears first, so the old entry disappears even if the request fails.
		mItems.clear();
		mItemAdapter.notifyDataSetChanged();
		BusinessRequest traceRequest = new BusinessRequest();

		traceRequest.requestGet(null, new RequestResult() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					// The response's content is one object, so each successful response adds a
					// single item. If any listed key is missing, getString throws before
					// mItems.add and no item is added.
					JSONObject content = jsonObject.getJSONObject("content");
					SearchItem item = new SearchItem();
					item.setCargoId(content.getString("cargoId"));
					item.setCargoCd(content.getString("cargoCd"));
					item.setCargoName(content.getString("cargoName"));
					item.setWeight(content.getString("weight"));
					item.setVolume(content.getString("volume"));
					item.setLoadPlace(content.getString("loadPlace"));
					item.setDumpPlace(content.getString("destinationPlace"));
					item.setFreightFee(content.getString("freightFeeStr"));
					item.setEarliestDate(content.getString("earliestDate"));
					item.setLatestDate(content.getString("latestDate"));
					item.setCargoStatus(content.getString("cargoStatus"));
					item.setTransportId(content.getString("transportId"));
					item.setTransportCd(content.getString("transportCd"));
					item.setOtherReq(content.getString("otherReq"));
					item.setDeliverUserName(content.getString("deliverUserName"));
					item.setDeliverPhone(content.getString("deliverPhone"));
					
					mItems.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs even after a parse failure, so the cleared list is redrawn without a new
				// item.
				mItemAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String szValue) {
				Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as backing out of the detail screen with RESULT_CANCELED, leaves
		// the list as it is.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			onDataRequest();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
