/*
 * Screen for recording a new borrowing. onCreate binds the form and requests the stall's capital
 * accounts, and the reply fills both the spinner and capitalAccounts in the same order, so a
 * spinner position indexes that list. On submit the form is checked and posted with the account
 * id, amount and current time. Both requests report through the HttpTask callbacks, which choose a
 * handler by the task id given at construction. A successful add broadcasts BORROW_MONEY_UPDATE
 * and closes the screen.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.AccountSpinnerAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加借款
 * 
 */
public class BorrowAddActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler{
	/*****************************请求码************************************/
	private static final int LOADING_ACCOUNT = 0;
	/**
	 * Task ids passed to HttpTask and echoed back in taskStart, taskSuccessful and taskFailed to
	 * tell the two requests apart.
	 */
	private static final int SUBMIT = 1;
	/*****************************控件************************************/
	private View backBn;//返回键
	private EditText borrower;//借款人姓名
	private Spinner fundsAccount;//资金账户
	private EditText borrowMoney;//借款金额
	private EditText remarksText;//备注
	private Button confirmBn;//确认
	/***************************数据************************************/
	private List<CapitalAccount> capitalAccounts;//账号列表
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_borrow_add);
		//返回
		backBn = findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		//标题-借入管理
		((TextView)findViewById(R.id.title_text)).setText(R.string.borrow_title);
		borrower = (EditText)findViewById(R.id.borrower);
		fundsAccount = (Spinner)findViewById(R.id.funds_account);
		borrowMoney = (EditText)findViewById(R.id.borrow_money);
		remarksText = (EditText)findViewById(R.id.remarks);
		confirmBn = (Button)findViewById(R.id.submit_bn);
		confirmBn.setOnClickListener(this);
		//加载账号列表
		initAccounts();
	}
	
	/*****************************逻辑处理************************************/
	private void initAccounts(){
		// Each request carries the saved token and the role "simple"; the reply arrives in
		// taskSuccessful or taskFailed with id LOADING_ACCOUNT.
		HttpTask task = new HttpTask(this,LOADING_ACCOUNT);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_STALLS_CAPITAL_ACCOUNT_URL);
	}

	/*****************************点击事件************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_bn:
				finish();
				break;
			case R.id.submit_bn:
				submit();//提交数据
				break;
			default:
				break;
		}
	}
	
	/*********************************提交数据*******************************************/
	private void submit(){
		int position = fundsAccount.getSelectedItemPosition();//资金账户
		// The account list is filled only after the account request returns code 200. Until then
		// capitalAccounts is null, and with an empty list the position is invalid, so submitting
		// before then shows an error.
		if (capitalAccounts == null || position < 0 || position >= capitalAccounts.size()){
			showToast(R.string.data_err);
			return;
		}
		// Valid because the adapter was built from this same list, so spinner positions match list
		// indexes.
		CapitalAccount account = capitalAccounts.get(position);
		
		String moneyString = borrowMoney.getText().toString();//借款金额
		String remarksString = remarksText.getText().toString();//备注
		String borrowerString = borrower.getText().toString();//借款人
		
		double money = 0;
		// An empty amount becomes 0 and is rejected below as not above zero. Non-numeric text such
		// as "." is also treated as 0 and rejected below.
		if (!moneyString.equals("")){
			try {
				money = Double.parseDouble(moneyString);
			} catch (NumberFormatException e) {
				money = 0;
			}
		}
		//提交的数据完整性检查
		if (borrowerString.equals("")){
			// The name is checked before the amount, so an empty name is reported first even when
			// the amount is also invalid.
			showToast(R.string.borrow_name_err);
			return;
		}
		if (money <= 0){
			showToast(R.string.borrow_money_err);
			return;
		}
		//提交
		Map<String,String> map = new HashMap<String,String>();
		map.put("borrowName", borrowerString);
		map.put("accountId", account.getId() + "");
		// The amount is sent as the double's text: 12 typed becomes "12.0", and 1e2 becomes
		// "100.0".
		map.put("money", money + "");
		// The time is taken when submit runs, not when the screen opened.
		map.put("time", TimeUtil.getNowTime());
		map.put("remarks", remarksString);
		HttpTask task = new HttpTask(this,SUBMIT);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.BORROW_MONEY_ADD_URL,map);
	}

	/*****************************监视请求************************************/
	@Override
	public void taskStart(int taskId) {
		switch (taskId){
			case LOADING_ACCOUNT:
				// Each request covers the screen with the loading overlay, which also blocks back
				// until a success or failure handler removes it.
				showLoadingDialog(R.string.loading);
				break;
			case SUBMIT:
				showLoadingDialog(R.string.submit_loading);
				break;
			default:
				break;
		}
	}

	@Override
	public void taskSuccessful(String jsonData, int taskId) {
		switch (taskId){
			case LOADING_ACCOUNT:
				initAccountSuccess(jsonData);
				break;
			case SUBMIT:
				submitSuccess(jsonData);
				break;
			default:
				break;
		}
	}

	@Override
	public void taskFailed(int taskId) {
		switch (taskId){
			case LOADING_ACCOUNT:
				// Both failures end the same way, with the overlay removed and a network error
				// toast; after a failed load the account list stays null.
				hideLoadingDialog();
				showToast(R.string.net_err);
				break;
			case SUBMIT:
				hideLoadingDialog();
				showToast(R.string.net_err);
				break;
			default:
				break;
		}
	}
	/*****************************请求返回结果处理************************************/
	/**
	 * 添加借款请求成功
	 * @param jsonData
	 */
	private void submitSuccess(String jsonData) {
		// The overlay is removed before parsing, so it goes away whatever code the server returns.
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject obj =  parser.parse(jsonData).getAsJsonObject();	
		// The reply must be a JSON object with an integer code. 200 adds and closes, 201 shows the
		// login dialog and 211 a data error; any other code leaves the screen open with no
		// message.
		int code = obj.get("code").getAsInt();
		if (code == 200){
			//成功，刷新数据
			Intent intent = new Intent();
			// Announces the change with the BORROW_MONEY_UPDATE action before closing, so
			// receivers of that action can refresh.
			intent.setAction(BroadcastUtil.BORROW_MONEY_UPDATE);
			sendBroadcast(intent);
			finish();
		}else if (code == 201){
			//登录失效
			restartLogin();
		}else if (code == 211){
			//参数错误
			showToast(R.string.data_err);
		}
	}
	
	/**
	 * 账号列表请求成功
	 * @param jsonData
	 */
	private void initAccountSuccess(String jsonData) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject obj =  parser.parse(jsonData).getAsJsonObject();	
		int code = obj.get("code").getAsInt();
		// Only code 200 fills the spinner. On any other code the list stays null and a later
		// submit shows an error.
		if (code == 200){
			//获取账户列表成功
			JsonArray array = obj.get("data").getAsJsonArray();
			// Gson maps each element of data to a CapitalAccount, keeping the server's order.
			Gson gson = new Gson();
			capitalAccounts = gson.fromJson(array,new TypeToken<List<CapitalAccount>>(){}.getType());
			AccountSpinnerAdapter accountSpinnerAdapter = new AccountSpinnerAdapter(this,capitalAccounts);
			// With a non-empty list the spinner selects position 0, so submit has a valid account
			// even if the user never touches it.
			fundsAccount.setAdapter(accountSpinnerAdapter);
		}else if (code == 201){
			//登录失效
			restartLogin();
		}
	}
}
