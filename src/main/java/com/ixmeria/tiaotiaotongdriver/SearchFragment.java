/*
 * Lets the user choose a load place and a dump place, queries a search service page by page and
 * shows the returned cargo items in a pull-to-refresh list. The place rows open ProvinceActivity
 * with request code 1 or 2, and onActivityResult writes the result into the labels and fields. The
 * Done button or a header pull calls listinit, which resets paging and the lists; showDialog then
 * calls onDataRequest on a new thread. A footer pull advances currentPage and calls
 * onDataRequestLoadMore in the same way. Both parse the reply into newList, the list the adapter
 * shares, and route failures through handler.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ixmeria.tiaotiaotongdriver.http.RequestResult;
import com.ixmeria.tiaotiaotongdriver.http.SearchRequest;
import com.ixmeria.tiaotiaotongdriver.model.SearchItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment
		implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	private final static String TAG = SearchFragment.class.getSimpleName();

	/**
	 * Message code the handler treats as "request finished": it dismisses the dialog, ends the
	 * header refresh and the footer load and shows the message text (msg.obj).
	 */
	private static final int COMPLETED = 0;

	/**
	 * The query is built from the text of these four labels, not from the place fields below.
	 */
	private TextView mTvLoadProvince;
	private TextView mTvLoadCity;
	private TextView mTvDumpProvince;
	private TextView mTvDumpCity;

	private ListView mListView;
	private SearchItemAdapter mItemAdapter;
	private AbPullToRefreshView mAbPullToRefreshView;

	/**
	 * Last picked places, kept so onCreateView can restore them into a new view; an empty string
	 * means nothing was picked, and Clear sets them back to empty.
	 */
	private String mStartCity = "";
	private String mEndCity = "";
	private String mStartProvince = "";
	private String mEndProvince = "";
	private Context mContext;
	/**
	 * Only showDialog creates this dialog; a load-more never makes one and only dismisses one that
	 * is still referenced.
	 */
	private ProgressDialog mProgressDialog;

	// 讯息列表
	private List<SearchItem> mItems;
	/**
	 * Cargo ids of every item added to newList since the last listinit, used by load-more to spot
	 * repeats; it is null until onCreateView creates it.
	 */
	private List<String> mSearchList = null;
	/**
	 * The adapter holds this exact list, so it is only cleared and appended to, never replaced;
	 * otherwise the adapter would keep showing the old list.
	 */
	private List<SearchItem> newList;
	/**
	 * Cleared when a load-more page holds an id already shown; listinit sets it back to true.
	 */
	private boolean isLoadMore = true;
	/**
	 * Zero-based page number sent as "page": 0 for a fresh search, then 1, 2 and so on for each
	 * footer load.
	 */
	private int currentPage = 0;
	private String pageSize = "10";

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, and it
	 * acts only on COMPLETED.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == COMPLETED) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Both lists exist before init hands newList to the adapter, so the adapter never gets null.
	 */
	public SearchFragment() {

		newList = new ArrayList<SearchItem>();
		mItems = new ArrayList<SearchItem>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		View vw = inflater.inflate(R.layout.fragment_search, container, false);
		mAbPullToRefreshView = (AbPullToRefreshView) vw
				.findViewById(R.id.search_AbPullToRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnFooterLoadListener(this);

		mSearchList = new ArrayList<>();
		init(vw);
		// Copies back places picked before the view was recreated; empty fields leave the layout's
		// default text.
		if (!mStartCity.isEmpty()) {
			mTvLoadCity.setText(mStartCity);
		}

		if (!mEndCity.isEmpty()) {
			mTvDumpCity.setText(mEndCity);
		}

		if (!mStartProvince.isEmpty()) {
			mTvLoadProvince.setText(mStartProvince);
		}

		if (!mEndProvince.isEmpty()) {
			mTvDumpProvince.setText(mEndProvince);
		}

		return vw;
	}

	/**
	 * Binds the views and attaches the adapter to newList. The two place rows use request codes 1
	 * and 2 so onActivityResult knows which side to update.
	 */
	private void init(View vw) {

		mTvLoadProvince = (TextView)vw.findViewById(R.id.tvLoadProvince);
		mTvLoadCity = (TextView)vw.findViewById(R.id.tvLoadCity);
		mTvDumpProvince = (TextView)vw.findViewById(R.id.tvDumpProvince);
		mTvDumpCity = (TextView)vw.findViewById(R.id.tvDumpCity);
		mListView = (ListView)vw.findViewById(R.id.lstvwItems);
		mItemAdapter = new SearchItemAdapter(getActivity(), newList);
		mListView.setAdapter(mItemAdapter);

		vw.findViewById(R.id.lyLoadPlace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ProvinceActivity.class);
				i.putExtra("type", "search");
				i.putExtra("showCountry", true);
				startActivityForResult(i, 1);
			}
		});

		vw.findViewById(R.id.lyDumpPlace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ProvinceActivity.class);
				i.putExtra("type", "search");
				i.putExtra("showCountry", true);
				startActivityForResult(i, 2);
			}
		});

		// Done starts a fresh search from page 0.
		vw.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listinit();
			}
		});

		// Clear resets only the labels and fields; the list stays as it is and no search runs. A
		// later search sends the default texts, e.g. the start place "全国.出发地".
		vw.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTvLoadProvince.setText("全国");
				mTvLoadCity.setText("出发地");
				mTvDumpProvince.setText("全国");
				mTvDumpCity.setText("目的地");
				mStartCity = "";
				mStartProvince = "";
				mEndCity = "";
				mEndProvince = "";
			}
		});
	}

	/**
	 * Sends the first page of a search. Each place is "province.city" taken from the labels
	 * (province P, city C gives "P.C"), URL-encoded as UTF-8. UTF-8 must be supported on every
	 * Java platform, so the catch is not expected to run.
	 */
	private void	onDataRequest(){

		Map<String, String> params = new HashMap<>();
		String szLoadPlace =  mTvLoadProvince.getText().toString() + "." + mTvLoadCity.getText().toString();
		String szDumpPlace =  mTvDumpProvince.getText().toString() + "." + mTvDumpCity.getText().toString() ;
		try {
			params.put("startPlace", URLEncoder.encode(szLoadPlace, "UTF-8"));
			params.put("endPlace",  URLEncoder.encode(szDumpPlace, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("pagesize",pageSize);
		params.put("page", String.valueOf(currentPage));

		SearchRequest request = new SearchRequest();
		// The reply arrives through onSuccess or onFailure of the callback.
		request.requestGet(params, new RequestResult(){

			@Override
			public void onSuccess(JSONObject jsonObject) {

				// The dialog is closed before parsing, so it also closes when the reply can't be
				// parsed.
				mProgressDialog.dismiss();
				try {

					// The reply must have the shape {"content":{"data":[...]}}; a missing key
					// throws JSONException and ends the loop at that item.
					JSONObject content = jsonObject.getJSONObject("content");
					JSONArray dataArray = content.getJSONArray("data");

					int nCount = dataArray.length();
					for (int i = 0 ; i < nCount; i++) {

						SearchItem item = new SearchItem();
						JSONObject data = dataArray.getJSONObject(i);
						item.setCargoId(data.getString("cargoId"));
						item.setCargoCd(data.getString("cargoCd"));
						item.setCargoName(data.getString("cargoName"));
						item.setWeight(data.getString("weight"));
						item.setVolume(data.getString("volume"));
						item.setLoadPlace(data.getString("loadPlace"));
						item.setDumpPlace(data.getString("destinationPlace"));
						item.setEarliestDate(data.getString("earliestDate"));
						item.setLatestDate(data.getString("latestDate"));
						item.setOtherReq(data.getString("otherReq"));
						item.setCargoStatus(data.getString("cargoStatus"));

						// No repeat check is made here, because listinit emptied mSearchList
						// before this first page.
						mItems.add(item);
						mSearchList.add(data.getString("cargoId"));
					}

					// Move the parsed items into the list shown by the adapter
					newList.addAll(mItems);
					mItems.clear();
				} catch (JSONException e) {
					e.printStackTrace();
					// The items parsed so far are shown, as their ids are already recorded.
					newList.addAll(mItems);
					mItems.clear();
				}
				// Refresh the list
				mItemAdapter.notifyDataSetChanged();
				// Load-more is turned back on, which undoes a stop caused by a repeated id in an
				// earlier search.
				mAbPullToRefreshView.onHeaderRefreshFinish();

				mAbPullToRefreshView.setLoadMoreEnable(true);
			}

			@Override
			public void onFailure(String szValue) {
				// Dismissing the dialog, ending the refresh or load and the toast go through the
				// handler, as this callback may run on the worker thread.
				Message message = new Message();
				message.what = COMPLETED;
				message.obj = szValue;
				handler.sendMessage(message);
			}
		});

	}

	/**
	 * Only RESULT_OK is handled: code 1 updates the load side and code 2 the dump side. A null
	 * data Intent throws inside the try, and the catch resets that side to its default text and
	 * empty fields.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 1) {
				try {
					String szProvince = data.getStringExtra("province");
					String szCity = data.getStringExtra("city");

					mTvLoadProvince.setText(szProvince);
					mTvLoadCity.setText(szCity);
					mStartCity = szCity;
					mStartProvince = szProvince;
				} catch (Exception e) {
					mTvLoadProvince.setText("全国");
					mTvLoadCity.setText("出发地");
					mStartCity = "";
					mStartProvince = "";
				}
			} else if (requestCode == 2) {
				try {
					String szProvince = data.getStringExtra("province");
					String szCity = data.getStringExtra("city");

					mTvDumpProvince.setText(szProvince);
					mTvDumpCity.setText(szCity);
					mEndCity = szCity;
					mEndProvince = szProvince;
				} catch (Exception e) {
					mTvDumpProvince.setText("全国");
					mTvDumpCity.setText("目的地");
					mEndCity = "";
					mEndProvince = "";
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {

		loadMoreTask();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		listinit();
	}

	/**
	 * Resets paging, the repeat flag, the recorded ids and the shown list, and notifies the
	 * adapter so the list is empty before the request. It then opens the dialog and starts the
	 * request.
	 */
	private void listinit() {

		currentPage = 0;
		isLoadMore = true;
		mSearchList.clear();
		newList.clear();
		mItemAdapter.notifyDataSetChanged();

		showDialog();
	}

	private void showDialog() {

		// Opens an indeterminate progress dialog, which the request's callbacks or the handler
		// close.
		mProgressDialog = ProgressDialog.show(mContext, "", "查询中，请稍候......", true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Waits one second, then sends the request on this thread; any exception is
					// only logged.
					Thread.sleep(1000);
					onDataRequest();
				} catch (Exception e) {

					Log.e(TAG, "加载数据异常=" + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * load More data.
	 */
	public void loadMoreTask() {

		// The page number is advanced before the request is sent, so the request asks for the next
		// page. A failed request rolls it back.
		currentPage++;
		// Uses the same one-second delay as showDialog but opens no dialog, and any exception is
		// dropped.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					Thread.sleep(1000);
					onDataRequestLoadMore();
				} catch (Exception e) {

				}
			}
		}).start();
	}

	/**
	 * Load more data
	 */
	private void onDataRequestLoadMore(){

		// Builds the same parameters as onDataRequest, but with the already advanced currentPage.
		Map<String, String> params = new HashMap<>();
		String szLoadPlace =  mTvLoadProvince.getText().toString() + "." + mTvLoadCity.getText().toString();
		String szDumpPlace =  mTvDumpProvince.getText().toString() + "." + mTvDumpCity.getText().toString() ;
		try {
			params.put("startPlace", URLEncoder.encode(szLoadPlace, "UTF-8"));
			params.put("endPlace", URLEncoder.encode(szDumpPlace, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("pagesize",pageSize);
		params.put("page", String.valueOf(currentPage));

		SearchRequest request = new SearchRequest();
		request.requestGet(params, new RequestResult(){

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The null check is needed because a footer load can finish before any search has
				// created a dialog.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				try {

					JSONObject content = jsonObject.getJSONObject("content");
					JSONArray dataArray = content.getJSONArray("data");

					int nCount = dataArray.length();
					for (int i = 0 ; i < nCount; i++) {

						SearchItem item = new SearchItem();
						JSONObject data = dataArray.getJSONObject(i);
						item.setCargoId(data.getString("cargoId"));
						item.setCargoCd(data.getString("cargoCd"));
						item.setCargoName(data.getString("cargoName"));
						item.setWeight(data.getString("weight"));
						item.setVolume(data.getString("volume"));
						item.setLoadPlace(data.getString("loadPlace"));
						item.setDumpPlace(data.getString("destinationPlace"));
						item.setEarliestDate(data.getString("earliestDate"));
						item.setLatestDate(data.getString("latestDate"));
						item.setOtherReq(data.getString("otherReq"));
						item.setCargoStatus(data.getString("cargoStatus"));

						// Each new id is checked against every recorded id. Example: if page 0
						// gave ids A and B and this page gives B and C, then B is skipped, C is
						// added, and isLoadMore becomes false.
						boolean isadd = true;
						if (mSearchList.size() > 0) {

							for (String id : mSearchList) {

								if (id.equals(data.getString("cargoId"))) {
									isLoadMore = false;
									isadd = false;
								}
							}

						}

						if (isadd) {
							mSearchList.add(data.getString("cargoId"));
							mItems.add(item);
						}

					}

					// Move the parsed items into the list shown by the adapter
					newList.addAll(mItems);
					mItems.clear();
					// The footer is finished on both the success path and the parse-error path.
					mAbPullToRefreshView.onFooterLoadFinish();

					if (!isLoadMore) {
						mAbPullToRefreshView.setLoadMoreEnable(false); // A repeated item means there are no more pages
					}
				} catch (JSONException e) {
					e.printStackTrace();
					newList.addAll(mItems);
					mItems.clear();
					mAbPullToRefreshView.onFooterLoadFinish();
				}
				// Refresh the list
				mItemAdapter.notifyDataSetChanged();

			}

			@Override
			public void onFailure(String szValue) {
				// Lowering the page again makes the next footer pull ask for the same page.
				currentPage--;
				Message message = new Message();
				message.what = COMPLETED;
				message.obj = szValue;
				handler.sendMessage(message);
			}
		});

	}
}
