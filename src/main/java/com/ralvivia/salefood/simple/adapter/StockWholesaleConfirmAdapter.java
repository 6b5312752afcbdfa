/*
 * Feeds a list widget with confirmed wholesale records, one stock_wholesale_confirm row per
 * StockWholesale in the list it was given. Each row shows the customer, a document number prefixed
 * with "No.", the amount with the yuan suffix, and a count-and-weight line whose weight label and
 * value depend on the weight mode. Records with nonzero arrears get a collection button that opens
 * CashCollectionActivity for that record, and the rest show a finish tag instead.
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
import com.ralvivia.salefood.simple.activity.CashCollectionActivity;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class StockWholesaleConfirmAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list is kept by reference, so changes the caller makes to it appear once the list widget
	 * refreshes.
	 */
	private List<StockWholesale> wholesales;
 
	public StockWholesaleConfirmAdapter(Context context,List<StockWholesale> wholesales) {
		this.mContext = context;
		this.wholesales = wholesales;
	}
	@Override
	public int getCount() {
		return wholesales.size();
	}

	@Override
	public Object getItem(int position) {
		return wholesales.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and does not read convertView, so every visibility flag
		// below starts from the layout's defaults and only the branch taken needs to set one.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.stock_wholesale_confirm, null);
		TextView customerText = (TextView) view.findViewById(R.id.customer);
		TextView numberText = (TextView) view.findViewById(R.id.number);
		TextView documentNumberText = (TextView) view.findViewById(R.id.document_number);
		TextView moneyText = (TextView) view.findViewById(R.id.money);
		TextView collectionBn = (TextView) view.findViewById(R.id.collection_bn);
		View finishTag = view.findViewById(R.id.tag_finish);
		customerText.setText(wholesales.get(position).getStallsCustomerName());
		documentNumberText.setText("No."+wholesales.get(position).getDocumentNumber());
		moneyText.setText(ArithUtil.subZeroAndDot(wholesales.get(position).getMoney()+"")+mContext.getText(R.string.yuan));
		// Weight mode 0 shows the stored weight under wholesale_total_weight, and any other mode
		// shows ArithUtil.mul(weight, 2.0, 2) under wholesale_total_weight_sj. Both join the count
		// part and the weight part with a full-width comma.
		if(wholesales.get(position).getWeightMode() == 0){
			numberText.setText(String.format(mContext.getText(R.string.wholesale_total_number).toString(), wholesales.get(position).getNumber()+"")+"，"+String.format(mContext.getText(R.string.wholesale_total_weight).toString(),
					ArithUtil.subZeroAndDot(wholesales.get(position).getWeight()+"")));
		}else{
			numberText.setText(String.format(mContext.getText(R.string.wholesale_total_number).toString(), wholesales.get(position).getNumber()+"")+"，"+String.format(mContext.getText(R.string.wholesale_total_weight_sj).toString(),
					ArithUtil.subZeroAndDot(ArithUtil.mul(wholesales.get(position).getWeight(),2.0,2)+"")));
		}
		// Any nonzero arrears value, positive or negative, reveals the collection button; exactly
		// 0 reveals the finish tag instead.
		if(wholesales.get(position).getArrears() != 0L){
			collectionBn.setVisibility(View.VISIBLE);
			collectionBn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// These three extras go out under these literal keys, so
					// CashCollectionActivity must read them under the same names. position is
					// final so the click handler can look up the record at that index when the
					// button is tapped.
					intent.putExtra("stockWholesaleId", wholesales.get(position).getId());
					intent.putExtra("stallsCustomerName", wholesales.get(position).getStallsCustomerName());
					intent.putExtra("documentNumber", wholesales.get(position).getDocumentNumber());
					intent.setClass(mContext, CashCollectionActivity.class);
					mContext.startActivity(intent);
				}
			});
		}else{
			finishTag.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
