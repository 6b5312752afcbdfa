/*
 * Shows owner payment records with time, amount and optional remarks. The caller can grow or
 * shrink the list through addItems and removeItem, each of which refreshes the view. The list
 * passed in is stored and changed in place, so the caller's list and the adapter hold the same
 * entries.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.OwnerPayment;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class OwnerPaymentListAdapter extends BaseAdapter{

	private Context mContext;
	private List<OwnerPayment> ownerPayments;
	
	public OwnerPaymentListAdapter(Context mContext, List<OwnerPayment> ownerPayments) {
		this.mContext = mContext;
		this.ownerPayments = ownerPayments;
	}
	
	@Override
	public int getCount() {
		return ownerPayments.size();
	}

	@Override
	public OwnerPayment getItem(int position) {
		return ownerPayments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_owner_payment, null);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView money = (TextView) convertView.findViewById(R.id.money);
		TextView remarks = (TextView) convertView.findViewById(R.id.remarks);
		View bottom_layout= convertView.findViewById(R.id.bottom_layout);
		time.setText(ownerPayments.get(position).getTime());
		String mon = ownerPayments.get(position).getMoney()+"";
		// The formatted amount is followed directly by the yuan resource text, with no space
		// added.
		money.setText(ArithUtil.subZeroAndDot(mon)+mContext.getText(R.string.yuan).toString());
		// Null or empty remarks hide the whole bottom section. Because each row is freshly
		// inflated, a hidden section never carries over to a row that has remarks.
		if ((ownerPayments.get(position).getRemarks()==null)||(ownerPayments.get(position).getRemarks().equals(""))) {
			bottom_layout.setVisibility(View.GONE);
		}else{
			remarks.setText(ownerPayments.get(position).getRemarks());
		}
		return convertView;
	}
	
	public void addItems(List<OwnerPayment> addList){
		ownerPayments.addAll(addList);
		notifyDataSetChanged();
	}
	
	public void removeItem(int position){
		// Removes by index, and an out-of-range position throws IndexOutOfBoundsException from the
		// list.
		ownerPayments.remove(position);
		notifyDataSetChanged();
	}

}
