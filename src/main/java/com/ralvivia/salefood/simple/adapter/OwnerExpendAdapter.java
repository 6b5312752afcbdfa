/*
 * Lists owner expense types and lets the user rename or delete entries whose type is 0, sending
 * each change to the server with HttpTask. The adapter is its own task handler. Each request is
 * tagged REMOVE or SUBMIT, and the three callbacks switch on that tag to show or hide the
 * activity's loading dialog and process the reply. A reply code of 200 calls the activity's init,
 * and 201 calls its restartLogin.
 */
package com.ralvivia.salefood.simple.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.activity.OwnerExpendActivity;
import com.ralvivia.salefood.simple.model.OwnerExpendType;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomInputDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnerExpendAdapter extends BaseAdapter implements HttpTask.HttpTaskHandler{

	/**
	 * Typed as the concrete activity because the adapter calls its loading dialog, toast, init and
	 * restartLogin methods, not only Context ones.
	 */
	private OwnerExpendActivity mContext;
	private List<OwnerExpendType> ownerExpends;
	
	/**
	 * These are request tags, and their values only need to differ so the callbacks can tell a
	 * delete reply from an edit reply.
	 */
	private static final int REMOVE = 0;
	private static final int SUBMIT = 1;
	
	public OwnerExpendAdapter(OwnerExpendActivity mContext, List<OwnerExpendType> ownerExpends) {
		this.mContext = mContext;
		this.ownerExpends = ownerExpends;
	}
	
	@Override
	public int getCount() {
		return ownerExpends.size();
	}

	@Override
	public Object getItem(int position) {
		return ownerExpends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflating a fresh row each time matters here: rows of other types hide edit and remove,
		// and a reused view would otherwise keep that hidden state or a stale listener.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.owner_expend_item, null);
		TextView ownerExpendName = (TextView) convertView.findViewById(R.id.owner_expend_name);
		TextView edit = (TextView) convertView.findViewById(R.id.edit);
		TextView remove = (TextView) convertView.findViewById(R.id.remove);
		ownerExpendName.setText(ownerExpends.get(position).getName());
		// Only type 0 entries are editable. For any other value both controls are hidden and get
		// no listeners.
		if (ownerExpends.get(position).getType() == 0) {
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
							Map<String , String> map = new HashMap<String , String>();
							map.put("id", ownerExpends.get(position).getId() + "");
							HttpTask task = new HttpTask(mContext, REMOVE);
							task.setTaskHandler(OwnerExpendAdapter.this);
							task.setClientToken(UserUtil.getToken(mContext));
							// Requests carry the stored user token and the fixed client role
							// "simple".
							task.setClientRole("simple");
							task.execute(UrlUtil.OWNER_EXPEND_TYPE_DEL_URL, map);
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
			edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CustomInputDialog.Builder builder = new CustomInputDialog.Builder(mContext);
					builder.setTitle(R.string.update_expend_item);
					builder.setPromptText(R.string.expend_prompt);
					builder.setContentText(ownerExpends.get(position).getName());
					builder.setPositiveButton(R.string.confirm);
					builder.setNegativeButton(R.string.cancel);
					builder.setButtonClickListener(new CustomInputDialog.OnListener() {
						@Override
						public void confirm(CustomInputDialog dialog, String content) {
							// Only the exact empty string is rejected. In that case a toast is
							// shown and the dialog stays open so the user can correct the name.
							if (!content.equals("")) {
								Map<String , String> map = new HashMap<String , String>();
								map.put("id", ownerExpends.get(position).getId() + "");
								map.put("name", content);
								HttpTask task = new HttpTask(mContext, SUBMIT);
								task.setTaskHandler(OwnerExpendAdapter.this);
								task.setClientToken(UserUtil.getToken(mContext));
								task.setClientRole("simple");
								task.execute(UrlUtil.OWNER_EXPEND_TYPE_EDIT_URL, map);
								dialog.dismiss();
							}else{
								mContext.showToast(R.string.owner_expend_promt);
							}
						}
						@Override
						public void cancel(CustomInputDialog dialog) {
							dialog.dismiss();
						}
					});
					CustomInputDialog mDialog = builder.create();
					mDialog.show();
				}
			});
		}else{
			remove.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void taskStart(int type) {
		// Both tags show the same loading message, and unknown tags show nothing.
		switch (type) {
		case REMOVE:
			mContext.showLoadingDialog(R.string.submit_loading);
			break;
		case SUBMIT:
			mContext.showLoadingDialog(R.string.submit_loading);
			break;
		default:
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int type) {
		switch (type) {
		case REMOVE:
			removeSuccessful(result);
			break;
		case SUBMIT:
			submitSuccessful(result);
			break;

		default:
			break;
		}
	}

	@Override
	public void taskFailed(int type) {
		// On a network failure the loading dialog is closed and a network error toast is shown for
		// either tag, and the list is not refreshed.
		switch (type) {
		case REMOVE:
			mContext.hideLoadingDialog();
			mContext.showToast(R.string.net_err);
			break;
		case SUBMIT:
			mContext.hideLoadingDialog();
			mContext.showToast(R.string.net_err);
			break;
		default:
			break;
		}
	}

	private void removeSuccessful(String result){
		// The dialog is hidden before parsing so it closes even if the reply is malformed. A
		// non-JSON body, a body that is not an object, or a missing code field makes the parse or
		// the getAsInt call throw.
		mContext.hideLoadingDialog();
		JsonElement element = new JsonParser().parse(result);
		JsonObject object = element.getAsJsonObject();
		int code = object.get("code").getAsInt();
		// Any code other than 200 or 201 is ignored, leaving the list as it was.
		if(code == 200){
			mContext.init();
		}else if(code == 201){
			mContext.restartLogin();
		}
	}
	
	private void submitSuccessful(String result){
		mContext.hideLoadingDialog();
		JsonElement element = new JsonParser().parse(result);
		JsonObject object = element.getAsJsonObject();
		int code = object.get("code").getAsInt();
		if(code == 200){
			mContext.init();
		}else if(code == 201){
			mContext.restartLogin();
		}
	}
}
