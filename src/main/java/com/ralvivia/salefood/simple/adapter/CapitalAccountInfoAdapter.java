/*
 * Lists CapitalAccountDetailed records one row each, showing the record's time string and its
 * inflow, outflow and amount figures run through ArithUtil.subZeroAndDot. Rows get no click
 * handlers here, so from this adapter's side the list is display only.
 */
package com.ralvivia.salefood.simple.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.CapitalAccountDetailed;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class CapitalAccountInfoAdapter extends BaseAdapter {
	private Activity mContext;
	private List<CapitalAccountDetailed> capitalAccountDetaileds;

	public CapitalAccountInfoAdapter(Activity context, List<CapitalAccountDetailed> capitalAccountDetaileds){
		mContext = context;
		this.capitalAccountDetaileds = capitalAccountDetaileds;
	}
	
	@Override
	public Object getItem(int position) {
		return capitalAccountDetaileds.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0; identify a record by position or through getItem.
		return 0;
	}

	@Override
	public int getCount() {
		return capitalAccountDetaileds.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_capital_account_info, null);
		TextView timeTv = (TextView) view.findViewById(R.id.time);
		TextView getMoneyTv = (TextView) view.findViewById(R.id.get_money);
		TextView setMoneyTv = (TextView) view.findViewById(R.id.set_money);
		TextView moneyTv = (TextView) view.findViewById(R.id.money);

		timeTv.setText(capitalAccountDetaileds.get(position).getTime());
		// Each number is turned into text by concatenation before formatting, so the helper
		// receives Java's default string form, for example "12.0" if the value is a double of
		// twelve.
		getMoneyTv.setText(ArithUtil.subZeroAndDot(capitalAccountDetaileds.get(position).getInMoney()+""));
		setMoneyTv.setText(ArithUtil.subZeroAndDot(capitalAccountDetaileds.get(position).getOutMoney()+""));
		moneyTv.setText(ArithUtil.subZeroAndDot(capitalAccountDetaileds.get(position).getMoney()+""));
		return view;
	}
}
