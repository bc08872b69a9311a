package com.ixmeria.tiaotiaotongdriver.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utils {
    /**
     * Sets the list's height to fit every row, for a ListView inside a ScrollView. Each row is
     * measured with no size limit. Does nothing without an adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        // One divider between each two rows, none for an empty list.
        int nCount = adapter.getCount();
        int nTotalHeight = nCount > 0 ? listView.getDividerHeight() * (nCount - 1) : 0;
        for (int i = 0; i < nCount; i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            nTotalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = nTotalHeight;
        listView.setLayoutParams(params);
    }
}
