/*
 * Shows the user's capital accounts and the in and out money of the boss and stalls sides, all
 * loaded by one HTTP request. onCreate wires the views and calls initData, which runs again on
 * pull-to-refresh and when the add screen returns result 1. The reply arrives in taskSuccessful,
 * which rebuilds the list adapter and fills six money fields; the two totals are sums of the boss
 * and stalls figures. The top-right button opens a popup menu that leads to the add or transfer
 * screens.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.CapitalAccountAdapter;
import com.ralvivia.salefood.simple.adapter.CapitalAccountMenuAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.model.CapitalAccountDetailed;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.CustomListView.OnRefreshListener;
import com.ralvivia.salefood.simple.view.CustomPopWindow;
import com.ralvivia.salefood.simple.view.CustomPopWindow.OnSelectedListener;

import java.util.List;

public class CapitalAccountActivity extends BaseActivity implements
		OnClickListener, HttpTaskHandler {

	/**
	 * Kept as a field because onClick shows the popup menu anchored below it.
	 */
	private View addBn;

	private TextView stallsAccountGetMoney, stallsAccountSetMoney,
			bossAccountGetMoney, bossAccountSetMoney, totalGetMoney,
			totalSetMoney;

	/**
	 * Filled by a single request with no paging, so the more view is set to GONE and a refresh
	 * reloads everything.
	 */
	private CustomListView listView;
	private CapitalAccountAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capital_account);

		View backBn = findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);

		addBn = findViewById(R.id.right_bn);
		addBn.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.funds_account_title);

		stallsAccountGetMoney = (TextView) findViewById(R.id.stalls_account_get_money);
		stallsAccountSetMoney = (TextView) findViewById(R.id.stalls_account_set_money);
		bossAccountGetMoney = (TextView) findViewById(R.id.boss_account_get_money);
		bossAccountSetMoney = (TextView) findViewById(R.id.boss_account_set_money);
		totalGetMoney = (TextView) findViewById(R.id.total_get_money);
		totalSetMoney = (TextView) findViewById(R.id.total_set_money);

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

	/**
	 * Each call builds a new HttpTask with the stored token and the role "simple", and the reply
	 * comes back to taskSuccessful or taskFailed here.
	 */
	private void initData() {
		HttpTask task = new HttpTask(this);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.INIT_CAPITAL_ACCOUNT_URL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any screen returning 1 triggers a reload; here only
		// the add screen is started for a result, and it sets 1 after a successful save.
		if (resultCode == 1) {
			initData();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.right_bn:
			CapitalAccountMenuAdapter capitalAccountMenuAdapter = new CapitalAccountMenuAdapter(
					this);
			CustomPopWindow popWindow = new CustomPopWindow(this);
			popWindow.setAdapter(capitalAccountMenuAdapter);
			popWindow.setListener(new OnSelectedListener() {
				public void onSelected(Object selectedObj) {
					// 0: add an account, 1: transfer funds
					Integer selected = (Integer) selectedObj;
					if (selected == 0) {
						Intent data = new Intent();
						data.setClass(CapitalAccountActivity.this,
								CapitalAccountAddActivity.class);
						// Started for a result so that a saved account refreshes the list through
						// onActivityResult; the transfer screen below uses plain startActivity and
						// causes no reload on return.
						startActivityForResult(data, 0);
					} else if (selected == 1) {
						Intent data = new Intent();
						data.setClass(CapitalAccountActivity.this,
								FundsTransferActivity.class);
						startActivity(data);
					}
				}
			});
			popWindow.showAsDropDown(addBn);
			break;
		}

	}

	public void taskStart(int taskId) {
	}

	public void taskSuccessful(String apiJson, int taskId) {
		// Called before the code is read so the refresh header resets whatever the reply holds;
		// codes other than 200 and 201 change nothing else on screen.
		listView.onRefreshComplete();
		JsonParser parser = new JsonParser();
		JsonObject object = parser.parse(apiJson).getAsJsonObject();
		// The reply is read as an object with code and data; on 200, data must hold
		// capitalAccounts and both detailed objects, since a missing key makes get return null and
		// the next call fails.
		int code = object.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			JsonObject data = object.get("data").getAsJsonObject();

			JsonArray capitalAccounts = data.get("capitalAccounts")
					.getAsJsonArray();
			List<CapitalAccount> list = gson.fromJson(capitalAccounts,
					new TypeToken<List<CapitalAccount>>() {
					}.getType());

			adapter = new CapitalAccountAdapter(this, list);
			listView.setAdapter(adapter);

			JsonObject bossCapitalData = data.get(
					"bossCapitalAccountDetailed").getAsJsonObject();
			CapitalAccountDetailed bossDetailed = gson.fromJson(
					bossCapitalData, CapitalAccountDetailed.class);

			JsonObject stallsCapitalData = data.get(
					"stallsCapitalAccountDetailed").getAsJsonObject();
			CapitalAccountDetailed stallsDetailed = gson.fromJson(
					stallsCapitalData, CapitalAccountDetailed.class);

			// Each amount becomes text through + "", so a double such as 120.0 reaches
			// subZeroAndDot as "120.0", and the yuan unit text is appended after it.
			stallsAccountGetMoney.setText(ArithUtil.subZeroAndDot(stallsDetailed
					.getInMoney() + "") + getText(R.string.yuan));
			stallsAccountSetMoney.setText(ArithUtil.subZeroAndDot(stallsDetailed
					.getOutMoney() + "") + getText(R.string.yuan));
			bossAccountGetMoney.setText(ArithUtil.subZeroAndDot(bossDetailed
					.getInMoney() + "") + getText(R.string.yuan));
			bossAccountSetMoney.setText(ArithUtil.subZeroAndDot(bossDetailed
					.getOutMoney() + "") + getText(R.string.yuan));

			// Each total adds the stalls and boss figures with ArithUtil.add and 2; for example,
			// in money of 50.5 and 20 gives the sum 70.5, which is then formatted like the other
			// fields.
			totalGetMoney
					.setText(ArithUtil.subZeroAndDot(ArithUtil.add(
							stallsDetailed.getInMoney(),
							bossDetailed.getInMoney(), 2)
							+ "")
							+ getText(R.string.yuan));
			totalSetMoney
					.setText(ArithUtil.subZeroAndDot(ArithUtil.add(
							stallsDetailed.getOutMoney(),
							bossDetailed.getOutMoney(), 2)
							+ "")
							+ getText(R.string.yuan));
		} else if (code == 201) {
			restartLogin();
		}
	}

	public void taskFailed(int taskId) {
		// The header is reset on failure as well, so a pull-to-refresh does not stay pending, and
		// the list keeps whatever it showed before.
		listView.onRefreshComplete();
		showToast(R.string.net_err);
	}
}
