/*
 * Shows one account's entries for one day, with that day's in and out totals. The account id, time
 * and name come from the starting intent. initData sends the id and time as parameters and runs
 * again on pull-to-refresh. taskSuccessful decodes the data array, sums the entries into the two
 * total views and shows the list through a new adapter.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.CapitalAccountDayInfoAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccountDayInfo;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.CustomListView.OnRefreshListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapitalAccountDayInfoActivity extends BaseActivity implements
		OnClickListener, HttpTaskHandler {

	private LinearLayout backBn;

	private TextView timeView;
	private TextView nameView;

	private TextView getMoneyView;
	private TextView setMoneyView;

	/**
	 * Read from the "capitalAccountId" extra with -1 when it is absent, and sent as text either
	 * way, for example "-1".
	 */
	private long capitalAccountId;
	/**
	 * Taken from the intent as is and used both for display and as the request's time parameter,
	 * with no parsing here.
	 */
	private String time;
	private String name;

	private CustomListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capital_account_day_info);

		capitalAccountId = getIntent().getLongExtra("capitalAccountId", -1);
		time = getIntent().getStringExtra("time");
		name = getIntent().getStringExtra("name");

		backBn = (LinearLayout) findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.capital_account_day_info_title);

		timeView = (TextView) findViewById(R.id.time);
		nameView = (TextView) findViewById(R.id.name);
		timeView.setText(time);
		nameView.setText(name);
		
		getMoneyView = (TextView) findViewById(R.id.get_money);
		setMoneyView = (TextView) findViewById(R.id.set_money);

		listView = (CustomListView) findViewById(R.id.list);
		listView.noHaveMore();
		listView.setMoreViewVisible(View.GONE);
		listView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				initData();
			}
		});

		initData();
	}

	private void initData() {
		Map<String, String> params = new HashMap<String, String>();
		// The id is turned into text with + "" because the parameter map holds only strings.
		params.put("capitalAccountId", capitalAccountId + "");
		params.put("time", time);

		HttpTask task = new HttpTask(this);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.CAPITAL_ACCOUNT_DAY_INFO_URL, params);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		}
	}

	public void taskStart(int taskId) {
	}

	public void taskSuccessful(String apiJson, int taskId) {
		listView.onRefreshComplete();
		JsonParser parser = new JsonParser();
		JsonObject object = parser.parse(apiJson).getAsJsonObject();
		int code = object.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();

			// Here data is a JSON array of entries, not the object the account list receives.
			JsonArray data = object.get("data").getAsJsonArray();
			List<CapitalAccountDayInfo> list = gson.fromJson(data,
					new TypeToken<List<CapitalAccountDayInfo>>() {
					}.getType());

			// Both totals start at 0, so an empty array shows 0 for each and an empty list.
			double getMoney = 0;
			double setMoney = 0;
			// Each entry's in and out money is added with ArithUtil.add and 2; for example,
			// entries with 10.5 and 3 give 13.5, which becomes "13.5" before subZeroAndDot. Unlike
			// the account list, no unit is appended.
			for (int i = 0; i < list.size(); i++) {
				getMoney = ArithUtil.add(getMoney, list.get(i).getInMoney(), 2);
				setMoney = ArithUtil.add(setMoney, list.get(i).getOutMoney(), 2);
			}
			getMoneyView.setText(ArithUtil.subZeroAndDot(getMoney + ""));
			setMoneyView.setText(ArithUtil.subZeroAndDot(setMoney + ""));
			
			CapitalAccountDayInfoAdapter adapter = new CapitalAccountDayInfoAdapter(
					this, list);
			listView.setAdapter(adapter);
		} else if (code == 201) {
			restartLogin();
		}
	}

	public void taskFailed(int taskId) {
		listView.onRefreshComplete();
		// The refresh header is reset on failure too, and the previous list and totals stay on
		// screen.
		showToast(R.string.net_err);
	}

}
