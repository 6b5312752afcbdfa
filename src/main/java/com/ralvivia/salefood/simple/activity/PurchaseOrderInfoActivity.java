/*
 * Shows one purchase order fetched by id and, when the incoming trainState is 2, lets the user
 * open it for editing or request its removal. load() and submit() post the id through HttpTask
 * with a LOADING or SUBMIT type. The HttpTaskHandler callbacks switch on that type to show the
 * matching dialog and route the JSON reply. A successful load stores the parsed order in
 * purchaseOrder, fills the header fields and rebuilds the goods table, and a PURCHASE_ORDER_UPDATE
 * broadcast repeats the load. A successful removal broadcasts two refresh actions and closes the
 * screen.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.PurchaseOrder;
import com.ralvivia.salefood.simple.model.PurchaseOrderVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

public class PurchaseOrderInfoActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {

	/**
	 * Request type ids handed to HttpTask and passed back to taskStart, taskSuccessful and
	 * taskFailed, which switch on them to tell a load reply from a removal reply.
	 */
	private static final int LOADING = 0;
	private static final int SUBMIT = 1;

	private long purchaseOrderId;// 采购单id
	private int trainState;// 采货单状态

	private TextView supplierEdit;// 供应商
	private TextView moneyText;
	private TextView otherEdit;
	private TextView freightEdit;

	private TextView remarksEdit;// 备注

	private TableLayout vegetablesList;

	/**
	 * Last order parsed from a successful load; it stays null until the first one arrives, and the
	 * edit button passes it as-is to the update screen.
	 */
	private PurchaseOrder purchaseOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_order_info);
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.purchase_order_info_title);
		Button rightBnOne = (Button) findViewById(R.id.right_bn_one);
		Button rightBnThree = (Button) findViewById(R.id.right_bn_three);
		// Falls back to -1 when the extra is absent, and the value is sent unchanged in both the
		// load and the removal request.
		purchaseOrderId = getIntent().getLongExtra("purchaseOrderId", -1L);
		trainState = getIntent().getIntExtra("trainState", 0);
		// Only in state 2 do the edit and remove buttons get their text and a click listener here;
		// in any other state this code attaches no listener, so onClick never sees them from this
		// setup.
		if (trainState == 2) {
			rightBnOne.setText(R.string.update_noline);
			rightBnOne.setOnClickListener(this);
			rightBnThree.setText(R.string.remove);
			rightBnThree.setOnClickListener(this);
		}
		supplierEdit = (TextView) findViewById(R.id.supplier_edit);
		moneyText = (TextView) findViewById(R.id.self_support_money);

		freightEdit = (TextView) findViewById(R.id.self_support_freight);
		otherEdit = (TextView) findViewById(R.id.self_support_other);

		vegetablesList = (TableLayout) findViewById(R.id.vegetables_list);

		remarksEdit = (TextView) findViewById(R.id.self_support_remarks);
		// The receiver is registered before the first load so that an update broadcast reloads the
		// order, and it must stay paired with the unregister in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastUtil.PURCHASE_ORDER_UPDATE);
		registerReceiver(myReceiver, filter);
		load();
	}

	private void load() {
		Map<String, String> datas = new HashMap<String, String>();
		datas.put("purchaseOrderId", purchaseOrderId + "");
		HttpTask task = new HttpTask(PurchaseOrderInfoActivity.this, LOADING);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(PurchaseOrderInfoActivity.this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_PURCHASE_ORDER_INFO_URL, datas);
	}

	/**
	 * Rebuilds the table from purchaseOrder: one inflated row per vegetables entry, followed by a
	 * totals row. Along the way it sums the piece count, the weight, the money, and the package
	 * plus weigh money. It must only run after purchaseOrder has been set.
	 */
	private void updateVegetableList() {
		// Clearing first keeps a reload triggered by the update broadcast from appending a second
		// copy of every row.
		vegetablesList.removeAllViews();
		int number = 0;
		double weight = 0;
		double money = 0;
		double otherMoney = 0;

		LayoutInflater inflater = getLayoutInflater();

		// The totals row is inflated up front but filled and added after the loop, so it always
		// ends up as the last row, even when the order has no vegetables.
		View bottomView = inflater.inflate(R.layout.sell_support_info_bottom,
				null);

		// A null vegetables list skips straight to a totals row showing zero count, weight and
		// money.
		if (purchaseOrder.getVegetables() != null) {
			for (int i = 0; i < purchaseOrder.getVegetables().size(); i++) {
				PurchaseOrderVegetables newVegetables = purchaseOrder
						.getVegetables().get(i);
				number += newVegetables.getNumber();
				weight = ArithUtil.add(weight, newVegetables.getWeight(), 2);
				money = ArithUtil.add(money, newVegetables.getMoney(), 0);
				otherMoney = ArithUtil.add(
						otherMoney,
						ArithUtil.add(newVegetables.getPackageMoney(),
								newVegetables.getWeighMoney(), 0), 0);

				View vegetablesView = inflater.inflate(
						R.layout.sell_support_info_item, null);

				TextView name = (TextView) vegetablesView.findViewById(R.id.name);
				TextView price = (TextView) vegetablesView
						.findViewById(R.id.price);
				TextView weightText = (TextView) vegetablesView
						.findViewById(R.id.weight);

				TextView otherMoneyText = (TextView) vegetablesView
						.findViewById(R.id.other_money);

				// This local shadows the moneyText field: it is the row's money cell, while the
				// field holds the order total shown in the header.
				TextView moneyText = (TextView) vegetablesView
						.findViewById(R.id.money);

				name.setText(newVegetables.getVegetablesName());

				// weightMode 0 shows the stored weight with the jian_and_kg string; any other mode
				// shows it multiplied by 2.0 with the jian_and_jin string, the same doubling used
				// for the price divisor and the total row below.
				if(purchaseOrder.getWeightMode()==0){
					weightText.setText(String
							.format(getText(R.string.jian_and_kg).toString(),
									newVegetables.getNumber() + "",
									newVegetables.getVegetablesUnit(),
									ArithUtil.subZeroAndDot(newVegetables
											.getWeight() + "")));
				}else{
					weightText.setText(String
							.format(getText(R.string.jian_and_jin).toString(),
									newVegetables.getNumber() + "",
									newVegetables.getVegetablesUnit(),
									ArithUtil.subZeroAndDot(ArithUtil.mul(
											newVegetables.getWeight(), 2.0, 2)
											+ "")));
				}

				// Mode 0 prices per unit of weight and any other mode prices per piece; each
				// branch checks its divisor for zero and shows "0" instead of dividing.
				if (newVegetables.getMode() == 0) {
					if (newVegetables.getWeight() != 0) {
						
						if(purchaseOrder.getWeightMode()==0){
							double p = ArithUtil.div(newVegetables.getMoney(),
									newVegetables.getWeight(), 2);
							price.setText(String.format(getText(
									R.string.kg_money_unit).toString(),
									ArithUtil.subZeroAndDot(p + "")));
						}else{
							// In the doubled weight mode the money is divided by the doubled
							// weight; for example, money 21 and weight 3.5 give a divisor of 7 and
							// a price of 3, where weightMode 0 would divide by 3.5 and give 6.
							double p = ArithUtil.div(newVegetables.getMoney(),
									ArithUtil.mul(newVegetables.getWeight(), 2.0, 2),
									2);
							price.setText(String.format(getText(
									R.string.jin_money_unit).toString(),
									ArithUtil.subZeroAndDot(p + "")));
						}
					} else {
						if(purchaseOrder.getWeightMode()==0){
							price.setText(String.format(
									getText(R.string.kg_money_unit).toString(), "0"));
						}else{
							price.setText(String.format(
									getText(R.string.jin_money_unit).toString(), "0"));
						}
					}
				} else {
					if (newVegetables.getNumber() != 0) {
						double p = ArithUtil.div(newVegetables.getMoney(),
								(double) newVegetables.getNumber(), 2);
						price.setText(String.format(
								getText(R.string.num_money_unit).toString(),
								ArithUtil.subZeroAndDot(p + ""),
								newVegetables.getVegetablesUnit()));
					} else {
						price.setText(String.format(
								getText(R.string.num_money_unit).toString(),
								"0", newVegetables.getVegetablesUnit()));
					}
				}

				moneyText.setText(ArithUtil.subZeroAndDot(newVegetables
						.getMoney() + ""));

				otherMoneyText
						.setText(ArithUtil.subZeroAndDot(ArithUtil.add(
								newVegetables.getPackageMoney(),
								newVegetables.getWeighMoney(), 0)
								+ ""));

				vegetablesList.addView(vegetablesView);
			}

		}

		TextView totalWeightText = (TextView) bottomView
				.findViewById(R.id.total_weight);
		TextView totalMoneyText = (TextView) bottomView
				.findViewById(R.id.total_money);
		TextView totalOtherMoneyText = (TextView) bottomView
				.findViewById(R.id.total_other_money);

		// The totals row reuses the per-row weight format, with the numbers_label string in place
		// of a vegetable unit and the summed piece count and weight as values.
		if(purchaseOrder.getWeightMode()==0){
			totalWeightText.setText(String.format(getText(R.string.jian_and_kg)
					.toString(),
					number + "",getResources().getString(R.string.numbers_label),
					ArithUtil.subZeroAndDot(weight + "")));
		}else{
			totalWeightText.setText(String.format(getText(R.string.jian_and_jin)
					.toString(),
					number + "",getResources().getString(R.string.numbers_label),
					ArithUtil.subZeroAndDot(ArithUtil.mul(weight,2.0,2) + "")));
		}

		totalMoneyText.setText(ArithUtil.subZeroAndDot(money + ""));
		totalOtherMoneyText.setText(ArithUtil.subZeroAndDot(otherMoney + ""));

		vegetablesList.addView(bottomView);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * Reloads the order whenever a PURCHASE_ORDER_UPDATE broadcast arrives, and ignores any other
	 * action.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastUtil.PURCHASE_ORDER_UPDATE)) {
				load();
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		// Hands the currently stored order object to the update screen as the purchaseOrder extra.
		case R.id.right_bn_one:
			Intent intent = new Intent();
			intent.putExtra("purchaseOrder", purchaseOrder);
			intent.setClass(PurchaseOrderInfoActivity.this,
					PurchaseOrderUpdateActivity.class);
			startActivity(intent);
			break;
		case R.id.right_bn_three:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Requests removal of this order with the SUBMIT type, so that its reply reaches
	 * initSubmitSuccess.
	 */
	private void submit() {
		Map<String, String> datas = new HashMap<String, String>();
		datas.put("purchaseOrderId", purchaseOrderId + "");
		HttpTask task = new HttpTask(PurchaseOrderInfoActivity.this, SUBMIT);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(PurchaseOrderInfoActivity.this));
		task.setClientRole("simple");
		task.execute(UrlUtil.PURCHASE_ORDER_REMOVE_URL, datas);
	}

	@Override
	public void taskStart(int type) {
		switch (type) {
		case LOADING:
			showLoadingDialog(R.string.loading);
			break;
		case SUBMIT:
			showLoadingDialog(R.string.submit);
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int type) {
		switch (type) {
		case LOADING:
			initSuccess(result);
			break;
		case SUBMIT:
			initSubmitSuccess(result);
			break;
		}
	}

	/**
	 * Code 200 means the order was removed: the two broadcasts make listening screens reload
	 * (PurchaseOrderSelectActivity refetches its list on PURCHASE_ORDER_SELECT) before this screen
	 * closes. Code 201 sends the user to log in again, 202 shows the not_sell_train message, and
	 * any other code only hides the dialog.
	 */
	private void initSubmitSuccess(String result) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {

			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.PURCHASE_ORDER_SELECT);
			sendBroadcast(intent);
			
			Intent intent2 = new Intent();
			intent2.setAction(BroadcastUtil.SELL_TRAIN_WHOLESALE_UPDATE);
			sendBroadcast(intent2);
			finish();
		} else if (code == 201) {
			restartLogin();
		}else if(code == 202){
			showToast(R.string.not_sell_train);
		}
	}

	/**
	 * Code 200 replaces purchaseOrder with the parsed data object, fills the header amounts and
	 * remarks, then rebuilds the table. Code 201 restarts login, and any other code leaves the
	 * screen unchanged apart from closing the dialog.
	 */
	private void initSuccess(String result) {
		hideLoadingDialog();

		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();

		if (code == 200) {
			purchaseOrder = new Gson().fromJson(obj.get("data")
					.getAsJsonObject(), PurchaseOrder.class);

			supplierEdit.setText(purchaseOrder.getSupplierName());
			remarksEdit.setText(purchaseOrder.getRemarks());
			freightEdit.setText(ArithUtil.subZeroAndDot(purchaseOrder
					.getFreightMoney() + ""));
			otherEdit.setText(ArithUtil.subZeroAndDot(purchaseOrder
					.getOtherMoney() + ""));
			moneyText.setText(ArithUtil.subZeroAndDot(purchaseOrder.getMoney()
					+ ""));

			updateVegetableList();

		} else if (code == 201) {
			restartLogin();
		}
	}

	@Override
	public void taskFailed(int type) {
		// Both request types end the same way: the dialog closes and a network error toast
		// appears, with the screen otherwise left unchanged.
		switch (type) {
		case LOADING:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case SUBMIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}

}
