/*
 * Shows owner payment records as query rows with owner name, time, capital account name, amount
 * and remarks. Deleting is left to a RemoveListener given at construction. The row's delete
 * control reports only the record's id, and the adapter never changes its own list.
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

public class OwnerPaymentQueryAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Holds OwnerPayment records despite its name, and is read on every getView call and on each
	 * delete tap.
	 */
	private List<OwnerPayment> stallsExpends;
	/**
	 * Optional, and when null, delete taps are ignored.
	 */
	private RemoveListener listener;
	
	public OwnerPaymentQueryAdapter(Context context, List<OwnerPayment> stallsExpends,RemoveListener listener) {
		this.mContext = context;
		this.stallsExpends = stallsExpends;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return stallsExpends.size();
	}

	@Override
	public Object getItem(int position) {
		return stallsExpends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.owner_payment_query_item, null);
		TextView owner = (TextView) convertView.findViewById(R.id.owner);
		TextView date = (TextView) convertView.findViewById(R.id.date);
		TextView expendAccount = (TextView) convertView.findViewById(R.id.expend_account);
		TextView money = (TextView) convertView.findViewById(R.id.money);
		TextView note = (TextView) convertView.findViewById(R.id.note);
		TextView deleteBn = (TextView) convertView.findViewById(R.id.delete_bn);
		
		owner.setText(stallsExpends.get(position).getStallsOwnerName());
		date.setText(stallsExpends.get(position).getTime());
		expendAccount.setText(stallsExpends.get(position).getCapitalAccountName());
		// The amount is turned into text by string concatenation and then passed through
		// ArithUtil.subZeroAndDot. Unlike the payment list, no currency text is appended.
		String mon = stallsExpends.get(position).getMoney()+"";
		money.setText(ArithUtil.subZeroAndDot(mon));
		note.setText(stallsExpends.get(position).getRemarks());
		
		deleteBn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener!=null) {
					// The element is fetched at tap time with the position captured when the row
					// was built, and only its id leaves the adapter.
					listener.onRemove(stallsExpends.get(position).getId());
				}
			}
		});
		
		return convertView;
	}
	
	public interface RemoveListener{
		void onRemove(long id);
	}

}
