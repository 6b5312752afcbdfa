/*
 * Builds one refund record for a train: the user picks a stall customer from a searchable list
 * dialog, enters an amount and optional remarks, and submits the record as JSON. The customer list
 * is fetched on the first press of the customer button, cached in stallsCustomers, and reloaded
 * whenever a STALLS_CUSTOMER_UPDATE broadcast arrives. Each load ends by showing the dialog
 * through choiceCustomer. Two task types, LOADIN_CUSTOMER and SUBMIT, route the shared HttpTask
 * callbacks, and a successful submit broadcasts BACK_VEGETABLES_UPDATE, which makes the refund
 * list screen reload, then closes this screen.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceCustomerAdapter;
import com.ralvivia.salefood.simple.model.BackVegetablesMoney;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 退菜添加页面
 */
public class BackVegetablesAddActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler{
	
	private static final int LOADIN_CUSTOMER = 0;
	private static final int SUBMIT = 1;
	
	private TextView ownerNameText,trainNumText,customerEdit;
	private EditText moneyText,remarksText;
	private LinearLayout backBn;
	private Button confirmBn;
	private TextView customerBn;
	
	private CustomListDialog customerDialog;
	
	/**
	 * Null until the first customer load succeeds; the customer button checks this null to decide
	 * between loading the list and just showing the dialog.
	 */
	private List<StallsCustomer> stallsCustomers;//档口客户资料集合
	
	/**
	 * Set only by tapping a row in the dialog; confirm refuses to submit while it is null.
	 */
	private StallsCustomer choiceCustomer;//选择的客户
	
