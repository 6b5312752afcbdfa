/*
 * Feeds a choice list of OwnerExpendType entries under the name of owner payments, with each row
 * from list_item_choice showing one entry's name.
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

public class OwnerPaymentChoiceItemAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Shared with the caller, and the adapter has no methods that change it.
	 */
	private List<OwnerExpendType> ownerPayments;
	
	public OwnerPaymentChoiceItemAdapter(Context mContext, List<OwnerExpendType> ownerPayments) {
		this.mContext = mContext;
		this.ownerPayments = ownerPayments;
	}
	
	@Override
	public int getCount() {
		return ownerPayments.size();
	}

	@Override
	public Object getItem(int position) {
		return ownerPayments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers identify a pick by position or through getItem.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, so convertView is never reused.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_choice, null);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(ownerPayments.get(position).getName());
		return convertView;
	}

}
