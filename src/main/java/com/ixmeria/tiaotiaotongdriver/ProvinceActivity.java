/*
 * Lists provinces to choose from, optionally headed by a "全国" entry when the showCountry extra is
 * true. Province data is cached in the CityManager singleton. It is fetched once through
 * CityRequest when the cache is empty and reused on later openings. Choosing "全国" returns
 * RESULT_OK with no data. Choosing a province opens CityActivity with its region code and the
 * caller's "type" extra, then forwards that activity's OK result to the caller.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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

public class ProvinceActivity extends Activity {
    private ListView mListView;
    private CityItemAdapter mItemAdapter;
    private List<CityItem> mItems = new ArrayList<>();

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);

        // mItems backs the adapter, so the items showCities appends later appear in the list
        // without a new adapter.
        mItems.clear();
        boolean showWholeCountry = getIntent().getBooleanExtra("showCountry", false);
        if (showWholeCountry) {
            // This entry is given no region code, and the click handler relies on that to tell it
            // from a province.
            CityItem item = new CityItem();
            item.setRegionName("全国");
            item.setAbbName("全国");
            mItems.add(item);
        }

        mListView = (ListView) findViewById(R.id.listView);
        mItemAdapter = new CityItemAdapter(this, mItems);
        mListView.setAdapter(mItemAdapter);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With a cached map the list is filled at once with no network call; otherwise it fills
        // when the request answers.
        if (CityManager.getInstance().get() == null) {
            onProvinceDataRequest();
        } else {
            showCities();
        }

        handleListItemClick();
    }

    private void handleListItemClick() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(ProvinceActivity.this, CityActivity.class);
                CityItem item = (CityItem) mItemAdapter.getItem(position);
                // Server items take their code from getString, so only the "全国" entry has a null
                // code here.
                if (item.getRegionCode() == null) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    i.putExtra("regionCode", item.getRegionCode());
                    i.putExtra("type", getIntent().getStringExtra("type"));
                    // Request code 1 is the one onActivityResult checks before forwarding the
                    // chosen city's result.
                    startActivityForResult(i, 1);
                }
            }
        });
    }

    /**
     * Asks for regions of type "2" whose parent code is "1" and keeps them in server order in a
     * LinkedHashMap keyed by regionCode. If a code repeats, the later item replaces the earlier
     * one but stays at the first item's position.
     */
    private void onProvinceDataRequest() {
        mProgressDialog = ProgressDialog.show(this, "", "正在获取信息...", true);

        Map<String, String> params = new HashMap<>();
        params.put("regionType", "2");
        params.put("parentCode", "1");

        CityRequest request = new CityRequest();
        request.requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray content = jsonObject.getJSONArray("content");
                    int nLength = content.length();

                    Map<String, CityItem> provinces = new LinkedHashMap<>();
                    for (int i = 0; i < nLength; i++) {
                        JSONObject city = content.getJSONObject(i);
                        CityItem item = new CityItem();
                        item.setRegionCode(city.getString("regionCode"));
                        item.setParentCode(city.getString("parentCode"));
                        item.setRegionName(city.getString("regionName"));
                        item.setType(city.getInt("regionType"));
                        item.setAbbName(city.getString("abbname"));
                        item.setZipCode(city.getString("zip"));
                        provinces.put(item.getRegionCode(), item);
                    }

                    // The cache is set only when every item parses. After a JSONException it stays
                    // null, so the next opening requests again.
                    CityManager.getInstance().set(provinces);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                showCities();
                // The dialog is dismissed only after the list has been filled, whether or not
                // parsing succeeded.
                mProgressDialog.dismiss();
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(ProvinceActivity.this, szValue, Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }
        });
    }

    private void showCities() {
        Map<String, CityItem> provinces = CityManager.getInstance().get();
        // Items are appended after any "全国" entry, so that entry stays first. The map is still
        // null after a response that did not parse.
        if (provinces != null) {
            for (Map.Entry<String, CityItem> entry : provinces.entrySet()) {
                CityItem city = entry.getValue();
                mItems.add(city);
            }
        }
        mItemAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The city's result Intent is passed back unchanged. A cancelled return keeps this
        // activity open for another choice.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
