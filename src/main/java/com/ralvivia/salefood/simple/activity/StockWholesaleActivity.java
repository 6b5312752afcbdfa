/*
 * Android screen that fetches stock rows from the server and shows them as a table filtered by
 * owner and by name text, with a totals row at the end. onCreate wires the views and calls
 * initData, which runs an HttpTask whose result comes back through taskSuccessful to loadSuccess;
 * that method parses the JSON and draws the table with updateVegetableList. The owner list is
 * fetched only on the first tap of the owner area, and the choice dialog opens once it arrives. A
 * STOCK_WHOLESALE_UPDATE broadcast triggers a full reload. Printing reuses the filter values saved
 * by the last redraw.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceOwnerAdapter;
import com.ralvivia.salefood.simple.model.SerializableWVMap;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.StockVegetables;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.PtruncatedScreenUtil;
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class StockWholesaleActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {

	/**
	 * Task ids given to each HttpTask and handed back to taskStart, taskSuccessful and taskFailed,
	 * which switch on them to choose the handler.
	 */
	private static final int LOADING = 0;
	private static final int LOADING_STALLS_OWNER = 1;

	/**
	 * On the stock update broadcast it refetches the whole list, so the table is redrawn with the
	 * current owner and search text.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals(BroadcastUtil.STOCK_WHOLESALE_UPDATE)) {
				initData();
			}
		}
	};

	private EditText vegetableName;
	private TextView ownerEdit;
	private TableLayout vegetablesList;

	/**
	 * Null until the owner request succeeds; after that it holds an extra "all owners" entry with
	 * id 0 at index 0, and later taps reuse it without refetching.
	 */
	private List<StallsOwner> stallsOwners;

	/**
	 * Null until the first successful stock load; the text watcher, the owner choice and the print
	 * action all check it before using it.
	 */
	private List<StockVegetables> stockVegetables;

	/**
	 * Owner picked in the dialog; 0, the default and the id of the "all owners" entry, means no
	 * owner filter.
	 */
	private long currOwnerId;

	/**
	 * Copies of the owner and text last used to draw the table, so the print action prints the
	 * rows on screen rather than whatever was typed since.
	 */
	private long currOwnerIdValue;
	private String searchStrValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_wholesale);

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.stock_title);
		findViewById(R.id.back_bn).setOnClickListener(this);

		Button printBn = (Button) findViewById(R.id.right_bn_one);
		printBn.setText(R.string.wholesale_print_bn);
		printBn.setOnClickListener(this);

		Button bangdanBn = (Button) findViewById(R.id.right_bn_three);
		bangdanBn.setText(R.string.stock_wholesale_select);
		bangdanBn.setOnClickListener(this);

		vegetableName = (EditText) findViewById(R.id.vegetable_name);
		// Each keystroke redraws the table from the cached list with no network call; before the
		// first load there is nothing to filter.
		vegetableName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (stockVegetables != null) {
					updateVegetableList(currOwnerId);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		findViewById(R.id.owner_layout).setOnClickListener(this);
		ownerEdit = (TextView) findViewById(R.id.owner_edit);
		ownerEdit.setText(R.string.all_owner);

		((Button) findViewById(R.id.wholesale_add)).setOnClickListener(this);
		((Button) findViewById(R.id.wholesale_fast_add))
				.setOnClickListener(this);

		vegetablesList = (TableLayout) findViewById(R.id.vegetables_list);

		initData();

		// Registered for the activity's lifetime and matched by unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);

		this.registerReceiver(myReceiver, filter);

	}

	private void initData() {
		HttpTask tasks = new HttpTask(this, LOADING);
		tasks.setTaskHandler(this);
		tasks.setClientToken(UserUtil.getToken(this));
		tasks.setClientRole("simple");
		tasks.execute(UrlUtil.FIND_STOCK_VEGETABLES_URL);
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_bn:
			finish();
			break;
		// The first tap fetches owners and initStallsOwnerSuccess opens the dialog; later taps
		// open it straight away.
		case R.id.owner_layout:
			if (stallsOwners == null) {
				loadStallsOwner();
			} else {
				choiceStallsOwner();
			}
			break;
		case R.id.right_bn_one:
			// stockVegetables is only set in loadSuccess just before updateVegetableList runs, so
			// once it is non-null searchStrValue has been set too.
			if (stockVegetables == null) {
				break;
			}
			// Same rule as updateVegetableList with the saved values; for example, with owner id 5
			// and text "cab", only rows of owner 5 whose name contains "cab" are printed.
			List<StockVegetables> printVege = new ArrayList<StockVegetables>();
			for (int i = 0; i < stockVegetables.size(); i++) {
				StockVegetables sv = stockVegetables.get(i);
				if (currOwnerIdValue == 0
						|| sv.getStallsOwnerId() == currOwnerIdValue) {
					if (sv.getVegetablesName().contains(searchStrValue)) {
						printVege.add(sv);
					}
				}
			}
			// An interrupt is only logged, and the click handler returns normally.
			try {
				Request.printStock(this, printVege);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		case R.id.right_bn_three:
			Intent bangdanI = new Intent();
			bangdanI.setClass(StockWholesaleActivity.this,
					StockWholesaleListActivity.class);
			startActivity(bangdanI);
			break;
		case R.id.wholesale_add:
			Intent intent = new Intent();
			// The add screen gets an empty map wrapped in a SerializableWVMap under the
			// "vegetables" extra.
			LinkedHashMap<Long, WholesaleVegetables> map = new LinkedHashMap<Long, WholesaleVegetables>();
			SerializableWVMap bean = new SerializableWVMap();
			bean.setMap(map);
			intent.putExtra("vegetables", bean);
			intent.setClass(StockWholesaleActivity.this,
					WholesaleAddActivity.class);
			startActivity(intent);
			break;
		case R.id.wholesale_fast_add:
			Intent addIntent = new Intent();
			addIntent.setClass(StockWholesaleActivity.this,
					WholesaleAddsSimpleActivity.class);
			startActivity(addIntent);
			break;
		default:
			break;
		}
	}

	private void loadStallsOwner() {
		HttpTask tasks = new HttpTask(this, LOADING_STALLS_OWNER);
		tasks.setTaskHandler(this);
		tasks.setClientToken(UserUtil.getToken(this));
		tasks.setClientRole("simple");
		tasks.execute(UrlUtil.FIND_STALLS_OWNER_URL);
	}

	/**
	 * The search callback keeps owners whose nickname contains the typed text and swaps in a new
	 * adapter; an empty string matches every owner, because contains("") is true.
	 */
	private void choiceStallsOwner() {
		final CustomListDialog deleteDialog = new CustomListDialog(this);
		deleteDialog.setRightHide();
		deleteDialog.searchHint(R.string.search_stalls_owner);
		deleteDialog.setAdapter(new ChoiceOwnerAdapter(this, stallsOwners));
		deleteDialog.setDialogListener(new CustomListDialog.DialogListener() {

			@Override
			public void searchChange(CustomListDialog deleteDialog,
					String searchStr) {
				List<StallsOwner> stalls = new ArrayList<StallsOwner>();
				for (int i = 0; i < stallsOwners.size(); i++) {
					if (stallsOwners.get(i).getNickName().contains(searchStr)) {
						stalls.add(stallsOwners.get(i));
					}
				}
				deleteDialog
						.setAdapter(new ChoiceOwnerAdapter(
								StockWholesaleActivity.this, stalls));
			}

			@Override
			public void onItemClick(CustomListDialog deleteDialog, Object item) {
				// Picking the "all owners" entry sets the id to 0, which clears the owner filter;
				// the table is only redrawn if stock has already loaded.
				StallsOwner selete = (StallsOwner) item;
				currOwnerId = selete.getId();
				ownerEdit.setText(PtruncatedScreenUtil.strcut(
						selete.getNickName(), 8));
				if (stockVegetables != null) {
					updateVegetableList(currOwnerId);
				}
				deleteDialog.dismiss();
			}

			@Override
			public void onRightClick(CustomListDialog deleteDialog) {

			}
		});
		deleteDialog.show();
	}

	/**
	 * Clears the table, adds one row for each item whose owner matches (or ownId is 0) and whose
	 * name contains the current text, then appends the totals row. An empty search text matches
	 * every name.
	 */
	private void updateVegetableList(long ownId) {
		vegetablesList.removeAllViews();
		String searchStr = vegetableName.getText().toString();
		// Saved so the print action applies exactly this filter.
		currOwnerIdValue = ownId;
		searchStrValue = searchStr;
		LayoutInflater inflater = getLayoutInflater();

		// Totals cover only the rows shown; for example, two matching rows with before counts 3
		// and 4 give a before total of 7.
		int beforeTotal = 0;
		int newTotal = 0;
		int sellTotal = 0;
		int surTotal = 0;

		for (int i = 0; i < stockVegetables.size(); i++) {
			StockVegetables sv = stockVegetables.get(i);
			if (ownId == 0 || sv.getStallsOwnerId() == ownId) {
				if (sv.getVegetablesName().contains(searchStr)) {
					View stockInfo = inflater.inflate(
							R.layout.sell_stock_info_item, null);
					TextView vegetableName = (TextView) stockInfo
							.findViewById(R.id.vegetable_name);
					TextView ownerCar = (TextView) stockInfo
							.findViewById(R.id.owner_car);
					TextView yesterdayRemaining = (TextView) stockInfo
							.findViewById(R.id.yesterday_remaining);
					TextView newNumbers = (TextView) stockInfo
							.findViewById(R.id.new_numbers);
					TextView todaySales = (TextView) stockInfo
							.findViewById(R.id.today_sales);
					TextView todayRemaining = (TextView) stockInfo
							.findViewById(R.id.today_remaining);

					vegetableName.setText(sv.getVegetablesName());
					ownerCar.setText(sv.getStallsOwnerName());
					yesterdayRemaining.setText("" + sv.getBeforeNumber());
					newNumbers.setText("" + sv.getNewNumber());
					todaySales.setText("" + sv.getSellNumber());
					todayRemaining.setText("" + sv.getSurplusNumber());
					vegetablesList.addView(stockInfo);

					beforeTotal = beforeTotal + sv.getBeforeNumber();
					newTotal = newTotal + sv.getNewNumber();
					sellTotal = sellTotal + sv.getSellNumber();
					surTotal = surTotal + sv.getSurplusNumber();

					sv.getCost();
				}
			}
		}

		// The totals row is added after the loop, so it is always the last child, showing zeros
		// when no rows match.
		View totalInfo = inflater
				.inflate(R.layout.sell_stock_info_bottom, null);

		TextView totalBeforeNumber = (TextView) totalInfo
				.findViewById(R.id.total_yesterday_remaining);
		TextView totalNewNumber = (TextView) totalInfo
				.findViewById(R.id.total_new_numbers);
		TextView totalSellNumber = (TextView) totalInfo
				.findViewById(R.id.total_today_sales);
		TextView totalSurNumber = (TextView) totalInfo
				.findViewById(R.id.total_today_remaining);

		totalBeforeNumber.setText("" + beforeTotal);
		totalNewNumber.setText("" + newTotal);
		totalSellNumber.setText("" + sellTotal);
		totalSurNumber.setText("" + surTotal);
		vegetablesList.addView(totalInfo);
	}

	@Override
	public void taskStart(int taskIndentify) {
		switch (taskIndentify) {
		case LOADING:
			showLoadingDialog(R.string.loading);
			break;
		case LOADING_STALLS_OWNER:
			showLoadingDialog(R.string.loading);
			break;
		default:
			break;
		}
	}

	@Override
	public void taskSuccessful(String json, int taskIndentify) {
		// Each success handler hides the loading dialog itself before parsing.
		switch (taskIndentify) {
		case LOADING:
			loadSuccess(json);
			break;
		case LOADING_STALLS_OWNER:
			initStallsOwnerSuccess(json);
			break;
		default:
			break;
		}
	}

	@Override
	public void taskFailed(int taskIndentify) {
		// Both ids only hide the dialog and show a network error; cached lists keep their earlier
		// values, so tapping the owner area again retries the owner fetch.
		switch (taskIndentify) {
		case LOADING:
			showToast(R.string.net_err);
			hideLoadingDialog();
			break;
		case LOADING_STALLS_OWNER:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		default:
			break;
		}
	}

	/**
	 * The reply must be an object with an integer "code": 200 means "data" holds the array, 201
	 * calls restartLogin, and any other code leaves the cached list and the table as they were.
	 */
	private void loadSuccess(String json) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject object = parser.parse(json).getAsJsonObject();
		int code = object.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			stockVegetables = gson.fromJson(object.get("data").getAsJsonArray(),
					new TypeToken<List<StockVegetables>>() {
					}.getType());
			// A fresh load keeps the owner chosen earlier, matching the owner label and
			// currOwnerId.
			updateVegetableList(currOwnerId);
		} else if (code == 201) {
			restartLogin();
		}
	}

	private void initStallsOwnerSuccess(String json) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject object = parser.parse(json).getAsJsonObject();
		int code = object.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			stallsOwners = gson.fromJson(object.get("data").getAsJsonArray(),
					new TypeToken<List<StallsOwner>>() {
					}.getType());
			// A made-up "all owners" entry with id 0 is put first to match the no-filter value of
			// currOwnerId, and the dialog opens at once because a tap led here.
			StallsOwner owner = new StallsOwner();
			owner.setId(0L);
			owner.setNickName(this.getText(R.string.all_owner).toString());
			stallsOwners.add(0, owner);
			choiceStallsOwner();
		} else if (code == 201) {
			restartLogin();
		}
	}

}
