/*
 * Backs a list with rows from the collection_old_money_query_item layout, one row per element of
 * the supplied list. Each row is filled with the same fixed texts, so the list's contents set only
 * the number of rows, not what a row shows. The delete label in each row opens a confirmation
 * dialog whose two buttons both just dismiss it, and the list stays unchanged.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.view.CustomDialog;

import java.util.List;

public class OldMoneyQueryAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Held by reference, and getCount and getItem read it directly, so changes the owner makes to
	 * it appear once the list view is told to refresh.
	 */
	private List<Object> oldMoneyQuerys;
	
	public OldMoneyQueryAdapter(Context context, List<Object> oldMoneyQuerys) {
		this.mContext = context;
		this.oldMoneyQuerys = oldMoneyQuerys;
	}
	
	@Override
	public int getCount() {
		return oldMoneyQuerys.size();
	}

	@Override
	public Object getItem(int position) {
		return oldMoneyQuerys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row identity is not used by this adapter.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and the passed convertView is ignored, so nothing
		// from an earlier row carries over.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.collection_old_money_query_item, null);
		TextView collection_document_num = (TextView) convertView.findViewById(R.id.collection_document_num);
		TextView  customer= (TextView) convertView.findViewById(R.id.customer);
		TextView owner= (TextView) convertView.findViewById(R.id.owner);
		TextView really_collection= (TextView) convertView.findViewById(R.id.really_collection);
		TextView discount= (TextView) convertView.findViewById(R.id.discount);
		TextView time= (TextView) convertView.findViewById(R.id.time);
		TextView  account= (TextView) convertView.findViewById(R.id.account);
		TextView delete= (TextView) convertView.findViewById(R.id.delete);
		
		collection_document_num.setText("CK.0000035");
		customer.setText("甲乙商行");
		owner.setText("丙丁农场");
		really_collection.setText("1200");
		discount.setText("130");
		time.setText("2018-04-20");
		account.setText("老板活动现金");
		
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle(R.string.prompt);
				builder.setMessage(R.string.collection_item_delete_prompt);
				builder.setPositiveButton(R.string.confirm);
				builder.setNegativeButton(R.string.cancel);
				builder.setButtonClickListener(new CustomDialog.OnListener() {
					@Override
					public void confirm(CustomDialog dialog) {
						dialog.dismiss();
					}
					@Override
					public void cancel(CustomDialog dialog) {
						dialog.dismiss();
					}
				});
				CustomDialog mDialog = builder.create();
				mDialog.show();
			}
		});
		return convertView;
	}

}
