/*
 * Binds each RouteItem to a row with two place fields and one button, and sends add and delete
 * requests for single routes. Tapping a place field opens ProvinceActivity with a request code of
 * prefix plus row position. The result returns through RouteFragment.onActivityResult to this
 * adapter's onActivityResult, which turns the code back into a position and writes the city name
 * to both the field and the item. The row button posts the route when the item is not yet added
 * and deletes it when it is. mMapHolder keeps the holder last bound to each position, so the
 * callbacks can reach a row's views by position.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.http.RouteAddRequest;
import com.ixmeria.tiaotiaotongdriver.http.RouteDeleteRequest;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;
import com.ixmeria.tiaotiaotongdriver.model.RouteItem;
import com.ixmeria.tiaotiaotongdriver.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteItemAdapter extends BaseAdapter {
    // Request codes for the city picker are prefix + list position
    private static final int LOAD_PLACE_PREFIX = 1000;
    /**
     * For position 3 the start code is 1003 and the end code 2003; onActivityResult treats 1000 to
     * 1999 as start codes, so start positions decode correctly only below 1000.
     */
    private static final int DUMP_PLACE_PREFIX = 2000;

    private Context mContext;
    private LayoutInflater mInflater;

    private List<RouteItem> mItems;
    /**
     * Filled in getView; the row button and picker results use it to reach the fields of the row
     * at a given position.
     */
    private Map<Integer, ViewHolder> mMapHolder;
    /**
     * Null unless setRouteFragment is called; while null, picker starts fall back to casting
     * mContext to an Activity.
     */
    private Fragment mFragmentRoute;

    private static class ViewHolder {
        public EditText mEditStart;
        public EditText mEditEnd;
        public TextView mBtnRemove;
    }

    public RouteItemAdapter(Context context, List<RouteItem> items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = items;
        mMapHolder = new HashMap<Integer, ViewHolder>();
    }

    public void setRouteFragment(Fragment fragment) {
        mFragmentRoute = fragment;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder vwHolder;
        // A layout is inflated only when no recycled view is offered; the holder is kept in the
        // view's tag so recycled views skip the findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_route_item, null);
            vwHolder = new ViewHolder();

            vwHolder.mEditStart = (EditText) convertView.findViewById(R.id.edtStart);
            vwHolder.mEditEnd = (EditText) convertView.findViewById(R.id.edtEnd);
            vwHolder.mBtnRemove = (TextView) convertView.findViewById(R.id.btnRemove);

            convertView.setTag(vwHolder);
        } else {
            vwHolder = (ViewHolder)convertView.getTag();
        }

        // Rebinding a recycled view to a new position records its holder under that position.
        mMapHolder.put(position, vwHolder);
        // Listeners are set again on every bind because they capture position; this replaces those
        // a recycled view carried for its old row.
        handleClick(convertView, position, parent);

        vwHolder.mEditStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ProvinceActivity.class);
                i.putExtra("type", "route");
                // Tapping the start field of row 3 gives code 1003, which onActivityResult maps
                // back to row 3.
                int nIdentifier = position + LOAD_PLACE_PREFIX;

                // Starting through the fragment sends the result to
                // RouteFragment.onActivityResult, which forwards it here.
                if (mFragmentRoute == null) {
                    ((Activity)mContext).startActivityForResult(i, nIdentifier);
                } else {
                    mFragmentRoute.startActivityForResult(i, nIdentifier);
                }
            }
        });

        vwHolder.mEditEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ProvinceActivity.class);
                i.putExtra("type", "route");
                int nIdentifier = position + DUMP_PLACE_PREFIX;

                if (mFragmentRoute == null) {
                    ((Activity)mContext).startActivityForResult(i, nIdentifier);
                } else {
                    mFragmentRoute.startActivityForResult(i, nIdentifier);
                }
            }
        });

        RouteItem item = (RouteItem) getItem(position);
        // Stored routes show their saved places and lock both fields. Unsent rows show the places
        // picked so far and stay editable, as a recycled view may come from another row.
        if (item.isAdded()) {
            // The button's label tells which request a tap sends: "删除" deletes, "增加" adds.
            vwHolder.mBtnRemove.setText("删除");
            vwHolder.mEditStart.setText(item.getLoadPlace());
            vwHolder.mEditEnd.setText(item.getDumpPlace());

            vwHolder.mEditStart.setEnabled(false);
            vwHolder.mEditEnd.setEnabled(false);
        } else {
            vwHolder.mBtnRemove.setText("增加");
            vwHolder.mEditStart.setText(item.getLoadPlace());
            vwHolder.mEditEnd.setText(item.getDumpPlace());

            vwHolder.mEditStart.setEnabled(true);
            vwHolder.mEditEnd.setEnabled(true);
        }
        return convertView;
    }

    private void handleClick(View convertView, final int nPosition, final ViewGroup parent) {
        convertView.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is looked up at tap time with the position captured when the row was
                // bound.
                RouteItem item = mItems.get(nPosition);
                if (item.isAdded()) {
                    onDeleteRouteRequest(item, (ListView) parent);
                } else {
                    // The shown text is copied into the item first, so the POST sends what the row
                    // displays, whether typed or picked.
                    ViewHolder vwHolder = mMapHolder.get(nPosition);
                    item.setLoadPlace(vwHolder.mEditStart.getText().toString());
                    item.setDumpPlace(vwHolder.mEditEnd.getText().toString());
                    onAddRouteRequest(item, vwHolder);
                }
            }
        });
    }

    private void onAddRouteRequest(final RouteItem item, final ViewHolder vwHolder) {
        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        Map<String, String> params = new HashMap<String, String>();

        // The route is tied to the owner's user and vehicle ids from OwnerInfo.
        params.put("userId", ownerInfo.getUserId());
        params.put("vehicleId", ownerInfo.getVehicleId());
        params.put("startPlace", item.getLoadPlace());
        params.put("destinationPlace", item.getDumpPlace());

        RouteAddRequest request = new RouteAddRequest();
        request.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The new route's id comes back as content. The row then turns into a delete
                    // button and its fields lock; the rows are bound again, as the holder may show
                    // another row by now.
                    item.setRouteId(jsonObject.getString("content"));
                    vwHolder.mBtnRemove.setText("删除");
                    vwHolder.mEditStart.setEnabled(false);
                    vwHolder.mEditEnd.setEnabled(false);
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {

                // The toast uses the inflater's context, which comes from the context given to the
                // constructor.
                Toast.makeText(mInflater.getContext(), szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onDeleteRouteRequest(final RouteItem item, final ListView parent) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("vehicleRouteId", item.getRouteId());
        RouteDeleteRequest request = new RouteDeleteRequest();

        request.requestDelete(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The item is removed as an object, which takes out the first element equal to it
                // rather than whatever now sits at the row's old position.
                mItems.remove(item);
                notifyDataSetChanged();
                // The list height is recomputed because the row count has dropped.
                Utils.setListViewHeightBasedOnChildren(parent);
            }

            @Override
            public void onFailure(String szValue) {

                Toast.makeText(mInflater.getContext(), szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // A code of 1003 falls in the start range and gives row 3; 2003 falls in the end range
            // and also gives row 3.
            if (requestCode >= LOAD_PLACE_PREFIX && requestCode < DUMP_PLACE_PREFIX) {
                // The picker returns the chosen name in the "cityName" extra.
                String szName = data.getStringExtra("cityName");
                int nId = requestCode - LOAD_PLACE_PREFIX;

                ViewHolder viewHolder = mMapHolder.get(nId);
                viewHolder.mEditStart.setText(szName);
                // The item is updated as well as the field, so the next getView for this row shows
                // the picked place.
                mItems.get(nId).setLoadPlace(szName);
            } else if (requestCode >= DUMP_PLACE_PREFIX) {
                String szName = data.getStringExtra("cityName");
                int nId = requestCode - DUMP_PLACE_PREFIX;

                ViewHolder viewHolder = mMapHolder.get(nId);
                viewHolder.mEditEnd.setText(szName);
                mItems.get(nId).setDumpPlace(szName);
            }
        }
    }
}
