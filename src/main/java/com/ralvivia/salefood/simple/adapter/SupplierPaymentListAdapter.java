/*
 * Shows a supplier's payment history as list_item_supplier_payment rows with the time, the amount
 * in yuan and optional remarks. addItems appends further records. Rows are built anew on each
 * getView call from the list shared with the caller.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.SupplierPayment;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class SupplierPaymentListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This is the same list instance the caller passed in, and addItems appends to it directly.
	 */
	private List<SupplierPayment> supplierPayments;

	public SupplierPaymentListAdapter(Context mContext,
			List<SupplierPayment> supplierPayments) {
		this.mContext = mContext;
		this.supplierPayments = supplierPayments;
	}

	@Override
	public int getCount() {
		return supplierPayments.size();
	}

	@Override
	public Object getItem(int position) {
		return supplierPayments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_supplier_payment, null);
		TextView timeText = (TextView) view.findViewById(R.id.time);
		TextView moneyText = (TextView) view.findViewById(R.id.money);
		TextView remarksText = (TextView) view.findViewById(R.id.remarks);
		View bottomLayout = view.findViewById(R.id.bottom_layout);
		timeText.setText(supplierPayments.get(position).getTime());
		moneyText.setText(ArithUtil.subZeroAndDot(supplierPayments.get(position).getMoney()+"")+mContext.getText(R.string.yuan).toString());
		// Null or empty remarks hide the whole bottom layout with GONE, so it takes no space.
		// Because each row is freshly inflated, the hidden state cannot carry over to another
		// record.
		if(supplierPayments.get(position).getRemarks() != null && !supplierPayments.get(position).getRemarks().equals("")){
			remarksText.setText(supplierPayments.get(position).getRemarks());
		}else{
			bottomLayout.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * 新增数据方法
	 * @param items
	 */
	 public void addItems(List<SupplierPayment> items) {
		// Appends in place, then notifyDataSetChanged makes the widget call getCount and getView
		// again. Passing null makes addAll throw a NullPointerException.
		this.supplierPayments.addAll(items);
	    notifyDataSetChanged();
	 }
}
