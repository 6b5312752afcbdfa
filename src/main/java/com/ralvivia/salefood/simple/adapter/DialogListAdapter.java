/*
 * Backs a single-choice list with a fixed string array and no model objects. getView inflates
 * view_choice_item only when no recycled row is given and then just resets its text.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;

/**
 * 单选对话框(AlertDialog.setSingleChoiceItems)的选项：每行显示一个文字，getItem 交回该文字。
 */
public class DialogListAdapter extends BaseAdapter {
    private Context mContext;
    private String[] items;

    public DialogListAdapter(Context context, String[] items) {
        this.mContext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the array changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their inflated layout, and only the text is rewritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_choice_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.view_choice_text);
        text.setText(items[position]);
        return convertView;
    }
}
