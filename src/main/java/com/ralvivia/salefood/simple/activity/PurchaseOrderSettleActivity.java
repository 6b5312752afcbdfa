/*
 * Lists settled purchase records for a date range as a table, with unit prices per row and a
 * totals footer. onCreate fills both date fields and calls initData, which posts the two fields'
 * text to the server. taskSuccessful parses the reply into purchaseOrderSettles and calls
 * updateList to rebuild the table. Each date pick calls initData again, so the table follows the
 * fields after each successful reply. The print button sends the field text and the last loaded
 * list to Request.printPurchaseStatistics.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.PurchaseOrderSettle;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进货单已结算界面
 * 
 */
public class PurchaseOrderSettleActivity extends BaseActivity implements View.OnClickListener,
		HttpTask.HttpTaskHandler {
	private TableLayout list;
	private TextView timeStart, timeEnd;
	/**
	 * Stays null until the first reply with code 200 arrives; printing uses whatever this holds at
	 * that moment.
	 */
	private List<PurchaseOrderSettle> purchaseOrderSettles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_order_settle);
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(getText(R.string.purchase_order_settle_title));

		Button right1Bn = (Button) findViewById(R.id.right_bn_one);
		right1Bn.setText(R.string.wholesale_print_bn);
		right1Bn.setOnClickListener(this);

		timeStart = (TextView) findViewById(R.id.second_title_text);
		timeEnd = (TextView) findViewById(R.id.second_two_title_text);
		((TextView) findViewById(R.id.text_content)).setVisibility(View.VISIBLE);
		timeEnd.setVisibility(View.VISIBLE);

		timeStart.setOnClickListener(this);
		timeEnd.setOnClickListener(this);

		// Start and end begin with the same text, taken from the first stall's settle time, so
		// getStalls() must hold at least one entry.
		timeStart.setText(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0))
				.getSettleTime()));
		timeEnd.setText(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0))
				.getSettleTime()));

		list = (TableLayout) findViewById(R.id.list);

		// Must run after both fields are filled, because initData reads its parameters from their
		// text.
		initData();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_bn://返回
			finish();
			break;
		case R.id.right_bn_one:
			// 打印进货清单
			try {
				Request.printPurchaseStatistics(this,
						timeStart.getText().toString() + "至" + timeEnd.getText().toString(),
						purchaseOrderSettles);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		case R.id.second_title_text:
			Calendar c = Calendar.getInstance();
			// The dialog opens on today's date, not on the date already shown in the field.
			new DatePickerDialog(this, 5,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp,
								int year, int month, int dayOfMonth) {
							// DatePicker months are zero-based, hence the +1; month 2, day 7 gives
							// "...-3-7", with no zero padding.
							timeStart.setText(year + "-"
									+ (month + 1) + "-"+ dayOfMonth);
							// Reloads at once with the new start; nothing checks that start comes
							// before end.
							initData();
						}
					}
					, c.get(Calendar.YEAR),
					c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH)
			).show();
			break;
		case R.id.second_two_title_text:
			Calendar c2 = Calendar.getInstance();
			new DatePickerDialog(this, 5,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp,
								int year, int month, int dayOfMonth) {
							timeEnd.setText(year + "-"
									+ (month + 1) + "-" +dayOfMonth);
							initData();
						}
					}
					, c2.get(Calendar.YEAR),
					c2.get(Calendar.MONTH),
					c2.get(Calendar.DAY_OF_MONTH)
			).show();
			break;
		}
	}

	/**
	 * 更新列表
	 */
	private void updateList() {
		// Clears the old header, rows and footer so a reload replaces the table instead of
		// appending to it.
		list.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		View head = inflater.inflate(R.layout.purchase_order_settle_head,
				null);
		list.addView(head);
		// Running totals for the footer: the count is an int sum, and the other four go through
		// ArithUtil.add with scale 2.
		int number = 0;
		double weight = 0;
		double money = 0;
		double packageMoney = 0;
		double weighMoney = 0;
		for (int i = 0; i < purchaseOrderSettles.size(); i++) {
			PurchaseOrderSettle item = purchaseOrderSettles.get(i);
			number += item.getNumber();
			weight = ArithUtil.add(weight, item.getWeight(), 2);
			money = ArithUtil.add(money, item.getMoney(), 2);
			packageMoney = ArithUtil.add(packageMoney,
					item.getPackageMoney(), 2);
			weighMoney = ArithUtil.add(weighMoney,
					item.getWeighMoney(), 2);
			View view = inflater.inflate(R.layout.purchase_order_settle_item, null);
			TextView sp= (TextView) view.findViewById(R.id.supplier);
			TextView vn = (TextView) view.findViewById(R.id.vegetables);
			TextView nb = (TextView) view.findViewById(R.id.number);
			TextView wt = (TextView) view.findViewById(R.id.weight);
			TextView mo = (TextView) view.findViewById(R.id.money);
			TextView pm = (TextView) view.findViewById(R.id.package_money);
			TextView wm = (TextView) view.findViewById(R.id.weigh_money);
			TextView wp = (TextView) view.findViewById(R.id.price_weight);
			TextView np = (TextView) view.findViewById(R.id.price_number);
			sp.setText(item.getSupplierName());
			vn.setText(item.getVegetablesName());
			nb.setText(item.getNumber() + "");
			wt.setText(ArithUtil.subZeroAndDot(item.getWeight()+""));
			mo.setText(ArithUtil.subZeroAndDot(item.getMoney()+""));
			pm.setText(ArithUtil.subZeroAndDot(item.getPackageMoney()+""));
			wm.setText(ArithUtil.subZeroAndDot(item.getWeighMoney()+""));
			// The price per weight is only computed when weight is nonzero, so div never gets a
			// zero divisor; a zero-weight row hides this cell.
			if (item.getWeight() != 0) {
				double weightPrice = ArithUtil.div(item.getMoney(), item.getWeight(), 2);
				wp.setText(String.format(getText(R.string.kg_money_unit).toString(),
						ArithUtil.subZeroAndDot(weightPrice + "")));
			}else {
				wp.setVisibility(View.GONE);
			}
			// Same guard for the price per piece, whose format also takes the vegetable's unit.
			if (item.getNumber() != 0) {
				double numberPrice = ArithUtil.div(item.getMoney(), item.getNumber(), 2);
				np.setText(String.format(getText(R.string.num_money_unit).toString(),
						ArithUtil.subZeroAndDot(numberPrice + ""), item.getVegetablesUnit()));
			} else {
				np.setVisibility(View.GONE);
			}
			list.addView(view);
		}
		// An empty list still yields the header and a footer of zeros.
		View foot = inflater.inflate(
				R.layout.purchase_order_settle_bottom, null);
		TextView nb= (TextView) foot.findViewById(R.id.number);
		TextView wt= (TextView) foot.findViewById(R.id.weight);
		TextView mo= (TextView) foot.findViewById(R.id.money);
		TextView pm= (TextView) foot.findViewById(R.id.package_money);
		TextView wm= (TextView) foot.findViewById(R.id.weigh_money);
		nb.setText(number + "");
		wt.setText(ArithUtil.subZeroAndDot(weight+""));
		mo.setText(ArithUtil.subZeroAndDot(money+""));
		pm.setText(ArithUtil.subZeroAndDot(packageMoney+""));
		wm.setText(ArithUtil.subZeroAndDot(weighMoney+""));
		list.addView(foot);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The dates are sent as the fields' raw text, whether set by getSelectDate or by the
		// picker.
		Map<String, String> params = new HashMap<String, String>();
		params.put("startTime", timeStart.getText().toString());
		params.put("endTime", timeEnd.getText().toString());
		// No task id is given, and taskSuccessful does not look at whichTask.
		HttpTask task = new HttpTask(this);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.PURCHASE_ORDER_SETTLE_BY_TIME_URL, params);
	}

	@Override
	public void taskStart(int whichTask) {
		showLoadingDialog(R.string.loading);
	}

	@Override
	public void taskSuccessful(String result, int whichTask) {
		hideLoadingDialog();
		// Code 200 replaces the list and redraws; 201 sends the user to log in again; any other
		// code leaves the table as it was, with no message.
		JsonObject obj = new JsonParser().parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			purchaseOrderSettles = gson.fromJson(obj.get("data").getAsJsonArray(),
					new TypeToken<List<PurchaseOrderSettle>>() {
					}.getType());
			updateList();
		} else if (code == 201) {
			restartLogin();
		}

	}

	@Override
	public void taskFailed(int whichTask) {
		// A failed request leaves the previous table in place.
		hideLoadingDialog();
		showToast(R.string.net_err);
	}

}
