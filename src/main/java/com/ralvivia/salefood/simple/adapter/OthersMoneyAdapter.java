/*
 * Shows other-receivable records, one row per OtherReceivables element, with type name, time,
 * capital account name, amount and remarks. The delete control in each row does not touch the list
 * itself. It hands the record's id to a RemoveListener supplied at construction, which decides
 * what removal means.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.OtherReceivables;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class OthersMoneyAdapter extends BaseAdapter{

	private Context mContext;
	private List<OtherReceivables> otherMoneys;
	/**
	 * May be null, in which case delete taps do nothing.
	 */
	private RemoveListener listener;
	
	public OthersMoneyAdapter(Context mContext, List<OtherReceivables> otherMoneys,RemoveListener listener) {
		this.mContext = mContext;
		this.otherMoneys = otherMoneys;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return otherMoneys.size();
	}

	@Override
	public Object getItem(int position) {
		return otherMoneys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.collection_other_money_item, null);
		TextView collectionItems = (TextView) convertView.findViewById(R.id.collection_items);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		TextView receiptAccount = (TextView) convertView.findViewById(R.id.receipt_account);
		TextView money = (TextView) convertView.findViewById(R.id.money);
		TextView note = (TextView) convertView.findViewById(R.id.note);
		TextView deleteBn = (TextView) convertView.findViewById(R.id.delete_bn);
		
		collectionItems.setText(otherMoneys.get(position).getTypeName());
		date.setText(otherMoneys.get(position).getTime());
		receiptAccount.setText(otherMoneys.get(position).getCapitalAccountName());
		// Concatenating with an empty string turns the amount into text before
		// ArithUtil.subZeroAndDot formats it for display.
		String mon = otherMoneys.get(position).getMoney()+"";
		money.setText(ArithUtil.subZeroAndDot(mon));
		note.setText(otherMoneys.get(position).getRemarks());
		
		deleteBn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener!=null) {
					// The element is looked up when the tap happens, using the position captured
					// when the row was built. Only the record id leaves the adapter, not the
					// position.
					listener.onRemove(otherMoneys.get(position).getId());
				}
			}
		});
		return convertView;
	}
	
	public interface RemoveListener{
		void onRemove(long id);
	}

}
