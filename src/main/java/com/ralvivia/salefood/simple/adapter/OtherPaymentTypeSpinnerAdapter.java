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
 * 其他支出类型下拉框：每行显示一个类型名称(第 0 行是“全部”)，getItem 交回该名称。
 */
public class OtherPaymentTypeSpinnerAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> list;

    public OtherPaymentTypeSpinnerAdapter(Context context, List<String> list) {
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
        text.setText(list.get(position));
        return convertView;
    }
}
