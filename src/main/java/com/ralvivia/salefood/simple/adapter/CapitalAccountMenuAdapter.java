/*
 * Supplies a fixed two-row menu, the add-account label first and the funds-transfer label second,
 * with getItem returning the position itself so a click handler can branch on 0 or 1.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;

public class CapitalAccountMenuAdapter extends BaseAdapter {
	private Context mContext;

	public CapitalAccountMenuAdapter(Context context){
		mContext = context;
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public int getCount() {
		return 2;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_capital_account_menu,
				null);
		TextView menuName = (TextView) view.findViewById(R.id.menu_name);

		// Any position other than 0 gets the transfer label, which given the count of 2 means
		// position 1 only.
		if(position == 0){
			menuName.setText(R.string.capital_account_add);
		} else{
			menuName.setText(R.string.capital_account_funds_transfer);
		}
		return view;
	}
}
