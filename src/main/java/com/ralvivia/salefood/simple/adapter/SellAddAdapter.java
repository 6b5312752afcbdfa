/*
 * Offers a fixed two-entry menu built from the train_add and self_support strings, with one text
 * row per entry.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;

import java.util.ArrayList;
import java.util.List;

public class SellAddAdapter extends BaseAdapter{
	private Context mContext;
	private List<String> items;
	/**
	 * Entry order is fixed here: position 0 is train_add and position 1 is self_support.
	 */
	public SellAddAdapter(Context context){
		this.mContext = context;
		items = new ArrayList<String>();
		items.add(mContext.getText(R.string.train_add).toString());
		items.add(mContext.getText(R.string.self_support).toString());
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the entry text, so callers receive an Integer 0 or 1.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_sell,null);
		TextView itemName = (TextView)view.findViewById(R.id.item_name);
		itemName.setText(items.get(position));
		return view;
	}

}
