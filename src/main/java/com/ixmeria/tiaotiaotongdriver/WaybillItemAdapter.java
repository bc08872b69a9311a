/*
 * Adapts a caller-owned list of waybills to rows of the list_trace_item layout. It shows status,
 * waybill number, a combined cargo summary, loading and unloading places, and other requirements.
 * Rows are recycled through a ViewHolder kept in the view's tag, so the six lookups happen only
 * when a row is first inflated.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeria.tiaotiaotongdriver.model.WaybillItem;

import java.util.List;

/**
 * Renders WaybillItem rows from a list the caller owns. Changes to that list show only after
 * notifyDataSetChanged.
 */
public class WaybillItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<WaybillItem> mItems;

	public WaybillItemAdapter(Context context, List<WaybillItem> items) {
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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// getItem returns Object, hence the cast back to WaybillItem.
		WaybillItem item = (WaybillItem) getItem(position);
		ViewHolder vwHolder;
		if (convertView == null) {
			// With a null parent the row is not attached here, and the ListView adds it itself.
			convertView = mInflater.inflate(R.layout.list_trace_item, null);
			vwHolder = new ViewHolder();
			vwHolder.mTvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			vwHolder.mTvWaybillNo = (TextView) convertView.findViewById(R.id.tvWaybillNo);
			vwHolder.mTvName = (TextView) convertView.findViewById(R.id.tvName);
			vwHolder.mTvLoadPlace = (TextView) convertView.findViewById(R.id.tvLoadPlace);
			vwHolder.mTvDumpPlace = (TextView) convertView.findViewById(R.id.tvDumpPlace);
			vwHolder.mTvMore = (TextView) convertView.findViewById(R.id.tvMore);

			// The holder is stored on the row so that the else branch can recover it on reuse; a
			// row without this tag would fail the cast there.
			convertView.setTag(vwHolder);
		} else {
			vwHolder = (ViewHolder) convertView.getTag();
		}
		// Signed waybills show "上传收货人", the hint that tapping them uploads the receipt.
		vwHolder.mTvStatus.setText(item.getStatusLabel());
		vwHolder.mTvWaybillNo.setText(item.getCargoCd());
		// Three values are joined with single spaces, so name A, weight label W and volume label V
		// read "A W V".
		vwHolder.mTvName.setText(item.getCargoName() + " " + item.getWeightLabel() + " " + item.getVolumeLabel());
		vwHolder.mTvLoadPlace.setText(item.getLoadPlace());
		vwHolder.mTvDumpPlace.setText(item.getDumpPlace());
		vwHolder.mTvMore.setText(item.getOtherReq());

		return convertView;
	}

	/**
	 * Caches the six TextViews of one row so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView mTvStatus;
		public TextView mTvWaybillNo;
		public TextView mTvName;
		public TextView mTvLoadPlace;
		public TextView mTvDumpPlace;
		public TextView mTvMore;
	}
}
