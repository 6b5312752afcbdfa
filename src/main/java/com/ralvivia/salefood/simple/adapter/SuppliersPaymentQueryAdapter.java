/*
 * Shows supplier payment query results as suppliers_payment_query_item rows with the supplier,
 * date, expense account, amount and note, each with a delete button. Tapping delete hands the
 * payment's id to the RemoveListener given at construction. The adapter does not remove the record
 * itself, so the caller decides what to delete and refreshes the list.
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

public class SuppliersPaymentQueryAdapter extends BaseAdapter {
	private Context mContext;
	private List<SupplierPayment> suppliersPayments;
	/**
	 * This may be null, and then delete taps are ignored.
	 */
	private RemoveListener listener;

	public SuppliersPaymentQueryAdapter(Context context,List<SupplierPayment> suppliersPayments,RemoveListener listener) {
		this.mContext = context;
		this.suppliersPayments = suppliersPayments;
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return suppliersPayments.size();
	}

	@Override
	public Object getItem(int position) {
		return suppliersPayments.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.suppliers_payment_query_item, null);
		TextView supplierText = (TextView) view.findViewById(R.id.supplier);
		TextView dateText = (TextView) view.findViewById(R.id.date);
		TextView expendAccountText = (TextView) view.findViewById(R.id.expend_account);
		TextView moneyText = (TextView) view.findViewById(R.id.money);
		TextView noteText = (TextView) view.findViewById(R.id.note);
		TextView deleteBn = (TextView) view.findViewById(R.id.delete_bn);
		supplierText.setText(suppliersPayments.get(position).getSupplierName());
		dateText.setText(suppliersPayments.get(position).getTime());
		expendAccountText.setText(suppliersPayments.get(position).getCapitalAccountName());
		moneyText.setText(ArithUtil.subZeroAndDot(suppliersPayments.get(position).getMoney()+""));
		// Remarks are set as they are, and the view is not hidden when they are empty, unlike in
		// the payment list rows.
		noteText.setText(suppliersPayments.get(position).getRemarks());
		// position is final so the handler, which runs later, reads the record at that index when
		// the button is tapped.
		deleteBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onRemove(suppliersPayments.get(position).getId());
				}
			}
		});
		return view;
	}
	
	/**
	 * 删除按钮监听器
	 */
	public interface RemoveListener{
		/**
		 * Receives the id of the payment whose delete button was tapped.
		 */
		void onRemove(long id);
	}
}
