/*
 * Lists expense categories (OtherPaymentType) for a StallExpendActivity, with one row per entry
 * showing its name and, for entries of type 0, edit and remove buttons. Remove first asks for
 * confirmation in a CustomDialog, then posts the entry id to the delete URL. Edit opens a
 * CustomInputDialog filled with the current name, then posts the id and the new name to the edit
 * URL. Both requests run through HttpTask with this adapter as handler and are tagged REMOVE or
 * SUBMIT so the callbacks can tell them apart. The activity shows a loading dialog while a request
 * runs; a response code of 200 reloads through the activity's init, and 201 leads to restartLogin.
 */
package com.ralvivia.salefood.simple.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.StallExpendActivity;
import com.ralvivia.salefood.simple.model.OtherPaymentType;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomInputDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StallExpendAdapter extends BaseAdapter implements HttpTask.HttpTaskHandler {

	/**
	 * The activity is the context for inflation and dialogs, and it receives the loading, toast,
	 * reload and re-login calls.
	 */
	private StallExpendActivity mContext;
	/**
	 * Stored as given, not copied, so rows always show whatever the caller's list holds at the
	 * moment they are drawn.
	 */
	private List<OtherPaymentType> stallsExpends;
	
	/**
	 * These tags are given to each HttpTask, and the callbacks switch on the task value to choose
	 * remove or edit handling, so the two values must differ.
	 */
	private static final int REMOVE = 0;
	private static final int SUBMIT = 1;
	
	public StallExpendAdapter(StallExpendActivity mContext, List<OtherPaymentType> stallsExpends) {
		this.mContext = mContext;
		this.stallsExpends = stallsExpends;
	}

	@Override
	public int getCount() {
		return stallsExpends.size();
	}

	@Override
	public Object getItem(int position) {
		return stallsExpends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so the listeners set
		// below never carry over from another position.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.stalls_expend_item, null);
		TextView name = (TextView) view.findViewById(R.id.stalls_expend_name);
		TextView edit = (TextView) view.findViewById(R.id.edit);
		TextView remove = (TextView) view.findViewById(R.id.remove);
		name.setText(stallsExpends.get(position).getName());
		
		// Only entries of type 0 get working edit and remove buttons; for any other type both
		// buttons are hidden, so those entries cannot be changed from this list.
		if(stallsExpends.get(position).getType() == 0) {
			remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setTitle(R.string.prompt);
					builder.setMessage(R.string.expend_delete_prompt);
					builder.setPositiveButton(R.string.confirm);
					builder.setNegativeButton(R.string.cancel);
					builder.setButtonClickListener(new CustomDialog.OnListener() {
						@Override
						public void confirm(CustomDialog dialog) {
							Map<String, String> paras = new HashMap<String, String>();
							// The id is sent as its decimal text, so id 42 becomes "42".
							paras.put("id", "" + stallsExpends.get(position).getId());
							HttpTask task = new HttpTask(mContext, REMOVE);
							task.setTaskHandler(StallExpendAdapter.this);
							task.setClientToken(UserUtil.getToken(mContext));
							task.setClientRole("simple");
							task.execute(UrlUtil.OTHER_PAYMENT_TYPE_DEL_URL, paras);
							// The dialog closes as soon as the request starts; the outcome arrives
							// later through the task callbacks.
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
			
			edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomInputDialog.Builder builder = new CustomInputDialog.Builder(mContext);
					builder.setTitle(R.string.update_expend_item);
					builder.setPromptText(R.string.expend_prompt);
					// The field is filled with the current name, so the user changes it rather
					// than typing it again.
					builder.setContentText(stallsExpends.get(position).getName());
					builder.setPositiveButton(R.string.confirm);
					builder.setNegativeButton(R.string.cancel);
					builder.setButtonClickListener(new CustomInputDialog.OnListener() {
						@Override
						public void confirm(CustomInputDialog dialog, String text) {
							// An empty entry sends nothing, keeps the dialog open and shows a
							// toast; text made only of spaces is not empty and is sent.
							if(!text.equals("")) {
								Map<String, String> paras = new HashMap<String, String>();
								paras.put("id", "" + stallsExpends.get(position).getId());
								paras.put("name", text);
								HttpTask task = new HttpTask(mContext, SUBMIT);
								task.setTaskHandler(StallExpendAdapter.this);
								task.setClientToken(UserUtil.getToken(mContext));
								task.setClientRole("simple");
								task.execute(UrlUtil.OTHER_PAYMENT_TYPE_EDIT_URL, paras);
								dialog.dismiss();
							} else {
								mContext.showToast(R.string.other_payment_promt);
							}
						}
						@Override
						public void cancel(CustomInputDialog dialog) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
		} else {
			remove.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void taskStart(int task) {
		// Both tags show the same loading message; a task value other than REMOVE or SUBMIT shows
		// nothing.
		switch (task) {
		case REMOVE:
			mContext.showLoadingDialog(R.string.submit_loading);
			break;
		case SUBMIT:
			mContext.showLoadingDialog(R.string.submit_loading);
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int task) {
		switch (task) {
		case REMOVE:
			removeSuccessful(result);
			break;
		case SUBMIT:
			submitSuccessful(result);
			break;
		}
	}

	@Override
	public void taskFailed(int task) {
		switch (task) {
		case REMOVE:
			mContext.hideLoadingDialog();
			mContext.showToast(R.string.net_err);
			break;
		case SUBMIT:
			mContext.hideLoadingDialog();
			mContext.showToast(R.string.net_err);
			break;
		}
	}
	
	/**
	 * Parses the response as a JSON object and reads its integer "code": 200 reloads the
	 * activity's data through init, 201 sends the user back to log in, and any other code only
	 * hides the loading dialog.
	 */
	private void removeSuccessful(String result) {
		mContext.hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject element = parser.parse(result).getAsJsonObject();
		if (element.get("code").getAsInt() == 200) {
			mContext.init();
		} else if (element.get("code").getAsInt() == 201) {
			mContext.restartLogin();
		} 
	}
	
	/**
	 * Uses the same code handling as removeSuccessful, here for the edit response.
	 */
	private void submitSuccessful(String result) {
		mContext.hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject element = parser.parse(result).getAsJsonObject();
		if (element.get("code").getAsInt() == 200) {
			mContext.init();
		} else if (element.get("code").getAsInt() == 201) {
			mContext.restartLogin();
		} 
	}
}
