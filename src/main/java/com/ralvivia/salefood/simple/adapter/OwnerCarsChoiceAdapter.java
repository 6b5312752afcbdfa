/*
 * Feeds a choice list of Train records, each row inflated from list_item_choice and showing one
 * line built from the owner_cars_value string resource.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Train;

import java.util.List;

public class OwnerCarsChoiceAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Holds Train elements despite its name, and getItem returns them as they are.
	 */
	private List<Train> othersMoneys;
	
	public OwnerCarsChoiceAdapter(Context mContext, List<Train> othersMoneys) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_choice, null);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		// String.format fills the resource's format slots in order, first with the stalls owner
		// name and then with the train number, so the resource must take its arguments in that
		// order.
		name.setText(String.format(mContext.getResources().getString(R.string.owner_cars_value), 
				othersMoneys.get(position).getStallsOwnerName(), othersMoneys.get(position).getTrainNum()));
		return convertView;
	}

}
