/*
 * Shows the back-vegetable money records of a finished train as read-only
 * list_item_train_finish_back_vegetables rows with the customer, salesperson, amount in yuan and
 * remarks. The rows match the editable back-vegetables list, but there is no remove button and no
 * listener wiring.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.BackVegetablesMoney;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class TrainFinishBackVegetablesListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is kept by reference; this adapter only reads it.
	 */
	private List<BackVegetablesMoney> backVegetables;

	public TrainFinishBackVegetablesListAdapter(Context mContext, List<BackVegetablesMoney> backVegetables) {
		this.mContext = mContext;
		this.backVegetables = backVegetables;
	}

	@Override
	public int getCount() {
		return backVegetables.size();
	}

	@Override
	public Object getItem(int position) {
		return backVegetables.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not read, so the remarks
		// visibility always starts from the layout default.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_train_finish_back_vegetables, null);
		TextView customerText = (TextView) view.findViewById(R.id.customer);
		TextView salespersonText = (TextView) view.findViewById(R.id.salesperson);
		TextView moneyText = (TextView) view.findViewById(R.id.money);
		TextView remarksText = (TextView) view.findViewById(R.id.remarks);
		salespersonText.setText(backVegetables.get(position).getSalespersonName());
		customerText.setText(backVegetables.get(position).getStallsCustomerName());
		moneyText.setText(ArithUtil.subZeroAndDot(backVegetables.get(position).getMoney()+"")+mContext.getText(R.string.yuan).toString());
		// Null or empty remarks hide the remarks view with GONE; otherwise the text is shown.
		if(backVegetables.get(position).getRemarks() != null && !backVegetables.get(position).getRemarks().equals("")){
			remarksText.setText(backVegetables.get(position).getRemarks());
		}else{
			remarksText.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * 删除按钮监听器
	 */
	public interface RemoveListener{
		void remove(int position);
	}
}
