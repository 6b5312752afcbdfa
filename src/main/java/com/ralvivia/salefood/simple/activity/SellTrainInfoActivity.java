/*
 * Shows one sales train's stock and sales and offers actions on it. onCreate wires the views and a
 * broadcast receiver, then initData asks the server for the train. The HttpTask callbacks route
 * each reply by its LOADING or SUBMIT task id. loadSuccess stores the parsed Train in the shared
 * train field, then rebuilds the summary table, the four-per-page ViewPager and the per-customer
 * detail table from it. Buttons that open other screens do nothing until that field is set, and
 * their results or a SELL_TRAIN_WHOLESALE_UPDATE broadcast trigger a reload, while a confirmed
 * delete closes the screen and broadcasts SELL_TRAIN_UPDATE.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.SalesViewPagerAdapter;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.model.TrainInfo;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.PtruncatedScreenUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车信息展示
 */
public class SellTrainInfoActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {
	/**
	 * Task ids handed to HttpTask and passed back to taskStart, taskSuccessful and taskFailed, so
	 * one handler can tell the load request from the delete request.
	 */
	private static final int LOADING = 0;
	private static final int SUBMIT = 1;
	/**
	 * Id read from the launching intent; it is sent as text in both requests and forwarded to most
	 * child screens.
	 */
	private long trainId;
	/**
	 * Null until the first successful load; the click handlers test it, while the three render
	 * methods assume it is already set.
	 */
	private Train train;

	/**
	 * Shown together with the add-vegetables button only when selfSupport is 0; the four
	 * purchase-order and process buttons always take the opposite visibility.
	 */
	private View carLayout;
	private TextView addVegetablesBn;
	private TextView processAddBn;
	private TextView processSelectBn;
	private TextView purchaseOrderAddBn;
	private TextView purchaseOrderSelectBn;
	private TextView ownerNameText;
	private TextView trainNumText;
	private TextView carMoneyText;
	private TextView timeText;
	private TextView carNumberText;
	private TextView totalNumberText;

	/**
	 * Rebuilt from scratch by updateVegetableList on every load: one header row, then one row per
	 * vegetable.
	 */
	private TableLayout vegetablesList;

	/**
	 * Holds the pages built by initTrainSalesSituation, four vegetables per page.
	 */
	private ViewPager varietiesSalesSituation;
	/**
	 * Rebuilt by initTrainSalesDetails on every load: one block per vegetable, with one row per
	 * customer sale inside it.
	 */
	private TableLayout trainSalesDetailsList;

