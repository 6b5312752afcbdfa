/*
 * Shows a list of OtherPaymentType entries as plain rows that hold only each entry's name, for use
 * as a choice list; it keeps no state beyond the list it was given and sets no listeners.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.OtherPaymentType;

import java.util.List;

public class StallExpendChoiceItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<OtherPaymentType> othersMoneys;

	public StallExpendChoiceItemAdapter(Context mContext,
			List<OtherPaymentType> othersMoneys) {
		this.mContext = mContext;
		this.othersMoneys = othersMoneys;
	}

	@Override
	public int getCount() {
		return othersMoneys.size();
	}

	/**
	 * Returns the OtherPaymentType itself, so a click handler can cast it to get the chosen entry.
	 */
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
		// Inflates a fresh list_item_choice row on each call and ignores convertView.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_choice, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(othersMoneys.get(position).getName());

		return view;
	}
}
