/*
 * Lists vegetable classes (VegetablesType) with edit and remove actions and sends each action to
 * the server through HttpTask. Remove asks for confirmation in a CustomDialog, and edit collects a
 * new name in a CustomInputDialog. Both tasks report back to this adapter as its HttpTaskHandler,
 * told apart by the REMOVE and SUBMIT request codes. The adapter then drives the hosting
 * VegetablesClassesActivity: a loading dialog while a task runs, then init on code 200,
 * restartLogin on 201, or a network-error toast on failure. The adapter never edits the list
 * itself; the list is refreshed through init.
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
import com.ralvivia.salefood.simple.activity.VegetablesClassesActivity;
import com.ralvivia.salefood.simple.model.VegetablesType;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomInputDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VegetablesClassesItemAdapter extends BaseAdapter implements HttpTask.HttpTaskHandler {
	/**
	 * Request codes handed to HttpTask and passed back in the handler callbacks to choose the
	 * matching branch.
	 */
	private static final int REMOVE = 0;
	private static final int SUBMIT = 1;
	/**
	 * Kept as the concrete activity because the callbacks call its showLoadingDialog,
	 * hideLoadingDialog, showToast, init and restartLogin.
	 */
	private VegetablesClassesActivity mContext;
	private List<VegetablesType> vegetablesTypes;

	public VegetablesClassesItemAdapter(VegetablesClassesActivity mContext, List<VegetablesType> vegetablesTypes) {
		this.mContext = mContext;
		this.vegetablesTypes = vegetablesTypes;
	}

	@Override
	public int getCount() {
		return vegetablesTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return vegetablesTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0; rows are identified by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.vegetables_classes_item, null);
		TextView classesName = (TextView) convertView.findViewById(R.id.classes_name);
		TextView edit = (TextView) convertView.findViewById(R.id.edit);
		TextView remove = (TextView) convertView.findViewById(R.id.remove);
		classesName.setText(vegetablesTypes.get(position).getName());
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle(R.string.prompt);
				builder.setMessage(R.string.classes_delete_prompt);
				builder.setPositiveButton(R.string.confirm);
				builder.setNegativeButton(R.string.cancel);

				builder.setButtonClickListener(new CustomDialog.OnListener() {
					@Override
					public void confirm(CustomDialog dialog) {
						Map<String, String> params = new HashMap<>();
						// The id is read when the user confirms, using the position captured when
						// this row was built.
						params.put("id", vegetablesTypes.get(position).getId() + "");
						HttpTask task = new HttpTask(mContext, REMOVE);
						task.setTaskHandler(VegetablesClassesItemAdapter.this);
						task.setClientToken(UserUtil.getToken(mContext));
						// Each request carries the user's token and the role "simple".
						task.setClientRole("simple");
						task.execute(UrlUtil.DELETE_VEGETABLES_CLASSES_URL, params);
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
				builder.setTitle(R.string.update_noline);
				builder.setPromptText(R.string.collection_item_prompt);
				builder.setContentText(vegetablesTypes.get(position).getName());
				builder.setPositiveButton(R.string.confirm);
				builder.setNegativeButton(R.string.cancel);
				builder.setButtonClickListener(new CustomInputDialog.OnListener() {
					@Override
					public void confirm(CustomInputDialog dialog, String content) {
						// Only a non-empty name is sent. An empty one gets a toast, and the dialog
						// is not dismissed here. A name made only of spaces is not equal to "" and
						// is sent.
						if (!content.equals("")) {
							Map<String, String> params = new HashMap<>();
							params.put("id", vegetablesTypes.get(position).getId() + "");
							params.put("name", content);
							HttpTask task = new HttpTask(mContext, SUBMIT);
							task.setTaskHandler(VegetablesClassesItemAdapter.this);
							task.setClientToken(UserUtil.getToken(mContext));
							task.setClientRole("simple");
							task.execute(UrlUtil.UPDATE_VEGETABLES_CLASSES_URL, params);
							dialog.dismiss();
						} else {
							mContext.showToast(R.string.collection_item_prompt);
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
		return convertView;
	}

	@Override
	public void taskStart(int requestCode) {
		// Both request codes show the same loading text.
		switch (requestCode) {
		case REMOVE:
			mContext.showLoadingDialog(R.string.submit_loading);
			break;
		case SUBMIT:
			mContext.showLoadingDialog(R.string.submit_loading);
			break;
		}
	}

	@Override
	public void taskSuccessful(String response, int requestCode) {
		// Each request code has its own response parser, though the two parsers act the same.
		switch (requestCode) {
		case REMOVE:
			removeSuccessful(response);
			break;
		case SUBMIT:
			submitSuccessful(response);
			break;
		}
	}

	@Override
	public void taskFailed(int requestCode) {
		// Hides the loading dialog opened in taskStart, then reports a network error, for either
		// request.
		switch (requestCode) {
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
	 * Expects a JSON object with an integer "code". 200 reloads the class list through init, and
	 * 201 sends the user back to login. Any other code only closes the loading dialog, with no
	 * message. A response that is not an object makes getAsJsonObject throw, and a missing "code"
	 * makes getAsInt fail on null.
	 */
	private void removeSuccessful(String response) {
		mContext.hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			mContext.init();
		} else if (code == 201) {
			mContext.restartLogin();
		}
	}

	/**
	 * Handles the rename response with the same code rules as removeSuccessful: 200 reloads, 201
	 * goes to login, and other codes are silent.
	 */
	private void submitSuccessful(String response) {
		mContext.hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			mContext.init();
		} else if (code == 201) {
			mContext.restartLogin();
		}
	}
}
