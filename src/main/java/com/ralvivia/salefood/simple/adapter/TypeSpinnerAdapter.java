package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.VegetablesType;

import java.util.List;

/**
 * 蔬菜品类下拉框：每行显示品类名称，getItem 交回 VegetablesType。
 */
public class TypeSpinnerAdapter extends BaseAdapter {
    private Context mContext;
    private List<VegetablesType> list;

    public TypeSpinnerAdapter(Context context, List<VegetablesType> list) {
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
        text.setText(list.get(position).getName());
        return convertView;
    }
}
