/*
 * Feeds a choice list in which each row, inflated from list_item_choice, shows the name of one
 * OwnerExpendType.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.OwnerExpendType;

import java.util.List;

public class OwnerExpendChoiceItemAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Holds OwnerExpendType elements despite its name, and getItem returns them unchanged.
	 */
	private List<OwnerExpendType> othersMoneys;
	
	public OwnerExpendChoiceItemAdapter(Context mContext, List<OwnerExpendType> othersMoneys) {
		this.mContext = mContext;
		this.othersMoneys = othersMoneys;
	}
	
	@Override
	public int getCount() {
		return othersMoneys.size();
	}

	@Override
	public Object getItem(int position) {
		return othersMoneys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so a selection must be resolved by position or through getItem.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated per call.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_choice, null);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(othersMoneys.get(position).getName());
		return convertView;
	}

}
