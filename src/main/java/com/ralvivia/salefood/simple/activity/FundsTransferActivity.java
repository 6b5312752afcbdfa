/*
 * Shows the list of funds transfers loaded from the server and lets the user delete one or open
 * the screen that adds one. Both onCreate and pull-to-refresh call initData, which starts an
 * HttpTask tagged INIT. HttpTask reports back through taskStart, taskSuccessful and taskFailed,
 * and the task ID chooses the branch. A delete passes through a confirmation dialog, which stores
 * the row in removePosition and sends a REMOVE task; after a 200 reply that row is dropped from
 * fundsTransfers and a new adapter is set. Coming back from the add screen with result code 1
 * reloads the list.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.FundsTransferAdapter;
import com.ralvivia.salefood.simple.model.FundsTransfer;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundsTransferActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
	
	//资金转账列表
	private List<FundsTransfer> fundsTransfers;
	//当前删除资金转账位置
	private int removePosition;
	//资金转账列表
	private CustomListView listView;
	
	//初始化
	private static final int INIT = 0;
	//删除资金转账
	private static final int REMOVE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_funds_transfer);
		
		findViewById(R.id.back_bn).setOnClickListener(this);
		findViewById(R.id.right_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.funds_transfer_title);
		
		listView = (CustomListView) findViewById(R.id.list);
		// Paging is turned off: there is no "load more" footer, and a refresh reloads the whole
		// list.
		listView.noHaveMore();
		listView.setMoreViewVisible(View.GONE);
		// Pull-to-refresh reruns the full load; initSuccess calls onRefreshComplete to end the
		// refresh state.
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				initData();
			}
		});
		initData();
	}
	
	private void initData(){
		// Each request uses a new HttpTask, carrying the stored user token and the client role
		// "simple".
		HttpTask httpTask = new HttpTask(this, INIT);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FUNDS_TRANSFER_URL);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 reloads; FundsTransferAddActivity sets it after a successful add, so
		// backing out leaves the list as it is. The request code is not checked.
		switch (resultCode) {
		case 1:
			initData();
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.right_bn:
			Intent addIntent = new Intent();
			addIntent.setClass(this, FundsTransferAddActivity.class);
			startActivityForResult(addIntent, 0);
			break;
		}
	}
	
	/**
	 * The id goes to the server, and the position is kept to remove the row locally once the
	 * server replies 200.
	 */
	private void removeFundsTransfer(final long id, final int position){
		CustomDialog.Builder heheDialog = new CustomDialog.Builder(this);
		heheDialog.setTitle(R.string.prompt);
		heheDialog.setMessage(R.string.item_delete_prompt);
		heheDialog.setPositiveButton(R.string.confirm);
		heheDialog.setNegativeButton(R.string.cancel);
		heheDialog.setButtonClickListener(new CustomDialog.OnListener() {
			
			@Override
			public void confirm(CustomDialog dialog) {
				//当前删除资金转账位置
				removePosition = position;
				Map<String, String> requestParams = new HashMap<String, String>();
				// The id is sent as text, e.g. 42 becomes "42".
				requestParams.put("id", id + "");
				HttpTask httpTask = new HttpTask(FundsTransferActivity.this, REMOVE);
				httpTask.setTaskHandler(FundsTransferActivity.this);
				httpTask.setClientToken(UserUtil.getToken(FundsTransferActivity.this));
				httpTask.setClientRole("simple");
				httpTask.execute(UrlUtil.FUNDS_TRANSFER_REMOVE_URL, requestParams);
				// The dialog closes as soon as the request is sent; the reply comes later through
				// taskSuccessful or taskFailed.
				dialog.dismiss();
			}
			
			@Override
			public void cancel(CustomDialog dialog) {
				dialog.dismiss();
			}
		});
		heheDialog.create().show();
	}
	
	@Override
	public void taskStart(int taskId) {
		// Only the load shows a loading dialog; a delete runs without one, which is why the REMOVE
		// failure branch only shows a toast.
		switch (taskId) {
		case INIT:
			showLoadingDialog(R.string.loading);
			break;
		}
	}
	
	@Override
	public void taskSuccessful(String result, int taskId) {
		switch (taskId) {
		case INIT:
			hideLoadingDialog();
			initSuccess(result);
			break;
		case REMOVE:
			removeSuccess(result);
			break;
		}
	}
	
	@Override
	public void taskFailed(int taskId) {
		switch (taskId) {
		case INIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case REMOVE:
			showToast(R.string.net_err);
			break;
		}
	}
	
	private void initSuccess(String result){
		// The refresh state ends before parsing, so it is cleared whatever code the server
		// returns.
		listView.onRefreshComplete();
		
		JsonObject returnData = new JsonParser().parse(result).getAsJsonObject();
		// 200 means the data is present and 201 sends the user to log in again; any other code
		// leaves the list as it was, with no message.
		int code = returnData.get("code").getAsInt();
		if(code == 200){
			Gson gson = new Gson();
			// The TypeToken gives Gson the element type FundsTransfer, which a plain List class
			// cannot carry.
			fundsTransfers = gson.fromJson(returnData.get("data").getAsJsonArray(), new TypeToken<List<FundsTransfer>>() {}.getType());
			// Each row's remove callback passes the row's item and position into the confirmation
			// dialog.
			FundsTransferAdapter fundsTransferAdapter = new FundsTransferAdapter(this,
					fundsTransfers, new FundsTransferAdapter.RemoveListener() {
						
						@Override
						public void remove(FundsTransfer fundsTransfer, int position) {
							removeFundsTransfer(fundsTransfer.getId(), position);
						}
					});
			listView.setAdapter(fundsTransferAdapter);
		}else if(code == 201){
			restartLogin();
		}
	}
	
	private void removeSuccess(String result){
		JsonObject returnData = new JsonParser().parse(result).getAsJsonObject();	
		int code = returnData.get("code").getAsInt();
		if(code == 200){
			// Removes by index, e.g. removePosition 2 drops the third row. The adapter is then
			// rebuilt, so the positions the rows pass back match the shorter list.
			fundsTransfers.remove(removePosition);
			FundsTransferAdapter fundsTransferAdapter = new FundsTransferAdapter(this,
					fundsTransfers, new FundsTransferAdapter.RemoveListener() {
						
						@Override
						public void remove(FundsTransfer fundsTransfer, int position) {
							removeFundsTransfer(fundsTransfer.getId(), position);
						}
					});
			listView.setAdapter(fundsTransferAdapter);
		}else if(code == 201){
			restartLogin();
		}
	}
}
