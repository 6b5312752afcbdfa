/*
 * Loads the arrears of each customer of one stallsOwner and lays them out in a grid. init posts
 * the owner id, taskSuccessful parses the customer list, and initLayout adds one cell per customer
 * sized to an equal share of the screen width. The print button passes the owner and the current
 * list to Request.printDebt.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnerCustomerArrearsActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {
	/**
	 * Grid whose column count, set by the layout, decides each cell's width.
	 */
	private GridLayout arrearsList;
	// 供应商
	private StallsOwner stallsOwner;
	// 客户欠款列表
	private List<StallsCustomer> customers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_customer_arrears);
		// Expects a StallsOwner extra named "stallsOwner"; init reads its id.
		stallsOwner = (StallsOwner) this.getIntent().getSerializableExtra(
				"stallsOwner");
		Button rightBn = (Button) findViewById(R.id.right_bn);
		rightBn.setText(R.string.wholesale_print_bn);
		rightBn.setOnClickListener(this);
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.info_arrears);
		arrearsList = (GridLayout) findViewById(R.id.customer_arrears_list);
		// 获取供应商欠款
		init();
	}

	private void init() {
		Map<String, String> map = new HashMap<String, String>();
		// 供应商id
		map.put("stallsOwnerId", stallsOwner.getId() + "");
		// Made without a task id, and the callbacks ignore requestID because this is the only
		// request.
		HttpTask task = new HttpTask(this);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.OWNER_ARREARS_INFO_URL, map);
	}

	private void initLayout() {
		LayoutInflater inflater = getLayoutInflater();
		int col = arrearsList.getColumnCount();
		// Width of each cell = display width / column count; e.g. 1080 px over 3 columns gives
		// 360.
		int w = getWindowManager().getDefaultDisplay().getWidth() / col;
		arrearsList.removeAllViews();
		// customers must be set here; initLayout is only called after a code 200 reply has been
		// parsed.
		for (int i = 0; i < customers.size(); i++) {
			View view = inflater.inflate(R.layout.owner_customer_arrears, null);
			TextView customer = (TextView) view.findViewById(R.id.customer);
			TextView money = (TextView) view.findViewById(R.id.money);
			customer.setText(customers.get(i).getNickName());
			money.setText(ArithUtil.subZeroAndDot(customers.get(i).getMoney()+"")+getText(R.string.yuan));
			arrearsList.addView(view);
			// The layout params are read after addView, because GridLayout gives the child
			// GridLayout.LayoutParams when it is added.
			GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
			// 每列等分屏幕宽度
			params.width = w;
			view.setLayoutParams(params);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 按键控制
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:// 返回键
			finish();
			break;
		// Prints the list as last loaded; if pressed before the reply arrives, customers is still
		// null when passed.
		case R.id.right_bn:// 打印
			try {
				// 打印欠款
				Request.printDebt(this, stallsOwner,customers);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * No loading dialog is shown, and taskFailed does nothing, so a network failure just leaves
	 * the grid empty.
	 */
	@Override
	public void taskStart(int requestID) {

	}

	@Override
	public void taskSuccessful(String s, int requestID) {
		JsonParser parser = new JsonParser();
		JsonObject json = parser.parse(s).getAsJsonObject();
		int code = json.get("code").getAsInt();
		// Code 200 rebuilds the grid and 201 sends the user back to login; other codes are
		// ignored.
		if (code == 200) {
			Gson gson = new Gson();
			customers = gson.fromJson(json.get("data").getAsJsonArray(),
					new TypeToken<List<StallsCustomer>>() {
					}.getType());
			// 初始化layout
			initLayout();
		} else if (code == 201) {
			restartLogin();
		}
	}

	@Override
	public void taskFailed(int requestID) {

	}
}
