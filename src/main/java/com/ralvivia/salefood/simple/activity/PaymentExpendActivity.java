/*
 * Shows four money views of a stall business on one screen, switched by a toolbar: stall expenses
 * and owner expenses as paged, filterable lists, and per-owner and per-supplier amounts as
 * inflated rows with a total. Every server call is an HttpTask tagged with one of the action
 * constants, and taskStart, taskSuccessful and taskFailed switch on that constant to route the
 * JSON reply to a matching handler. Filters chosen in dialogs and date pickers sit in the change*
 * fields and on-screen text until a search, clear or refresh copies them into the applied fields.
 * Load-more then reuses those applied fields with a running offset, so later pages continue the
 * same query. A receiver registered in onCreate and unregistered in onDestroy reloads a section
 * when one of four update actions arrives, and this is also how a successful delete refreshes its
 * list.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceOwnerAdapter;
import com.ralvivia.salefood.simple.adapter.OwnerPaymentChoiceItemAdapter;
import com.ralvivia.salefood.simple.adapter.OwnersExpendAdapter;
import com.ralvivia.salefood.simple.adapter.StallExpendChoiceItemAdapter;
import com.ralvivia.salefood.simple.adapter.StallsExpendAdapter;
import com.ralvivia.salefood.simple.model.OtherPayment;
import com.ralvivia.salefood.simple.model.OtherPaymentType;
import com.ralvivia.salefood.simple.model.OwnerExpend;
import com.ralvivia.salefood.simple.model.OwnerExpendType;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.Supplier;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.ToolBarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks for every button wired in onCreate and receives the HttpTask callbacks;
 * showLoadingDialog, hideLoadingDialog, showToast and restartLogin are inherited, not defined in
 * this class.
 */
