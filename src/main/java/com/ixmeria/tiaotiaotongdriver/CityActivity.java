/*
 * Lists the cities of one province so the user can pick a region, and loads them from the server
 * only on the first visit. onCreate looks up the province in the shared CityManager map by the
 * regionCode extra. If that province has no children yet, onCityDataRequest fetches them, stores
 * them on the shared province item and then calls showCities; otherwise showCities runs at once. A
 * tap either returns the province and city to the caller or, for the "route" type, opens
 * DistrictActivity and forwards its result when it returns.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.CityRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.model.CityItem;
import com.ixmeria.tiaotiaotongdriver.model.CityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends Activity {

	private ListView mListView;
	/**
	 * This list is shared with the adapter. showCities appends to it and then notifies the
	 * adapter.
	 */
	private List<CityItem> mItems = new ArrayList<CityItem>();
	private CityItemAdapter mItemAdapter;
	private CityItem mProvince;
	private ProgressDialog mProgressDialog;
	/**
	 * True only when the type extra equals "route". It decides whether a tap opens the district
	 * list or returns at once.
	 */
	private boolean mEnableDistrict;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		
		mListView = (ListView) findViewById(R.id.listView);
		mItemAdapter = new CityItemAdapter(this, mItems);
		mListView.setAdapter(mItemAdapter);
		
		Intent i = getIntent();
		String szRegionCode = i.getStringExtra("regionCode");
		mEnableDistrict = i.getStringExtra("type").equals("route"); 
		
		//get the province item
		Map<String, CityItem> provinces = CityManager.getInstance().get();
		mProvince = provinces.get(szRegionCode);
		((TextView) findViewById(R.id.tvParent)).setText(mProvince.getAbbName());
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Children cached on the shared province item let later visits skip the network request.
		if (mProvince.getChildren() == null) {
			onCityDataRequest();
		} else {
			showCities();
		}
		
		handleListItemClick();
	}

	private void handleListItemClick() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CityItem item = (CityItem) mItemAdapter.getItem(position);
				
				if (mEnableDistrict) {
					Intent i = new Intent(CityActivity.this, DistrictActivity.class);
					i.putExtra("regionCode", item.getRegionCode());
					// The district screen needs both codes to find this city inside the province
					// entry of CityManager's map.
					i.putExtra("parentRegionCode", mProvince.getRegionCode());
					
					startActivityForResult(i, 1);
				} else {
					Intent i = new Intent();
					// cityName joins the two names with a dot: province A and city B give "A.B".
					// Separate province and city extras are set as well.
					i.putExtra("cityName", mProvince.getRegionName() + "." + item.getRegionName());
					i.putExtra("province", mProvince.getRegionName());
					i.putExtra("city", item.getRegionName());
					
					setResult(RESULT_OK, i);
					finish();				
				}
			}
		});
	}
	
	private void onCityDataRequest() {
		mProgressDialog = ProgressDialog.show(this, "", "正在获取信息...", true);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("regionType", "3");
		params.put("parentCode", mProvince.getRegionCode());
		
		CityRequest request = new CityRequest();
		request.requestGet(params, new RequestResult() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				
				try {
					JSONArray content = jsonObject.getJSONArray("content");
					
					int nLength = content.length();
					// A LinkedHashMap keeps the server's order, so the list shows cities in the
					// order received. A repeated regionCode overwrites the earlier entry.
					Map<String, CityItem> cities = new LinkedHashMap<String, CityItem>();
					for (int i = 0; i < nLength; i++) {
						JSONObject city = content.getJSONObject(i);
						
						CityItem item = new CityItem();
						item.setRegionCode(city.getString("regionCode"));
						item.setParentCode(city.getString("parentCode"));
						item.setRegionName(city.getString("regionName"));
						item.setType(city.getInt("regionType"));
						item.setAbbName(city.getString("abbname"));
						item.setZipCode(city.getString("zip"));
						
						cities.put(item.getRegionCode(), item);
					}
					
					// Children are set only when every entry parses. A JSONException leaves them
					// null, so showCities adds nothing and the next visit requests them again.
					mProvince.setChildren(cities);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				showCities();
				mProgressDialog.dismiss();
			}
			
			@Override
			public void onFailure(String szValue) {
				Toast.makeText(CityActivity.this, szValue, Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
			}
		});	
	}
	
	private void showCities() {
		Map<String, CityItem> cities = mProvince.getChildren();
		
		if (cities != null) {
			for (Map.Entry<String, CityItem> entry : cities.entrySet()) {
				mItems.add(entry.getValue());
			}
			
			mItemAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the district pick. Its data already holds the full cityName, so it is
		// passed up and this screen closes too. A cancelled district pick leaves the city list
		// open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
