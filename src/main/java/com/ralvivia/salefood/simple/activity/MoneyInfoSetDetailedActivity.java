/*
 * Lists the other-payment records for the date range in the intent extras, with a totals footer
 * and a spinner that filters rows by payment name. onCreate starts one HttpTask tagged LOADING. On
 * code 200, initSuccessful stores the records in datas and calls the no-argument updateList, which
 * draws every row and fills the spinner's types list. Choosing a spinner entry redraws the table
 * through updateList(String), which reads the same datas and totals only the rows it shows.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.OtherPaymentTypeSpinnerAdapter;
import com.ralvivia.salefood.simple.model.MoneyInfoOther;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyInfoSetDetailedActivity extends BaseActivity implements OnClickListener, HttpTaskHandler {
	/**
	 * The only task number; taskSuccessful ignores any other tag.
	 */
	private static final int LOADING = 1;
	/**
	 * Null until the first code 200 reply; both updateList methods read it without a check.
	 */
	private List<MoneyInfoOther> datas;
	private Spinner otherPaymentType;
	private TableLayout list;
	private String startTime, endTime;
	/**
	 * Spinner entries: index 0 is the all label and the rest are payment names. The selection
	 * listener indexes into this same list, so it must match what the adapter was given. It is
	 * created in onCreate before the request, so clear() never meets null.
	 */
	private List<String> types;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_info_set_detailed);
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		((TextView) findViewById(R.id.title_text)).setText(R.string.money_info_set_detailed_title);
		findViewById(R.id.back_bn).setOnClickListener(this);
		otherPaymentType = (Spinner) findViewById(R.id.other_payment_type);
		types = new ArrayList<String>();
		list = (TableLayout) findViewById(R.id.list);
		init();
	}

	private void init() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		HttpTask task = new HttpTask(this, LOADING);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.MONEY_INFO_SELECT_SET_URL, params);
	}

	// Shows only rows whose name matches type; an empty type shows all rows
	private void updateList(String type) {
		list.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		View head = inflater.inflate(R.layout.money_info_other_head, null);
		list.addView(head);
		double moneyHj = 0;
		for (int i = 0; i < datas.size(); i++) {
			// Rows are matched by name, not by type, because the spinner holds names; for example,
			// with type "Rent" only rows named "Rent" are drawn and added to moneyHj.
			if (type.equals("") || datas.get(i).getName().equals(type)) {
				MoneyInfoOther other = datas.get(i);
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
				list.addView(item);
			}
		}
		View bottom = inflater.inflate(R.layout.money_info_other_bottom, null);
		TextView money = (TextView) bottom.findViewById(R.id.other_money);
		money.setText(ArithUtil.subZeroAndDot(moneyHj + ""));
		list.addView(bottom);
	}

	private void updateList() {
		list.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		View head = inflater.inflate(R.layout.money_info_other_head, null);
		list.addView(head);
		// payment type -> name, so each type appears once in the spinner
		Map<String, String> nTs = new HashMap<String, String>();
		double moneyHj = 0;
		for (int i = 0; i < datas.size(); i++) {
			MoneyInfoOther other = datas.get(i);
			// A later record with the same type overwrites the earlier name, and two types that
			// share one name put that name in the spinner twice.
			nTs.put(other.getType(), other.getName());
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
			list.addView(item);
		}
		types.clear();
		types.add(getText(R.string.other_payment_type_all).toString());
		// HashMap gives no defined order for its values, so the spinner order can differ from the
		// record order.
		for (String value : nTs.values()) {
			types.add(value);
		}
		View bottom = inflater.inflate(R.layout.money_info_other_bottom, null);
		TextView money = (TextView) bottom.findViewById(R.id.other_money);
		money.setText(ArithUtil.subZeroAndDot(moneyHj + ""));
		list.addView(bottom);
		OtherPaymentTypeSpinnerAdapter adapter = new OtherPaymentTypeSpinnerAdapter(this, types);
		otherPaymentType.setAdapter(adapter);
		otherPaymentType.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position 0 is the all label, which maps to the empty filter that shows every
				// row.
				if (arg2 == 0) {
					updateList("");
				} else {
					updateList(types.get(arg2));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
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
		if (taskNumber == LOADING) {
			initSuccessful(resultStr);
		}
	}

	/**
	 * Code 200 replaces datas and redraws the table and the spinner; 201 returns to login; any
	 * other code changes nothing.
	 */
	private void initSuccessful(String resultStr) {
		JsonObject result = new JsonParser().parse(resultStr).getAsJsonObject();
		int code = result.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			JsonArray array = result.get("data").getAsJsonArray();
			datas = gson.fromJson(array, new TypeToken<List<MoneyInfoOther>>() {}.getType());
			updateList();
		} else if (code == 201) {
			restartLogin();
		}
	}

	@Override
	public void taskStart(int taskNumber) {
	}
}
