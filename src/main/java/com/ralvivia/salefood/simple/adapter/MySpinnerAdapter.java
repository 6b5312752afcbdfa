/*
 * Serves as the shared base for the app's spinner and choice adapters. getView inflates or reuses
 * view_spinner_item and fills it with text(item), so subclasses change the display only by
 * overriding text, while getItem still returns the raw list element.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;

import java.util.List;

/**
 * 下拉框/选择列表：每行显示一个选项的文字，getItem 交回该选项。固定文字选项(账户类型、客户标记、收款类型等)直接用它。
 */
public class MySpinnerAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Typed List<?> so any element type fits; subclasses cast in text to read their own field.
     */
    private List<?> list;

    public MySpinnerAdapter(Context context, List<?> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_spinner_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.view_spinner_text);
        text.setText(text(list.get(position)));
        return convertView;
    }

    /** 一行显示的文字；显示模型的下拉框改写它。 */
    protected String text(Object item) {
        // String.valueOf shows a null item as "null" instead of throwing.
        return String.valueOf(item);
    }
}
