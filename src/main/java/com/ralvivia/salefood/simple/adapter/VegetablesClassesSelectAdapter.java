/*
 * Supplies a plain choice list of vegetable class names. It inflates list_item_choice for each
 * VegetablesType and shows only its name.
 */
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

public class VegetablesClassesSelectAdapter extends BaseAdapter {
	private Context mContext;
	private List<VegetablesType> list_type;

	public VegetablesClassesSelectAdapter(Context mContext, List<VegetablesType> list_type) {
		this.mContext = mContext;
		this.list_type = list_type;
	}

	@Override
	public int getCount() {
		return list_type.size();
	}

	@Override
	public Object getItem(int position) {
		return list_type.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0, so callers picking a class must use the position or getItem.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call; convertView is not reused.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_choice, null);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(list_type.get(position).getName());
		return convertView;
	}

}
