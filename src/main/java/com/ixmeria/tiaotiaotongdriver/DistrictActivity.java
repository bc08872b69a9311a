/*
 * Lists the districts of one city and returns the picked place as a dotted name. onCreate finds
 * the province in CityManager through the parentRegionCode extra, then the city among that
 * province's children, so CityActivity must already have loaded that province's cities. A fixed
 * 全市境 entry comes first and picks the whole city. Districts are appended after it, either from the
 * cache on the city item or, on the first visit, from onCityDataRequest.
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

public class DistrictActivity extends Activity {
	
	private ListView mListView;
	private List<CityItem> mItems = new ArrayList<CityItem>();
	private CityItemAdapter mItemAdapter;
	private CityItem mProvince;
	private CityItem mCity;
	private ProgressDialog mProgressDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_district);
		
		mItems.clear();
		
		// This entry has no region code; handleListItemClick recognises it by its name.
		CityItem item = new CityItem();
		item.setRegionName("全市境");
		item.setAbbName("全市境");
		mItems.add(item);
		
		mListView = (ListView) findViewById(R.id.listView);
		mItemAdapter = new CityItemAdapter(this, mItems);
		mListView.setAdapter(mItemAdapter);
		
		Intent i = getIntent();
		String szProvinceRegionCode = i.getStringExtra("parentRegionCode");
		Map<String, CityItem> provinces = CityManager.getInstance().get();
		mProvince = provinces.get(szProvinceRegionCode);
		
		String szRegionCode = i.getStringExtra("regionCode");
		Map<String, CityItem> cities = mProvince.getChildren();
		mCity = cities.get(szRegionCode);
		
		((TextView) findViewById(R.id.tvParent)).setText(mCity.getAbbName());
		
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if (mCity.getChildren() == null) {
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
				
				Intent i = new Intent();
				// The whole-city entry returns "province.city", and a district adds a third part,
				// as in "A.B.C". Only cityName is set, unlike the direct result from CityActivity.
				if (item.getRegionName().equals("全市境")) {
					i.putExtra("cityName", mProvince.getRegionName() + "." + mCity.getRegionName());					
				} else {
					i.putExtra("cityName", mProvince.getRegionName() + "." + mCity.getRegionName() + "." +
							item.getRegionName());
				}
				
				// CityActivity receives this under request code 1 and passes it on to its own
				// caller.
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}
	
	private void onCityDataRequest() {
		mProgressDialog = ProgressDialog.show(this, "", "正在获取信息...", true);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("regionType", "4");
		// Districts are requested with the city's code as the parent, not the province's.
		params.put("parentCode", mCity.getRegionCode());
		
		CityRequest request = new CityRequest();
		request.requestGet(params, new RequestResult() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				
				try {
					JSONArray content = jsonObject.getJSONArray("content");
					
					int nLength = content.length();
					// Keeps the server's order; a repeated regionCode overwrites the earlier
					// entry.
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
					
					// Stored on the shared city item so a later visit skips the request. After a
					// parse error it stays null and only the whole-city entry is shown.
					mCity.setChildren(cities);
					
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(DistrictActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
				}
				
				showCities();
				mProgressDialog.dismiss();
			}
			
			@Override
			public void onFailure(String szValue) {
				Toast.makeText(DistrictActivity.this, szValue, Toast.LENGTH_SHORT).show();
				// On failure the list keeps just the whole-city entry and the screen stays open.
				mProgressDialog.dismiss();
			}
		});
	}
	
	private void showCities() {
		Map<String, CityItem> districts = mCity.getChildren();
		
		if (districts != null) {
			for (Map.Entry<String, CityItem> entry : districts.entrySet()) {
				// Entries are appended after the fixed first entry, so position 0 always stays the
				// whole-city choice.
				mItems.add(entry.getValue());
			}
			
			mItemAdapter.notifyDataSetChanged();
		}
	}
}
