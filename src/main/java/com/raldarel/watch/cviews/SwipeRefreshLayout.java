/*
 * FrameLayout that shows a spinning ProgressBar at its top center while refreshing. There is no
 * swipe handling; callers switch the indicator with setRefreshing or startRefreshing.
 */
package com.raldarel.watch.cviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 刷新时在顶部显示进度圈的布局
 */
public class SwipeRefreshLayout extends FrameLayout {
    private final ProgressBar indicator;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new ProgressBar(context);
        indicator.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after inflation, so the indicator comes after the inflated children and draws
        // above them.
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /** 进度圈的颜色，取第一个 */
    public void setColorSchemeResources(int... colorResIds) {
        // Only the first resource is used, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        indicator.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(colorResIds[0], null)));
    }

    /** 开始刷新 */
    public void startRefreshing() {
        setRefreshing(true);
    }

    public void setRefreshing(boolean refreshing) {
        indicator.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }
}
