/*
 * Shows wholesale records as rows of date, document number and amount, and grows the list page by
 * page through addItems.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Wholesale;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class CustomerWholesaleListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Wholesale> wholesales;

	public CustomerWholesaleListAdapter(Context context, List<Wholesale> wholesales) {
		mContext = context;
		this.wholesales = wholesales;
	}
	
	@Override
	public int getCount() {
		return wholesales.size();
	}

	@Override
	public Object getItem(int pos) {
		return wholesales.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		// Each call inflates a fresh row; the document number gets the
		// wholesale_document_number_head prefix, and the money is passed as text through
		// ArithUtil.subZeroAndDot with the yuan string appended.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_customer_wholesale,
				null);
		TextView time = (TextView) view.findViewById(R.id.time); // 日期
		TextView document_number = (TextView) view.findViewById(R.id.document_number); // 单号
		TextView money = (TextView) view.findViewById(R.id.money); // 金额
		
		time.setText(wholesales.get(position).getTime());
		document_number.setText(mContext.getText(R.string.wholesale_document_number_head).toString() + wholesales.get(position).getDocumentNumber());
		money.setText(ArithUtil.subZeroAndDot(""+wholesales.get(position).getMoney()) + mContext.getText(R.string.yuan).toString());
		
		return view;
	}
	
	/**
	 * 查询记录分页，新查询到的，添加到wholesales
	 *
	 * @param items
	 *            批发记录
	 */
	public void addItems(List<Wholesale> items) {
		// Appends to the very list given to the constructor, so the caller's list grows too; the
		// refresh makes the new page appear below the rows already shown.
		wholesales.addAll(items);
		notifyDataSetChanged();
	}

}
