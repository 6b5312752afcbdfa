/*
 * Adds a stall owner from a required name and an optional phone number, sending both through one
 * HttpTask. confirm validates the fields and starts the request, taskStart shows the loading
 * dialog, and taskSuccessful reads the JSON reply code. Code 200 broadcasts STALLS_OWNER_UPDATE
 * and closes, 201 calls restartLogin, 202 reports the name is taken, and 203 reports the phone is
 * taken using the number in "data".
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.PhoneNumUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 摊主 增加
 */
public class OwnerAddActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler{

	
	private View backBn;
	private EditText remarksName;
	private EditText phoneNum;
	private Button confirmBn;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_add);
		//返回按钮
		backBn=findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);		
		((TextView)findViewById(R.id.title_text)).setText(R.string.owner_add_title);		
		remarksName=(EditText) findViewById(R.id.remarks_name);	
		phoneNum=(EditText) findViewById(R.id.phone_num);
		confirmBn=(Button) findViewById(R.id.confirm_bn);
		confirmBn.setOnClickListener(this);	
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
		default:
			break;
		}
	}




	//确定
	private void confirm() {
		String phone=phoneNum.getText().toString();
		String remarks=remarksName.getText().toString();
		// The name is required; the phone is checked by PhoneNumUtil only when filled in, so an
		// empty phone passes and is sent as an empty string.
		if(remarks==null||remarks.equals("")){
			showToast(R.string.remarks_null);
		}
		else if(phone!=null&&!phone.equals("")&&!PhoneNumUtil.judgePhoneNums(phone)){
			showToast(R.string.phone_err);
		}
		else {
			Map<String, String> params=new HashMap<>();
			params.put("name", remarks);
			params.put("phone", phone);
			// Only one kind of request is made here, so the task is built without a type and the
			// handlers ignore taskType.
			HttpTask task =new HttpTask(this);
			task.setTaskHandler(this);
			task.setClientToken(UserUtil.getToken(this));
		    task.setClientRole("simple");
			task.execute(UrlUtil.STALLS_OWNER_ADD_URL,params);
		}
	}
	
	
	
	@Override
	public void taskStart(int taskType) {
		showLoadingDialog(R.string.submit_loading);
	}



	@Override
	public void taskSuccessful(String result, int taskType) {
		hideLoadingDialog();
		JsonObject jj=new JsonParser().parse(result).getAsJsonObject();
		int	code=jj.get("code").getAsInt();
		if(code==200){
			Intent intent =new Intent();
			intent.setAction(BroadcastUtil.STALLS_OWNER_UPDATE);
			sendBroadcast(intent);	
			finish();
		}
		else if(code==201){
			restartLogin();
		}
		else if(code==202){
			showToast(R.string.owner_nickname_exist);
		}
		else if(code==203){
			// For 203, "data" holds the conflicting phone, which String.format puts into the
			// prompt text.
			String phone= jj.get("data").getAsString();
			String promt=getText(R.string.owner_phone_exist_promt).toString();
			showToast(String.format(promt, phone));
		}
	}



	@Override
	public void taskFailed(int taskType) {
		// Any failure hides the loading dialog and keeps the form filled so the user can submit
		// again.
		hideLoadingDialog();
		showToast(R.string.net_err);
	}

}
