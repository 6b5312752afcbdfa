/*
 * Fills a list with one row per Train that summarizes an owner's sales: name, sold weight and
 * count, total money, stall, shipping, back-vegetable and other costs, balance and car info.
 * getView reads the Train at the given position and formats its numbers through
 * ArithUtil.subZeroAndDot and string resources. It also sets a click on the row that opens
 * FinishTrainInfoActivity for that train. The adapter keeps the caller's list reference, so later
 * changes the caller makes to that list show up after the list is redrawn.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.FinishTrainInfoActivity;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.PtruncatedScreenUtil;

import java.util.List;

public class OwnerSalesStatisticsAdapter extends BaseAdapter{
	private Context mContext;
	private List<Train> list;
	public OwnerSalesStatisticsAdapter(Context context,List<Train> list){
		this.mContext = context;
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

	/**
	 * Every position reports id 0, so callers cannot tell rows apart by item id.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so every TextView
		// below belongs only to this row.
		View view = LayoutInflater.from(mContext).inflate(R.layout.home_collection_owner_item,null);
		TextView owner = (TextView)view.findViewById(R.id.owner);
		TextView weight = (TextView)view.findViewById(R.id.weight);
		TextView totalMoney = (TextView)view.findViewById(R.id.total_money);
		TextView stallMoney = (TextView)view.findViewById(R.id.stall_money);
		TextView shipping = (TextView)view.findViewById(R.id.shipping);
		TextView backVegetable = (TextView)view.findViewById(R.id.back_vegetable);
		TextView otherMoney = (TextView)view.findViewById(R.id.other_money);
		TextView balance = (TextView)view.findViewById(R.id.balance);
		TextView cars = (TextView)view.findViewById(R.id.cars);
		TextView number = (TextView)view.findViewById(R.id.number);
		// Declared final so the click listener below can capture the train of this row.
		final Train train = list.get(position);
		owner.setText(PtruncatedScreenUtil.strcut(train.getStallsOwnerName(), 5));
		weight.setText(String.format(mContext.getResources().getString(R.string.wholesale_total_weight),ArithUtil.subZeroAndDot(train.getSellWeight()+"")));
		// The total shown is total amount and rebate combined through ArithUtil.add, with 2 as its
		// last argument, not the total amount alone.
		totalMoney.setText(ArithUtil.subZeroAndDot(ArithUtil.add(Double.valueOf(train.getTotalAmount()), Double.valueOf(train.getRebate()), 2)+""));
		stallMoney.setText(ArithUtil.subZeroAndDot(train.getAgentCost()+""));
		shipping.setText(ArithUtil.subZeroAndDot(train.getFreightMoney()+""));
		backVegetable.setText(ArithUtil.subZeroAndDot(train.getBackMoney()+""));
		otherMoney.setText(ArithUtil.subZeroAndDot(train.getOtherExpendMoney()+""));
		balance.setText(ArithUtil.subZeroAndDot(train.getShouldPayment()+""));
		cars.setText(String.format(mContext.getResources().getString(R.string.car_info),train.getTrainNum()));
		number.setText(mContext.getResources().getString(R.string.numbers_label)+train.getSellNumber());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The train id travels to the opened activity under the extra key "trainId".
				intent.putExtra("trainId", train.getId());
				intent.setClass(mContext, FinishTrainInfoActivity.class);
				mContext.startActivity(intent);
			}
		});
		return view;
	}
}
