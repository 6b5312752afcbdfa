/*
 * Adapts a list of Supplier objects to rows showing each supplier's nickname beside the fixed
 * default_head image, with no network loading.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Supplier;
import com.ralvivia.salefood.simple.view.RoundAngleImageView;

import java.util.List;

public class ChoiceSupplierAdapter extends BaseAdapter {
	private Context mContext;
	private List<Supplier> suppliers;

	public ChoiceSupplierAdapter(Context context, List<Supplier> suppliers) {
		mContext = context;
		this.suppliers = suppliers;
	}

	@Override
	public int getCount() {
		return suppliers.size();
	}

	@Override
	public Object getItem(int position) {
		return suppliers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row from list_item_choice_supplier with no parent attached.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_choice_supplier, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		RoundAngleImageView icon = (RoundAngleImageView) view.findViewById(R.id.headimg);
		name.setText(suppliers.get(position).getNickName());
		// Every row gets the same drawable; nothing in the Supplier object affects the icon here.
		icon.setImageResource(R.drawable.default_head);
		return view;
	}

}
