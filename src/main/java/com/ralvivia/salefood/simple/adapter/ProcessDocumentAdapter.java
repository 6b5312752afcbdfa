/*
 * Lists processing orders as rows showing each order's time and its money followed by the yuan
 * string. getView builds each row only from the list entry at the given position.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.ProcessOrder;
import com.ralvivia.salefood.simple.utils.ArithUtil;

import java.util.List;

public class ProcessDocumentAdapter extends BaseAdapter{
	private Context mContext;
	private List<ProcessOrder> list;
	public ProcessDocumentAdapter(Context context,List<ProcessOrder> list){
		this.mContext = context;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.process_document_list_item, null);
		TextView money = (TextView)view.findViewById(R.id.money);
		TextView time = (TextView)view.findViewById(R.id.time);
		time.setText(list.get(position).getTime());
		// Concatenating the CharSequence from getText uses its toString, so any styling in the
		// yuan resource is dropped.
		money.setText(ArithUtil.subZeroAndDot(list.get(position).getMoney()+"")+mContext.getText(R.string.yuan));
		return view;
	}

}
