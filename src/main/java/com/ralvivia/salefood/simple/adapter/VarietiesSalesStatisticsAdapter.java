/*
 * Feeds a ListView with one row per WholesaleVegetables entry, showing the name cut by
 * PtruncatedScreenUtil.strcut with 4, count, net weight, goods money, package money, weigh money,
 * stall owner and a row total. Each number is turned into a string and passed through
 * ArithUtil.subZeroAndDot before display. Package money and the total are first summed with
 * ArithUtil.add at scale 2. The constructor keeps the caller's list reference, so changes to that
 * list show after the adapter is notified.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.PtruncatedScreenUtil;

import java.util.List;

public class VarietiesSalesStatisticsAdapter extends BaseAdapter {

	private Context mContext;
	private List<WholesaleVegetables> list;

	public VarietiesSalesStatisticsAdapter(Context mContext, List<WholesaleVegetables> list) {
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
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is ignored, so no recycled row can
		// carry text from another item.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.home_collection_varieties_item, null);
		TextView varietiesName = (TextView) convertView.findViewById(R.id.vegetable_name);
		TextView numbers = (TextView) convertView.findViewById(R.id.numbers);
		TextView weight = (TextView) convertView.findViewById(R.id.weight);
		TextView goodsMoney = (TextView) convertView.findViewById(R.id.goods_money);
		TextView packages = (TextView) convertView.findViewById(R.id.packages);
		TextView weighMoney = (TextView) convertView.findViewById(R.id.weigh_money);
		TextView otherMoney = (TextView) convertView.findViewById(R.id.other_money);
		TextView owner = (TextView) convertView.findViewById(R.id.owner);
		TextView totalMoney = (TextView) convertView.findViewById(R.id.total_money);

		varietiesName.setText(PtruncatedScreenUtil.strcut(list.get(position).getVegetablesName(), 4));
		numbers.setText(list.get(position).getNumber() + "");
		weight.setText(String.format(mContext.getResources().getString(R.string.wholesale_total_weight),
				ArithUtil.subZeroAndDot(list.get(position).getNetWeight() + "")));
		goodsMoney.setText(ArithUtil.subZeroAndDot(list.get(position).getMoney() + ""));
		// Package money is stall package money plus owner package money, combined by ArithUtil.add
		// at scale 2.
		packages.setText(ArithUtil.subZeroAndDot(ArithUtil
				.add(list.get(position).getStallsPackageMoney(), list.get(position).getOwnerPackageMoney(), 2) + ""));
		weighMoney.setText(ArithUtil.subZeroAndDot(list.get(position).getWeighMoney() + ""));
		owner.setText(this.list.get(position).getStallsOwnerName());

		// The total nests three additions at scale 2: (stall package + owner package), then plus
		// weigh money, then plus goods money. For example 1.5 + 0.5 gives 2, plus weigh 3 gives 5,
		// plus goods 40 gives 45.
		totalMoney.setText(
				ArithUtil.subZeroAndDot(
						ArithUtil
								.add(ArithUtil.add(
										ArithUtil.add(this.list.get(position).getStallsPackageMoney(),
												this.list.get(position).getOwnerPackageMoney(), 2),
										this.list.get(position).getWeighMoney(), 2), this.list.get(position).getMoney(),
										2)
								+ ""));

		return convertView;
	}

}
