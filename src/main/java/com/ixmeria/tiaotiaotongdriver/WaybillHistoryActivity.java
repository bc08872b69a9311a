/*
 * Shows waybill history from HistoryRequest, a page at a time, in a pull-to-refresh list. onCreate
 * and a header pull both call listinit, which resets paging and the lists and shows a loading
 * dialog. A background thread then waits one second and calls onDataRequest, which appends the
 * first page. A footer pull increments mCurrentPage and, through the same kind of delayed thread,
 * calls onDataRequestLoadMore, which skips transport ids already in mBillList; a repeated id
 * disables further footer loads. Parsed items are staged in mItems and then moved into newList,
 * the list given to the adapter. Tapping an item that needs a receipt opens UploadReceiptActivity
 * in receipt-upload mode.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.ixmeria.tiaotiaotongdriver.http.HistoryRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.model.WaybillItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaybillHistoryActivity extends BaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    private ListView mListView;
    private WaybillItemAdapter mItemAdapter;
    private AbPullToRefreshView mAbPullToRefreshView;
    /**
     * Transport ids already shown, used by load-more to detect a page that repeats earlier items.
     */
    private List<String> mBillList = null;
    /**
     * Cleared when a load-more page contains a seen id, and reset by listinit.
     */
    private boolean mIsLoadMore = true;
    /**
     * The first request sends page "0"; each successful footer load advances it by one.
     */
    private int mCurrentPage = 0;
    /**
     * Kept as a string because it is sent directly as a request parameter.
     */
    private String mPageSize = "10";

    /**
     * Refers to the dialog from the most recent showDialog; onDataRequest closes it.
     */
    private AbLoadDialogFragment mDialogFragment = null;
    /**
     * Staging buffer that is filled per response, appended to newList and cleared, so it is empty
     * between requests.
     */
    private List<WaybillItem> mItems = new ArrayList<WaybillItem>();
    /**
     * Passed to the adapter at construction. The code changes this list and then calls
     * notifyDataSetChanged.
     */
    private List<WaybillItem> newList = new ArrayList<WaybillItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waybill_history);
        mAbPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.waybill_history_AbPullToRefreshView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        // Footer loading is enabled from the start; only a repeated id in a load-more page turns
        // it off.
        mAbPullToRefreshView.setLoadMoreEnable(true);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mListView =(ListView) findViewById(R.id.lstvwWaybills);
        mItemAdapter = new WaybillItemAdapter(this, newList);
        mListView.setAdapter(mItemAdapter);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must be created before listinit, which clears it.
        mBillList =  new ArrayList<String>();
        listinit();
        handleListItemClick();
    }

    private void handleListItemClick () {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WaybillItem item = (WaybillItem) mItemAdapter.getItem(position);
                // Items that do not need a receipt ignore the tap.
                if (item.isNeedUploadReceipt()) {
                    Intent i = new Intent(WaybillHistoryActivity.this, UploadReceiptActivity.class);
                    i.putExtra("transportId", item.getTransportId());
                    i.putExtra("type", UploadReceiptActivity.TYPE_RECEIPT_UPLOAD);
                    startActivityForResult(i, 1);
                }
            }
        });
    }

    /**
     * Loads page mCurrentPage for a fresh list. Unlike load-more, it does not check ids against
     * mBillList, because listinit has just cleared it.
     */
    private void onDataRequest () {
        HistoryRequest request = new HistoryRequest();
        Map<String, String> params = new HashMap<>();
        params.put("pagesize", mPageSize);
        params.put("page", String.valueOf(mCurrentPage));
        request.requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The null check guards the dialog dismissal in case no loading dialog was
                    // created.
                    if(mDialogFragment != null){
                        mDialogFragment.loadFinish();
                    }
                    // A missing key in any entry throws getString and ends the loop early, which
                    // is handled in the catch.
                    JSONArray array = jsonObject.getJSONArray("content");
                    int nCount = array.length();
                    for (int i = 0; i < nCount; ++i) {
                        WaybillItem item = new WaybillItem();
                        JSONObject data = array.getJSONObject(i);
                        item.setTransportId(data.getString("transportId"));
                        item.setTransportCd(data.getString("transportCd"));
                        item.setCargoId(data.getString("cargoId"));
                        item.setLoadPlace(data.getString("loadPlace"));
                        item.setDumpPlace(data.getString("destinationPlace"));
                        item.setCargoCd(data.getString("cargoCd"));
                        item.setCargoName(data.getString("cargoName"));
                        item.setWeight(data.getString("weight"));
                        item.setVolume(data.getString("volume"));
                        item.setOtherReq(data.getString("otherReq"));
                        item.setGoDate(data.getString("startDate"));
                        item.setSignedDate(data.getString("signDate"));
                        item.setCargoStatus(data.getString("cargoStatus"));
                        mItems.add(item);
                        mBillList.add(data.getString("transportId"));
                    }
                    newList.addAll(mItems);
                    mItems.clear();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The items parsed so far are shown, as their ids are already recorded.
                    newList.addAll(mItems);
                    mItems.clear();
                }
                mItemAdapter.notifyDataSetChanged();
                // 刷新完成.
                mAbPullToRefreshView.onHeaderRefreshFinish();
                // Re-enables footer loading after a refresh, undoing any disable left by an
                // earlier load-more.
                mAbPullToRefreshView.setLoadMoreEnable(true);
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(WaybillHistoryActivity.this, szValue, Toast.LENGTH_SHORT).show();
                // Failure closes the dialog and the header spinner but leaves the list empty and
                // the page at zero.
                mDialogFragment.loadFinish();
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }
        });
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
        loadMoreTask();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        // A header pull restarts from page 0 rather than fetching only new items.
        listinit();
    }

    /**
     * Page, flag, seen ids and the displayed list are reset before reloading. The list empties at
     * once, and the adapter is told so at once.
     */
    private void listinit() {
        mCurrentPage = 0;
        mIsLoadMore = true;
        mBillList.clear();
        newList.clear();
        mItemAdapter.notifyDataSetChanged();
        // The request starts only through showDialog's delayed thread.
        showDialog();
    }

    /**
     * Shows the loading dialog, then requests after a one-second pause on a new thread. Any
     * exception, including interruption, is swallowed and no request is made.
     */
    private void showDialog() {
        mDialogFragment = AbDialogUtil.showLoadDialog(this, R.mipmap.ic_load, "查询中，请稍候......");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    onDataRequest();
                } catch(Exception e) {
                }
            }
        }).start();
    }

    public void loadMoreTask() {
        // The page advances before the request and is rolled back on failure, so the next footer
        // load asks for the same page again.
        mCurrentPage++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    onDataRequestLoadMore();
                } catch(Exception e) {
                }
            }
        }).start();
    }

    /**
     * Appends the next page, skipping ids already seen. For example, if pages 0 and 1 gave ids A
     * to T and page 2 returns T, U and V, then T is skipped, U and V are added, and mIsLoadMore
     * becomes false, so footer loading is turned off after this response.
     */
    private void onDataRequestLoadMore () {
        HistoryRequest request = new HistoryRequest();
        Map<String, String> params = new HashMap<>();
        params.put("pagesize", mPageSize);
        params.put("page", String.valueOf(mCurrentPage));
        request.requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray array = jsonObject.getJSONArray("content");
                    int nCount = array.length();
                    for (int i = 0; i < nCount; ++i) {
                        WaybillItem item = new WaybillItem();
                        JSONObject data = array.getJSONObject(i);
                        item.setTransportId(data.getString("transportId"));
                        item.setTransportCd(data.getString("transportCd"));
                        item.setCargoId(data.getString("cargoId"));
                        item.setLoadPlace(data.getString("loadPlace"));
                        item.setDumpPlace(data.getString("destinationPlace"));
                        item.setCargoCd(data.getString("cargoCd"));
                        item.setCargoName(data.getString("cargoName"));
                        item.setWeight(data.getString("weight"));
                        item.setVolume(data.getString("volume"));
                        item.setOtherReq(data.getString("otherReq"));
                        item.setGoDate(data.getString("startDate"));
                        item.setSignedDate(data.getString("signDate"));
                        item.setCargoStatus(data.getString("cargoStatus"));
                        boolean isadd = true;
                        if (mBillList.size() > 0) {
                            // The scan does not stop at the first match, but the result is the
                            // same because both flags only ever go to false.
                            for (String id : mBillList) {
                                if (id.equals(data.getString("transportId"))) {
                                    mIsLoadMore = false;
                                    isadd = false;
                                }
                            }
                        }
                        if (isadd) {
                            mBillList.add(data.getString("transportId"));
                            mItems.add(item);
                        }
                    }
                    newList.addAll(mItems);
                    mItems.clear();
                    // Reached only when the whole response parsed. A parse error ends the footer
                    // load in the catch.
                    mAbPullToRefreshView.onFooterLoadFinish();
                    // Turns off footer loading once this page repeated any earlier id.
                    if (!mIsLoadMore) {
                        mAbPullToRefreshView.setLoadMoreEnable(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    newList.addAll(mItems);
                    mItems.clear();
                    mAbPullToRefreshView.onFooterLoadFinish();
                }
                // Runs on both the success and the parse-error path, so any partially parsed items
                // appear.
                mItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(WaybillHistoryActivity.this, szValue, Toast.LENGTH_SHORT).show();
                mCurrentPage--;
                mAbPullToRefreshView.onFooterLoadFinish();
            }
        });
    }
}
