/*
 * Shows stock wholesale records with document number, time and arrears, and lets the user tick
 * records that still have arrears to build a selection. The selection lives in a map keyed by
 * record id: row clicks update it, and getView reads it to restore each row's checkbox and tag.
 * getStockWholesaleList returns the chosen records as a new list. Records whose arrears is 0
 * cannot be picked and show a finished mark instead of the amount.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockWholesaleCollectionAdapter extends BaseAdapter {

	private Context mContext;
	private List<StockWholesale> list;
	/**
	 * Holds the selected records keyed by id, so a record appears at most once however often it is
	 * clicked; unlike checkbox state, it survives rows being inflated again.
	 */
	private Map<Long, StockWholesale> customerPaymentMap = new HashMap<Long, StockWholesale>();
	
	public StockWholesaleCollectionAdapter(Context mContext, List<StockWholesale> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public List<StockWholesale> getStockWholesaleList() {
		// Returns a new list built from the map's values, so the caller can change it without
		// affecting the selection; its order follows HashMap iteration, not list position.
		Collection<StockWholesale> c = customerPaymentMap.values();
		return new ArrayList<StockWholesale>(c);	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_stock_wholesale_collection, null);
		
		final CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
		
		TextView documentNumber = (TextView) v.findViewById(R.id.document_number);
		TextView time = (TextView) v.findViewById(R.id.time);
		TextView money = (TextView) v.findViewById(R.id.money);
		final View tag = (View) v.findViewById(R.id.tag);
		
		documentNumber.setText(list.get(position).getDocumentNumber());
		time.setText(list.get(position).getTime());
		money.setText(ArithUtil.subZeroAndDot(list.get(position).getArrears() + ""));
		// Checkbox and tag are restored from the map because each row is newly inflated and keeps
		// no state of its own.
		if(customerPaymentMap.containsKey(list.get(position).getId())) {
			checkbox.setChecked(true);
			tag.setVisibility(View.VISIBLE);
		} else {
			checkbox.setChecked(false);
			tag.setVisibility(View.GONE);
		}
		
		// Only rows with arrears other than 0 respond to clicks; an arrears of exactly 0 shows
		// tag_finish and hides the money text.
		if(list.get(position).getArrears() != 0) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks up the checkbox again from the clicked row and toggles it together with
				// the map entry and the tag, so all three stay in step.
				CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
				if(checkbox.isChecked()) {
					checkbox.setChecked(false);
					customerPaymentMap.remove(list.get(position).getId());
					tag.setVisibility(View.GONE);
				} else {
					checkbox.setChecked(true);
					customerPaymentMap.put(list.get(position).getId(), list.get(position));
					tag.setVisibility(View.VISIBLE);
				}
			}
			});
		} else {
			ImageView tag_finish = (ImageView) v.findViewById(R.id.tag_finish);
			tag_finish.setVisibility(View.VISIBLE);
			money.setVisibility(View.GONE);
		}
		return v;
	}
}
