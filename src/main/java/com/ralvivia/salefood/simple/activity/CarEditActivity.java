/*
 * Edits or deletes one car passed in by the launching intent. Save checks the two text fields,
 * writes them into that car and posts it as JSON. Delete posts only the car id. Both requests
 * report to the same handler, which tells them apart by task id. On a 200 reply, either one
 * broadcasts CAR_UPDATE so the car list reloads, and then it closes the screen.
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

import java.util.HashMap;
import java.util.Map;

/**
 * 修改车辆信息
 */
public class CarEditActivity extends BaseActivity implements OnClickListener, HttpTaskHandler {

	private Button confirmBn, rightBn;
	private EditText driverName, carNumber;
	private Car car;

	/**
	 * These are the task ids matched in taskSuccessful; remove builds its task with 1, which
	 * matches REMOVE.
	 */
	private static final int SUBMIT = 0;
	private static final int REMOVE = 1;
	private LinearLayout backBn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_edit);
		// The intent must carry a Car under "car", as CarInfoActivity supplies for the tapped row,
		// because the field reads below depend on it.
		car = (Car) getIntent().getSerializableExtra("car");
		backBn = (LinearLayout) findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);

		rightBn = (Button) findViewById(R.id.right_bn);
		rightBn.setText(R.string.delete);
		rightBn.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.car_edit_title);

		driverName = (EditText) findViewById(R.id.driver_name);
		carNumber = (EditText) findViewById(R.id.car_number);

		driverName.setText(car.getDriverName());
		carNumber.setText(car.getCarNumber());

		confirmBn = (Button) findViewById(R.id.confirm_bn);
		confirmBn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_bn:
			confirm();
			break;
		case R.id.right_bn:
			remove();
			break;
		case R.id.back_bn:
			finish();
			break;
		}
	}

	/**
	 * Deletes at once with no confirmation prompt, sending the id as the only form field.
	 */
	private void remove() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("carId", car.getId() + "");
		HttpTask httpTask = new HttpTask(this, 1);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.CAR_REMOVE_URL, data);
	}

	private void confirm() {
		String _driverName = driverName.getText().toString();
		String _carNumber = carNumber.getText().toString();

		// An empty field stops the submit with a message; the driver name is checked first.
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
		// The car from the intent is changed in place before it is sent, so the request keeps its
		// id along with the new values.
		car.setDriverName(_driverName);
		car.setCarNumber(_carNumber);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.CAR_EDIT_URL, new Gson().toJson(car));
	}

	@Override
	public void taskStart(int taskId) {
		// Runs for both save and delete, so a delete also shows the submit message.
		showLoadingDialog(R.string.submit_loading);
	}

	@Override
	public void taskSuccessful(String s, int taskId) {
		// Each branch hides the loading dialog itself before reading the reply code.
		switch (taskId) {
		case SUBMIT:
			submitSuccessful(s);
			break;
		case REMOVE:
			removeSuccessful(s);
			break;
		}
	}

	@Override
	public void taskFailed(int taskId) {
		hideLoadingDialog();
		showToast(R.string.net_err);
	}

	private void removeSuccessful(String s) {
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
			// Code 201 forces a new login; any other code leaves the screen open with no message.
			restartLogin();
		}
	}

	private void submitSuccessful(String s) {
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
			restartLogin();
		}
	}
}
