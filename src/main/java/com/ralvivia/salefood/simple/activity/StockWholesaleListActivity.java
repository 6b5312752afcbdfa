/*
 * Shows stock wholesale records in three tabs: pending confirmation, saved and reserved. The
 * pending list is paged by the server using a customer name, a start and end date, an offset and a
 * page size. The saved and reserved lists are fetched whole and filtered on the device by customer
 * name. Each request is an HttpTask tagged with one of the task-type constants, and the
 * HttpTaskHandler callbacks below use that tag to pick the matching handler. A broadcast receiver
 * reloads the lists when other screens report changes.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.StockWholesaleConfirmAdapter;
import com.ralvivia.salefood.simple.adapter.StockWholesaleSaveAdapter;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.ToolBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进货批发列表
 */
public class StockWholesaleListActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
	/**
	 * 初始化待确认
	 */
	private static final int INIT_CONFIRM = 1;
	/**
	 * 初始化暂存
	 */
	private static final int INIT_SAVE = 2;
	/**
	 * 加载待确认
	 */
	private static final int LOADING_CONFIRM = 3;
	/**
	 * 初始化预留
	 */
	private static final int INIT_RESERVE = 4;
	/**
	 * 工具栏
	 */
	private ToolBarView toolBar;
	/**
	 * 搜索
	 */
	private EditText confirmSearch, saveSearch, reserveSearch;
	/**
	 * 开始时间
	 */
	private TextView timeStart;
	/**
	 * 结束时间
	 */
	private TextView timeEnd;
	/**
	 * 搜索结果
	 */
	private CustomListView confirmList, saveList, reserveList;
	/**
	 * 搜索结果内容
	 */
	private View confirmContent, saveContent, reserveContent;
	/**
	 * 待确认、预留、暂存进货批发数据
	 */
	private List<StockWholesale> confirmWholesales, reserveWholesales, saveWholesales;
	/**
	 * 一页显示数量
	 */
	private int num = 20;
	/**
	 * 当前待确认位置
	 */
	private int index = 0;
	/**
	 * 当前暂存位置
	 */
	private int indexSave = 0;
	/**
	 * 进货批发待确认适配器
	 */
	private StockWholesaleConfirmAdapter confirmAdapter;
	/**
	 * 进货批发暂存、预留适配器
	 */
	private StockWholesaleSaveAdapter saveAdapter, reserveAdapter;

	/**
	 * Every widget and listener is set up before the first requests are sent, and the date fields
	 * are filled before confirmData runs because it reads their text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_wholesale_list);
		toolBar = (ToolBarView) findViewById(R.id.tool_bar);
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.stock_wholesale_list_title);
		timeStart = (TextView) findViewById(R.id.time_start);
		timeEnd = (TextView) findViewById(R.id.time_end);
		timeStart.setOnClickListener(this);
		timeEnd.setOnClickListener(this);
		confirmContent = findViewById(R.id.confirm_content);
		saveContent = findViewById(R.id.save_content);
		reserveContent = findViewById(R.id.reserve_content);
		saveSearch = (EditText) findViewById(R.id.save_search);
		confirmSearch = (EditText) findViewById(R.id.confirm_search);
		reserveSearch = (EditText) findViewById(R.id.reserve_search);
		// Reserved and saved searches filter the already-fetched list on each keystroke; the
		// pending search box has no watcher and is only applied by the search button or by
		// load-more.
		reserveSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateReserveList(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		saveSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSaveList(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		TextView searchButton = (TextView) findViewById(R.id.search_bn);
		TextView clearButton = (TextView) findViewById(R.id.clear_bn);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		confirmList = (CustomListView) findViewById(R.id.confirm_list);
		saveList = (CustomListView) findViewById(R.id.save_list);
		// Saved and reserved lists are not paged, so their load-more footer is hidden and only the
		// pending list gets an OnLoadListener.
		saveList.setMoreViewVisible(View.GONE);
		reserveList = (CustomListView) findViewById(R.id.reserve_list);
		reserveList.setMoreViewVisible(View.GONE);
		confirmList.setonLoadListener(new CustomListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadConfirm();
			}
		});
		confirmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position counts header views, so the header count is subtracted to
				// index into the adapter. A wesay of 0 opens the full info screen, and any other
				// value opens the simple one.
				StockWholesale stockWholesale = (StockWholesale) confirmAdapter.getItem(position - confirmList.getHeaderViewsCount());
				if (stockWholesale.getWesay() == 0) {
					Intent mIntent = new Intent();
					mIntent.putExtra("stockwholesleId", stockWholesale.getId());
					mIntent.setClass(StockWholesaleListActivity.this, StockWholesaleInfoActivity.class);
					StockWholesaleListActivity.this.startActivity(mIntent);
				} else {
					Intent mIntent = new Intent();
					mIntent.putExtra("stockwholesleId", stockWholesale.getId());
					mIntent.setClass(StockWholesaleListActivity.this, StockWholesaleSimpleInfoActivity.class);
					StockWholesaleListActivity.this.startActivity(mIntent);
				}
			}
		});
		confirmList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh requests the first page (offset 0) with no customer-name filter.
				confirmData("", 0);
			}
		});
		saveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes into the current saveAdapter, which holds the filtered
				// list, so a tap opens the record shown on screen.
				StockWholesale stockWholesale = (StockWholesale) saveAdapter.getItem(position - saveList.getHeaderViewsCount());
				if (stockWholesale.getWesay() == 0) {
					Intent mIntent = new Intent();
					mIntent.putExtra("stockwholesleId", stockWholesale.getId());
					mIntent.setClass(StockWholesaleListActivity.this, StockWholesaleSaveAddActivity.class);
					StockWholesaleListActivity.this.startActivity(mIntent);
				} else {
					Intent mIntent = new Intent();
					mIntent.putExtra("stockwholesleId", stockWholesale.getId());
					mIntent.setClass(StockWholesaleListActivity.this, StockWholesaleSaveAddSimpleActivity.class);
					StockWholesaleListActivity.this.startActivity(mIntent);
				}
			}
		});
		saveList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initSave();
			}
		});
		reserveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StockWholesale stockWholesale = (StockWholesale) reserveAdapter.getItem(position - reserveList.getHeaderViewsCount());
				if (stockWholesale.getWesay() == 0) {
					Intent mIntent = new Intent();
					mIntent.putExtra("stockwholesleId", stockWholesale.getId());
					mIntent.setClass(StockWholesaleListActivity.this, StockWholesaleReserveAddActivity.class);
					StockWholesaleListActivity.this.startActivity(mIntent);
				} else {
					Intent mIntent = new Intent();
					mIntent.putExtra("stockwholesleId", stockWholesale.getId());
					mIntent.setClass(StockWholesaleListActivity.this, StockWholesaleReserveAddSimpleActivity.class);
					StockWholesaleListActivity.this.startActivity(mIntent);
				}
			}
		});
		reserveList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initReserve();
			}
		});
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
		intentFilter.addAction(BroadcastUtil.NOW_ARREARS_UPDATE);
		// Registered here and unregistered in onDestroy; both action strings are handled in
		// myReceiver.
		registerReceiver(myReceiver, intentFilter);
		// 标题
		String[] items = getResources().getStringArray(R.array.sell_wholesale_list_item);
		toolBar.addItem(items);
		// Positions 0, 1 and 2 show the pending, saved and reserved content respectively and hide
		// the other two.
		toolBar.setOnChangedListener(new ToolBarView.OnChangedListener() {
			@Override
			public void onChanged(int position) {
				if (position == 0) {
					confirmContent.setVisibility(View.VISIBLE);
					saveContent.setVisibility(View.GONE);
					reserveContent.setVisibility(View.GONE);
				} else if (position == 1) {
					confirmContent.setVisibility(View.GONE);
					saveContent.setVisibility(View.VISIBLE);
					reserveContent.setVisibility(View.GONE);
				} else if (position == 2) {
					confirmContent.setVisibility(View.GONE);
					saveContent.setVisibility(View.GONE);
					reserveContent.setVisibility(View.VISIBLE);
				}
			}
		});
		toolBar.setCurrentItem(0);
		// 初始化时间
		timeStart
				.setText(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(StockWholesaleListActivity.this).getStalls().get(0)).getSettleTime()));
		timeEnd.setText(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(StockWholesaleListActivity.this).getStalls().get(0)).getSettleTime()));
		// Three requests go out together; each shows the loading dialog in taskStart and hides it
		// in its own success or failure handling.
		confirmData("", 0);
		initSave();
		initReserve();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * 刷新预留列表
	 * 
	 * @param search
	 *            搜索关键字
	 */
	private void updateReserveList(String search) {
		// Null until the first reserved fetch succeeds, so typing before then changes nothing.
		if (reserveWholesales == null) {
			return;
		}
		List<StockWholesale> stockWholesales = new ArrayList<StockWholesale>();
		for (int i = 0; i < reserveWholesales.size(); i++) {
			// A case-sensitive substring match; an empty search matches every record.
			if (reserveWholesales.get(i).getStallsCustomerName().contains(search)) {
				stockWholesales.add(reserveWholesales.get(i));
			}
		}
		// A fresh adapter is built on every filter, and the click listener reads reserveAdapter,
		// so the adapter must always be the one the list shows.
		reserveAdapter = new StockWholesaleSaveAdapter(this, stockWholesales);
		reserveList.setAdapter(reserveAdapter);
	}

	/**
	 * 刷新暂存列表
	 * 
	 * @param search
	 *            搜索关键字
	 */
	private void updateSaveList(String search) {
		if (saveWholesales == null) {
			return;
		}
		List<StockWholesale> stockWholesales = new ArrayList<StockWholesale>();
		for (int i = 0; i < saveWholesales.size(); i++) {
			if (saveWholesales.get(i).getStallsCustomerName().contains(search)) {
				stockWholesales.add(saveWholesales.get(i));
			}
		}
		saveAdapter = new StockWholesaleSaveAdapter(this, stockWholesales);
		saveList.setAdapter(saveAdapter);
	}

	/**
	 * 加载待确认
	 * 
	 * @param customerName
	 *            客户名称搜索条件
	 * @param index1
	 *            下标
	 */
	private void confirmData(String customerName, int index1) {
		// The offset and page size set the window; for example index1 0 with num 20 asks for the
		// first 20 rows. The dates are sent exactly as shown in the two text views.
		Map<String, String> params = new HashMap<String, String>();
		params.put("salespersonId", "0");
		params.put("customerName", customerName);
		params.put("startTime", timeStart.getText().toString());
		params.put("endTime", timeEnd.getText().toString());
		params.put("index", index1 + "");
		params.put("num", num + "");
		// INIT_CONFIRM routes the reply to initConfirmSuccessful, which replaces the whole pending
		// list.
		HttpTask httpTask = new HttpTask(StockWholesaleListActivity.this, INIT_CONFIRM);
		httpTask.setTaskHandler(StockWholesaleListActivity.this);
		httpTask.setClientToken(UserUtil.getToken(StockWholesaleListActivity.this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.SEARCH_CONFIRM_STOCK_WHOLESALE_LIST_URL, params);
	}

	/**
	 * 加载暂存
	 */
	private void initSave() {
		// No parameters are sent, so the date range and search text do not narrow the saved list
		// on the server.
		HttpTask httpTask = new HttpTask(StockWholesaleListActivity.this, INIT_SAVE);
		httpTask.setTaskHandler(StockWholesaleListActivity.this);
		httpTask.setClientToken(UserUtil.getToken(StockWholesaleListActivity.this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.SEARCH_SAVE_STOCK_WHOLESALE_LIST_URL);
	}

	/**
	 * 加载预留
	 */
	private void initReserve() {
		HttpTask httpTask = new HttpTask(StockWholesaleListActivity.this, INIT_RESERVE);
		httpTask.setTaskHandler(StockWholesaleListActivity.this);
		httpTask.setClientToken(UserUtil.getToken(StockWholesaleListActivity.this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.SEARCH_RESERVE_STOCK_WHOLESALE_LIST_URL);
	}

	/**
	 * 加载更多待确认
	 */
	private void loadConfirm() {
		// Unlike a refresh, load-more keeps the text in the pending search box and uses index as
		// the offset; after a first page of 20, index is 20 and the next 20 rows are requested.
		Map<String, String> params = new HashMap<String, String>();
		params.put("salespersonId", "0");
		params.put("customerName", confirmSearch.getText().toString());
		params.put("startTime", timeStart.getText().toString());
		params.put("endTime", timeEnd.getText().toString());
		params.put("index", index + "");
		params.put("num", num + "");
		HttpTask httpTask = new HttpTask(StockWholesaleListActivity.this, LOADING_CONFIRM);
		httpTask.setTaskHandler(StockWholesaleListActivity.this);
		httpTask.setClientToken(UserUtil.getToken(StockWholesaleListActivity.this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.SEARCH_CONFIRM_STOCK_WHOLESALE_LIST_URL, params);
	}

	/**
	 * 广播
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both checks run independently: a wholesale update reloads all three lists, while an
			// arrears update reloads only the pending list.
			if (intent.getAction().equals(BroadcastUtil.STOCK_WHOLESALE_UPDATE)) {
				confirmData("", 0);
				initSave();
				initReserve();
			}
			if (intent.getAction().equals(BroadcastUtil.NOW_ARREARS_UPDATE)) {
				confirmData("", 0);
			}
		}
	};

	/**
	 * 初始化待确认成功
	 */
	private void initConfirmSuccessful(String result) {
		// The dialog and refresh header are cleared before parsing, so they end whatever code the
		// server returns.
		hideLoadingDialog();
		confirmList.onRefreshComplete();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		// Code 200 carries the list in "data" and 201 sends the user to log in again; any other
		// code leaves the previous list on screen.
		int responseCode = jsonObject.get("code").getAsInt();
		if (responseCode == 200) {
			Gson gson = new Gson();
			confirmWholesales = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<StockWholesale>>() {
			}.getType());
			confirmAdapter = new StockWholesaleConfirmAdapter(this, confirmWholesales);
			confirmList.setAdapter(confirmAdapter);
			// The offset restarts at the size of this first page. With num 20, a page of 12 rows
			// hides load-more, while a page of exactly 20 keeps it, and the next load then returns
			// fewer and hides it.
			index = confirmWholesales.size();
			if (confirmWholesales.size() < num) {
				confirmList.noHaveMore();
			} else {
				confirmList.haveMore();
			}
		} else {
			if (responseCode == 201) {
				restartLogin();
			}
		}
	}

	/**
	 * 初始化暂存成功
	 */
	private void initSaveSuccessful(String result) {
		hideLoadingDialog();
		saveList.onRefreshComplete();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int responseCode = jsonObject.get("code").getAsInt();
		if (responseCode == 200) {
			Gson gson = new Gson();
			saveWholesales = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<StockWholesale>>() {
			}.getType());
			// Shows the unfiltered list; any text already in the saved search box is applied again
			// only on its next edit.
			updateSaveList("");
		} else {
			if (responseCode == 201) {
				restartLogin();
			}
		}
	}

	/**
	 * 初始化预留成功
	 */
	private void initReserveSuccessful(String result) {
		hideLoadingDialog();
		reserveList.onRefreshComplete();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int responseCode = jsonObject.get("code").getAsInt();
		if (responseCode == 200) {
			Gson gson = new Gson();
			reserveWholesales = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<StockWholesale>>() {
			}.getType());
			// As with the saved list, the full reserved list is shown until the reserved search
			// box is edited.
			updateReserveList("");
		} else {
			if (responseCode == 201) {
				restartLogin();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The search and clear buttons act only on the pending list; clear also resets both dates
		// to the settle-time default and empties the pending search box.
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.search_bn:
			confirmData(confirmSearch.getText().toString(), 0);
			break;
		case R.id.clear_bn:
			timeStart.setText(
					TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(StockWholesaleListActivity.this).getStalls().get(0)).getSettleTime()));
			timeEnd.setText(
					TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(StockWholesaleListActivity.this).getStalls().get(0)).getSettleTime()));
			confirmSearch.setText("");
			confirmData("", 0);
			break;
		case R.id.time_start:
			// The picker opens at the current date, not at the date already shown in the field.
			final Calendar c1 = Calendar.getInstance();
			android.app.DatePickerDialog pickerDialog1 = new android.app.DatePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
					new android.app.DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
							// DatePicker months are zero-based, hence the +1; no zero padding is
							// added, so month 2 and day 5 give "-3-5" after the year.
							timeStart.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
						}
					}, c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DAY_OF_MONTH));
			pickerDialog1.show();
			break;
		case R.id.time_end:
			final Calendar c2 = Calendar.getInstance();
			android.app.DatePickerDialog pickerDialog2 = new android.app.DatePickerDialog(StockWholesaleListActivity.this,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new android.app.DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
							// Only the text changes here; the new date is sent with the next
							// search, refresh or load-more.
							timeEnd.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
						}
					}, c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH));
			pickerDialog2.show();
			break;
		}
	}

	@Override
	public void taskStart(int taskType) {
		// LOADING_CONFIRM shows no dialog, because the list's own load-more footer indicates
		// progress.
		switch (taskType) {
		case INIT_CONFIRM:
			showLoadingDialog(R.string.loading);
			break;
		case INIT_SAVE:
			showLoadingDialog(R.string.loading);
			break;
		case INIT_RESERVE:
			showLoadingDialog(R.string.loading);
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int taskType) {
		switch (taskType) {
		case INIT_CONFIRM:
			initConfirmSuccessful(result);
			break;
		case INIT_SAVE:
			initSaveSuccessful(result);
			break;
		case INIT_RESERVE:
			initReserveSuccessful(result);
			break;
		case LOADING_CONFIRM:
			loadingConfirmSuccess(result);
			break;
		}
	}

	/**
	 * 加载更多待确认成功
	 * 
	 * @param result
	 *            服务器数据
	 */
	private void loadingConfirmSuccess(String result) {
		// Appends to confirmWholesales and notifies the existing confirmAdapter, so it relies on a
		// first page having loaded. For example, index 20 plus 20 new rows gives 40 with more
		// available, while 7 new rows gives 27 and ends paging.
		confirmList.onLoadComplete();
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		int responseCode = jsonObject.get("code").getAsInt();
		if (responseCode == 200) {
			Gson gson = new Gson();
			List<StockWholesale> news = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<StockWholesale>>() {
			}.getType());
			confirmWholesales.addAll(news);
			confirmAdapter.notifyDataSetChanged();
			index = index + news.size();
			if (news.size() < num) {
				confirmList.noHaveMore();
			} else {
				confirmList.haveMore();
			}
		} else if (responseCode == 201) {
			restartLogin();
		}
	}

	@Override
	public void taskFailed(int taskType) {
		// Each failure stops the dialog or list indicator its request started and shows a network
		// error toast; the lists keep their previous contents.
		switch (taskType) {
		case INIT_CONFIRM:
			hideLoadingDialog();
			confirmList.onRefreshComplete();
			showToast(R.string.net_err);
			break;
		case INIT_SAVE:
			hideLoadingDialog();
			saveList.onRefreshComplete();
			showToast(R.string.net_err);
			break;
		case INIT_RESERVE:
			hideLoadingDialog();
			reserveList.onRefreshComplete();
			showToast(R.string.net_err);
			break;
		case LOADING_CONFIRM:
			confirmList.onLoadComplete();
			showToast(R.string.net_err);
			break;
		}
	}

}
