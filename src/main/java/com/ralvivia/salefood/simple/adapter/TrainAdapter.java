/*
 * Renders each Train as a train_item row with a type icon, the owner name and, when present, a
 * formatted train number.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Train;

import java.util.List;

public class TrainAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is kept by reference; this adapter does not change it.
	 */
	private List<Train> trains;

	public TrainAdapter(Context mContext, List<Train> trains) {
		this.mContext = mContext;
		this.trains = trains;
	}

	@Override
	public int getCount() {
		return trains.size();
	}

	@Override
	public Object getItem(int position) {
		return trains.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.train_item, null);
		ImageView iconImg = (ImageView) view.findViewById(R.id.icon);
		TextView trainText = (TextView) view.findViewById(R.id.train);
		TextView ownerText = (TextView) view.findViewById(R.id.owner);
		TextView numberWeightText = (TextView) view.findViewById(R.id.number_weight);
		TextView varietiesText = (TextView) view.findViewById(R.id.varieties);
		View trainLayout = view.findViewById(R.id.train_layout);
		// A null or empty train number hides train_layout; otherwise the number is put into the
		// trian_num_explain format string. For example, a train number of "12" is passed as the
		// only argument to that format.
		if(trains.get(position).getTrainNum() != null && !trains.get(position).getTrainNum().equals("")){
			trainText.setText(String.format(mContext.getResources().getString(R.string.trian_num_explain), trains.get(position).getTrainNum()));
		}else{
			trainLayout.setVisibility(View.GONE);
		}
		// selfSupport 0 picks brand_icon, and any other value, negatives included, picks
		// self_support_icon.
		if(trains.get(position).getSelfSupport() == 0){
			iconImg.setImageResource(R.drawable.brand_icon);
		}else{
			iconImg.setImageResource(R.drawable.self_support_icon);
		}
		// The owner name is set on every row, whatever the train number check above decided.
		ownerText.setText(trains.get(position).getStallsOwnerName());
		return view;
	}
}
