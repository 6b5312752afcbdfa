/*
 * Lists StallsCustomer entries for picking, each with a nickname, a head image loaded by
 * HttpImageLoadTask, and a sign line. The sign line is hidden for customers of type 1. For other
 * customers it shows blacklist or quota text according to the sign code. A no-phone note is added
 * when the phone is null or empty.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpImageLoadTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.view.RoundAngleImageView;

import java.util.List;

public class ChoiceCustomerAdapter extends BaseAdapter {
	private Context mContext;
	private List<StallsCustomer> stallsCustomers;

	public ChoiceCustomerAdapter(Context context, List<StallsCustomer> stallsCustomers){
		mContext = context;
		this.stallsCustomers = stallsCustomers;
	}
	
	@Override
	public Object getItem(int position) {
		return stallsCustomers.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		return stallsCustomers.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_choice_customer, null);
		TextView nameTv = (TextView) view.findViewById(R.id.name);
		RoundAngleImageView headImg = (RoundAngleImageView) view.findViewById(R.id.headimg);
		// The load task gets the same arguments for every row, nothing from the customer, and a
		// new task starts each time a row is built.
		new HttpImageLoadTask(headImg, R.drawable.default_head).execute(UrlUtil.IMG_SERVER_URL,"");
		nameTv.setText(stallsCustomers.get(position).getNickName());

		TextView signView = (TextView) view.findViewById(R.id.sign);
		// Type 1 hides the sign line whatever the sign or phone.
		if(stallsCustomers.get(position).getType() == 1){
			signView.setVisibility(View.GONE);
		} else {
			// Sign 0 with a phone is the only other case that hides the line.
			if (stallsCustomers.get(position).getSign() == 0) {//正常
				if (stallsCustomers.get(position).getPhone() == null || stallsCustomers.get(position).getPhone().equals("")) {//没有手机号码
					signView.setText(mContext.getText(R.string.customer_sign_no_phone));
				} else {
					signView.setVisibility(View.GONE);
				}
			} else if (stallsCustomers.get(position).getSign() == 1) {//黑名单
				if (stallsCustomers.get(position).getPhone() == null || stallsCustomers.get(position).getPhone().equals("")) {//没有手机号码
					signView.setText(mContext.getText(R.string.customer_sign_item_blacklist) + "," + mContext.getText(R.string.customer_sign_no_phone));
				} else {
					signView.setText(mContext.getText(R.string.customer_sign_item_blacklist));
				}
			} else {
				// Any sign other than 0 or 1 shows the quota, formatted by ArithUtil.subZeroAndDot
				// and filled into the quota pattern, with the no-phone note after a comma when the
				// phone is missing.
				if (stallsCustomers.get(position).getPhone() == null || stallsCustomers.get(position).getPhone().equals("")) {//没有手机号码
					signView.setText(String.format(mContext.getText(R.string.customer_sign_quota_size).toString(), ArithUtil.subZeroAndDot(stallsCustomers.get(position).getQuota() + "")) + "," + mContext.getText(R.string.customer_sign_no_phone));
				} else {
					signView.setText(String.format(mContext.getText(R.string.customer_sign_quota_size).toString(), ArithUtil.subZeroAndDot(stallsCustomers.get(position).getQuota() + "")));
				}
			}
		}

		return view;
	}
}
