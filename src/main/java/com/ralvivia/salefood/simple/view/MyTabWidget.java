/*
 * A horizontal bar of four tabs inflated into the widget itself. A tab's index is its position in
 * the tabs array. A tap marks that tab as selected and colours it, then reports its index to the
 * listener. setTabsDisplay changes only the look and never calls the listener. Construction starts
 * with tab 0 shown as selected.
 */
package com.ralvivia.salefood.simple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;

/**
 * 首页底部的四个标签：0 首页、1 通讯录、2 统计、3 我的。
 * 点一个标签时先把它显示为选中，再回调 OnTabSelectedListener.onTabSelected(序号)，
 * 由 HomeActivity 切换内容；setTabsDisplay 只改选中显示，不回调。
 */
public class MyTabWidget extends LinearLayout {
    /**
     * The order of this array fixes the index each tab reports: home 0, contacts 1, collection 2,
     * me 3.
     */
    private TextView[] tabs;
    private OnTabSelectedListener listener;

    public MyTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_my_tab_widget, this, true);
        tabs = new TextView[]{
                (TextView) findViewById(R.id.view_tab_home),
                (TextView) findViewById(R.id.view_tab_contacts),
                (TextView) findViewById(R.id.view_tab_collection),
                (TextView) findViewById(R.id.view_tab_me)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The look is updated before the listener runs, so a listener that reads
                    // selection state already sees the new tab.
                    setTabsDisplay(getContext(), index);
                    if (listener != null) {
                        listener.onTabSelected(index);
                    }
                }
            });
        }
        // No callback fires for this initial selection, because no listener can be set yet during
        // construction.
        setTabsDisplay(context, 0);
    }

    /** 把第 index 个标签显示为选中 */
    public void setTabsDisplay(Context context, int index) {
        // An index outside 0..3 leaves every tab unselected and grey.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(context.getResources().getColor(
                    i == index ? R.color.view_primary : R.color.view_text_grey));
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }
}
