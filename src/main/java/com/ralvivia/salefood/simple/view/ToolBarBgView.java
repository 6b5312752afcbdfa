/*
 * Same behaviour as ToolBarView. It overrides only the addSegment hook, which addItem calls once
 * for each segment, to give every segment its own rounded background and margins.
 */
package com.ralvivia.salefood.simple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;

/**
 * 带底色的分段切换条(首页“统计”页切换三个面板，选中段为橙色圆角底)：
 * 与 ToolBarView 相同，只是每段有自己的圆角底色和间距。
 */
public class ToolBarBgView extends ToolBarView {

    public ToolBarBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addSegment(TextView item) {
        item.setBackgroundResource(R.drawable.view_toolbarbg_bg);
        // 4dp converted to pixels, for example 8px at density 2.0, and applied on all four sides.
        // The zero width with weight 1 splits the remaining width evenly between segments.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(margin, margin, margin, margin);
        addView(item, params);
    }
}
