/*
 * Turns a list of Market objects into picker rows that show only each market's name; getItem
 * returns the Market at a position so a click handler can read the chosen one.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Market;

import java.util.List;

public class ChoiceMarketAdapter extends BaseAdapter {
	private Context mContext;
	private List<Market> markets;

	public ChoiceMarketAdapter(Context context, List<Market> markets){
		mContext = context;
		this.markets = markets;
	}
	
	@Override
	public Object getItem(int position) {
		return markets.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so the position is what identifies a market.
		return 0;
	}

	@Override
	public int getCount() {
		return markets.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_choice_market, null);
		TextView nameTv = (TextView) view.findViewById(R.id.name);
		nameTv.setText(markets.get(position).getName());
		return view;
	}
}
