/*
 * Shows an account screen. One request fills the available, frozen and total balance labels. A
 * paged transaction list is loaded for whichever of three tabs is selected. The selected tab is
 * not stored in a field: it is read back from which indicator image is VISIBLE, and that tab's
 * type code ("99", "0" or "1") goes with every list request. listinit resets paging and both
 * lists, then fetches page 0. A footer pull calls loadMoreTask, which fetches the next page and
 * appends it. Parsed rows pass through mItems into newList, the list the adapter shows, and
 * mTransactionList keeps the ids already shown so later pages can spot repeats.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ixmeria.tiaotiaotongdriver.http.MoneyAccountRequest;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.http.TransactionRecordsRequest;
import com.ixmeria.tiaotiaotongdriver.model.MoneyRecordItem;
import com.ixmeria.tiaotiaotongdriver.model.OwnerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener: a header pull reloads the current tab from page 0, and
 * a footer pull appends the next page.
 */
public class MoneyActivity extends BaseActivity implements
        AbPullToRefreshView.OnHeaderRefreshListener,
        AbPullToRefreshView.OnFooterLoadListener {

    private ListView mListView;
    private MoneyRecordItemAdapter mItemAdapter;

    private ImageView mImgIndicator1;
    private ImageView mImgIndicator2;
    private ImageView mImgIndicator3;

    private AbPullToRefreshView mAbPullToRefreshView;
    /**
     * Ids of every record now in newList, in load order. Load-more compares each incoming id
     * against it. Only listinit clears it.
     */
    private List<String> mTransactionList = null;
    /**
     * Load-more sets this to false once a page contains an id already shown, and footer loading is
     * then disabled. listinit sets it back to true.
     */
    private boolean mIsLoadMore = true;

    /**
     * Sent as the page parameter, so the first request sends page 0. listinit resets it to 0 and
     * loadMoreTask raises it by one for each footer pull.
     */
    private int mCurrentPage = 0;
    /**
     * Sent as the pagesize parameter, so each request asks for 10 records per page.
     */
    private String mPageSize = "10";

    /**
     * Staging list: the records parsed from a response are collected here, appended to newList in
     * one step, then cleared.
     */
    private List<MoneyRecordItem> mItems = new ArrayList<MoneyRecordItem>();
    /**
     * Handed to the adapter in onCreate. It is cleared and refilled in place but never reassigned,
     * so the adapter keeps showing this same list.
     */
    private List<MoneyRecordItem> newList = new ArrayList<MoneyRecordItem>();

    /**
     * Available balance as the server's string. It feeds the total and is passed to
     * WithdrawActivity as the availableFunds extra. It stays null until the account request
     * succeeds.
     */
    private String mszAvailableFunds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);

        mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.money_AbPullToRefreshView);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.setLoadMoreEnable(true);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mTransactionList = new ArrayList<String>();

        // Both requests start before the adapter exists. listinit's request first waits one second
        // on its own thread, while the adapter is created just below.
        onDataRequest();
        listinit("99");

        mListView = (ListView) findViewById(R.id.lstvwMoneyRecord);
        mItemAdapter = new MoneyRecordItemAdapter(this, newList);
        mListView.setAdapter(mItemAdapter);

        mImgIndicator1 = (ImageView) findViewById(R.id.imgIndicator1);
        mImgIndicator2 = (ImageView) findViewById(R.id.imgIndicator2);
        mImgIndicator3 = (ImageView) findViewById(R.id.imgIndicator3);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoneyActivity.this.finish();
            }
        });

        findViewById(R.id.btnChargeNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MoneyActivity.this, ChargeActivity.class);
                // Charge and withdraw both use request code 1, which onActivityResult checks
                // before refreshing the balance and the list.
                startActivityForResult(i, 1);
            }
        });

        findViewById(R.id.btnWithdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MoneyActivity.this, WithdrawActivity.class);
                i.putExtra("availableFunds",mszAvailableFunds);
                startActivityForResult(i, 1);
            }
        });

        findViewById(R.id.lyTransaction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when switching in from another tab; tapping the tab that is already
                // selected leaves the list as it is.
                if(mImgIndicator1.getVisibility()==View.INVISIBLE){
                    listinit("99");
                }

                mImgIndicator1.setVisibility(View.VISIBLE);
                mImgIndicator2.setVisibility(View.INVISIBLE);
                mImgIndicator3.setVisibility(View.INVISIBLE);

            }
        });

        findViewById(R.id.lyRecharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mImgIndicator2.getVisibility()==View.INVISIBLE){
                    // Same pattern as the first tab, with type code "0". The indicators must stay
                    // mutually exclusive, because onFooterLoad and onHeaderRefresh pick the tab
                    // from the first one that is VISIBLE.
                    listinit("0");
                }
                mImgIndicator1.setVisibility(View.INVISIBLE);
                mImgIndicator2.setVisibility(View.VISIBLE);
                mImgIndicator3.setVisibility(View.INVISIBLE);


            }
        });
        findViewById(R.id.lyWithdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mImgIndicator3.getVisibility()==View.INVISIBLE){
                    listinit("1");
                }
                mImgIndicator1.setVisibility(View.INVISIBLE);
                mImgIndicator2.setVisibility(View.INVISIBLE);
                mImgIndicator3.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Fetches the account balances with no parameters and fills three labels. It also stores the
     * available amount in the shared OwnerInfo instance. A JSONException stops at the field that
     * failed, so labels set before it keep their new text. A failed request shows the server's
     * message as a toast.
     */
    private void onDataRequest() {
        MoneyAccountRequest request = new MoneyAccountRequest();
        request.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject content = jsonObject.getJSONObject("content");
                    mszAvailableFunds = content.getString("availableFunds");
                    setTextViewText(R.id.tvAvailable, "￥" + mszAvailableFunds);
                    OwnerInfo ownerInfo = OwnerInfo.getInstance();
                    ownerInfo.setAvailableFunds(mszAvailableFunds);
                    String frozenFunds = content.getString("frozenFunds");
                    setTextViewText(R.id.tvFrozen, "￥" + frozenFunds);

                    // The total is the two balances parsed and added: "12.5" and "3" give 15.5,
                    // which the format below shows as "￥15.50".
                    Double fTotal = Double.parseDouble(mszAvailableFunds)
                            + Double.parseDouble(frozenFunds);

                    setTextViewText(R.id.tvTotal, "￥" + String.format("%.2f", fTotal) );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(MoneyActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the first page for a tab and appends every record to newList. It only ever appends,
     * so listinit must clear the lists first. On success it ends the header refresh and turns
     * footer loading back on, in case a repeat in an earlier load-more had turned it off.
     */
    private void onTransactionHistoryRequest(String type) {
        TransactionRecordsRequest request = new TransactionRecordsRequest();
        Map<String, String> params = new HashMap<String, String>();
        params.put("pagesize", mPageSize);
        // Reads mCurrentPage at call time, which listinit has just set to 0.
        params.put("page", String.valueOf(mCurrentPage));
        params.put("type", type);


        request.requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray content = jsonObject.getJSONArray("content");
                    int nCount = content.length();
                    for (int i = 0; i < nCount; i++) {
                        MoneyRecordItem item = new MoneyRecordItem();
                        JSONObject data = content.getJSONObject(i);
                        item.setId(data.getString("id"));
                        item.setCreateDate(data.getString("createDate"));
                        item.setRemark(data.getString("remark"));
                        item.setAmount(data.getString("amount"));
                        item.setType(data.getString("transactionType"));
                        mItems.add(item);
                        // Ids are recorded with no duplicate check, since the list was just
                        // cleared; load-more relies on them to spot repeats.
                        mTransactionList.add(data.getString("id"));
                    }
                    newList.addAll(mItems);
                    mItems.clear();
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    mAbPullToRefreshView.setLoadMoreEnable(true);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The records parsed so far are shown, as their ids are already recorded.
                    newList.addAll(mItems);
                    mItems.clear();
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                }
                // Runs after both the success path and the parse-error path, so the list redraws
                // even when parsing stopped part way.
                mItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(MoneyActivity.this, szValue, Toast.LENGTH_SHORT).show();
                // Ends the header refresh but leaves the list empty, since listinit already
                // cleared it.
                mAbPullToRefreshView.onHeaderRefreshFinish();
            }
        });
    }

    private void setTextViewText(int id, String szValue) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(szValue);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as backing out, leaves the screen unchanged.
        if(resultCode == RESULT_OK && requestCode == 1) {
            onDataRequest();
            // Reuses the header-refresh path, so the currently selected tab reloads from page 0.
            onHeaderRefresh(mAbPullToRefreshView);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
        // The tab is read from the first VISIBLE indicator; if none is visible, nothing is loaded.
        if(mImgIndicator1.getVisibility()==View.VISIBLE){
            loadMoreTask("99");
        }
        else if(mImgIndicator2.getVisibility()==View.VISIBLE){
            loadMoreTask("0");
        }
        else if(mImgIndicator3.getVisibility()==View.VISIBLE){
            loadMoreTask("1");
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        if(mImgIndicator1.getVisibility()==View.VISIBLE){
            listinit("99");
        }
        else if(mImgIndicator2.getVisibility()==View.VISIBLE){
            listinit("0");
        }
        else if(mImgIndicator3.getVisibility()==View.VISIBLE){
            listinit("1");
        }

    }

    /**
     * Resets paging state and both lists, then requests page 0 on a new thread after a one-second
     * pause. type is final because the Runnable captures it.
     */
    private void listinit(final String type){
        mCurrentPage = 0;
        mIsLoadMore = true;
        mTransactionList.clear();
        newList.clear();
        // The adapter is told at once; onCreate's first call comes before it is built.
        if (mItemAdapter != null)
            mItemAdapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // If the sleep is interrupted, the catch below ends the thread without making
                    // the request.
                    Thread.sleep(1000);
                    onTransactionHistoryRequest(type);
                } catch (Exception e) {
                }
            }
        }).start();
    }
    /**
     * The page is advanced before the delayed request, so that request asks for the next page.
     * A failed request rolls it back.
     */
    public void loadMoreTask(final String type) {
        mCurrentPage++;
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(1000);
                    onDataRequestLoadMore(type);
                } catch (Exception e) {
                }

            }
        }).start();

    }

    /**
     * Fetches the page in mCurrentPage and appends only records whose id is not yet in
     * mTransactionList. For example, if a page returns ids 11 to 20 and 20 was already shown, 11
     * to 19 are appended and further footer pulls are switched off. An empty page adds nothing and
     * leaves footer loading on.
     */
    private void onDataRequestLoadMore(String type) {
        TransactionRecordsRequest request = new TransactionRecordsRequest();
        Map<String, String> params = new HashMap<String, String>();
        params.put("pagesize", mPageSize);
        params.put("page", String.valueOf(mCurrentPage));
        params.put("type", type);


        request.requestGet(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray content = jsonObject.getJSONArray("content");
                    int nCount = content.length();
                    for (int i = 0; i < nCount; i++) {
                        MoneyRecordItem item = new MoneyRecordItem();
                        JSONObject data = content.getJSONObject(i);
                        item.setId(data.getString("id"));
                        item.setCreateDate(data.getString("createDate"));
                        item.setRemark(data.getString("remark"));
                        item.setAmount(data.getString("amount"));
                        item.setType(data.getString("transactionType"));

                        // isadd stays true unless some recorded id matches. The scan does not stop
                        // at the first match.
                        boolean isadd = true;
                        if (mTransactionList.size() > 0) {    //重复判断
                            for (String id : mTransactionList) {
                                if (id.equals(data.getString("id"))) {
                                    mIsLoadMore = false;
                                    isadd = false;
                                }
                            }
                        }

                        if (isadd) {
                            mTransactionList.add(data.getString("id"));
                            mItems.add(item);
                        }
                    }
                    newList.addAll(mItems);
                    mItems.clear();

                    // The footer is finished before the check below, so a repeat ends this load
                    // and also blocks the next one.
                    mAbPullToRefreshView.onFooterLoadFinish();
                    if (!mIsLoadMore)
                        mAbPullToRefreshView.setLoadMoreEnable(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(MoneyActivity.this, szValue, Toast.LENGTH_SHORT).show();
                mCurrentPage--;
                mAbPullToRefreshView.onFooterLoadFinish();
            }
        });
    }

}
