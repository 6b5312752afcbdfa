/*
 * Backs a list of market-region rows: the row count comes from the given list, while each row
 * shows one constant label.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;

import java.util.List;

public class StallsAddMarketRegionAdapter extends BaseAdapter {

	private Context mContext;
	private List<Object> marketRegions;

	public StallsAddMarketRegionAdapter(Context mContext,
			List<Object> marketRegions) {
		this.mContext = mContext;
		this.marketRegions = marketRegions;
	}

	@Override
	public int getCount() {
		return marketRegions.size();
	}

	@Override
	public Object getItem(int position) {
		return marketRegions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new list_item_stalls_add row; the entry at the position is not
		// consulted, so all rows read the same.
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_stalls_add, null);
		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText("鲜菜区");
		return v;
	}
}
