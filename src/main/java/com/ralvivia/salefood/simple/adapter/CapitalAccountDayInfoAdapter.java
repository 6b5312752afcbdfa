/*
 * Lists CapitalAccountDayInfo entries, showing each entry's inflow and outflow and a description
 * chosen by its numeric type. For most types the description is a string resource used as a format
 * pattern with the entry's label filled in. Types 4 and 10 use their resource text alone and
 * ignore the label. The type checks are separate ifs, not an else chain, but at most one can match
 * since each compares the same value with a different constant.
 */
package com.ralvivia.salefood.simple.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.CapitalAccountDayInfo;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class CapitalAccountDayInfoAdapter extends BaseAdapter {
	private Activity mContext;
	private List<CapitalAccountDayInfo> capitalAccountDayInfos;

	public CapitalAccountDayInfoAdapter(Activity context, List<CapitalAccountDayInfo> capitalAccountDayInfos){
		mContext = context;
		this.capitalAccountDayInfos = capitalAccountDayInfos;
	}
	
	@Override
	public Object getItem(int position) {
		return capitalAccountDayInfos.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		return capitalAccountDayInfos.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_capital_account_day_info,
				null);
		TextView typeTv = (TextView) view.findViewById(R.id.type);
		TextView getMoneyTv = (TextView) view.findViewById(R.id.get_money);
		TextView setMoneyTv = (TextView) view.findViewById(R.id.set_money);

		// Inflow and outflow are shown for every entry, whatever its type.
		getMoneyTv.setText(ArithUtil.subZeroAndDot(capitalAccountDayInfos.get(position).getInMoney()+""));
		setMoneyTv.setText(ArithUtil.subZeroAndDot(capitalAccountDayInfos.get(position).getOutMoney()+""));
		// The resource text is the pattern and the label its argument; for a pattern "%s in" and
		// label "X" the row would read "X in", and a pattern without a placeholder leaves the
		// label out.
		if(capitalAccountDayInfos.get(position).getType() == 0){
			typeTv.setText(String.format(mContext.getText(R.string.capital_account_info_type_0).toString(),
					capitalAccountDayInfos.get(position).getLabel()));
		}
		if(capitalAccountDayInfos.get(position).getType() == 1){
			typeTv.setText(String.format(mContext.getText(R.string.capital_account_info_type_1).toString(),
					capitalAccountDayInfos.get(position).getLabel()));
		}
		if(capitalAccountDayInfos.get(position).getType() == 2){
			typeTv.setText(String.format(mContext.getText(R.string.capital_account_info_type_2).toString(),
					capitalAccountDayInfos.get(position).getLabel()));
		}
		if(capitalAccountDayInfos.get(position).getType() == 3){
			typeTv.setText(String.format(mContext.getText(R.string.capital_account_info_type_3).toString(),
					capitalAccountDayInfos.get(position).getLabel()));
		}
		if(capitalAccountDayInfos.get(position).getType() == 4){
			// Set straight from the resource id, so no label appears for type 4.
			typeTv.setText(R.string.capital_account_info_type_4);
		}
		if(capitalAccountDayInfos.get(position).getType() == 5){
			typeTv.setText(String.format(mContext.getText(R.string.capital_account_info_type_5).toString(),
					capitalAccountDayInfos.get(position).getLabel()));
		}
		if(capitalAccountDayInfos.get(position).getType() == 6){
			typeTv.setText(String.format(mContext.getText(R.string.capital_account_info_type_6).toString(),
					capitalAccountDayInfos.get(position).getLabel()));
		}
		if(capitalAccountDayInfos.get(position).getType() == 7){
			typeTv.setText(String.format(mContext.getText(R.string.capital_account_info_type_7).toString(),
					capitalAccountDayInfos.get(position).getLabel()));
		}
		if(capitalAccountDayInfos.get(position).getType() == 8){
			typeTv.setText(String.format(mContext.getText(R.string.capital_account_info_type_8).toString(),
					capitalAccountDayInfos.get(position).getLabel()));
		}
		if(capitalAccountDayInfos.get(position).getType() == 9){
			typeTv.setText(String.format(mContext.getText(R.string.capital_account_info_type_9).toString(),
					capitalAccountDayInfos.get(position).getLabel()));
		}
		if(capitalAccountDayInfos.get(position).getType() == 10){
			// Like type 4, type 10 shows only its resource text.
			typeTv.setText(R.string.capital_account_info_type_10);
		}
		if(capitalAccountDayInfos.get(position).getType() == 11){
			// A type outside 0 to 11 matches none of these checks, so the type view keeps whatever
			// text the layout gives it.
			typeTv.setText(String.format(mContext.getText(R.string.capital_account_info_type_11).toString(),
					capitalAccountDayInfos.get(position).getLabel()));
		}
		return view;
	}
}
