/*
 * Shows a driver's four price fields and a list of routes, filling the prices from the shared
 * OwnerInfo singleton and the routes from a server request, and lets the user add route rows and
 * save prices. onCreateView inflates the layout and hands it to init, which looks up the views,
 * starts the route fetch and binds the Add and Save buttons. The fragment and RouteItemAdapter
 * hold the same mItems list, so rows added, cleared or removed on either side show in both once
 * the adapter is notified. Saving sends the full owner profile with the edited prices by PUT and
 * copies the prices back into OwnerInfo on success. City picker results come back through
 * onActivityResult and are passed to the adapter.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.http.RouteListRequest;
import com.ixmeria.tiaotiaotongdriver.http.UpdateOwnerInfoRequest;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;
import com.ixmeria.tiaotiaotongdriver.model.RouteItem;
import com.ixmeria.tiaotiaotongdriver.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteFragment extends Fragment {
    /**
     * The price fields are filled from OwnerInfo in init and read as raw text when saving; no
     * number check is made here.
     */
    private EditText mEditWhole;
    private EditText mEditPerTon;
    private EditText mEditPerCube;
    private EditText mEditPerKm;

    private ListView mListView;
    private RouteItemAdapter mItemAdapter;
    /**
     * This same list object is given to the adapter in init, so every change to it, here or in the
     * adapter, must be followed by notifyDataSetChanged.
     */
    private List<RouteItem> mItems = new ArrayList<RouteItem>();

    /**
     * A new dialog is made on each save and dismissed in both request callbacks.
     */
    private ProgressDialog mProgressDialog;

    public RouteFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vw = inflater.inflate(R.layout.fragment_route, container, false);
        // The views must be looked up and wired before the view is returned, so the lookups go
        // through the freshly inflated view rather than getView().
        init(vw);

        return vw;
    }

    private void init(View vw) {
        mEditWhole = (EditText) vw.findViewById(R.id.edtWhole);
        mEditPerTon = (EditText) vw.findViewById(R.id.edtPerTon);
        mEditPerCube = (EditText) vw.findViewById(R.id.edtPerCube);
        mEditPerKm = (EditText) vw.findViewById(R.id.edtPerKm);

        mListView = (ListView) vw.findViewById(R.id.lstvwRoute);
        // The adapter gets the activity as its context; setRouteFragment makes row taps start the
        // picker through this fragment, so the results arrive in this fragment's onActivityResult.
        mItemAdapter = new RouteItemAdapter(getActivity(), mItems);
        mItemAdapter.setRouteFragment(this);
        mListView.setAdapter(mItemAdapter);

        // The helper is called after each change to the rows so the list's height follows its row
        // count; at this point the list is still empty.
        Utils.setListViewHeightBasedOnChildren(mListView);
        // The fetch only starts here; its reply fills mItems later, in the callback.
        onRouteListRequest();

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        mEditWhole.setText(ownerInfo.getCharteredPrice());
        mEditPerTon.setText(ownerInfo.getPerTonPrice());
        mEditPerCube.setText(ownerInfo.getPerCubicPrice());
        mEditPerKm.setText(ownerInfo.getPerKmPrice());

        // Once the certificate has passed, the prices are locked and Save is hidden, so
        // onUpdateDataRequest can't be reached from this page; otherwise the fields are editable
        // and Save is shown. The Add button is left as it is in both cases.
        if (ownerInfo.isCertificatePassed()) {
            mEditWhole.setEnabled(false);
            mEditPerTon.setEnabled(false);
            mEditPerCube.setEnabled(false);
            mEditPerKm.setEnabled(false);
            vw.findViewById(R.id.btnSave).setVisibility(View.GONE);
        } else {
            mEditWhole.setEnabled(true);
            mEditPerTon.setEnabled(true);
            mEditPerCube.setEnabled(true);
            mEditPerKm.setEnabled(true);
            mListView.setEnabled(true);
            vw.findViewById(R.id.btnSave).setVisibility(View.VISIBLE);
        }

        vw.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a blank local row is added; nothing goes to the server until that row's own
                // button is pressed in the adapter.
                mItems.add(new RouteItem());
                mItemAdapter.notifyDataSetChanged();

                Utils.setListViewHeightBasedOnChildren(mListView);
            }
        });

        vw.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUpdateDataRequest();
            }
        });
    }

    private void onRouteListRequest() {

        // Cleared at once so old routes never mix with the reply, and the list is told at once.
        mItems.clear();
        mItemAdapter.notifyDataSetChanged();

        RouteListRequest request = new RouteListRequest();
        // The GET is sent with no parameters.
        request.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                try {
                    // Each element of "content" becomes one RouteItem with its id and two places.
                    // A missing key throws JSONException and ends the loop, but rows already added
                    // stay in mItems.
                    JSONArray content = jsonObject.getJSONArray("content");
                    int nLength = content.length();
                    for (int i = 0; i < nLength; i++) {
                        RouteItem item = new RouteItem();
                        JSONObject data = content.getJSONObject(i);

                        item.setRouteId(data.getString("vehicleRouteId"));
                        item.setLoadPlace(data.getString("startPlace"));
                        item.setDumpPlace(data.getString("destinationPlace"));

                        mItems.add(item);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This runs after the catch, so the list is refreshed and sized even when parsing
                // stopped partway.
                mItemAdapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnChildren(mListView);
            }

            @Override
            public void onFailure(String szValue) {

                // No toast once the user has left this page.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void onUpdateDataRequest() {
        // The indeterminate dialog stays up while the PUT runs; each callback dismisses it.
        mProgressDialog = ProgressDialog.show(getActivity(), "", "正在通讯中...", true);

        // The update takes the whole owner profile: every field but the four prices comes
        // unchanged from OwnerInfo, and certificateType is always sent as "id".
        Map<String, String> params = new HashMap<String, String>();
        OwnerInfo ownerInfo = OwnerInfo.getInstance();

        params.put("userId", ownerInfo.getUserId());
        params.put("vehicleId", ownerInfo.getVehicleId());
        params.put("mobilePhone", ownerInfo.getPhoneNo());
        params.put("userName", ownerInfo.getUserName());
        params.put("certificateType", "id");
        params.put("certificateNo", ownerInfo.getCertificateNo());
        params.put("licensePlateNo", ownerInfo.getLicensePlatNo());
        params.put("carType", ownerInfo.getCarType());
        params.put("bodyLength", ownerInfo.getCarBodyLength());
        params.put("loadWeight", ownerInfo.getCarLoadWeight());
        params.put("oilConsumption", ownerInfo.getCarOilConsumption());
        params.put("insPayDate", ownerInfo.getInsurancePayDate());

        // 修改项目
        String szWholePrice = mEditWhole.getText().toString();
        // Prices are sent as typed, so an empty field is sent as an empty string.
        String szPerTon = mEditPerTon.getText().toString();
        String szPerCube = mEditPerCube.getText().toString();
        String szPerKm = mEditPerKm.getText().toString();

        params.put("charteredPrice", szWholePrice);
        params.put("perTonPrice", szPerTon);
        params.put("perCubicPrice", szPerCube);
        params.put("perKmPrice", szPerKm);

        UpdateOwnerInfoRequest request = new UpdateOwnerInfoRequest();
        request.requestPut(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mProgressDialog.dismiss();

                // 更新ownerInfo里面的数据
                OwnerInfo ownerInfo = OwnerInfo.getInstance();
                // The fields are read again at reply time and written into the singleton, so a
                // later init, which reads OwnerInfo, shows the saved prices.
                ownerInfo.setCharteredPrice(mEditWhole.getText().toString());
                ownerInfo.setPerTonPrice(mEditPerTon.getText().toString());
                ownerInfo.setPerCubicPrice(mEditPerCube.getText().toString());
                ownerInfo.setPerKmPrice(mEditPerKm.getText().toString());

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "价格更新成功", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String szValue) {
                mProgressDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), szValue, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Route rows start the city picker through this fragment, so picker results arrive here
        // and are passed on to the adapter. A picked place may wrap, so the list is sized again.
        mItemAdapter.onActivityResult(requestCode, resultCode, data);
        Utils.setListViewHeightBasedOnChildren(mListView);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
