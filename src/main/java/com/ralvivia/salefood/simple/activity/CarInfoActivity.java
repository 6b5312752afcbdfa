/*
 * Lists the user's cars from one request. The list is kept current by a CAR_UPDATE receiver that
 * reloads it whenever the add or edit screens report a change. Tapping a row opens the edit screen
 * with that car, and the title's right button opens the add screen. The receiver is registered in
 * onCreate and unregistered in onDestroy, so reloads also happen while other screens sit on top of
 * this one.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.CarAdapter;
import com.ralvivia.salefood.simple.model.Car;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.util.List;

/**
 * 车辆信息
 */
public class CarInfoActivity extends BaseActivity implements OnClickListener, HttpTaskHandler {

	private Button rightBn;
	private LinearLayout backBn;
	private CustomListView list;
	/**
	 * Replaced on each successful load; row clicks index into it.
	 */
	private List<Car> cars;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_info);
		backBn = (LinearLayout) findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);

		rightBn = (Button) findViewById(R.id.right_bn);
		rightBn.setText(R.string.add);
		rightBn.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.car_info_title);

		list = (CustomListView) findViewById(R.id.list);
		// The request sends no paging data and each reply replaces the list, so the load-more
		// footer is hidden.
		list.setMoreViewVisible(View.GONE);

		// 设置列表项点击事件
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(CarInfoActivity.this, CarEditActivity.class);
				// The header count is subtracted to turn the list position into an index into
				// cars; the chosen Car travels as a serializable extra.
				intent.putExtra("car", cars.get(position - list.getHeaderViewsCount()));
				startActivity(intent);
			}
		});
		
		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastUtil.CAR_UPDATE);
		registerReceiver(myReceiver, filter);
	}

	private void init() {
		HttpTask httpTask = new HttpTask(this);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_CAR_URL);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reloads the whole list rather than patching just the changed car.
			if (action.equals(BroadcastUtil.CAR_UPDATE)) {
				init();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_bn:
			Intent intent = new Intent();
			intent.setClass(CarInfoActivity.this, CarAddActivity.class);
			startActivity(intent);
			break;
		case R.id.back_bn:
			finish();
			break;
		}
	}

	/**
	 * List loads show no loading dialog.
	 */
	@Override
	public void taskStart(int taskId) {
	}

	@Override
	public void taskSuccessful(String s, int taskId) {
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(s).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			// On 200 the data field is the car array itself, not an object wrapping it.
			JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
			cars = new Gson().fromJson(jsonArray, new TypeToken<List<Car>>() {
			}.getType());
			CarAdapter carAdapter = new CarAdapter(this, cars);
			list.setAdapter(carAdapter);
		} else if (code == 201) {
			// Code 201 forces a new login; any other code leaves the previous list in place.
			restartLogin();
		}
	}

	@Override
	public void taskFailed(int taskId) {
		// Only a message is shown; the previous list stays as it was.
		showToast(R.string.net_err);
	}
}