	private long trainId;
	private long stallsOwnerId;
	private String stallsOwnerName;
	private String trainNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_vegetables_add);
		trainId = getIntent().getLongExtra("trainId", -1);
		stallsOwnerId = getIntent().getLongExtra("stallsOwnerId", -1);
		stallsOwnerName = getIntent().getStringExtra("stallsOwnerName");
		trainNum = getIntent().getStringExtra("trainNum");
		
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.back_vegetables_add_title);
		
		backBn = (LinearLayout) findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		confirmBn = (Button) findViewById(R.id.submit_bn);
		confirmBn.setOnClickListener(this);
		
		ownerNameText = (TextView) findViewById(R.id.owner_name);
		trainNumText = (TextView) findViewById(R.id.train_num);
		moneyText = (EditText) findViewById(R.id.money);
		remarksText = (EditText) findViewById(R.id.remarks);
		
		ownerNameText.setText(stallsOwnerName);
		
		customerEdit = (TextView) findViewById(R.id.customer_edit);
		
		trainNumText.setText(trainNum);
		
		customerDialog = new CustomListDialog(this);
		customerBn = (TextView) findViewById(R.id.customer_bn);
		customerBn.setOnClickListener(this);
		
		// The receiver lives from here until onDestroy, so a customer-update broadcast reloads the
		// list and opens the dialog even if the customer button was never pressed.
		IntentFilter filter = new IntentFilter();  
		filter.addAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
		registerReceiver(myReceiver, filter);
		
		initCustomerDialog();
	}
	
	/**初始化客户数据*/
	private void initCustomer() {
		// Fetches the stall's customers with no parameters; on success
		// initLoadingCustomerSuccessful stores the list and opens the dialog.
		HttpTask task = new HttpTask(this, LOADIN_CUSTOMER);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_STALLS_CUSTOMER_URL);
	}
	
	/**
	 * 初始化客户对话框
	 */
	private void initCustomerDialog() {
		// Replaces the dialog made in onCreate and attaches the search, add-customer and row-tap
		// handlers that every later show of the dialog uses.
		customerDialog = new CustomListDialog(this);
		customerDialog.setRightShow();//初始化显示右侧按钮
		customerDialog.setRightText(R.string.add_stalls_customer);//设置右侧按钮文字
		customerDialog.searchHint(R.string.search_stalls_customer);//设置搜索框提示
		customerDialog.setDialogListener(new CustomListDialog.DialogListener() {
			
			//搜索内容改变
			@Override
			public void searchChange(CustomListDialog dialog, String search) {
				// Filters the cached list by case-sensitive substring match on nickName and swaps
				// in a fresh adapter; an empty search matches everyone, and "Li" keeps "Lily" and
				// "Bali" but not "lin". The dialog is shown only through choiceCustomer, which
				// runs once stallsCustomers has been loaded.
				List<StallsCustomer> searchCustomers = new ArrayList<StallsCustomer>();
				for (int i = 0; i < stallsCustomers.size(); i++) {
					if (stallsCustomers.get(i).getNickName().contains(search)) {
						searchCustomers.add(stallsCustomers.get(i));
					}
				}
				ChoiceCustomerAdapter adapter = new ChoiceCustomerAdapter(BackVegetablesAddActivity.this, searchCustomers);
				dialog.setAdapter(adapter);
			}
			
			//点击添加客户按钮
			@Override
			public void onRightClick(CustomListDialog dialog) {
				// The current search text is passed to the customer add screen as "name", so a
				// customer searched for but not found can be added without retyping.
				Intent intent = new Intent();
				intent.setClass(BackVegetablesAddActivity.this, CustomerAddActivity.class);
				intent.putExtra("name", dialog.searchText());
				startActivity(intent);
			}
			
			//点击选择了某个客户
			@Override
			public void onItemClick(CustomListDialog dialog, Object customer) {
				// The chosen customer's nickname is copied into the customer field and the dialog
				// closes; choosing again simply replaces the earlier choice.
				choiceCustomer = (StallsCustomer) customer;
				customerEdit.setText(choiceCustomer.getNickName());
				dialog.dismiss();
			}
			
		});
	}
	
	/**显示客户选择对话框**/
	private void choiceCustomer() {
		//获取搜索框内容，进行匹配
		String search = customerDialog.searchText();
		// Reapplies the dialog's current search text to the cached list, so a reload after a
		// broadcast keeps the filter; show is called only when the dialog is not already open.
		List<StallsCustomer> searchCustomers = new ArrayList<StallsCustomer>();
		for (int i = 0; i < stallsCustomers.size(); i++) {
			if (stallsCustomers.get(i).getNickName().contains(search)) {
				searchCustomers.add(stallsCustomers.get(i));
			}
		}
		ChoiceCustomerAdapter adapter = new ChoiceCustomerAdapter(BackVegetablesAddActivity.this, searchCustomers);
		customerDialog.setAdapter(adapter);//为客户列表适配器
		//对话框未显示，进行显示
		if (!customerDialog.isShowing())
			customerDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.customer_bn:
			if (stallsCustomers == null) {//加载已有客户数据
				initCustomer();
			} else {//选择客户
				choiceCustomer();
			}
			break;
		case R.id.submit_bn:
			confirm();
			break;
		}
	}
	
	/**
	 * Checks the customer first, then the amount; an amount that is empty or a lone "." is
	 * rejected before Double.parseDouble is reached, while remarks may be left empty.
	 */
	private void confirm() {
		if (choiceCustomer == null) {
			showToast(R.string.back_vegetables_add_customer_not);
			return;
		}
		
		if (moneyText.getText().toString().equals("") || moneyText.getText().toString().equals(".")) {
			showToast(R.string.back_vegetables_add_money_not);
			return;
		}
		
		double money = Double.parseDouble(moneyText.getText().toString());
		
		// The record ties the amount to the chosen customer's id and to the owner and train
		// received from the intent.
		BackVegetablesMoney backVegetablesMoney = new BackVegetablesMoney();
		backVegetablesMoney.setMoney(money);
		backVegetablesMoney.setStallsCustomerId(choiceCustomer.getId());
		backVegetablesMoney.setStallsOwnerId(stallsOwnerId);
		backVegetablesMoney.setTrainId(trainId);
		backVegetablesMoney.setRemarks(remarksText.getText().toString());
		
		HttpTask task = new HttpTask(this, SUBMIT, 1);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.BACK_VEGETABLES_ADD_URL, new Gson().toJson(backVegetablesMoney));
	}

	@Override
	public void taskStart(int taskType) {
		switch (taskType) {
		case LOADIN_CUSTOMER:
			showLoadingDialog(R.string.loading);//显示加载框
			break;
		case SUBMIT:
			showLoadingDialog(R.string.submit_loading);//显示加载框
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int taskType) {
		switch (taskType) {
		case LOADIN_CUSTOMER:
			initLoadingCustomerSuccessful(result);//加载已有客户进行选择
			break;
		case SUBMIT:
			initSubmitSuccessful(result);
			break;
		}
	}

	@Override
	public void taskFailed(int taskType) {
		switch (taskType) {
		case LOADIN_CUSTOMER:
			showToast(R.string.net_err);//显示网络错误提示
			hideLoadingDialog();//隐藏加载框
			break;
		case SUBMIT:
			showToast(R.string.net_err);//显示网络错误提示
			hideLoadingDialog();
			break;
		}
	}

	/******************************添加退款提交************************************/ 
	private void initSubmitSuccessful(String result) {
		// Hidden before parsing, so every response code clears the loading dialog.
		hideLoadingDialog();//隐藏加载框
		
		JsonParser parser = new JsonParser();  //创建JSON解析器
		JsonObject json = parser.parse(result).getAsJsonObject();  //创建JsonObject对象
		int code = json.get("code").getAsInt();
		
		if (code == 200) {//添加成功
			// This broadcast makes the refund list screen run its load again; it is sent before
			// finish so the new record appears there.
			Intent intent = new Intent(); 
			intent.setAction(BroadcastUtil.BACK_VEGETABLES_UPDATE); 
			sendBroadcast(intent);
			finish();
		} else if (code == 202) {//该行车已卖完，无法添加退款
			showToast(R.string.not_sell_train);
		} else if (code == 201) {//令牌已过期，请重新登录
			restartLogin();
		} else if (code == 211) {//有的数据为空
			showToast(R.string.data_err);
		}
	}
	
	/******************************加载已有客户进行选择************************************/ 
	private void initLoadingCustomerSuccessful(String result) {
		hideLoadingDialog();//隐藏加载框
		
		JsonParser parser = new JsonParser();  //创建JSON解析器
		JsonObject json = parser.parse(result).getAsJsonObject();  //创建JsonObject对象
		int code = json.get("code").getAsInt();
		
		if (code == 200) {//数据加载成功
			Gson gson = new Gson();
			// Replaces any earlier cached list, so after a customer-update broadcast newly added
			// customers appear in the dialog.
			stallsCustomers = gson.fromJson(json.get("data").getAsJsonArray(), new TypeToken<List<StallsCustomer>>(){}.getType());
			choiceCustomer();
		} else if (code == 201) {//令牌已过期，请重新登录
			restartLogin();
		}
	}
	
	/**
	 * 广播接收
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals(BroadcastUtil.STALLS_CUSTOMER_UPDATE)) {//档口客户广播
				initCustomer();
			}
		}
		
	};
}
