/*
 * Collects a driver name and car number, checks that neither is empty, and posts them to the add
 * endpoint as a car serialized to JSON. A loading dialog stays up while the request runs. On a 200
 * reply a CAR_UPDATE broadcast makes the car list reload, and the screen then closes.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Car;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

/**
 * 添加车辆信息
 */
public class CarAddActivity extends BaseActivity implements OnClickListener, HttpTaskHandler {

	private Button confirmBn;
	private EditText driverName, carNumber;
	private LinearLayout backBn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_add);

		backBn = (LinearLayout) findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.car_add_title);

		driverName = (EditText) findViewById(R.id.driver_name);
		carNumber = (EditText) findViewById(R.id.car_number);

		confirmBn = (Button) findViewById(R.id.confirm_bn);
		confirmBn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_bn:
			confirm();
			break;
		case R.id.back_bn:
			finish();
			break;
		}
	}

	private void confirm() {
		String _driverName = driverName.getText().toString();
		String _carNumber = carNumber.getText().toString();

		// An empty field stops the submit here with a message and no request is sent; the driver
		// name is checked first, so only its message shows when both fields are empty.
		if (_driverName == null || _driverName.equals("")) {
			showToast(R.string.driver_name_null);
			return;
		}

		if (_carNumber == null || _carNumber.equals("")) {
			showToast(R.string.car_number_null);
			return;
		}

		HttpTask httpTask = new HttpTask(this, 0, 1);
		httpTask.setTaskHandler(this);
		// A fresh Car carries only the two entered fields and goes out as a JSON body rather than
		// a form map.
		Car car = new Car();
		car.setDriverName(_driverName);
		car.setCarNumber(_carNumber);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.CAR_ADD_URL, new Gson().toJson(car));
	}

	@Override
	public void taskStart(int taskId) {
		// Shown when the request from confirm starts; taskSuccessful and taskFailed both hide it.
		showLoadingDialog(R.string.submit_loading);
	}

	@Override
	public void taskSuccessful(String s, int taskId) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(s).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.CAR_UPDATE);
			sendBroadcast(intent);
			finish();
		} else if (code == 201) {
			// Code 201 forces a new login; any other code just hides the dialog and keeps the form
			// open with its input.
			restartLogin();
		}
	}

	@Override
	public void taskFailed(int taskId) {
		hideLoadingDialog();
		showToast(R.string.net_err);
	}
}
