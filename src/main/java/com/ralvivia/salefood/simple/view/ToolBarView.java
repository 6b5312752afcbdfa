/*
 * A horizontal segmented bar. addItem rebuilds the segments from an array of labels and hands each
 * one to the overridable addSegment. A tap goes through setCurrentItem, which records the index,
 * recolours every child and then calls the listener. showCurrent relies on every child being a
 * TextView.
 */
package com.ralvivia.salefood.simple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;

/**
 * 页面上方的分段切换条：addItem 给出各段文字，点一段或 setCurrentItem 时
 * 把该段显示为选中并回调 OnChangedListener.onChanged(序号)，由页面切换内容。
 */
public class ToolBarView extends LinearLayout {
    private OnChangedListener listener;
    /**
     * -1 means no segment is selected. addItem does not reset this, so an index chosen earlier
     * stays selected after a rebuild.
     */
    private int currentItem = -1;

    public ToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(String[] items) {
        // Old segments are removed, so repeated calls replace them. Any addSegment override must
        // still add the TextView as a direct child, because showCurrent casts every child.
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(items[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics()));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            addSegment(item);
        }
        // Only the look is refreshed here; building the bar never notifies the listener. Until
        // setCurrentItem is called, nothing is shown as selected.
        showCurrent();
    }

    /** 放入一段：底色与排列，带底色的切换条改写它 */
    protected void addSegment(TextView item) {
        item.setBackgroundResource(R.drawable.view_toolbar_bg);
        addView(item, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /** 选中第 index 段并回调 onChanged */
    public void setCurrentItem(int index) {
        // There is no range check and no same-index check. An out-of-range index shows nothing as
        // selected but still notifies the listener, and tapping the current segment notifies
        // again.
        currentItem = index;
        showCurrent();
        if (listener != null) {
            listener.onChanged(index);
        }
    }

    private void showCurrent() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            item.setSelected(i == currentItem);
            item.setTextColor(getResources().getColor(
                    i == currentItem ? R.color.view_white : R.color.view_text_dark));
        }
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public interface OnChangedListener {
        void onChanged(int index);
    }
}
