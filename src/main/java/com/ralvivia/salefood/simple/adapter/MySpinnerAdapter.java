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
 * 固定文字选项的下拉框(账户类型、客户标记、收款类型等)：每行显示选项的文字，getItem 交回该选项。
 */
public class MySpinnerAdapter extends BaseAdapter {
    private Context mContext;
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
        text.setText(String.valueOf(list.get(position)));
        return convertView;
    }
}
