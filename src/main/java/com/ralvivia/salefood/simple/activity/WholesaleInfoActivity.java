/*
 * Shows the details of one wholesale order. onCreate reads the order id from the Intent, binds the
 * views and sizes the header columns as fractions of the screen width, then initWholesaleInfo
 * starts an HttpTask. The task reports back through taskStart, taskSuccessful and taskFailed, each
 * filtered by FIND_WHOLESALE_INFO. On a 200 response the "data" object is mapped by Gson into the
 * wholesale field, and initView fills the summary fields and header labels. initView then calls
 * updateVegetableList, which rebuilds the table rows and a totals footer. The wholesale field
 * stays null until that response is parsed, so both view methods must run only after it.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Wholesale;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批发单信息 
 */
public class WholesaleInfoActivity extends BaseActivity implements View.OnClickListener,
		HttpTask.HttpTaskHandler {

	/**
	 * Request id given to HttpTask and compared in every callback, so that only the order-detail
	 * request drives the loading dialog and the view updates.
	 */
	private static final int FIND_WHOLESALE_INFO = 1;
	
	private TableLayout vegetablesList; // 菜列表
	private LinearLayout backBn; // 返回按钮
	private TextView customerEdit; // 客户
	private TextView timeEdit; // 时间
	private TextView ownerNameEdit; // 摊主
	private TextView trainNumEdit; // 车号
	private TextView wholesaleWeighMoneyEdit; // 称重总金额
	private TextView wholesaleMoneyEdit; // 总金额
	private TextView wholesaleCarMoneyEdit; // 车费
	private TextView wholesaleCarNumEdit; // 车数
	
	private TextView wholesaleItemVegetableName; // 菜名显示内容
	private TextView wholesaleItemWeight; // 斤数显示内容
	private TextView wholesaleItemUnitPrice; // 单价显示内容
	private TextView wholesaleItemMoney; // 金额显示内容
	private TextView wholesaleItemPackingMoney; // 摊包显示内容
	
	/**
	 * Column widths in pixels, set once in onCreate from the screen width and reused for every row
	 * built by updateVegetableList.
	 */
	private int unitPricewhith; // 单价控件的宽度
	private int moneywhith; // 金额控件的宽度
	private int packingMoneywhith; // 摊包控件的宽度
	private int numberwhith; // 数量控件的宽度
	private int weightInfowhith; // 称斤数控件的宽度
	/**
	 * Screen width in pixels from DistanceUtil; every column width is a fraction of this value.
	 */
	private int width;
	
	/**
	 * Sent to the server as the "wholesaleId" request parameter; stays -1 when the Intent carries
	 * no "wholesleId" extra, and the request is still sent with "-1".
	 */
	private long wholesleId; // 批发单ID
	private int mode;
	/**
	 * Filled only by initLoadingWholesaleInfoSuccessful from the server's "data" object; null
	 * before that.
	 */
	private Wholesale wholesale;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wholesale_info);
		TextView titleText = findViewById(R.id.title_text);
		titleText.setText(R.string.wholesale_info_title);
		// A missing extra gives -1 here rather than failing, and that value is then sent as the
		// order id.
		wholesleId = getIntent().getLongExtra("wholesleId", -1);
		mode = getIntent().getIntExtra("mode", -1);
		backBn = findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		vegetablesList = findViewById(R.id.vegetables_list);
		customerEdit = findViewById(R.id.customer_edit);
		timeEdit = findViewById(R.id.time);
		ownerNameEdit = findViewById(R.id.owner_name);
		trainNumEdit = findViewById(R.id.train_num);
		wholesaleWeighMoneyEdit = findViewById(R.id.wholesale_weigh_money);
		wholesaleMoneyEdit = findViewById(R.id.wholesale_money);
		wholesaleCarMoneyEdit = findViewById(R.id.wholesale_car_money);
		wholesaleCarNumEdit = findViewById(R.id.wholesale_car_num);
		// 初始化控件长度
		Map screenMap = DistanceUtil
				.getScreenSize(WholesaleInfoActivity.this);
		// The cast expects DistanceUtil's map to hold an Integer under the key "width".
		width = (Integer) screenMap.get("width");
		// Each width is the screen width times a fraction, computed by ArithUtil.mul at scale 0
		// and then cut to an int; on a 1080-pixel-wide screen, the unit price column gets 1080 ×
		// 0.2 = 216 pixels.
		unitPricewhith = ArithUtil.mul((double) width, 0.2,0).intValue();
		moneywhith = ArithUtil.mul((double) width, 0.18,0).intValue();
		packingMoneywhith = ArithUtil.mul((double) width, 0.15,0).intValue();
		numberwhith = ArithUtil.mul((double) width, 0.15,0).intValue();
		weightInfowhith = ArithUtil.mul((double) width, 0.32,0).intValue();
		// 计算各个控件的宽度
		int vegetablesNameWidth = ArithUtil.mul((double) width, 0.22,0).intValue();
		int netWeightWidth = ArithUtil.mul((double) width, 0.25,0).intValue();
		// 初始化批发列表头
		wholesaleItemVegetableName = findViewById(R.id.wholesale_item_vegetable_name);
		wholesaleItemWeight = findViewById(R.id.wholesale_item_weight);
		wholesaleItemUnitPrice = findViewById(R.id.wholesale_item_unit_price);
		wholesaleItemMoney = findViewById(R.id.wholesale_item_money);
		wholesaleItemPackingMoney = findViewById(R.id.wholesale_item_packing_money);
		// 设置宽度
		ViewGroup.LayoutParams vegetabsParams = wholesaleItemVegetableName.getLayoutParams();
		vegetabsParams.width = vegetablesNameWidth;
		wholesaleItemVegetableName.setLayoutParams(vegetabsParams);
		ViewGroup.LayoutParams netWeightParams = wholesaleItemWeight.getLayoutParams();
		netWeightParams.width = netWeightWidth;
		wholesaleItemWeight.setLayoutParams(netWeightParams);
		ViewGroup.LayoutParams unitPriceParams = wholesaleItemUnitPrice.getLayoutParams();
		unitPriceParams.width = unitPricewhith;
		wholesaleItemUnitPrice.setLayoutParams(unitPriceParams);
		ViewGroup.LayoutParams moneyParams = wholesaleItemMoney.getLayoutParams();
		moneyParams.width = moneywhith;
		wholesaleItemMoney.setLayoutParams(moneyParams);
		ViewGroup.LayoutParams packingMoneyParams = wholesaleItemPackingMoney.getLayoutParams();
		packingMoneyParams.width = packingMoneywhith;
		wholesaleItemPackingMoney.setLayoutParams(packingMoneyParams);
		// 初始化批发信息底部布局
		wholesaleWeighMoneyEdit = findViewById(R.id.wholesale_weigh_money);
		wholesaleMoneyEdit = findViewById(R.id.wholesale_money);
		wholesaleCarMoneyEdit = findViewById(R.id.wholesale_car_money);
		wholesaleCarNumEdit = findViewById(R.id.wholesale_car_num);
		// The request is asynchronous, so the screen shows only the bound views and sized headers
		// until taskSuccessful delivers the order.
		initWholesaleInfo();
	}
	/**
	 * 查询批发单详情
	 */
	private void initWholesaleInfo() {
		// The server receives the order id as text; for example, id 42 is sent as "42".
		Map<String, String> params = new HashMap<String, String>();
		params.put("wholesaleId", wholesleId + "");
		HttpTask httpTask = new HttpTask(WholesaleInfoActivity.this,
				FIND_WHOLESALE_INFO);
		httpTask.setTaskHandler(this);
		// Each request carries the stored user token and the client role "simple".
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_WHOLESALE_INFO_URL, params);
	}
	/**
	 * 初始化整个界面
	 */
	private void initView() {
		// These look up the same header views that onCreate already sized, only to set their label
		// text.
		TextView vegetabsNameText = findViewById(R.id.wholesale_item_vegetable_name);
		TextView netWeightText = findViewById(R.id.wholesale_item_weight);
		TextView unitPriceText = findViewById(R.id.wholesale_item_unit_price);
		TextView moneyText = findViewById(R.id.wholesale_item_money);
		TextView packingMoneyText = findViewById(R.id.wholesale_item_packing_money);
		// 设置批发单信息
		ownerNameEdit.setText(wholesale.getStallsOwnerName());
		trainNumEdit.setText(wholesale.getTrainNum());
		customerEdit.setText(wholesale.getStallsCustomerName());
		timeEdit.setText(wholesale.getTime());
		// Amounts are turned into strings by concatenation and passed through
		// ArithUtil.subZeroAndDot before they are shown.
		wholesaleCarMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesale.getCarMoney()+""));
		wholesaleCarNumEdit.setText(wholesale.getCarNum());
		wholesaleWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesale.getWeighMoney()+""));
		wholesaleMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesale.getMoney()+""));
		// 设置批发列表内容
		vegetabsNameText.setText(R.string.wholesale_item_vegetable_name);
		// The order's weight mode picks the weight column label: 0 uses the plain weight string,
		// and any other value uses the jin-labelled string.
		if (wholesale.getWeightMode() == 0) {
			netWeightText.setText(R.string.wholesale_item_weight);
		} else {
			netWeightText.setText(R.string.wholesale_item_weight_jin);
		}
		unitPriceText.setText(R.string.wholesale_item_unit_price);
		moneyText.setText(R.string.wholesale_item_money);
		packingMoneyText.setText(R.string.wholesale_item_packing_money);
		updateVegetableList();
	}
	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener; it closes the activity.
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		}
	}
	/**
	 * 更新列表数据
	 */
	private void updateVegetableList() {
		// All old rows are removed first, so a repeated call replaces the table instead of adding
		// a second copy.
		vegetablesList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		// The footer is inflated once per call and added after every item row.
		View vegetableViewBottom = inflater.inflate(
				R.layout.wholesale_info_bottom, null);
		// 计算列表布局所有的宽度
		int vegetablesNameWidth = ArithUtil.mul((double) width, 0.32,0).intValue();
		int netWeightWidth = ArithUtil.mul((double) width, 0.15,0).intValue();
		// 设置数据
		List<WholesaleVegetables> wholesaleVegetablesList = wholesale.getWholesaleVegetables();
		View vegetableItemView;
		TextView vegetabsNameText;
		TextView moneyText;
		TextView numberText;
		TextView weightText;
		TextView unitPriceText;
		TextView weightInfoText;
		TextView packingMoneyText;
		// Running totals for the footer. Net weight is summed at scale 2 and the money values at
		// scale 0; for example, net weights 1.25 and 2.5 give 3.75, and money 10 and 20 gives 30.
		double netWeight = 0;
		double money = 0;
		double stallsPackingMoney = 0;
		double ownerPackingMoney = 0;
		// When the order has no item list, only the footer is added, and its totals show the zero
		// starting values.
		if (wholesaleVegetablesList != null) {
			for (int i = 0; i < wholesaleVegetablesList.size(); i++) {
				WholesaleVegetables wholesaleVegetables = wholesaleVegetablesList.get(i);
				netWeight = ArithUtil.add(netWeight, wholesaleVegetables.getNetWeight(),2);
				money = ArithUtil.add(money, wholesaleVegetables.getMoney(),0);
				stallsPackingMoney = ArithUtil.add(stallsPackingMoney, wholesaleVegetables.getStallsPackageMoney(),0);
				ownerPackingMoney = ArithUtil.add(ownerPackingMoney, wholesaleVegetables.getOwnerPackageMoney(),0);
				// 显示列表数据
				vegetableItemView = inflater.inflate(R.layout.wholesale_info_item, null);
				// 获取列表数据
				vegetabsNameText = vegetableItemView.findViewById(R.id.name);
				numberText = vegetableItemView.findViewById(R.id.number);
				weightText = vegetableItemView.findViewById(R.id.net_weight);
				packingMoneyText = vegetableItemView.findViewById(R.id.packing_money);
				unitPriceText = vegetableItemView.findViewById(R.id.unit_price);
				weightInfoText = vegetableItemView.findViewById(R.id.weight_info);
				moneyText = vegetableItemView.findViewById(R.id.money);
				// 设置宽度
				ViewGroup.LayoutParams vegetabsNameParams = vegetabsNameText.getLayoutParams();
				vegetabsNameParams.width = vegetablesNameWidth;
				vegetabsNameText.setLayoutParams(vegetabsNameParams);
				ViewGroup.LayoutParams numberParams = numberText.getLayoutParams();
				numberParams.width = numberwhith;
				numberText.setLayoutParams(numberParams);
				ViewGroup.LayoutParams weightParams = weightText.getLayoutParams();
				weightParams.width = netWeightWidth;
				weightText.setLayoutParams(weightParams);
				ViewGroup.LayoutParams packingParams = packingMoneyText.getLayoutParams();
				packingParams.width = packingMoneywhith;
				packingMoneyText.setLayoutParams(packingParams);
				ViewGroup.LayoutParams unitParams = unitPriceText.getLayoutParams();
				unitParams.width = unitPricewhith;
				unitPriceText.setLayoutParams(unitParams);
				ViewGroup.LayoutParams weightinfoParams = weightInfoText.getLayoutParams();
				weightinfoParams.width = weightInfowhith;
				weightInfoText.setLayoutParams(weightinfoParams);
				ViewGroup.LayoutParams moneyParams = moneyText.getLayoutParams();
				moneyParams.width = moneywhith;
				moneyText.setLayoutParams(moneyParams);
				vegetabsNameText.setText(wholesaleVegetables.getVegetablesName());
				String wholesaleItemVegetableNumberText = WholesaleInfoActivity.this.getText(R.string.wholesale_item_vegetable_number_text).toString();
				// The localized pattern is filled with the item's count and its unit name.
				numberText.setText(String.format(wholesaleItemVegetableNumberText, wholesaleVegetables.getNumber(), wholesaleVegetables.getVegetablesUnit()));
				// Item mode 0 shows weighed goods as "gross-skin-reduce", and mode 1 shows counted
				// goods as "standard weight x count". Weight mode 0 shows values as stored; weight
				// mode 1 doubles weights and halves the per-kilogram price for the jin display.
				// Any other combination leaves these cells with their layout defaults.
				if (wholesaleVegetables.getMode() == 0) {
					if (wholesale.getWeightMode() == 0) {
						weightText.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getNetWeight()+""));
						// For example, gross 12, skin 1 and reduce 0.5 display as "12-1-0.5".
						weightInfoText.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getGrossWeight()+"") + "-" + ArithUtil.subZeroAndDot(wholesaleVegetables.getSkinWeight()+"") + "-" + ArithUtil.subZeroAndDot(wholesaleVegetables.getReduceWeight()+""));
						unitPriceText.setText(String.format(WholesaleInfoActivity.this.getText(R.string.kg_price_unit).toString(),ArithUtil.subZeroAndDot(wholesaleVegetables.getUnitPrice() + "")));
					} else if (wholesale.getWeightMode() == 1) {
						// Doubling converts kilograms to jin, at 2 jin per kilogram, so a net
						// weight of 3.5 shows as 7 and a unit price of 8 shows as 4 through the
						// jin price format.
						weightText.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(wholesaleVegetables.getNetWeight()), Double.valueOf(2.0), 2) + ""));
						weightInfoText.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(wholesaleVegetables.getGrossWeight()), Double.valueOf(2.0), 2)+"") + "-" + ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(wholesaleVegetables.getSkinWeight()), Double.valueOf(2.0), 2)+"") + "-" + ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(wholesaleVegetables.getReduceWeight()), Double.valueOf(2.0), 2)+""));
						unitPriceText.setText(String.format(WholesaleInfoActivity.this.getText(R.string.jin_price_unit).toString(), ArithUtil.subZeroAndDot(ArithUtil.div(Double.valueOf(wholesaleVegetables.getUnitPrice()), Double.valueOf(2.0), 2)+"")));
					}
				} else if (wholesaleVegetables.getMode() == 1){
					if (wholesale.getWeightMode() == 0) {
						weightText.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getNetWeight()+""));
						// For example, a standard weight of 2.5 and a count of 4 display as
						// "2.5x4".
						weightInfoText.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getStandardWeight()+"") + "x" + ArithUtil.subZeroAndDot(wholesaleVegetables.getNumber()+""));
					} else if (wholesale.getWeightMode() == 1) {
						weightText.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(wholesaleVegetables.getNetWeight()), Double.valueOf(2.0), 2)+""));
						weightInfoText.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(wholesaleVegetables.getStandardWeight()), Double.valueOf(2.0), 2)+"") + "x" + ArithUtil.subZeroAndDot(wholesaleVegetables.getNumber()+""));
					}
					// Counted items always show the per-unit price and unit name, whatever the
					// order's weight mode.
					unitPriceText.setText(String.format(WholesaleInfoActivity.this.getText(R.string.num_price_unit).toString(), ArithUtil.subZeroAndDot(wholesaleVegetables.getNumPrice()+""), wholesaleVegetables.getVegetablesUnit()));
				}
				moneyText.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getMoney()+""));
				// The row's package money is the stalls part plus the owner part at scale 2; the
				// footer adds the same parts from totals that were each summed at scale 0.
				packingMoneyText.setText(ArithUtil.subZeroAndDot(ArithUtil.add(Double.valueOf(wholesaleVegetables.getStallsPackageMoney()), Double.valueOf(wholesaleVegetables.getOwnerPackageMoney()), 2)+""));
				vegetablesList.addView(vegetableItemView);
			}
		}
		// 显示统计数据
		TextView totalWeightText = vegetableViewBottom.findViewById(R.id.total_weight);
		TextView totalMoneyText = vegetableViewBottom.findViewById(R.id.total_money);
		TextView totalPackingMoneyText = vegetableViewBottom.findViewById(R.id.total_packing_money);
		// The total weight follows the header rule: weight mode 0 shows the raw sum, and any other
		// mode shows it doubled, so 3.75 becomes 7.5.
		if (wholesale.getWeightMode() == 0) {
			totalWeightText.setText(ArithUtil.subZeroAndDot(netWeight + ""));
		} else {
			totalWeightText.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(netWeight), Double.valueOf(2.0), 2)+""));
		}
		totalMoneyText.setText(ArithUtil.subZeroAndDot(money + ""));
		// The footer package total adds the owner and stalls totals kept by the loop.
		totalPackingMoneyText.setText(ArithUtil.subZeroAndDot(ArithUtil.add(Double.valueOf(ownerPackingMoney), Double.valueOf(stallsPackingMoney), 0)+""));
		// 设置宽度
		TextView totalText = vegetableViewBottom.findViewById(R.id.total_title);
		TextView totalNullText = vegetableViewBottom.findViewById(R.id.total_null);
		ViewGroup.LayoutParams totalParams = totalText.getLayoutParams();
		// The footer fractions 0.15 + 0.32 + 0.20 + 0.18 + 0.15 also add up to 1.0 of the screen
		// width.
		totalParams.width = ArithUtil.mul((double) width, 0.15,0).intValue();
		totalText.setLayoutParams(totalParams);
		ViewGroup.LayoutParams netWeightParams = totalWeightText.getLayoutParams();
		netWeightParams.width = ArithUtil.mul((double) width, 0.32,0).intValue();
		totalWeightText.setLayoutParams(netWeightParams);
		ViewGroup.LayoutParams totalNullParams = totalNullText.getLayoutParams();
		totalNullParams.width = ArithUtil.mul((double) width, 0.20,0).intValue();
		totalNullText.setLayoutParams(totalNullParams);
		ViewGroup.LayoutParams totalMoneyParams = totalMoneyText.getLayoutParams();
		totalMoneyParams.width = ArithUtil.mul((double) width, 0.18,0).intValue();
		totalMoneyText.setLayoutParams(totalMoneyParams);
		ViewGroup.LayoutParams totalPackingMoneyParams = totalPackingMoneyText.getLayoutParams();
		totalPackingMoneyParams.width = ArithUtil.mul((double) width, 0.15,0).intValue();
		totalPackingMoneyText.setLayoutParams(totalPackingMoneyParams);
		vegetablesList.addView(vegetableViewBottom);
	}
	@Override
	public void taskStart(int id) {
		// The loading dialog opened here is closed either in initLoadingWholesaleInfoSuccessful or
		// in taskFailed.
		if (id == FIND_WHOLESALE_INFO) {
			showLoadingDialog(R.string.loading);
		}
	}
	@Override
	public void taskSuccessful(String result, int id) {
		if (id == FIND_WHOLESALE_INFO) {
			initLoadingWholesaleInfoSuccessful(result);
		}
	}

	@Override
	public void taskFailed(int id) {
		if (id == FIND_WHOLESALE_INFO) {
			showToast(R.string.net_err);
			hideLoadingDialog();
		}
	}
	/**
	 * The dialog is hidden before the code is checked, so it closes for any server code. Code 200
	 * loads the order, 201 sends the user back to login, and any other code leaves the screen
	 * without data.
	 */
	private void initLoadingWholesaleInfoSuccessful(String result) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject object = parser.parse(result).getAsJsonObject();
		int code = object.get("code").getAsInt();
		if (code == 200) {
			object = object.get("data").getAsJsonObject();
			Gson gson = new Gson();
			// Gson fills Wholesale, and through it the list of WholesaleVegetables, from the
			// fields of the "data" object.
			wholesale = gson.fromJson(object, Wholesale.class);
			initView();
		} else if (code == 201) {
			restartLogin();
		}
	}
}
