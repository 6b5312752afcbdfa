/*
 * Feeds a list widget with one row per BorrowMoney, showing borrower, time, capital account,
 * amount, the result of ArithUtil.sub on amount and repaid amount, and remarks. Each row has two
 * buttons. The repayment button opens BorrowRepaymentActivity with the loan's id, name and that
 * same computed figure as extras. The delete button hands the loan id to the RemoveListener given
 * at construction. The adapter keeps the caller's list reference rather than a copy, so every call
 * reads whatever that list holds at the time.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.BorrowRepaymentActivity;
import com.ralvivia.salefood.simple.model.BorrowMoney;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class BorrowAdapter extends BaseAdapter {
	private Context mContext;
	private List<BorrowMoney> list;
	/**
	 * May be null; the delete click checks for that and then does nothing.
	 */
	private RemoveListener listener;

	public BorrowAdapter(Context context, List<BorrowMoney> list, RemoveListener listener){
		mContext = context;
		this.list = list;
		this.listener = listener;
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so widget ids can't tell loans apart; the click handlers read
		// the real id from the list item instead.
		return 0;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so each row starts from the layout's own defaults
		// before the fields below are filled.
		View view = LayoutInflater.from(mContext).inflate(R.layout.borrow_item, null);
		TextView borrowerView = (TextView) view.findViewById(R.id.borrower);
		TextView dateView = (TextView) view.findViewById(R.id.date);
		TextView moneyView = (TextView) view.findViewById(R.id.money);
		TextView nonRepaymentMoneyView = (TextView) view.findViewById(R.id.non_repayment_money);
		TextView noteView = (TextView) view.findViewById(R.id.note);
		TextView accountView = (TextView) view.findViewById(R.id.account);
		Button delBn = (Button) view.findViewById(R.id.delete_bn);
		Button repaymentBn = (Button) view.findViewById(R.id.repayment_bn);

		borrowerView.setText(list.get(position).getBorrowName());
		dateView.setText(list.get(position).getTime());
		accountView.setText(list.get(position).getCapitalAccountName());
		moneyView.setText(ArithUtil.subZeroAndDot(list.get(position).getMoney()+""));
		nonRepaymentMoneyView.setText(ArithUtil.subZeroAndDot(ArithUtil.sub(list.get(position).getMoney(),
				list.get(position).getRepaymentMoney(),2)+""));
		noteView.setText(list.get(position).getRemarks());

		repaymentBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(mContext, BorrowRepaymentActivity.class);
				intent.putExtra("borrowId", list.get(position).getId());
				intent.putExtra("borrowName", list.get(position).getBorrowName());
				// Recomputed at click time from the item at this position with the same call used
				// for the row's text, so the next screen gets the figure the row shows.
				intent.putExtra("noRepayment", ArithUtil.sub(list.get(position).getMoney(),list.get(position).getRepaymentMoney(),2));
				mContext.startActivity(intent);
			}
		});

		delBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks with no listener are ignored, and the adapter never changes the list
				// itself; removing the loan is left to the listener.
				if(listener != null)
					listener.onRemove(list.get(position).getId());
			}
		});
		return view;
	}

	public interface RemoveListener {
		public void onRemove(long id);
	}
}
