/*
 * Screen for repaying part or all of a borrowing. The borrowing id, lender name and outstanding
 * amount come from the launching Intent. The outstanding amount is shown twice, and a text watcher
 * updates the remaining figure as the user types. Capital accounts are loaded in onCreate to fill
 * the spinner, and confirm posts the borrowing id, account id, amount and current time. Replies
 * are routed through the HttpTask callbacks by task id; success broadcasts BORROW_MONEY_UPDATE and
 * closes the screen.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 还款
 *
 */
public class BorrowRepaymentActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler{

	/*****************************请求码************************************/
	private static final int LOADING_ACCOUNT = 0;
	/**
	 * Request ids handed to HttpTask and returned in its callbacks to choose the handler.
	 */
	private static final int SUBMIT = 1;
	/*****************************控件************************************/
	private TextView borrower;//债权人姓名
	private TextView debtMoney;//债务总金额
	private EditText paymentMoney;//还款金额
	private TextView nonPaymentMoney;//未还金额
	private Spinner paymentAccount;//还款账户
	private Button confirmBn;//确认
	private Button cancelBn;//取消
	/***************************数据************************************/
	private List<CapitalAccount> capitalAccounts;//账号列表
	/**
	 * -1 when the Intent has no borrowId extra; the value is sent as it is.
	 */
	private long borrowId;
	private String borrowName;//债权人姓名
	/**
	 * Upper bound for a payment. It is 0 when the extra is absent, and then every positive amount
	 * is rejected as too large.
	 */
	private double noRepayment;//未还款金额

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_borrow_repayment);

		borrowId = getIntent().getLongExtra("borrowId", -1);
		borrowName = getIntent().getStringExtra("borrowName");
		noRepayment = getIntent().getDoubleExtra("noRepayment", 0);

		findViewById(R.id.back_bn).setOnClickListener(this);
		//标题-还款
		((TextView)findViewById(R.id.title_text)).setText(R.string.repayment);

		borrower = (TextView)findViewById(R.id.borrower);
		debtMoney = (TextView)findViewById(R.id.debt_money);
		paymentMoney = (EditText)findViewById(R.id.payment_money);
		nonPaymentMoney = (TextView)findViewById(R.id.non_payment_money);
		paymentAccount = (Spinner)findViewById(R.id.payment_account);
		confirmBn = (Button)findViewById(R.id.confirm_bn);
		cancelBn = (Button)findViewById(R.id.cancel_bn);
		confirmBn.setOnClickListener(this);
		cancelBn.setOnClickListener(this);

		borrower.setText(borrowName);
		// Both labels start at the full outstanding amount formatted through setting_yuan;
		// subZeroAndDot receives the double's text, for example "200.0".
		debtMoney.setText(String.format(getResources().getString(R.string.setting_yuan),ArithUtil.subZeroAndDot("" + noRepayment)));
		nonPaymentMoney.setText(String.format(getResources().getString(R.string.setting_yuan), ArithUtil.subZeroAndDot("" + noRepayment)));
		// The watcher only updates the remaining label; submit parses the field again on its own.
		paymentMoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				double money = 0;
				String moneyStr = s.toString();
				if (!moneyStr.equals("")){
					// Recomputed on every keystroke as outstanding minus entered, rounded to 2
					// places. For example, 200 - 50.5 gives 149.5. Input that does not parse, such
					// as a lone ".", counts as 0. An empty field counts as 0 and shows the full
					// amount.
					try {
						money = Double.parseDouble(s.toString());
					} catch (NumberFormatException e) {
						money = 0;
					}
				}
				// ArithUtil.sub is called with scale 2. An amount above the outstanding one is not
				// stopped here; submit refuses it.
				nonPaymentMoney.setText(String.format(getResources().getString(R.string.setting_yuan), ArithUtil.subZeroAndDot("" + ArithUtil.sub(noRepayment,money,2))));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//加载账号列表
		initAccounts();
	}

	/*****************************逻辑处理************************************/
	private void initAccounts(){
		HttpTask task = new HttpTask(this,LOADING_ACCOUNT);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		// Uses FIND_CAPITAL_ACCOUNT_URL, a different endpoint from the add screen's; the reply
		// comes back with id LOADING_ACCOUNT.
		task.execute(UrlUtil.FIND_CAPITAL_ACCOUNT_URL);
	}

	/*****************************点击事件************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_bn:
				finish();
				break;
			// Cancel and back both close the screen without sending anything.
			case R.id.cancel_bn:
				finish();
				break;
			case R.id.confirm_bn:
				submit();//提交数据
				break;
			default:
				break;
		}
	}

	/*********************************提交数据*******************************************/
	private void submit(){
		int position = paymentAccount.getSelectedItemPosition();//资金账户
		// capitalAccounts is null until the account request succeeds, so a submit before then
		// is refused.
		if (capitalAccounts == null || position < 0 || position >= capitalAccounts.size()){
			showToast(R.string.data_err);
			return;
		}
		// Spinner positions index capitalAccounts directly because the adapter wraps this list.
		CapitalAccount account = capitalAccounts.get(position);

		String moneyString = paymentMoney.getText().toString();//还款金额

		// The amount must be above 0 and at most noRepayment, so paying exactly the outstanding
		// sum passes. With 200 outstanding, 200 is sent and 200.01 shows lend_repayment_errs.
		// Empty or unparsable text counts as 0.
		double money = 0;
		if (!moneyString.equals("")){
			try {
				money = Double.parseDouble(moneyString);
			} catch (NumberFormatException e) {
				money = 0;
			}
		}
		//提交的数据完整性检查
		if (money <= 0){
			showToast(R.string.lend_repayment_err);
			return;
		}
		if (money > noRepayment){
			showToast(R.string.lend_repayment_errs);
			return;
		}
		//提交
		Map<String,String> map = new HashMap<String,String>();
		map.put("borrowId", borrowId + "");//欠款id
		map.put("accountId", account.getId() + "");//支出账户id
		// Sent as the double's text, so 50 typed is sent as "50.0".
		map.put("money", money + "");//支出金额
		map.put("time", TimeUtil.getNowTime());//发生时间
		HttpTask task = new HttpTask(this,SUBMIT);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.BORROW_REPAYMENT_ADD_URL,map);
	}

	/*****************************监视请求************************************/
	@Override
	public void taskStart(int taskId) {
		switch (taskId){
			case LOADING_ACCOUNT:
				// The overlay shown here blocks back until the matching success or failure handler
				// removes it.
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
				// A failed account load leaves capitalAccounts null, so a later confirm is refused
				// with data_err.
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
	 * 还款请求成功
	 * @param jsonData
	 */
	private void submitSuccess(String jsonData) {
		// Hidden before parsing, so the overlay goes away whatever code comes back.
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject obj =  parser.parse(jsonData).getAsJsonObject();
		// Only 200 closes the screen. 201 shows the login-expired dialog and 211 a data error
		// toast; other codes leave the form as it was for another try.
		int code = obj.get("code").getAsInt();
		if (code == 200){
			//成功，刷新数据
			Intent intent = new Intent();
			// Broadcast before finish so receivers of BORROW_MONEY_UPDATE can refresh.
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
		// On 201 the login dialog appears and the spinner stays empty; other non-200 codes change
		// nothing.
		if (code == 200){
			//获取账户列表成功
			JsonArray array = obj.get("data").getAsJsonArray();
			Gson gson = new Gson();
			// Gson builds one CapitalAccount per element of data, in the server's order.
			capitalAccounts = gson.fromJson(array,new TypeToken<List<CapitalAccount>>(){}.getType());
			AccountSpinnerAdapter accountSpinnerAdapter = new AccountSpinnerAdapter(this,capitalAccounts);
			paymentAccount.setAdapter(accountSpinnerAdapter);
		}else if (code == 201){
			//登录失效
			restartLogin();
		}
	}
}
