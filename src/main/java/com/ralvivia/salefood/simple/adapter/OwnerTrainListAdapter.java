/*
 * Shows finished trains, one row each with finish time, train number and amount due followed by
 * the yuan string. addItems appends more trains to the same list and asks the view to redraw, so
 * the list can grow as further data is loaded.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class OwnerTrainListAdapter extends BaseAdapter{
	private Context mContext;
	private List<Train> trains;
	public OwnerTrainListAdapter(Context context,List<Train> trains){
		this.mContext = context;
		this.trains = trains;
	}
	@Override
	public int getCount() {
		return trains.size();
	}

	@Override
	public Train getItem(int position) {
		return trains.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_owner_train, null);
		TextView time = (TextView)view.findViewById(R.id.time);
		TextView trainNum = (TextView)view.findViewById(R.id.train_num);
		TextView money = (TextView)view.findViewById(R.id.money);
		time.setText(trains.get(position).getFinishTime());
		trainNum.setText(String.format(mContext.getText(R.string.trian_num_explain).toString(), trains.get(position).getTrainNum()));
		// subZeroAndDot formats the amount first, and the yuan text is appended after it.
		money.setText(ArithUtil.subZeroAndDot(trains.get(position).getShouldPayment()+"")+mContext.getText(R.string.yuan).toString());
		return view;
	}
	
	/**
	 * Appends into the list object given to the constructor, so the caller's list grows too;
	 * notifyDataSetChanged makes the ListView call getCount and getView again.
	 */
	public void addItems(List<Train> trains){
		this.trains.addAll(trains);
		this.notifyDataSetChanged();
	}
}
