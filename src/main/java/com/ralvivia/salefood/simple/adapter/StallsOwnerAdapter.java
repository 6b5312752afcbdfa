/*
 * Lists stall owners, each row showing the owner's nickname, a round head image and, unless the
 * owner's type is 1, the owner's money amount. Every getView call starts a new HttpImageLoadTask
 * for that row's head image, with default_head given as the fallback drawable.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpImageLoadTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.view.RoundAngleImageView;

import java.util.List;

public class StallsOwnerAdapter extends BaseAdapter {

	private Context mContext;
	private List<StallsOwner> stallsOwners;

	public StallsOwnerAdapter(Context mContext, List<StallsOwner> stallsOwners) {
		this.mContext = mContext;
		this.stallsOwners = stallsOwners;
	}

	@Override
	public int getCount() {
		return stallsOwners.size();
	}

	@Override
	public Object getItem(int position) {
		return stallsOwners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_owner, null);
		View moneyLayout = (View) v.findViewById(R.id.money_layout);
		TextView name = (TextView) v.findViewById(R.id.name);
		TextView money = (TextView) v.findViewById(R.id.money);
		RoundAngleImageView headimg = (RoundAngleImageView) v.findViewById(R.id.headimg);
		name.setText(stallsOwners.get(position).getNickName());
		// For owners of type 1 the whole money section is hidden; for any other type the amount is
		// formatted through ArithUtil.subZeroAndDot.
		if(stallsOwners.get(position).getType() == 1) {
			moneyLayout.setVisibility(View.GONE);
		} else {
			money.setText(ArithUtil.subZeroAndDot(stallsOwners.get(position).getMoney() + ""));
		}
		// Because no view is reused, a new load task starts each time a row is drawn, including
		// each redraw of the same row.
		HttpImageLoadTask task = new HttpImageLoadTask(headimg, R.drawable.default_head);
		task.execute(UrlUtil.IMG_SERVER_URL, "");
		return v;
	}
}
