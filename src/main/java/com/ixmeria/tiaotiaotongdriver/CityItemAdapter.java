/*
 * Adapts a caller-owned list of CityItem regions to list rows, showing each region's abbreviated
 * name in the platform's single-text row layout.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeria.tiaotiaotongdriver.model.CityItem;

import java.util.List;

/**
 * One row per region, showing its short name. The list belongs to the caller, which notifies
 * after changing it.
 */
public class CityItemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<CityItem> mItems;

	public CityItemAdapter(Context context, List<CityItem> items) {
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
		// The id is just the position, so it does not follow a region when the caller reorders or
		// removes items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a missing one is inflated.
		if (convertView == null) {
			// Inflating with the parent but without attaching gives the row the ListView's layout
			// params, while the ListView itself adds the row.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mItems.get(position).getAbbName());
		return convertView;
	}
}
