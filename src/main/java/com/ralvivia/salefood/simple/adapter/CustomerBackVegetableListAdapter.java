/*
 * Shows BackVegetablesMoney records, each row holding a time, the salesperson name passed through
 * strcut with limit 10, the money followed by the yuan text, and optional remarks. addItems
 * appends further records to the same list object given to the constructor and asks the list view
 * to redraw. The adapter therefore supports loading records page by page.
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
import com.ralvivia.salefood.simple.utils.PtruncatedScreenUtil;

import java.util.List;

public class CustomerBackVegetableListAdapter extends BaseAdapter{
	private Context mContext;
	private List<BackVegetablesMoney> backVegetables;
	
	public CustomerBackVegetableListAdapter(Context context, List<BackVegetablesMoney> backVegetables){
		mContext = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row from list_item_customer_back_vegetables with no parent
		// attached.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_customer_back_vegetables, null);
		
		TextView time = (TextView) view.findViewById(R.id.time);
		TextView salesperson = (TextView) view.findViewById(R.id.salesperson);
		TextView money = (TextView) view.findViewById(R.id.money);
		TextView remarks = (TextView) view.findViewById(R.id.remarks);
		
		View bottomLaout = view.findViewById(R.id.bottom_layout);
		
		time.setText(backVegetables.get(position).getTime());
		// strcut receives the name and the number 10, and its result is shown as returned.
		salesperson.setText(PtruncatedScreenUtil.strcut(backVegetables.get(position).getSalespersonName(),10));
		
		// The unit text is appended after the formatted amount, so an amount of 12 is followed
		// directly by the yuan string.
		money.setText(ArithUtil.subZeroAndDot(backVegetables.get(position).getMoney()+"")+mContext.getText(R.string.yuan).toString());
		// Null or empty remarks hide the whole bottom layout, not just the remarks text.
		if(backVegetables.get(position).getRemarks() != null && !backVegetables.get(position).getRemarks().equals("")){
			remarks.setText(backVegetables.get(position).getRemarks());
		}else{
			bottomLaout.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Changes the caller's list in place, so that list must support addAll; an unmodifiable list
	 * throws here. notifyDataSetChanged then makes the attached view call getCount and getView
	 * again.
	 */
	public void addItems(List<BackVegetablesMoney> items){
		backVegetables.addAll(items);
		this.notifyDataSetChanged();
	}

}
