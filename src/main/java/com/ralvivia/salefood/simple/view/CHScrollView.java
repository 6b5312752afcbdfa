/*
 * Only the view last touched forwards its scroll offsets. When the activity then moves the other
 * views, their own scroll callbacks fall through to the default handling instead of being
 * forwarded back, so the scrolling does not loop.
 */
package com.ralvivia.salefood.simple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.ralvivia.salefood.simple.activity.PrintCustomerArrearsActivity;

/**
 * 客户对账表里一起横向滚动的表头和各行。
 * 手指按在哪个上面，它就记为界面的 mTouchView；它滚动时交给界面的 onScrollChanged，
 * 由界面让其余登记过的 CHScrollView 跟着滚到同一位置。
 * 只用在 PrintCustomerArrearsActivity 的表头和行里。
 */
public class CHScrollView extends HorizontalScrollView {
    private PrintCustomerArrearsActivity activity;

    public CHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a PrintCustomerArrearsActivity; any other context fails this cast
        // with ClassCastException.
        activity = (PrintCustomerArrearsActivity) context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 记下正在被触摸的视图
        activity.mTouchView = this;
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (activity.mTouchView == this) {
            // 被触摸的视图滚动时，让其他视图同步
            activity.onScrollChanged(l, t, oldl, oldt);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
