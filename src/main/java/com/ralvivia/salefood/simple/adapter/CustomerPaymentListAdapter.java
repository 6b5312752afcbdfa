/*
 * Shows CustomerPayment records with a time, the cashier name passed through strcut with limit 9,
 * and the capital account name. Each row also shows the money and any non-zero discount, both
 * followed by the yuan text, and optional remarks. addItems appends more records to the
 * constructor's list and notifies the view, so further pages extend the same rows.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.CustomerPayment;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.PtruncatedScreenUtil;

import java.util.List;

public class CustomerPaymentListAdapter extends BaseAdapter{
	private Context mContext;
	private List<CustomerPayment> customerPayments;
	
	public CustomerPaymentListAdapter(Context context, List<CustomerPayment> customerPayments){
		mContext = context;
		this.customerPayments = customerPayments;
	}

	@Override
	public int getCount() {
		return customerPayments.size();
	}

	@Override
	public Object getItem(int position) {
		return customerPayments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row from list_item_customer_payment with no parent attached.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_customer_payment, null);
		
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView cashier = (TextView) view.findViewById(R.id.cashier);
		TextView capitalAccount = (TextView) view.findViewById(R.id.capital_account);
		TextView money = (TextView) view.findViewById(R.id.money);
		TextView discount = (TextView) view.findViewById(R.id.discount);
		TextView remarks = (TextView) view.findViewById(R.id.remarks);
		
		View bottomLaout = view.findViewById(R.id.bottom_layout);
		
		time.setText(customerPayments.get(position).getTime());
		// The cashier name gets limit 9, one less than the salesperson limit in the back-vegetable
		// list.
		cashier.setText(PtruncatedScreenUtil.strcut(customerPayments.get(position).getCashierName(),9));
		capitalAccount.setText(customerPayments.get(position).getCapitalAccountName());
		
		money.setText(ArithUtil.subZeroAndDot(customerPayments.get(position).getMoney()+"")+mContext.getText(R.string.yuan).toString());
		
		// Only a discount of exactly zero hides the discount line. Any other value, including a
		// negative one, is shown after discount_label with the yuan text appended.
		if(customerPayments.get(position).getDiscount() != 0){
			discount.setText(mContext.getText(R.string.discount_label).toString()+ArithUtil.subZeroAndDot(customerPayments.get(position).getDiscount()+"")+mContext.getText(R.string.yuan).toString());
		}else{
			discount.setVisibility(View.GONE);
		}
		
		// Null or empty remarks hide the whole bottom layout rather than leaving an empty text
		// line.
		if(customerPayments.get(position).getRemarks() != null && !customerPayments.get(position).getRemarks().equals("")){
			remarks.setText(customerPayments.get(position).getRemarks());
		}else{
			bottomLaout.setVisibility(View.GONE);
		}
		
		
		return view;
	}
	
	/**
	 * Grows the caller's list in place and triggers a redraw; the list must support addAll, or
	 * this call throws.
	 */
	public void addItems(List<CustomerPayment> items){
		customerPayments.addAll(items);
		this.notifyDataSetChanged();
	}

}
