/*
 * Records an other-income entry: the user picks a funds account in a spinner, an income type in a
 * searchable dialog, enters an amount and remarks, and posts them. Three HttpTask requests share
 * one handler and are told apart by LOADING_TYPE, LOADING_ACCOUNT and SUBMIT. Accounts load when
 * the screen opens, types load on the first tap of the type row and then open the dialog, and
 * submit sends the form. Each reply is JSON whose code 200 means success and 201 calls
 * restartLogin. A successful submit broadcasts OTHER_RECEIVABLES_UPDATE and closes the screen.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.AccountSpinnerAdapter;
import com.ralvivia.salefood.simple.adapter.OthersMoneyChoiceItemAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.model.OtherReceivablesType;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其它进账 添加界面
 */
public class OtherCollectionAddActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler{
	
	private static final int LOADING_TYPE=0;//加载其它进账类型列表
	private static final int LOADING_ACCOUNT=1;//加载资金账户集合
	private static final int SUBMIT=2;//提交
	private View backBn;
	private View collectionItemLayout;
	private TextView collectionItemEdit;
	private Spinner fundsAccount;
	private EditText amountReceived;
	private EditText remarksText;
	private Button confirmBn;
	
	/**
	 * Null until the account request returns 200; spinner positions index into it because the
	 * spinner adapter is built from this same list.
	 */
	private List<CapitalAccount> capitalAccounts;
	/**
	 * Null until the type request returns 200; while null, a tap on the type row fetches the list
	 * instead of opening the dialog.
	 */
	private List<OtherReceivablesType> otherReceivablesTypes;
	/**
	 * Type picked in the dialog; while null, submit refuses to send.
	 */
	private OtherReceivablesType changeOtherType;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_collection_add);
		
		((TextView)findViewById(R.id.title_text)).setText(R.string.other_collection_title);
		//返回按钮
		backBn=findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		collectionItemLayout=findViewById(R.id.other_collection_item_layout);
		collectionItemLayout.setOnClickListener(this);
		collectionItemEdit=(TextView) findViewById(R.id.other_collection_item);
		//资金账户选择框
		fundsAccount=(Spinner) findViewById(R.id.funds_account);
		//收到金额
		amountReceived=(EditText) findViewById(R.id.amount_received);
		//备注
		remarksText=(EditText) findViewById(R.id.remarks);
		confirmBn=(Button) findViewById(R.id.submit_bn);
		confirmBn.setOnClickListener(this);
		//初始化资金账户
		initAccounts();
	}

	
	
	
	
	//初始化资金账户
	private void initAccounts() {
		// The task type given here is what taskStart, taskSuccessful and taskFailed switch on;
		// each request carries the user's token and the "simple" role.
		HttpTask task =new HttpTask(this, LOADING_ACCOUNT);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
	    task.setClientRole("simple");
		task.execute(UrlUtil.FIND_CAPITAL_ACCOUNT_URL);
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.other_collection_item_layout:
			// A failed or non-200 type load leaves the list null, so the next tap simply retries
			// the fetch.
			if(otherReceivablesTypes==null){
				initTypes();
			}
			else{
				changeTypes();		
			}
			break;
		case R.id.submit_bn:
			submit();
			break;
		default:
			break;
		}
	}

	

	//提交
	private void submit() {
		// capitalAccounts is set only after the account request succeeds, and an empty list leaves
		// no selection, so submitting stops here until an account can be chosen.
		int position=fundsAccount.getSelectedItemPosition();
		if(capitalAccounts==null||position<0||position>=capitalAccounts.size()){
			showToast(R.string.data_err);
			return;
		}
		CapitalAccount capitalAccount= capitalAccounts.get(position);
		String money=amountReceived.getText().toString();
		String remarks= remarksText.getText().toString();
		double doubleMoney;
		// Empty text or a lone "." becomes 0.0, which the amount check below then rejects.
		if(!money.equals("")&&!money.equals(".")){
			doubleMoney=Double.parseDouble(money);
		}
		else {
			doubleMoney=0.0;
		}
		// Checks run in order account, type, amount, and each failure shows its own toast and
		// stops without sending.
		if(changeOtherType==null){
			showToast(R.string.other_receivables_type_err);
			return;
		}
		if(doubleMoney<=0){
			showToast(R.string.other_receivables_money_err);
			return;
		}
		Map<String, String> params=new HashMap<>();
		params.put("accountId", capitalAccount.getId()+"");
		params.put("typeId",changeOtherType.getId()+"");
		// Sent as Java's double text, so 100 becomes "100.0" and 12.5 becomes "12.5"; time is
		// taken when submit is pressed.
		params.put("money",doubleMoney+"");
		params.put("time",TimeUtil.getNowTime());
		params.put("remarks", remarks);
		HttpTask task =new HttpTask(this, SUBMIT);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
	    task.setClientRole("simple");
		task.execute(UrlUtil.OTHER_RECEIVABLES_ADD_URL,params);
	}





	//初始化进账类型列表
	private void initTypes() {
		HttpTask task =new HttpTask(this, LOADING_TYPE);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
	    task.setClientRole("simple");
		task.execute(UrlUtil.OTHER_RECEIVABLES_TYPE_URL);	
	}
	
	
	
	
	//修改其它金额类型
	private void changeTypes() {
		CustomListDialog dialog = new CustomListDialog(this);
		dialog.setRightHide();
		dialog.searchHint(R.string.search_item);
		dialog.setAdapter(new OthersMoneyChoiceItemAdapter(this, otherReceivablesTypes));
		dialog.setDialogListener(new CustomListDialog.DialogListener() {
			
			@Override
			public void searchChange(CustomListDialog thisDialog,
					String inputText) {
				// Each search filters the full loaded list again, not the previous result;
				// contains is case-sensitive and an empty input matches every type.
				List<OtherReceivablesType> list =new ArrayList<>();
				for(int i=0;i<otherReceivablesTypes.size();i++){
					if(otherReceivablesTypes.get(i).getName().contains(inputText)){
						list.add(otherReceivablesTypes.get(i));
					}
				}
				thisDialog.setAdapter(new OthersMoneyChoiceItemAdapter(OtherCollectionAddActivity.this, list));	
			}
			
			@Override
			public void onRightClick(CustomListDialog thisDialog) {
				
			}
			
			@Override
			public void onItemClick(CustomListDialog thisDialog, Object obj) {
				// The object handed back is the list item the adapter showed, so it carries the id
				// sent on submit.
				changeOtherType = (OtherReceivablesType) obj;
				collectionItemEdit.setText(changeOtherType.getName());
				thisDialog.dismiss();
			}
		});
		dialog.show();
	}




	@Override
	public void taskStart(int taskType) {
		// Both loads share the loading message, while submit shows its own.
		switch(taskType){
		case LOADING_TYPE:
			showLoadingDialog(R.string.loading);
			break;
		case LOADING_ACCOUNT:
			showLoadingDialog(R.string.loading);
			break;	
		case SUBMIT:
			showLoadingDialog(R.string.submit_loading);
			break;
		}
	}




	@Override
	public void taskSuccessful(String result, int taskType) {
		switch(taskType){
		case LOADING_TYPE:
			initTypeSuccess(result);
			break;
		case LOADING_ACCOUNT:
			initAccountSuccess(result);
			break;	
		case SUBMIT:
			submitSuccess(result);
			break;
		}
	}




	@Override
	public void taskFailed(int taskType) {
		// Every failure hides the loading dialog and shows the network error without touching
		// state, so the user can retry the same action.
		switch(taskType){
		case LOADING_TYPE:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case LOADING_ACCOUNT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;	
		case SUBMIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}

	

	
	//初始化其它进账类型成功
	private void initTypeSuccess(String result) {
		hideLoadingDialog();
		// The reply must carry an integer "code"; "data" is read only on 200.
		JsonObject jj=new JsonParser().parse(result).getAsJsonObject();
		int code=jj.get("code").getAsInt();
		if(code==200){
			otherReceivablesTypes=new Gson().fromJson(jj.get("data").getAsJsonArray(), new TypeToken<List<OtherReceivablesType>>(){}.getType());
			// Opening the dialog right after loading makes the first tap both fetch and show the
			// choices.
			changeTypes();				
		}
		else if(code==201){
			restartLogin();
		}
	}


	//初始化账户成功
	private void initAccountSuccess(String result) {
		hideLoadingDialog();
		JsonObject jj=new JsonParser().parse(result).getAsJsonObject();
		int code=jj.get("code").getAsInt();
		if(code==200){
			capitalAccounts=new Gson().fromJson(jj.get("data").getAsJsonArray(), new TypeToken<List<CapitalAccount>>(){}.getType());
			AccountSpinnerAdapter accountSpinnerAdapter =new AccountSpinnerAdapter(this, capitalAccounts);
			// Setting the adapter lets the spinner select its first account, which gives submit a
			// valid position when the list is not empty.
			fundsAccount.setAdapter(accountSpinnerAdapter);			
		}
		else if(code==201){
			restartLogin();
		}
	}
	
	
	
	//提交成功
	private void submitSuccess(String result) {
		hideLoadingDialog();
		JsonObject jj=new JsonParser().parse(result).getAsJsonObject();
		int code=jj.get("code").getAsInt();
		if(code==200){
			Intent intent =new Intent();
			intent.setAction(BroadcastUtil.OTHER_RECEIVABLES_UPDATE);
			sendBroadcast(intent);	
			finish();
		}
		else if(code==201){
			restartLogin();
		}
		else if(code==211){
			showToast(R.string.data_err);
		}
	}
	
	
	
}
