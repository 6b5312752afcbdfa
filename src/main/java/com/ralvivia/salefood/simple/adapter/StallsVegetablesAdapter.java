/*
 * Lists vegetables, each row showing its name, the stall owner's name, its category and a remove
 * button. Remove asks for confirmation in a CustomDialog, then posts the vegetable id through an
 * HttpTask whose callbacks return to this adapter, while the host BaseActivity shows a loading
 * dialog. On a 200 response the adapter does not change its own list; it sends a VEGETABLES_UPDATE
 * broadcast and leaves the reload to whatever receives it. A 201 response leads to restartLogin,
 * and a failed request shows a network error toast.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.BaseActivity;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StallsVegetablesAdapter extends BaseAdapter implements HttpTask.HttpTaskHandler {

	/**
	 * The host activity, used for inflation, dialogs and broadcasts, and for BaseActivity's
	 * loading, toast and login helpers.
	 */
	private BaseActivity mContext;
	private List<Vegetables> stallsVegetables;

	public StallsVegetablesAdapter(BaseActivity mContext, List<Vegetables> stallsVegetables) {
		this.mContext = mContext;
		this.stallsVegetables = stallsVegetables;
	}

	@Override
	public int getCount() {
		return stallsVegetables.size();
	}

	@Override
	public Object getItem(int position) {
		return stallsVegetables.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call, so the remove listener below is always bound to
		// this position.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.stalls_vegetables_item, null);
		TextView name = (TextView) view.findViewById(R.id.stalls_vegetables_item_name);
		TextView owner = (TextView) view.findViewById(R.id.stalls_owner);
		TextView classes = (TextView) view.findViewById(R.id.stalls_vegetables_classes);
		TextView remove = (TextView) view.findViewById(R.id.remove);
		name.setText(stallsVegetables.get(position).getName());
		owner.setText(stallsVegetables.get(position).getStallsOwnerName());
		// A type id of 0 shows the vegetable_no_classes string instead of a type name.
		if(stallsVegetables.get(position).getVegetablesTypeId() == 0) {
			classes.setText(R.string.vegetable_no_classes);
		} else {
			classes.setText(stallsVegetables.get(position).getVegetablesTypeName());
		}

		remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle(R.string.prompt);
				builder.setMessage(R.string.vegetable_delete_prompt);
				builder.setPositiveButton(R.string.confirm);
				builder.setNegativeButton(R.string.cancel);
				builder.setButtonClickListener(new CustomDialog.OnListener() {
					@Override
					public void confirm(CustomDialog dialog) {
						Map<String, String> paras = new HashMap<String, String>();
						paras.put("id", "" + stallsVegetables.get(position).getId());
						// Created without a tag, because this adapter makes only one kind of
						// request and its callbacks ignore the task value.
						HttpTask task = new HttpTask(mContext);
						task.setTaskHandler(StallsVegetablesAdapter.this);
						task.setClientToken(UserUtil.getToken(mContext));
						task.setClientRole("simple");
						task.execute(UrlUtil.VEGETABLES_EDL_URL, paras);
						// The dialog closes right away; the loading dialog and the callbacks
						// report what happens next.
						dialog.dismiss();
					}
					@Override
					public void cancel(CustomDialog dialog) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		return view;
	}

	/**
	 * Shows the loading dialog whatever the task value is.
	 */
	@Override
	public void taskStart(int task) {
			mContext.showLoadingDialog(R.string.submit_loading);
	}

	@Override
	public void taskSuccessful(String result, int task) {
		// Hides the loading dialog first, then parses the body as a JSON object and checks its
		// integer code; codes other than 200 and 201 have no further effect.
		mContext.hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject element = parser.parse(result).getAsJsonObject();
		if (element.get("code").getAsInt() == 200) {
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.VEGETABLES_UPDATE);
			// The broadcast lets whichever component listens for VEGETABLES_UPDATE refresh the
			// data, because the adapter's list is left untouched here.
			mContext.sendBroadcast(intent);
		} else if (element.get("code").getAsInt() == 201) {
			mContext.restartLogin();
		} 
	}

	@Override
	public void taskFailed(int task) {
		// On failure the list is left as it was and only the loading dialog and an error toast
		// change.
		mContext.hideLoadingDialog();
		mContext.showToast(R.string.net_err);
	}
}
