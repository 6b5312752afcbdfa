/*
 * Displays recorded expenses (OtherPayment), each row showing the type name, time, capital account
 * name, amount, remarks and a delete button. Deletion is not done here: the button hands the
 * entry's id to a RemoveListener supplied by the caller, which decides how to remove it.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.OtherPayment;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class StallsExpendAdapter extends BaseAdapter {

	private Context mContext;
	private List<OtherPayment> stallsExpends;
	/**
	 * May be null, and then delete clicks do nothing.
	 */
	private RemoveListener listener;
	
	public StallsExpendAdapter(Context mContext, List<OtherPayment> stallsExpends, RemoveListener listener) {
		this.mContext = mContext;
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
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.stall_expend_item, null);
		TextView expendItems = (TextView) view.findViewById(R.id.expend_items);
		TextView date = (TextView) view.findViewById(R.id.date);
		TextView expendAccount = (TextView) view.findViewById(R.id.expend_account);
		TextView money = (TextView) view.findViewById(R.id.money);
		TextView note = (TextView) view.findViewById(R.id.note);
		TextView delete = (TextView) view.findViewById(R.id.delete_bn);
		expendItems.setText(stallsExpends.get(position).getTypeName());
		date.setText(stallsExpends.get(position).getTime());

		expendAccount.setText(stallsExpends.get(position).getCapitalAccountName());

		// The numeric amount is turned into text and formatted by ArithUtil.subZeroAndDot before
		// it is shown.
		money.setText(ArithUtil.subZeroAndDot(stallsExpends.get(position).getMoney() + ""));

		note.setText(stallsExpends.get(position).getRemarks());
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					// Reads the entry at click time, using the position captured when the row was
					// built.
					listener.onRemove(stallsExpends.get(position).getId());
				}
			}
		});
		return view;
	}
	
	/**
	 * Callback that receives the id of the expense whose delete button was tapped.
	 */
	public interface RemoveListener {
		public void onRemove(long id);
	}
}
