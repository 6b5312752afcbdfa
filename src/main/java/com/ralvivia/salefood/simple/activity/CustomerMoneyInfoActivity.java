/*
 * Shows one stall customer's debt and the records behind it: a summary of six amounts, plus three
 * paged lists of wholesale orders, payments and returned vegetables, switched by a tool bar.
 * onCreate binds the views, wires the listeners, then fires a summary request and a first-page
 * request for each list. Every request is an HttpTask tagged with one of the task ids below and
 * reporting back to this activity, whose taskSuccessful and taskFailed route the response by that
 * id. Refresh re-requests a list from offset 0 and rebuilds its adapter. Load-more requests from
 * that list's stored index and appends. Each list keeps its own offset counter, which only its
 * success handlers update.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.CustomerBackVegetableListAdapter;
import com.ralvivia.salefood.simple.adapter.CustomerPaymentListAdapter;
import com.ralvivia.salefood.simple.adapter.CustomerWholesaleListAdapter;
import com.ralvivia.salefood.simple.model.BackVegetablesMoney;
import com.ralvivia.salefood.simple.model.CustomerPayment;
import com.ralvivia.salefood.simple.model.Wholesale;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.ToolBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: CustomerMoneyInfoActivity
 * @Description: 摊档客户欠款详情，包括欠款的总金额，欠款金额构成的期初费用，批发费用，收款费用，抹零费用和退回菜费用
 * 
 */
public class CustomerMoneyInfoActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {

	/**
	 * Task ids handed to each HttpTask and returned in its callbacks. INIT ids fetch a list's
	 * first page from offset 0 and replace it; LOAD ids fetch the following page and append to it.
	 */
	private static final int INIT_MONEY_BASE = 1;
	private static final int INIT_RECEIVABLES = 2;
	private static final int LOAD_RECEIVABLES = 3;
	private static final int INIT_WHOLESALE = 4;
	private static final int LOAD_WHOLESALE = 5;
	private static final int INIT_BACK_VEGETABLES = 6;
	private static final int LOAD_BACK_VEGETABLES = 7;

	/**
	 * 摊档客户id
	 */
	private long stallsCustomerId;

	/**
	 * 摊档客户名字
	 */
	private String stallsCustomerName;

	/**
	 * 工具栏
	 */
	private ToolBarView toolBar;

	/**
	 * 批发内容
	 */
	private LinearLayout wholesaleContent;

	/**
	 * 收款记录内容
	 */
	private LinearLayout receivablesContent;

	/**
	 * 退回菜记录内容
	 */
	private LinearLayout backVegetableContent;

	/**
	 * 收款列表控件
	 */
	private CustomListView receivablesList;

	/**
	 * 批发列表控件
	 */
	private CustomListView wholesaleList;

	/**
	 * 退回列表控件
	 */
	private CustomListView backVegetablesList;

	/**
	 * 期初欠款金额控件
	 */
	private TextView startMoneyText;

	/**
	 * 批发欠款金额控件
	 */
	private TextView wholesaleMoneyText;

	/**
	 * 收款欠款金额控件
	 */
	private TextView receivablesMoneyText;

	/**
	 * 抹零欠款金额控件
	 */
	private TextView discountMoneyText;

	/**
	 * 退回菜欠款金额控件
	 */
	private TextView backVegetablesMoneyText;

	/**
	 * 应收欠款金额控件
	 */
	private TextView shouldMoneyText;

	/**
	 * 收款记录列表容器
	 */
	private List<CustomerPayment> customerPayments;

	/**
	 * 批发单记录列表容器
	 */
	private List<Wholesale> customerWholesales;

	/**
	 * 退回菜记录列表容器
	 */
	private List<BackVegetablesMoney> customerBackVegetables;

	/**
	 * 收款记录的列表适配器
	 */
	private CustomerPaymentListAdapter paymentAdapter;

	/**
	 * 批发的列表适配器
	 */
	private CustomerWholesaleListAdapter wholesaleAdapter;

	/**
	 * 退回菜的列表适配器
	 */
	private CustomerBackVegetableListAdapter backVegetablesAdapter;

