/*
 * Lists a train's back-vegetable money records as list_item_train_back_vegetables rows with the
 * customer, salesperson, amount in yuan and optional remarks, and each row has a remove button. A
 * tap passes the record's id to the RemoveListener the caller supplied, and the caller does the
 * removal and the refresh.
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

public class TrainBackVegetablesListAdapter extends BaseAdapter {
	private Context mContext;
	private List<BackVegetablesMoney> backVegetables;
	/**
	 * This is optional; when it is null, remove taps do nothing.
	 */
	private RemoveListener listener;

	public TrainBackVegetablesListAdapter(Context mContext, List<BackVegetablesMoney> backVegetables,RemoveListener listener) {
		this.mContext = mContext;
		this.backVegetables = backVegetables;
		this.listener = listener;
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
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_train_back_vegetables, null);
		TextView customerText = (TextView) view.findViewById(R.id.customer);
		TextView salespersonText = (TextView) view.findViewById(R.id.salesperson);
		TextView moneyText = (TextView) view.findViewById(R.id.money);
		TextView remarksText = (TextView) view.findViewById(R.id.remarks);
		View removeBn = view.findViewById(R.id.remove_bn);
		salespersonText.setText(backVegetables.get(position).getSalespersonName());
		customerText.setText(backVegetables.get(position).getStallsCustomerName());
		moneyText.setText(ArithUtil.subZeroAndDot(backVegetables.get(position).getMoney()+"")+mContext.getText(R.string.yuan).toString());
		// When remarks are null or empty, only the remarks text view is hidden, not a surrounding
		// layout.
		if(backVegetables.get(position).getRemarks() != null && !backVegetables.get(position).getRemarks().equals("")){
			remarksText.setText(backVegetables.get(position).getRemarks());
		}else{
			remarksText.setVisibility(View.GONE);
		}
		// position is captured as final so the click, which fires later, looks up the record by
		// index when it is tapped.
		removeBn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// Passes getId(), the record's id, even though the interface parameter is
					// named position.
					listener.remove(backVegetables.get(position).getId());
				}
			}
		});
		return view;
	}
	
	/**
	 * 删除按钮监听器
	 */
	public interface RemoveListener{
		/**
		 * Called with the id of the record whose remove button was tapped.
		 */
		void remove(long position);
	}
}
