/*
 * Renders StallsCustomer rows with the nickname, a money amount, a head image and a sign label.
 * The head image is requested with an empty path and default_head as the fallback. The label
 * depends on the customer's type, its sign code and whether a phone number is missing. For
 * example, sign 1 with no phone shows the blacklist text, a comma, then the no-phone text.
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

public class CustomerAdapter extends BaseAdapter{
	private Context mContext;
	private List<StallsCustomer> stallsCustomers;
	
	public CustomerAdapter(Context context, List<StallsCustomer> stallsCustomers){
		mContext = context;
		this.stallsCustomers = stallsCustomers;
	}

	@Override
	public int getCount() {
		return stallsCustomers.size();
	}

	@Override
	public Object getItem(int position) {
		return stallsCustomers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_customer, null);
		
		TextView money = (TextView) view.findViewById(R.id.money);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView sign = (TextView) view.findViewById(R.id.sign);
		RoundAngleImageView icon = (RoundAngleImageView) view.findViewById(R.id.headimg);
		
		name.setText(stallsCustomers.get(position).getNickName());
		// The money value is turned into text by concatenation and passed through
		// ArithUtil.subZeroAndDot before display.
		money.setText(ArithUtil.subZeroAndDot(stallsCustomers.get(position).getMoney()+""));
		
		//图像添加
		String defaultImgPath = "";
		// The image task receives the server base URL and an empty path for every customer.
		new HttpImageLoadTask(icon, R.drawable.default_head).execute(UrlUtil.IMG_SERVER_URL, defaultImgPath);
				// Type 1 customers never show the label, whatever their sign or phone.
				if(stallsCustomers.get(position).getType() == 1){
			sign.setVisibility(View.GONE);
		}else{
			// Sign 0 with a phone on file has nothing to report, so the label is hidden; without a
			// phone it shows only the no-phone text.
			if(stallsCustomers.get(position).getSign() == 0){
				if(stallsCustomers.get(position).getPhone() == null || stallsCustomers.get(position).getPhone().equals("")){
					sign.setText(mContext.getText(R.string.customer_sign_no_phone));
				}else{
					sign.setVisibility(View.GONE);
				}
			}else if(stallsCustomers.get(position).getSign() == 1){
				// Sign 1 shows the blacklist text, and appends a comma and the no-phone text when
				// the phone is null or empty.
				if(stallsCustomers.get(position).getPhone() == null || stallsCustomers.get(position).getPhone().equals("")){
					sign.setText(mContext.getText(R.string.customer_sign_item_blacklist)+","+mContext.getText(R.string.customer_sign_no_phone));
				}else{
					sign.setText(mContext.getText(R.string.customer_sign_item_blacklist));
				}
			}else{
				// Any other sign value is shown as a quota: the quota, after subZeroAndDot, fills
				// the customer_sign_quota_size format string. With sign 2 and no phone, the label
				// is that quota text, a comma, and the no-phone text.
				if(stallsCustomers.get(position).getPhone() == null || stallsCustomers.get(position).getPhone().equals("")){
					sign.setText(String.format(mContext.getText(R.string.customer_sign_quota_size).toString(), ArithUtil.subZeroAndDot(stallsCustomers.get(position).getQuota()+""))+","+mContext.getText(R.string.customer_sign_no_phone));
				}else{
					sign.setText(String.format(mContext.getText(R.string.customer_sign_quota_size).toString(), ArithUtil.subZeroAndDot(stallsCustomers.get(position).getQuota()+"")));
				}
			}
		}
		return view;
	}

}
