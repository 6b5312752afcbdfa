/*
 * Edits a stock wholesale order that is loaded from the server by the id in the launching intent,
 * and then submits, parks, deletes, shares or prints it. The order arrives as JSON in
 * initLoadingWholesaleInfoSuccessful, which fills stockWholesale and calls initView; later steps
 * read and write that one object. Tapping a vegetable row opens an edit panel whose text watchers
 * recompute weights and fees as the user types. Closing the panel through confirmVegetable writes
 * the values back into the row and rebuilds the list and totals. Weights are kept in kilograms and
 * doubled for display when the order's weight mode is 1, the jin mode. Network calls go through
 * HttpTask and come back to taskStart, taskSuccessful or taskFailed, which switch on the request
 * constants.
 */
package com.ralvivia.salefood.simple.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceCustomerAdapter;
import com.ralvivia.salefood.simple.model.CollectionInfo;
import com.ralvivia.salefood.simple.model.Print;
import com.ralvivia.salefood.simple.model.SerializableWVMap;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BluetoothUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.CloudBaseInfo;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.utils.WXApiUtil;
import com.ralvivia.salefood.simple.utils.WXPromitUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.TelescopicDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转入批发单
 */
public class StockWholesaleSaveAddActivity extends BaseActivity
		implements View.OnClickListener, HttpTask.HttpTaskHandler {
	/**
	 * Request ids handed to each HttpTask. The three callbacks switch on the same values to pick
	 * the loading text and the result handler. SUBMIT serves both confirm and save;
	 * initSubmitSuccessful tells them apart afterwards by the order state they set.
	 */
	private static final int LOADIN_CUSTOMER = 0;
	private static final int FIND_WHOLESALE_INFO = 1;
	private static final int SUBMIT = 2;
	private static final int REMOVE = 3;
	private View backBn;
	private TextView title;
	private TextView secondTitle;
	private Button confirmVegetablesBn;
	private Button shareBn;
	private Button printBn;
	private Button saveBn;
	private Button confirmBn;
	private TableLayout vegetablesList;
	private TextView customerEdit;
	private TextView customerBn;
	private TextView wholesaleWeighMoneyEdit;
	private TextView wholesaleMoneyEdit;
	private EditText wholesaleCarMoneyEdit;
	private EditText wholesaleCarNumEdit;
	
	private TextView quotaText;

	/** 选择的批发蔬菜 */
	private WholesaleVegetables wholesaleVegetable;

	// 批发蔬菜信息部分
	private View wholesaleWeightInfo;
	private View standardWeightLayout;
	private View skinWeightLayout;
	private View grossWeightLayout;
	private View reduceWeightLayout;
	private RadioGroup radioGroup;
	private RadioButton weightRadio;
	private RadioButton numberRadio;
	private EditText unitPriceView;
	private TextView standardWeightEdit;
	private EditText skinWeightEdit;
	private EditText grossWeightEdit;
	private EditText reduceWeightEdit;
	private EditText numberEdit;
	private EditText weighMoneyEdit;
	private EditText stallsWeighMoneyEdit;
	private EditText ownerWeighMoneyEdit;
	private TextView netWeightEdit;
	private TextView averageWeightEdit;
	private TextView standardWeightUnit;
	private TextView skinWeightUnit;
	private TextView grossWeightUnit;
	private TextView reduceWeightUnit;
	private TextView netWeightUnit;
	private TextView averageWeightUnit;
	private TextView numberLabel;
	private View weighMoneyLayout;
	private View packageMoneyLayout;
	/**
	 * Position of the row whose edit panel is open, or -1 when none is. Rows are added to
	 * vegetablesList in list order, with the totals footer last. This value therefore indexes both
	 * the order's vegetable list and the table's child views. Removing a row above the open one
	 * must shift it down by one.
	 */
	private int clickindex;
	/** 销售重量单位模式 0公斤 1斤 */
	private int saleWeightMode = 2;
	private Button deleteBn;
	/**
	 * Order id read from the launching intent, or -1 when the extra is absent; it is only used as
	 * the query parameter of the load request.
	 */
	private long stockWholesleId;
	/**
	 * The order being edited, null until the load request succeeds. It is then replaced by the
	 * parsed server data and holds customer, vegetables, totals and car data. confirm and save
	 * serialize it whole.
	 */
	private StockWholesale stockWholesale;
	private TelescopicDialog telescopicDialogMenu = null;
	/** 摊位客户 */
	private List<StallsCustomer> stallsCustomers;
	/**客户选择框*/
	private CustomListDialog customerDialog;
	
	/**
	 * Device looked up from the saved printer address on each bluetooth print.
	 */
	private BluetoothDevice deviceConnection;
	public PrinterServiceConnection connService = null;
	/**
	 * Printer service binder. It is null until onServiceConnected runs and again after a
	 * disconnect, and printBluetooth hands it to BluetoothUtil as it stands.
	 */
	public GpService mGpService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_wholesale_save_add);
		// No row counts as selected until one is tapped.
		clickindex = -1;
		// The printer service is started and bound here, long before any print, so the binding has
		// time to connect before printBluetooth needs mGpService.
		startConnectionService();
		Intent intent = getIntent();
		stockWholesleId = intent.getLongExtra("stockwholesleId", -1);
		customerDialog = new CustomListDialog(this);
		// 顶部
		title = findViewById(R.id.title_text);
		title.setText(R.string.wholesale_add_title);
		secondTitle = findViewById(R.id.second_title_text);
		// The subtitle shows the time the screen opened, not a time taken from the order.
		secondTitle.setText(TimeUtil.getNowTime());
		quotaText=findViewById(R.id.stalls_customer_quota);
		customerDialog=new CustomListDialog(this);
		// 顶部按钮
		backBn = findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		deleteBn = findViewById(R.id.right_bn_one);
		deleteBn.setText(R.string.delete_noline);
		deleteBn.setOnClickListener(this);
		shareBn = findViewById(R.id.right_bn_two);
		shareBn.setText(R.string.share);
		shareBn.setOnClickListener(this);
		printBn = findViewById(R.id.right_bn_three);
		printBn.setText(R.string.wholesale_print_bn);
		printBn.setOnClickListener(this);
		// 底部按钮
		confirmVegetablesBn = findViewById(R.id.confirm_vegetables_bn);
		confirmVegetablesBn.setOnClickListener(this);
		confirmBn = findViewById(R.id.confirm_bn);
		confirmBn.setOnClickListener(this);
		saveBn = findViewById(R.id.save_bn);
		saveBn.setOnClickListener(this);

		vegetablesList = findViewById(R.id.vegetables_list);
		customerEdit = findViewById(R.id.customer_edit);
		customerBn=findViewById(R.id.customer_bn);
		customerBn.setOnClickListener(this);
		wholesaleWeighMoneyEdit = findViewById(R.id.wholesale_weigh_money);
		wholesaleMoneyEdit = findViewById(R.id.wholesale_money);
		wholesaleCarMoneyEdit = findViewById(R.id.wholesale_car_money);
		wholesaleCarNumEdit = findViewById(R.id.wholesale_car_num);

		wholesaleWeightInfo = findViewById(R.id.wholesale_weight_info);
		standardWeightLayout = findViewById(R.id.standard_weight_layout);
		skinWeightLayout = findViewById(R.id.skin_weight_layout);
		grossWeightLayout = findViewById(R.id.gross_weight_layout);
		reduceWeightLayout = findViewById(R.id.reduce_weight_layout);
		radioGroup = findViewById(R.id.radio_group);
		weightRadio = findViewById(R.id.weight_model);
		numberRadio = findViewById(R.id.number_model);
		unitPriceView = findViewById(R.id.price);
		standardWeightEdit = findViewById(R.id.standard_weight);
		skinWeightEdit = findViewById(R.id.skin_weight);
		grossWeightEdit = findViewById(R.id.gross_weight);
		reduceWeightEdit = findViewById(R.id.reduce_weight);
		numberEdit = findViewById(R.id.number);
		weighMoneyEdit = findViewById(R.id.weigh_money);
		stallsWeighMoneyEdit = findViewById(R.id.stalls_weigh_money);
		ownerWeighMoneyEdit = findViewById(R.id.owner_weigh_money);
		netWeightEdit = findViewById(R.id.net_weight);
		averageWeightEdit = findViewById(R.id.average_weight);
		standardWeightUnit = findViewById(R.id.standard_weight_unit);
		skinWeightUnit = findViewById(R.id.skin_weight_unit);
		grossWeightUnit = findViewById(R.id.gross_weight_unit);
		grossWeightUnit.setOnClickListener(this);
		reduceWeightUnit = findViewById(R.id.reduce_weight_unit);
		netWeightUnit = findViewById(R.id.net_weight_unit);
		averageWeightUnit = findViewById(R.id.average_weight_unit);
		numberLabel = findViewById(R.id.number_label);
		weighMoneyLayout = findViewById(R.id.weigh_money_layout);
		packageMoneyLayout = findViewById(R.id.package_money_layout);
		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
		// Registered here and unregistered in onDestroy. A customer-update broadcast reloads the
		// customer list through initCustomer.
		registerReceiver(myReceiver, filter);
		// Only starts the load: stockWholesale stays null until the response reaches
		// initLoadingWholesaleInfoSuccessful, which builds the rest of the screen in initView.
		// initCustomerDialog then replaces the dialog made earlier in this method with one that
		// has its listener attached.
		initWholesaleInfo();
		initCustomerDialog();
	}

	@Override
	protected void onDestroy() {
		// Undoes the register and bind done in onCreate; connService is set by connectionService
		// during onCreate.
		unregisterReceiver(myReceiver);
		if (connService!=null) {
			this.unbindService(connService);
		}
		super.onDestroy();
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			// 客户更新
			if (intent.getAction().equals(BroadcastUtil.STALLS_CUSTOMER_UPDATE)) {
				// Reloading also reopens the picker, because initLoadingCustomerSuccessful ends in
				// choiceCustomer, which shows the dialog if it is hidden.
				initCustomer();
			}
		};
	};
	
	private void initCustomer() {
		// Fetches the stall customers. The reply lands in initLoadingCustomerSuccessful, which
		// caches them in stallsCustomers and opens the picker.
		HttpTask httpTask = new HttpTask(StockWholesaleSaveAddActivity.this, LOADIN_CUSTOMER);
		httpTask.setTaskHandler(StockWholesaleSaveAddActivity.this);
		httpTask.setClientToken(UserUtil.getToken(StockWholesaleSaveAddActivity.this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_STALLS_CUSTOMER_URL);
	}
	
	/**
	 * 选择客户
	 */
	private void choiceCustomer() {
		// Rebuilds the picker from the cached customers, keeping those whose nickname contains the
		// dialog's current search text, so a filter typed before a reload is applied again.
		// stallsCustomers must already be loaded; onClick only calls this method once it is.
		String searchName=customerDialog.searchText();
		List<StallsCustomer> customers=new ArrayList<>();
		for (int i = 0; i < stallsCustomers.size(); i++) {
			if (stallsCustomers.get(i).getNickName().contains(searchName)) {
				customers.add(stallsCustomers.get(i));
			}
		}
		ChoiceCustomerAdapter adapter = new ChoiceCustomerAdapter(StockWholesaleSaveAddActivity.this, customers);
		customerDialog.setAdapter(adapter);
		if (!customerDialog.isShowing()) {
			customerDialog.show();
		}
	}
	
	private void initWholesaleInfo() {
		// The server looks the order up by this id. If this request fails, taskFailed closes the
		// screen.
		Map<String, String> params = new HashMap<>();
		params.put("stockWholesaleId", stockWholesleId + "");
		HttpTask httpTask = new HttpTask(StockWholesaleSaveAddActivity.this, FIND_WHOLESALE_INFO);
		httpTask.setTaskHandler(StockWholesaleSaveAddActivity.this);
		httpTask.setClientToken(UserUtil.getToken(StockWholesaleSaveAddActivity.this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_STOCK_WHOLESALE_INFO_URL, params);
	}
	
	private void initCustomerDialog() {
		customerDialog=new CustomListDialog(this);
		// The right-hand button of the dialog is used to add a new customer; see onRightClick
		// below.
		customerDialog.setRightShow();
		customerDialog.setRightText(R.string.add_stalls_customer);
		customerDialog.searchHint(R.string.search_stalls_customer);
		customerDialog.setDialogListener(new CustomListDialog.DialogListener() {
			
			@Override
			public void searchChange(CustomListDialog customListDialog, String content) {
				// Same filter as choiceCustomer, run on every search change. String.contains makes
				// it a case-sensitive substring match on the nickname.
				List<StallsCustomer> customers=new ArrayList<>();
				for (int i = 0; i < stallsCustomers.size(); i++) {
					if (stallsCustomers.get(i).getNickName().contains(content)) {
						customers.add(stallsCustomers.get(i));
					}
				}
				ChoiceCustomerAdapter adapter = new ChoiceCustomerAdapter(StockWholesaleSaveAddActivity.this, customers);
				customListDialog.setAdapter(adapter);
			}
			
			@Override
			public void onRightClick(CustomListDialog customListDialog) {
				Intent intent=new Intent();
				intent.setClass(StockWholesaleSaveAddActivity.this, CustomerAddActivity.class);
				// The text the user searched for is passed on as the new customer's name. The list
				// is refreshed when the customer-update broadcast arrives.
				intent.putExtra("name", customListDialog.searchText());
				startActivity(intent);
			}
			
			@Override
			public void onItemClick(CustomListDialog customListDialog, Object object) {
				StallsCustomer customer=(StallsCustomer)object;
				// Customers with sign 1 are refused with the blacklist message and leave the order
				// unchanged; the confirm and save buttons refuse them as well.
				if (customer.getSign()==1) {
					showToast(R.string.wholesale_sign_blacklist_err);
					return;
				}
				// The quota, current money and sign are copied onto the order. updateQuota and the
				// quota checks on confirm and save can then run without the customer list.
				stockWholesale.setStallsCustomerId(customer.getId());
				stockWholesale.setStallsCustomerName(customer.getNickName());
				stockWholesale.setStallsCustomerSign(customer.getSign());
				stockWholesale.setStallsCustomerQuota(customer.getQuota());
				stockWholesale.setStallsCustomerMoney(customer.getMoney());
				customerEdit.setText(customer.getNickName());
				updateQuota();
				customListDialog.dismiss();
			}
		});
	}
	
	/**
	 * 更新额度
	 */
	private void updateQuota() {
		// Only customers with sign 2 get a remaining-quota line: their quota, minus this order's
		// total, minus the customer's existing money. Example: quota 1000, order 300, existing 500
		// gives 200. An order of 600 gives -100, which is also when confirm and save ask before
		// going on.
		if (stockWholesale.getStallsCustomerSign()==2) {
			Double quota=ArithUtil.sub(ArithUtil.sub(stockWholesale.getStallsCustomerQuota(), stockWholesale.getMoney(), 2),stockWholesale.getStallsCustomerMoney(),2);
			quotaText.setText(String.format(getText(R.string.wholesale_sign_quota).toString(), ArithUtil.subZeroAndDot(""+quota)));
		}else {
			quotaText.setText("");
		}
	}

	/**
	 * 初始化view中的数据
	 */
	private void initView() {
		// 计数模式
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Runs when the checked radio changes, including through setChecked in
				// changeBackground. It sets the edited vegetable's mode, which confirmVegetable
				// and confirm use to choose weight or piece rules, then shows the matching fields
				// and recomputes the derived values.
				int id = arg1;
				if (id == R.id.weight_model) {
					// 按重量模式
					// 设置蔬菜模式
					wholesaleVegetable.setMode(0);
					standardWeightLayout.setVisibility(View.GONE);
					skinWeightLayout.setVisibility(View.VISIBLE);
					grossWeightLayout.setVisibility(View.VISIBLE);
					reduceWeightLayout.setVisibility(View.VISIBLE);

					// 获取数量
					String number = numberEdit.getText().toString();
					int numbers = 0;
					if (number != null && !number.equals("")) {
						numbers = Integer.parseInt(number);
					}
					// 获取默认扣重
					double defaultReduceWeight = wholesaleVegetable
							.getDefaultReduceWeight();
					// Reduce weight suggested for the current count, in kg. Example: 10 pieces at
					// a default 0.5 kg gives 5; in jin mode the field shows 10.
					double r=ArithUtil.mul(numbers, defaultReduceWeight, 2);
					// 判断销售计量单位
					if (stockWholesale.getWeightMode() == 0) {
						if (r!= 0) {
							reduceWeightEdit.setText(ArithUtil.subZeroAndDot(""+r));
						} else {
							reduceWeightEdit.setText("");
						}
						// 公斤模式设置单价单位
						if (UserUtil.getUnitMode(
								StockWholesaleSaveAddActivity.this) == 0) {
							// 公斤百元模式
							unitPriceView.setHint(
									R.string.wholesale_unit_price_info_label_kg);
						} else {
							// 公斤壹元模式
							unitPriceView.setHint(
									R.string.wholesale_unit_price_info_one_label_kg);
						}
					} else {
						if (r != 0) {
							reduceWeightEdit
									.setText(ArithUtil
											.subZeroAndDot(""+ArithUtil.mul(r, 2,2)));
						} else {
							reduceWeightEdit.setText("");
						}
						// 斤模式设置单价单位
						if (UserUtil.getUnitMode(
								StockWholesaleSaveAddActivity.this) == 0) {
							// 斤百元模式
							unitPriceView.setHint(
									R.string.wholesale_unit_price_info_label_jin);
						} else {
							// 斤壹元模式
							unitPriceView.setHint(
									R.string.wholesale_unit_price_info_one_label_jin);
						}
					}
				} else if (id == R.id.number_model) {
					// 按计件模式
					// 设置蔬菜模式
					wholesaleVegetable.setMode(1);
					// Piece mode shows the standard weight and hides the gross, skin and reduce
					// rows, since net weight comes from standard weight times count.
					standardWeightLayout.setVisibility(View.VISIBLE);
					skinWeightLayout.setVisibility(View.GONE);
					grossWeightLayout.setVisibility(View.GONE);
					reduceWeightLayout.setVisibility(View.GONE);
					// 计件模式设置单价数量
					unitPriceView.setHint(String.format(
							getResources().getString(R.string.kg_weight_unit),
							wholesaleVegetable.getVegetablesUnit()));
					// 获取蔬菜数量
					String number = numberEdit.getText().toString();
					int numbers = 0;
					if (number != null && !number.equals("")) {
						numbers = Integer.parseInt(number);
					}
					// 获取标准重量
					String standardWeight = standardWeightEdit.getText()
							.toString();
					double standardWeights = 0.0;
					if (standardWeight != null && !standardWeight.equals("")
							&& !standardWeight.equals(".")) {
						// The standard-weight field is in the display unit, so a jin value is
						// halved back to kg before it is multiplied.
						standardWeights = Double.parseDouble(standardWeight);
						if (stockWholesale.getWeightMode() == 1) {
							// 斤需要除2
							standardWeights = ArithUtil.div(standardWeights, 2,
									2);
						}
					}
					// 设置净重
					double netWeight = ArithUtil.mul(standardWeights, numbers,
							2);
					if (stockWholesale.getWeightMode() == 0) {
						// 公斤模式
						netWeightEdit.setText(ArithUtil.subZeroAndDot(netWeight+""));
						// A count of 0 shows an average of 0 instead of dividing by zero.
						if (numbers != 0) {
							averageWeightEdit
									.setText(ArithUtil.subZeroAndDot(ArithUtil
											.div(netWeight, numbers, 2)+""));
							averageWeightUnit.setText(String.format(
									getResources().getString(
											R.string.kg_weight_unit),
									wholesaleVegetable.getVegetablesUnit()));
						}else {
							averageWeightEdit.setText("0");
							averageWeightUnit.setText(String.format(
									getResources().getString(
											R.string.kg_weight_unit),
									wholesaleVegetable.getVegetablesUnit()));
						}
					} else {
						// 斤模式

						netWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(netWeight, 2,2)));

						if (numbers != 0) {
							averageWeightEdit
									.setText(ArithUtil.subZeroAndDot(""+ArithUtil.div(ArithUtil.mul(netWeight, 2, 2), numbers, 2)));
							averageWeightUnit.setText(String.format(
									getResources().getString(
											R.string.g_weight_unit),
									wholesaleVegetable.getVegetablesUnit()));
						}else {
							averageWeightEdit.setText("0");
							averageWeightUnit.setText(String.format(
									getResources().getString(
											R.string.g_weight_unit),
									wholesaleVegetable.getVegetablesUnit()));
						}
					}
					// 记算计价重量
					double computingWeight = ArithUtil.div(netWeight, 100, 4);
					// 计算计价重量金额
					double weighMoney = wholesaleVegetable
							.getDefaultWeighMoney();
					double weighMoneys = ArithUtil.mul(computingWeight,
							weighMoney, 0);
					if (weighMoneys != 0) {
						weighMoneyEdit.setText(ArithUtil
								.subZeroAndDot(weighMoneys + ""));
					} else {
						weighMoneyEdit.setText("");
					}
				}
			}
		});
		// 设置显示图片的大小，保证是正方形
		Drawable left_weight_drawable = getResources().getDrawable(
				R.drawable.radio);
		// The same radio drawable gets a 25dp square for each button. setCompoundDrawables uses
		// the drawable's existing bounds, which is why they are set first.
		int weight_w = DistanceUtil.dip2px(this, 25);
		int weight_h = DistanceUtil.dip2px(this, 25);
		left_weight_drawable.setBounds(0, 0, weight_w, weight_h);

		Drawable left_number_drawable = getResources().getDrawable(
				R.drawable.radio);
		int number_w = DistanceUtil.dip2px(this, 25);
		int number_h = DistanceUtil.dip2px(this, 25);
		left_number_drawable.setBounds(0, 0, number_w, number_h);

		weightRadio.setCompoundDrawables(left_weight_drawable, null, null, null);
		numberRadio.setCompoundDrawables(left_number_drawable, null, null, null);
		// 摊位客户
		customerEdit.setText(stockWholesale.getStallsCustomerName());
		if (stockWholesale.getCarMoney()!=0) {
			wholesaleCarMoneyEdit.setText(ArithUtil.subZeroAndDot(""+stockWholesale.getCarMoney()));	
		}
		wholesaleCarNumEdit.setText(stockWholesale.getCarNum());
		// Builds the rows and totals before the car-money watcher is attached, so filling the
		// field above does not run it.
		updateVegetableList();
		
		wholesaleCarMoneyEdit.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4)
			{
			}

			@Override
			public void onTextChanged(CharSequence p1, int p2, int p3, int p4)
			{
				// 获取车费
				String cost = "";
				double money = 0.0;
				// An empty field or a lone "." counts as 0.
				if (p1 != null && !p1.toString().equals("")
						&& !p1.toString().equals(".")) {
					cost = p1.toString();
					money = Double.parseDouble(cost);
				}
				// Stored before the total is built, because the sum below reads the car money back
				// from the order.
				stockWholesale.setCarMoney(money);
				// Item money is summed fresh from the list, while weigh and package money come
				// from the totals updateVegetableList last stored on the order. Example: items
				// 500, weigh 10, packages 20 and 5, car 50 gives 585.
				double vegetablesMoney=0.0;
				if (stockWholesale.getWholesaleVegetables() != null) {
					for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
						vegetablesMoney = ArithUtil.add(
								vegetablesMoney,
								stockWholesale.getWholesaleVegetables()
										.get(i).getMoney(),0);
					}
				}
				// 获取计价重量金额
				double weighMoney = stockWholesale.getWeighMoney();
				// 获取自取加工包装费用
				double ownerPackageMoney = stockWholesale
						.getOwnerPackageMoney();
				// 获取摊位导入包装费用
				double stallsPackageMoney = stockWholesale
						.getStallsPackageMoney();
				// 合计总金额
				double totalMoney = ArithUtil.add(
						ArithUtil.add(
								ArithUtil.add(
										ArithUtil.add(vegetablesMoney,
												weighMoney,0),
										ownerPackageMoney,0),
								stallsPackageMoney,0),
						stockWholesale.getCarMoney(),0);
				stockWholesale.setMoney(totalMoney);
				wholesaleMoneyEdit.setText(ArithUtil
						.subZeroAndDot(totalMoney + ""));
				
			}

			@Override
			public void afterTextChanged(Editable p1)
			{
			}
		});
	}

	/**
	 * 更新蔬菜列表
	 */
	private void updateVegetableList() {
		// Rebuilds every row from the order. The views are recreated, so any row highlight is
		// lost, and callers that keep a selection must apply it again.
		vegetablesList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		// The totals footer is inflated first so its add-vegetables button can be wired, but it is
		// added to the table only after all rows. changeBackground relies on it being the last
		// child.
		View v = inflater.inflate(R.layout.stock_wholesale_add_bottom, null);
		// 设置bottom
		v.findViewById(R.id.add_vegetables).setOnClickListener(this);
		// 重量
		double weight = 0;
		// 数量
		int number = 0;
		// 总金额
		double money = 0.0;
		// 自取加工包装费用
		double ownerPackageMoney = 0.0;
		// 摊位导入包装费用
		double stallsPackageMoney = 0.0;
		// 计价重量金额
		double weighMoney = 0.0;
		// A null vegetable list leaves every total at zero and shows only the footer.
		if (stockWholesale.getWholesaleVegetables() != null) {
			for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
				// 获取对象
				WholesaleVegetables wv = stockWholesale
						.getWholesaleVegetables().get(i);
				// 获取并记算数量
				number += wv.getNumber();
				// 获取并记算重量
				weight = ArithUtil.add(weight, wv.getNetWeight(), 2);
				// 获取并记算总金额
				money = ArithUtil.add(money, wv.getMoney(), 0);
				// 获取并记算摊位导入包装费用
				stallsPackageMoney = ArithUtil.add(stallsPackageMoney,
						wv.getStallsPackageMoney(),0);
				// 获取并记算自取包装费用
				ownerPackageMoney = ArithUtil.add(ownerPackageMoney,
						wv.getOwnerPackageMoney(),0);
				// 获取并记算计价重量费用
				weighMoney = ArithUtil.add(weighMoney, wv.getWeighMoney(),0);
				
				// 初始化item
				View convertView = inflater.inflate(
						R.layout.stock_wholesale_add_item, null);
				TextView name = convertView.findViewById(R.id.name);
				TextView remove = convertView.findViewById(R.id.remove);
				TextView train = convertView.findViewById(R.id.train);
				// The caption joins the owner name with the train number, formatted into the
				// trian_num_explain string.
				train.setText(wv.getStallsOwnerName()+String.format(getText(R.string.trian_num_explain).toString(), wv.getTrainNum()));
				TextView wNumber = convertView.findViewById(R.id.net_weight);
				TextView packingMoney = convertView
						.findViewById(R.id.packing_money);
				TextView unitPriceCount = convertView.findViewById(R.id.unit_price);
				TextView weightInfo = convertView.findViewById(R.id.weight_info);
				TextView moneyNumber = convertView.findViewById(R.id.money);
				// 设置名称
				name.setText(wv.getVegetablesName());
				// 计算单位(蔬菜模式)
				if (wv.getMode() == 0) {
					if (stockWholesale.getWeightMode() == 0) {
						wNumber.setText(String.format(
								getText(R.string.wholesale_item_vegetable_number_text).toString(),
								wv.getNumber(), wv.getVegetablesUnit())
								+ ArithUtil.subZeroAndDot(wv.getNetWeight()
										+ "") + getText(R.string.kg_text));
						weightInfo.setText(ArithUtil.subZeroAndDot(wv.getGrossWeight()+"")+"-"+ArithUtil.subZeroAndDot(wv.getSkinWeight()+"")+"-"+ArithUtil.subZeroAndDot(wv.getReduceWeight()+""));
						unitPriceCount.setText(String.format(
								getText(R.string.kg_price_unit).toString(),
								ArithUtil.subZeroAndDot(wv.getUnitPrice()
										+ "")));
					} else if (stockWholesale.getWeightMode() == 1) {
						wNumber.setText(String.format(
								getText(R.string.wholesale_item_vegetable_number_text).toString(),
								wv.getNumber(), wv.getVegetablesUnit())
								+ ArithUtil.subZeroAndDot(ArithUtil.mul(
										wv.getNetWeight(), 2,2)
										+ "") + getText(R.string.jin_text));
						weightInfo.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wv.getGrossWeight(), 2, 2)+"")+"-"+ArithUtil.subZeroAndDot(ArithUtil.mul(wv.getSkinWeight(), 2, 2)+"")+"-"+ArithUtil.subZeroAndDot(ArithUtil.mul(wv.getReduceWeight(), 2, 2)+""));
						unitPriceCount.setText(String.format(
								getText(R.string.jin_price_unit).toString(),
								ArithUtil.subZeroAndDot(ArithUtil.div(
										wv.getUnitPrice(), 2,2)
										+ "")));
					}
				} else if (wv.getMode() == 1) {
					if (stockWholesale.getWeightMode() == 0) {
						wNumber.setText(String.format(
								getText(R.string.wholesale_item_vegetable_number_text).toString(),
								wv.getNumber(), wv.getVegetablesUnit())
								+ ArithUtil.subZeroAndDot(wv.getNetWeight()
										+ "") + getText(R.string.kg_text));
						weightInfo.setText(ArithUtil
								.subZeroAndDot(wv.getStandardWeight()+"")
								+ "x" + ArithUtil.subZeroAndDot(wv.getNumber() + ""));
					} else if (stockWholesale.getWeightMode() == 1) {
						wNumber.setText(String.format(
								getText(R.string.wholesale_item_vegetable_number_text).toString(),
								wv.getNumber(), wv.getVegetablesUnit())
								+ ArithUtil.subZeroAndDot(ArithUtil.mul(
										wv.getNetWeight(), 2,2)
										+ "") + getText(R.string.jin_text));
						weightInfo.setText(ArithUtil
								.subZeroAndDot(ArithUtil.mul(wv.getStandardWeight(), 2, 2)+"")
								+ "x" + ArithUtil.subZeroAndDot(wv.getNumber() + ""));
					}
					unitPriceCount.setText(String.format(
							getText(R.string.num_price_unit).toString(),
							ArithUtil.subZeroAndDot(wv.getNumPrice() + ""),
							wv.getVegetablesUnit()));
				}
				moneyNumber.setText(ArithUtil.subZeroAndDot(wv.getMoney() + ""));
				// Packing money on the row is the sum of the stall and owner package fees.
				packingMoney.setText(ArithUtil.subZeroAndDot(ArithUtil
						.add(wv.getStallsPackageMoney(),wv.getOwnerPackageMoney(),
								2)
						+ ""));

				// index is copied into an effectively final local so each listener captures its
				// own row. Every rebuild creates new listeners with fresh positions.
				int index = i;
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						changeBackground(index);
					}
				});
				remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 移除某项蔬菜记录
						if (clickindex == index) {
							wholesaleWeightInfo.setVisibility(View.GONE);
							numberEdit.removeTextChangedListener(numberTextWatcher);
							skinWeightEdit.removeTextChangedListener(weightTextWatcher);
							grossWeightEdit.removeTextChangedListener(weightTextWatcher);
							reduceWeightEdit.removeTextChangedListener(weightTextWatcher);
							wholesaleVegetable = null;
							clickindex = -1;
						} else if (clickindex > index) {
							clickindex--;
						}
						stockWholesale.getWholesaleVegetables().remove(index);
						updateVegetableList();
						// The rebuild clears every highlight, so the still-open row is shaded
						// again.
						if (clickindex != -1) {
							vegetablesList.getChildAt(clickindex).setBackgroundColor(
									getResources().getColor(R.color.light_grey));
						}
					}
				});
				// 添加到列表
				vegetablesList.addView(convertView);
			}
		}
		TextView totalVegetablesWeight = v.findViewById(R.id.total_weight);
		TextView totalVegetablesMoney = v.findViewById(R.id.total_money);
		TextView totalVegetablesPackageMoney = v
				.findViewById(R.id.total_packing_money);
		// The order totals follow the same rule as the rows: kg as stored, or doubled with the jin
		// label otherwise.
		if (stockWholesale.getWeightMode() == 0) {
			totalVegetablesWeight.setText(String.format(
					getText(R.string.wholesale_item_vegetable_number_text).toString(), number,
					getResources().getString(R.string.numbers_label))
					+ ArithUtil.subZeroAndDot(weight + "")
					+ getText(R.string.kg_text));
		} else {
			totalVegetablesWeight.setText(String.format(
					getText(R.string.wholesale_item_vegetable_number_text).toString(), number,
					getResources().getString(R.string.numbers_label))
					+ ArithUtil.subZeroAndDot(ArithUtil.mul(weight, 2,2)+"")
					+ getText(R.string.jin_text));
		}
		totalVegetablesMoney.setText(ArithUtil.subZeroAndDot(money + ""));
		totalVegetablesPackageMoney.setText(ArithUtil.subZeroAndDot(ArithUtil
				.add(stallsPackageMoney, ownerPackageMoney,
						0) + ""));
		wholesaleWeighMoneyEdit.setText(ArithUtil
				.subZeroAndDot(weighMoney + ""));
		// The totals are written back to the order. The car-money watcher, the quota checks and
		// the JSON sent by confirm and save all read them.
		stockWholesale.setNumber(number);
		stockWholesale.setWeight(weight);
		stockWholesale.setWeighMoney(weighMoney);
		stockWholesale.setStallsPackageMoney(stallsPackageMoney);
		stockWholesale.setOwnerPackageMoney(ownerPackageMoney);
		// Grand total is weigh money plus item money plus both package fees plus car money.
		// Example: 10 + 500 + 25 + 50 = 585.
		double t = ArithUtil.add(ArithUtil.add(weighMoney, money, 0),ArithUtil.add(stallsPackageMoney, ownerPackageMoney, 0),0);
		double allMoney = ArithUtil.add(t,stockWholesale.getCarMoney(),0);
		stockWholesale.setMoney(allMoney);
		wholesaleMoneyEdit.setText(ArithUtil.subZeroAndDot(allMoney + ""));
		
		// 设置布局
		vegetablesList.addView(v);
		// The quota line is refreshed because the total has just changed.
		updateQuota();
	}

	/**
	 * 改变item背景
	 * 
	 * @param index
	 */
	public void changeBackground(int index) {
		// Tapping the open row again closes it. The watchers are removed first so the panel's
		// fields stop driving updates, then the values are saved. clickindex is cleared only after
		// confirmVegetable, which needs it to know which list slot to replace.
		if (clickindex == index) {// 如果是同一个item
			vegetablesList.getChildAt(index).setBackgroundColor(
					getResources().getColor(R.color.white));
			wholesaleWeightInfo.setVisibility(View.GONE);
			// 移除监听
			numberEdit.removeTextChangedListener(numberTextWatcher);
			skinWeightEdit.removeTextChangedListener(weightTextWatcher);
			grossWeightEdit.removeTextChangedListener(weightTextWatcher);
			reduceWeightEdit.removeTextChangedListener(weightTextWatcher);
			confirmVegetable();
			this.clickindex = -1;
		} else if (clickindex != index) {// 如果不是相同的item
			// Switching rows first saves the row that was open, which rebuilds the list. The
			// tapped view is fetched only afterwards, so it is the fresh view and not one the
			// rebuild has detached.
			if (clickindex != -1) {
				// 移除前一个监听
				numberEdit.removeTextChangedListener(numberTextWatcher);
				skinWeightEdit.removeTextChangedListener(weightTextWatcher);
				grossWeightEdit.removeTextChangedListener(weightTextWatcher);
				reduceWeightEdit.removeTextChangedListener(weightTextWatcher);
				confirmVegetable();
			}
			View v = vegetablesList.getChildAt(index);
			// 记录按下的item下标并替换颜色
			this.clickindex = index;
			// Stops one short of the child count so the totals footer is left alone.
			for (int i = 0; i < vegetablesList.getChildCount() - 1; i++) {
				vegetablesList.getChildAt(i).setBackgroundColor(
						getResources().getColor(R.color.white));
			}
			v.setBackgroundColor(getResources().getColor(R.color.light_grey));
			// 设置蔬菜模式显示
			wholesaleWeightInfo.setVisibility(View.VISIBLE);
			// 初始化蔬菜信息参数
			wholesaleVegetable = stockWholesale.getWholesaleVegetables().get(
					index);
			// 选中蔬菜模式
			if (wholesaleVegetable.getMode() == 0) {
				// setChecked fires the radio listener only when the checked button changes. The
				// field values it writes are then overwritten by initData and initUnitData.
				weightRadio.setChecked(true);
			} else {
				numberRadio.setChecked(true);
			}
			// 初始化加工包装费用显示
			if (wholesaleVegetable.getDefaultWeighMoney() == 0) {
				// 如果没有加工费
				weighMoneyLayout.setVisibility(View.GONE);
			} else {
				weighMoneyLayout.setVisibility(View.VISIBLE);
			}
			if (wholesaleVegetable.getDefaultStallsPackageMoney() == 0
					&& wholesaleVegetable.getDefaultOwnerPackageMoney() == 0) {
				// 如果没有摊位和业主包装费用
				packageMoneyLayout.setVisibility(View.GONE);
			} else {
				packageMoneyLayout.setVisibility(View.VISIBLE);
			}
			// 获取公斤或斤
			saleWeightMode = stockWholesale.getWeightMode();
			// 初始化输入
			initData();
			// 初始化单位价格
			initUnitData();
			// 加入监听
			numberEdit.addTextChangedListener(numberTextWatcher);
			skinWeightEdit.addTextChangedListener(weightTextWatcher);
			grossWeightEdit.addTextChangedListener(weightTextWatcher);
			reduceWeightEdit.addTextChangedListener(weightTextWatcher);
		}
	}
	
	/**
	 * 数量输入框监听
	 */
	private TextWatcher numberTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// 获取数量
			int number = 0;
			// An empty field counts as 0 pieces. Any other text goes to Integer.parseInt.
			if (s.toString() != null && !s.toString().equals("")) {
				number = Integer.parseInt(s.toString());
			}
			// 获取摊位包装费用
			Double stallsPackageMoney = Double.valueOf(wholesaleVegetable
					.getDefaultStallsPackageMoney());
			// Package fees scale with the count. Example: 8 pieces at a default 2 per piece gives
			// 16. Zero clears the field.
			Double newStallsPackageMoney = ArithUtil.mul(number,
					stallsPackageMoney, 0);
			// 获取业主包装费用
			Double ownerPackageMoney = Double.valueOf(wholesaleVegetable
					.getDefaultOwnerPackageMoney());
			Double newOwnerPackageMoney = ArithUtil.mul(number,
					ownerPackageMoney, 0);
			if (newStallsPackageMoney != 0) {
				// 如果摊位包装费用不为0，显示在输入框中
				stallsWeighMoneyEdit.setText(ArithUtil
						.subZeroAndDot(newStallsPackageMoney + ""));
			} else {
				stallsWeighMoneyEdit.setText("");
			}
			if (newOwnerPackageMoney != 0) {
				// 如果业主包装费用不为0，显示在输入框中
				ownerWeighMoneyEdit.setText(ArithUtil
						.subZeroAndDot(newOwnerPackageMoney + ""));
			} else {
				ownerWeighMoneyEdit.setText("");
			}
			// 判断计量模式
			if (wholesaleVegetable.getMode() == 0) {
				// 计重模式(需要获得数量，毛重、皮重、扣重)
				// 获取默认扣重
				Double defaultReduceWeight = Double
						.valueOf(wholesaleVegetable.getDefaultReduceWeight());
				// Writing the reduce or gross field below fires weightTextWatcher, which then
				// recomputes net weight and weigh money from all three weights.
				Double newReduceWeight = ArithUtil.mul(number,
						defaultReduceWeight, 2);
				// 判断销售计量单位
				if (saleWeightMode == 0) {
					// 公斤
					if (newReduceWeight != 0) {
						reduceWeightEdit.setText(ArithUtil
								.subZeroAndDot(newReduceWeight + ""));
					} else {
						reduceWeightEdit.setText("");
					}
					// With the wholesale-weight setting at 1, gross weight is also filled in as
					// standard weight times count. Example: 2.5 times 8 is 20 kg, shown as 40 in
					// jin mode.
					if (UserUtil.getWholesaleWeight(
							StockWholesaleSaveAddActivity.this) == 1) {
						Double newGrossWeight = ArithUtil
								.mul(Double.valueOf(wholesaleVegetable
										.getStandardWeight()), number, 2);
						grossWeightEdit.setText(ArithUtil
								.subZeroAndDot(newGrossWeight + ""));
					}
				} else {
					// 斤
					if (newReduceWeight != 0) {
						reduceWeightEdit.setText(ArithUtil
								.subZeroAndDot(ArithUtil.mul(
										newReduceWeight, 2,2)
										+ ""));
					} else {
						reduceWeightEdit.setText("");
					}
					if (UserUtil.getWholesaleWeight(
							StockWholesaleSaveAddActivity.this) == 1) {
						Double newGrossWeight = ArithUtil.mul(
								ArithUtil.mul(Double
										.valueOf(wholesaleVegetable
												.getStandardWeight()), number, 2),
								2,2);
						grossWeightEdit.setText(ArithUtil
								.subZeroAndDot(newGrossWeight + ""));
					}
				}
			} else {
				// 计件模式(需要获得数量，净重)
				// 记算净重，获取标准重量
				String standardWeight = standardWeightEdit.getText().toString();
				double standardWeightNumber = 0.0;
				if (standardWeight != null && !standardWeight.equals("")
						&& !standardWeight.equals(".")) {
					standardWeightNumber = Double.parseDouble(standardWeight);
					if (stockWholesale.getWeightMode() == 1) {
						// 斤需要除2
						standardWeightNumber = ArithUtil.div(
								standardWeightNumber, 2,2);
					}
				}
				// 记算地净重
				Double newNetWeight = ArithUtil.mul(standardWeightNumber,
						number, 2);
				if (stockWholesale.getWeightMode() == 0) {
					// 公斤模式
					netWeightEdit
							.setText(ArithUtil.subZeroAndDot(newNetWeight + ""));
					if (number != 0) {
						averageWeightEdit.setText(ArithUtil
								.subZeroAndDot(ArithUtil.div(newNetWeight,
										number, 2)
										+ ""));
						averageWeightUnit.setText(String.format(
								getResources().getString(
										R.string.kg_weight_unit),
								wholesaleVegetable.getVegetablesUnit()));
					} else {
						averageWeightEdit.setText("0");
						averageWeightUnit.setText(String.format(
								getResources().getString(
										R.string.kg_weight_unit),
								wholesaleVegetable.getVegetablesUnit()));
					}
				} else {
					// 斤模式
					netWeightEdit
							.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(
									newNetWeight, 2,2)
									+ ""));
					if (number != 0) {
						averageWeightEdit.setText(ArithUtil
								.subZeroAndDot(ArithUtil.div(
										ArithUtil.mul(newNetWeight, 2, 2), number,
										2)
										+ ""));
						averageWeightUnit.setText(String.format(
								getResources().getString(
										R.string.g_weight_unit),
								wholesaleVegetable.getVegetablesUnit()));
					} else {
						averageWeightEdit.setText("0");
						averageWeightUnit.setText(String.format(
								getResources().getString(
										R.string.g_weight_unit),
								wholesaleVegetable.getVegetablesUnit()));
					}
				}
				// 记算计价重量
				double computingWeight = ArithUtil.div(newNetWeight, 100, 4);
				// 计算计价重量金额
				double weighMoney = wholesaleVegetable.getDefaultWeighMoney();
				double newWeighMoney = ArithUtil.mul(computingWeight,
						weighMoney, 0);
				if (newWeighMoney != 0) {
					// 如果计价重量金额不为0，显示在输入框中
					weighMoneyEdit.setText(ArithUtil.subZeroAndDot(newWeighMoney
							+ ""));
				} else {
					weighMoneyEdit.setText("");
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * 重量输入框监听
	 */
	private TextWatcher weightTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// 获取输入
			String skinWeight0 = skinWeightEdit.getText().toString();
			String grossWeight0 = grossWeightEdit.getText().toString();
			String reduceWeight0 = reduceWeightEdit.getText().toString();
			String number = numberEdit.getText().toString();
			int numberBn = 0;
			if (number != null && !number.equals("")) {
				numberBn = Integer.parseInt(number);
			}
			double skinWeight = 0.0;
			double grossWeight = 0.0;
			double reduceWeight = 0.0;
			// Each field is in the panel's current unit. In jin mode it is halved to kg before the
			// net weight is computed.
			if (skinWeight0 != null && !skinWeight0.equals("")
					&& !skinWeight0.equals(".")) {
				skinWeight = Double.parseDouble(skinWeight0);
				if (saleWeightMode == 1) {
					skinWeight = ArithUtil.div(skinWeight, 2,2);
				}
			}
			if (grossWeight0 != null && !grossWeight0.equals("")
					&& !grossWeight0.equals(".")) {
				grossWeight = Double.parseDouble(grossWeight0);
				if (saleWeightMode == 1) {
					grossWeight = ArithUtil.div(grossWeight, 2,2);
				}
			}
			if (reduceWeight0 != null && !reduceWeight0.equals("")
					&& !reduceWeight0.equals(".")) {
				reduceWeight = Double.parseDouble(reduceWeight0);
				if (saleWeightMode == 1) {
					reduceWeight = ArithUtil.div(reduceWeight, 2,2);
				}
			}
			// 获得净重（毛重 - 皮重 - 扣重）
			double newNetWeight = ArithUtil.sub(grossWeight,
					ArithUtil.add(skinWeight, reduceWeight,2),2);

			if (saleWeightMode == 0) {
				// 公斤
				netWeightEdit.setText(ArithUtil
						.subZeroAndDot(newNetWeight + ""));
				if (numberBn != 0) {
					averageWeightEdit.setText(ArithUtil
							.subZeroAndDot(ArithUtil.div(newNetWeight,
									numberBn,2)
									+ ""));
					averageWeightUnit.setText(String.format(
							getResources().getString(R.string.kg_weight_unit),
							wholesaleVegetable.getVegetablesUnit()));
				} else {
					averageWeightEdit.setText("0");
					averageWeightUnit.setText(String.format(
							getResources().getString(R.string.kg_weight_unit),
							wholesaleVegetable.getVegetablesUnit()));
				}
			} else {
				// 斤
				netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(
						newNetWeight, 2, 2)
						+ ""));
				if (numberBn != 0) {
					averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil
							.div(ArithUtil.mul(newNetWeight, 2,2), numberBn,2)
							+ ""));
					averageWeightUnit.setText(String.format(
							getResources().getString(R.string.g_weight_unit),
							wholesaleVegetable.getVegetablesUnit()));
				} else {
					averageWeightEdit.setText("0");
					averageWeightUnit.setText(String.format(
							getResources().getString(R.string.g_weight_unit),
							wholesaleVegetable.getVegetablesUnit()));
				}
			}

			// 记算计价重量
			double computingWeight = ArithUtil.div(newNetWeight, 100,4);
			// 计算计价重量金额
			double weighMoney = wholesaleVegetable.getDefaultWeighMoney();
			double newWeighMoney = ArithUtil.mul(computingWeight,
					weighMoney,0);
			if (newWeighMoney != 0) {
				// 如果计价重量金额不为0，显示在输入框中
				weighMoneyEdit.setText(ArithUtil.subZeroAndDot(newWeighMoney
						+ ""));
			} else {
				weighMoneyEdit.setText("");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * 确定蔬菜
	 */
	private void confirmVegetable() {
		// Writes the panel back into wholesaleVegetable in kg, then puts it into slot clickindex
		// and rebuilds the list. It needs wholesaleVegetable set and clickindex on a row, so every
		// caller runs it before clearing them.
		if (wholesaleVegetable.getMode() == 0) {// 是计重模式
			// 获取输入
			// 数量
			String number0 = numberEdit.getText().toString();
			int number = 0;
			if (number0 != null && !number0.equals("")) {
				number = Integer.parseInt(number0);
			}

			// 毛重 - 皮重 - 扣重= 净重
			String skinWeight0 = skinWeightEdit.getText().toString();
			String grossWeight0 = grossWeightEdit.getText().toString();
			String reduceWeight0 = reduceWeightEdit.getText().toString();
			double skinWeight = 0.0;
			double grossWeight = 0.0;
			double reduceWeight = 0.0;
			double netWeight = 0.0; // 净重
			// Weight inputs are converted with saleWeightMode, the unit the panel currently shows,
			// which the gross-unit toggle may have changed.
			if (skinWeight0 != null && !skinWeight0.equals("")
					&& !skinWeight0.equals(".")) {
				skinWeight = Double.parseDouble(skinWeight0);
				if (saleWeightMode == 1) {
					// 斤需要除2
					skinWeight = ArithUtil.div(skinWeight, 2,2);
				}
			}
			if (grossWeight0 != null && !grossWeight0.equals("")
					&& !grossWeight0.equals(".")) {
				grossWeight = Double.parseDouble(grossWeight0);
				if (saleWeightMode == 1) {
					// 斤需要除2
					grossWeight = ArithUtil.div(grossWeight, 2,2);
				}
			}
			if (reduceWeight0 != null && !reduceWeight0.equals("")
					&& !reduceWeight0.equals(".")) {
				reduceWeight = Double.parseDouble(reduceWeight0);
				if (saleWeightMode == 1) {
					// 斤需要除2
					reduceWeight = ArithUtil.div(reduceWeight, 2,2);
				}
			}
			// 计算净重
			netWeight = ArithUtil.sub(grossWeight, ArithUtil.add(skinWeight, reduceWeight,2),2);

			// 加工费
			String weighMoney0 = weighMoneyEdit.getText().toString();
			// 摊位导入费用
			String stallsMoney0 = stallsWeighMoneyEdit.getText().toString();
			// 自取加包费
			String ownerMoney0 = ownerWeighMoneyEdit.getText().toString();
			// 加工费
			double weighMoney = 0.0;
			// 摊位导入费用
			double stallsMoney = 0.0;
			// 自取加封包费
			double ownerMoney = 0.0;
			// A lone "." in a fee field counts as 0.
			if (weighMoney0 != null && !weighMoney0.equals("") && !weighMoney0.equals(".")) {
				weighMoney = Double.parseDouble(weighMoney0);
			}
			if (stallsMoney0 != null && !stallsMoney0.equals("") && !stallsMoney0.equals(".")) {
				stallsMoney = Double.parseDouble(stallsMoney0);
			}
			if (ownerMoney0 != null && !ownerMoney0.equals("") && !ownerMoney0.equals(".")) {
				ownerMoney = Double.parseDouble(ownerMoney0);
			}
			// 设置蔬菜信息参数
			wholesaleVegetable.setNumber(number);
			wholesaleVegetable.setSkinWeight(skinWeight);
			wholesaleVegetable.setGrossWeight(grossWeight);
			wholesaleVegetable.setReduceWeight(reduceWeight);
			wholesaleVegetable.setNetWeight(netWeight);
			wholesaleVegetable.setWeighMoney(weighMoney);

			wholesaleVegetable.setStallsPackageMoney(stallsMoney);
			wholesaleVegetable.setOwnerPackageMoney(ownerMoney);
			// 计算当前菜品总金额
			double money = ArithUtil.mul(netWeight,
					wholesaleVegetable.getUnitPrice(),0);
			wholesaleVegetable.setMoney(money);

		} else {// 是计件模式
			// 获取数量
			String number0 = numberEdit.getText().toString();
			int number = 0;
			if (number0 != null && !number0.equals("")) {
				number = Integer.parseInt(number0);
			}
			// 获取标准重量
			String standardWeight0 = standardWeightEdit.getText().toString();
			double standardWeight = 0.0;
			double netWeight = 0.0;
			// 一件的重量数量
			if (standardWeight0 != null && !standardWeight0.equals("")
					&& !standardWeight0.equals(".")) {
				standardWeight = Double.parseDouble(standardWeight0);
				if (stockWholesale.getWeightMode() == 1) {
					// 斤需要除2
					standardWeight = ArithUtil.div(standardWeight, 2,2);
				}
			}
			netWeight = ArithUtil.mul(standardWeight, number, 2);
			// 加工费
			String weighMoney0 = weighMoneyEdit.getText().toString();
			// 摊位导入费用
			String stallsMoney0 = stallsWeighMoneyEdit.getText().toString();
			// 自取加包费
			String ownerMoney0 = ownerWeighMoneyEdit.getText().toString();
			// 加工费
			double weighMoney = 0.0;
			// 摊位导入费用
			double stallsMoney = 0.0;
			// 自取加封包费
			double ownerMoney = 0.0;
			if (weighMoney0 != null && !weighMoney0.equals("") && !weighMoney0.equals(".")) {
				weighMoney = Double.parseDouble(weighMoney0);
			}
			if (stallsMoney0 != null && !stallsMoney0.equals("") && !stallsMoney0.equals(".")) {
				stallsMoney = Double.parseDouble(stallsMoney0);
			}
			if (ownerMoney0 != null && !ownerMoney0.equals("") && !ownerMoney0.equals(".")) {
				ownerMoney = Double.parseDouble(ownerMoney0);
			}
			// 设置蔬菜信息参数
			wholesaleVegetable.setNumber(number);
			wholesaleVegetable.setStandardWeight(standardWeight);
			wholesaleVegetable.setSkinWeight(0);
			// Piece rows store gross weight equal to net weight, with zero skin and reduce weight.
			wholesaleVegetable.setGrossWeight(netWeight);
			wholesaleVegetable.setReduceWeight(0);
			wholesaleVegetable.setNetWeight(netWeight);
			wholesaleVegetable.setWeighMoney(weighMoney);
			wholesaleVegetable.setStallsPackageMoney(stallsMoney);
			wholesaleVegetable.setOwnerPackageMoney(ownerMoney);
			// 记算当前菜品总金额
			double money = ArithUtil.mul(number,
					wholesaleVegetable.getNumPrice(), 0);
			wholesaleVegetable.setMoney(money);
		}

		// 获取单价
		if (wholesaleVegetable.getMode() == 0) {
			double unitPrice = 0.0;
			String unitPrice0 = unitPriceView.getText().toString();
			if (unitPrice0 != null && !unitPrice0.equals("") && !unitPrice0.equals(".")) {
				// Converts the typed price to the stored per-kg price, with the order's weight
				// mode picking the unit. kg with unit mode 0 divides by 100; kg with mode 1 keeps
				// the value; jin with mode 0 divides by 50, since a hundred jin is 50 kg; jin with
				// mode 1 doubles it. Example: 300 per hundred jin becomes 6 per kg, so 20 kg costs
				// 120.
				if (stockWholesale.getWeightMode() == 0) {
					// 公斤
					unitPrice = ArithUtil.div(Double.parseDouble(unitPrice0),
							100, 2);
					if (UserUtil
							.getUnitMode(
													StockWholesaleSaveAddActivity.this) == 1) {
						// 公斤壹元模式，不需要转换
						unitPrice = Double.parseDouble(unitPrice0);
					}
				} else {
					unitPrice = ArithUtil.div(Double.parseDouble(unitPrice0),
							50, 2);
					if (UserUtil
							.getUnitMode(
													StockWholesaleSaveAddActivity.this) == 1) {
						// 斤壹元模式，需要双倍
						unitPrice = ArithUtil.mul(Double.parseDouble(unitPrice0), 2, 2);
					}
				}
			}
			wholesaleVegetable.setUnitPrice(unitPrice);
			// 重新记算金额
			double money = ArithUtil.mul(wholesaleVegetable.getNetWeight(),
					unitPrice,0);
			wholesaleVegetable.setMoney(money);
		} else {
			double unitPrice = 0.0;
			String unitPrice0 = unitPriceView.getText().toString();
			// A piece price is stored as typed, and the amount is count times price. Example: 12
			// pieces at 15 cost 180.
			if (unitPrice0 != null && !unitPrice0.equals("") && !unitPrice0.equals(".")) {
				unitPrice = Double.parseDouble(unitPrice0);
			}
			wholesaleVegetable.setNumPrice(unitPrice);
			double money = ArithUtil.mul(wholesaleVegetable.getNumber(),
					unitPrice,0);
			wholesaleVegetable.setMoney(money);
		}
		// 更新到批发单
		stockWholesale.getWholesaleVegetables().remove(clickindex);
		stockWholesale.getWholesaleVegetables().add(clickindex,
				wholesaleVegetable);
		// Cleared before the rebuild; a following selection in changeBackground sets it again.
		wholesaleVegetable = null;
		updateVegetableList();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Loads the stored kg values into the fields in the current unit, doubling every weight in
		// jin mode. Zero weights and fees show as empty fields, while net weight is always written
		// and a zero count shows an average of 0.
		if (saleWeightMode == 0) {
			// 公斤模式
			numberLabel.setText(wholesaleVegetable.getVegetablesUnit());
			standardWeightUnit.setText(String.format(getResources().getString(
					R.string.kg_weight_unit), wholesaleVegetable
					.getVegetablesUnit()));
			skinWeightUnit.setText(R.string.kg_text);
			grossWeightUnit.setText(R.string.kg_text);
			reduceWeightUnit.setText(R.string.kg_text);
			netWeightUnit.setText(R.string.kg_text);
			// 初始化具体数据
			if (wholesaleVegetable.getStandardWeight() != 0) {
				standardWeightEdit.setText(ArithUtil
						.subZeroAndDot(wholesaleVegetable.getStandardWeight()
								+ ""));
			} else {
				standardWeightEdit.setText("");
			}
			if (wholesaleVegetable.getSkinWeight() != 0) {
				skinWeightEdit.setText(ArithUtil
						.subZeroAndDot(wholesaleVegetable.getSkinWeight() + ""));
			} else {
				skinWeightEdit.setText("");
			}
			if (wholesaleVegetable.getGrossWeight() != 0) {
				grossWeightEdit
						.setText(ArithUtil.subZeroAndDot(wholesaleVegetable
								.getGrossWeight() + ""));
			} else {
				grossWeightEdit.setText("");
			}
			if (wholesaleVegetable.getReduceWeight() != 0) {
				reduceWeightEdit
						.setText(ArithUtil.subZeroAndDot(wholesaleVegetable
								.getReduceWeight() + ""));
			} else {
				reduceWeightEdit.setText("");
			}

			// 净重
			netWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable
					.getNetWeight() + ""));

			if (wholesaleVegetable.getNumber() != 0) {
				averageWeightEdit
						.setText(ArithUtil.subZeroAndDot(ArithUtil.div(
								wholesaleVegetable.getNetWeight(),
								wholesaleVegetable.getNumber(),2)
								+ ""));
				averageWeightUnit.setText(String
						.format(getResources().getString(
								R.string.kg_weight_unit), wholesaleVegetable
								.getVegetablesUnit()));
			} else {
				averageWeightEdit.setText("0");
				averageWeightUnit.setText(String
						.format(getResources().getString(
								R.string.kg_weight_unit), wholesaleVegetable
								.getVegetablesUnit()));
			}

		} else {
			// 斤模式
			standardWeightUnit.setText(String.format(getResources().getString(
					R.string.g_weight_unit), wholesaleVegetable
					.getVegetablesUnit()));
			skinWeightUnit.setText(R.string.jin_text);
			grossWeightUnit.setText(R.string.jin_text);
			reduceWeightUnit.setText(R.string.jin_text);
			netWeightUnit.setText(R.string.jin_text);
			// 初始化具体数据
			if (wholesaleVegetable.getStandardWeight() != 0) {
				standardWeightEdit
						.setText(ArithUtil.subZeroAndDot(ArithUtil
								.mul(wholesaleVegetable.getStandardWeight(), 2,2)
								+ ""));
			} else {
				standardWeightEdit.setText("");
			}
			if (wholesaleVegetable.getSkinWeight() != 0) {
				skinWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(
						wholesaleVegetable.getSkinWeight(), 2,2)
						+ ""));
			} else {
				skinWeightEdit.setText("");
			}
			if (wholesaleVegetable.getGrossWeight() != 0) {
				grossWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(
						wholesaleVegetable.getGrossWeight(), 2,2)
						+ ""));
			} else {
				grossWeightEdit.setText("");
			}
			if (wholesaleVegetable.getReduceWeight() != 0) {
				reduceWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(
						wholesaleVegetable.getReduceWeight(), 2,2)
						+ ""));
			} else {
				reduceWeightEdit.setText("");
			}
			// 净重
			netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(
					wholesaleVegetable.getNetWeight(), 2,2)
					+ ""));

			if (wholesaleVegetable.getNumber() != 0) {
				averageWeightEdit
						.setText(ArithUtil.subZeroAndDot(ArithUtil.div(ArithUtil
								.mul(wholesaleVegetable.getNetWeight(), 2, 2),
								wholesaleVegetable.getNumber(), 2)
								+ ""));
				averageWeightUnit.setText(String
						.format(getResources().getString(
								R.string.g_weight_unit), wholesaleVegetable
								.getVegetablesUnit()));
			} else {
				averageWeightEdit.setText("0");
				averageWeightUnit.setText(String
						.format(getResources().getString(
								R.string.g_weight_unit), wholesaleVegetable
								.getVegetablesUnit()));
			}
		}
		// 初始化数量
		if (wholesaleVegetable.getNumber() != 0) {
			numberEdit.setText(wholesaleVegetable.getNumber() + "");
		} else {
			numberEdit.setText("");
		}

		// 初始化加工费用
		if (wholesaleVegetable.getWeighMoney() != 0) {
			weighMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable
					.getWeighMoney() + ""));
		} else {
			weighMoneyEdit.setText("");
		}

		// 初始化加封包
		if (wholesaleVegetable.getStallsPackageMoney() != 0) {
			stallsWeighMoneyEdit.setText(ArithUtil
					.subZeroAndDot(wholesaleVegetable.getStallsPackageMoney()
							+ ""));
		} else {
			stallsWeighMoneyEdit.setText("");
		}
		if (wholesaleVegetable.getOwnerPackageMoney() != 0) {
			ownerWeighMoneyEdit.setText(ArithUtil
					.subZeroAndDot(wholesaleVegetable.getOwnerPackageMoney()
							+ ""));
		} else {
			ownerWeighMoneyEdit.setText("");
		}
	}

	/**
	 * 初始化单位信息
	 */
	private void initUnitData() {
		// The reverse of the price conversion in confirmVegetable. A stored 6 per kg shows as 600
		// for kg in hundred mode, 6 for kg in single mode, 300 for jin in hundred mode, or 3 for
		// jin in single mode.
		if (wholesaleVegetable.getMode() == 0) {// 计重模式读取计重单价
			if (stockWholesale.getWeightMode() == 0) {
				// 公斤模式
				// 初始化单价
				if (UserUtil.getUnitMode(
						StockWholesaleSaveAddActivity.this) == 0) {
					// 公斤百元模式
					unitPriceView
							.setHint(R.string.wholesale_unit_price_info_label_kg);
					if (wholesaleVegetable.getUnitPrice() != 0) {
						unitPriceView.setText(ArithUtil
								.subZeroAndDot(ArithUtil.mul(wholesaleVegetable
										.getUnitPrice(), 100,0)
										+ ""));
					} else {
						unitPriceView.setText("");
					}
				} else {
					// 公斤壹元模式
					unitPriceView
							.setHint(R.string.wholesale_unit_price_info_one_label_kg);
					if (wholesaleVegetable.getUnitPrice() != 0) {
						unitPriceView.setText(ArithUtil.subZeroAndDot(wholesaleVegetable
								.getUnitPrice() + ""));
					} else {
						unitPriceView.setText("");
					}
				}
			} else {
				// 斤模式
				if (UserUtil.getUnitMode(
						StockWholesaleSaveAddActivity.this) == 0) {
					// 斤百元模式
					unitPriceView
							.setHint(R.string.wholesale_unit_price_info_label_jin);
					if (wholesaleVegetable.getUnitPrice() != 0) {
						unitPriceView.setText(ArithUtil
								.subZeroAndDot(ArithUtil.mul(wholesaleVegetable
										.getUnitPrice(), 50,2)
										+ ""));
					} else {
						unitPriceView.setText("");
					}
				} else {
					// 斤壹元模式
					unitPriceView
							.setHint(R.string.wholesale_unit_price_info_one_label_jin);
					if (wholesaleVegetable.getUnitPrice() != 0) {
						unitPriceView.setText(ArithUtil
								.subZeroAndDot(ArithUtil.div(
										wholesaleVegetable.getUnitPrice(),2,2)
										+ ""));
					} else {
						unitPriceView.setText("");
					}
				}
			}
		} else {// 计件模式读取计价单价
			// Piece mode shows the per-piece price as stored, with a hint built from the
			// vegetable's unit.
			unitPriceView.setHint(String.format(getResources().getString(
					R.string.money_unit), wholesaleVegetable
					.getVegetablesUnit()));
			if (wholesaleVegetable.getNumPrice() != 0) {
				unitPriceView.setText(ArithUtil.subZeroAndDot(wholesaleVegetable
						.getNumPrice() + ""));
			} else {
				unitPriceView.setText("");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回的蔬菜
		if (resultCode == 1) {
			SerializableWVMap map = (SerializableWVMap) data
					.getSerializableExtra("vegetables");
			Map<Long, WholesaleVegetables> vegetables = map.getMap();
			// The list is created on first use so the values can be appended to it.
			if (stockWholesale.getWholesaleVegetables() == null) {
				List<WholesaleVegetables> wholesaleVegetables = new ArrayList<WholesaleVegetables>();
				stockWholesale.setWholesaleVegetables(wholesaleVegetables);
			}
			for (WholesaleVegetables vegetable : vegetables.values()) {
				stockWholesale.getWholesaleVegetables().add(vegetable);
			}
			updateVegetableList();
		} else if (resultCode == 3) {
			CollectionInfo collectionInfos = (CollectionInfo) data
					.getSerializableExtra("collectionInfoBase");
			List<CollectionInfo> collectionInfo=new ArrayList<>();
			collectionInfo.add(collectionInfos);
			stockWholesale.setCollectionInfos(collectionInfo);
			// 执行打印
			if (CloudBaseInfo.getPrintMode(StockWholesaleSaveAddActivity.this) == 1) {
				// 云打印
				try {
					Request.printCloud(this, stockWholesale, 0);
				} catch (InterruptedException e) {
				}
			} else if (CloudBaseInfo.getPrintMode(
					StockWholesaleSaveAddActivity.this) == 2) {
				// 本地蓝牙打印
				printBluetooth(stockWholesale);
			}
			finish();
		}
	}
	
	/**
	 * 确定提交
	 */
	private void confirm() {
		// 检测数据正确性
		if (stockWholesale.getStallsCustomerId() == 0) {
			showToast(R.string.wholesale_add_customer_not);
			return;
		}
		if (stockWholesale.getWholesaleVegetables() == null
				|| stockWholesale.getWholesaleVegetables().size() == 0) {
			showToast(R.string.wholesale_add_vegetables_not);
			return;
		}
		for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
			WholesaleVegetables  v= stockWholesale.getWholesaleVegetables().get(i);
			if (v.getMode() == 0) {
				// 计重模式需要判断重量
				if (v.getNetWeight() <= 0) {
					showToast(String.format(
							getText(R.string.wholesale_add_vegetables_weight_err).toString(),
							v.getVegetablesName()));
					return;
				}
				if (v.getUnitPrice() == 0) {
					showToast(String.format(
							getText(R.string.wholesale_add_vegetables_unit_price_err).toString(),
							v.getVegetablesName()));
					return;
				}
			} else {
				if (v.getNumber() == 0) {
					showToast(String.format(
							getText(R.string.wholesale_add_vegetables_number_err).toString(),
							v.getVegetablesName()));
					return;
				}
				if (v.getNumPrice() == 0) {
					showToast(String.format(
							getText(R.string.wholesale_add_vegetables_unit_price_err).toString(),
							v.getVegetablesName()));
					return;
				}
			}
		}
		// 车牌
		stockWholesale.setCarNum(wholesaleCarNumEdit.getText().toString());
		// State 1 marks a submitted order, and initSubmitSuccessful branches on it to offer
		// payment. save sends state 0 to the same URL.
		stockWholesale.setState(1);
		stockWholesale.setWesay(0);
		stockWholesale.setRemarks("");
		HttpTask httpTask = new HttpTask(StockWholesaleSaveAddActivity.this, SUBMIT, 1);
		httpTask.setTaskHandler(StockWholesaleSaveAddActivity.this);
		httpTask.setClientToken(UserUtil.getToken(StockWholesaleSaveAddActivity.this));
		httpTask.setClientRole("simple");
		Gson gson = new Gson();
		// The whole order is sent as the body, including the totals from updateVegetableList and
		// the customer fields copied in by the picker.
		String json = gson.toJson(stockWholesale);
		httpTask.execute(UrlUtil.STOCK_WHOLESALE_SAVE_ADD_URL, json);
	}
	
	/**
	 * 暂存
	 */
	private void save() {
		// 检测数据正确性
		if (stockWholesale.getStallsCustomerId() == 0) {
			showToast(R.string.wholesale_add_customer_not);
			return;
		}
		if (stockWholesale.getWholesaleVegetables() == null) {
			stockWholesale.setWholesaleVegetables(new ArrayList<WholesaleVegetables>());
		}
		// 车牌
		stockWholesale.setCarNum(wholesaleCarNumEdit.getText().toString());
		stockWholesale.setState(0);
		stockWholesale.setWesay(0);
		stockWholesale.setRemarks("");
		HttpTask httpTask = new HttpTask(StockWholesaleSaveAddActivity.this, SUBMIT, 1);
		httpTask.setTaskHandler(StockWholesaleSaveAddActivity.this);
		httpTask.setClientToken(UserUtil.getToken(StockWholesaleSaveAddActivity.this));
		httpTask.setClientRole("simple");
		Gson gson = new Gson();
		String json = gson.toJson(stockWholesale);
		httpTask.execute(UrlUtil.STOCK_WHOLESALE_SAVE_ADD_URL, json);
	}
	
	/**
	 * 删除
	 */
	private void remove() {
		// Asks for confirmation. Only the confirm button sends the delete request by order id; the
		// reply is handled under REMOVE in taskSuccessful.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.wholesale_remove_prompt);
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new CustomDialog.OnListener() {
			@Override
			public void confirm(CustomDialog dialog) {
				Map<String, String> params = new HashMap<>();
				params.put("stockWholesaleId", stockWholesale.getId() + "");
				HttpTask httpTask = new HttpTask(StockWholesaleSaveAddActivity.this, REMOVE);
				httpTask.setTaskHandler(StockWholesaleSaveAddActivity.this);
				httpTask.setClientToken(UserUtil.getToken(StockWholesaleSaveAddActivity.this));
				httpTask.setClientRole("simple");
				httpTask.execute(UrlUtil.STOCK_SAVE_WHOLESALE_REMOVE_URL, params);
				dialog.dismiss();
			}
			@Override
			public void cancel(CustomDialog dialog) {
				dialog.dismiss();
			}
		});
		CustomDialog d = builder.create();
		d.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_vegetables:// 添加蔬菜按钮
			// Opens the vegetable picker. onActivityResult appends the vegetables delivered with
			// result code 1.
			Intent intent = new Intent();
			intent.setClass(this, ChoiceWholesaleVegetablessActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.back_bn:// 返回按钮
			finish();
			break;
		case R.id.confirm_bn:// 确定按钮
			// Same gate as the save button. Sign 2 customers whose remaining quota would go
			// negative must confirm first; sign 1 customers are refused; anyone else submits at
			// once.
			if (stockWholesale.getStallsCustomerSign()==2) {
				//需要检测额度
				Double q=ArithUtil.sub(ArithUtil.sub(stockWholesale.getStallsCustomerQuota(), stockWholesale.getMoney(), 2),stockWholesale.getStallsCustomerMoney(),2);
				if (q<0) {
					CustomDialog.Builder builder = new CustomDialog.Builder(this);
					builder.setTitle(R.string.prompt);
					builder.setMessage(R.string.wholesale_quota_prompt);
					builder.setPositiveButton(R.string.confirm);
					builder.setNegativeButton(R.string.cancel);
					builder.setButtonClickListener(new CustomDialog.OnListener() {
						@Override
						public void confirm(CustomDialog dialog) {
							StockWholesaleSaveAddActivity.this.confirm();
							dialog.dismiss();
						}
						@Override
						public void cancel(CustomDialog dialog) {
							dialog.dismiss();
						}
					});
					CustomDialog d = builder.create();
					d.show();
				}else {
					confirm();
				}
			}else if (stockWholesale.getStallsCustomerSign()==1) {
				showToast(R.string.wholesale_sign_blacklist_err);
			}else {
				confirm();
			}
			
			
			break;
		case R.id.customer_bn:
			// The first tap loads the customer list, which opens the picker when it arrives. Later
			// taps reuse the cached list.
			if (stallsCustomers==null) {
				initCustomer();
			}else {
				choiceCustomer();
			}
			break;
		case R.id.confirm_vegetables_bn:// 确定单个蔬菜计量信息按钮
			// Closes the open row the way tapping it again does in changeBackground. It reads
			// clickindex, so a row must be open.
			vegetablesList.getChildAt(clickindex).setBackgroundColor(
					getResources().getColor(R.color.white));
			wholesaleWeightInfo.setVisibility(View.GONE);
			// 移除监听
			numberEdit.removeTextChangedListener(numberTextWatcher);
			skinWeightEdit.removeTextChangedListener(weightTextWatcher);
			grossWeightEdit.removeTextChangedListener(weightTextWatcher);
			reduceWeightEdit.removeTextChangedListener(weightTextWatcher);
			confirmVegetable();
			this.clickindex = -1;
			break;
		// Converts the three panel weights to kg in the old unit, flips saleWeightMode, then
		// rewrites them in the new unit. Empty or zero fields are left as they are. Example: gross
		// 30 kg becomes 60 jin. The mode is flipped before setText, so weightTextWatcher computes
		// net weight in the new unit.
		case R.id.gross_weight_unit:// 改变公斤、斤按钮
			// 获取输入
			String skinWeight0 = skinWeightEdit.getText().toString();
			String grossWeight0 = grossWeightEdit.getText().toString();
			String reduceWeight0 = reduceWeightEdit.getText().toString();
			double skinWeight = 0;
			double grossWeight = 0;
			double reduceWeight = 0;
			if (skinWeight0 != null && !skinWeight0.equals("")
					&& !skinWeight0.equals(".")) {
				skinWeight = Double.parseDouble(skinWeight0);
				if (saleWeightMode == 1) {
					skinWeight = ArithUtil.div(skinWeight, 2,2);
				}
			}
			if (grossWeight0 != null && !grossWeight0.equals("")
					&& !grossWeight0.equals(".")) {
				grossWeight = Double.parseDouble(grossWeight0);
				if (saleWeightMode == 1) {
					grossWeight = ArithUtil.div(grossWeight, 2,2);
				}
			}
			if (reduceWeight0 != null && !reduceWeight0.equals("")
					&& !reduceWeight0.equals(".")) {
				reduceWeight = Double.parseDouble(reduceWeight0);
				if (saleWeightMode == 1) {
					reduceWeight = ArithUtil.div(reduceWeight, 2,2);
				}
			}
			if (saleWeightMode == 0) {
				// 公斤
				saleWeightMode = 1;
				// 更改单位
				skinWeightUnit.setText(R.string.jin_text);
				grossWeightUnit.setText(R.string.jin_text);
				reduceWeightUnit.setText(R.string.jin_text);
				netWeightUnit.setText(R.string.jin_text);
				if (skinWeight > 0) {
					skinWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(
							skinWeight, 2,2)
							+ ""));
				}
				if (grossWeight > 0) {
					grossWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil
							.mul(grossWeight, 2,2)
							+ ""));
				}
				if (reduceWeight > 0) {
					reduceWeightEdit
							.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(
									reduceWeight, 2,2)
									+ ""));
				}
			} else if (saleWeightMode == 1) {
				// 斤
				saleWeightMode = 0;
				// 更改单位
				skinWeightUnit.setText(R.string.kg_text);
				grossWeightUnit.setText(R.string.kg_text);
				reduceWeightUnit.setText(R.string.kg_text);
				netWeightUnit.setText(R.string.kg_text);

				if (skinWeight > 0) {
					skinWeightEdit
							.setText(ArithUtil.subZeroAndDot(skinWeight + ""));
				}
				if (grossWeight > 0) {
					grossWeightEdit
							.setText(ArithUtil.subZeroAndDot(grossWeight + ""));
				}
				if (reduceWeight > 0) {
					reduceWeightEdit
							.setText(ArithUtil.subZeroAndDot(reduceWeight + ""));
				}
			}
			break;
		case R.id.right_bn_one:// 删除
			remove();
			break;
		case R.id.right_bn_two:// 分享
			showShareBn();
			break;
		case R.id.right_bn_three:// 打印
			// 执行打印
			if (CloudBaseInfo.getPrintMode(StockWholesaleSaveAddActivity.this) == 1) {
				// 云打印
				try {
					Request.printCloud(this, stockWholesale, 1);
				} catch (InterruptedException e) {
					finish();
				}
				
			}else if (CloudBaseInfo.getPrintMode(
					StockWholesaleSaveAddActivity.this) == 2) {
				// 本地蓝牙打印
				printBluetooth(stockWholesale);
			}
			break;
		case R.id.save_bn://暂存
			if (stockWholesale.getStallsCustomerSign()==2) {
				//需要检测额度
				Double q=ArithUtil.sub(ArithUtil.sub(stockWholesale.getStallsCustomerQuota(), stockWholesale.getMoney(), 2),stockWholesale.getStallsCustomerMoney(),2);
				if (q<0) {
					CustomDialog.Builder builder = new CustomDialog.Builder(this);
					builder.setTitle(R.string.prompt);
					builder.setMessage(R.string.wholesale_quota_prompt);
					builder.setPositiveButton(R.string.confirm);
					builder.setNegativeButton(R.string.cancel);
					builder.setButtonClickListener(new CustomDialog.OnListener() {
						@Override
						public void confirm(CustomDialog dialog) {
							save();
							dialog.dismiss();
						}
						@Override
						public void cancel(CustomDialog dialog) {
							dialog.dismiss();
						}
					});
					CustomDialog d = builder.create();
					d.show();
				}else {
					save();
				}
			}else if (stockWholesale.getStallsCustomerSign()==1) {
				showToast(R.string.wholesale_sign_blacklist_err);
			}else {
				save();
			}
			
			break;
		default:
			break;
		}
	}
	
	private void showShareBn() {
		// Builds the share menu. Its three entries pass the same page, built from the boss user's
		// first stall and this order's id, to WXApiUtil as a friend share, a moments share or a
		// favourite.
		LayoutInflater inflater = this.getLayoutInflater();
		View v = inflater.inflate(R.layout.telescopic_dialog_share_menu, null);
		View vx_layout = v.findViewById(R.id.vx_layout);
		View vx_space_layout = v.findViewById(R.id.vx_space_layout);
		View vx_collect_layout = v.findViewById(R.id.vx_collect_layout);
		vx_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The menu is dismissed first. telescopicDialogMenu is assigned before the menu is
				// shown, so it is set by the time an entry can be tapped.
				telescopicDialogMenu.dismiss();
				// 分享到微信好友
				WXApiUtil.WXShareModel shareModel = new WXApiUtil.WXShareModel();
				// 分享地址
				shareModel.setWebUrl(UrlUtil.BASE_URL
						+ "cashier/shareWholesaleDocument?stallsId="
						+ UserUtil.getBossUser(
								StockWholesaleSaveAddActivity.this).getStalls()
								.get(0).getId() + "&salespersonId=-1&id="
						+ stockWholesale.getId() + "&mode=1");
				shareModel.setWebTitle(UserUtil.getBossUser(
						StockWholesaleSaveAddActivity.this).getStalls()
						.get(0).getNickName());
				shareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				shareModel
						.setWebDescription(
								UserUtil.getBossUser(
										StockWholesaleSaveAddActivity.this)
										.getStalls().get(0).getMarketName()
										+ getText(
												R.string.share_wholesale_webdescription)
										.toString());
				WXApiUtil
						.vxShareWebpage(StockWholesaleSaveAddActivity.this,
								shareModel);
			}
		});
		vx_space_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				telescopicDialogMenu.dismiss();
				// 分享到微信朋友圈
				WXApiUtil.WXShareModel shareModel = new WXApiUtil.WXShareModel();
				// 分享地址
				shareModel.setWebUrl(UrlUtil.BASE_URL
						+ "cashier/shareWholesaleDocument?stallsId="
						+ UserUtil.getBossUser(
								StockWholesaleSaveAddActivity.this).getStalls()
								.get(0).getId() + "&salespersonId=-1&id="
						+ stockWholesale.getId() + "&mode=1");
				shareModel.setWebTitle(UserUtil.getBossUser(
						StockWholesaleSaveAddActivity.this).getStalls()
						.get(0).getNickName());
				shareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				shareModel
						.setWebDescription(
								UserUtil.getBossUser(
										StockWholesaleSaveAddActivity.this)
										.getStalls().get(0).getMarketName()
										+ getText(
												R.string.share_wholesale_webdescription)
										.toString());
				WXApiUtil.vxShareWebpageMoments(
						StockWholesaleSaveAddActivity.this, shareModel);
			}
		});
		vx_collect_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				telescopicDialogMenu.dismiss();
				// 收藏到微信
				WXApiUtil.WXShareModel shareModel = new WXApiUtil.WXShareModel();
				// 分享地址
				shareModel.setWebUrl(UrlUtil.BASE_URL
						+ "cashier/shareWholesaleDocument?stallsId="
						+ UserUtil.getBossUser(
								StockWholesaleSaveAddActivity.this).getStalls()
								.get(0).getId() + "&salespersonId=-1&id="
						+ stockWholesale.getId() + "&mode=1");
				shareModel.setWebTitle(UserUtil.getBossUser(
						StockWholesaleSaveAddActivity.this).getStalls()
						.get(0).getNickName());
				shareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				shareModel
						.setWebDescription(
								UserUtil.getBossUser(
										StockWholesaleSaveAddActivity.this)
										.getStalls().get(0).getMarketName()
										+ getText(
												R.string.share_wholesale_webdescription)
										.toString());
				WXApiUtil.vxShareWebpageFavorite(
						StockWholesaleSaveAddActivity.this, shareModel);
			}
		});
		// A new dialog is built on each tap; the field keeps the latest one so the entry listeners
		// can dismiss it.
		telescopicDialogMenu = new TelescopicDialog(this, v);
		telescopicDialogMenu.show();
	}

	@Override
	public void taskStart(int which) {
		// Each request shows a loading dialog. The success handlers and taskFailed hide it again.
		switch (which) {
		case LOADIN_CUSTOMER:
			showLoadingDialog(R.string.loading);
			break;
		case FIND_WHOLESALE_INFO:
			showLoadingDialog(R.string.loading);
			break;
		case SUBMIT://提交信息
			showLoadingDialog(R.string.submit_loading);
			break;
		case REMOVE://删除批发单
			showLoadingDialog(R.string.submit_loading);
			break;
		default:
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int which) {
		switch (which) {
		case LOADIN_CUSTOMER:
			initLoadingCustomerSuccessful(result);
			break;
		case FIND_WHOLESALE_INFO:
			initLoadingWholesaleInfoSuccessful(result);
			break;
		case SUBMIT:
			initSubmitSuccessful(result);
			break;
		case REMOVE:
			hideLoadingDialog();
			// Code 200 broadcasts STOCK_WHOLESALE_UPDATE and closes the screen; 201 sends the user
			// to log in again; 202 shows the not-saved message.
			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
			int code = jsonObject.get("code").getAsInt();
			if (code == 200) {
				Intent intent = new Intent();
				intent.setAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
				sendBroadcast(intent);
				finish();
			} else if (code == 202) {
				// 未存单
				showToast(R.string.not_save_wholesale);
			} else if (code == 201) {
				restartLogin();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void taskFailed(int which) {
		switch (which) {
		case LOADIN_CUSTOMER:// 读取客户列表
			showToast(R.string.net_err);
			hideLoadingDialog();
			break;
		case FIND_WHOLESALE_INFO:// 读取批发单信息
			showToast(R.string.net_err);
			hideLoadingDialog();
			// Without the order nothing on this screen can work, so a failed load closes it. The
			// other failures only report a network error and leave the screen open.
			finish();
			break;
		case SUBMIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case REMOVE:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 读取批发单信息成功
	 * @param result
	 */
	private void initLoadingWholesaleInfoSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		// This is the only place stockWholesale is set and initView runs. Code 201 restarts login,
		// and any other code closes the screen after a data-error message.
		if (code == 200) {
			JsonObject data = jsonObject.get("data").getAsJsonObject();
			Gson gson = new Gson();
			stockWholesale = gson.fromJson(data, StockWholesale.class);
			initView();
		} else if (code == 201) {
			restartLogin();
		} else {
			showToast(R.string.data_err);
			finish();
		}
	}
	
	
	/**
	 * 加载客户列表成功
	 * @param result
	 */
	private void initLoadingCustomerSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		// The parsed customers are cached for later picker opens and searches, and the picker is
		// shown straight away.
		if (code == 200) {
			JsonArray data = jsonObject.get("data").getAsJsonArray();
			Gson gson = new Gson();
			stallsCustomers = gson.fromJson(data,
					new TypeToken<List<StallsCustomer>>() {
					}.getType());
			choiceCustomer();
		} else if (code == 201) {
			restartLogin();
		}
	}
	
	private void initSubmitSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		// Any success broadcasts STOCK_WHOLESALE_UPDATE. A parked order (state 0) simply closes. A
		// submitted one takes the new id and document number from the reply and asks whether to
		// collect payment now.
		if (code == 200) {
			// 更新广播
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
			sendBroadcast(intent);
			if (stockWholesale.getState() == 1) {
				// 提交成功
				JsonObject data = jsonObject.get("data").getAsJsonObject();
				stockWholesale.setId(data.get("stockWholesaleId").getAsLong());
				stockWholesale.setDocumentNumber(data.get("documentNumber")
						.getAsString());
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.prompt);
				builder.setMessage(R.string.now_payment_txt);
				builder.setPositiveButton(R.string.confirm);
				builder.setNegativeButton(R.string.cancel);
				builder.setButtonClickListener(new CustomDialog.OnListener() {
					@Override
					public void confirm(CustomDialog dialog) {
						// Starts cash collection with the id, customer name and document number.
						// onActivityResult handles a result code 3 that carries a collection info
						// by printing and closing.
						Intent intent = new Intent();
						intent.putExtra("stockWholesaleId",
								stockWholesale.getId());
						intent.putExtra("stallsCustomerName",
								stockWholesale.getStallsCustomerName());
						intent.putExtra("documentNumber",
								stockWholesale.getDocumentNumber());
						intent.setClass(StockWholesaleSaveAddActivity.this,
								CashCollectionActivity.class);
						startActivityForResult(intent, 0);
						dialog.dismiss();
					}
		
					@Override
					public void cancel(CustomDialog dialog) {
						// 执行打印
						if (CloudBaseInfo.getPrintMode(StockWholesaleSaveAddActivity.this) == 1) {
							// 云打印
							try {
								Request.printCloud(StockWholesaleSaveAddActivity.this, stockWholesale, 0);
							} catch (InterruptedException e) {
								finish();
							}
						}else if (CloudBaseInfo.getPrintMode(
								StockWholesaleSaveAddActivity.this) == 2) {
							// 本地蓝牙打印
							printBluetooth(stockWholesale);
						}
						dialog.dismiss();
						finish();
					}
				});
				CustomDialog d = builder.create();
				d.setTag(1, StockWholesaleSaveAddActivity.this);
				d.show();
				

				// 公众号提醒
				if (data.has("accessToken")) {
					String accessToken = data.get("accessToken").getAsString();
					String openId = data.get("openId").getAsString();
					JsonArray jsonArr = new JsonArray();
					// A null or empty openId leaves the array empty, so no message goes out.
					if (openId != null && !openId.equals("")) {
						jsonArr = new JsonParser().parse(openId).getAsJsonArray();
					}
					WXPromitUtil.WholesaleWXPromit wxPromit = new WXPromitUtil.WholesaleWXPromit(StockWholesaleSaveAddActivity.this, stockWholesale);
					for (int i = 0; i < jsonArr.size(); i++) {
						String wxOpenId = jsonArr.get(i).getAsJsonObject().get("openId").getAsString();
						try {
							WXPromitUtil.sendWholesaleTemplateMessage(wxPromit, accessToken, wxOpenId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				finish();
			}
		} else if (code == 203) {
			// 未存单
			showToast(R.string.not_save_wholesale);
		} else if (code == 202) {
			// 已经存在结案的批发单
			showToast(R.string.is_have_finish_train);
		} else if (code == 201) {
			restartLogin();
		} else if (code == 211) {
			// 数据不正确,请重试
			showToast(R.string.data_err);
		}
	}
	
	public void startConnectionService() {
		// Starting the service before binding keeps it running apart from this binding. The
		// binding's callbacks fill mGpService.
		startService();
		connectionService();
	}
	
	private void startService() {
		// start printer service
		Intent intent = new Intent(this, GpPrintService.class);
		startService(intent);
	}
	
	private void connectionService() {
		connService = new PrinterServiceConnection();
		Intent intent = new Intent();
		intent.setAction("com.gprinter.aidl.GpPrintService");
		// Limiting the intent to this app's package means only a service inside this app can
		// answer the bind.
		intent.setPackage(getPackageName());
		this.bindService(intent, connService, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Keeps mGpService in step with the binding: it is set to the interface proxy on connect and
	 * cleared on disconnect.
	 */
	private class PrinterServiceConnection implements ServiceConnection {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mGpService = null;
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mGpService = GpService.Stub.asInterface(service);
		}

	}
	
	/**
	 * 执行蓝牙打印
	 */
	private void printBluetooth(StockWholesale stockWholesaleInfo) {
		// Checks three things in order: bluetooth is on, a printer address is saved, and that
		// device is bonded. Each failure shows its own hint; a device that is still bonding gets
		// neither a message nor a print.
		if (BluetoothUtil.isopenbluetooth()) {
			String printAddress = BluetoothUtil
					.getPrint(StockWholesaleSaveAddActivity.this);
			if (printAddress != null && !printAddress.equals("")) {
				// 如果参数正确
				// 检测蓝牙配对状态
				deviceConnection = BluetoothUtil.bluetoothAdapter
						.getRemoteDevice(printAddress);
				int connectType = deviceConnection.getBondState();
				if (connectType == BluetoothDevice.BOND_BONDED) {
					// Builds the printable form of the order and hands it to BluetoothUtil
					// together with the device and the service binder.
					Print print = new Print(StockWholesaleSaveAddActivity.this, stockWholesaleInfo);
					BluetoothUtil.connect(StockWholesaleSaveAddActivity.this, deviceConnection,
							mGpService, print, 1);
				} else if (connectType == BluetoothDevice.BOND_NONE) {
					showToast(R.string.open_bond);
				}
			} else {
				showToast(R.string.setting_print);
			}
		} else {
			showToast(R.string.open_bluetooth);
		}
	}
	
	
}
