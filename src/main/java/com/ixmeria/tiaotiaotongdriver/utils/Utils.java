package com.ixmeria.tiaotiaotongdriver.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utils {
    /**
     * Sets the list's height to fit every row, for a ListView inside a ScrollView. Each row is
     * measured at the list's width (the screen's before the first layout), through the view that
     * shows it where there is one, so a row whose text wraps gets its full height. Does nothing
     * without an adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        // One divider between each two rows, none for an empty list.
        int nCount = adapter.getCount();
        int nTotalHeight = nCount > 0 ? listView.getDividerHeight() * (nCount - 1) : 0;
        int nWidth = listView.getWidth() > 0 ? listView.getWidth()
                : listView.getResources().getDisplayMetrics().widthPixels;
        int nWidthSpec = View.MeasureSpec.makeMeasureSpec(nWidth, View.MeasureSpec.EXACTLY);
        for (int i = 0; i < nCount; i++) {
            View item = adapter.getView(i, i < listView.getChildCount() ? listView.getChildAt(i) : null, listView);
            item.measure(nWidthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            nTotalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = nTotalHeight;
        listView.setLayoutParams(params);
    }
}
