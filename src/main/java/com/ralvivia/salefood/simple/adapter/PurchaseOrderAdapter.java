/*
 * Shows purchase orders, one row each with supplier, money in yuan, total number and total weight.
 * The weight line depends on the order's weight mode. Mode 0 shows the stored weight under one
 * format string. Any other mode passes the weight through ArithUtil.mul with factor 2 and uses a
 * separate format string.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.PurchaseOrder;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class PurchaseOrderAdapter extends BaseAdapter{
	private Context mContext;
	private List<PurchaseOrder> purchaseOrders;
	public PurchaseOrderAdapter(Context context,List<PurchaseOrder> purchaseOrders){
		this.mContext = context;
		this.purchaseOrders = purchaseOrders;
	}
	@Override
	public int getCount() {
		return purchaseOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return purchaseOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_purchase_order,null);
		TextView supplier = (TextView)view.findViewById(R.id.supplier);
		TextView money = (TextView)view.findViewById(R.id.money);
		TextView totalNumber = (TextView)view.findViewById(R.id.total_number);
		TextView totalWeight = (TextView)view.findViewById(R.id.total_weight);
		supplier.setText(purchaseOrders.get(position).getSupplierName());
		money.setText(ArithUtil.subZeroAndDot(purchaseOrders.get(position).getMoney()+"")+mContext.getText(R.string.yuan));
		// The number is turned into a string before formatting, so the format string has to accept
		// a string argument.
		totalNumber.setText(String.format(mContext.getText(R.string.wholesale_total_number).toString(), purchaseOrders.get(position).getNumber()+""));
		// Example: a weight of 15 with mode 0 is shown as 15 under wholesale_total_weight; with
		// mode 1 it goes through ArithUtil.mul with 2, giving 30 under wholesale_total_weight_sj.
		if (purchaseOrders.get(position).getWeightMode()==0){
			totalWeight.setText(String.format(mContext.getText(R.string.wholesale_total_weight).toString(),ArithUtil.subZeroAndDot(purchaseOrders.get(position).getWeight()+"")));
		}else{
			totalWeight.setText(String.format(mContext.getText(R.string.wholesale_total_weight_sj).toString(),ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(purchaseOrders.get(position).getWeight()), Double.valueOf(2D), 2)+"")));
		}
		return view;
	}

}
