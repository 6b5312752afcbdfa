/*
 * Builds stock_wholesale_save rows for a list widget from StockWholesale records, each showing the
 * customer name, the amount with the yuan suffix, and a count-and-weight summary. It formats rows
 * the same way as the confirm adapter but has no document number, no arrears handling and no click
 * actions.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class StockWholesaleSaveAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is kept by reference, so records the caller adds or removes appear after the widget
	 * refreshes.
	 */
	private List<StockWholesale> wholesales;
 
	public StockWholesaleSaveAdapter(Context context,List<StockWholesale> wholesales) {
		this.mContext = context;
		this.wholesales = wholesales;
	}
	@Override
	public int getCount() {
		return wholesales.size();
	}

	@Override
	public Object getItem(int position) {
		return wholesales.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not read.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.stock_wholesale_save, null);
		TextView customerText = (TextView) view.findViewById(R.id.customer);
		TextView numberText = (TextView) view.findViewById(R.id.number);
		TextView moneyText = (TextView) view.findViewById(R.id.money);
		customerText.setText(wholesales.get(position).getStallsCustomerName());
		moneyText.setText(ArithUtil.subZeroAndDot(wholesales.get(position).getMoney()+"")+mContext.getText(R.string.yuan));
		// Mode 0 prints the stored weight with wholesale_total_weight, and other modes print
		// ArithUtil.mul(weight, 2.0, 2) with wholesale_total_weight_sj. Here the two parts are
		// joined with an ASCII comma, not the full-width comma of the confirm row. For example,
		// number 3 in mode 0 fills the count string with "3".
		if(wholesales.get(position).getWeightMode() == 0){
			numberText.setText(String.format(mContext.getText(R.string.wholesale_total_number).toString(), wholesales.get(position).getNumber()+"")+","+String.format(mContext.getText(R.string.wholesale_total_weight).toString(),
					ArithUtil.subZeroAndDot(wholesales.get(position).getWeight()+"")));
		}else{
			numberText.setText(String.format(mContext.getText(R.string.wholesale_total_number).toString(), wholesales.get(position).getNumber()+"")+","+String.format(mContext.getText(R.string.wholesale_total_weight_sj).toString(),
					ArithUtil.subZeroAndDot(ArithUtil.mul(wholesales.get(position).getWeight(),2.0,2)+"")));
		}
		return view;
	}
}
