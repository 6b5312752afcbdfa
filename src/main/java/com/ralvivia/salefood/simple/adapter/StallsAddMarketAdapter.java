/*
 * Backs a list of market rows: the number of rows follows the size of the given list, but every
 * row shows the same fixed label.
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

public class StallsAddMarketAdapter extends BaseAdapter {

	private Context mContext;
	private List<Object> markets;

	public StallsAddMarketAdapter(Context mContext, List<Object> markets) {
		this.mContext = mContext;
		this.markets = markets;
	}

	@Override
	public int getCount() {
		return markets.size();
	}

	@Override
	public Object getItem(int position) {
		return markets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The label is a constant literal and the item at the position is never read, so only the
		// size of the list affects what is shown.
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_stalls_add, null);
		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText("广州江南果菜批发市场");
		return v;
	}
}
