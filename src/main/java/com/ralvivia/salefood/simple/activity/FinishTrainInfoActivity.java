/*
 * Shows the settled summary of one finished load, here called a train, fetched from the server by
 * the id in the launching intent. From this screen the user can open related screens, cancel the
 * finished state, print, and share. onCreate wires the controls and starts a LOADING HttpTask.
 * taskSuccessful parses the reply into the shared train field, then fills the header texts, the
 * two-column fee grid and three detail tables through updateVegetableList, initTrainSalesSituation
 * and initTrainSalesDetails. A SUBMIT task started from a confirm dialog reports back through
 * initSubmitSuccessful. saveImage draws a summary onto a bitmap and reports the save result to the
 * main thread through handler.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ralvivia.salefood.simple.model.OwnerExpend;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.model.TrainInfo;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.PtruncatedScreenUtil;
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.utils.WXApiUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.TelescopicDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance receives every click and every HTTP callback. The int task type passed to each
 * HttpTask is handed back to taskStart, taskSuccessful and taskFailed, which use it to tell the
 * initial fetch apart from the cancel request.
 */
public class FinishTrainInfoActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {

	/**
	 * Task type for the initial fetch of the train summary. It selects the loading message in
	 * taskStart and the parse-and-render branch in taskSuccessful.
	 */
	private final static int LOADING = 1;
	/**
	 * Task type for the request sent after the user confirms the cancel dialog. Its reply is
	 * handled by initSubmitSuccessful.
	 */
	private final static int SUBMIT = 2;

	/**
	 * Shown only when the loaded train has selfSupport 0. For self-operated trains it is hidden
	 * and the two buttons below are shown instead.
	 */
	private View carLayout;
	private TextView purchaseOrderSelectBn;
	private TextView processSelectBn;

	private TextView shouldPaymentText;
	private TextView ownerNameText;
	private TextView trainNumText;
	private TextView carMoneyText;
	private TextView timeText;
	private TextView carNumberText;
	private TableLayout vegetablesList;

	private TableLayout moneyList;
	/**
	 * Formatted fee labels, rebuilt on each successful load. They are laid out two per row in
	 * moneyList, in the order they are added.
	 */
	private ArrayList<String> moneyStrs;

	private TableLayout trainSalesDetailsList;//整车详情列表
	private ViewPager varietiesSalesSituation;//品种销售情况
	/**
	 * Stays null until the LOADING reply with code 200 is parsed. Every renderer reads it, so the
	 * click branches that use it check for null first.
	 */
	private Train train;

	/**
	 * Kept in a field so the listeners inside the share menu can dismiss the dialog that contains
	 * them. It is replaced with a new dialog each time showShareBn runs. telescopicDialogMenuTwo
	 * plays the same role for showShareBnSettleDetails.
	 */
	private TelescopicDialog telescopicDialogMenu = null;
	private TelescopicDialog telescopicDialogMenuTwo = null;

