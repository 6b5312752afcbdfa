/*
 * Shows the refund records of one train for a stall owner, with their summed total, and lets the
 * user delete a record or open the add screen. Two request kinds, LOADIN and REMOVE, share the
 * HttpTask callbacks and are told apart by task type. The list is fetched by initData on creation,
 * after each successful delete, and whenever a BACK_VEGETABLES_UPDATE broadcast arrives, which
 * BackVegetablesAddActivity sends after a successful add. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.TrainBackVegetablesListAdapter;
import com.ralvivia.salefood.simple.model.BackVegetablesMoney;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退菜列表页面
 */
public class BackVegetablesActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler {
	
	/**
	 * Task types handed to HttpTask and passed back to taskStart, taskSuccessful and taskFailed to
	 * choose the branch for the list load or the delete.
	 */
	private static final int LOADIN = 0;
	private static final int REMOVE = 1;
	
	private TextView ownerNameText,trainNumText,totalText;
	private LinearLayout backBn;
	private CustomListView listView;
	
	private Button rightBn;
	
	private long trainId;
	private long stallsOwnerId;
	private String stallsOwnerName;
	private String trainNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_vegetables);
		// Missing ids default to -1 and are used as they are for the load request and for the
		// extras passed to the add screen.
		trainId = getIntent().getLongExtra("trainId", -1);
		stallsOwnerId = getIntent().getLongExtra("stallsOwnerId", -1);
		stallsOwnerName = getIntent().getStringExtra("stallsOwnerName");
		trainNum = getIntent().getStringExtra("trainNum");
		
		backBn = (LinearLayout) findViewById(R.id.back_bn);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.back_vegetables_title);
		rightBn = (Button) findViewById(R.id.right_bn);
		rightBn.setText(R.string.add_noline);
		backBn.setOnClickListener(this);
		rightBn.setOnClickListener(this);
		
		ownerNameText = (TextView) findViewById(R.id.owner_name);
		trainNumText = (TextView) findViewById(R.id.train_num);
		totalText = (TextView) findViewById(R.id.total);
		listView = (CustomListView) findViewById(R.id.list);
		
		listView.setMoreViewVisible(View.GONE);
		
		ownerNameText.setText(stallsOwnerName);
		trainNumText.setText(trainNum);
		
		// Registering here pairs with unregisterReceiver in onDestroy; the receiver lets this list
		// refresh itself when the add screen reports a new record.
		IntentFilter filter = new IntentFilter();  
		filter.addAction(BroadcastUtil.BACK_VEGETABLES_UPDATE);
		registerReceiver(myReceiver, filter);
		
		initData();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	/**
	 * Requests all records for trainId; each call builds a new task, and its response replaces the
	 * adapter and the total wholesale.
	 */
	private void initData() {
		Map<String,String> params = new HashMap<String,String>();
		params.put("trainId", trainId+"");
		
		HttpTask task = new HttpTask(this, LOADIN);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.BACK_VEGETABLES_URL,params);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		// The add screen gets the same four extras this screen was started with, so the new record
		// is tied to the same train and owner.
		case R.id.right_bn:
			Intent intent = new Intent();
			intent.putExtra("trainId", trainId);
			intent.putExtra("stallsOwnerId", stallsOwnerId);
			intent.putExtra("stallsOwnerName", stallsOwnerName);
			intent.putExtra("trainNum", trainNum);
			intent.setClass(this, BackVegetablesAddActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void taskStart(int taskType) {
		switch (taskType) {
		case REMOVE:
			showLoadingDialog(R.string.submit_loading);//显示加载框
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int taskType) {
		switch (taskType) {
		case LOADIN:
			initLoadingSuccessful(result);//初始化加载数据
			break;
		case REMOVE:
			removeSuccessful(result); //删除退款记录
			break;
		}
	}

	@Override
	public void taskFailed(int taskType) {
		switch (taskType) {
		case LOADIN:
			showToast(R.string.net_err);//显示网络错误提示
			break;
		case REMOVE:
			hideLoadingDialog();//隐藏加载框
			showToast(R.string.net_err);//显示网络错误提示
			break;
		}
	}

	/**加载数据*/
	private void initLoadingSuccessful(String msg) {
		JsonParser parser = new JsonParser();  //创建JSON解析器
		JsonObject json = parser.parse(msg).getAsJsonObject();  //创建JsonObject对象
		
		int code = json.get("code").getAsInt();
		if (code == 200) {//数据加载成功
			Gson gson = new Gson();
			List<BackVegetablesMoney> backVegetablesMoneys = gson.fromJson(json.get("data").getAsJsonArray(), new TypeToken<List<BackVegetablesMoney>>(){}.getType());
			// Each row's remove callback asks for confirmation first; only the confirm button
			// sends a REMOVE request carrying that row's backVegetablesId, and both buttons close
			// the dialog.
			TrainBackVegetablesListAdapter adapter = new TrainBackVegetablesListAdapter(this, backVegetablesMoneys, new TrainBackVegetablesListAdapter.RemoveListener() {
				
				@Override
				public void remove(final long backVegetablesId) {
					CustomDialog.Builder builder = new CustomDialog.Builder(BackVegetablesActivity.this);
					builder.setTitle(R.string.prompt);
					builder.setMessage(R.string.back_vegetables_remove_prompt);
					builder.setPositiveButton(R.string.confirm);
					builder.setNegativeButton(R.string.cancel);
					builder.setButtonClickListener(new CustomDialog.OnListener() {
						@Override
						public void confirm(CustomDialog dialog) {
							Map<String,String> params = new HashMap<String,String>();
							params.put("backVegetablesId", backVegetablesId+"");
							
							HttpTask task = new HttpTask(BackVegetablesActivity.this, REMOVE);
							task.setTaskHandler(BackVegetablesActivity.this);
							task.setClientToken(UserUtil.getToken(BackVegetablesActivity.this));
							task.setClientRole("simple");
							task.execute(UrlUtil.REMOVE_BACK_VEGETABLES_URL,params);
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
			listView.setAdapter(adapter);
			
			//计算退款总额
			double total = 0;
			// The total is accumulated with ArithUtil.add, passing 2, rather than plain double
			// addition, and its string form goes through ArithUtil.subZeroAndDot before filling
			// the label; an empty list leaves the total at 0.
			for (int i = 0; i < backVegetablesMoneys.size(); i++) {
				total = ArithUtil.add(total, backVegetablesMoneys.get(i).getMoney(), 2);
			}
			totalText.setText(String.format(getText(R.string.back_vegetables_total_label).toString(), ArithUtil.subZeroAndDot(total+"")));
		} else if (code == 201) {//令牌已过期，请重新登录
			restartLogin();
		}
	}
	
	/**删除退款记录*/
	private void removeSuccessful(String msg){
		hideLoadingDialog();//隐藏加载框
		
		JsonParser parser = new JsonParser();  //创建JSON解析器
		JsonObject json = parser.parse(msg).getAsJsonObject();  //创建JsonObject对象
		int code = json.get("code").getAsInt();
		
		// After a successful delete the whole list is fetched again instead of dropping the row
		// locally, so the total is recomputed from server data; codes other than 200, 201 and 202
		// leave the list unchanged with no message.
		if (code == 200) {//删除成功
			//重新加载列表
			initData();
		} else if (code == 202) {//该行车已卖完
			showToast(R.string.not_sell_train);
		} else if (code == 201) {//令牌已过期，请重新登录
			restartLogin();
		}
	};
	
	
	/**
	 * 广播接收
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action is ignored; only the update action added to the filter in onCreate
			// triggers a reload.
			String action = intent.getAction();
			
			if (action.equals(BroadcastUtil.BACK_VEGETABLES_UPDATE)) {//更新退款广播
				initData();
			}
		}
		
	};
}
