/*
 * Lists owner expense records, one row each with owner and train number, date, expense type,
 * account, amount and remarks, plus a delete control. The adapter does not delete anything itself.
 * A tap reports the record id to the RemoveListener given to the constructor, and the list is left
 * untouched. The caller therefore has to change the list and redraw it before the row disappears.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.OwnerExpend;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class OwnersExpendAdapter extends BaseAdapter{
	private Context mContext;
	private List<OwnerExpend> ownersExpends;
	/**
	 * May be null; delete taps are then ignored.
	 */
	private RemoveListener listener;
	public OwnersExpendAdapter(Context context,List<OwnerExpend> ownersExpends,RemoveListener listener){
		this.mContext = context;
		this.ownersExpends = ownersExpends;
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return ownersExpends.size();
	}

	@Override
	public Object getItem(int position) {
		return ownersExpends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.owners_expend_item,null);
		TextView ownerCars = (TextView)view.findViewById(R.id.owner_cars);
		TextView date = (TextView)view.findViewById(R.id.date);
		TextView expendItem = (TextView)view.findViewById(R.id.expend_item);
		TextView expendAccount = (TextView)view.findViewById(R.id.expend_account);
		TextView money = (TextView)view.findViewById(R.id.money);
		TextView note = (TextView)view.findViewById(R.id.note);
		TextView deleteButton = (TextView)view.findViewById(R.id.delete_bn);
		// The owner_cars_value format string receives two arguments in order: owner name, then
		// train number.
		ownerCars.setText(String.format(mContext.getResources().getString(R.string.owner_cars_value),ownersExpends.get(position).getStallsOwnerName(),ownersExpends.get(position).getTrainNum()));
		date.setText(ownersExpends.get(position).getTime());
		expendItem.setText(ownersExpends.get(position).getTypeName());
		expendAccount.setText(ownersExpends.get(position).getCapitalAccountName());
		money.setText(ArithUtil.subZeroAndDot(ownersExpends.get(position).getMoney()+""));
		note.setText(ownersExpends.get(position).getRemarks());
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the record id is sent, not the row position.
				if (listener!=null)
					listener.onRemove(ownersExpends.get(position).getId());
			}
		});
		return view;
	}
	/**
	 * Callback for a delete tap; receives the id of the OwnerExpend shown in that row.
	 */
	public interface RemoveListener{
		public void onRemove(long id);
	}
}
