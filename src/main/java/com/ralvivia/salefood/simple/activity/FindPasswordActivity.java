/*
 * Resets a forgotten password: the user requests an SMS verification code for a phone number, then
 * submits phone, code and new password to the server. getCode asks the SMS SDK for the code and
 * starts TimeThread, whose messages to handler count the resend label down from count and then
 * restore it. The SDK's afterEvent callbacks are also posted to handler, which shows a toast on a
 * sent code. submit checks the inputs in order and posts them through HttpTask, whose reply is
 * read in taskSuccessful.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.PhoneNumUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseActivity implements
		OnClickListener, HttpTaskHandler {
	
	private EditText phoneNum, codeNum, password, cofingpassword;
	
	private TextView getCodeText;
	
	/**
	 * Seconds left on the resend countdown, shared by TimeThread, which decrements it, and
	 * handler, which shows it and resets it to 60.
	 */
	private int count = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.find_password_title);
		phoneNum = (EditText) findViewById(R.id.phone_num);
		codeNum = (EditText) findViewById(R.id.code_num);
		password = (EditText) findViewById(R.id.password);
		cofingpassword = (EditText) findViewById(R.id.cofingpassword);
		findViewById(R.id.back_bn).setOnClickListener(this);
		((Button) findViewById(R.id.submit_bn)).setOnClickListener(this);
		getCodeText = (TextView) findViewById(R.id.get_code);
		getCodeText.setOnClickListener(this);
		init();
	}

	private EventHandler eh;

	/**
	 * The handler registered here is unregistered in onDestroy, so each created page registers
	 * exactly one.
	 */
	private void init() {
		// 初始化短信验证码SDK
		SMSSDK.initSDK(FindPasswordActivity.this, PhoneNumUtil.APP_KEY,PhoneNumUtil.APP_SECRET);
		eh = new EventHandler() {

			// SDK events are forwarded as messages so the toast runs on the handler's thread, the
			// main thread that built this activity.
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
	}

	@Override
	protected void onDestroy() {
		SMSSDK.unregisterEventHandler(eh);
		super.onDestroy();
	}

	/**
	 * what -1 is a countdown tick and -2 its end; SDK event messages leave what at 0 and carry
	 * event and result in arg1 and arg2.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				getCodeText.setText(getResources().getString(R.string.resend)+ count);
				return;
			} else if (msg.what == -2) {
				getCodeText.setText(R.string.get_code);
				getCodeText.setClickable(true);
				count = 60;
				return;
			}
			int event = msg.arg1;
			int result = msg.arg2;
			// Only result -1 with event 2 shows a toast; every other event or result is ignored.
			if (result == -1) {
				if (event == 2) {// 获取验证码成功
					showOkToast(R.string.send_code_success);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.get_code:
			getCode();
			break;

		case R.id.submit_bn:
			submit();
			break;
		}
	}
	
	private void submit(){
		String password = this.password.getText().toString();
		String cofig = cofingpassword.getText().toString();
		String phone = phoneNum.getText().toString();
		String code = codeNum.getText().toString();
		// Checks run in this order and the first failure shows its toast and stops; e.g. a
		// five-character password such as "abc12" fails the length check after phone and code
		// pass.
		if (phone == null || phone.equals("")) {
			showToast(R.string.phone_null);
			return;
		}
		if(!PhoneNumUtil.judgePhoneNums(phone)){
			showToast(R.string.phone_err);
			return;
		}
		if (code == null || code.equals("")) {
			showToast(R.string.code_null);
			return;
		}
		if (password == null || password.equals("")) {
			showToast(R.string.new_password_null);
			return;
		}
		if (password.length() < 6) {
			showToast(R.string.new_password_err);
			return;
		}
		if (!password.equals(cofig)) {
			showToast(R.string.password_not);
			return;
		}
		
		Map<String,String>params=new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", password);
		params.put("verificationCode", code);
		// No task id, token or role is set, which is why the callbacks here never branch on the
		// id.
		HttpTask findPwd=new HttpTask(this);
		findPwd.setTaskHandler(this);
		findPwd.execute(UrlUtil.FIND_PASSWORD_URL,params);
	}

	private void getCode() {
		String num = phoneNum.getText().toString();
		if(!PhoneNumUtil.judgePhoneNums(num)){
			showToast(R.string.phone_err);
			return;
		}
		// The country code is fixed at "86".
		SMSSDK.getVerificationCode("86", num);// 发送验证码
		// The label stays unclickable until the -2 message at the end of the countdown makes it
		// clickable again.
		getCodeText.setClickable(false);
		getCodeText.setText(getResources().getString(R.string.resend)+ count);
		updateGetCodeThread = new TimeThread();
		updateGetCodeThread.start();
	}

	private TimeThread updateGetCodeThread = null;

	/**
	 * Sends a tick, sleeps one second, then decrements: starting at 60 the label shows 60 through
	 * 1, then the -2 message resets it.
	 */
	class TimeThread extends Thread {

		public void run() {
			while (count > 0) {// 倒计时
				handler.sendEmptyMessage(-1);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count--;
			}
			handler.sendEmptyMessage(-2);
		}
	}

	@Override
	public void taskStart(int arg0) {
		showLoadingDialog(R.string.submit_loading);
	}

	@Override
	public void taskSuccessful(String arg0, int arg1) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject json =  parser.parse(arg0).getAsJsonObject();
		int code = json.get("code").getAsInt();
		if (code==200) {
			showOkToast(R.string.submit_success);
			finish();
		}else if (code==201) {
			showToast(R.string.verify_fail);
		}
	}

	@Override
	public void taskFailed(int arg0) {
		hideLoadingDialog();
		showToast(R.string.net_err);
	}
}
