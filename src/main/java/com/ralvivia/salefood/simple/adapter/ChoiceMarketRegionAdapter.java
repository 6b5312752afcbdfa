/*
 * Turns a list of MarketRegion objects into picker rows showing each region's name, with getItem
 * returning the region at the tapped position; it matches ChoiceMarketAdapter apart from its model
 * type and row layout.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.MarketRegion;

import java.util.List;

public class ChoiceMarketRegionAdapter extends BaseAdapter {
	private Context mContext;
	private List<MarketRegion> marketRegions;

	public ChoiceMarketRegionAdapter(Context context, List<MarketRegion> marketRegions){
		mContext = context;
		this.marketRegions = marketRegions;
	}
	
	@Override
	public Object getItem(int position) {
		return marketRegions.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Id is 0 for every row, so pick regions by position.
		return 0;
	}

	@Override
	public int getCount() {
		return marketRegions.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout must hold a TextView with id name, or the next line throws
		// NullPointerException.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_choice_market_region, null);
		TextView nameTv = (TextView) view.findViewById(R.id.name);
		nameTv.setText(marketRegions.get(position).getName());
		return view;
	}
}
