/*
 * Collects a supplier name and an optional phone number, validates them, and posts them to the
 * server. A successful reply sends the SUPPLIER_UPDATE broadcast and closes the screen, and other
 * replies are turned into toasts.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class SupplierAddActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

	private LinearLayout backBn;
	private EditText remarksName;
	private EditText phoneNum;
	private Button confirmBn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplier_add);
		backBn = (LinearLayout)findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(R.string.supplier_add_title);
		remarksName = (EditText)findViewById(R.id.remarks_name);
		// A "name" extra pre-fills the name field; the phone field always starts empty.
		if (getIntent().getStringExtra("name") != null) {
			remarksName.setText(getIntent().getStringExtra("name"));
		}
		phoneNum = (EditText)findViewById(R.id.phone_num);
		confirmBn = (Button)findViewById(R.id.confirm_bn);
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
		}
	}
	
	/**
	 * The name is required. A phone number is optional, but a non-empty one has to pass
	 * PhoneNumUtil.judgePhoneNums. An empty phone is still sent, as an empty string.
	 */
	private void confirm() {
		String phoneNumStr = phoneNum.getText().toString();
		String remarksNameStr = remarksName.getText().toString();
		if (remarksNameStr == null || remarksNameStr.equals("")) {
			showToast(R.string.remarks_null);
			return;
		}
		if (phoneNumStr != null && !phoneNumStr.equals("")) {
			if (!PhoneNumUtil.judgePhoneNums(phoneNumStr)) {
				showToast(R.string.phone_err);
				return;
			}
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("name", remarksNameStr);
		paramsMap.put("phone", phoneNumStr);
		// No request tag is given, so the callbacks below ignore which and treat every reply as
		// this submission.
		HttpTask httpDTask = new HttpTask(this);
		httpDTask.setTaskHandler(this);
		httpDTask.setClientToken(UserUtil.getToken(SupplierAddActivity.this));
		httpDTask.setClientRole("simple");
		httpDTask.execute(UrlUtil.SUPPLIER_ADD_URL, paramsMap);
	}
	
	@Override
	public void taskStart(int which) {
		showLoadingDialog(R.string.submit_loading);
	}

	@Override
	public void taskSuccessful(String json, int which) {
		hideLoadingDialog();
		JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		// 200 notifies listeners and closes the screen, 202 shows a toast and keeps the form for
		// another try, 201 restarts login, and any other code only hides the loader.
		if (code == 200) {
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.SUPPLIER_UPDATE);
			sendBroadcast(intent);
			finish();
		} else if (code == 202) {
			showToast(R.string.supplier_nickname_exist);
		} else if (code == 201) {
			restartLogin();
		}
	}

	@Override
	public void taskFailed(int which) {
		hideLoadingDialog();
		showToast(R.string.net_err);
	}
}
