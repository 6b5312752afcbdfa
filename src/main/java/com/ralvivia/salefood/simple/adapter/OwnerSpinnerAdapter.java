package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.StallsOwner;

import java.util.List;

/**
 * 货主下拉框：每行显示货主昵称，getItem 交回 StallsOwner。
 */
public class OwnerSpinnerAdapter extends BaseAdapter {
    private Context mContext;
    private List<StallsOwner> list;

    public OwnerSpinnerAdapter(Context context, List<StallsOwner> list) {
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
        text.setText(list.get(position).getNickName());
        return convertView;
    }
}
