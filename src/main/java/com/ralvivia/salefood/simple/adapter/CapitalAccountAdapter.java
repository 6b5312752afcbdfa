/*
 * Renders a row per CapitalAccount with its name, starting amount, inflow, outflow and current
 * amount, plus an icon button whose background depends on the account type code. The icon opens
 * CapitalAccountEditActivity for a result with request code 0, passing the whole account as a
 * Serializable extra, so the hosting Activity gets the outcome in onActivityResult. Tapping
 * elsewhere on the row opens CapitalAccountInfoActivity with only the account id. An Activity
 * rather than a plain Context is held because startActivityForResult is an Activity method.
 */
package com.ralvivia.salefood.simple.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.CapitalAccountEditActivity;
import com.ralvivia.salefood.simple.activity.CapitalAccountInfoActivity;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.io.Serializable;
import java.util.List;

public class CapitalAccountAdapter extends BaseAdapter {
	private Activity mContext;
	private List<CapitalAccount> capitalAccounts;

	public CapitalAccountAdapter(Activity context, List<CapitalAccount>
			capitalAccounts){
		mContext = context;
		this.capitalAccounts = capitalAccounts;
	}
	
	@Override
	public Object getItem(int position) {
		return capitalAccounts.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public int getCount() {
		return capitalAccounts.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_capital_account,
				null);
		TextView nameTv = (TextView) view.findViewById(R.id.name);
		TextView moneyTv = (TextView) view.findViewById(R.id.money);
		Button icon = (Button) view.findViewById(R.id.icon);
		TextView startArrearsTv = (TextView) view.findViewById(R.id.start_arrears);
		TextView collectionTv = (TextView) view.findViewById(R.id.collection);
		TextView paymentTv = (TextView) view.findViewById(R.id.payment);

		nameTv.setText(capitalAccounts.get(position).getName());
		// Ascription 0 turns the name sky blue; any other value keeps the layout's colour, which
		// holds because each row is freshly inflated.
		if(capitalAccounts.get(position).getAccountAscription() == 0){
			nameTv.setTextColor(mContext.getResources().getColor(R.color.sky_blue));
		}
		startArrearsTv.setText(ArithUtil.subZeroAndDot(capitalAccounts.get(position).getStartMoney()+""));
		collectionTv.setText(ArithUtil.subZeroAndDot(capitalAccounts.get(position).getInMoney()+""));
		paymentTv.setText(ArithUtil.subZeroAndDot(capitalAccounts.get(position).getOutMoney()+""));
		moneyTv.setText(ArithUtil.subZeroAndDot(capitalAccounts.get(position).getMoney()+""));

		// Types 0 to 3 each pick their own drawable; any other type keeps the layout's default
		// background on the icon.
		if(capitalAccounts.get(position).getAccountType() == 0){
			icon.setBackgroundResource(R.drawable.xj_bn_bg);
		} else if(capitalAccounts.get(position).getAccountType() == 1){
			icon.setBackgroundResource(R.drawable.yhk_bn_bg);
		} else if(capitalAccounts.get(position).getAccountType() == 2){
			icon.setBackgroundResource(R.drawable.wx_bn_bg);
		} else if(capitalAccounts.get(position).getAccountType() == 3){
			icon.setBackgroundResource(R.drawable.zfb_bn_bg);
		}

		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, CapitalAccountEditActivity.class);
				// The cast selects the Serializable overload of putExtra; the edit screen gets the
				// account through the Intent's extras, not this list's object, so edits there
				// reach the list only through the result.
				intent.putExtra("capitalAccount", (Serializable) capitalAccounts.get(position));
				mContext.startActivityForResult(intent,0);
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, CapitalAccountInfoActivity.class);
				intent.putExtra("capitalAccountId", capitalAccounts.get(position).getId());
				mContext.startActivity(intent);
			}
		});
		return view;
	}
}
