package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Region;

import java.util.List;

/**
 * 地区选择列表(CustomListDialog 里逐级选择)：每行显示地区名称，getItem 交回 Region。
 */
public class RegionChoiceAdapter extends BaseAdapter {
    private Context mContext;
    private List<Region> list;

    public RegionChoiceAdapter(Context context, List<Region> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_choice_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.view_choice_text);
        text.setText(list.get(position).getName());
        return convertView;
    }
}