	/**
	 * 收款记录开始序列
	 */
	private int receivablesIndex;

	/**
	 * 每次请求的记录数
	 */
	private int num = 10;

	/**
	 * 批发记录开始序列
	 */
	private int wholesaleIndex;

	/**
	 * 退回记录开始序列
	 */
	private int backVegetablesIndex;

	/**
	 * Views are bound and listeners set up first; the requests come last, once every field they
	 * touch on success has been assigned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_money_info);

		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.customer_money_info_title);
		Button nextBn = (Button) findViewById(R.id.right_bn);
		nextBn.setText(R.string.print_customer_arrears_title);
		nextBn.setOnClickListener(this);

		// Falls back to -1 when the launching Intent carries no id, and that value is then sent
		// unchanged with every request.
		stallsCustomerId = getIntent().getLongExtra("stallsCustomerId", -1);
		stallsCustomerName = getIntent().getStringExtra("stallsCustomerName");

		toolBar = (ToolBarView) findViewById(R.id.tool_bar);
		wholesaleContent = (LinearLayout) findViewById(R.id.wholesale_content);
		receivablesContent = (LinearLayout) findViewById(R.id.receivables_content);
		backVegetableContent = (LinearLayout) findViewById(R.id.back_vegetable_content);
		receivablesList = (CustomListView) findViewById(R.id.receivables_list);
		wholesaleList = (CustomListView) findViewById(R.id.wholesale_list);
		backVegetablesList = (CustomListView) findViewById(R.id.back_vegetable_list);
		startMoneyText = (TextView) findViewById(R.id.start_money);
		wholesaleMoneyText = (TextView) findViewById(R.id.wholesale_money);
		receivablesMoneyText = (TextView) findViewById(R.id.receivables_money);
		discountMoneyText = (TextView) findViewById(R.id.discount_money);
		backVegetablesMoneyText = (TextView) findViewById(R.id.back_vegetables_money);
		shouldMoneyText = (TextView) findViewById(R.id.should_money);

		// A tap on a wholesale row opens a detail screen for that order.
		wholesaleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position also counts the list's header rows, so they are subtracted
				// to index the adapter; with one header, position 3 maps to item 2. This needs
				// wholesaleAdapter, which only initWholesaleSuccess creates.
				Wholesale wholesale = (Wholesale) wholesaleAdapter.getItem(position
						- wholesaleList.getHeaderViewsCount());
				// A wesay of 0 opens WholesaleInfoActivity and any other value opens
				// WholesaleSimpleInfoActivity. Both get the order id under the key wholesleId.
				if (wholesale.getWesay() == 0) {
					Intent i = new Intent();
					i.putExtra("wholesleId", wholesale.getId());
					i.setClass(CustomerMoneyInfoActivity.this,
							WholesaleInfoActivity.class);
					startActivity(i);
				} else {
					Intent i = new Intent();
					i.putExtra("wholesleId", wholesale.getId());
					i.setClass(CustomerMoneyInfoActivity.this,
							WholesaleSimpleInfoActivity.class);
					startActivity(i);
				}
			}
		});

		// The four requests below run concurrently and may finish in any order. That is harmless
		// because each response is routed by its task id, not by the order of the calls.
		init();

		initMoneyBase();
		initWholesaleData();
		initReceivablesData();
		initBackVegetablesData();

	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// Tab positions 0, 1 and 2 map to the wholesale, receivables and back-vegetable panels, so
		// the string array must list the labels in that order. Any other position leaves
		// visibility as it was.
		String[] items = getResources().getStringArray(
				R.array.customer_money_info_items);
		toolBar.addItem(items);
		toolBar.setOnChangedListener(new ToolBarView.OnChangedListener() {

			@Override
			public void onChanged(int position) {
				if (position == 0) {
					wholesaleContent.setVisibility(View.VISIBLE);
					receivablesContent.setVisibility(View.GONE);
					backVegetableContent.setVisibility(View.GONE);
				} else if (position == 1) {
					wholesaleContent.setVisibility(View.GONE);
					receivablesContent.setVisibility(View.VISIBLE);
					backVegetableContent.setVisibility(View.GONE);
				} else if (position == 2) {
					wholesaleContent.setVisibility(View.GONE);
					receivablesContent.setVisibility(View.GONE);
					backVegetableContent.setVisibility(View.VISIBLE);
				}
			}
		});
		// Opens on the wholesale tab.
		toolBar.setCurrentItem(0);

		// Each of the three lists gets the same pair of listeners: pull-to-refresh reloads its
		// first page, and load-more fetches the next page from its stored index.
		receivablesList.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initReceivablesData();
			}
		});

		receivablesList.setonLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				loadReceivablesData();
			}
		});

		wholesaleList.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initWholesaleData();
			}
		});

		wholesaleList.setonLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				loadWholesaleData();
			}
		});

		backVegetablesList.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				initBackVegetablesData();
			}
		});

		backVegetablesList.setonLoadListener(new CustomListView.OnLoadListener() {

			@Override
			public void onLoad() {
				loadBackVegetablesData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		// The print button passes this customer's id and name on to CustomerArrearsActivity.
		case R.id.right_bn:
			Intent i = new Intent();
			i.putExtra("stallsCustomerId", stallsCustomerId);
			i.putExtra("stallsCustomerName", stallsCustomerName);
			i.setClass(CustomerMoneyInfoActivity.this,
					CustomerArrearsActivity.class);
			startActivity(i);
			break;
		}
	}

	/**
	 * 初始化收款列表数据
	 */
	private void initReceivablesData() {
		// The first page is always requested from index 0, whatever receivablesIndex holds;
		// initReceivablesSuccess then resets the index. Parameters travel as strings, hence the +
		// "" conversions.
		Map<String, String> param = new HashMap<>();
		param.put("stallsCustomerId", stallsCustomerId + "");
		param.put("receivablesIndex", 0 + "");
		param.put("num", num + "");
		HttpTask task = new HttpTask(this, INIT_RECEIVABLES);
		task.setTaskHandler(this);
		// Every request in this class carries the stored user token and the client role simple.
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.CUSTOMER_RECEIVABLES_LIST_URL, param);
	}

	/**
	 * 去获取更多收款列表数据
	 */
	private void loadReceivablesData() {
		// Continues from receivablesIndex, the number of payment rows already received; after two
		// full pages of 10 it asks for rows starting at 20.
		Map<String, String> param = new HashMap<>();
		param.put("stallsCustomerId", stallsCustomerId + "");
		param.put("receivablesIndex", receivablesIndex + "");
		param.put("num", num + "");
		HttpTask task = new HttpTask(this, LOAD_RECEIVABLES);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.CUSTOMER_RECEIVABLES_LIST_URL, param);
	}

	/**
	 * 获取顾客的具体金额统计
	 */
	private void initMoneyBase() {
		// Sends only the customer id; the reply fills the six amount labels in
		// initMoneyBaseSuccess.
		Map<String, String> param = new HashMap<>();
		param.put("stallsCustomerId", stallsCustomerId + "");
		HttpTask task = new HttpTask(this, INIT_MONEY_BASE);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.CUSTOMER_MONEY_BASE_URL, param);
	}

	/**
	 * 加载初始化批发单数据
	 */
	private void initWholesaleData() {
		// First wholesale page, from index 0 with page size num.
		Map<String, String> param = new HashMap<>();
		param.put("stallsCustomerId", stallsCustomerId + "");
		param.put("wholesaleIndex", 0 + "");
		param.put("num", num + "");
		HttpTask task = new HttpTask(this, INIT_WHOLESALE);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.CUSTOMER_WHOLESALE_LIST_URL, param);
	}

	/**
	 * 初始化退回菜列表数据
	 */
	private void initBackVegetablesData() {
		// First returned-vegetable page, from index 0 with page size num.
		Map<String, String> param = new HashMap<>();
		param.put("stallsCustomerId", stallsCustomerId + "");
		param.put("backVegetablesIndex", 0 + "");
		param.put("num", num + "");
		HttpTask task = new HttpTask(this, INIT_BACK_VEGETABLES);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.CUSTOMER_BACK_VEGETABLES_LIST_URL, param);
	}

	/**
	 * 去获取更多退回菜列表数据
	 */
	private void loadBackVegetablesData() {
		// Next returned-vegetable page, starting after the backVegetablesIndex rows already
		// received.
		Map<String, String> param = new HashMap<>();
		param.put("stallsCustomerId", stallsCustomerId + "");
		param.put("backVegetablesIndex", backVegetablesIndex + "");
		param.put("num", num + "");
		HttpTask task = new HttpTask(this, LOAD_BACK_VEGETABLES);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.CUSTOMER_BACK_VEGETABLES_LIST_URL, param);
	}

	/**
	 * 去获取更多批发单列表数据
	 */
	private void loadWholesaleData() {
		// Next wholesale page, starting after the wholesaleIndex rows already received.
		Map<String, String> param = new HashMap<>();
		param.put("stallsCustomerId", stallsCustomerId + "");
		param.put("wholesaleIndex", wholesaleIndex + "");
		param.put("num", num + "");
		HttpTask task = new HttpTask(this, LOAD_WHOLESALE);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.CUSTOMER_WHOLESALE_LIST_URL, param);
	}

	/**
	 * Nothing is done when any task starts.
	 */
	@Override
	public void taskStart(int TaskId) {
	}

	/**
	 * A response whose id has no case here is ignored.
	 */
	@Override
	public void taskSuccessful(String response, int TaskId) {
		switch (TaskId) {
		case INIT_MONEY_BASE:
			initMoneyBaseSuccess(response);
			break;
		case INIT_RECEIVABLES:
			initReceivablesSuccess(response);
			break;
		case LOAD_RECEIVABLES:
			loadReceivablesSuccess(response);
			break;
		case INIT_WHOLESALE:
			initWholesaleSuccess(response);
			break;
		case LOAD_WHOLESALE:
			loadWholesaleSuccess(response);
			break;
		case INIT_BACK_VEGETABLES:
			initBackVegetableSuccess(response);
			break;
		case LOAD_BACK_VEGETABLES:
			loadBackVegetableSuccess(response);
			break;
		}
	}

	@Override
	public void taskFailed(int TaskId) {
		// Each list failure ends that list's refresh or load indicator, so the user can pull
		// again. INIT_MONEY_BASE has no case here, so a failed summary gets only the toast.
		switch (TaskId) {
		case INIT_RECEIVABLES:
			receivablesList.onRefreshComplete();
			break;
		case LOAD_RECEIVABLES:
			receivablesList.onLoadComplete();
			break;
		case INIT_WHOLESALE:
			wholesaleList.onRefreshComplete();
			break;
		case LOAD_WHOLESALE:
			wholesaleList.onLoadComplete();
			break;
		case INIT_BACK_VEGETABLES:
			backVegetablesList.onRefreshComplete();
			break;
		case LOAD_BACK_VEGETABLES:
			backVegetablesList.onLoadComplete();
			break;
		}
		// The network-error toast is shown for every failed task, including the summary.
		showToast(R.string.net_err);
	}

	/**
	 * 网络加载摊档客户欠款金额数据成功
	 * 
	 * @param response
	 */
	private void initMoneyBaseSuccess(String response) {
		// A code of 200 carries a data object with five amounts, and 201 sends the user back to
		// login. Any other code leaves the labels as they were.
		JsonParser p = new JsonParser();
		JsonObject obj = p.parse(response).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			JsonObject data = obj.get("data").getAsJsonObject();
			double startMoney = data.get("startMoney").getAsDouble();
			double wholesaleMoney = data.get("wholesaleMoney").getAsDouble();
			double receivablesMoney = data.get("receivablesMoney")
					.getAsDouble();
			double discountMoney = data.get("discountMoney").getAsDouble();
			double backVegetablesMoney = data.get("backVegetablesMoney")
					.getAsDouble();
			// The amount owed is opening + wholesale - receivables - discount - returned
			// vegetables, built one step at a time through ArithUtil. For example, 100 + 50.5 - 30
			// - 0.5 - 10 gives 110.
			double shouldMoney = ArithUtil.add(startMoney, wholesaleMoney, 2)
					.doubleValue();
			shouldMoney = ArithUtil.sub(shouldMoney, receivablesMoney, 2)
					.doubleValue();
			shouldMoney = ArithUtil.sub(shouldMoney, discountMoney, 2)
					.doubleValue();
			shouldMoney = ArithUtil.sub(shouldMoney, backVegetablesMoney, 2);

			// Each amount is turned into a string, such as 110.0, passed through
			// ArithUtil.subZeroAndDot and put into its format string from resources.
			startMoneyText.setText(String.format(getText(
							R.string.customer_money_info_start_money)
							.toString(),
							ArithUtil.subZeroAndDot(startMoney + "")));
			wholesaleMoneyText.setText(String.format(getText(
							R.string.customer_money_info_wholesale_money)
							.toString(),
							ArithUtil.subZeroAndDot(wholesaleMoney + "")));
			receivablesMoneyText
					.setText(String.format(getText(
							R.string.customer_money_info_receivables_money)
							.toString(),
							ArithUtil.subZeroAndDot(receivablesMoney + "")));
			discountMoneyText
					.setText(String.format(
							getText(R.string.customer_money_info_discount_money)
									.toString(),
							ArithUtil.subZeroAndDot(discountMoney + "")));
			backVegetablesMoneyText
					.setText(String.format(getText(
							R.string.customer_money_info_back_vegetables_money)
							.toString(),
							ArithUtil.subZeroAndDot(backVegetablesMoney + "")));
			shouldMoneyText
					.setText(String.format(
							getText(R.string.customer_money_info_should_money)
									.toString(),
							ArithUtil.subZeroAndDot(shouldMoney + "")));
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * 初始化网络加载收款记录列表数据成功
	 * 
	 * @param response
	 */
	private void initReceivablesSuccess(String response) {
		// The refresh indicator is stopped before parsing, so it ends whatever code the server
		// returns.
		receivablesList.onRefreshComplete();
		JsonParser p = new JsonParser();
		JsonObject obj = p.parse(response).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			JsonArray items = obj.get("data").getAsJsonArray();
			Gson gson = new Gson();
			// A refresh builds a new list and adapter from this page alone, so rows loaded by
			// earlier load-more calls are dropped.
			customerPayments = gson.fromJson(items,
					new TypeToken<List<CustomerPayment>>() {
					}.getType());
			paymentAdapter = new CustomerPaymentListAdapter(this,
					customerPayments);
			receivablesList.setAdapter(paymentAdapter);

			// The next load starts after the rows just received; a first page of 10 sets the index
			// to 10.
			receivablesIndex = customerPayments.size();

			// A page shorter than num means there are no more rows. A page of exactly num keeps
			// load-more on, even when it was the last page; the next load then returns 0 rows and
			// switches it off.
			if (customerPayments.size() < num) {
				receivablesList.noHaveMore();
			} else {
				receivablesList.haveMore();
			}
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * 初始化网络加载退回菜列表数据成功
	 * 
	 * @param response
	 */
	private void initBackVegetableSuccess(String response) {
		// Same flow as the receivables refresh, applied to returned vegetables.
		backVegetablesList.onRefreshComplete();
		JsonParser p = new JsonParser();
		JsonObject obj = p.parse(response).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			JsonArray items = obj.get("data").getAsJsonArray();
			Gson gson = new Gson();
			customerBackVegetables = gson.fromJson(items,
					new TypeToken<List<BackVegetablesMoney>>() {
					}.getType());
			backVegetablesAdapter = new CustomerBackVegetableListAdapter(this,
					customerBackVegetables);
			backVegetablesList.setAdapter(backVegetablesAdapter);

			// Resets the returned-vegetable offset to the size of this first page.
			backVegetablesIndex = customerBackVegetables.size();

			if (customerBackVegetables.size() < num) {
				backVegetablesList.noHaveMore();
			} else {
				backVegetablesList.haveMore();
			}
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * 网络加载更多收款列表数据成功
	 * 
	 * @param response
	 */
	private void loadReceivablesSuccess(String response) {
		// The load indicator is stopped before the response code is checked.
		receivablesList.onLoadComplete();
		JsonParser p = new JsonParser();
		JsonObject obj = p.parse(response).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			JsonArray items = obj.get("data").getAsJsonArray();
			Gson gson = new Gson();
			List<CustomerPayment> _tempPayments = gson.fromJson(items,
					new TypeToken<List<CustomerPayment>>() {
					}.getType());
			// Appends to the adapter built by initReceivablesSuccess, which must have succeeded
			// before any load-more result arrives.
			paymentAdapter.addItems(_tempPayments);

			// Advances the offset by the rows received; 10 followed by a page of 4 gives 14, and
			// that short page also turns load-more off below.
			receivablesIndex += _tempPayments.size();
			if (_tempPayments.size() < num) {
				receivablesList.noHaveMore();
			} else {
				receivablesList.haveMore();
			}
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * 网络加载更多退回菜列表数据成功
	 * 
	 * @param response
	 */
	private void loadBackVegetableSuccess(String response) {
		// Same append flow as the payment list, applied to returned vegetables.
		backVegetablesList.onLoadComplete();
		JsonParser p = new JsonParser();
		JsonObject obj = p.parse(response).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			JsonArray items = obj.get("data").getAsJsonArray();
			Gson gson = new Gson();
			List<BackVegetablesMoney> _tempBackVegetables = gson.fromJson(
					items, new TypeToken<List<BackVegetablesMoney>>() {
					}.getType());
			// Uses the adapter built by initBackVegetableSuccess.
			backVegetablesAdapter.addItems(_tempBackVegetables);

			// Advances the offset by the rows received; a page shorter than num ends loading
			// below.
			backVegetablesIndex += _tempBackVegetables.size();
			if (_tempBackVegetables.size() < num) {
				backVegetablesList.noHaveMore();
			} else {
				backVegetablesList.haveMore();
			}
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * 初始化网络加载批发单列表数据成功
	 * 
	 * @param response
	 */
	private void initWholesaleSuccess(String response) {
		// Same flow as the receivables refresh; this also creates the adapter that the row click
		// handler reads.
		wholesaleList.onRefreshComplete();
		JsonParser p = new JsonParser();
		JsonObject obj = p.parse(response).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			JsonArray items = obj.get("data").getAsJsonArray();
			Gson gson = new Gson();
			customerWholesales = gson.fromJson(items,
					new TypeToken<List<Wholesale>>() {
					}.getType());
			wholesaleAdapter = new CustomerWholesaleListAdapter(this,
					customerWholesales);
			wholesaleList.setAdapter(wholesaleAdapter);

			// Resets the wholesale offset to the size of this first page.
			wholesaleIndex = customerWholesales.size();

			if (customerWholesales.size() < num) {
				wholesaleList.noHaveMore();
			} else {
				wholesaleList.haveMore();
			}
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * 网络加载更多批发单列表数据成功
	 * 
	 * @param response
	 */
	private void loadWholesaleSuccess(String response) {
		// Same append flow, applied to wholesale orders.
		wholesaleList.onLoadComplete();
		JsonParser p = new JsonParser();
		JsonObject obj = p.parse(response).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			JsonArray items = obj.get("data").getAsJsonArray();
			Gson gson = new Gson();
			List<Wholesale> _tempWholeSales = gson.fromJson(items,
					new TypeToken<List<Wholesale>>() {
					}.getType());
			// Uses the adapter built by initWholesaleSuccess; row clicks then see the appended
			// orders too.
			wholesaleAdapter.addItems(_tempWholeSales);

			// Advances the offset by the rows received; a page shorter than num ends loading
			// below.
			wholesaleIndex += _tempWholeSales.size();
			if (_tempWholeSales.size() < num) {
				wholesaleList.noHaveMore();
			} else {
				wholesaleList.haveMore();
			}
		} else if (code == 201) {
			restartLogin();
		}
	}

}
