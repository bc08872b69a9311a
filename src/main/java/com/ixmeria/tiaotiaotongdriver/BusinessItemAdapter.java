/*
 * Adapts a list of SearchItem to rows of list_trace_item. Each row shows the status, the cargo
 * code, a name line and the load place, dump place and extra requirements. The adapter reads the
 * caller's list directly, so the caller must call notifyDataSetChanged after changing it.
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

public class BusinessItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Held by reference, not copied, so getCount and getItem reflect whatever the owner puts in
	 * it.
	 */
	private List<SearchItem> mItems;

	@SuppressWarnings("unused")
	private Context mContext;

	public BusinessItemAdapter(Context context, List<SearchItem> items) {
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
		// Every row reports id 0, so ids cannot tell items apart; BusinessFragment looks items up
		// by position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SearchItem item = (SearchItem) getItem(position);
		ViewHolder vwHolder;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run once per inflated row, not on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_trace_item, null);
			vwHolder = new ViewHolder();
			vwHolder.mTvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			vwHolder.mTvWaybillNo = (TextView) convertView.findViewById(R.id.tvWaybillNo);
			vwHolder.mTvName = (TextView) convertView.findViewById(R.id.tvName);
			vwHolder.mTvWeight = (TextView) convertView.findViewById(R.id.tvWeight);
			vwHolder.mTvVolume = (TextView) convertView.findViewById(R.id.tvVolume);
			vwHolder.mTvLoadPlace = (TextView) convertView.findViewById(R.id.tvLoadPlace);
			vwHolder.mTvDumpPlace = (TextView) convertView.findViewById(R.id.tvDumpPlace);
			vwHolder.mTvMore = (TextView) convertView.findViewById(R.id.tvMore);

			convertView.setTag(vwHolder);
		} else {
			vwHolder = (ViewHolder) convertView.getTag();
		}
		vwHolder.mTvStatus.setText(item.getStatusLabel());
		vwHolder.mTvWaybillNo.setText(item.getCargoCd());

		// Name, weight label and volume label share one line separated by spaces, e.g. "A", "B"
		// and "C" give "A B C".
		vwHolder.mTvName.setText(item.getCargoName() + " " + item.getWeightLabel() + " " + item.getVolumeLabel());

		vwHolder.mTvLoadPlace.setText(item.getLoadPlace());
		vwHolder.mTvDumpPlace.setText(item.getDumpPlace());
		vwHolder.mTvMore.setText(item.getOtherReq());

		return convertView;
	}

	/**
	 * Caches one row's TextViews; it is stored as that row's tag.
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
