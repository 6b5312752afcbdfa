/*
 * Renders each Supplier as a list_item_supplier row showing the nickname, the amount and a fixed
 * default avatar.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Supplier;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.view.RoundAngleImageView;

import java.util.List;

public class SupplierAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is kept by reference; this adapter neither copies nor changes it.
	 */
	private List<Supplier> suppliers;

	public SupplierAdapter(Context mContext, List<Supplier> suppliers) {
		this.mContext = mContext;
		this.suppliers = suppliers;
	}

	@Override
	public int getCount() {
		return suppliers.size();
	}

	@Override
	public Object getItem(int position) {
		return suppliers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_supplier, null);
		TextView moneyText = (TextView) view.findViewById(R.id.money);
		TextView nameText = (TextView) view.findViewById(R.id.name);
		RoundAngleImageView headImage = (RoundAngleImageView) view.findViewById(R.id.headimg);
		nameText.setText(suppliers.get(position).getNickName());
		// The amount is turned into a string and passed through ArithUtil.subZeroAndDot, with no
		// currency suffix, unlike the payment and purchase rows.
		moneyText.setText(ArithUtil.subZeroAndDot(suppliers.get(position).getMoney()+""));
		// Every row gets the same default_head drawable; no image is loaded per supplier.
		headImage.setImageResource(R.drawable.default_head);
		return view;
	}
	
	
}
