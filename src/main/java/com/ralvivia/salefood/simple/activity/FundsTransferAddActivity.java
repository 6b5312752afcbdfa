/*
 * Creates a transfer between two capital accounts. onCreate calls init, which loads the account
 * list with a LOADING task, and loadingSuccessful fills both spinners from that one list. On the
 * confirm button, confirm checks that both spinners have entries, that the amount is not zero, and
 * that the two chosen accounts differ in getAccountAscription, and only then posts a SUBMINT task.
 * After a 200 reply it sets result code 1 and finishes, which makes FundsTransferActivity reload
 * its list.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.AccountSpinnerAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FundsTransferAddActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

	//转出资金账户
	private Spinner accountOut;
	//转入资金账户
	private Spinner accountIn;
	//转出资金账户适配器
	private AccountSpinnerAdapter adapterOut;
	//转入资金账户适配器
	private AccountSpinnerAdapter adapterIn;
	//转账金额
	private EditText fundsTransferMoney;
	
	//正在加载数据
	private static final int LOADING = 0;
	//正在提交数据
	private static final int SUBMINT = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_funds_transfer_add);
		
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.funds_transfer_add_title);
		((Button) findViewById(R.id.confirm_bn)).setOnClickListener(this);
		
		fundsTransferMoney = (EditText) findViewById(R.id.funds_transfer_money);
		accountOut = (Spinner) findViewById(R.id.account_out);
		accountIn = (Spinner) findViewById(R.id.account_in);
		
		// Loading starts at once; until it returns, the spinners are empty and confirm refuses to
		// submit.
		init();
	}
	
	public void init(){
		HttpTask httpTask = new HttpTask(this, LOADING);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_CAPITAL_ACCOUNT_URL);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.confirm_bn:
			confirm();
			break;
		}
	}
	
	private void confirm(){
		// Null means the load has not succeeded yet, and a count of 0 means the server returned no
		// accounts. Both adapters are built from the same list, so the second check only differs
		// in its message.
		if(adapterOut == null || adapterOut.getCount() == 0){
			showToast(R.string.boss_account_not);
			return;
		}
		if(adapterIn == null || adapterIn.getCount() == 0){
			showToast(R.string.stalls_account_not);
			return;
		}
		
		String moneyStr = fundsTransferMoney.getText().toString();
		// 0 also stands for "nothing entered": an empty field stays 0 and is rejected below with
		// the same message used for text that is not a number.
		double money = 0;
		if(moneyStr != null && !moneyStr.equals("")){
			// Text that does not form a number makes parseDouble throw NumberFormatException,
			// which is reported like a missing amount.
			try {
				money = Double.parseDouble(moneyStr);
			} catch (NumberFormatException e) {
				showToast(R.string.funds_transfer_money_null);
				return;
			}
		}
		
		// The selected spinner positions index into the adapters to give the two chosen accounts.
		CapitalAccount capitalAccountOut = (CapitalAccount) adapterOut.getItem(accountOut.getSelectedItemPosition());
		CapitalAccount capitalAccountIn = (CapitalAccount) adapterIn.getItem(accountIn.getSelectedItemPosition());
		
		// Only zero is refused here; any other parsed value, e.g. 12.5, goes on to the next check.
		if(money == 0){
			showToast(R.string.funds_transfer_money_null);
			return;
		}
		
		// If both accounts have an equal getAccountAscription value, the transfer is refused with
		// funds_transfer_err.
		if(capitalAccountOut.getAccountAscription() == capitalAccountIn.getAccountAscription()){
			showToast(R.string.funds_transfer_err);
			return;
		}
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("outAccount", capitalAccountOut.getId() + "");
		requestParams.put("inAccount", capitalAccountIn.getId() + "");
		// The amount is sent in Double's text form, e.g. an entry of 50 becomes "50.0".
		requestParams.put("money", money + "");
		// The time is taken on the device when the form is submitted, and the remarks are always
		// sent empty.
		requestParams.put("time", TimeUtil.getNowTime());
		requestParams.put("remarks", "");
		HttpTask httpTask = new HttpTask(this, SUBMINT);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FUNDS_TRANSFER_ADD_URL, requestParams);
	}
	
	@Override
	public void taskStart(int taskId) {
		switch (taskId) {
		case LOADING:
			showLoadingDialog(R.string.loading);
			break;
		case SUBMINT:
			showLoadingDialog(R.string.submit_loading);
			break;
		}
	}
	
	@Override
	public void taskSuccessful(String result, int taskId) {
		// taskStart opened a loading dialog for both tasks, so both branches close it before
		// handling the reply.
		switch (taskId) {
		case LOADING:
			hideLoadingDialog();
			loadingSuccessful(result);
			break;
		case SUBMINT:
			hideLoadingDialog();
			submitSuccessful(result);
			break;
		}
	}
	
	@Override
	public void taskFailed(int taskId) {
		switch (taskId) {
		case LOADING:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case SUBMINT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}
	
	public void loadingSuccessful(String result){
		JsonObject returnData = new JsonParser().parse(result).getAsJsonObject();
		int code = returnData.get("code").getAsInt();
		if(code == 200){
			Gson gson = new Gson();
			// One list backs both adapters, so the same accounts appear in both spinners.
			List<CapitalAccount> capitalAccering = gson.fromJson(returnData.get("data").getAsJsonArray(), new TypeToken<List<CapitalAccount>>() {}.getType());
			adapterOut = new AccountSpinnerAdapter(this, capitalAccering);
			adapterIn = new AccountSpinnerAdapter(this, capitalAccering);
			accountOut.setAdapter(adapterOut);
			accountIn.setAdapter(adapterIn);
		}else if(code == 201){
			restartLogin();
		}
	}
	
	public void submitSuccessful(String result){
		JsonObject returnData = new JsonParser().parse(result).getAsJsonObject();
		int code = returnData.get("code").getAsInt();
		if(code == 200){
			// Result code 1 is what makes FundsTransferActivity.onActivityResult reload the list.
			setResult(1);
			finish();
		}else if(code == 201){
			restartLogin();
		}else if(code == 211){
			showToast(R.string.data_err);
		}
	}
}
