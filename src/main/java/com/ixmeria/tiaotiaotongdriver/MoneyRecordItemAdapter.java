/*
 * Renders transaction records into rows of list_money_record, reading directly from the list
 * passed to the constructor. Because the adapter keeps that reference, its owner can clear or
 * append to the list and then call notifyDataSetChanged to redraw. Each new row caches its four
 * TextViews in a ViewHolder tag, so reused rows skip the lookups.
 */
package com.ixmeria.tiaotiaotongdriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmeria.tiaotiaotongdriver.model.MoneyRecordItem;

import java.util.List;

public class MoneyRecordItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MoneyRecordItem> mItems;

    /**
     * Stores the given list itself, not a copy; getCount and getItem read its current contents.
     */
    public MoneyRecordItemAdapter(Context context, List<MoneyRecordItem> items) {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vwHolder;
        // A null convertView means no recycled row is available, so one is inflated and its views
        // cached. Otherwise the holder stored in its tag is reused.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.list_money_record, null);
            vwHolder = new ViewHolder();
            vwHolder.mTvDate = (TextView)convertView.findViewById(R.id.tvDate);
            vwHolder.mTvTime = (TextView)convertView.findViewById(R.id.tvTime);
            vwHolder.mTvRemark = (TextView)convertView.findViewById(R.id.tvRemark);
            vwHolder.mTvAmount = (TextView)convertView.findViewById(R.id.tvAmount);
            convertView.setTag(vwHolder);
        }
        else
            vwHolder = (ViewHolder)convertView.getTag();

        MoneyRecordItem item = (MoneyRecordItem) getItem(position);
        vwHolder.mTvDate.setText(item.getDateLabel());
        vwHolder.mTvTime.setText(item.getTimeLabel());
        vwHolder.mTvRemark.setText(item.getRemark());
        vwHolder.mTvAmount.setText(item.getAmount());

        return convertView;
    }

    private static class ViewHolder {
        public TextView mTvDate;
        public TextView mTvTime;
        public TextView mTvRemark;
        public TextView mTvAmount;
    }
}
