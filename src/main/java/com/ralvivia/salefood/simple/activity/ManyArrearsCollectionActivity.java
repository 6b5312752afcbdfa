/*
 * Lets one customer's debts be collected in two modes, switched by radio buttons. The first mode
 * is a list of stock-wholesale orders for a date range, loaded page by page. The second is a
 * per-stall arrears list where received and discount amounts are typed in. onCreate starts two
 * requests: init() fetches capital accounts and per-stall wholesales, and initStockCollection()
 * fetches the first order page. Each HttpTask carries one of the id constants, and taskStart,
 * taskSuccessful and taskFailed dispatch on it. wholesales and customerPayments are aligned by
 * index; choosing an account stamps it onto the payments, which are sent as JSON, and success
 * broadcasts an update and finishes.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.AccountSpinnerAdapter;
import com.ralvivia.salefood.simple.adapter.StockWholesaleCollectionAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.model.CollectionInfo;
import com.ralvivia.salefood.simple.model.CustomerPayment;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.model.Wholesale;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 一键收款
public class ManyArrearsCollectionActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {
	/**
	 * Task ids given to HttpTask and handed back to the handler methods to route each response;
	 * LOADING_STOCK_COLLECTION has no case in taskStart, so loading a further page shows no
	 * dialog.
	 */
	private static final int LOADING = 0;
	private static final int SUBMIT = 1;
	private static final int INIT_STOCK_COLLECTION = 2;
	private static final int LOADING_STOCK_COLLECTION = 3;

	/**
	 * Read from the intent extra with -1 when it is absent, and sent unchanged in every request.
	 */
	private long stallsCustomerId;
	private String stallsCustomerName;

	private LinearLayout ownerCollectionList;// 所有未收摊位列表
	private TextView totalAmountOwedMoney;// 总应收款
	private TextView totalAmountReceivedMoney;// 总实收款
	private TextView totalDiscountMountMoney;// 总折扣金额

	private List<CapitalAccount> capitalAccounts;
	/**
	 * Null until the LOADING response arrives, which is why the fill-all button checks it first.
	 */
	private List<Wholesale> wholesales;// 每一个未收摊位数据，与每一个未收摊位是一一对应的

	/**
	 * Replaced by a new list on each updateOwnerMoney call, so amounts typed before a rebuild are
	 * dropped.
	 */
	private List<CustomerPayment> customerPayments;// 收款实体，提交到后台用的，与每一个未收摊位是一一对应的

	private TextView timeStart;
	private TextView timeEnd;
	private CustomListView stockCollectionList;
	private List<StockWholesale> stockWholesaleList;
	/**
	 * Sent as "index" on the next load-more request; a refresh sets it to the first page's size
	 * and each further page adds its own size, e.g. 20 then 20 more gives 40.
	 */
	private int stockWholesaleIndex;// 已经加载到订单的个数
	/**
	 * A page returning fewer rows than this marks the list as having no more.
	 */
	private int nums = 20;// 每页加载20个
	private StockWholesaleCollectionAdapter stockWhlesaleCollectionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_many_arrears_collection);

		stallsCustomerId = getIntent().getLongExtra("stallsCustomerId", -1);
		stallsCustomerName = getIntent().getStringExtra("stallsCustomerName");

		findViewById(R.id.back_bn).setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.many_collection_title);

		TextView secondTitleText = (TextView) findViewById(R.id.second_title_text);
		secondTitleText.setText(stallsCustomerName);

		Button rightBnOne = (Button) findViewById(R.id.right_bn_one);
		rightBnOne.setText(R.string.customer_money_info);
		rightBnOne.setOnClickListener(this);

		Button rightBnThree = (Button) findViewById(R.id.right_bn_three);
		rightBnThree.setText(R.string.have_collection);
		rightBnThree.setOnClickListener(this);

		timeStart = (TextView) findViewById(R.id.time_start);
		timeEnd = (TextView) findViewById(R.id.time_end);
		timeStart.setOnClickListener(this);
		timeEnd.setOnClickListener(this);
		final View stockCollectionLayout = findViewById(R.id.stock_collection_layout);
		final View allDebtCollectionLayout = findViewById(R.id.all_debt_collection_layout);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		RadioButton oneRadioBn = (RadioButton) findViewById(R.id.one_radiobn);
		RadioButton twoRadioBn = (RadioButton) findViewById(R.id.two_radiobn);

		// Shows exactly one of the two layouts; the setChecked call further down fires this
		// listener, so the stock layout is visible first.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.one_radiobn) {
					stockCollectionLayout.setVisibility(View.VISIBLE);
					allDebtCollectionLayout.setVisibility(View.GONE);
				} else if (checkedId == R.id.two_radiobn) {
					stockCollectionLayout.setVisibility(View.GONE);
					allDebtCollectionLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// Each button gets its own drawable sized to 25dp square, because setCompoundDrawables
		// draws with the bounds set here.
		Drawable drawable = getResources().getDrawable(R.drawable.radio);
		drawable.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
		Drawable drawable1 = getResources().getDrawable(R.drawable.radio);
		drawable1.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));

		oneRadioBn.setCompoundDrawables(drawable, null, null, null);
		twoRadioBn.setCompoundDrawables(drawable1, null, null, null);

		oneRadioBn.setChecked(true);
		// Default range runs from getThirtyAgoDate to a date derived from the settle time of the
		// boss user's first stall, so that stall list must not be empty.
		timeStart.setText(TimeUtil.getThirtyAgoDate());
		StallsUser stallsOwner = (StallsUser) UserUtil.getBossUser(this).getStalls().get(0);
		timeEnd.setText(TimeUtil.getSelectDate(stallsOwner.getSettleTime()));

		stockCollectionList = (CustomListView) stockCollectionLayout
				.findViewById(R.id.collection_list);
		Button confirmBn = (Button) stockCollectionLayout.findViewById(R.id.stock_confirm_bn);
		confirmBn.setOnClickListener(this);
		// Pull-to-refresh reloads from offset 0 and replaces the whole list.
		stockCollectionList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initStockCollection();
			}
		});
		// Load-more asks for the next page starting at stockWholesaleIndex with the dates
		// currently shown; the response is appended by loadingStockCollectionSuccess.
		stockCollectionList.setonLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("stallsCustomerId", stallsCustomerId + "");
				params.put("index", stockWholesaleIndex + "");
				params.put("num", nums + "");
				params.put("startTime", timeStart.getText().toString());
				params.put("endTime", timeEnd.getText().toString());
				params.put("documentNumber", "");
				HttpTask task = new HttpTask(ManyArrearsCollectionActivity.this,
						LOADING_STOCK_COLLECTION);
				task.setTaskHandler(ManyArrearsCollectionActivity.this);
				task.setClientToken(UserUtil.getToken(ManyArrearsCollectionActivity.this));
				task.setClientRole("simple");
				task.execute(UrlUtil.STOCK_WHOLESALE_PAYMENT_URL, params);
			}
		});

		ownerCollectionList = (LinearLayout) findViewById(R.id.owner_collection_list);
		totalAmountOwedMoney = (TextView) findViewById(R.id.total_amount_owed_money);
		totalAmountReceivedMoney = (TextView) findViewById(R.id.total_amount_received_money);
		totalDiscountMountMoney = (TextView) findViewById(R.id.total_discount_mount_money);

		Button allAccountsBn = (Button) findViewById(R.id.all_accounts_bn);
		allAccountsBn.setOnClickListener(this);
		Button allCodeBn = (Button) findViewById(R.id.all_code_bn);
		allCodeBn.setOnClickListener(this);

		// Both requests run independently and their responses arrive separately by id.
		init();
		initStockCollection();
	}

	/**
	 * The response replaces the list and adapter in initStockCollectionSuccess; documentNumber is
	 * always sent empty here.
	 */
	private void initStockCollection() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("stallsCustomerId", stallsCustomerId + "");
		params.put("index", 0 + "");
		params.put("num", nums + "");
		params.put("startTime", timeStart.getText().toString());
		params.put("endTime", timeEnd.getText().toString());
		params.put("documentNumber", "");
		HttpTask task = new HttpTask(this, INIT_STOCK_COLLECTION);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.STOCK_WHOLESALE_PAYMENT_URL, params);
	}

	/**
	 * Only the customer id is sent; the response carries both the capital accounts and the
	 * per-stall wholesales.
	 */
	private void init() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("stallsCustomerId", stallsCustomerId + "");
		HttpTask task = new HttpTask(this, LOADING);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_BEFORE_ARREARS_INFO_URL, params);
	}

	// 更新摊位信息
	protected void updateOwnerMoney(List<Wholesale> wholesales, int type) {
		// Rebuilds every stall row. Type 0 (after loading) leaves received fields empty; type 1
		// (the fill-all button) puts each stall's full arrears into its received field and clears
		// the discount.
		ownerCollectionList.removeAllViews();
		customerPayments = new ArrayList<CustomerPayment>();
		double totalMoney = 0;
		double totalDiscount = 0;
		double totalOwed = 0;
		for (int i = 0; i < wholesales.size(); i++) {
			CustomerPayment customerPayment = new CustomerPayment();
			customerPayment.setMoney(0);
			customerPayment.setDiscount(0);
			customerPayment.setStallsCustomerId(stallsCustomerId);
			customerPayment.setStallsOwnerId(wholesales.get(i).getStallsOwnerId());
			customerPayments.add(customerPayment);

			View cashCollectionItemView = getLayoutInflater().inflate(
					R.layout.cash_collection_item, null);
			TextView ownerText = (TextView) cashCollectionItemView.findViewById(R.id.owner);
			TextView owedText = (TextView) cashCollectionItemView.findViewById(R.id.amount_owed);
			final EditText receivedEdit = (EditText) cashCollectionItemView
					.findViewById(R.id.amount_received);
			EditText discountEdit = (EditText) cashCollectionItemView
					.findViewById(R.id.discount_amount);

			// Each row's watchers capture their own index, so an edit updates the CustomerPayment
			// at the same position as its wholesale.
			final int index = i;
			receivedEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence text, int start, int before,
						int count) {
					double money = 0;
					if(!text.toString().equals("")) {
						// Text that is not a number, such as a lone "." or "-", counts as 0, as
						// does empty text.
						try {
							money = Double.parseDouble(text.toString());
						} catch (NumberFormatException e) {
							money = 0;
						}
					}
					// Stores the row's value, then re-sums every row rather than adjusting by the
					// change.
					customerPayments.get(index).setMoney(money);
					updateTotalMoney();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			discountEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence text, int start, int before,
						int count) {
					double discount = 0;
					if(!text.toString().equals("")) {
						try {
							discount = Double.parseDouble(text.toString());
						} catch (NumberFormatException e) {
							discount = 0;
						}
					}
					customerPayments.get(index).setDiscount(discount);
					updateTotalDiscount();
					
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			ownerText.setText(wholesales.get(i).getStallsOwnerName());
			owedText.setText(ArithUtil.subZeroAndDot(wholesales.get(i).getArrears() + ""));
			// Setting the text here fires the received watcher, so the payment's money already
			// equals the arrears when the totals below are summed.
			if (type == 1) {
				receivedEdit
						.setText(ArithUtil.subZeroAndDot(wholesales.get(i).getArrears() + ""));
				discountEdit.setText("");
			}

			// Worked example with two stalls owing 30 and 12.5: type 1 shows received 42.5,
			// discount 0, owed 42.5, while type 0 shows received 0 and owed 42.5.
			totalMoney = ArithUtil.add(totalMoney, customerPayments.get(i).getMoney(), 2);
			totalDiscount = ArithUtil.add(totalDiscount, customerPayments.get(i).getDiscount(), 2);
			totalOwed = ArithUtil.add(totalOwed, wholesales.get(i).getArrears(), 2);
			ownerCollectionList.addView(cashCollectionItemView);
		}
		
		totalAmountReceivedMoney.setText(ArithUtil.subZeroAndDot(totalMoney+""));
		totalDiscountMountMoney.setText(ArithUtil.subZeroAndDot(totalDiscount+""));
		totalAmountOwedMoney.setText(ArithUtil.subZeroAndDot(totalOwed+""));
	}

	// 更新收款总额
	private void updateTotalMoney() {
		// Sums every payment's money, keeping two decimal places at each addition.
		double money = 0;
		for(int i=0; i < customerPayments.size(); i++) {
			money = ArithUtil.add(money, customerPayments.get(i).getMoney(), 2);
		}
		totalAmountReceivedMoney.setText(ArithUtil.subZeroAndDot(money + ""));
	}
	
	// 更新抹零总额
	private void updateTotalDiscount() {
		// Same pass as updateTotalMoney, but over the discounts.
		double discount = 0;
		for(int i=0; i < customerPayments.size(); i++) {
			discount = ArithUtil.add(discount, customerPayments.get(i).getDiscount(), 2);
		}
		totalDiscountMountMoney.setText(ArithUtil.subZeroAndDot(discount + ""));
	}

	/**
	 * Any child returning result code 3 also closes this screen; the request code is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 3) {
			finish();
		}
	}

	/**
	 * The back button only calls finish(), so unlike the system back key it sets no result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.right_bn_one:
			Intent intent = new Intent();
			intent.setClass(this, CustomerMoneyInfoActivity.class);
			intent.putExtra("stallsCustomerId", stallsCustomerId);
			intent.putExtra("stallsCustomerName", stallsCustomerName);
			startActivity(intent);
			break;
		// Fills every received field with its full arrears; does nothing before the LOADING
		// response arrives.
		case R.id.right_bn_three:
			if (wholesales != null) {
				updateOwnerMoney(wholesales, 1);
			}
			break;
		case R.id.stock_confirm_bn:
			// The adapter exists only after the first stock page loads, so tapping confirm earlier
			// does nothing.
			if (stockWhlesaleCollectionAdapter == null) {
				break;
			}
			// This list goes to CashStockPaymentActivity as an extra; the cast needs the adapter's
			// list to be Serializable at runtime.
			List<StockWholesale> selectedStockWholesaleList = stockWhlesaleCollectionAdapter.getStockWholesaleList();
			if(selectedStockWholesaleList.size() == 0) {
				showToast(R.string.collection_no_prompt);
			} else {// 对选择的批发数据做处理
				Intent intent2 = new Intent();
				intent2.putExtra("stallsCustomerId", stallsCustomerId);
				intent2.putExtra("stockWholesaleList", (Serializable) selectedStockWholesaleList);
				intent2.setClass(this, CashStockPaymentActivity.class);
				startActivityForResult(intent2, 0);
			}
			break;
		case R.id.time_start:
			// The picker opens on today's date, not the date shown. month is 0-based, so March (2)
			// becomes "3", and month and day are not zero-padded. Picking a date reloads the first
			// page.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker dp, int year, int month,
								int dayOfMonth) {
							timeStart.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
							initStockCollection();
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
					.show();
			break;
		case R.id.time_end:
			Calendar c2 = Calendar.getInstance();
			new DatePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker dp, int year, int month,
								int dayOfMonth) {
							timeEnd.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
							initStockCollection();
						}
					}, c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH))
					.show();
			break;
		case R.id.all_accounts_bn:
			// No item is preselected (-1); tapping an account submits at once and closes the
			// dialog.
			final AccountSpinnerAdapter ascriptionAdapter = new AccountSpinnerAdapter(this,
					capitalAccounts);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(ascriptionAdapter, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CapitalAccount account = (CapitalAccount) ascriptionAdapter.getItem(which);
					submitAllAccounts(account);
					dialog.dismiss();
				}
			});
			builder.show();
			break;
		case R.id.all_code_bn:
			// This button only shows the doing_prompt toast.
			showToast(R.string.doing_prompt);
			break;
		default:
			break;
		}
	}

	/**
	 * 返回时应该要返回数据的
	 */
	@Override
	public void onBackPressed() {
		// Returns result code 3 with account type -1 and zero amounts; as the handler above shows,
		// code 3 also closes this screen when a child returns it.
		CollectionInfo collectionInfo = new CollectionInfo();
		collectionInfo.setCapitalAccountType(-1);
		collectionInfo.setCollectionMoney(0);
		collectionInfo.setDiscountMoney(0);
		Intent intent = new Intent();
		intent.putExtra("collectionInfoBase", collectionInfo);
		setResult(3, intent);
		finish();
	}

	/**
	 * 统一收款
	 */
	private void submitAllAccounts(CapitalAccount account) {
		// Walks the payments in order, stamping the account id on each. At the first stall whose
		// received plus discount exceeds its arrears it shows an error and sends nothing. Example:
		// arrears 50, received 45, discount 6 gives 51 and is rejected, while a sum of exactly 50
		// passes. Rows that were already checked keep the stamped id.
		int i = 0;
		for (; i < customerPayments.size(); i++) {
			customerPayments.get(i).setCapitalAccountId(account.getId());
			if(wholesales.get(i).getArrears() < 
					ArithUtil.add(customerPayments.get(i).getMoney(), customerPayments.get(i).getDiscount(), 2)) {
				showToast(R.string.customer_payment_err_two);
				return;
			}
		}
		HttpTask task = new HttpTask(this, SUBMIT, 1);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		// The body is the whole payment list as JSON, including rows whose amounts are still zero.
		task.execute(UrlUtil.BATCH_BEFORE_PAYMENT_ADD_URL, new Gson().toJson(customerPayments));
	}

	@Override
	public void taskStart(int id) {
		switch (id) {
		case LOADING:
			showLoadingDialog(R.string.loading);
			break;
		case SUBMIT:
			showLoadingDialog(R.string.submit_loading);
			break;
		case INIT_STOCK_COLLECTION:
			showLoadingDialog(R.string.loading);
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int id) {
		switch (id) {
		case LOADING:
			loadingSuccessful(result);
			break;
		case SUBMIT:
			submitSuccessful(result);
			break;
		case INIT_STOCK_COLLECTION:
			// Only this and the LOADING/SUBMIT paths show a dialog, so only they hide one; the
			// INIT failure path hides it as well.
			hideLoadingDialog();
			initStockCollectionSuccess(result);
			break;
		case LOADING_STOCK_COLLECTION:
			loadingStockCollectionSuccess(result);
			break;
		}
	}

	/**
	 * Only paths that showed a loading dialog hide one; list states are reset so the spinners
	 * stop.
	 */
	@Override
	public void taskFailed(int id) {
		switch (id) {
		case LOADING:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case SUBMIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case INIT_STOCK_COLLECTION:
			hideLoadingDialog();
			stockCollectionList.onRefreshComplete();
			showToast(R.string.net_err);
			break;
		case LOADING_STOCK_COLLECTION:
			stockCollectionList.onLoadComplete();
			showToast(R.string.net_err);
			break;
		}
	}

	/**
	 * Ends the load state first, so the footer stops whatever code returns. Code 200 appends the
	 * page and advances the offset, 201 restarts login, and any other code is ignored.
	 */
	private void loadingStockCollectionSuccess(String result) {
		stockCollectionList.onLoadComplete();
		JsonParser parser = new JsonParser();
		JsonObject check = parser.parse(result).getAsJsonObject();
		int code = check.get("code").getAsInt();
		if (code == 200) {
			JsonArray data = check.get("data").getAsJsonArray();
			Gson gson = new Gson();
			List<StockWholesale> stockWholesaleList2 = gson.fromJson(data, new TypeToken<List<StockWholesale>>() {}.getType());
			stockWholesaleList.addAll(stockWholesaleList2);
			stockWhlesaleCollectionAdapter.notifyDataSetChanged();
			stockWholesaleIndex = stockWholesaleIndex + stockWholesaleList2.size();
			// With nums 20, a page of 13 rows ends paging. A full page of 20 keeps it open even if
			// nothing remains, and the next load, returning 0, ends it.
			if (stockWholesaleList2.size() < nums) {
				stockCollectionList.noHaveMore();
			} else {
				stockCollectionList.haveMore();
			}
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * Replaces the list and builds a new adapter around it; the confirm button reads from this
	 * newest adapter.
	 */
	private void initStockCollectionSuccess(String result) {
		stockCollectionList.onRefreshComplete();
		JsonParser parser = new JsonParser();
		JsonObject check = parser.parse(result).getAsJsonObject();
		int code = check.get("code").getAsInt();
		if (code == 200) {
			JsonArray array = check.get("data").getAsJsonArray();
			Gson gson = new Gson();
			stockWholesaleList = gson.fromJson(array, new TypeToken<List<StockWholesale>>() {}.getType());
			stockWhlesaleCollectionAdapter = new StockWholesaleCollectionAdapter(this, stockWholesaleList);
			stockCollectionList.setAdapter(stockWhlesaleCollectionAdapter);
			stockWholesaleIndex = stockWholesaleList.size();
			if (stockWholesaleList.size() < nums) {
				stockCollectionList.noHaveMore();
			} else {
				stockCollectionList.haveMore();
			}
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * Stores the accounts used by the account dialog and the wholesales, then builds the rows with
	 * type 0.
	 */
	private void loadingSuccessful(String result) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject check = parser.parse(result).getAsJsonObject();
		int code = check.get("code").getAsInt();
		if (code == 200) {
			JsonObject data = check.get("data").getAsJsonObject();
			JsonArray capital = data.get("capitalAccounts").getAsJsonArray();
			JsonArray wholesales = data.get("wholesales").getAsJsonArray();

			Gson gson = new Gson();
			capitalAccounts = gson.fromJson(capital, new TypeToken<List<CapitalAccount>>() {}.getType());
			this.wholesales = gson.fromJson(wholesales, new TypeToken<List<Wholesale>>() {}.getType());

			updateOwnerMoney(this.wholesales, 0);
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * On code 200 it broadcasts OLD_ARREARS_UPDATE and finishes without setting a result; other
	 * codes leave the screen open with only the dialog hidden.
	 */
	private void submitSuccessful(String result) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject check = parser.parse(result).getAsJsonObject();
		int code = check.get("code").getAsInt();
		if (code == 200) {
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.OLD_ARREARS_UPDATE);
			sendBroadcast(intent);
			finish();
		} else if (code == 201) {
			restartLogin();
		}
	}
}
