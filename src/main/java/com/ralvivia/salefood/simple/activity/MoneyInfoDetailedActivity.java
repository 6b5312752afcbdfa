/*
 * Shows a money breakdown for the time range passed in the intent extras startTime and endTime,
 * split across three tables: trains, self-support and other payments. onCreate sets up a
 * three-item ToolBarView that switches which content block is visible, then starts three HttpTask
 * requests, each tagged with one of the loading constants. taskSuccessful routes each reply by
 * that tag to its parser. On code 200 the parser replaces the matching list field and rebuilds its
 * table as a header, one row per record and a footer of column totals. Code 201 sends the user
 * back to login through restartLogin.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.MoneyInfoOther;
import com.ralvivia.salefood.simple.model.MoneyInfoSelfSupport;
import com.ralvivia.salefood.simple.model.MoneyInfoTrain;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.ToolBarView;
import com.ralvivia.salefood.simple.view.ToolBarView.OnChangedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyInfoDetailedActivity extends BaseActivity implements
		OnClickListener, HttpTaskHandler {
	/**
	 * Task numbers given to HttpTask and handed back in taskSuccessful; they must stay distinct,
	 * or a reply would be parsed as the wrong record type.
	 */
	private static final int TRAIN_LOADING = 1;
	private static final int OTHER_LOADING = 2;
	private static final int SELF_SUPPORT_LOADING = 3;
	private ToolBarView toolBar;
	private LinearLayout trainContent, otherContent, selfSupportContent;
	private TableLayout trainList, otherList, selfSupportList;
	private String startTime, endTime;
	/**
	 * Each list is null until its request succeeds with code 200. Its update method reads it
	 * without a null check, so that method must only run after the list is assigned. Row click
	 * handlers also read these lists at the moment of the tap.
	 */
	private List<MoneyInfoTrain> trains;
	private List<MoneyInfoOther> others;
	private List<MoneyInfoSelfSupport> selfSupports;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_info_detailed);
		((TextView) findViewById(R.id.title_text)).setText(R.string.money_info_detailed_title);
		// Both bounds go unchanged into the parameters of all three requests; a missing extra
		// becomes null in the map.
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		findViewById(R.id.back_bn).setOnClickListener(this);
		trainContent = (LinearLayout) findViewById(R.id.train_content);
		otherContent = (LinearLayout) findViewById(R.id.other_content);
		selfSupportContent = (LinearLayout) findViewById(R.id.self_support_content);
		trainList = (TableLayout) findViewById(R.id.train_list);
		otherList = (TableLayout) findViewById(R.id.other_list);
		selfSupportList = (TableLayout) findViewById(R.id.self_support_list);
		toolBar = (ToolBarView) findViewById(R.id.tool_bar);
		// The tab labels come from a string array, and the listener below treats index 0 as
		// trains, 1 as self-support and 2 as other, so the array order must match. Any other index
		// leaves visibility unchanged.
		String[] items = getResources().getStringArray(
				R.array.money_info_detailed_items);
		toolBar.addItem(items);
		toolBar.setOnChangedListener(new OnChangedListener() {

			@Override
			public void onChanged(int index) {
				if (index == 0) {
					trainContent.setVisibility(View.VISIBLE);
					selfSupportContent.setVisibility(View.GONE);
					otherContent.setVisibility(View.GONE);
				} else if (index == 1) {
					trainContent.setVisibility(View.GONE);
					selfSupportContent.setVisibility(View.VISIBLE);
					otherContent.setVisibility(View.GONE);
				} else if (index == 2) {
					trainContent.setVisibility(View.GONE);
					selfSupportContent.setVisibility(View.GONE);
					otherContent.setVisibility(View.VISIBLE);
				}
			}
		});
		// Selects the first tab, which the listener maps to the train block.
		toolBar.setCurrentItem(0);
		// The three requests share the same parameters and token; their replies are told apart
		// only by task number, not by the order in which they arrive.
		initTrain();
		initOther();
		initSelfSupport();
	}

	/**
	 * Requests self-support records for the range, with the stored user token and the role
	 * "simple"; the reply reaches taskSuccessful tagged SELF_SUPPORT_LOADING.
	 */
	private void initSelfSupport() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		HttpTask task = new HttpTask(this, SELF_SUPPORT_LOADING);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.MONEY_INFO_SELEC_SELF_SUPPORT_URL, params);
	}

	/**
	 * Same request shape as initSelfSupport, sent to the train endpoint and tagged TRAIN_LOADING.
	 */
	private void initTrain() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		HttpTask task = new HttpTask(this, TRAIN_LOADING);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.MONEY_INFO_SELEC_TRAIN_URL, params);
	}

	/**
	 * Same request shape again, sent to the other-payments endpoint and tagged OTHER_LOADING.
	 */
	private void initOther() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		HttpTask task = new HttpTask(this, OTHER_LOADING);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.MONEY_INFO_SELEC_OTHER_URL, params);
	}

	/**
	 * Rebuilds the train table from trains. Removing all views first keeps a repeated load from
	 * stacking duplicate rows; then the header, one row per train and a totals footer are added in
	 * that order. An empty list yields only the header and a footer built from the zero starting
	 * totals.
	 */
	private void updateTrainList() {
		trainList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		View head = inflater.inflate(R.layout.money_info_train_head, null);
		trainList.addView(head);
		// Running column totals, each built through ArithUtil.add with 2 as its last argument.
		double agentCostHj = 0, weighMoneyHj = 0, packageMoneyHj = 0, totalMoneyHj = 0;
		for (int i = 0; i < trains.size(); i++) {
			// Copied into a final local so the click listener below can capture the row position.
			final int index = i;
			MoneyInfoTrain train = trains.get(i);
			agentCostHj = ArithUtil.add(agentCostHj, train.getAgentCost(), 2);
			weighMoneyHj = ArithUtil.add(weighMoneyHj, train.getWeighMoney(), 2);
			packageMoneyHj = ArithUtil.add(packageMoneyHj, train.getPackageMoney(), 2);
			// The row total is agent cost plus package money plus weigh money; for example, 10.5,
			// 2 and 3.25 give 15.75. This row total, not the column sums, is what feeds
			// totalMoneyHj.
			double totalMoney = ArithUtil.add(train.getAgentCost(),
					ArithUtil.add(train.getPackageMoney(), train.getWeighMoney(), 2), 2);
			totalMoneyHj = ArithUtil.add(totalMoneyHj, totalMoney, 2);
			View item = inflater.inflate(R.layout.money_info_train_item, null);
			TextView trainNumTV = (TextView) item.findViewById(R.id.train_num);
			TextView agentCostTV = (TextView) item.findViewById(R.id.agent_cost);
			TextView weighMoneyTV = (TextView) item.findViewById(R.id.weigh_money);
			TextView packageMoneyTV = (TextView) item.findViewById(R.id.package_money);
			TextView totalMoneyTV = (TextView) item.findViewById(R.id.total_money);
			// The row label is the owner name followed by the train number formatted into the
			// trian_num_explain string.
			trainNumTV.setText(train.getOwnerName()
					+ String.format(getText(R.string.trian_num_explain).toString(), train.getTrainNum()));
			agentCostTV.setText(ArithUtil.subZeroAndDot(train.getAgentCost() + ""));
			weighMoneyTV.setText(ArithUtil.subZeroAndDot(train.getWeighMoney() + ""));
			packageMoneyTV.setText(ArithUtil.subZeroAndDot(train.getPackageMoney() + ""));
			totalMoneyTV.setText(ArithUtil.subZeroAndDot(totalMoney + ""));
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only states 2 and 3 open a detail screen, the Sell and Finish train info
					// activities respectively, each given the record id as trainId; any other
					// state makes the tap do nothing.
					if (trains.get(index).getState() == 2) {
						Intent intent = new Intent();
						intent.setClass(MoneyInfoDetailedActivity.this, SellTrainInfoActivity.class);
						intent.putExtra("trainId", trains.get(index).getId());
						startActivity(intent);
					} else if (trains.get(index).getState() == 3) {
						Intent intent = new Intent();
						intent.setClass(MoneyInfoDetailedActivity.this, FinishTrainInfoActivity.class);
						intent.putExtra("trainId", trains.get(index).getId());
						startActivity(intent);
					}
				}
			});
			trainList.addView(item);
		}
		// The footer shows the accumulated totals in the same column order as each row.
		View bottom = inflater.inflate(R.layout.money_info_train_bottom, null);
		TextView agentCostTV = (TextView) bottom.findViewById(R.id.agent_cost);
		TextView weighMoneyTV = (TextView) bottom.findViewById(R.id.weigh_money);
		TextView packageMoneyTV = (TextView) bottom.findViewById(R.id.package_money);
		TextView totalMoneyTV = (TextView) bottom.findViewById(R.id.total_money);
		agentCostTV.setText(ArithUtil.subZeroAndDot(agentCostHj + ""));
		weighMoneyTV.setText(ArithUtil.subZeroAndDot(weighMoneyHj + ""));
		packageMoneyTV.setText(ArithUtil.subZeroAndDot(packageMoneyHj + ""));
		totalMoneyTV.setText(ArithUtil.subZeroAndDot(totalMoneyHj + ""));
		trainList.addView(bottom);
	}

	/**
	 * Uses the same header, rows and footer layout as updateTrainList, but the columns are weigh
	 * money, package money and money, and the label carries no owner name.
	 */
	private void updateSelfSupportList() {
		selfSupportList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		View head = inflater.inflate(R.layout.money_info_self_support_head, null);
		selfSupportList.addView(head);
		double weighMoneyHj = 0, packageMoneyHj = 0, moneyHj = 0, totalMoneyHj = 0;
		for (int i = 0; i < selfSupports.size(); i++) {
			MoneyInfoSelfSupport selfSupport = selfSupports.get(i);
			weighMoneyHj = ArithUtil.add(weighMoneyHj, selfSupport.getWeighMoney(), 2);
			packageMoneyHj = ArithUtil.add(packageMoneyHj, selfSupport.getPackageMoney(), 2);
			moneyHj = ArithUtil.add(moneyHj, selfSupport.getMoney(), 2);
			// The row total here is weigh money plus package money plus money; the text set below
			// recomputes the same sum rather than reading this variable.
			double totalMoney = ArithUtil.add(ArithUtil.add(selfSupport.getWeighMoney(),
					selfSupport.getPackageMoney(), 2), selfSupport.getMoney(), 2);
			totalMoneyHj = ArithUtil.add(totalMoneyHj, totalMoney, 2);
			View item = inflater.inflate(R.layout.money_info_self_support_item, null);
			TextView trainNumTV = (TextView) item.findViewById(R.id.train_num);
			TextView weighMoneyTV = (TextView) item.findViewById(R.id.weigh_money);
			TextView packageMoneyTV = (TextView) item.findViewById(R.id.package_money);
			TextView moneyTV = (TextView) item.findViewById(R.id.money);
			TextView totalMoneyTV = (TextView) item.findViewById(R.id.total_money);
			trainNumTV.setText(String.format(getText(R.string.trian_num_explain).toString(), selfSupport.getTrainNum()));
			weighMoneyTV.setText(ArithUtil.subZeroAndDot(selfSupport.getWeighMoney() + ""));
			packageMoneyTV.setText(ArithUtil.subZeroAndDot(selfSupport.getPackageMoney() + ""));
			moneyTV.setText(ArithUtil.subZeroAndDot(selfSupport.getMoney() + ""));
			totalMoneyTV.setText(ArithUtil.subZeroAndDot(ArithUtil.add(
					ArithUtil.add(selfSupport.getWeighMoney(), selfSupport.getPackageMoney(), 2),
					selfSupport.getMoney(), 2) + ""));
			final int index = i;
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Self-support rows open the same two train info screens by state, passing the
					// record id under the trainId key.
					if (selfSupports.get(index).getState() == 2) {
						Intent intent = new Intent();
						intent.setClass(MoneyInfoDetailedActivity.this, SellTrainInfoActivity.class);
						intent.putExtra("trainId", selfSupports.get(index).getId());
						startActivity(intent);
					} else if (selfSupports.get(index).getState() == 3) {
						Intent intent = new Intent();
						intent.setClass(MoneyInfoDetailedActivity.this, FinishTrainInfoActivity.class);
						intent.putExtra("trainId", selfSupports.get(index).getId());
						startActivity(intent);
					}
				}
			});
			selfSupportList.addView(item);
		}
		View bottom = inflater.inflate(R.layout.money_info_self_support_bottom, null);
		TextView weighMoneyTV = (TextView) bottom.findViewById(R.id.weigh_money);
		TextView packageMoneyTV = (TextView) bottom.findViewById(R.id.package_money);
		TextView moneyTV = (TextView) bottom.findViewById(R.id.money);
		TextView totalMoneyTV = (TextView) bottom.findViewById(R.id.total_money);
		weighMoneyTV.setText(ArithUtil.subZeroAndDot(weighMoneyHj + ""));
		packageMoneyTV.setText(ArithUtil.subZeroAndDot(packageMoneyHj + ""));
		moneyTV.setText(ArithUtil.subZeroAndDot(moneyHj + ""));
		totalMoneyTV.setText(ArithUtil.subZeroAndDot(totalMoneyHj + ""));
		selfSupportList.addView(bottom);
	}

	/**
	 * Other payments have no per-row total and no click action; each row shows time, name, money
	 * and remarks, and the footer holds only the money sum.
	 */
	private void updateOtherList() {
		otherList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		View head = inflater.inflate(R.layout.money_info_other_head, null);
		otherList.addView(head);
		double moneyHj = 0;
		for (int i = 0; i < others.size(); i++) {
			MoneyInfoOther other = others.get(i);
			moneyHj = ArithUtil.add(moneyHj, other.getMoney(), 2);
			View item = inflater.inflate(R.layout.money_info_other_item, null);
			TextView time = (TextView) item.findViewById(R.id.other_time);
			TextView name = (TextView) item.findViewById(R.id.other_name);
			TextView money = (TextView) item.findViewById(R.id.other_money);
			TextView remarks = (TextView) item.findViewById(R.id.other_remarks);
			time.setText(other.getTime());
			name.setText(other.getName());
			money.setText(ArithUtil.subZeroAndDot(other.getMoney() + ""));
			remarks.setText(other.getRemarks());
			otherList.addView(item);
		}
		View bottom = inflater.inflate(R.layout.money_info_other_bottom, null);
		TextView money = (TextView) bottom.findViewById(R.id.other_money);
		money.setText(ArithUtil.subZeroAndDot(moneyHj + ""));
		otherList.addView(bottom);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_bn) {
			finish();
		}
	}

	@Override
	public void taskFailed(int taskNumber) {
	}

	@Override
	public void taskSuccessful(String resultStr, int taskNumber) {
		if (taskNumber == TRAIN_LOADING) {
			initTrianSuccessful(resultStr);
		} else if (taskNumber == OTHER_LOADING) {
			initOtherSuccessful(resultStr);
		} else if (taskNumber == SELF_SUPPORT_LOADING) {
			initSelfSupportSuccessful(resultStr);
		}
	}

	/**
	 * Reads the JSON envelope. Code 200 deserializes the data array into selfSupports and redraws
	 * its table, 201 returns to login, 211 shows a data error toast, and any other code leaves the
	 * table as it was. The Gson accessors need code to be present, and data as well when the code
	 * is 200.
	 */
	private void initSelfSupportSuccessful(String resultStr) {
		JsonObject result = new JsonParser().parse(resultStr).getAsJsonObject();
		int code = result.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			JsonArray array = result.get("data").getAsJsonArray();
			selfSupports = gson.fromJson(array, new TypeToken<List<MoneyInfoSelfSupport>>() {
			}.getType());
			updateSelfSupportList();
		} else if (code == 201) {
			restartLogin();
		} else if (code == 211) {
			showToast(R.string.data_err);
		}
	}

	/**
	 * Handles the envelope the same way for other payments, except that code 211 has no branch and
	 * is ignored.
	 */
	private void initOtherSuccessful(String resultStr) {
		JsonObject result = new JsonParser().parse(resultStr).getAsJsonObject();
		int code = result.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			JsonArray array = result.get("data").getAsJsonArray();
			others = gson.fromJson(array, new TypeToken<List<MoneyInfoOther>>() {
			}.getType());
			updateOtherList();
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * Handles the envelope the same way for trains; only codes 200 and 201 are acted on.
	 */
	private void initTrianSuccessful(String resultStr) {
		JsonObject result = new JsonParser().parse(resultStr).getAsJsonObject();
		int code = result.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			JsonArray array = result.get("data").getAsJsonArray();
			trains = gson.fromJson(array, new TypeToken<List<MoneyInfoTrain>>() {
			}.getType());
			updateTrainList();
		} else if (code == 201) {
			restartLogin();
		}
	}

	@Override
	public void taskStart(int taskNumber) {
	}
}
