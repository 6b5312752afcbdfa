/*
 * Lists a supplier's purchase orders as list_item_supplier_purchase rows showing the time, the
 * amount with the yuan suffix and optional remarks. The caller can append more orders with
 * addItems. Row building and the remarks rule match the supplier payment list adapter.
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

public class SupplierPurchaseAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is kept by reference and shared with the caller; addItems appends to this same
	 * instance.
	 */
	private List<PurchaseOrder> supplierPurchases;

	public SupplierPurchaseAdapter(Context mContext, List<PurchaseOrder> supplierPurchases) {
		this.mContext = mContext;
		this.supplierPurchases = supplierPurchases;
	}

	@Override
	public int getCount() {
		return supplierPurchases.size();
	}

	@Override
	public Object getItem(int position) {
		return supplierPurchases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_supplier_purchase, null);
		TextView timeText = (TextView) view.findViewById(R.id.time);
		TextView moneyText = (TextView) view.findViewById(R.id.money);
		TextView remarksText = (TextView) view.findViewById(R.id.remarks);
		View bottomLayout = view.findViewById(R.id.bottom_layout);
		timeText.setText(supplierPurchases.get(position).getTime());
		moneyText.setText(ArithUtil.subZeroAndDot(supplierPurchases.get(position).getMoney()+"")+mContext.getText(R.string.yuan).toString());
		// An order with null or empty remarks collapses bottom_layout with GONE; any other text
		// fills the remarks view.
		if(supplierPurchases.get(position).getRemarks() != null && !supplierPurchases.get(position).getRemarks().equals("")){
			remarksText.setText(supplierPurchases.get(position).getRemarks());
		}else{
			bottomLayout.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * 新增数据方法
	 * @param items
	 */
	 public void addItems(List<PurchaseOrder> items) {
		// Changes the list shared with the caller, adding the items after the existing ones in
		// their given order, then asks the widget to redraw.
		this.supplierPurchases.addAll(items);
	    notifyDataSetChanged();
	 }
}