	/**
	 * Read once in onCreate. It is sent as a string parameter in both requests and forwarded as an
	 * extra to several child screens.
	 */
	private long trainId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_finish_train_info);

		((TextView) findViewById(R.id.title_text))
				.setText(R.string.trian_info_title);
		// Falls back to -1 when the launching intent carries no "trainId" extra. That value is
		// then sent to the server unchanged.
		trainId = getIntent().getLongExtra("trainId", -1);

		// 返回
		findViewById(R.id.back_bn).setOnClickListener(this);

		Button bn;

		// 退菜
		bn = (Button) findViewById(R.id.right_bn_one);
		bn.setText(R.string.back_vegetables_bn);
		bn.setOnClickListener(this);

		carLayout = findViewById(R.id.car_layout);

		// 代销结束
		bn = (Button) findViewById(R.id.right_bn_two);
		bn.setText(R.string.instead_sales_finish);
		bn.setOnClickListener(this);

		// 卖批发单
		bn = (Button) findViewById(R.id.right_bn_three);
		bn.setText(R.string.wholesale_list_bn);
		bn.setOnClickListener(this);

		TextView TextViewBn;
		// 分享
		TextViewBn = (TextView) findViewById(R.id.share_bn);
		TextViewBn.setOnClickListener(this);
		// 分享整车结算详情
		TextViewBn = (TextView) findViewById(R.id.share_details_bn);
		TextViewBn.setOnClickListener(this);

		// 采购单
		purchaseOrderSelectBn = (TextView) findViewById(R.id.purchase_order_select_bn);
		purchaseOrderSelectBn.setOnClickListener(this);

		// 货单
		processSelectBn = (TextView) findViewById(R.id.process_select_bn);
		processSelectBn.setOnClickListener(this);

		// 反收车
		TextViewBn = (TextView) findViewById(R.id.anti_receive_bn);
		TextViewBn.setOnClickListener(this);

		shouldPaymentText = (TextView) findViewById(R.id.should_payment);
		ownerNameText = (TextView) findViewById(R.id.owner_name);
		trainNumText = (TextView) findViewById(R.id.train_num);
		carMoneyText = (TextView) findViewById(R.id.car_money);
		timeText = (TextView) findViewById(R.id.time);
		carNumberText = (TextView) findViewById(R.id.car_number);

		vegetablesList = (TableLayout) findViewById(R.id.vegetables_list);

		// 整车详单相关控件
		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		final RadioButton tableOneRadio = (RadioButton) findViewById(R.id.table_one_radiobn);
		final RadioButton tableTwoRadio = (RadioButton) findViewById(R.id.table_two_radiobn);
		final RadioButton tableThreeRadio = (RadioButton) findViewById(R.id.table_three_radiobn);
		final View finishTrainInfoVegetableOne = (View) findViewById(R.id.finish_train_info_vegetable_one); 
		final View finishTrainInfoVegetableTwo = (View) findViewById(R.id.finish_train_info_vegetable_two);
		final View finishTrainInfoVegetableThree = (View) findViewById(R.id.finish_train_info_vegetable_three);
		moneyList = (TableLayout) findViewById(R.id.money_list);
		// 打印整车金额信息按钮
		TextView printCarBn = (TextView) findViewById(R.id.print_car_bn);
		printCarBn.setOnClickListener(this);
		trainSalesDetailsList = (TableLayout) findViewById(R.id.train_sales_details_list);
		varietiesSalesSituation = (ViewPager) findViewById(R.id.varieties_sales_situation);

		// Each known radio id makes its panel the only visible one of the three. Any other id
		// leaves all three visibilities as they were.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.table_one_radiobn) {
					finishTrainInfoVegetableOne.setVisibility(View.VISIBLE);
					finishTrainInfoVegetableTwo.setVisibility(View.GONE);
					finishTrainInfoVegetableThree.setVisibility(View.GONE);
				} else
					if (checkedId == R.id.table_two_radiobn) {
					finishTrainInfoVegetableOne.setVisibility(View.GONE);
					finishTrainInfoVegetableTwo.setVisibility(View.VISIBLE);
					finishTrainInfoVegetableThree.setVisibility(View.GONE);
				} else if (checkedId == R.id.table_three_radiobn){
					finishTrainInfoVegetableOne.setVisibility(View.GONE);
					finishTrainInfoVegetableTwo.setVisibility(View.GONE);
					finishTrainInfoVegetableThree.setVisibility(View.VISIBLE);
				}
				

			}
		});
		// setCompoundDrawables draws a drawable only within bounds already set on it, so each
		// radio gets its own instance with 25dp by 25dp bounds converted to pixels.
		Drawable radioOne = this.getResources().getDrawable(R.drawable.radio);// 获取选择器中的一张图片
		// 调整图片大小为25 * 25 dp
		radioOne.setBounds(0, 0, DistanceUtil.dip2px(this, 25),
				DistanceUtil.dip2px(this, 25));

		Drawable radioTwo = this.getResources().getDrawable(R.drawable.radio);// 获取选择器中的一张图片
		// 调整图片大小为25 * 25 dp
		radioTwo.setBounds(0, 0, DistanceUtil.dip2px(this, 25),
				DistanceUtil.dip2px(this, 25));
		
		Drawable radioThree = this.getResources().getDrawable(R.drawable.radio);// 获取选择器中的一张图片
		// 调整图片大小为25 * 25 dp
		radioThree.setBounds(0, 0, DistanceUtil.dip2px(this, 25),
				DistanceUtil.dip2px(this, 25));
		
		tableOneRadio.setCompoundDrawables(radioOne, null, null, null);
		tableTwoRadio.setCompoundDrawables(radioTwo, null, null, null);
		tableThreeRadio.setCompoundDrawables(radioThree, null, null, null);
		// The check-change listener is attached before this call, so checking the first radio also
		// shows panel one and hides the other two on first display.
		tableOneRadio.setChecked(true);	
		
		//打印结算详情按钮
		TextView printCarSettleDeatailsBn = (TextView) findViewById(R.id.print_car_settle_details_bn);
		printCarSettleDeatailsBn.setOnClickListener(this);

		// The server reads the id as a string, for example "-1" when the intent had no extra.
		Map<String, String> params = new HashMap<String, String>();
		params.put("trainId", trainId + "");

		// The request carries the stored user token and the fixed role "simple". Its progress and
		// result come back through taskStart, taskSuccessful or taskFailed with type LOADING.
		final HttpTask httpTask = new HttpTask(FinishTrainInfoActivity.this,
				LOADING);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil
				.getToken(FinishTrainInfoActivity.this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_FINISH_TRAIN_INFO_URL, params);
	}

	/**
	 * 品种销售情况初始化
	 */
	private void initTrainSalesSituation() {
		// Builds the pages for the ViewPager, each page holding four vegetable slots with a name,
		// a remaining count and a list of buyers. It needs train to be non-null, so it is called
		// only from the successful LOADING branch.
		List<View> pageviews = new ArrayList<View>();
	      
		 // Ceiling of size / 4 using integer arithmetic. For 9 vegetables, 8 / 4 + 1 gives 3 pages
		 // holding items 0-3, 4-7 and 8. For an empty list, -1 / 4 truncates to 0, so one page is
		 // still built with every slot left blank.
		 int pages = ((train.getTrainVegetables().size() - 1) / 4 ) + 1;

		for(int pageindex = 0;pageindex < pages;pageindex++) {
			View view = getLayoutInflater().inflate(R.layout.varieties_sales_info_itempage, null);

			TextView nameOne = (TextView) view.findViewById(R.id.name_one);
			TableLayout vegetablesOneList = (TableLayout) view
					.findViewById(R.id.vegetables_one_list);
			TextView remainingOne = (TextView) view
					.findViewById(R.id.remaining_one);

			TextView nameTwo = (TextView) view.findViewById(R.id.name_two);
			TableLayout vegetablesTwoList = (TableLayout) view
					.findViewById(R.id.vegetables_two_list);
			TextView remainingTwo = (TextView) view
					.findViewById(R.id.remaining_two);

			TextView nameThree = (TextView) view.findViewById(R.id.name_three);
			TableLayout vegetablesThreeList = (TableLayout) view
					.findViewById(R.id.vegetables_three_list);
			TextView remainingThree = (TextView) view
					.findViewById(R.id.remaining_three);

			TextView nameFour = (TextView) view.findViewById(R.id.name_four);
			TableLayout vegetablesFourList = (TableLayout) view
					.findViewById(R.id.vegetables_four_list);
			TextView remainingFour = (TextView) view
					.findViewById(R.id.remaining_four);

			int j;
			// j is the list index of the first slot on this page. Slot k is filled only when size
			// exceeds j + k. On the last page, the slots past the end keep whatever the item
			// layout shows by default.
			j = pageindex * 4;
			if (train.getTrainVegetables().size() > j) {
				nameOne.setText(train.getTrainVegetables()
						.get(j).getVegetablesName());
				// Remaining stock is the loaded number minus the sold number. For example, 50
				// loaded and 42 sold shows 8 in the remaining_number format, followed by the
				// vegetable's unit.
				int remaining = train.getTrainVegetables().get(j).getNumber()
						- train.getTrainVegetables()
								.get(j).getSellNumber();
				remainingOne
						.setText(String.format(
								getResources().getString(
										R.string.remaining_number),
								remaining + "",
								train.getTrainVegetables()
										.get(j).getVegetablesUnit()));
				// Each slot's table is cleared and refilled with one row per sale record of that
				// vegetable.
				updateVegetableSalesList(
						vegetablesOneList,
						train.getTrainVegetables()
								.get(j).getTrainInfos());
			}
			if (train.getTrainVegetables().size() > j + 1) {
				nameTwo.setText(train.getTrainVegetables()
						.get(j + 1).getVegetablesName());
				int remaining = train.getTrainVegetables().get(j + 1)
						.getNumber()
						- train.getTrainVegetables()
								.get(j + 1).getSellNumber();
				remainingTwo
						.setText(String.format(
								getResources().getString(
										R.string.remaining_number),
								remaining + "",
								train.getTrainVegetables()
										.get(j + 1).getVegetablesUnit()));
				updateVegetableSalesList(
						vegetablesTwoList,
						train.getTrainVegetables()
								.get(j + 1).getTrainInfos());
			}
			if (train.getTrainVegetables().size() > j + 2) {
				nameThree.setText(train.getTrainVegetables()
						.get(j + 2).getVegetablesName());
				int remaining = train.getTrainVegetables().get(j + 2)
						.getNumber()
						- train.getTrainVegetables()
								.get(j + 2).getSellNumber();
				remainingThree
						.setText(String.format(
								getResources().getString(
										R.string.remaining_number),
								remaining + "",
								train.getTrainVegetables()
										.get(j + 2).getVegetablesUnit()));
				updateVegetableSalesList(
						vegetablesThreeList,
						train.getTrainVegetables()
								.get(j + 2).getTrainInfos());
			}
			if (train.getTrainVegetables().size() > j + 3) {
				nameFour.setText(train.getTrainVegetables()
						.get(j + 3).getVegetablesName());
				int remaining = train.getTrainVegetables().get(j + 3)
						.getNumber()
						- train.getTrainVegetables()
								.get(j + 3).getSellNumber();
				remainingFour
						.setText(String.format(
								getResources().getString(
										R.string.remaining_number),
								remaining + "",
								train.getTrainVegetables()
										.get(j + 3).getVegetablesUnit()));
				updateVegetableSalesList(
						vegetablesFourList,
						train.getTrainVegetables()
								.get(j + 3).getTrainInfos());
			}
			pageviews.add(view);
		}
		
		// The adapter receives the full page list in vegetable order, so page p shows vegetables
		// 4p to 4p+3.
		SalesViewPagerAdapter adapter = new SalesViewPagerAdapter(pageviews);
		varietiesSalesSituation.setAdapter(adapter);
	}
	
	/**
	 * 品种销售情况 列表更新
	 * 
	 * @param vegetablesList
	 *            列表控件
	 * @param trainInfos
	 *            交易信息
	 */
	private void updateVegetableSalesList(TableLayout vegetablesList,
			List<TrainInfo> trainInfos) {
		// The table is cleared first, so calling this again replaces the rows instead of appending
		// to them. An empty trainInfos list leaves the table empty.
		vegetablesList.removeAllViews();
		LayoutInflater layoutInflater = getLayoutInflater();
		for (int i = 0; i < trainInfos.size(); i++) {
			View trainItemView = layoutInflater.inflate(
					R.layout.train_vegetables_sales_situation_item, null);
			TextView customerText = (TextView) trainItemView
					.findViewById(R.id.customer);
			TextView numberText = (TextView) trainItemView
					.findViewById(R.id.number);
			customerText.setText(trainInfos.get(i).getCustomerName());
			numberText.setText(trainInfos.get(i).getNumber() + "");

			vegetablesList.addView(trainItemView);
		}
	}
	/**
	 * 整车详情初始化
	 */
	private void initTrainSalesDetails() {

		// Builds one block per vegetable. Each block holds one row per sale record, showing the
		// customer, count, weight, unit price and money, followed by a summary line with the
		// count, weight and money totals. The table is cleared even when train is null, so nothing
		// is left over from an earlier load.
		trainSalesDetailsList.removeAllViews();
		if(train != null){
			for (int i = 0; i < train.getTrainVegetables().size(); i++) {	
				TrainVegetables trainvegetables = train.getTrainVegetables().get(i);
				View vegetableItemView = getLayoutInflater().inflate(
						R.layout.sell_train_vegetable_info_item, null);
				TextView vegetable = (TextView) vegetableItemView
						.findViewById(R.id.row_one);
				TextView sumMessage = (TextView) vegetableItemView
						.findViewById(R.id.of_one_total);
				LinearLayout customerTableLayout = (LinearLayout) vegetableItemView
						.findViewById(R.id.rows_layout);			
				vegetable.setText(trainvegetables.getVegetablesName());

				// The three totals sum the raw record values, with weight in kilograms. The
				// conversion to the other weight mode is applied only when the totals are
				// displayed.
				int sumCount = 0;//品种总数量
				double sumWeight = 0;
				double sumMoney = 0;
				if(train.getTrainVegetables().get(i).getTrainInfos().size() > 0){
					for(int x = 0; x < train.getTrainVegetables().get(i).getTrainInfos().size(); x++){
						TrainInfo info = train.getTrainVegetables().get(i).getTrainInfos().get(x);
						View itemView = LayoutInflater.from(FinishTrainInfoActivity.this).inflate(
								R.layout.sell_train_customer_info_item, null);
							TextView customerText = (TextView) itemView
									.findViewById(R.id.row_two);
							TextView numberText = (TextView) itemView
									.findViewById(R.id.row_three);
							TextView weightText = (TextView) itemView
									.findViewById(R.id.row_four);
							TextView priceText = (TextView) itemView
									.findViewById(R.id.row_five);
							TextView moneyText = (TextView) itemView
									.findViewById(R.id.row_six);
							// Customer names pass through PtruncatedScreenUtil.strcut with the
							// limit 5 so they fit the narrow column.
							customerText.setText(PtruncatedScreenUtil.strcut(info.getCustomerName(), 5));
							numberText.setText(info.getNumber() + "");
							// Weight is first shown as stored, in kg. When the table weight mode
							// is 1, the text is replaced with the weight doubled and rounded to 2
							// places, so 12.5 becomes 25. The code's resource names label that
							// unit as jin.
							weightText.setText(ArithUtil.subZeroAndDot(info.getWeight() + ""));
							if(UserUtil.getTableWeightMode(this) == 1){
								weightText.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(info.getWeight()),Double.valueOf(2), 2)+""));	
							}							
							// Mode 0 prices are per kilogram. In table weight mode 1 the price is
							// halved to match the doubled weight, so 8 per kg is shown as 4 per
							// jin. Mode 1 prices are per the vegetable's own unit. Any other mode
							// leaves the price cell as the layout defines it.
							if(info.getMode() == 0){
								priceText.setText(ArithUtil.subZeroAndDot(info.getUnitPrice() + "") + "/" + getResources().getString(R.string.mode_kg_text));
								if(UserUtil.getTableWeightMode(this) == 1){
									priceText.setText(ArithUtil.subZeroAndDot(ArithUtil.div(Double.valueOf(info.getUnitPrice()),Double.valueOf(2), 2)+"")	+ "/" + 
											getResources().getString(R.string.mode_jin_text));
								}								
							}
							else if(info.getMode() == 1){
								priceText.setText(ArithUtil.subZeroAndDot(info.getUnitPrice() + "") + "/" + trainvegetables.getVegetablesUnit());
							}
							// 计算
							moneyText.setText(ArithUtil.subZeroAndDot(info.getMoney() + ""));
							// These accumulate the unconverted values. sumCount is an int, so the
							// counts add exactly.
							sumCount = sumCount + info.getNumber();
							sumWeight = sumWeight + info.getWeight();
							sumMoney = sumMoney + info.getMoney();
							customerTableLayout.addView(itemView);
					}
				}
						
				double averageWeightPrice = 0.0;
				if(sumCount > 0){
					averageWeightPrice = ArithUtil.div(ArithUtil.mul(sumWeight, 2, 2), sumCount, 2);
				}
				
				// The summary line is written in kilograms first. In table weight mode 1 it is
				// overwritten with the weight doubled and the jin label, so a sumWeight of 30 is
				// shown as 60. The count and money are the same in both versions.
				sumMessage.setText(String
						.format(getResources().getString(R.string.train_vegetables_sale_info),
								sumCount + "", trainvegetables.getVegetablesUnit(),ArithUtil.subZeroAndDot(sumWeight + ""),
								getText(R.string.kg_text).toString(),ArithUtil.subZeroAndDot(sumMoney + "")));
				if(UserUtil.getTableWeightMode(this) == 1){
					sumMessage.setText(String
						.format(getResources().getString(R.string.train_vegetables_sale_info),
								sumCount + "", trainvegetables.getVegetablesUnit(),ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(sumWeight),Double.valueOf(2), 2)+""),
								getText(R.string.jin_text).toString(),ArithUtil.subZeroAndDot(sumMoney + "")));		
				}				
				trainSalesDetailsList.addView(vegetableItemView);
			}
		}
	}

	/**
	 * Rebuilds the main per-vegetable table from train: a header row, then one row per vegetable
	 * with the sold count, weight and money, the two average prices and the unsold remainder. It
	 * must run after train is set, because it reads train without a null check.
	 */
	private void updateVegetableList() {
		vegetablesList.removeAllViews();

		LayoutInflater layoutInflater = getLayoutInflater();

		// 添加头
		View headView = layoutInflater.inflate(R.layout.finish_train_info_head,
				null);
		vegetablesList.addView(headView);

		for (int i = 0; i < train.getTrainVegetables().size(); i++) {
			TrainVegetables vegetable = train.getTrainVegetables().get(i);

			View item = layoutInflater.inflate(
					R.layout.finish_train_info_item, null);

			TextView vegetableNameText = (TextView) item
					.findViewById(R.id.vegetable_name);
			TextView numberText = (TextView) item.findViewById(R.id.number);
			TextView weightText = (TextView) item.findViewById(R.id.weight);
			TextView moneyText = (TextView) item.findViewById(R.id.money);
			TextView averageWeightText = (TextView) item
					.findViewById(R.id.average_weight);
			TextView averageNumberText = (TextView) item
					.findViewById(R.id.average_number);
			TextView surplusNumberText = (TextView) item
					.findViewById(R.id.surplus_number);

			vegetableNameText.setText(vegetable.getVegetablesName());
			numberText.setText(vegetable.getSellNumber() + "");
			weightText.setText(ArithUtil.subZeroAndDot(vegetable.getSellWeight()
					+ ""));//记录总重量，kg为单位
			// The sold weight is stored in kg. Mode 1 shows it doubled and rounded to 2 places, so
			// 50 becomes 100.
			if(UserUtil.getTableWeightMode(this) == 1){//将重量换为斤
				weightText.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(vegetable.getSellWeight()),Double.valueOf(2), 2)+ ""));
			}
			moneyText.setText(ArithUtil.subZeroAndDot(vegetable.getSellMoney()
					+ ""));


			// The average price per weight is money / weight, rounded to 2 places, and stays 0
			// when the weight is 0 so nothing is divided by zero. For 300 money over 50 kg it is
			// 6. In mode 1 the divisor is the doubled weight, giving 300 / 100 = 3.
			double averageWeightPrice = 0.0;
			if (vegetable.getSellWeight() != 0) {
				averageWeightPrice = ArithUtil.div(vegetable.getSellMoney(),
						vegetable.getSellWeight(), 2);
				if(UserUtil.getTableWeightMode(this) == 1){//将重量换为斤
					averageWeightPrice = ArithUtil.div(vegetable.getSellMoney(),
							ArithUtil.mul(vegetable.getSellWeight(),2.0, 2), 2);
				}
			}

			// The average price per piece uses the sold count. For example, 300 money over 20
			// pieces is 15. A count of 0 keeps the average at 0.
			double aversgeNumberPrice = 0.0;
			if (vegetable.getSellNumber() != 0) {
				aversgeNumberPrice = ArithUtil.div(vegetable.getSellMoney(),
						vegetable.getSellNumber(), 2);
			}

			averageWeightText.setText(ArithUtil
					.subZeroAndDot(averageWeightPrice + ""));
			averageNumberText.setText(ArithUtil
					.subZeroAndDot(aversgeNumberPrice + ""));

			// The remainder is the loaded number minus the sold number, the same figure the
			// sales-situation pages show.
			surplusNumberText.setText((vegetable.getNumber() - vegetable
					.getSellNumber())
					+ "");

			vegetablesList.addView(item);
		}

	}

	@Override
	public void onClick(View v) {
		// Routes each click by view id. Branches that read train do nothing until the load has
		// succeeded. The cancel-finish and wholesale branches need only trainId, so they work
		// before the load completes.
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		// The back-vegetables screen gets the owner name and train number from the loaded train,
		// so this branch waits for train to be non-null.
		case R.id.right_bn_one:
			if (train == null) {
				break;
			}
			Intent backVegetablesIntent = new Intent();
			backVegetablesIntent.putExtra("trainId", trainId);
			backVegetablesIntent.putExtra("stallsOwnerName",
					train.getStallsOwnerName());
			backVegetablesIntent.putExtra("trainNum", train.getTrainNum());
			backVegetablesIntent.setClass(FinishTrainInfoActivity.this,
					FinishBackVegetablesActivity.class);
			startActivity(backVegetablesIntent);
			break;
		// Asks for confirmation first. Confirming sends trainId in a SUBMIT task, whose reply is
		// handled in initSubmitSuccessful. Cancelling only closes the dialog.
		case R.id.right_bn_two:
			CustomDialog.Builder builderCancel = new CustomDialog.Builder(
					FinishTrainInfoActivity.this);
			builderCancel.setTitle(R.string.prompt);
			builderCancel.setMessage(R.string.train_finish_cancel_prompt);
			builderCancel.setPositiveButton(R.string.confirm);
			builderCancel.setNegativeButton(R.string.cancel);
			builderCancel.setButtonClickListener(new CustomDialog.OnListener() {
				@Override
				public void confirm(CustomDialog dialog) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("trainId", trainId + "");
					HttpTask httpTask = new HttpTask(FinishTrainInfoActivity.this,
							SUBMIT);
					httpTask.setTaskHandler(FinishTrainInfoActivity.this);
					httpTask.setClientToken(UserUtil
							.getToken(FinishTrainInfoActivity.this));
					httpTask.setClientRole("simple");
					httpTask.execute(UrlUtil.TRAIN_FINISH_CANCEL_URL, params);
					
					dialog.dismiss();
				}

				@Override
				public void cancel(CustomDialog dialog) {
					dialog.dismiss();
				}
			});
			builderCancel.create().show();
			break;
		// 批发单列表
		case R.id.right_bn_three:
			// The wholesale list opens even before the load finishes. The weightMode extra is
			// added only when train is available.
			Intent wholesailIntent = new Intent();
			wholesailIntent.putExtra("trainId", trainId);
			if (train != null) {
				wholesailIntent.putExtra("weightMode", train.getWeightMode());
			}
			wholesailIntent.setClass(FinishTrainInfoActivity.this,
					FinishWholesaleListActivity.class);
			startActivity(wholesailIntent);
			break;
		// 打印整车金额信息
		case R.id.print_car_bn:
			if (train == null) {
				break;
			}
			// Request.printCarSettle declares InterruptedException. It is caught here with no
			// further action, so the click always ends normally.
			try {
				Request.printCarSettle(FinishTrainInfoActivity.this, train);
			} catch (InterruptedException e) {
			}
			break;
		case R.id.share_bn:
			if (train != null) {
				showShareBn();
			}
			break;
		case R.id.share_details_bn:
			if (train != null) {
				showShareBnSettleDetails();
			}
			break;
		case R.id.purchase_order_select_bn:
			// 采购单
			if (train != null) {
				// Opened with request code 0 and passed the train state, so the purchase-order
				// screen can act on whether the train is finished.
				Intent selectIntent = new Intent();
				selectIntent.setClass(this, PurchaseOrderSelectActivity.class);
				selectIntent.putExtra("trainState", train.getState());
				selectIntent.putExtra("trainId", trainId);
				startActivityForResult(selectIntent, 0);
			}
			break;
		case R.id.process_select_bn:
			// 货单
			if (train != null) {
				Intent processSelectIntent = new Intent();
				// Passing train as an extra compiles only because Train is Serializable or
				// Parcelable. The receiving screen gets the train as it was when this screen
				// loaded it.
				processSelectIntent.putExtra("train", train);
				processSelectIntent.setClass(this,
						ProcessDocumentListActivity.class);
				startActivity(processSelectIntent);
			}
			break;
		case R.id.anti_receive_bn:
			// 反收车
			if (train == null) {
				break;
			}
			// selfSupport 0 opens TrainTransferActivity. Any other value opens the purchase
			// variant. Both receive the whole train.
			if (train.getSelfSupport() == 0) {
				Intent antiReceiveIntent = new Intent();
				antiReceiveIntent.putExtra("train", train);
				antiReceiveIntent.setClass(this,
						TrainTransferActivity.class);
				startActivity(antiReceiveIntent);
			} 
			else {
				Intent antiReceiveIntent = new Intent();
				antiReceiveIntent.putExtra("train", train);
				antiReceiveIntent.setClass(this,
						TrainTransferPurchaseActivity.class);
				startActivity(antiReceiveIntent);
			}

			break;
		//打印结算详情
		case R.id.print_car_settle_details_bn:
			if (train == null) {
				break;
			}
			// Like print_car_bn, this requires a loaded train and ignores InterruptedException
			// from the print request.
			try {
				Request.printCarSettleDetails(FinishTrainInfoActivity.this, train);
			} catch (InterruptedException e) {
			}
			break;
		}
	}

	/**
	 * Shows a share menu with three entries. Each entry builds the same share model and then calls
	 * a different WXApiUtil method: vxShareWebpage, vxShareWebpageMoments or
	 * vxShareWebpageFavorite. The dialog is stored before it is shown, so the entry listeners can
	 * dismiss it.
	 */
	private void showShareBn() {
		View view = getLayoutInflater().inflate(
				R.layout.telescopic_dialog_share_menu, null);

		View vxLayout = view.findViewById(R.id.vx_layout);
		View vxSpaceLayout = view.findViewById(R.id.vx_space_layout);
		View vxCollectLayout = view.findViewById(R.id.vx_collect_layout);

		vxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dismiss works because telescopicDialogMenu is assigned at the end of
				// showShareBn, before the dialog can receive a click.
				telescopicDialogMenu.dismiss();

				WXApiUtil.WXShareModel model = new WXApiUtil.WXShareModel();
				// The shared link is BASE_URL plus "cashier/shareCarSettle", with the id of the
				// boss user's first stall, the train id and the current table weight mode. get(0)
				// throws if that user has no stalls.
				model.setWebUrl(UrlUtil.BASE_URL
						+ "cashier/shareCarSettle"
						+ "?stallsId="
						+ ((StallsUser) (UserUtil
								.getBossUser(FinishTrainInfoActivity.this))
								.getStalls().get(0)).getId() + "&trainId="
						+ train.getId() + "&tableWeightMode="
						+ UserUtil.getTableWeightMode(FinishTrainInfoActivity.this));
				model.setWebTitle(getText(
						R.string.share_owner_train_settle_webtitle).toString());
				model.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				model.setWebDescription(getText(
						R.string.share_owner_train_settle_webdescription)
						.toString());

				WXApiUtil.vxShareWebpage(FinishTrainInfoActivity.this, model);
			}
		});

		vxSpaceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				telescopicDialogMenu.dismiss();

				WXApiUtil.WXShareModel model = new WXApiUtil.WXShareModel();
				// Same link, title and description as the first entry. Only the WXApiUtil call
				// below differs.
				model.setWebUrl(UrlUtil.BASE_URL
						+ "cashier/shareCarSettle"
						+ "?stallsId="
						+ ((StallsUser) (UserUtil
								.getBossUser(FinishTrainInfoActivity.this))
								.getStalls().get(0)).getId() + "&trainId="
						+ train.getId() + "&tableWeightMode="
						+ UserUtil.getTableWeightMode(FinishTrainInfoActivity.this));
				model.setWebTitle(getText(
						R.string.share_owner_train_settle_webtitle).toString());
				model.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				model.setWebDescription(getText(
						R.string.share_owner_train_settle_webdescription)
						.toString());

				WXApiUtil.vxShareWebpageMoments(FinishTrainInfoActivity.this,
						model);
			}
		});

		vxCollectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				telescopicDialogMenu.dismiss();

				WXApiUtil.WXShareModel model = new WXApiUtil.WXShareModel();
				// Same link, title and description again, sent through vxShareWebpageFavorite.
				model.setWebUrl(UrlUtil.BASE_URL
						+ "cashier/shareCarSettle"
						+ "?stallsId="
						+ ((StallsUser) (UserUtil
								.getBossUser(FinishTrainInfoActivity.this))
								.getStalls().get(0)).getId() + "&trainId="
						+ train.getId() + "&tableWeightMode="
						+ UserUtil.getTableWeightMode(FinishTrainInfoActivity.this));
				model.setWebTitle(getText(
						R.string.share_owner_train_settle_webtitle).toString());
				model.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				model.setWebDescription(getText(
						R.string.share_owner_train_settle_webdescription)
						.toString());

				WXApiUtil.vxShareWebpageFavorite(FinishTrainInfoActivity.this,
						model);
			}
		});
		telescopicDialogMenu = new TelescopicDialog(this, view);
		telescopicDialogMenu.show();
	}
	//分享结算详情
		private void showShareBnSettleDetails() {
			// Mirrors showShareBn, with the path "cashier/shareCarSettleDetails" and the details
			// title and description. It uses its own dialog field, so the two menus never dismiss
			// each other's dialog.
			View view = getLayoutInflater().inflate(
					R.layout.telescopic_dialog_share_menu, null);

			View vxLayout = view.findViewById(R.id.vx_layout);
			View vxSpaceLayout = view.findViewById(R.id.vx_space_layout);
			View vxCollectLayout = view.findViewById(R.id.vx_collect_layout);

			vxLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					telescopicDialogMenuTwo.dismiss();

					WXApiUtil.WXShareModel model = new WXApiUtil.WXShareModel();
					// Built like the summary link, with the same stall, train and weight mode
					// parameters, so both shared pages show weights in the user's current table
					// mode.
					model.setWebUrl(UrlUtil.BASE_URL
							+ "cashier/shareCarSettleDetails"
							+ "?stallsId="
							+ ((StallsUser) (UserUtil
									.getBossUser(FinishTrainInfoActivity.this))
									.getStalls().get(0)).getId() + "&trainId="
							+ train.getId() + "&tableWeightMode="
							+ UserUtil.getTableWeightMode(FinishTrainInfoActivity.this));
					model.setWebTitle(getText(
							R.string.share_owner_train_settle_details_webtitle).toString());
					model.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
					model.setWebDescription(getText(
							R.string.share_owner_train_settle_details_webdescription)
							.toString());

					WXApiUtil.vxShareWebpage(FinishTrainInfoActivity.this, model);
				}
			});

			vxSpaceLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					telescopicDialogMenuTwo.dismiss();

					WXApiUtil.WXShareModel model = new WXApiUtil.WXShareModel();
					// Same details link as the first entry, shared through vxShareWebpageMoments.
					model.setWebUrl(UrlUtil.BASE_URL
							+ "cashier/shareCarSettleDetails"
							+ "?stallsId="
							+ ((StallsUser) (UserUtil
									.getBossUser(FinishTrainInfoActivity.this))
									.getStalls().get(0)).getId() + "&trainId="
							+ train.getId() + "&tableWeightMode="
							+ UserUtil.getTableWeightMode(FinishTrainInfoActivity.this));
					model.setWebTitle(getText(
							R.string.share_owner_train_settle_details_webtitle).toString());
					model.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
					model.setWebDescription(getText(
							R.string.share_owner_train_settle_details_webdescription)
							.toString());

					WXApiUtil.vxShareWebpageMoments(FinishTrainInfoActivity.this,
							model);
				}
			});

			vxCollectLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					telescopicDialogMenuTwo.dismiss();

					WXApiUtil.WXShareModel model = new WXApiUtil.WXShareModel();
					// Same details link again, shared through vxShareWebpageFavorite.
					model.setWebUrl(UrlUtil.BASE_URL
							+ "cashier/shareCarSettleDetails"+ "?stallsId="
							+ ((StallsUser) (UserUtil
									.getBossUser(FinishTrainInfoActivity.this))
									.getStalls().get(0)).getId() + "&trainId="
							+ train.getId() + "&tableWeightMode="
							+ UserUtil.getTableWeightMode(FinishTrainInfoActivity.this));
					model.setWebTitle(getText(
							R.string.share_owner_train_settle_details_webtitle).toString());
					model.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
					model.setWebDescription(getText(
							R.string.share_owner_train_settle_details_webdescription)
							.toString());

					WXApiUtil.vxShareWebpageFavorite(FinishTrainInfoActivity.this,
							model);
				}
			});
			telescopicDialogMenuTwo = new TelescopicDialog(this, view);
			telescopicDialogMenuTwo.show();
		}

	@Override
	public void taskStart(int taskType) {
		// Both task types show the same loading dialog with a different message. taskSuccessful or
		// taskFailed later hides it.
		switch (taskType) {
		case LOADING:
			showLoadingDialog(R.string.loading);
			break;
		case SUBMIT:
			showLoadingDialog(R.string.submit_loading);
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int taskType) {
		// LOADING parses a JSON object with an int "code". 200 means "data" holds the train, 201
		// sends the user back to login, and any other code only hides the dialog. A reply without
		// "code" throws while parsing.
		switch (taskType) {
		case LOADING:
			hideLoadingDialog();
			JsonObject loadingObject = new JsonParser().parse(result)
					.getAsJsonObject();
			int code = loadingObject.get("code").getAsInt();
			if (code == 200) {
				// Gson maps the "data" object onto Train. From here on train is non-null, and all
				// later rendering depends on it.
				train = new Gson().fromJson(loadingObject.get("data")
						.getAsJsonObject(), Train.class);

				// Non-self-operated trains (selfSupport 0) show the car section. Self-operated
				// trains hide it and show the purchase-order and process-document buttons instead.
				if (train.getSelfSupport() == 0) {
					carLayout.setVisibility(View.VISIBLE);
					purchaseOrderSelectBn.setVisibility(View.GONE);
					processSelectBn.setVisibility(View.GONE);
				} else {
					carLayout.setVisibility(View.GONE);
					purchaseOrderSelectBn.setVisibility(View.VISIBLE);
					processSelectBn.setVisibility(View.VISIBLE);
				}

				ownerNameText.setText(train.getStallsOwnerName());
				trainNumText.setText(train.getTrainNum());
				timeText.setText(train.getFinishTime());
				// A carId of 0 means no car is attached, so the car_null text is shown in place of
				// a number.
				if (train.getCarId() == 0) {
					carNumberText.setText(getText(R.string.car_null));
				} else {
					carNumberText.setText(train.getCarNumber());
				}

				// The car money text is written only when it is nonzero. Otherwise the view keeps
				// its layout text.
				if (train.getCarMoney() != 0) {
					carMoneyText.setText(String.format(getText(
							R.string.wholesale_car_money_format).toString(),
							ArithUtil.subZeroAndDot(train.getCarMoney() + "")));
				}

				LayoutInflater layoutInflater = getLayoutInflater();

				// The order of additions below sets the grid order: car fee, weighing fee,
				// packaging, totals, then the rebate and agent cost or the self-operated amounts,
				// the back-vegetable money, and one entry per owner expense.
				moneyStrs = new ArrayList<String>();
				// 车费
				moneyStrs.add(String.format(
						getText(R.string.finish_trian_info_car_money)
								.toString(),
						ArithUtil.subZeroAndDot(train.getCarMoney() + "")));
				// 称费
				moneyStrs.add(String.format(
						getText(R.string.finish_trian_info_weigh_money)
								.toString(),
						ArithUtil.subZeroAndDot(train.getWeighMoney() + "")));

				// 包装费
				if (train.getSelfSupport() == 0) {// 是否自营 0 非自营 1 自营
					// Non-self trains list the stall and owner packaging separately. Self-operated
					// trains show one combined figure rounded to 2 places, for example 12.5 + 7.5
					// = 20.
					moneyStrs.add(String
							.format(getText(
									R.string.finish_trian_info_stalls_package_money)
									.toString(), ArithUtil
									.subZeroAndDot(train.getStallsPackageMoney()
											+ "")));
					moneyStrs.add(String
							.format(getText(
									R.string.finish_trian_info_owner_package_money)
									.toString(), ArithUtil
									.subZeroAndDot(train.getOwnerPackageMoney()
											+ "")));
				} else {
					moneyStrs.add(String.format(
							getText(R.string.finish_trian_info_package_money)
									.toString(),
									ArithUtil.subZeroAndDot(ArithUtil.add(Double.valueOf(train.getOwnerPackageMoney()),
											Double.valueOf(train.getStallsPackageMoney()), 2)
											+ "")));
				}

				// 总金额 总成交
				if (train.getSelfSupport() == 0) {
					// For non-self trains the total is totalAmount + car + weighing + stall
					// packaging, each step rounded to 2 places. For example, 1000 + 50 + 10 + 20 =
					// 1080, listed next to the bare totalAmount of 1000.
					double totalMoney = ArithUtil.add(
							ArithUtil.add(
									ArithUtil.add(train.getTotalAmount(),
											train.getCarMoney(), 2),
									train.getWeighMoney(), 2),
							train.getStallsPackageMoney(), 2);

					moneyStrs.add(String.format(
							getText(R.string.finish_trian_info_total_money)
									.toString(), ArithUtil.subZeroAndDot(totalMoney
									+ "")));
					moneyStrs.add(String.format(
							getText(R.string.finish_trian_info_total_amount)
									.toString(),
							ArithUtil.subZeroAndDot(train.getTotalAmount()
									+ "")));
				} else {
					// For self-operated trains the total adds only the car money to totalAmount,
					// and no separate totalAmount entry is added.
					double totalMoney = ArithUtil.add(train.getTotalAmount(),
							train.getCarMoney(), 2);
					moneyStrs.add(String.format(
							getText(R.string.finish_trian_info_total_money)
									.toString(), ArithUtil.subZeroAndDot(totalMoney
									+ "")));
				}

				// 返点 代卖费
				if (train.getSelfSupport() == 0) {
					// The rebate and agent cost exist only for non-self trains. Self-operated
					// trains get the self money below instead.
					moneyStrs.add(String.format(getText(
							R.string.finish_trian_info_rebate).toString(),
							ArithUtil.subZeroAndDot(train.getRebate() + "")));
					moneyStrs.add(String.format(getText(
							R.string.finish_trian_info_agent_cost).toString(),
							ArithUtil.subZeroAndDot(train.getAgentCost() + "")));
				}
				// 自营总金额
				if (train.getSelfSupport() == 1) {
					moneyStrs.add(String
							.format(getText(
									R.string.finish_trian_info_self_money)
									.toString(), ArithUtil
									.subZeroAndDot(train.getSelfMoney() + "")));
				}

				// 自营货费
				if (train.getSelfSupport() == 1 && train.getProcessMoney() > 0) {
					// The process-document money is listed only for self-operated trains, and only
					// when it is above zero.
					moneyStrs.add(String.format(
							getText(R.string.finish_trian_info_process_money)
									.toString(),
							ArithUtil.subZeroAndDot(train.getProcessMoney()
									+ "")));
				}
				// 退菜
				moneyStrs.add(String.format(
						getText(R.string.finish_trian_info_back_vegetables)
								.toString(), ArithUtil
								.subZeroAndDot(train.getBackMoney() + "")));

				// 费用总金额列表
				List<OwnerExpend> ownerExpends = train.getOwnerExpends();
				// Each owner expense adds one entry built from its type name and money. An empty
				// list adds nothing.
				for (int i = 0; i < ownerExpends.size(); i++) {
					moneyStrs.add(String
							.format(getText(
									R.string.finish_trian_info_owner_expend)
									.toString(), ownerExpends.get(i)
									.getTypeName(),
									ArithUtil
											.subZeroAndDot(ownerExpends
													.get(i).getMoney()
													+ "")));
				}

				// 填充费用列表
				for (int i = 0; i < moneyStrs.size(); i += 2) {
					// The strings are laid out two per row, with index i in the left cell and i +
					// 1 in the right. With 7 strings the loop runs for i = 0, 2, 4 and 6, and the
					// fourth row's right cell stays blank.
					View moneyItemView = layoutInflater.inflate(
							R.layout.finish_train_money_item, null);

					TextView moneyOneText = (TextView) moneyItemView
							.findViewById(R.id.money_one);
					TextView moneyTwoText = (TextView) moneyItemView
							.findViewById(R.id.money_two);

					moneyOneText.setText(moneyStrs.get(i));

					if ((i + 1) < moneyStrs.size()) {
						moneyTwoText.setText(moneyStrs.get(i + 1));
					}
					moneyList.addView(moneyItemView);
				}

				// The amount is the same shouldPayment value. Only the label format differs
				// between non-self and self-operated trains.
				if (train.getSelfSupport() == 0) {
					shouldPaymentText.setText(String.format(getText(
							R.string.finish_trian_info_should_payment)
							.toString(),
							ArithUtil.subZeroAndDot(train.getShouldPayment()
									+ "")));
				} else {
					shouldPaymentText
							.setText(String
									.format(getText(
											R.string.finish_trian_info_self_should_payment)
											.toString(),
											ArithUtil
													.subZeroAndDot(train.getShouldPayment()
															+ "")));
				}

				// The three detail tables run last, because each one reads the train that was just
				// assigned.
				updateVegetableList();
				
				// 整车详情
				initTrainSalesSituation();
				initTrainSalesDetails();
			} else if (code == 201) {
				restartLogin();
			}
			break;
		case SUBMIT:
			initSubmitSuccessful(result);
			break;
		}
	}

	@Override
	public void taskFailed(int taskType) {
		// For either task type the loading dialog is hidden and a network error toast is shown.
		// train keeps its previous value.
		switch (taskType) {
		case LOADING:
			showToast(R.string.net_err);
			hideLoadingDialog();
			break;
		case SUBMIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}

	/**
	 * Handles the cancel-finish reply. Code 200 broadcasts SELL_TRAIN_UPDATE and
	 * FINSH_TRAIN_UPDATE so listening screens can reload, then closes this screen. 202 shows the
	 * not_finish_train message, 201 sends the user back to login, and other codes only hide the
	 * dialog.
	 */
	private void initSubmitSuccessful(String result) {
		hideLoadingDialog();
		JsonObject loadObject = new JsonParser().parse(result)
				.getAsJsonObject();
		int code = loadObject.get("code").getAsInt();
		if (code == 200) {
			Intent sellTrainIntent = new Intent();
			sellTrainIntent.setAction(BroadcastUtil.SELL_TRAIN_UPDATE);
			sendBroadcast(sellTrainIntent);

			Intent finishTrainIntent = new Intent();
			finishTrainIntent.setAction(BroadcastUtil.FINSH_TRAIN_UPDATE);
			sendBroadcast(finishTrainIntent);

			finish();
		} else if (code == 202) {
			showToast(R.string.not_finish_train);
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * A Runnable that only calls saveImage. The result reaches the user through handler, whichever
	 * thread runs it.
	 */
	class SaveImageThread implements Runnable {

		@Override
		public void run() {
			saveImage();
		}
	}
	/**
	 * These are the Message.what codes saveImage sends: what_tag (1) for a successful save and
	 * what_tags (0) for a failed one.
	 */
	private int what_tag = 1;
	private int what_tags = 0;
	/**
	 * Draws the train summary onto a bitmap the width of the screen, then saves it. The height is
	 * 365 plus 35 per vegetable plus 35 times PtruncatedScreenUtil.div(expense count, 3), with 3
	 * expenses per row. It needs a loaded train and a boss user with at least one stall.
	 */
	private void saveImage() {
		StallsUser stallsUser = UserUtil.getBossUser(
				FinishTrainInfoActivity.this).getStalls().get(0);
		Integer canvasHeight = 0;
		canvasHeight += 365;
		canvasHeight += train.getTrainVegetables().size() * 35;
		int Dsize = 3;
		canvasHeight += PtruncatedScreenUtil.div(train.getOwnerExpends().size(), Dsize) * 35; 
		Integer canvasWidth = (Integer) DistanceUtil
				.getScreenSize(FinishTrainInfoActivity.this).get("width");

		Bitmap bitmap = PtruncatedScreenUtil.createBitmaps(FinishTrainInfoActivity.this, canvasWidth, canvasHeight);
		Canvas canvas = PtruncatedScreenUtil.bitmapToCanvas(bitmap);

		Paint numPaint = new Paint();
		numPaint.setColor(Color.BLACK);
		numPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		Integer startX = 0;
		Integer startY = 50;
		numPaint.setTextSize(15.0f);
		// 标题
		int markeNamelLen = 30;
		int marketNameWidth = 0;
		numPaint.setTextSize(markeNamelLen);
		marketNameWidth = (int) numPaint.measureText(stallsUser.getMarketName());
		// (width - textWidth / 2 - width / 2) centres the text. For a width of 1080 and a
		// 300-pixel market name, x = 1080 - 150 - 540 = 390.
		PtruncatedScreenUtil.editToPicture(canvas, canvasWidth - marketNameWidth / 2 - canvasWidth / 2, startY,
				stallsUser.getMarketName(), numPaint);
		
		// Each line moves down 35 pixels, so the title baseline is at y 50 and the stall line at y
		// 85.
		startY += 35;
		
		// 档口
		int nickNamelLen = 25;
		int nickNameWidth = 0;
		numPaint.setTextSize(nickNamelLen);
		nickNameWidth = (int) numPaint.measureText(stallsUser.getNickName()+ getResources().getString(R.string.car_sale_summarize));
		PtruncatedScreenUtil.editToPicture(canvas, canvasWidth - nickNameWidth / 2 - canvasWidth / 2, startY,
				(stallsUser.getNickName()+ getResources().getString(R.string.car_sale_summarize)), numPaint);
		
		startY += 35;
		// 车号
		numPaint.setTextSize(15.0f);
		PtruncatedScreenUtil.editToPicture(canvas, startX + 10, startY,
				String.format(getResources().getString(R.string.owner_car),
						train.getStallsOwnerName(), train.getTrainNum()),
				numPaint);
		int finishTimeLen = 15;
		int finishTimeWidth = 0;
		numPaint.setTextSize(finishTimeLen);
		finishTimeWidth = (int) numPaint.measureText(getResources().getString(
				R.string.finishtime_lable)
				+ train.getFinishTime());
		// The finish time is right-aligned 10 pixels from the right edge, on the same baseline as
		// the owner and car line.
		PtruncatedScreenUtil.editToPicture(canvas, canvasWidth - finishTimeWidth - 10,
				startY,
				(getResources().getString(R.string.finishtime_lable) + train
						.getFinishTime()), numPaint);

		// After this step startY is 130, the fixed y of the upper header rule drawn below.
		startY += 10;

		// 列坐标，以左边为起始点
		int vegetableNameWidth = (int) (canvasWidth * 0.18);
		int numberWidth = (int) (canvasWidth * 0.08);
		int weightWidth = (int) (canvasWidth * 0.1);
		int moneyWidth = (int) (canvasWidth * 0.13);
		int wholesaleWidth = (int) (canvasWidth * 0.15);
		int packingMoneyWidth = (int) (canvasWidth * 0.13);
		int averageMoneyWidth = (int) (canvasWidth * 0.13);
		int ownerExpendsWidth = (int) (canvasWidth * 0.33);

		// 各列头的宽度
		int numbersLabelLen = (int) numPaint.measureText(getResources()
				.getString(R.string.numbers));
		int weightLabelLen = (int) numPaint.measureText(getResources()
				.getString(R.string.finish_trian_info_weight));
		int moneyLabelLen = (int) numPaint.measureText(getResources().getString(
				R.string.goods_money));
		int surplusNumberLabelLen = (int) numPaint.measureText(getResources()
				.getString(R.string.sell_trian_info_surplus_number));
		int averageNumberLabelLen = (int) numPaint.measureText(getResources()
				.getString(R.string.average_price_number));
		int averageWeightLabelLen = (int) numPaint.measureText(getResources()
				.getString(R.string.average_price_weight));
		int packingMoneyLabelLen = (int) numPaint
				.measureText(getResources()
						.getString(R.string.wholesale_item_packing_money));

		// 绘制列表头
		PtruncatedScreenUtil.editToPictureLine(canvas, 0, 130, canvasWidth, 130,
				numPaint);
		// Header labels are drawn at startY + 25 = 155, between the fixed rules at y 130 and y
		// 160.
		PtruncatedScreenUtil.editToPicture(canvas, startX + 10, startY + 25,
				getResources().getString(R.string.vegetable_name), numPaint);
		PtruncatedScreenUtil
				.editToPicture(
						canvas,
						startX + vegetableNameWidth + numberWidth - numbersLabelLen,
						startY + 25,
						getResources().getString(R.string.numbers),
						numPaint);
		PtruncatedScreenUtil
				.editToPicture(
						canvas,
						startX + vegetableNameWidth + numberWidth + weightWidth - weightLabelLen,
						startY + 25,
						getResources().getString(
								R.string.finish_trian_info_weight),
						numPaint);
		PtruncatedScreenUtil
				.editToPicture(
						canvas,
						startX + vegetableNameWidth + numberWidth + weightWidth
								+ moneyWidth - moneyLabelLen,
						startY + 25,
						getResources().getString(R.string.goods_money),
						numPaint);
		// The right-hand columns are positioned from the canvas's right edge, subtracting the
		// column widths and then the label width.
		PtruncatedScreenUtil
				.editToPicture(
						canvas,
						canvasWidth - wholesaleWidth - averageMoneyWidth
								- packingMoneyWidth - packingMoneyLabelLen,
						startY + 25,
						getResources().getString(
								R.string.wholesale_item_packing_money),
						numPaint);
		PtruncatedScreenUtil
				.editToPicture(
						canvas,
						canvasWidth - packingMoneyWidth
								- averageWeightLabelLen - averageMoneyWidth,
						startY + 25,
						getResources().getString(
								R.string.average_price_weight), numPaint);
		PtruncatedScreenUtil
				.editToPicture(
						canvas,
						canvasWidth - averageMoneyWidth
								- averageNumberLabelLen,
						startY + 25,
						getResources().getString(
								R.string.average_price_number),
						numPaint);
		PtruncatedScreenUtil
				.editToPicture(
						canvas,
						canvasWidth
								- surplusNumberLabelLen - startX - 10,
						startY + 25,
						getResources()
								.getString(
										R.string.sell_trian_info_surplus_number),
						numPaint);
		PtruncatedScreenUtil.editToPictureLine(canvas, 0, 160, canvasWidth, 160,
				numPaint);

		// The first data row is drawn at y 190, and each vegetable then moves the row down 35
		// pixels.
		startY += 60;

		numPaint.setTextSize(15);

		int totalNumber = 0;
		double totalSellWeight = 0f;
		double totalSellMoney = 0f;
		double totalOwnerPackageMoney = 0f;
		int totalCount = 0;//统计剩余数量

		for (int i = 0; i < train.getTrainVegetables().size(); i++) {
			TrainVegetables vegetable = train.getTrainVegetables().get(i);

			// These averages always use the stored kg weight, whatever the table weight mode. A
			// zero weight or count leaves the average at 0.
			double averageWeightPrice = 0.0;
			if (vegetable.getSellWeight() != 0) {
				averageWeightPrice = ArithUtil.div(vegetable.getSellMoney(),
						vegetable.getSellWeight(), 2);
			}
			String averageWeightPriceStr = ArithUtil
					.subZeroAndDot(averageWeightPrice + "");

			double averageNumberPrice = 0.0;
			if (vegetable.getSellNumber() != 0) {
				averageNumberPrice = ArithUtil.div(vegetable.getSellMoney(),
						vegetable.getSellNumber(), 2);
			}
			String averageNumberPriceStr = ArithUtil
					.subZeroAndDot(averageNumberPrice + "");

			// ArithUtil.sub with scale 0 gives the unsold remainder as a whole number, formatted
			// without trailing zeros.
			String surpliusNumber = ArithUtil.subZeroAndDot(ArithUtil
					.sub(vegetable.getNumber(), vegetable.getSellNumber(), 0)
					+ "");

			int ownerPackageWidth = (int) numPaint.measureText(ArithUtil
					.subZeroAndDot(vegetable.getOwnerPackageMoney() + ""));
			int averageWeightPriceLen = (int) numPaint.measureText(averageWeightPriceStr);
			int averageNumberPriceLen = (int) numPaint
					.measureText(averageNumberPriceStr);
			int surpliusNumberPriceLen = (int) numPaint
					.measureText(surpliusNumber);

			int sellNumberLen = (int) numPaint.measureText(vegetable
					.getSellNumber() + "");
			int sellWeightLen = (int) numPaint.measureText(ArithUtil
					.subZeroAndDot(vegetable.getSellWeight() + ""));
			int sellMoneyLen = (int) numPaint.measureText(ArithUtil
					.subZeroAndDot(vegetable.getSellMoney() + ""));

			PtruncatedScreenUtil.editToPicture(canvas, startX + 10, startY, vegetable.getVegetablesName(), numPaint);
			PtruncatedScreenUtil.editToPicture(canvas, startX + vegetableNameWidth + numberWidth - sellNumberLen, startY, vegetable.getSellNumber()+ "", numPaint);
			PtruncatedScreenUtil.editToPicture(canvas, startX + vegetableNameWidth + numberWidth + weightWidth - sellWeightLen, startY, ArithUtil.subZeroAndDot(vegetable.getSellWeight()+ ""), numPaint);
			PtruncatedScreenUtil.editToPicture(canvas, startX + vegetableNameWidth + numberWidth + weightWidth + moneyWidth - sellMoneyLen, startY, ArithUtil.subZeroAndDot(vegetable.getSellMoney() + ""), numPaint);
			PtruncatedScreenUtil.editToPicture(canvas, canvasWidth - wholesaleWidth - averageMoneyWidth - packingMoneyWidth - ownerPackageWidth, startY, ArithUtil.subZeroAndDot(vegetable.getSellOwnerPackageMoney()+""), numPaint);
			PtruncatedScreenUtil.editToPicture(canvas, canvasWidth - packingMoneyWidth - averageMoneyWidth - averageWeightPriceLen, startY, averageWeightPriceStr, numPaint);
			PtruncatedScreenUtil.editToPicture(canvas, canvasWidth - averageMoneyWidth - averageNumberPriceLen, startY, averageNumberPriceStr, numPaint);
			PtruncatedScreenUtil.editToPicture(canvas, canvasWidth - startX - surpliusNumberPriceLen - 10, startY, surpliusNumber, numPaint);

			// The running totals feed the totals row below. The packaging total uses
			// getSellOwnerPackageMoney, the same value drawn in that column.
			totalNumber = totalNumber + vegetable.getSellNumber();
			totalSellWeight = totalSellWeight + vegetable.getSellWeight();
			totalSellMoney = totalSellMoney + vegetable.getSellMoney();
			totalOwnerPackageMoney = totalOwnerPackageMoney
					+ vegetable.getSellOwnerPackageMoney();
			// += on an int with a double operand casts the result back to int, so totalCount stays
			// an integer count.
			double addCount = ArithUtil.sub(vegetable.getNumber(), vegetable.getSellNumber(), 0);//剩余数量
			totalCount += addCount;

			startY += 35;
		}

		int totalNumberWidth = (int) numPaint.measureText(totalNumber + "");
		int totalSellWeightLen = (int) numPaint.measureText(ArithUtil.subZeroAndDot(totalSellWeight + ""));
		int totalSellMoneyLen = (int) numPaint.measureText(ArithUtil.subZeroAndDot(totalSellMoney + ""));
		int totalOwnerPackageMoneyLen = (int) numPaint.measureText(ArithUtil.subZeroAndDot(totalOwnerPackageMoney + ""));
		int surpliusNumberLen = (int) numPaint.measureText(""+totalCount);
		numPaint.setTextSize(20);
		// The totals row is drawn one row below the last vegetable, at text size 20, using the
		// same column alignment as the data rows.
		PtruncatedScreenUtil.editToPicture(canvas, startX + 10, startY + 35, getResources().getString(R.string.total), numPaint);
		PtruncatedScreenUtil.editToPicture(canvas, startX + vegetableNameWidth + numberWidth - totalNumberWidth, startY + 35, totalNumber + "", numPaint);
		PtruncatedScreenUtil.editToPicture(canvas, startX + vegetableNameWidth + numberWidth + weightWidth - totalSellWeightLen, startY + 35, ArithUtil.subZeroAndDot(totalSellWeight + ""), numPaint);
		PtruncatedScreenUtil.editToPicture(canvas, startX + vegetableNameWidth + numberWidth + weightWidth + moneyWidth - totalSellMoneyLen, startY + 35, ArithUtil.subZeroAndDot(totalSellMoney + ""), numPaint);
		PtruncatedScreenUtil.editToPicture(canvas, canvasWidth - wholesaleWidth - averageMoneyWidth - packingMoneyWidth - totalOwnerPackageMoneyLen, startY + 35, ArithUtil.subZeroAndDot(totalOwnerPackageMoney + ""), numPaint);
		PtruncatedScreenUtil.editToPicture(canvas, canvasWidth - packingMoneyWidth - averageMoneyWidth - averageWeightLabelLen, startY + 35, "", numPaint);
		PtruncatedScreenUtil.editToPicture(canvas, canvasWidth - averageMoneyWidth	- averageNumberLabelLen, startY + 35, "", numPaint);
		PtruncatedScreenUtil.editToPicture(canvas, canvasWidth - startX - surpliusNumberLen - 10, startY + 35, totalCount+"", numPaint);

		numPaint.setTextSize(15);
		// This rule separates the table from the money lines drawn underneath it.
		PtruncatedScreenUtil.editToPictureLine(canvas, startX, startY + 40,
				canvasWidth, startY + 40, numPaint);

		// 总成交金额=销货金额 + 批发包装

		String totalSaleMoneyStr = ArithUtil.subZeroAndDot(ArithUtil.add(
				totalSellMoney, totalOwnerPackageMoney, 0)
				+ "");
		// The total sale is the sold money plus the owner packaging money, added by ArithUtil.add
		// with scale 0.
		numPaint.setTextSize(20);
		PtruncatedScreenUtil
				.editToPicture(
						canvas,
						startX + 10,
						startY + 70,
						String.format(
								getResources().getString(
										R.string.total_sale_money),
								totalSaleMoneyStr), numPaint);

		// 代卖费
		numPaint.setTextSize(15);
		// rowGap is the offset below the total-sale line for the lines that follow. The agent cost
		// and back-vegetable lines share the first of these rows.
		int rowGap = 35;
		String agentCostStr = String.format(getResources().getString(
				R.string.finish_trian_info_agent_cost),
				ArithUtil.subZeroAndDot(train.getAgentCost() + ""));
		int agentCostStrLen = (int) numPaint.measureText(agentCostStr);

		// Right-aligned at 2 × ownerExpendsWidth, which is 0.66 of the width, the same anchor as
		// the middle expense column.
		PtruncatedScreenUtil.editToPicture(
				canvas,
				ownerExpendsWidth + ownerExpendsWidth
						- agentCostStrLen, startY + rowGap + 35, agentCostStr,
				numPaint);

		// 退菜
		String backVegetablesStr = String.format(getResources()
				.getString(R.string.finish_trian_info_back_vegetables),
				ArithUtil.subZeroAndDot(train.getBackMoney() + ""));
		int backVegetablesLen = (int) numPaint
				.measureText(backVegetablesStr);
		// Right-aligned 10 pixels from the right edge, matching the right expense column.
		PtruncatedScreenUtil.editToPicture(canvas, canvasWidth
				- backVegetablesLen - startX - 10, startY
				+ rowGap + 35, backVegetablesStr, numPaint);

		// 掌柜支出项
		int ownerExpendIndex = 0;
		// Each pass of the loop draws up to three expenses in one row: left-aligned at x 10,
		// right-aligned at 0.66 of the width, and right-aligned at the right edge. Each pass first
		// adds tempRowCount × 35 to rowGap, so rowGap runs 35, 70, 140 for the first three rows.
		int tempRowCount = 0;
		if (train.getOwnerExpends().size() > 0) {
			while (ownerExpendIndex < train.getOwnerExpends().size()) {

				rowGap = rowGap + tempRowCount * 35;

				OwnerExpend ownerExpend = train.getOwnerExpends().get(
						ownerExpendIndex);
				PtruncatedScreenUtil.editToPicture(
						canvas,
						startX + 10,
						startY + rowGap + 70,
						String.format(getResources().getString(
								R.string.finish_trian_info_owner_expend),
								ownerExpend.getTypeName(),
								ArithUtil.subZeroAndDot(ownerExpend.getMoney()
										+ "")), numPaint);

				ownerExpendIndex++;
				if (ownerExpendIndex < train.getOwnerExpends().size()) {

					ownerExpend = train.getOwnerExpends().get(ownerExpendIndex);
					String str2 = String.format(getResources().getString(
							R.string.finish_trian_info_owner_expend),
							ownerExpend.getTypeName(),
							ArithUtil.subZeroAndDot(ownerExpend.getMoney()
									+ ""));
					int str2Len = (int) numPaint.measureText(str2);
					PtruncatedScreenUtil.editToPicture(
							canvas,
							ownerExpendsWidth + ownerExpendsWidth - str2Len,
							startY + rowGap + 70,
							String.format(
									getResources().getString(
											R.string.finish_trian_info_owner_expend),
									ownerExpend.getTypeName(),
									ArithUtil.subZeroAndDot(ownerExpend
											.getMoney() + "")), numPaint);
				}

				ownerExpendIndex++;
				if (ownerExpendIndex < train.getOwnerExpends().size()) {

					ownerExpend = train.getOwnerExpends().get(ownerExpendIndex);
					String str2 = String.format(getResources().getString(
							R.string.finish_trian_info_owner_expend),
							ownerExpend.getTypeName(),
							ArithUtil.subZeroAndDot(ownerExpend.getMoney()
									+ ""));
					int str2Len = (int) numPaint.measureText(str2);
					PtruncatedScreenUtil
							.editToPicture(
									canvas,
									startX + canvasWidth - str2Len - 10,
									startY + rowGap + 70,
									String.format(
											getResources()
													.getString(
															R.string.finish_trian_info_owner_expend),
											ownerExpend.getTypeName(),
											ArithUtil.subZeroAndDot(ownerExpend.getMoney()+ "")), numPaint);
				}
				ownerExpendIndex++;
				tempRowCount++;
			}
		} else {
			// With no expenses, rowGap drops to 0, so the rebate and remaining-money lines move up
			// into the space the expense rows would have used.
			rowGap = rowGap - 35;
		}

		// 返点
		if (train.getRebate() > 0) {
			// The rebate line is drawn only when the rebate is positive, 35 pixels below the last
			// expense row position.
			PtruncatedScreenUtil.editToPicture(
					canvas,
					startX + 10,
					startY + rowGap + 105,
					String.format(
							getResources().getString(
									R.string.finish_trian_info_rebate),
							ArithUtil.subZeroAndDot(train.getRebate() + "")),
					numPaint);
		}

		// 剩余金额
		rowGap += 35;
		// The remaining amount owed (shouldPayment) is right-aligned at text size 25, below the
		// rebate position.
		numPaint.setTextSize(25);
		String remainingMoneyStr = String.format(getResources().getString(
				R.string.owner_remaining),
				ArithUtil.subZeroAndDot(train.getShouldPayment() + ""));
		int remainingMoneyLen = (int) numPaint
				.measureText(remainingMoneyStr);
		PtruncatedScreenUtil.editToPicture(canvas,
				canvasWidth - remainingMoneyLen - 10, startY + rowGap + 70,
				remainingMoneyStr, numPaint);

		// The boolean result of PtruncatedScreenUtil.save selects the message code. The toast is
		// then shown by handler, not on the drawing thread.
		boolean bl = PtruncatedScreenUtil.save(FinishTrainInfoActivity.this, bitmap);
		Message msg = new Message();
		if(bl){
			msg.what = what_tag;
			handler.sendMessage(msg);
		}
		else{
			msg.what = what_tags;
			handler.sendMessage(msg);
		}
		
	}
	/**
	 * This Handler is created while the activity's fields are initialised, so it uses that
	 * thread's Looper. A what equal to what_tag shows the success toast, and any other value shows
	 * the failure toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == what_tag){
				showOkToast(R.string.save_image_success_promt);
			}
			else {
				showToast(R.string.save_image_fail_promt);
			}

		}
	};
}
