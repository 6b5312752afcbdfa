/*
 * Shows one stall owner's account: a summary of opening debt, postings, repayments and amount due,
 * plus two paged lists, one of postings (Train) and one of repayments (OwnerPayment), each either
 * limited to a date range or unbounded. onCreate wires the views and starts the summary, repayment
 * and posting requests. Every request goes through HttpTask with this activity as handler, and the
 * task type given to HttpTask routes the reply in taskSuccessful or taskFailed to the matching
 * parser. Init requests replace a list and later reset its offset; load requests append rows and
 * advance it. The allTrain and allPayment flags set by the init methods tell later loads which
 * endpoint and parameters to use.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.OwnerPaymentListAdapter;
import com.ralvivia.salefood.simple.adapter.OwnerTrainListAdapter;
import com.ralvivia.salefood.simple.model.OwnerPayment;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.utils.WXApiUtil;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.TelescopicDialog;
import com.ralvivia.salefood.simple.view.ToolBarView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 场主账目Activity
 */
public class OwnerMoneyInfoActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

	/**
	 * 获取基本信息
	 */
	private static final int INIT_MONEY_BASE = 0;
	
	/**
	 * 初始化还款
	 */
	private static final int INIT_PAYMENT = 2;
	/**
	 * 加载还款
	 */
	private static final int LOAD_PAYMENT = 3;
	/**
	 * 初始化过账
	 */
	private static final int INIT_TRAIN = 4;
	/**
	 * 加载过账
	 */
	private static final int LOAD_TRAIN = 5;
	/**
	 * 还款选择开始时间
	 */
	private TextView timeStartPayment;
	/**
	 * 还款选择结束时间
	 */
	private TextView timeEndPayment;
	/**
	 * 过账选择开始时间
	 */
	private TextView timeStart;
	/**
	 * 过账选择结束时间
	 */
	private TextView timeEnd;
	/**
	 * 过账
	 */
	private CustomListView trainList;
	/**
	 * 还款
	 */
	private CustomListView paymentList;
	/**
	 * 还款总额统计
	 */
	private TextView paymentTotalInfo;
	/**
	 * 过账总额统计
	 */
	private TextView trainTotalInfo;
	/**
	 * 期初欠款
	 */
	private TextView startMoneyText;
	/**
	 * 过账金额
	 */
	private TextView trainMoneyText;
	/**
	 * 还款金额
	 */
	private TextView paymentMoneyText;
	/**
	 * 本期应还金额
	 */
	private TextView shouldMoneyText;
	
	/**
	 * 过账下标
	 */
	private int trianIndex;
	/**
	 * 还款列表的还款下标
	 */
	private int paymentIndex;
	/**
	 * 还款列表是否为全部（不限时间）
	 */
	private boolean allPayment;
	/**
	 * 过账列表是否为全部（不限时间）
	 */
	private boolean allTrain;
	/**
	 * 加载或刷新条数
	 */
	private int num = 20;
	/**
	 * 还款列表
	 */
	private List<OwnerPayment> ownerPayments;
	/**
	 * 过账列表
	 */
	private List<Train> ownerTrains;
	/**
	 * 还款数据
	 */
	private OwnerPaymentListAdapter paymentAdapter;
	/**
	 * 过账数据
	 */
	private OwnerTrainListAdapter trainAdapter;
	/**
	 * 场主信息
	 */
	private StallsOwner stallsOwner;
	
	/**
	 * 分享选项框
	 */
	private TelescopicDialog telescopicDialogMenu = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the screen, reads the owner passed in and fires the first summary, repayment and
		// posting requests; the date labels must be filled before the init calls at the end,
		// because those calls read the label text as query values.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_money_info);
		
		// The back button and both right-hand buttons share this activity as click listener, and
		// onClick tells them apart by view id.
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText(R.string.owner_money_info_title);
		Button rightBn = (Button)findViewById(R.id.right_bn_two);
		rightBn.setText(R.string.share);
		rightBn.setOnClickListener(this);
		Button rightBn3 = (Button)findViewById(R.id.right_bn_three);
		rightBn3.setText(R.string.owner_arrears_title);
		rightBn3.setOnClickListener(this);
		
		// The owner comes from the "stallsOwner" extra, which the calling screen must supply;
		// every request below and the share link read its id.
		stallsOwner = (StallsOwner)getIntent().getSerializableExtra("stallsOwner");
		
		ToolBarView toolBarView = (ToolBarView)findViewById(R.id.tool_bar);
		final View trainContent = findViewById(R.id.train_content);
		final View paymentContent = findViewById(R.id.payment_content);
		// Item labels come from a string array; the listener below maps position 0 to the posting
		// panel and position 1 to the repayment panel, and any other position leaves visibility
		// unchanged.
		toolBarView.addItem(getResources().getStringArray(R.array.owner_money_info_items));
		toolBarView.setOnChangedListener(new ToolBarView.OnChangedListener() {
			@Override
			public void onChanged(int position) {
				if (position == 0) {
					trainContent.setVisibility(View.VISIBLE);
					paymentContent.setVisibility(View.GONE);
				} else if (position == 1) {
					trainContent.setVisibility(View.GONE);
					paymentContent.setVisibility(View.VISIBLE);
				}
			}
		});
		// Selects the first item, the posting tab.
		toolBarView.setCurrentItem(0);
		
		timeStart = (TextView)findViewById(R.id.time_start);
		timeEnd = (TextView)findViewById(R.id.time_end);
		timeStart.setOnClickListener(this);
		timeEnd.setOnClickListener(this);
		// Both posting range labels start from values TimeUtil derives from the settle time of the
		// boss user's first stall; the stall list must not be empty or get(0) throws.
		timeStart.setText(TimeUtil.getMonthFirstDate(((StallsUser)UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
		timeEnd.setText(TimeUtil.getSelectDate(((StallsUser)UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
		// Switches the posting list to the unbounded mode through initAllTrainData.
		findViewById(R.id.all_train_bn).setOnClickListener(this);
		
		trainList = (CustomListView)findViewById(R.id.train_list);
		trainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(OwnerMoneyInfoActivity.this, FinishTrainInfoActivity.class);
				// ListView positions count header views, so the header count is subtracted to get
				// an adapter index; with one header, tapping position 3 opens item 2.
				intent.putExtra("trainId", trainAdapter.getItem(position - trainList.getHeaderViewsCount()).getId());
				startActivity(intent);
			}
		});
		// Pull-to-refresh always calls initTrainData, which clears allTrain, so refreshing after
		// choosing the unbounded list returns it to the date range shown in the labels.
		trainList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initTrainData();
			}
		});
		// Loading more uses trianIndex and whatever mode flag the last init call left.
		trainList.setonLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadTrainData();
			}
		});
		
		trainTotalInfo = (TextView)findViewById(R.id.train_total_info);
		
		timeStartPayment = (TextView)findViewById(R.id.time_start_payment);
		timeEndPayment = (TextView)findViewById(R.id.time_end_payment);
		timeStartPayment.setOnClickListener(this);
		timeEndPayment.setOnClickListener(this);
		// Same defaults as the posting labels, so both tabs open on the same range.
		timeStartPayment.setText(TimeUtil.getMonthFirstDate(((StallsUser)UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
		timeEndPayment.setText(TimeUtil.getSelectDate(((StallsUser)UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
		findViewById(R.id.all_payment_bn).setOnClickListener(this);
		
		paymentList = (CustomListView)findViewById(R.id.payment_list);
		// As with postings, a refresh resets allPayment to false and reloads by the repayment date
		// range.
		paymentList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initPaymentData();
			}
		});
		paymentList.setonLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadPaymentData();
			}
		});
		
		paymentTotalInfo = (TextView)findViewById(R.id.payment_total_info);
		
		startMoneyText = (TextView)findViewById(R.id.start_money);
		trainMoneyText = (TextView)findViewById(R.id.train_money);
		paymentMoneyText = (TextView)findViewById(R.id.payment_money);
		shouldMoneyText = (TextView)findViewById(R.id.should_money);
		
		// The three requests run independently; their replies may arrive in any order, since each
		// is routed by its own task type.
		initMoneyBase();
		initPaymentData();
		initTrainData();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id for every view that registered this activity as its click
		// listener.
		switch (v.getId()) {
		case R.id.right_bn_two:
			showShareBn();
			break;
		case R.id.right_bn_three:
			// Passes the same owner on to the arrears screen under the same extra key.
			Intent intentArrears = new Intent();
			intentArrears.putExtra("stallsOwner", stallsOwner);
			intentArrears.setClass(OwnerMoneyInfoActivity.this, OwnerArrearsActivity.class);
			startActivity(intentArrears);
			break;
		case R.id.back_bn:
			finish();
			break;
		case R.id.time_start:
			// The picker opens on today's date, not on the date in the label; after a pick the
			// label is rewritten and the posting list reloads from offset 0.
			Calendar calendarStart = Calendar.getInstance();
			DatePickerDialog pickerStart = new DatePickerDialog(this, 5, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// monthOfYear is zero-based, so it is incremented; month index 2 and day 5 are
					// written as year-3-5, with no zero padding.
					timeStart.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					initTrainData();
				}
			}, calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH));
			pickerStart.show();
			break;
		case R.id.time_end:
			Calendar calendarEnd = Calendar.getInstance();
			// Same flow as the start picker, for the end label of the posting range.
			DatePickerDialog pickerEnd = new DatePickerDialog(this, 5, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					timeEnd.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					initTrainData();
				}
			}, calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DAY_OF_MONTH));
			pickerEnd.show();
			break;
		case R.id.all_train_bn:
			initAllTrainData();
			break;
		case R.id.time_start_payment:
			// The repayment pickers work like the posting ones but rewrite the repayment labels
			// and call initPaymentData.
			Calendar calendarStartPayment = Calendar.getInstance();
			DatePickerDialog pickerStartPayment = new DatePickerDialog(this, 5, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					timeStartPayment.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					initPaymentData();
				}
			}, calendarStartPayment.get(Calendar.YEAR), calendarStartPayment.get(Calendar.MONTH), calendarStartPayment.get(Calendar.DAY_OF_MONTH));
			pickerStartPayment.show();
			break;
		case R.id.time_end_payment:
			Calendar calendarEndPayment = Calendar.getInstance();
			DatePickerDialog pickerEndPayment = new DatePickerDialog(this, 5, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					timeEndPayment.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					initPaymentData();
				}
			}, calendarEndPayment.get(Calendar.YEAR), calendarEndPayment.get(Calendar.MONTH), calendarEndPayment.get(Calendar.DAY_OF_MONTH));
			pickerEndPayment.show();
			break;
		case R.id.all_payment_bn:
			initAllPaymentData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示分享选项框
	 */
	private void showShareBn() {
		// Builds the share sheet from a layout; the three options build the same link and title
		// and differ only in the final WXApiUtil method they call.
		View view = getLayoutInflater().inflate(R.layout.telescopic_dialog_share_menu, null);
		// telescopicDialogMenu is assigned after these listeners are attached but before the
		// dialog is shown, so it is set by the time any option can be tapped.
		view.findViewById(R.id.vx_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telescopicDialogMenu.dismiss();
				WXApiUtil.WXShareModel wxShareModel = new WXApiUtil.WXShareModel();
				// The link carries the first stall's id, the owner id and the posting range labels
				// as start and end times, whichever tab is currently shown.
				wxShareModel.setWebUrl(UrlUtil.BASE_URL + "cashier/shareOwnerAccountDetails?stallsId=" + ((StallsUser)UserUtil.getBossUser(OwnerMoneyInfoActivity.this).getStalls().get(0)).getId()
						+ "&stallsOwnerId=" + stallsOwner.getId() + "&startTime=" + timeStart.getText().toString() + "&endTime=" + timeEnd.getText().toString());
				wxShareModel.setWebTitle(getText(R.string.share_owner_account_details_webtitle).toString());
				wxShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				wxShareModel.setWebDescription(getText(R.string.share_owner_account_details_webdescription).toString());
				WXApiUtil.vxShareWebpage(OwnerMoneyInfoActivity.this, wxShareModel);
			}
		});
		view.findViewById(R.id.vx_space_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telescopicDialogMenu.dismiss();
				WXApiUtil.WXShareModel wxShareModel = new WXApiUtil.WXShareModel();
				wxShareModel.setWebUrl(UrlUtil.BASE_URL + "cashier/shareOwnerAccountDetails?stallsId=" + ((StallsUser)UserUtil.getBossUser(OwnerMoneyInfoActivity.this).getStalls().get(0)).getId()
						+ "&stallsOwnerId=" + stallsOwner.getId() + "&startTime=" + timeStart.getText().toString() + "&endTime=" + timeEnd.getText().toString());
				wxShareModel.setWebTitle(getText(R.string.share_owner_account_details_webtitle).toString());
				wxShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				wxShareModel.setWebDescription(getText(R.string.share_owner_account_details_webdescription).toString());
				WXApiUtil.vxShareWebpageMoments(OwnerMoneyInfoActivity.this, wxShareModel);
			}
		});
		view.findViewById(R.id.vx_collect_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				telescopicDialogMenu.dismiss();
				WXApiUtil.WXShareModel wxShareModel = new WXApiUtil.WXShareModel();
				wxShareModel.setWebUrl(UrlUtil.BASE_URL + "cashier/shareOwnerAccountDetails?stallsId=" + ((StallsUser)UserUtil.getBossUser(OwnerMoneyInfoActivity.this).getStalls().get(0)).getId()
						+ "&stallsOwnerId=" + stallsOwner.getId() + "&startTime=" + timeStart.getText().toString() + "&endTime=" + timeEnd.getText().toString());
				wxShareModel.setWebTitle(getText(R.string.share_owner_account_details_webtitle).toString());
				wxShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
				wxShareModel.setWebDescription(getText(R.string.share_owner_account_details_webdescription).toString());
				WXApiUtil.vxShareWebpageFavorite(OwnerMoneyInfoActivity.this, wxShareModel);
			}
		});
		// A new dialog is built on each tap of the share button, and the field then points to it.
		telescopicDialogMenu = new TelescopicDialog(this, view);
		telescopicDialogMenu.show();
	}
	
	/**
	 * 获取账目基本信息
	 */
	private void initMoneyBase() {
		// Sends only the owner id; the reply is handled by initMoneyBaseSuccess under
		// INIT_MONEY_BASE.
		Map<String, String> params = new HashMap<String, String>();
		params.put("stallsOwnerId", stallsOwner.getId() + "");
		HttpTask httpTask = new HttpTask(this, INIT_MONEY_BASE);
		httpTask.setTaskHandler(this);
		// Each request carries the saved user token and the role "simple".
		httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.OWNER_MONEY_BASE_URL, params);
	}
	/**
	 * 加载还款列表
	 */
	private void loadPaymentData() {
		// Requests the next repayment page; paymentIndex is the count already received and serves
		// as the offset, so with num 20 and 20 rows loaded the request starts at offset 20.
		Map<String, String> params = new HashMap<String, String>();
		params.put("stallsOwnerId", stallsOwner.getId() + "");
		params.put("paymentIndex", paymentIndex + "");
		params.put("num", num + "");
		// In unbounded mode the time fields are left out and a different endpoint is used; the
		// mode is whatever the last init request set.
		if (!allPayment) {
			params.put("startTime", timeStartPayment.getText().toString());
			params.put("endTime", timeEndPayment.getText().toString());
		}
		HttpTask httpTask = new HttpTask(this, LOAD_PAYMENT);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
		httpTask.execute(allPayment ? UrlUtil.OWNER_PAYMENT_LIST_URL : UrlUtil.OWNER_PAYMENT_LIST_BY_TIME_URL, params);
	}
	/**
	 * 加载过账列表
	 */
	private void loadTrainData() {
		// Sends the posting offset under trianIndex in both modes, and in unbounded mode also
		// repeats it under paymentIndex, the key initAllTrainData uses for its first page.
		Map<String, String> params = new HashMap<String, String>();
		params.put("stallsOwnerId", stallsOwner.getId() + "");
		params.put("trianIndex", trianIndex + "");
		if (allTrain) {
			params.put("paymentIndex", trianIndex + "");
		} else {
			params.put("startTime", timeStart.getText().toString());
			params.put("endTime", timeEnd.getText().toString());
		}
		params.put("num", num + "");
		// The reply is handled by loadTrainSuccess under LOAD_TRAIN.
		HttpTask httpTask = new HttpTask(this, LOAD_TRAIN);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
		httpTask.execute(allTrain ? UrlUtil.OWNER_TRAIN_LIST_URL : UrlUtil.OWNER_TRAIN_LIST_BY_TIME_URL, params);
	}
	
	/**
	 * 初始化全部过账数据（不限时间）
	 */
	private void initAllTrainData() {
		// Asks for the first page of all postings with no dates; the offset 0 is sent under the
		// paymentIndex key.
		Map<String, String> params = new HashMap<String, String>();
		params.put("stallsOwnerId", stallsOwner.getId() + "");
		params.put("paymentIndex", 0 + "");
		params.put("num", num + "");
		// Setting allTrain here makes later loads call the unbounded endpoint too; trianIndex is
		// reset only when the reply reaches initTrainSuccess.
		allTrain = true;
		HttpTask httpTask = new HttpTask(this, INIT_TRAIN);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.OWNER_TRAIN_LIST_URL, params);
	}
	
	/**
	 * 初始化过账数据
	 */
	private void initTrainData() {
		// Asks for the first posting page in the range shown in the labels and clears allTrain, so
		// later loads stay in range mode.
		Map<String, String> params = new HashMap<String, String>();
		params.put("stallsOwnerId", stallsOwner.getId() + "");
        allTrain = false;
        params.put("trianIndex", 0 + "");
        params.put("startTime", timeStart.getText().toString());
        params.put("endTime", timeEnd.getText().toString());
        params.put("num", num + "");
		HttpTask httpTask = new HttpTask(this, INIT_TRAIN);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.OWNER_TRAIN_LIST_BY_TIME_URL, params);
	}
	/**
	 * 初始化全部还款数据（不限时间）
	 */
	private void initAllPaymentData() {
		// Unbounded counterpart of initPaymentData; setting allPayment switches later loads to
		// OWNER_PAYMENT_LIST_URL with no time fields.
		Map<String, String> params = new HashMap<String, String>();
		params.put("stallsOwnerId", stallsOwner.getId() + "");
        params.put("paymentIndex", 0 + "");
        params.put("num", num + "");
		allPayment = true;
		HttpTask httpTask = new HttpTask(this, INIT_PAYMENT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.OWNER_PAYMENT_LIST_URL, params);
	}
	
	/**
	 * 初始化还款数据
	 */
	private void initPaymentData() {
		// First repayment page within the label range; both this and the unbounded variant use
		// INIT_PAYMENT, so initPaymentSuccess handles both replies.
		Map<String, String> params = new HashMap<String, String>();
		params.put("stallsOwnerId", stallsOwner.getId() + "");
        params.put("paymentIndex", 0 + "");
        params.put("num", num + "");
        params.put("startTime", timeStartPayment.getText().toString());
        params.put("endTime", timeEndPayment.getText().toString());
        allPayment = false;
		HttpTask httpTask = new HttpTask(this, INIT_PAYMENT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.OWNER_PAYMENT_LIST_BY_TIME_URL, params);
	}

	/**
	 * Starting a request changes nothing on screen.
	 */
	@Override
	public void taskStart(int taskType) {
		
	}

	@Override
	public void taskSuccessful(String result, int taskType) {
		// Routes the raw reply by the task type given to HttpTask; a type with no case is ignored.
		switch (taskType) {
		case INIT_MONEY_BASE:
			initMoneyBaseSuccess(result);
			break;
		case INIT_PAYMENT:
			initPaymentSuccess(result);
			break;
		case LOAD_PAYMENT:
			loadPaymentSuccess(result);
			break;
		case INIT_TRAIN:
			initTrainSuccess(result);
			break;
		case LOAD_TRAIN:
			loadTrainSuccess(result);
			break;
		}
	}

	/**
	 * 初始化基本信息
	 * @param result
	 */
	private void initMoneyBaseSuccess(String result) {
		// The reply is a JSON object with an integer code: 200 carries data, 201 sends the user to
		// log in again, and any other code leaves the labels unchanged.
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			JsonObject data = jsonObject.get("data").getAsJsonObject();
			double startMoney = data.get("startMoney").getAsDouble();
			double trainMoney = data.get("trainMoney").getAsDouble();
			double paymentMoney = data.get("paymentMoney").getAsDouble();
			// The amount due is opening debt plus postings minus repayments, each step passing 2
			// to ArithUtil; for 100 opening, 50.5 posted and 30 repaid it is 120.5.
			double shouldMoney = ArithUtil.sub(ArithUtil.add(startMoney, trainMoney, 2), paymentMoney, 2);
			// Each amount is turned into its string form, passed through subZeroAndDot and
			// inserted into a format string resource.
			startMoneyText.setText(String.format(getText(R.string.owner_money_info_start_money).toString(), ArithUtil.subZeroAndDot(startMoney + "")));
			trainMoneyText.setText(String.format(getText(R.string.owner_money_info_train_money).toString(), ArithUtil.subZeroAndDot(trainMoney + "")));
			paymentMoneyText.setText(String.format(getText(R.string.owner_money_info_payment_money).toString(), ArithUtil.subZeroAndDot(paymentMoney + "")));
			shouldMoneyText.setText(String.format(getText(R.string.owner_money_info_should_money).toString(), ArithUtil.subZeroAndDot(shouldMoney + "")));
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * 初始化还款列表
	 * @param result
	 */
	private void initPaymentSuccess(String result) {
		// The refresh indicator is stopped first, so it ends even when the code is not 200 or a
		// later parse step throws.
		paymentList.onRefreshComplete();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			// The data array replaces the list and a new adapter is attached, discarding rows from
			// the earlier mode or range.
			ownerPayments = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<OwnerPayment>>(){}.getType());
			paymentAdapter = new OwnerPaymentListAdapter(this, ownerPayments);
			paymentList.setAdapter(paymentAdapter);
			// The offset becomes the number of rows received, and fewer than num rows means there
			// is nothing more to fetch; 12 rows with num 20 set paymentIndex to 12 and call
			// noHaveMore.
			paymentIndex = ownerPayments.size();
			if (ownerPayments.size() < num) {
				paymentList.noHaveMore();
			} else {
				paymentList.haveMore();
			}
			// The total sums only the rows loaded so far, not the whole range on the server, so it
			// grows as pages are appended.
			double total = 0;
			for (int i = 0; i < paymentAdapter.getCount(); i++) {
				total = ArithUtil.add(total, paymentAdapter.getItem(i).getMoney(), 2);
			}
			paymentTotalInfo.setText(String.format(getText(R.string.total_label).toString(), ArithUtil.subZeroAndDot(total + "")));
		} else if (code == 201) {
			restartLogin();
		}
	}
	/**
	 * 加载还款列表
	 * @param result
	 */
	private void loadPaymentSuccess(String result) {
		// Stops the load-more indicator before parsing, for the same reason as in
		// initPaymentSuccess.
		paymentList.onLoadComplete();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			List<OwnerPayment> nowOwnerPayments= gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<OwnerPayment>>(){}.getType());
			// New rows are appended to the existing adapter, so paymentAdapter must have been set
			// by an earlier successful init; 20 rows then 7 rows give paymentIndex 27 and turn
			// loading off.
			paymentAdapter.addItems(nowOwnerPayments);
			paymentIndex += nowOwnerPayments.size();
			if (nowOwnerPayments.size() < num) {
				paymentList.noHaveMore();
			} else {
				paymentList.haveMore();
			}
			// The total is recomputed over every row now in the adapter.
			double total = 0;
			for (int i = 0; i < paymentAdapter.getCount(); i++) {
				total = ArithUtil.add(total, paymentAdapter.getItem(i).getMoney(), 2);
			}
			paymentTotalInfo.setText(String.format(getText(R.string.total_label).toString(), ArithUtil.subZeroAndDot(total + "")));
		} else if (code == 201) {
			restartLogin();
		}
	}
	/**
	 * 初始化过账列表
	 * @param result
	 */
	private void initTrainSuccess(String result) {
		// Mirrors initPaymentSuccess for postings: replaces the list, sets trianIndex to the page
		// size and turns load-more on or off by comparing with num.
		trainList.onRefreshComplete();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			ownerTrains = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<Train>>(){}.getType());
			trainAdapter = new OwnerTrainListAdapter(this, ownerTrains);
			trainList.setAdapter(trainAdapter);
			trianIndex = ownerTrains.size();
			if (ownerTrains.size() < num) {
				trainList.noHaveMore();
			} else {
				trainList.haveMore();
			}
			// The posting total sums each record's getShouldPayment value.
			double total = 0;
			for (int i = 0; i < trainAdapter.getCount(); i++) {
				total = ArithUtil.add(total, trainAdapter.getItem(i).getShouldPayment(), 2);
			}
			trainTotalInfo.setText(String.format(getText(R.string.total_label).toString(), ArithUtil.subZeroAndDot(total + "")));
		} else if (code == 201) {
			restartLogin();
		}
	}
	/**
	 * 加载过账列表
	 * @param result
	 */
	private void loadTrainSuccess(String result) {
		// Appends to trainAdapter, which needs an earlier successful initTrainSuccess, and
		// advances trianIndex by the page size.
		trainList.onLoadComplete();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			List<Train> nowOwnerTrains= gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<Train>>(){}.getType());
			trainAdapter.addItems(nowOwnerTrains);
			trianIndex += nowOwnerTrains.size();
			if (nowOwnerTrains.size() < num) {
				trainList.noHaveMore();
			} else {
				trainList.haveMore();
			}
			// Recomputed over all posting rows now loaded.
			double total = 0;
			for (int i = 0; i < trainAdapter.getCount(); i++) {
				total = ArithUtil.add(total, trainAdapter.getItem(i).getShouldPayment(), 2);
			}
			trainTotalInfo.setText(String.format(getText(R.string.total_label).toString(), ArithUtil.subZeroAndDot(total + "")));
		} else if (code == 201) {
			restartLogin();
		}
	}

	@Override
	public void taskFailed(int taskType) {
		// Each list request stops its matching indicator and shows a network error toast; a failed
		// INIT_MONEY_BASE request matches no case, so the summary labels keep their previous text.
		switch (taskType) {
		case INIT_PAYMENT:
			paymentList.onRefreshComplete();
			showToast(R.string.net_err);
			break;
		case LOAD_PAYMENT:
			paymentList.onLoadComplete();
			showToast(R.string.net_err);
			break;
		case INIT_TRAIN:
			trainList.onRefreshComplete();
			showToast(R.string.net_err);
			break;
		case LOAD_TRAIN:
			trainList.onLoadComplete();
			showToast(R.string.net_err);
			break;
		}
	}

}