public class PaymentExpendActivity extends BaseActivity implements View.OnClickListener,

		HttpTask.HttpTaskHandler {
	
	/**
	 * Action codes given to each HttpTask and switched on in the three task callbacks; the eleven
	 * values 0 through 10 are distinct, so each reply reaches exactly one handler.
	 */
	private static final int REMOVE_STALLS_EXPEND = 1;
	
	private static final int LOAD_STALLS_EXPEND = 2;
	
	private static final int LOADING_OTHER_PAYMENT_TYPE = 3;
	
	private static final int LOADING_STALLS_OWNER = 4;
	
	private static final int LOADING_OWNER_EXPEND_TYPE = 5;
	
	private static final int INIT_OWNER_EXPEND = 6;
	
	private static final int REMOVE_OWNER_EXPEND = 7;
	
	private static final int LOAD_OWNER_EXPEND = 8;
	
	private static final int INIT_OWNER_PAYMENT = 9;
	
	private static final int INIT_SUPPLIERS_PAYMENT = 10;
	
	/**
	 * Zero is an ordinary action code here, used for the first page or a refresh of the stall
	 * expense list.
	 */
	private static final int INIT_STALLS_EXPEND = 0;
	
	/**
	 * Toolbar tab last selected in onChanged; right_bn reads it to choose which add screen to
	 * open.
	 */
	private int indexItme = 0;
	
	/**
	 * Stall expense type sent by the last first-page query, and reused by every load-more page;
	 * null means all types and goes out as typeId -1.
	 */
	private OtherPaymentType stallsExpendType;
	
	/**
	 * Type picked in the chooser but not yet searched; initStallExpend promotes it, and the
	 * success handlers set it back to the applied value.
	 */
	private OtherPaymentType changeStallsExpendType; 

	private TextView stallExpendItemEdit;

	private TextView timeStart;

	private TextView timeEnd;
	
	/**
	 * Dates copied from the picker text by initStallExpend, so later pages use the same range even
	 * if the pickers change in between.
	 */
	private String startTimeStallsExpendValue = "";
	
	private String endTimeStallsExpendValue = "";
	
	/**
	 * Page size for stall expense requests; a reply shorter than this marks the list as having no
	 * more pages.
	 */
	private int numStallsExpend = 20;
	
	private CustomListView stallExpendList;
	
	private StallsExpendAdapter stallExpendAdapter;
	
	/**
	 * Offset of the next stall expense page, equal to the number of rows already loaded.
	 */
	private int indexStallsExpend;
	
	/**
	 * Rows held by stallExpendAdapter; replaced on each first-page load and appended to on
	 * load-more.
	 */
	private List<OtherPayment> stallExpends;
	
	private TextView totalStallsExpends;
	
	/**
	 * Filled with one inflated row per owner; emptied before each refill so reloads do not stack
	 * rows.
	 */
	private LinearLayout ownerPaymentList;
	
	private TextView ownerPaymentTotalInfo;
	
	private LinearLayout suppliersPaymentList;
	
	private TextView suppliersPaymentTotalInfo;

	private TextView ownerEdit;

	private EditText tranNumEdit;

	private TextView ownerExpendItemEdit;

	private TextView ownerExpendTimeStart;

	private TextView ownerExpendTimeEnd;
	
	private CustomListView ownerExpendList;
	
	/**
	 * Owner expense type applied by the last first-page query; null is sent as typeId -1.
	 */
	private OwnerExpendType ownerExpendType;
	
	/**
	 * Pending owner expense type from the chooser; becomes the applied type only when
	 * initOwnerExpend runs.
	 */
	private OwnerExpendType changeOwnerExpendType;
	
	private String startTimeOwnerExpendValue = "";
	
	private String endTimeOwnerExpendValue = "";
	
	/**
	 * Text of tran_num captured at the last first-page owner expense query and sent as trainNum on
	 * every later page.
	 */
	private String trainNum = "";
	
	/**
	 * Page size for owner expense requests, compared with the reply length to decide whether more
	 * pages exist.
	 */
	private int numOwnerExpend = 20;
	
	/**
	 * Offset of the next owner expense page, equal to the rows already loaded.
	 */
	private int indexOwnerExpend;
	
	private List<OwnerExpend> ownerExpends;
	
	private OwnersExpendAdapter ownerExpendAdapter;
	
	/**
	 * Cached choices for the filter dialogs; the click handlers fetch a list while it is null and
	 * afterwards open the dialog from the cache.
	 */
	private List<OtherPaymentType> otherPaymentTypes;
	
	private List<OwnerExpendType> ownerExpendTypes;
	
	/**
	 * Owner filter applied by the last first-page owner expense query; null is sent as
	 * stallsOwnerId -1.
	 */
	private StallsOwner stallsOwner;
	
	/**
	 * Owner picked in the chooser but not yet searched.
	 */
	private StallsOwner changeStallsOwner;
	
	/**
	 * Assigned both by initOwnerPaymentSuccess and by initStallsOwnerSuccess; whichever reply came
	 * last decides what the owner chooser and the owner payment row clicks see, and once either
	 * has set it the owner_layout click no longer fetches.
	 */
	private List<StallsOwner> stallsOwners;
	
	/**
	 * Supplier rows from the last supplier reply; the row listeners index into it when clicked.
	 */
	private List<Supplier> stallsSuppliers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_expend);
		final View backBn = findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		final TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.payment_expenses);
		final View rightBn = findViewById(R.id.right_bn);
		rightBn.setOnClickListener(this);
		final ToolBarView toolBar = (ToolBarView) findViewById(R.id.tool_bar);
		//店铺费用
		final View stallExpendLayout = findViewById(R.id.stall_expend_layout);
		final View stallExpendItemLayout = findViewById(R.id.stall_expend_item_layout);		
		stallExpendItemLayout.setOnClickListener(this);		
		stallExpendItemEdit = (TextView) findViewById(R.id.stall_expend_item_edit);
		stallExpendItemEdit.setText(R.string.all_item);
		timeStart = (TextView) findViewById(R.id.time_start);
		timeEnd = (TextView) findViewById(R.id.time_end);
		timeStart.setOnClickListener(this);
		timeEnd.setOnClickListener(this);
		final TextView stallExpendClearBn = (TextView) findViewById(R.id.stall_expend_clear_bn);
		stallExpendClearBn.setOnClickListener(this);
		final TextView stallExpendSearchBn = (TextView) findViewById(R.id.stall_expend_search_bn);
		stallExpendSearchBn.setOnClickListener(this);
		// Default stall expense dates come from TimeUtil applied to the settle time of the boss
		// user's first stall; get(0) throws if that user has no stalls.
		initStartData(TimeUtil.getMonthFirstDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
		initEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
		stallExpendList = (CustomListView) findViewById(R.id.stall_expend_list);
		// Pull-to-refresh re-runs the first-page query, so it also applies any pending filters
		// currently on screen.
		stallExpendList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				initStallExpend();
			}
		});
		// Load-more sends the applied filters, not the pending ones, plus the running offset, so
		// each page continues the query that produced the first page.
		stallExpendList.setonLoadListener(new CustomListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				Map<String, String> param = new HashMap<String, String>();
				if (stallsExpendType != null) {
					param.put("typeId", "" + stallsExpendType.getId());
				} else {
					param.put("typeId", "-1");
				}
				// After a first page of 20 rows this sends index 20 with num 20.
				param.put("index", "" + indexStallsExpend);
				param.put("num", "" + numStallsExpend);
				param.put("startTime", startTimeStallsExpendValue);
				param.put("endTime", endTimeStallsExpendValue);
				// LOAD_STALLS_EXPEND routes the reply to loadStallsExpendSuccess, which appends
				// instead of replacing.
				HttpTask task = new HttpTask(PaymentExpendActivity.this, LOAD_STALLS_EXPEND);
				task.setTaskHandler(PaymentExpendActivity.this);
				// Each request carries the stored user token and the role simple; a reply code of
				// 201 sends the user back to log in.
				task.setClientToken(UserUtil.getToken(PaymentExpendActivity.this));
				task.setClientRole("simple");
				task.execute(UrlUtil.OTHER_PAYMENT_URL, param);
			}
		});
		totalStallsExpends = (TextView) findViewById(R.id.total_stalls_expends);
		
		
		//店主费用
		final View ownerPaymentLayout = findViewById(R.id.owner_payment_layout);
		// Owner payment rows are built later, in initOwnerPaymentSuccess.
		ownerPaymentList = (LinearLayout) findViewById(R.id.owner_payment_list);
		ownerPaymentTotalInfo = (TextView) findViewById(R.id.owner_payment_total_info);
		final TextView ownerPaymentQueryBn = (TextView) findViewById(R.id.owner_payment_query_bn);
		ownerPaymentQueryBn.setOnClickListener(this);
		
		//供应商费用
		final View suppliersPaymentLayout = findViewById(R.id.suppliers_payment_layout);
		suppliersPaymentList = (LinearLayout) findViewById(R.id.suppliers_payment_list);
		suppliersPaymentTotalInfo = (TextView) findViewById(R.id.suppliers_payment_total_info);
		final TextView suppliersPaymentQueryBn = (TextView) findViewById(R.id.suppliers_payment_query_bn);
		suppliersPaymentQueryBn.setOnClickListener(this);
		
		//店主支出
		final View ownerExpendLayout = findViewById(R.id.owner_expend_layout);
		final View ownerLayout = findViewById(R.id.owner_layout);
		ownerLayout.setOnClickListener(this);
		ownerEdit = (TextView) findViewById(R.id.owner_edit);
		ownerEdit.setText(R.string.all_owner);
		tranNumEdit = (EditText) findViewById(R.id.tran_num);
		final View ownerExpendItemLayout = findViewById(R.id.owner_expend_item_layout);
		ownerExpendItemLayout.setOnClickListener(this);
		ownerExpendItemEdit = (TextView) findViewById(R.id.owner_expend_item_edit);
		ownerExpendItemEdit.setText(R.string.all_item);
		ownerExpendTimeStart = (TextView) findViewById(R.id.owner_expend_time_start);
		ownerExpendTimeEnd = (TextView) findViewById(R.id.owner_expend_time_end);
		ownerExpendTimeStart.setOnClickListener(this);
		ownerExpendTimeEnd.setOnClickListener(this);
		final TextView ownerExpendClearBn = (TextView) findViewById(R.id.owner_expend_clear_bn);
		ownerExpendClearBn.setOnClickListener(this);
		final TextView ownerExpendSearchBn = (TextView) findViewById(R.id.owner_expend_search_bn);
		ownerExpendSearchBn.setOnClickListener(this);
		// Owner expense dates get the same defaults as the stall expense dates, from the first
		// stall's settle time.
		initOwnerExpendStartData(TimeUtil.getMonthFirstDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
		initOwnerExpendEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
		ownerExpendList = (CustomListView) findViewById(R.id.owner_expend_list);
		ownerExpendList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				initOwnerExpend();
			}
		});
		ownerExpendList.setonLoadListener(new CustomListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				Map<String, String> param = new HashMap<String, String>();
				if (ownerExpendType != null) {
					param.put("typeId", "" + ownerExpendType.getId());
				} else {
					param.put("typeId", "-1");
				}
				param.put("index", "" + indexOwnerExpend);
				param.put("num", "" + numOwnerExpend);
				param.put("startTime", startTimeOwnerExpendValue);
				param.put("endTime", endTimeOwnerExpendValue);
				// Unlike stall expense pages, owner expense pages also filter by owner (-1 for
				// all) and by the trainNum captured at the last first-page query.
				if (stallsOwner != null) {
					param.put("stallsOwnerId", "" + stallsOwner.getId());	
				} else {
					param.put("stallsOwnerId", "-1");					
				}
				param.put("trainNum", trainNum);
				HttpTask task = new HttpTask(PaymentExpendActivity.this, LOAD_OWNER_EXPEND);
				task.setTaskHandler(PaymentExpendActivity.this);
				task.setClientToken(UserUtil.getToken(PaymentExpendActivity.this));
				task.setClientRole("simple");
				task.execute(UrlUtil.OWNER_EXPEND_URL, param);
			}
		});
		// Hidden before any tab is chosen; onChanged shows it again only for tabs 0 and 1, the
		// sections that have an add screen.
		rightBn.setVisibility(View.GONE);
		toolBar.addItem(getResources().getStringArray(R.array.payment_expend_items));
		toolBar.setOnChangedListener(new ToolBarView.OnChangedListener() {
			
			@Override
			public void onChanged(int index) {
				// Each handled tab index shows one of the four section layouts and hides the other
				// three.
				indexItme = index;
				if (index == 0) {
					rightBn.setVisibility(View.VISIBLE);
					ownerPaymentLayout.setVisibility(View.GONE);
					stallExpendLayout.setVisibility(View.VISIBLE);
					ownerExpendLayout.setVisibility(View.GONE);
					suppliersPaymentLayout.setVisibility(View.GONE);
				} else if (index == 1) {
					rightBn.setVisibility(View.VISIBLE);
					ownerPaymentLayout.setVisibility(View.GONE);
					stallExpendLayout.setVisibility(View.GONE);
					ownerExpendLayout.setVisibility(View.VISIBLE);
					suppliersPaymentLayout.setVisibility(View.GONE);
				} else if (index == 2) {
					rightBn.setVisibility(View.GONE);
					ownerPaymentLayout.setVisibility(View.VISIBLE);
					stallExpendLayout.setVisibility(View.GONE);
					ownerExpendLayout.setVisibility(View.GONE);
					suppliersPaymentLayout.setVisibility(View.GONE);
				} else if (index == 3) {
					rightBn.setVisibility(View.GONE);
					ownerPaymentLayout.setVisibility(View.GONE);
					stallExpendLayout.setVisibility(View.GONE);
					ownerExpendLayout.setVisibility(View.GONE);
					suppliersPaymentLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// Starts on the stall expense tab.
		toolBar.setCurrentItem(0);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastUtil.OTHER_PAYMENT_UPDATE);
		intentFilter.addAction(BroadcastUtil.OWNER_EXPEND_UPDATE);
		intentFilter.addAction(BroadcastUtil.OWNER_PAYMENT_UPDATE);
		intentFilter.addAction(BroadcastUtil.SUPPLIER_UPDATE);
		// The receiver reloads one section for each of these four actions; the two delete handlers
		// below send two of them.
		registerReceiver(myReceiver, intentFilter);
		// All four sections are requested at once; each reply fills only its own section, routed
		// by its action code.
		initOwnerPayment();
		initSuppliersPayment();
		initStallExpend();
		initOwnerExpend();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(myReceiver);
	}
	
	//加载店主支出
	private void initOwnerExpend() {
		// Promotes the pending owner and type to the applied filters and snapshots the date and
		// tran_num text, so the reply handler and later pages all see this exact query.
		stallsOwner = changeStallsOwner;
		ownerExpendType = changeOwnerExpendType;
		startTimeOwnerExpendValue = ownerExpendTimeStart.getText().toString();
		endTimeOwnerExpendValue = ownerExpendTimeEnd.getText().toString();	
		trainNum = tranNumEdit.getText().toString();
		Map<String, String> param = new HashMap<String, String>();
		if (ownerExpendType != null) {
			param.put("typeId", "" + ownerExpendType.getId());
		} else {
			param.put("typeId", "-1");
		}
		// A first-page query always starts at index 0; the success handler then sets the offset to
		// the number of rows returned.
		param.put("index", "0");
		param.put("num", "" + numOwnerExpend);
		param.put("startTime", startTimeOwnerExpendValue);
		param.put("endTime", endTimeOwnerExpendValue);
		if (stallsOwner != null) {
			param.put("stallsOwnerId", "" + stallsOwner.getId());	
		} else {
			param.put("stallsOwnerId", "-1");					
		}
		param.put("trainNum", trainNum);
		HttpTask task = new HttpTask(PaymentExpendActivity.this, INIT_OWNER_EXPEND);
		task.setTaskHandler(PaymentExpendActivity.this);
		task.setClientToken(UserUtil.getToken(PaymentExpendActivity.this));
		task.setClientRole("simple");
		task.execute(UrlUtil.OWNER_EXPEND_URL, param);
	}
	
	//加载店铺支出
	private void initStallExpend() {
		// Promotes the pending type and snapshots the picker dates before building the first-page
		// stall expense query.
		stallsExpendType = changeStallsExpendType;
		startTimeStallsExpendValue = timeStart.getText().toString();
		endTimeStallsExpendValue = timeEnd.getText().toString();
		Map<String, String> param = new HashMap<String, String>();
		if (stallsExpendType != null) {
			param.put("typeId", "" + stallsExpendType.getId());
		} else {
			param.put("typeId", "-1");
		}
		param.put("index", "0");
		param.put("num", "" + numStallsExpend);
		param.put("startTime", startTimeStallsExpendValue);
		param.put("endTime", endTimeStallsExpendValue);
		HttpTask task = new HttpTask(PaymentExpendActivity.this, INIT_STALLS_EXPEND);
		task.setTaskHandler(PaymentExpendActivity.this);
		task.setClientToken(UserUtil.getToken(PaymentExpendActivity.this));
		task.setClientRole("simple");
		task.execute(UrlUtil.OTHER_PAYMENT_URL, param);
	}
	
	/**
	 * These setters only change the picker text; the value takes effect at the next search, clear
	 * or refresh.
	 */
	protected void initStartData(String time) {
		timeStart.setText(time);
	}
	
	private void initEndData(String time) {
		timeEnd.setText(time);
	}

	protected void initOwnerExpendStartData(String time) {
		ownerExpendTimeStart.setText(time);
	}

	private void initOwnerExpendEndData(String time) {
		ownerExpendTimeEnd.setText(time);
	}

	/**
	 * Sends no parameters; taskStart has no case for INIT_OWNER_PAYMENT, so no loading dialog is
	 * shown for it.
	 */
	private void initOwnerPayment() {
		HttpTask task = new HttpTask(PaymentExpendActivity.this, INIT_OWNER_PAYMENT);
		task.setTaskHandler(PaymentExpendActivity.this);
		task.setClientToken(UserUtil.getToken(PaymentExpendActivity.this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_TRAIN_STALLS_OWNER_URL);
	}

	/**
	 * Called only while otherPaymentTypes is null; its success handler caches the list and opens
	 * the chooser.
	 */
	private void initOtherPaymentTypes() {
		HttpTask task = new HttpTask(PaymentExpendActivity.this, LOADING_OTHER_PAYMENT_TYPE);
		task.setTaskHandler(PaymentExpendActivity.this);
		task.setClientToken(UserUtil.getToken(PaymentExpendActivity.this));
		task.setClientRole("simple");
		task.execute(UrlUtil.OTHER_PAYMENT_TYPE_URL);
	}

	/**
	 * Sends no parameters; the reply is rendered by initSuppliersPaymentSuccess.
	 */
	private void initSuppliersPayment() {
		HttpTask task = new HttpTask(PaymentExpendActivity.this, INIT_SUPPLIERS_PAYMENT);
		task.setTaskHandler(PaymentExpendActivity.this);
		task.setClientToken(UserUtil.getToken(PaymentExpendActivity.this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_SUPPLIER_URL);
	}
	
	/**
	 * Opens a searchable chooser over the cached types; picking one only sets the pending filter
	 * and its label, so the list changes on the next search.
	 */
	private void changeOtherPaymentTypes() {
		final CustomListDialog dialog = new CustomListDialog(this);
		dialog.setRightHide();
		dialog.searchHint(R.string.search_item);
		StallExpendChoiceItemAdapter adapter = new StallExpendChoiceItemAdapter(PaymentExpendActivity.this, otherPaymentTypes);
		dialog.setAdapter(adapter);
		dialog.setDialogListener(new CustomListDialog.DialogListener() {

			@Override
			public void onRightClick(CustomListDialog dialog) {
			}

			@Override
			public void onItemClick(CustomListDialog dialog, Object o) {
				changeStallsExpendType = (OtherPaymentType) o;
				stallExpendItemEdit.setText(changeStallsExpendType.getName());
				dialog.dismiss();
			}

			@Override
			public void searchChange(CustomListDialog dialog, String s) {
				// Case-sensitive substring match on the name through String.contains; an empty
				// query matches every type and restores the full list, which itself is never
				// modified.
				List<OtherPaymentType> temp = new ArrayList<OtherPaymentType>();
				for (int i = 0; i < otherPaymentTypes.size(); i++) {
					if (otherPaymentTypes.get(i).getName().contains(s)) {
						temp.add(otherPaymentTypes.get(i));
					}
				}
				StallExpendChoiceItemAdapter stallExpendChoiceItemAdapter = new StallExpendChoiceItemAdapter(PaymentExpendActivity.this, temp);
				dialog.setAdapter(stallExpendChoiceItemAdapter);
			}
		});
		dialog.show();
	}

	/**
	 * Called only while ownerExpendTypes is null; the success handler caches the list and opens
	 * changeOwnerExpendTypes.
	 */
	private void initOwnerExpendTypes() {
		HttpTask task = new HttpTask(PaymentExpendActivity.this, LOADING_OWNER_EXPEND_TYPE);
		task.setTaskHandler(PaymentExpendActivity.this);
		task.setClientToken(UserUtil.getToken(PaymentExpendActivity.this));
		task.setClientRole("simple");
		task.execute(UrlUtil.OWNER_EXPEND_TYPE_URL);
	}

	/**
	 * Same chooser pattern for owner expense types; a pick sets changeOwnerExpendType and the
	 * label only.
	 */
	private void changeOwnerExpendTypes() {
		final CustomListDialog dialog = new CustomListDialog(this);
		dialog.setRightHide();
		dialog.searchHint(R.string.search_item);
		OwnerPaymentChoiceItemAdapter adapter = new OwnerPaymentChoiceItemAdapter(PaymentExpendActivity.this, ownerExpendTypes);
		dialog.setAdapter(adapter);
		dialog.setDialogListener(new CustomListDialog.DialogListener() {

			@Override
			public void onRightClick(CustomListDialog dialog) {
			}

			@Override
			public void onItemClick(CustomListDialog dialog, Object o) {
				changeOwnerExpendType = (OwnerExpendType) o;
				ownerExpendItemEdit.setText(changeOwnerExpendType.getName());
				dialog.dismiss();
			}

			@Override
			public void searchChange(CustomListDialog dialog, String s) {
				// Filters by substring of the type name; a fresh adapter replaces the old one on
				// each change.
				List<OwnerExpendType> temp = new ArrayList<OwnerExpendType>();
				for (int i = 0; i < ownerExpendTypes.size(); i++) {
					if (ownerExpendTypes.get(i).getName().contains(s)) {
						temp.add(ownerExpendTypes.get(i));
					}
				}
				OwnerPaymentChoiceItemAdapter ownerPaymentChoiceItemAdapter = new OwnerPaymentChoiceItemAdapter(PaymentExpendActivity.this, temp);
				dialog.setAdapter(ownerPaymentChoiceItemAdapter);
			}
		});
		dialog.show();
	}
	
	/**
	 * Called only while stallsOwners is null; initStallsOwnerSuccess caches the reply and opens
	 * choiceStallsOwner.
	 */
	private void loadStallsOwner() {
		HttpTask task = new HttpTask(PaymentExpendActivity.this, LOADING_STALLS_OWNER);
		task.setTaskHandler(PaymentExpendActivity.this);
		task.setClientToken(UserUtil.getToken(PaymentExpendActivity.this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_STALLS_OWNER_URL);
	}

	/**
	 * Chooser over stallsOwners showing nicknames; a pick sets changeStallsOwner and the owner
	 * label only.
	 */
	private void choiceStallsOwner() {
		final CustomListDialog dialog = new CustomListDialog(this);
		dialog.setRightHide();
		dialog.searchHint(R.string.search_stalls_owner);
		ChoiceOwnerAdapter adapter = new ChoiceOwnerAdapter(PaymentExpendActivity.this, stallsOwners);
		dialog.setAdapter(adapter);
		dialog.setDialogListener(new CustomListDialog.DialogListener() {

			@Override
			public void onRightClick(CustomListDialog dialog) {
			}

			@Override
			public void onItemClick(CustomListDialog dialog,Object o) {
				changeStallsOwner = (StallsOwner) o;
				ownerEdit.setText(changeStallsOwner.getNickName());
				dialog.dismiss();
			}

			@Override
			public void searchChange(CustomListDialog dialog, String s) {
				// Matches the query as a substring of each nickname; an empty query keeps every
				// owner.
				List<StallsOwner> temp = new ArrayList<StallsOwner>();
				for (int i = 0; i < stallsOwners.size(); i++) {
					if (stallsOwners.get(i).getNickName().contains(s)) {
						temp.add(stallsOwners.get(i));
					}
				}
				ChoiceOwnerAdapter choiceOwnerAdapter = new ChoiceOwnerAdapter(PaymentExpendActivity.this, temp);
				dialog.setAdapter(choiceOwnerAdapter);
			}
		});
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//店铺支出
		case R.id.stall_expend_item_layout:
			// First click fetches and the success handler opens the chooser; later clicks reuse
			// the cache. If the fetch fails the list stays null, so the next click fetches again.
			if (otherPaymentTypes == null) {
				initOtherPaymentTypes();
			} else {
				changeOtherPaymentTypes();
			}
			break;
		case R.id.time_start:
			Calendar calendaris = Calendar.getInstance(); 
			DatePickerDialog astrologyDatePickerDialog = new DatePickerDialog(PaymentExpendActivity.this, 5, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker picker, int year, int month, int day) {
					// DatePicker months start at 0, hence month + 1; the text is not zero-padded,
					// so day 5 of month index 0 becomes year-1-5.
					initStartData(year + "-" + (month + 1) + "-" + day);
				}
			}, calendaris.get(Calendar.YEAR), calendaris.get(Calendar.MONTH), calendaris.get(Calendar.DATE));
			astrologyDatePickerDialog.show();
			break;
		case R.id.time_end:
			Calendar calendaris1 = Calendar.getInstance(); 
			DatePickerDialog astrologyDatePickerDialog1 = new DatePickerDialog(PaymentExpendActivity.this, 5, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker picker, int year, int month, int day) {
					initEndData(year + "-" + (month + 1) + "-" + day);
				}
			}, calendaris1.get(Calendar.YEAR), calendaris1.get(Calendar.MONTH), calendaris1.get(Calendar.DATE));
			astrologyDatePickerDialog1.show();
			break;
		// Resets the pending type and both dates to their defaults and queries at once, so
		// clearing also refreshes the list.
		case R.id.stall_expend_clear_bn:
			stallExpendItemEdit.setText(R.string.all_item);
			changeStallsExpendType = null;
			initStartData(TimeUtil.getMonthFirstDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
			initEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));			
			initStallExpend();
			break;
		// Runs the first-page query with whatever filters are on screen.
		case R.id.stall_expend_search_bn:
			initStallExpend();
			break;
		//店主支出
		case R.id.owner_layout:
			// Fetches owners only while none are cached, which includes the list loaded for the
			// owner payment section.
			if (stallsOwners == null) {
				loadStallsOwner();
			} else {
				choiceStallsOwner();
			}
			break;
		case R.id.owner_expend_item_layout:
			if (ownerExpendTypes == null) {
				initOwnerExpendTypes();
			} else {
				changeOwnerExpendTypes();
			}
			break;
		case R.id.owner_expend_time_start:
			Calendar calendaris2 = Calendar.getInstance(); 
			DatePickerDialog astrologyDatePickerDialog2 = new DatePickerDialog(PaymentExpendActivity.this, 5, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker picker, int year, int month, int day) {
					initOwnerExpendStartData(year + "-" + (month + 1) + "-" + day);
				}
			}, calendaris2.get(Calendar.YEAR), calendaris2.get(Calendar.MONTH), calendaris2.get(Calendar.DATE));
			astrologyDatePickerDialog2.show();
			break;
		case R.id.owner_expend_time_end:
			Calendar calendaris3 = Calendar.getInstance(); 
			DatePickerDialog astrologyDatePickerDialog3 = new DatePickerDialog(PaymentExpendActivity.this, 5, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker picker, int year, int month, int day) {
					initOwnerExpendEndData(year + "-" + (month + 1) + "-" + day);
				}
			}, calendaris3.get(Calendar.YEAR), calendaris3.get(Calendar.MONTH), calendaris3.get(Calendar.DATE));
			astrologyDatePickerDialog3.show();
			break;
		// Also empties tran_num, so initOwnerExpend captures an empty trainNum for this query.
		case R.id.owner_expend_clear_bn:
			ownerEdit.setText(R.string.all_owner);
			changeStallsOwner = null;
			tranNumEdit.setText("");
			ownerExpendItemEdit.setText(R.string.all_item);
			changeOwnerExpendType = null;
			initOwnerExpendStartData(TimeUtil.getMonthFirstDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
			initOwnerExpendEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
			initOwnerExpend();
			break;
		case R.id.owner_expend_search_bn:
			initOwnerExpend();
			break;
		//其他
		case R.id.owner_payment_query_bn:
			Intent intent = new Intent();
			intent.setClass(PaymentExpendActivity.this, OwnerPaymentQueryActivity.class);
			startActivity(intent);
			break;
		case R.id.suppliers_payment_query_bn:
			Intent intent1 = new Intent();
			intent1.setClass(PaymentExpendActivity.this, SuppliersPaymentQueryActivity.class);
			startActivity(intent1);
			break;
		case R.id.back_bn:
			this.finish();
			break;
		// right_bn is visible only on tabs 0 and 1, the two cases that set a target class.
		case R.id.right_bn:
			Intent intent2 = new Intent();
			if (indexItme == 0) {
				intent2.setClass(PaymentExpendActivity.this, StallExpendAddActivity.class);
			} else if (indexItme == 1) {
				intent2.setClass(PaymentExpendActivity.this, OwnerExpendAddActivity.class);
			}
			startActivity(intent2);
			break;
		}
	}

	@Override
	public void taskStart(int action) {
		switch (action) {
		case LOADING_OTHER_PAYMENT_TYPE:
			showLoadingDialog(R.string.loading);
			break;
		case LOADING_OWNER_EXPEND_TYPE:
			showLoadingDialog(R.string.loading);
			break;
		case LOADING_STALLS_OWNER:
			showLoadingDialog(R.string.loading);
			break;
		case REMOVE_STALLS_EXPEND:
			showLoadingDialog(R.string.submit_loading);
			break;
		case REMOVE_OWNER_EXPEND:
			showLoadingDialog(R.string.submit_loading);
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int action) {
		switch (action) {
		case LOADING_OTHER_PAYMENT_TYPE:
			initOtherPaymentTypeSuccess(result);
			break;
		case LOAD_STALLS_EXPEND:
			loadStallsExpendSuccess(result);
			break;
		case REMOVE_STALLS_EXPEND:
			removeStallsExpendSuccess(result);
			break;
		case INIT_STALLS_EXPEND:
			initStallsExpendSuccess(result);
			break;
		case LOADING_OWNER_EXPEND_TYPE:
			initOwnerExpendTypeSuccess(result);
			break;
		case REMOVE_OWNER_EXPEND:
			removeOwnerExpendSuccess(result);
			break;
		case LOAD_OWNER_EXPEND:
			loadOwnerExpendSuccess(result);
			break;
		case INIT_OWNER_EXPEND:
			initOwnerExpendSuccess(result);
			break;
		case LOADING_STALLS_OWNER:
			initStallsOwnerSuccess(result);
			break;
		case INIT_OWNER_PAYMENT:
			initOwnerPaymentSuccess(result);
			break;
		case INIT_SUPPLIERS_PAYMENT:
			initSuppliersPaymentSuccess(result);
			break;
		}
	}

	@Override
	public void taskFailed(int action) {
		switch (action) {
		case LOADING_OTHER_PAYMENT_TYPE:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case LOAD_STALLS_EXPEND:
			stallExpendList.onLoadComplete();
			showToast(R.string.net_err);
			break;
		case REMOVE_STALLS_EXPEND:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case INIT_STALLS_EXPEND:
			stallExpendList.onRefreshComplete();
			showToast(R.string.net_err);
			break;
		case LOADING_OWNER_EXPEND_TYPE:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case REMOVE_OWNER_EXPEND:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case LOAD_OWNER_EXPEND:
			ownerExpendList.onLoadComplete();
			showToast(R.string.net_err);
			break;
		case INIT_OWNER_EXPEND:
			ownerExpendList.onRefreshComplete();
			showToast(R.string.net_err);
			break;
		case LOADING_STALLS_OWNER:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}

	//成功加载店主
	private void initStallsOwnerSuccess(String result) {
		// Hides the dialog first so it closes whatever the code is; on 200 the owners are cached
		// and the chooser opens, on 201 the user logs in again, and other codes do nothing.
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic List<StallsOwner> type, so Gson
			// builds StallsOwner objects rather than maps.
			stallsOwners = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<StallsOwner>>(){}.getType());
			choiceStallsOwner();
		} else if (code == 201) {
			restartLogin();
		}
	}

	private void initOwnerPaymentSuccess(String result) {
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			stallsOwners = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<StallsOwner>>(){}.getType());			
			LayoutInflater inflater = getLayoutInflater();
			// Clears old rows so a reload after OWNER_PAYMENT_UPDATE does not duplicate them.
			ownerPaymentList.removeAllViews();
			double totalMoney = 0.0;
			for (int i = 0; i < stallsOwners.size(); i++) {
				View view = inflater.inflate(R.layout.owner_payment_item, null);
				TextView owner = (TextView) view.findViewById(R.id.owner);
				TextView debt = (TextView) view.findViewById(R.id.debt);
				Button ownerPaymentBn = (Button) view.findViewById(R.id.owner_payment_bn);
				// Running total through ArithUtil.add with 2 as the last argument; two owners
				// owing 10.5 and 4.25 give a count of 2 and a total of 14.75 in the header.
				totalMoney = ArithUtil.add(totalMoney, stallsOwners.get(i).getMoney(), 2);
				owner.setText(stallsOwners.get(i).getNickName());
				debt.setText(String.format(getResources().getString(R.string.setting_yuan), ArithUtil.subZeroAndDot("" + stallsOwners.get(i).getMoney())));
				// The loop index is copied into a final local so the listeners can capture it;
				// they look the owner up in stallsOwners when clicked, not when the row is built.
				final int index = i;
				ownerPaymentBn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PaymentExpendActivity.this, OwnerPaymentAddActivity.class);
						// The add screen receives the owner's id, nickname and current amount as
						// extras.
						intent.putExtra("stallsOwnerId", stallsOwners.get(index).getId());
						intent.putExtra("stallsOwnerName", stallsOwners.get(index).getNickName());
						intent.putExtra("money", stallsOwners.get(index).getMoney());
						startActivity(intent);
					}
				});
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PaymentExpendActivity.this, OwnerMoneyInfoActivity.class);
						// The whole owner is passed as a Serializable extra; the cast fails at
						// click time if StallsOwner is not Serializable.
						intent.putExtra("stallsOwner", (Serializable) stallsOwners.get(index));
						startActivity(intent);
					}
				});
				ownerPaymentList.addView(view);
			}
			// Header shows the owner count and the summed amount through the
			// owner_payment_total_info format string.
			ownerPaymentTotalInfo.setText(String.format(getResources().getString(R.string.owner_payment_total_info), "" + stallsOwners.size(), ArithUtil.subZeroAndDot("" + totalMoney)));
		} else if (code == 201) {
			restartLogin();
		}
	}
	
	private void initSuppliersPaymentSuccess(String result) {
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			// Same row-building pattern as the owner payments, but for suppliers, with the
			// supplier_* views and extras.
			stallsSuppliers = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<Supplier>>(){}.getType());	
			LayoutInflater inflater = getLayoutInflater();
			suppliersPaymentList.removeAllViews();
			double totalMoney = 0.0;
			for (int i = 0; i < stallsSuppliers.size(); i++) {
				View view = inflater.inflate(R.layout.suppliers_payment_item, null);
				TextView supplier = (TextView) view.findViewById(R.id.supplier);
				TextView debt = (TextView) view.findViewById(R.id.debt);
				Button supplierPaymentBn = (Button) view.findViewById(R.id.supplier_payment_bn);
				// Supplier amounts are summed the same way as the owner amounts, for the header
				// total.
				totalMoney = ArithUtil.add(totalMoney, stallsSuppliers.get(i).getMoney(), 2);
				supplier.setText(stallsSuppliers.get(i).getNickName());
				debt.setText(String.format(getResources().getString(R.string.setting_yuan), ArithUtil.subZeroAndDot("" + stallsSuppliers.get(i).getMoney())));
				// Final copy of the index for the listeners; they read stallsSuppliers at click
				// time.
				final int index = i;
				supplierPaymentBn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PaymentExpendActivity.this, SuppliersPaymentAddActivity.class);
						intent.putExtra("supplierId", stallsSuppliers.get(index).getId());
						intent.putExtra("stallsSuppliersName", stallsSuppliers.get(index).getNickName());
						intent.putExtra("money", stallsSuppliers.get(index).getMoney());
						startActivity(intent);
					}
				});
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PaymentExpendActivity.this, SupplierMoneyInfoActivity.class);
						// Only the supplier id is passed to the detail screen, unlike the owner
						// rows, which pass the whole object.
						intent.putExtra("supplierId", stallsSuppliers.get(index).getId());
						startActivity(intent);
					}
				});
				suppliersPaymentList.addView(view);
			}
			suppliersPaymentTotalInfo.setText(String.format(getResources().getString(R.string.suppliers_payment_total_info), "" + stallsSuppliers.size(), ArithUtil.subZeroAndDot("" + totalMoney)));
		} else if (code == 201) {
			restartLogin();
		}
	}

	//成功加载更多店铺支出
	private void loadStallsExpendSuccess(String result) {
		// Ends the load indicator before parsing so it stops whatever the reply code.
		stallExpendList.onLoadComplete();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			List<OtherPayment> temp = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<OtherPayment>>(){}.getType());
			// Appends to the same list the adapter holds, so notifyDataSetChanged is enough; this
			// needs initStallsExpendSuccess to have created both first.
			stallExpends.addAll(temp);
			stallExpendAdapter.notifyDataSetChanged();
			// With 20 rows loaded and a page of 7 returned, the offset becomes 27, and since 7 is
			// below 20 the list reports no more.
			indexStallsExpend += temp.size();
			if (temp.size() < numStallsExpend) {
				stallExpendList.noHaveMore();
			} else {
				stallExpendList.haveMore();
			}
			// Restores the label and pickers to the applied query and drops any unsearched pending
			// choice, so the screen matches the rows shown.
			if (stallsExpendType == null) {
				stallExpendItemEdit.setText(R.string.all_item);
			} else {
				stallExpendItemEdit.setText(stallsExpendType.getName());
			}
			changeStallsExpendType = stallsExpendType;
			timeStart.setText(startTimeStallsExpendValue);
			timeEnd.setText(endTimeStallsExpendValue);
		} else if (code == 201) {
			restartLogin();
		} 
	}

	//成功加载店铺支出
	private void initStallsExpendSuccess(String result) {
		// Ends the refresh indicator before parsing, whatever the reply code.
		stallExpendList.onRefreshComplete();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			// A first-page reply replaces the whole list, so the offset and adapter are rebuilt
			// from it.
			stallExpends = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<OtherPayment>>(){}.getType());
			stallExpendAdapter = new StallsExpendAdapter(PaymentExpendActivity.this, stallExpends, new StallsExpendAdapter.RemoveListener() {
				
				@Override
				public void onRemove(final long id) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							PaymentExpendActivity.this);
					builder.setTitle(R.string.prompt);
					builder.setMessage(R.string.item_delete_prompt);
					builder.setPositiveButton(R.string.confirm);
					builder.setNegativeButton(R.string.cancel);
					builder.setButtonClickListener(new CustomDialog.OnListener() {

						@Override
						public void confirm(CustomDialog dialog) {
							Map<String, String> param = new HashMap<String, String>();
							param.put("id", "" + id);
							HttpTask task = new HttpTask(PaymentExpendActivity.this, REMOVE_STALLS_EXPEND);
							task.setTaskHandler(PaymentExpendActivity.this);
							task.setClientToken(UserUtil.getToken(PaymentExpendActivity.this));
							task.setClientRole("simple");
							task.execute(UrlUtil.OTHER_PAYMENT_REMOVE_URL, param);
							// The request is sent before the dialog closes; its progress dialog
							// comes from taskStart's REMOVE_STALLS_EXPEND case.
							dialog.dismiss();
						}

						@Override
						public void cancel(CustomDialog dialog) {
							dialog.dismiss();
						}

					});
					builder.create().show();
				}
			});
			stallExpendList.setAdapter(stallExpendAdapter);
			// The next load-more starts right after the rows just received.
			indexStallsExpend = stallExpends.size();
			if (stallExpends.size() < numStallsExpend) {
				stallExpendList.noHaveMore();
			} else {
				stallExpendList.haveMore();
			}
			if (stallsExpendType == null) {
				stallExpendItemEdit.setText(R.string.all_item);
			} else {
				stallExpendItemEdit.setText(stallsExpendType.getName());
			}
			changeStallsExpendType = stallsExpendType;
			timeStart.setText(startTimeStallsExpendValue);
			timeEnd.setText(endTimeStallsExpendValue);
			// The total covers only the rows of this first page, summed with plain double
			// addition; loadStallsExpendSuccess does not update it.
			double totalMoney = 0;
			for (int i = 0; i < stallExpends.size(); i++) {
				totalMoney += stallExpends.get(i).getMoney();
			}
			totalStallsExpends.setText(ArithUtil.subZeroAndDot("" + totalMoney));
		} else if (code == 201) {
			restartLogin();
		} 
	}

	//成功加载更多店主支出
	private void loadOwnerExpendSuccess(String result) {
		// Ends the load indicator, then appends the owner expense page the same way as the stall
		// expense load-more.
		ownerExpendList.onLoadComplete();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			List<OwnerExpend> temp = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<OwnerExpend>>(){}.getType());
			ownerExpends.addAll(temp);
			ownerExpendAdapter.notifyDataSetChanged();
			// Offset grows by the rows received; a short page, say 5 of 20, marks the list as
			// having no more.
			indexOwnerExpend += temp.size();
			if (temp.size() < numOwnerExpend) {
				ownerExpendList.noHaveMore();
			} else {
				ownerExpendList.haveMore();
			}
			// Owner, type, dates and trainNum are all written back to the applied query, and the
			// pending owner and type are reset to match.
			if (stallsOwner == null) {
				ownerEdit.setText(R.string.all_owner);
			} else {
				ownerEdit.setText(stallsOwner.getNickName());
			}
			if (ownerExpendType == null) {
				ownerExpendItemEdit.setText(R.string.all_item);
			} else {
				ownerExpendItemEdit.setText(ownerExpendType.getName());
			}
			changeOwnerExpendType = ownerExpendType;
			changeStallsOwner = stallsOwner;
			ownerExpendTimeStart.setText(startTimeOwnerExpendValue);
			ownerExpendTimeEnd.setText(endTimeOwnerExpendValue);	
			// Writing trainNum back into the EditText discards any text typed since the last
			// search.
			tranNumEdit.setText(trainNum);
		} else if (code == 201) {
			restartLogin();
		} 
	}

	private void initOwnerExpendSuccess(String result) {
		// First-page owner expense reply: replaces the list and adapter, resets the offset and
		// restores the filter controls the same way the load-more handler does.
		ownerExpendList.onRefreshComplete();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			ownerExpends = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<OwnerExpend>>(){}.getType());
			ownerExpendAdapter = new OwnersExpendAdapter(PaymentExpendActivity.this, ownerExpends, new OwnersExpendAdapter.RemoveListener() {
				
				// Confirming sends REMOVE_OWNER_EXPEND; the list refreshes only through the
				// OWNER_EXPEND_UPDATE broadcast sent on success.
				@Override
				public void onRemove(final long id) {
					CustomDialog.Builder builder = new CustomDialog.Builder(
							PaymentExpendActivity.this);
					builder.setTitle(R.string.prompt);
					builder.setMessage(R.string.item_delete_prompt);
					builder.setPositiveButton(R.string.confirm);
					builder.setNegativeButton(R.string.cancel);
					builder.setButtonClickListener(new CustomDialog.OnListener() {

						@Override
						public void confirm(CustomDialog dialog) {
							Map<String, String> param = new HashMap<String, String>();
							param.put("id", "" + id);
							HttpTask task = new HttpTask(PaymentExpendActivity.this, REMOVE_OWNER_EXPEND);
							task.setTaskHandler(PaymentExpendActivity.this);
							task.setClientToken(UserUtil.getToken(PaymentExpendActivity.this));
							task.setClientRole("simple");
							task.execute(UrlUtil.OWNER_EXPEND_REMOVE_URL, param);
							dialog.dismiss();
						}

						@Override
						public void cancel(CustomDialog dialog) {
							dialog.dismiss();
						}

					});
					builder.create().show();
				}
			});
			ownerExpendList.setAdapter(ownerExpendAdapter);
			// The offset equals the rows received, so the next page continues from there.
			indexOwnerExpend = ownerExpends.size();
			if (ownerExpends.size() < numOwnerExpend) {
				ownerExpendList.noHaveMore();
			} else {
				ownerExpendList.haveMore();
			}
			if (stallsOwner == null) {
				ownerEdit.setText(R.string.all_owner);
			} else {
				ownerEdit.setText(stallsOwner.getNickName());
			}
			if (ownerExpendType == null) {
				ownerExpendItemEdit.setText(R.string.all_item);
			} else {
				ownerExpendItemEdit.setText(ownerExpendType.getName());
			}
			changeOwnerExpendType = ownerExpendType;
			changeStallsOwner = stallsOwner;
			ownerExpendTimeStart.setText(startTimeOwnerExpendValue);
			ownerExpendTimeEnd.setText(endTimeOwnerExpendValue);	
			tranNumEdit.setText(trainNum);
		} else if (code == 201) {
			restartLogin();
		} 
	}

	//删除店主支出
	private void removeOwnerExpendSuccess(String result) {
		// On 200 this broadcasts OWNER_EXPEND_UPDATE, which this activity's own receiver turns
		// into a first-page reload; 202 shows the not_sell_train toast, 201 forces a new login and
		// any other code does nothing.
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.OWNER_EXPEND_UPDATE);
			sendBroadcast(intent);
		} else if (code == 201) {
			restartLogin();
		} else if (code == 202) {
			showToast(R.string.not_sell_train);
		}
	}

	//删除店铺支出
	private void removeStallsExpendSuccess(String result) {
		// On 200 this broadcasts OTHER_PAYMENT_UPDATE so the receiver reloads the stall expense
		// list; there is no 202 case here.
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.OTHER_PAYMENT_UPDATE);
			sendBroadcast(intent);
		} else if (code == 201) {
			restartLogin();
		}
	}

	//店主支出类型
	private void initOwnerExpendTypeSuccess(String result) {
		// Caches the owner expense types and opens the chooser right away, since this fetch was
		// started by a click on the type field.
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			ownerExpendTypes = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<OwnerExpendType>>(){}.getType());
			changeOwnerExpendTypes();
		} else if (code == 201) {
			restartLogin();
		}
	}

	//店铺支出类型
	private void initOtherPaymentTypeSuccess(String result) {
		// Caches the stall expense types and opens the chooser at once; on failure the cache stays
		// null and the next click fetches again.
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			otherPaymentTypes = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<OtherPaymentType>>(){}.getType());
			changeOtherPaymentTypes();
		} else if (code == 201) {
			restartLogin();
		}
	}
	
	//广播
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		// Each action reloads only its own section with a first-page request; because
		// initStallExpend and initOwnerExpend promote the pending filters, a reload also applies
		// any unsearched choices on screen at that moment.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastUtil.OTHER_PAYMENT_UPDATE)) {
				initStallExpend();
			}
			if (intent.getAction().equals(BroadcastUtil.OWNER_EXPEND_UPDATE)) {
				initOwnerExpend();
			}	
			if (intent.getAction().equals(BroadcastUtil.OWNER_PAYMENT_UPDATE)) {
				initOwnerPayment();
			}		
			if (intent.getAction().equals(BroadcastUtil.SUPPLIER_UPDATE)) {
				initSuppliersPayment();
			}				
		}
	};
}
