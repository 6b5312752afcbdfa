/*
 * Supplies a list widget with one row per StallsOwner, filling each row with the owner's nickname
 * and a round head image. The image is requested through HttpImageLoadTask with the image server
 * URL and an empty path, and default_head is passed to the task as its fallback drawable. The list
 * passed to the constructor is kept as the adapter's data source.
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
import com.ralvivia.salefood.simple.utils.HttpImageLoadTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.view.RoundAngleImageView;

import java.util.List;

public class ChoiceOwnerAdapter extends BaseAdapter{
	private Context mContext;
	private List<StallsOwner> stallsOwners;
	
	/**
	 * The list is stored as given, not copied, so a null list makes getCount throw.
	 */
	public ChoiceOwnerAdapter(Context context, List<StallsOwner> stallsOwners){
		mContext = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row from list_item_choice_owner with no parent attached.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_choice_owner, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		RoundAngleImageView icon = (RoundAngleImageView) view.findViewById(R.id.headimg);
		String defaultImgPath = "";
		// The image task receives the server base URL and the image path as two arguments; here
		// the path is an empty string for every owner.
		new HttpImageLoadTask(icon, R.drawable.default_head).execute(UrlUtil.IMG_SERVER_URL, defaultImgPath);
		name.setText(stallsOwners.get(position).getNickName());
		return view;
	}

}
