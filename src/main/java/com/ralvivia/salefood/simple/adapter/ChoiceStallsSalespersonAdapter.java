/*
 * Feeds a list widget with SalespersonUser rows, each showing the nickname and a round head image.
 * Rows whose head URL is non-null load the image asynchronously with HttpImageLoadTask from the
 * image server URL plus that path. Rows without one get default_head set directly. The constructor
 * stores the caller's list and reads from it on every call.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.SalespersonUser;
import com.ralvivia.salefood.simple.utils.HttpImageLoadTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.view.RoundAngleImageView;

import java.util.List;

public class ChoiceStallsSalespersonAdapter extends BaseAdapter {
	private Context mContext;
	private List<SalespersonUser> stallsSalespersonUsers;

	public ChoiceStallsSalespersonAdapter(Context context,
			List<SalespersonUser> stallsSalespersonUsers) {
		mContext = context;
		this.stallsSalespersonUsers = stallsSalespersonUsers;
	}

	@Override
	public int getCount() {
		return stallsSalespersonUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return stallsSalespersonUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row from list_item_choice_stalls_salesperson with no parent
		// attached.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_choice_stalls_salesperson,
				null);
		TextView name = (TextView) view.findViewById(R.id.name);
		RoundAngleImageView icon = (RoundAngleImageView) view.findViewById(R.id.headimg);
		name.setText(stallsSalespersonUsers.get(position).getNickName());
        // Only a null head URL falls back to the local drawable; an empty string is still handed
        // to the loader as a path.
        if(stallsSalespersonUsers.get(position).getHeadUrl() != null){
            new HttpImageLoadTask(icon, R.drawable.default_head)
                    .execute(UrlUtil.IMG_SERVER_URL, stallsSalespersonUsers.get(position).getHeadUrl());
        }else{
            // Set synchronously, so rows without a URL start no background task.
            icon.setImageResource(R.drawable.default_head);
        }

		return view;
	}

}
