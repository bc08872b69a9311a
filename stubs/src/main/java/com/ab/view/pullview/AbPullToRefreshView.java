// Stand-in for the AndBase library's pull-to-refresh container: not to be had; small working
// replacement (no header/footer views, no animation).
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Vertical layout around a list. A drag down while the list is at its top calls the header
 * listener; a drag up while the list shows its last row calls the footer listener (if load-more is
 * enabled). Each state lasts until its finish call, and is not started twice.
 */
public class AbPullToRefreshView extends LinearLayout {
    private static final int THRESHOLD = 50; // px of drag that starts a refresh / load

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(AbPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(AbPullToRefreshView view);
    }

    private OnHeaderRefreshListener mHeaderListener;
    private OnFooterLoadListener mFooterListener;
    private boolean mLoadMoreEnable = true;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    private float mDownY;
    private boolean mTriggered = false; // one start per gesture

    public AbPullToRefreshView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public AbPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mHeaderListener = listener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener listener) {
        mFooterListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
    }

    public void onHeaderRefreshFinish() {
        mRefreshing = false;
    }

    public void onFooterLoadFinish() {
        mLoading = false;
    }

    /**
     * Watches every touch before the children get it (the list may forbid interception once it
     * scrolls, so onInterceptTouchEvent alone would miss drags).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mTriggered = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mTriggered) {
                    checkDrag(ev.getY() - mDownY);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void checkDrag(float dy) {
        if (mRefreshing || mLoading) {
            return;
        }
        AbsListView list = findList(this);
        if (dy > THRESHOLD && mHeaderListener != null && isAtTop(list)) {
            mTriggered = true;
            mRefreshing = true;
            mHeaderListener.onHeaderRefresh(this);
        } else if (dy < -THRESHOLD && mLoadMoreEnable && mFooterListener != null
                && isAtBottom(list)) {
            mTriggered = true;
            mLoading = true;
            mFooterListener.onFooterLoad(this);
        }
    }

    /** First list found inside this view (the one the layout puts in it). */
    private static AbsListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
            if (child instanceof ViewGroup) {
                AbsListView found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // An empty list is at its top but has no last row; a list not laid out yet counts as both.
    private static boolean isAtTop(AbsListView list) {
        if (list == null || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    private static boolean isAtBottom(AbsListView list) {
        if (list == null || list.getCount() == 0) {
            return false;
        }
        if (list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