	/**
	 * Reloads the train whenever a SELL_TRAIN_WHOLESALE_UPDATE broadcast arrives; it is registered
	 * in onCreate and unregistered in onDestroy, so it only runs while this activity exists.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置视图
		setContentView(R.layout.activity_sell_train_info);
		// Defaults to -1 when the caller gives no id, and the request then carries "-1" as the
		// train id.
		trainId = getIntent().getLongExtra("trainId", -1);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.trian_info_title);
		// 返回
		findViewById(R.id.back_bn).setOnClickListener(this);

		// The three title-bar buttons use generic ids; onClick tells them apart by id, and only
		// the first two need a loaded train.
		Button rightOneButton = (Button) findViewById(R.id.right_bn_one);
		rightOneButton.setText(R.string.wholesale_finish);
		rightOneButton.setOnClickListener(this);

		Button rightTwoButton = (Button) findViewById(R.id.right_bn_two);
		rightTwoButton.setText(R.string.back_vegetables_bn);
		rightTwoButton.setOnClickListener(this);

		Button rightThreeButton = (Button) findViewById(R.id.right_bn_three);
		rightThreeButton.setText(R.string.delete_noline);
		rightThreeButton.setOnClickListener(this);

		// Section that loadSuccess shows or hides by the train's selfSupport flag.
		carLayout = (View) findViewById(R.id.car_layout);

		addVegetablesBn = (TextView) findViewById(R.id.train_add_vegetables_bn);
		addVegetablesBn.setOnClickListener(this);

		TextView wholesaleListBn = (TextView) findViewById(R.id.wholesale_list_bn);
		wholesaleListBn.setOnClickListener(this);

		purchaseOrderAddBn = (TextView) findViewById(R.id.purchase_order_add_bn);
		purchaseOrderAddBn.setOnClickListener(this);

		purchaseOrderSelectBn = (TextView) findViewById(R.id.purchase_order_select_bn);
		purchaseOrderSelectBn.setOnClickListener(this);

		processAddBn = (TextView) findViewById(R.id.process_add_bn);
		processAddBn.setOnClickListener(this);

		processSelectBn = (TextView) findViewById(R.id.process_select_bn);
		processSelectBn.setOnClickListener(this);

		vegetablesList = (TableLayout) findViewById(R.id.vegetables_list);

		ownerNameText = (TextView) findViewById(R.id.owner_name);
		trainNumText = (TextView) findViewById(R.id.train_num);
		carMoneyText = (TextView) findViewById(R.id.car_money);
		timeText = (TextView) findViewById(R.id.time);
		carNumberText = (TextView) findViewById(R.id.car_number);

		// Grand-total line that updateVegetableList writes below the vegetable table.
		totalNumberText = (TextView) findViewById(R.id.total_number);

		// 获取单选按钮组对象
		RadioGroup group = (RadioGroup) this.findViewById(R.id.radio_group);
		// The three radio buttons choose which of the three panels below is visible.
		RadioButton tableOneRadio = (RadioButton) this
				.findViewById(R.id.table_one_radiobn);
		RadioButton tableTwoRadio = (RadioButton) this
				.findViewById(R.id.table_two_radiobn);
		RadioButton tableThreeRadio = (RadioButton) this
				.findViewById(R.id.table_three_radiobn);
		final View sellTrainInfoVegetableOne = this
				.findViewById(R.id.sell_train_info_vegetable_one);
		final View sellTrainInfoVegetableTwo = this
				.findViewById(R.id.sell_train_info_vegetable_two);
		final View sellTrainInfoVegetableThree = this
				.findViewById(R.id.sell_train_info_vegetable_three);

		// 品类销售情况viewpager列表
		varietiesSalesSituation = (ViewPager) findViewById(R.id.varieties_sales_situation);
		// 车销售详情
		trainSalesDetailsList = (TableLayout) findViewById(R.id.train_sales_details_list);
		// Each of the three checked ids leaves exactly one panel visible; an id that matches none
		// of them leaves all panels unchanged.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				if (checkedId == R.id.table_one_radiobn) {
					sellTrainInfoVegetableOne.setVisibility(View.VISIBLE);
					sellTrainInfoVegetableTwo.setVisibility(View.GONE);
					sellTrainInfoVegetableThree.setVisibility(View.GONE);
				} else if (checkedId == R.id.table_two_radiobn) {
					sellTrainInfoVegetableOne.setVisibility(View.GONE);
					sellTrainInfoVegetableTwo.setVisibility(View.VISIBLE);
					sellTrainInfoVegetableThree.setVisibility(View.GONE);
				} else if (checkedId == R.id.table_three_radiobn) {
					sellTrainInfoVegetableOne.setVisibility(View.GONE);
					sellTrainInfoVegetableTwo.setVisibility(View.GONE);
					sellTrainInfoVegetableThree.setVisibility(View.VISIBLE);
				}
			}
		});
		// Each radio gets its own drawable loaded from the same resource, sized to a 25dp square
		// converted to pixels for this screen's density.
		Drawable d1 = getResources().getDrawable(R.drawable.radio);
		// / 这一步必须要做,否则不会显示.
		d1.setBounds(0, 0, DistanceUtil.dip2px(SellTrainInfoActivity.this, 25),
				DistanceUtil.dip2px(SellTrainInfoActivity.this, 25));
		Drawable d2 = getResources().getDrawable(R.drawable.radio);
		// / 这一步必须要做,否则不会显示.
		d2.setBounds(0, 0, DistanceUtil.dip2px(SellTrainInfoActivity.this, 25),
				DistanceUtil.dip2px(SellTrainInfoActivity.this, 25));
		Drawable d3 = getResources().getDrawable(R.drawable.radio);
		// / 这一步必须要做,否则不会显示.
		d3.setBounds(0, 0, DistanceUtil.dip2px(SellTrainInfoActivity.this, 25),
				DistanceUtil.dip2px(SellTrainInfoActivity.this, 25));
		tableOneRadio.setCompoundDrawables(d1, null, null, null);
		tableTwoRadio.setCompoundDrawables(d2, null, null, null);
		tableThreeRadio.setCompoundDrawables(d3, null, null, null);
		// Checked after the listener is attached, so if it was not already checked the listener
		// runs and shows only panel one.
		tableOneRadio.setChecked(true);

		// Registered before the first load, so any update broadcast from this point on triggers a
		// reload.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastUtil.SELL_TRAIN_WHOLESALE_UPDATE);
		registerReceiver(myReceiver, filter);

		// First load; the data arrives later through taskSuccessful, not as a return value.
		initData();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; leaving it registered would leak the receiver
		// after the activity is gone.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * 加载车交易信息
	 */
	private void initData() {
		// The server takes the train id as a string parameter; the request runs asynchronously and
		// the LOADING id routes its reply to loadSuccess.
		Map<String, String> params = new HashMap<String, String>();
		params.put("trainId", trainId + "");

		HttpTask task = new HttpTask(this, LOADING);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		// Both requests in this class send the user's token and the "simple" role.
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_SELL_TRAIN_INFO_URL, params);
	}

	/**
	 * 品类销售情况
	 */
	private void initTrainSalesSituation() {

		// Requires train to be set; it is called only from loadSuccess, after the field is
		// assigned.
		List<View> pagerList = new ArrayList<View>();
		// 获取页数
		int page = (train.getTrainVegetables().size() - 1) / 4 + 1;

		for (int i = 0; i < page; i++) {
			// Each page has four fixed slots, and a slot is filled only when index 4*i+k exists,
			// so trailing slots on the last page keep their layout defaults.
			View view = getLayoutInflater().inflate(
					R.layout.varieties_sales_info_itempage, null);
			TextView nameOneText = (TextView) view.findViewById(R.id.name_one);
			TableLayout vegetablesOneList = (TableLayout) view
					.findViewById(R.id.vegetables_one_list);
			TextView remainingOneText = (TextView) view
					.findViewById(R.id.remaining_one);
			TextView nameTwoText = (TextView) view.findViewById(R.id.name_two);
			TableLayout vegetablesTwoList = (TableLayout) view
					.findViewById(R.id.vegetables_two_list);
			TextView remainingTwoText = (TextView) view
					.findViewById(R.id.remaining_two);
			TextView nameThreeText = (TextView) view
					.findViewById(R.id.name_three);
			TableLayout vegetablesThreeList = (TableLayout) view
					.findViewById(R.id.vegetables_three_list);
			TextView remainingThreeText = (TextView) view
					.findViewById(R.id.remaining_three);
			TextView nameFourText = (TextView) view.findViewById(R.id.name_four);
			TableLayout vegetablesFourList = (TableLayout) view
					.findViewById(R.id.vegetables_four_list);
			TextView remainingFourText = (TextView) view
					.findViewById(R.id.remaining_four);

			// Slot one holds vegetable 4*i, so page two (i = 1) shows indices 4 to 7 across its
			// four slots.
			if (train.getTrainVegetables().size() > (4 * i)) {
				nameOneText.setText(train.getTrainVegetables().get(4 * i)
						.getVegetablesName());
				// Remaining stock is the shipped number minus the sold number, e.g. 50 - 12 = 38,
				// formatted with the vegetable's unit. Nothing clamps it, so more sold than
				// shipped shows a negative value.
				int remaining1 = train.getTrainVegetables().get(4 * i)
						.getNumber()
						- train.getTrainVegetables().get(4 * i)
								.getSellNumber();
				remainingOneText.setText(String.format(
						getResources().getString(R.string.remaining_number),
						remaining1 + "", train.getTrainVegetables().get(4 * i)
								.getVegetablesUnit()));
				updateVegetableSalesList(vegetablesOneList, train
						.getTrainVegetables().get(4 * i).getTrainInfos());
			}
			// Slots two to four repeat slot one's steps for indices 4*i+1, 4*i+2 and 4*i+3.
			if (train.getTrainVegetables().size() > (4 * i + 1)) {
				nameTwoText.setText(train.getTrainVegetables().get(4 * i + 1)
						.getVegetablesName());
				int remaining2 = train.getTrainVegetables().get(4 * i + 1)
						.getNumber()
						- train.getTrainVegetables().get(4 * i + 1)
								.getSellNumber();
				remainingTwoText.setText(String.format(
						getResources().getString(R.string.remaining_number),
						remaining2 + "", train.getTrainVegetables()
								.get(4 * i + 1).getVegetablesUnit()));
				updateVegetableSalesList(vegetablesTwoList, train
						.getTrainVegetables().get(4 * i + 1).getTrainInfos());
			}
			if (train.getTrainVegetables().size() > (4 * i + 2)) {
				nameThreeText.setText(train.getTrainVegetables().get(4 * i + 2)
						.getVegetablesName());
				int remaining3 = train.getTrainVegetables().get(4 * i + 2)
						.getNumber()
						- train.getTrainVegetables().get(4 * i + 2)
								.getSellNumber();
				remainingThreeText.setText(String.format(
						getResources().getString(R.string.remaining_number),
						remaining3 + "", train.getTrainVegetables()
								.get(4 * i + 2).getVegetablesUnit()));
				updateVegetableSalesList(vegetablesThreeList, train
						.getTrainVegetables().get(4 * i + 2).getTrainInfos());
			}
			if (train.getTrainVegetables().size() > (4 * i + 3)) {
				nameFourText.setText(train.getTrainVegetables().get(4 * i + 3)
						.getVegetablesName());
				int remaining4 = train.getTrainVegetables().get(4 * i + 3)
						.getNumber()
						- train.getTrainVegetables().get(4 * i + 3)
								.getSellNumber();
				remainingFourText.setText(String.format(
						getResources().getString(R.string.remaining_number),
						remaining4 + "", train.getTrainVegetables()
								.get(4 * i + 3).getVegetablesUnit()));
				updateVegetableSalesList(vegetablesFourList, train
						.getTrainVegetables().get(4 * i + 3).getTrainInfos());
			}
			pagerList.add(view);
		}

		// 填充ViewPager的数据适配器
		SalesViewPagerAdapter pagerAdapter = new SalesViewPagerAdapter(
				pagerList);
		// Setting a new adapter on every load replaces the previous pages.
		varietiesSalesSituation.setAdapter(pagerAdapter);
	}

	private void updateVegetableSalesList(TableLayout table,
			List<TrainInfo> trainInfos) {
		// Cleared first so a reload does not append duplicate rows; a null or empty list leaves
		// the table empty.
		table.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		if (trainInfos != null && trainInfos.size() > 0) {

			for (int i = 0; i < trainInfos.size(); i++) {
				View view = inflater.inflate(
						R.layout.train_vegetables_sales_situation_item, null);
				TextView customerText = (TextView) view
						.findViewById(R.id.customer);
				TextView numberText = (TextView) view.findViewById(R.id.number);

				customerText.setText(trainInfos.get(i).getCustomerName());
				// Each sale becomes one row showing the customer name and the count sold.
				numberText.setText(trainInfos.get(i).getNumber() + "");
				table.addView(view);
			}
		}
	}

	/**
	 * 车交易明细
	 */
	private void initTrainSalesDetails() {
		// Cleared first because this runs on every load; when train is null nothing more is added.
		trainSalesDetailsList.removeAllViews();
		if (train != null) {
			for (int i = 0; i < train.getTrainVegetables().size(); i++) {
				// 蔬菜信息
				TrainVegetables trainVegetables = train.getTrainVegetables().get(
						i);
				// One block per vegetable: its name, a totals line, and one row per customer sale
				// added to rowsLayout.
				View itemView = getLayoutInflater().inflate(
						R.layout.sell_train_vegetable_info_item, null);
				TextView rowOne = (TextView) itemView.findViewById(R.id.row_one);
				TextView ofOneTotal = (TextView) itemView.findViewById(R.id.of_one_total);
				LinearLayout rowsLayout = (LinearLayout) itemView
						.findViewById(R.id.rows_layout);
				rowOne.setText(trainVegetables.getVegetablesName());

				// Running totals over this vegetable's sales; weight is summed in stored units and
				// converted only when displayed. An empty sales list leaves all three at zero, and
				// the totals line is still shown.
				double totalWeight = 0;
				double totalMoney = 0;
				int totalNumber = 0;
				if (trainVegetables.getTrainInfos().size() > 0) {
					for (int k = 0; k < trainVegetables.getTrainInfos().size(); k++) {
						TrainInfo trainInfo = trainVegetables.getTrainInfos().get(k);

						View traindetails = LayoutInflater.from(SellTrainInfoActivity.this).inflate(R.layout.sell_train_customer_info_item, null);
						TextView rowTwo = (TextView) traindetails.findViewById(R.id.row_two);
						TextView rowThree = (TextView) traindetails.findViewById(R.id.row_three);
						TextView rowFour = (TextView) traindetails.findViewById(R.id.row_four);
						TextView rowFive = (TextView) traindetails.findViewById(R.id.row_five);
						TextView rowSix = (TextView) traindetails.findViewById(R.id.row_six);
						
						// The customer name is passed through strcut with a limit of 5 before it
						// goes into the narrow column.
						rowTwo.setText(PtruncatedScreenUtil.strcut(trainInfo.getCustomerName(),5));
						rowThree.setText(trainInfo.getNumber() + "");
						// Weight is shown as stored, or doubled to two decimals when table weight
						// mode is 1, the mode that labels weights with jin_text; e.g. 12.5 becomes
						// 25.
						rowFour.setText(ArithUtil.subZeroAndDot(trainInfo.getWeight()+""));
						if (UserUtil.getTableWeightMode(SellTrainInfoActivity.this) == 1) {
							rowFour.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(trainInfo.getWeight(), 2.0, 2) + ""));
						}
						// Price mode 0 is a per-weight price: it is shown per kg, or halved per
						// jin in weight mode 1, so 6 per kg shows as 3. Mode 1 is shown per the
						// vegetable's own unit, and any other mode leaves the cell as inflated.
						if (trainInfo.getMode() == 0) {
							rowFive.setText(ArithUtil.subZeroAndDot(trainInfo.getUnitPrice()+"")
									+ "/" + getResources().getString(R.string.mode_kg_text));
							if (UserUtil.getTableWeightMode(SellTrainInfoActivity.this) == 1) {
								rowFive.setText(ArithUtil.subZeroAndDot(ArithUtil.div(trainInfo.getUnitPrice(), 2.0, 2) + "") + 
										"/" + getResources().getString(R.string.mode_jin_text));
							}
						} else if (trainInfo.getMode() == 1) {
							rowFive.setText(ArithUtil.subZeroAndDot(trainInfo.getUnitPrice()+"")
									+ "/" + trainVegetables.getVegetablesUnit());
						}
						rowSix.setText(ArithUtil.subZeroAndDot(trainInfo.getMoney()+""));
						// The totals add the raw values of each sale, before any weight-mode
						// conversion.
						totalNumber += (trainInfo.getNumber());
						totalWeight += (trainInfo.getWeight());
						totalMoney += (trainInfo.getMoney());
						rowsLayout.addView(traindetails);
					}
				}

				if (totalNumber > 0) {
					ArithUtil.div(totalWeight, (double) totalNumber, 2);
				}
				// The totals line shows count with unit, total weight and total money. In weight
				// mode 1 it is rewritten with the doubled weight and the jin label, and the money
				// stays unchanged.
				ofOneTotal.setText(String.format(getResources().getString(
						R.string.train_vegetables_sale_info), totalNumber + "",
						trainVegetables.getVegetablesUnit(),
						ArithUtil.subZeroAndDot(totalWeight + ""),
						getText(R.string.kg_text).toString(),
						ArithUtil.subZeroAndDot(totalMoney + "")));
				if (UserUtil.getTableWeightMode(SellTrainInfoActivity.this) == 1) {
					ofOneTotal.setText(String.format(getResources().getString(
							R.string.train_vegetables_sale_info), totalNumber + "",
							trainVegetables.getVegetablesUnit(),
							ArithUtil.subZeroAndDot(ArithUtil.mul(totalWeight, 2.0, 2)+""),
							getText(R.string.jin_text).toString(),
							ArithUtil.subZeroAndDot(totalMoney + "")));
				}

				// The finished block is appended in the same order as the train's vegetable list.
				trainSalesDetailsList.addView(itemView);
			}
		}
	}

	/**
	 * 更新蔬菜列表
	 */
	private void updateVegetableList() {
		// Requires train to be set; it is called only from loadSuccess, after the field is
		// assigned.
		vegetablesList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();

		View viewHead = inflater.inflate(R.layout.sell_train_info_head, null);
		TextView sendNumberTitleText = (TextView) viewHead
				.findViewById(R.id.send_number_title);

		// The shipped-column header depends on selfSupport: 0 picks one title and any other value
		// picks the other.
		if (train.getSelfSupport() == 0) {
			sendNumberTitleText.setText(R.string.sell_trian_info_send_number);
		} else {
			sendNumberTitleText
					.setText(R.string.sell_trian_info_send_number_pi);
		}
		// The header goes in first so the vegetable rows follow it in the table.
		vegetablesList.addView(viewHead);

		// Totals across all vegetables, accumulated with ArithUtil.add to two decimals; only sold
		// quantities count here, not shipped ones.
		double totalWeight = 0;
		double money = 0;
		int totalSellNumber = 0;
		for (int i = 0; i < train.getTrainVegetables().size(); i++) {
			TrainVegetables trainVegetables = train.getTrainVegetables().get(i);

			View view = inflater.inflate(R.layout.sell_train_info_item, null);
			TextView vegetableNameText = (TextView) view
					.findViewById(R.id.vegetable_name);
			TextView sendNumberText = (TextView) view
					.findViewById(R.id.send_number);
			TextView sellNumberText = (TextView) view
					.findViewById(R.id.sell_number);
			TextView surplusNumberText = (TextView) view
					.findViewById(R.id.surplus_number);
			TextView moneyText = (TextView) view.findViewById(R.id.money);

			vegetableNameText.setText(trainVegetables.getVegetablesName());
			// The shipped and sold cells show count and weight together, and in weight mode 1 both
			// weights are redrawn doubled to two decimals.
			sendNumberText.setText(String.format(
					getText(R.string.sell_train_info_str_kg).toString(),
					trainVegetables.getNumber(),
					ArithUtil.subZeroAndDot(trainVegetables.getWeight() + "")));
			sellNumberText
					.setText(String.format(
							getText(R.string.sell_train_info_str_kg).toString(),
							trainVegetables.getSellNumber(), ArithUtil
									.subZeroAndDot(trainVegetables
											.getSellWeight() + "")));
			if (UserUtil.getTableWeightMode(this) == 1) {
				sendNumberText.setText(String.format(
						getText(R.string.sell_train_info_str_kg).toString(),
						trainVegetables.getNumber(), ArithUtil
								.subZeroAndDot(ArithUtil.mul(
										trainVegetables.getWeight(), 2.0, 2) + "")));
				sellNumberText
						.setText(String.format(
								getText(R.string.sell_train_info_str_kg)
										.toString(), trainVegetables
										.getSellNumber(),
								ArithUtil.subZeroAndDot(ArithUtil.mul(
										trainVegetables.getSellWeight(), 2.0, 2) + "")));
			}
			// Remaining count per vegetable, using the same subtraction as the pager slots.
			surplusNumberText
					.setText((trainVegetables.getNumber() - trainVegetables
							.getSellNumber()) + "");

			moneyText.setText(ArithUtil.subZeroAndDot(trainVegetables
					.getSellMoney() + ""));
			totalSellNumber += trainVegetables.getSellNumber();
			totalWeight = ArithUtil.add(totalWeight, trainVegetables.getSellWeight(), 2);
			money = ArithUtil.add(money, trainVegetables.getSellMoney(), 2);
			vegetablesList.addView(view);
		}
		// The grand-total line shows sold count, sold weight with its unit label, and money.
		// Weight mode 1 doubles only the weight and swaps the kg label for jin.
		totalNumberText.setText(String.format(
				getText(R.string.sell_train_info_total).toString(),
				totalSellNumber,
				ArithUtil.subZeroAndDot(totalWeight + ""),
				getText(R.string.kg_text).toString(),
				ArithUtil.subZeroAndDot(money + "")));
		if (UserUtil.getTableWeightMode(this) == 1) {
			totalNumberText.setText(String.format(
					getText(R.string.sell_train_info_total).toString(),
					totalSellNumber,
					ArithUtil.subZeroAndDot(ArithUtil.mul(totalWeight, 2.0, 2) + ""),
					getText(R.string.jin_text).toString(),
					ArithUtil.subZeroAndDot(money + "")));
		}
	}

	@Override
	public void onClick(View v) {
		// The launching actions need a loaded train and do nothing before the first successful
		// load; back and delete work without it.
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.process_add_bn:
			if (train != null) {
				Intent processIntent = new Intent();
				// Passes the whole Train object, while the other actions pass only the id and
				// selected fields.
				processIntent.putExtra("train", train);
				processIntent.setClass(SellTrainInfoActivity.this,
						ProcessDocumentAddActivity.class);
				startActivityForResult(processIntent, 0);
			}
			break;
		case R.id.process_select_bn:
			if (train != null) {
				Intent processListIntent = new Intent();
				processListIntent.putExtra("train", train);
				processListIntent.setClass(SellTrainInfoActivity.this,
						ProcessDocumentListActivity.class);
				startActivityForResult(processListIntent, 0);
			}
			break;
		case R.id.purchase_order_add_bn:
			if (train != null) {
				Intent purchaseOrderIntent = new Intent();
				purchaseOrderIntent.setClass(this,
						PurchaseOrderAddActivity.class);
				purchaseOrderIntent.putExtra("trainId", trainId);
				startActivityForResult(purchaseOrderIntent, 0);
			}
			break;
		case R.id.purchase_order_select_bn:
			if (train != null) {
				Intent purchaseOrderListIntent = new Intent();
				purchaseOrderListIntent.setClass(this,
						PurchaseOrderSelectActivity.class);
				// The train's state goes along with the id, so the list screen receives both.
				purchaseOrderListIntent.putExtra("trainState", train.getState());
				purchaseOrderListIntent.putExtra("trainId", trainId);
				startActivityForResult(purchaseOrderListIntent, 0);
			}
			break;
		// Screens started with request code 0 report back through onActivityResult. The
		// return-goods screen under right_bn_two uses startActivity, so its result never comes
		// back here.
		case R.id.right_bn_one:
			// 完成交易
			if (train != null) {
				Intent intentFinish = new Intent();
				intentFinish.putExtra("trainId", trainId);
				intentFinish.putExtra("trainNum", train.getTrainNum());
				intentFinish.putExtra("stallsOwnerName", train.getStallsOwnerName());
				intentFinish.setClass(this, WholesaleFinishActivity.class);
				startActivityForResult(intentFinish, 0);
			}
			break;
		case R.id.right_bn_two:
			// 退货
			if (train != null) {
				Intent backIntent = new Intent();
				backIntent.putExtra("trainId", trainId);
				backIntent.putExtra("stallsOwnerId", train.getStallsOwnerId());
				backIntent.putExtra("stallsOwnerName", train.getStallsOwnerName());
				backIntent.putExtra("trainNum", train.getTrainNum());
				backIntent.setClass(this, BackVegetablesActivity.class);
				startActivity(backIntent);
			}
			break;
		case R.id.right_bn_three:
			remove();
			break;
		case R.id.train_add_vegetables_bn:
			if (train != null) {
				Intent intentAdd = new Intent();
				intentAdd.setClass(this, ChoiceAddVegetableActivity.class);
				intentAdd.putExtra("trainId", trainId);
				intentAdd.putExtra("stallsOwnerId", train.getStallsOwnerId());
				startActivityForResult(intentAdd, 0);
			}
			break;
		case R.id.wholesale_list_bn:
			if (train != null) {
				Intent listIntent = new Intent();
				listIntent.putExtra("trainId", trainId);
				listIntent.putExtra("stallsOwnerName", train.getStallsOwnerName());
				listIntent.putExtra("trainNum", train.getTrainNum());
				listIntent.putExtra("weightMode", train.getWeightMode());
				listIntent.setClass(this, SellWholesaleListActivity.class);
				startActivityForResult(listIntent, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode only: 1 closes this screen, 2 reloads the train, and any other
		// value, including RESULT_OK (-1) and RESULT_CANCELED (0), changes nothing.
		switch (resultCode) {
		case 1:
			finish();
			break;
		case 2:
			initData();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 删除
	 */
	private void remove() {
		// Builds a confirm dialog; only its confirm button sends the removal request.
		final CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(R.string.prompt);
		customBuilder.setMessage(R.string.train_remove_prompt);
		customBuilder.setPositiveButton(R.string.confirm);
		customBuilder.setNegativeButton(R.string.cancel);
		customBuilder
				.setButtonClickListener(new CustomDialog.OnListener() {
					@Override
					public void confirm(CustomDialog dialog) {
						// The delete request reuses the shared handler under the SUBMIT id, so its
						// reply reaches submitSuccess. The dialog is dismissed right after the
						// asynchronous call starts.
						Map<String, String> params = new HashMap<String, String>();
						params.put("trainId", trainId + "");
						HttpTask task = new HttpTask(SellTrainInfoActivity.this, SUBMIT);
						task.setTaskHandler(SellTrainInfoActivity.this);
						task.setClientToken(UserUtil.getToken(SellTrainInfoActivity.this));
						task.setClientRole("simple");
						task.execute(UrlUtil.TRAIN_REMOVE_URL, params);
						dialog.dismiss();

					}

					@Override
					public void cancel(CustomDialog dialog) {
						dialog.dismiss();
					}
				});
		CustomDialog customDialog = customBuilder.create();

		customDialog.show();
	}
	
	// ---------------------------回调---------------------------

	@Override
	public void taskStart(int task) {
		// Shows a loading dialog whose text depends on which request started; loadSuccess,
		// submitSuccess or taskFailed hides it.
		switch (task) {
		case LOADING:
			// 开始加载数据提示
			showLoadingDialog(R.string.loading);
			break;
		case SUBMIT:
			showLoadingDialog(R.string.submit);
			break;
		}
	}

	@Override
	public void taskSuccessful(String results, int task) {
		// Routes the raw response text to the parser that belongs to the request that produced it.
		switch (task) {
		case LOADING:
			loadSuccess(results);
			break;
		case SUBMIT:
			submitSuccess(results);
			break;
		}
	}

	@Override
	public void taskFailed(int task) {
		// Both requests fail the same way: a network-error toast and a hidden dialog, leaving the
		// screen and the train field as they were.
		switch (task) {
		case LOADING:
			showToast(R.string.net_err);
			hideLoadingDialog();
			break;
		case SUBMIT:
			showToast(R.string.net_err);
			hideLoadingDialog();
			break;
		}
	}

	private void loadSuccess(String results) {
		// The dialog is hidden first, so it closes whatever the response code is.
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject resultObject = parser.parse(results).getAsJsonObject();
		// The response is JSON with an integer code: 200 carries the train under data, 201 sends
		// the user to log in again, and any other code changes nothing further.
		int code = resultObject.get("code").getAsInt();
		if (code == 200) {
			JsonObject dataObject = resultObject.get("data").getAsJsonObject();
			Gson gson = new Gson();
			// Assigned before the render calls below, which read this field rather than taking the
			// train as a parameter.
			train = gson.fromJson(dataObject, Train.class);

			ownerNameText.setText(train.getStallsOwnerName());
			trainNumText.setText(train.getTrainNum());
			timeText.setText(train.getGetTime());
			// A missing car number shows the car_null text instead.
			if (train.getCarNumber() == null) {
				carNumberText.setText(getText(R.string.car_null));
			} else {
				carNumberText.setText(train.getCarNumber());
			}
			// A car money of 0 leaves the text view untouched, so it keeps its layout default or a
			// value from an earlier load.
			if (train.getCarMoney() != 0) {
				carMoneyText.setText(String.format(
						getText(R.string.wholesale_car_money_format).toString(),
						ArithUtil.subZeroAndDot(train.getCarMoney() + "")));
			}
			// selfSupport 0 shows the car section and the add-vegetables button and hides the
			// purchase-order and process buttons; any other value reverses all six.
			if (train.getSelfSupport() == 0) {
				carLayout.setVisibility(View.VISIBLE);
				addVegetablesBn.setVisibility(View.VISIBLE);

				purchaseOrderSelectBn.setVisibility(View.GONE);
				purchaseOrderAddBn.setVisibility(View.GONE);
				processAddBn.setVisibility(View.GONE);
				processSelectBn.setVisibility(View.GONE);
			} else {
				carLayout.setVisibility(View.GONE);
				addVegetablesBn.setVisibility(View.GONE);

				purchaseOrderSelectBn.setVisibility(View.VISIBLE);
				purchaseOrderAddBn.setVisibility(View.VISIBLE);
				processAddBn.setVisibility(View.VISIBLE);
				processSelectBn.setVisibility(View.VISIBLE);
			}

			// 更新商品列表
			updateVegetableList();
			// 更新交易情况
			initTrainSalesSituation();

			// 更新交易明细
			initTrainSalesDetails();
		} else if (code == 201) {
			restartLogin();
		}
	}

	private void submitSuccess(String results) {
		// Code 200 closes this screen and broadcasts SELL_TRAIN_UPDATE so listening screens can
		// refresh. Codes 202 to 206 each show their own toast and keep the screen open, and 201
		// goes to login.
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject resultObject = parser.parse(results).getAsJsonObject();
		int code = resultObject.get("code").getAsInt();
		if (code == 200) {
			finish();
			Intent intentUpdate = new Intent();
			intentUpdate.setAction(BroadcastUtil.SELL_TRAIN_UPDATE);
			sendBroadcast(intentUpdate);
		} else if (code == 202) {
			showToast(R.string.not_sell_train);
		} else if (code == 203) {
			showToast(R.string.train_is_have_wholesale);
		} else if (code == 204) {
			showToast(R.string.train_is_have_owner_expend);
		} else if (code == 205) {
			showToast(R.string.train_is_have_back_vegetables);
		} else if (code == 206) {
			showToast(R.string.train_is_have_purchase_order);
		} else if (code == 201) {
			restartLogin();
		}
	}
}
