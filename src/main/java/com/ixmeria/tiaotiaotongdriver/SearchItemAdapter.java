/*
 * Turns a list of SearchItem into rows of the list_trace_item layout, inflating a row only when
 * there is no recycled view and keeping its looked-up TextViews in a ViewHolder stored as the
 * row's tag. The list is held by reference, so the owner changes it and then calls
 * notifyDataSetChanged to redraw.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeria.tiaotiaotongdriver.model.SearchItem;

import java.util.List;

public class SearchItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<SearchItem> mItems;

	private Context mContext;

	/**
	 * The given list is stored as it is, and getCount and getItem read it directly on every call.
	 */
	public SearchItemAdapter(Context context, List<SearchItem> items) {

		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItems = items;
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
		// Every row reports id 0, so row ids can't tell items apart.
		return 0;
	}

	/**
	 * A new row is inflated and its views are looked up once; a recycled row gets its holder back
	 * from the tag. The status, code, name, places and other requirements are then written from
	 * the item at this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchItem item = (SearchItem)getItem(position);
		ViewHolder vwHolder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_trace_item, null);

			vwHolder = new ViewHolder();
			vwHolder.mTvStatus = (TextView)convertView.findViewById(R.id.tvStatus);
			vwHolder.mTvWaybillNo = (TextView)convertView.findViewById(R.id.tvWaybillNo);
			vwHolder.mTvName = (TextView)convertView.findViewById(R.id.tvName);
			vwHolder.mTvWeight = (TextView)convertView.findViewById(R.id.tvWeight);
			vwHolder.mTvVolume = (TextView)convertView.findViewById(R.id.tvVolume);
			vwHolder.mTvLoadPlace = (TextView)convertView.findViewById(R.id.tvLoadPlace);
			vwHolder.mTvDumpPlace = (TextView)convertView.findViewById(R.id.tvDumpPlace);
			vwHolder.mTvMore = (TextView)convertView.findViewById(R.id.tvMore);


			convertView.setTag(vwHolder);
		} else {
			vwHolder = (ViewHolder)convertView.getTag();
		}

		vwHolder.mTvStatus.setText(item.getStatusLabel());
		vwHolder.mTvWaybillNo.setText(item.getCargoCd());
		vwHolder.mTvName.setText(item.getCargoName());
		vwHolder.mTvLoadPlace.setText(item.getLoadPlace());
		vwHolder.mTvDumpPlace.setText(item.getDumpPlace());
		vwHolder.mTvMore.setText(item.getOtherReq());
		return convertView;
	}

	/**
	 * Keeps the row's TextViews so a recycled row can skip findViewById.
	 */
	private static class ViewHolder {

		public TextView mTvStatus;
		public TextView mTvWaybillNo;
		public TextView mTvName;
		public TextView mTvWeight;
		public TextView mTvVolume;
		public TextView mTvLoadPlace;
		public TextView mTvDumpPlace;
		public TextView mTvMore;
	}
}
