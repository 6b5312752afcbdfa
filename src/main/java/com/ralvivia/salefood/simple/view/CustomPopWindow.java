/*
 * A drop-down popup menu whose rows are built from a ListAdapter. setAdapter turns each adapter
 * position into a row view. Tapping a row dismisses the popup, then passes the adapter's item for
 * that position to the listener. The listener field is read at tap time, so setListener works
 * whether it is called before or after setAdapter.
 */
package com.ralvivia.salefood.simple.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.ralvivia.salefood.simple.R;

/**
 * 标题栏按钮下拉出的菜单(showAsDropDown 弹在按钮下方)。
 * 每一行由适配器生成；点一行先关闭菜单，再把适配器 getItem(该行) 交给 OnSelectedListener。
 */
public class CustomPopWindow extends PopupWindow {
    private LinearLayout listLayout;
    private OnSelectedListener listener;

    public CustomPopWindow(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_custom_pop_window, null);
        listLayout = (LinearLayout) contentView.findViewById(R.id.view_pop_list);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with the background drawable below, let a tap
        // outside the popup or the back key dismiss it. The transparent drawable leaves the
        // layout's own background visible.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setAdapter(final ListAdapter adapter) {
        // Clearing first means a second call replaces the old rows instead of appending to them.
        // Passing null as convertView gives every row a newly built view.
        listLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the loop index for the click listener to capture, so each row
            // reports its own position.
            final int position = i;
            View item = adapter.getView(i, null, listLayout);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        // The item is fetched from the adapter at tap time, so it reflects
                        // whatever the adapter holds then.
                        listener.onSelected(adapter.getItem(position));
                    }
                }
            });
            listLayout.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSelectedListener {
        void onSelected(Object selected);
    }
}
