/*
 * Shows a stall's fruit and vegetable list from the server and filters it on the device by name
 * search and by chosen stall owner. initVegetables fetches the whole list, and taskSuccessful
 * routes the reply to initVegetablesSuccess. That method stores the list in vegetables and calls
 * initStallsVegetables to build the filtered adapter. The owner list is fetched on the first tap
 * of the owner selector, cached in stallsOwners and offered through a searchable dialog. A
 * VEGETABLES_UPDATE broadcast, which the add screen sends after a successful save, starts a fresh
 * fetch so the list reloads.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceOwnerAdapter;
import com.ralvivia.salefood.simple.adapter.StallsVegetablesAdapter;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 摊户果蔬列表
 */
public class StallsVegetablesActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {

	// 摊主列表初始化
	private final static int INIT_OWNER = 0;
	// 果蔬初始化
	private final static int INIT_VEGETABLES = 1;

	// 添加果蔬
	private View addVegetableBn;
	// 选择摊户
	private TextView ownerSelect;
	/**
	 * Owner used to filter the list. The value -1 means no owner filter: onCreate sets it as the
	 * start value, and it is also the id of the all-owners entry added to the owner list.
	 */
	private long ownerId;
	// 果蔬名称
	private EditText vegetableSearch;
	// 果蔬列表
	private CustomListView stallsVegetablesList;

	// 摊户
	private List<StallsOwner> stallsOwners;
	// 果蔬列表
	private List<Vegetables> vegetables;
	// 适配器
	private StallsVegetablesAdapter stallsVegetablesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ownerId = -1;
		setContentView(R.layout.activity_stalls_vegetables);
		findViewById(R.id.back_bn).setOnClickListener(this);
		addVegetableBn = findViewById(R.id.right_bn);
		addVegetableBn.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.stalls_vegetables);
		ownerSelect = (TextView) findViewById(R.id.owner_select);
		ownerSelect.setText(R.string.all_owner);
		ownerSelect.setOnClickListener(this);
		vegetableSearch = (EditText) findViewById(R.id.vegetable_search);
		stallsVegetablesList = (CustomListView) findViewById(R.id.stalls_vegetables_list);
		stallsVegetablesList.setMoreViewVisible(View.GONE);
		stallsVegetablesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(StallsVegetablesActivity.this,
						UpdateStallsVegetableActivity.class);
				// The clicked position counts the list's header rows, so the header count is
				// subtracted to index the adapter's items. The item is then passed as Serializable
				// to the edit screen.
				intent.putExtra("vegetables",
						(Serializable) stallsVegetablesAdapter.getItem(position
								- stallsVegetablesList.getHeaderViewsCount()));
				startActivity(intent);
			}
		});
		vegetableSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Filtering runs on every keystroke and rebuilds the adapter from the cached list.
				// Before the first fetch has finished it does nothing.
				initStallsVegetables();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		initVegetables();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BroadcastUtil.VEGETABLES_UPDATE);
		// Registered here and unregistered in onDestroy. The two calls must stay paired, because
		// unregistering a receiver that was never registered throws.
		registerReceiver(myReceiver, mFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastUtil.VEGETABLES_UPDATE)) {
				initVegetables();
			}
		}

	};

	/**
	 * 初始化果蔬
	 */
	private void initVegetables() {
		HttpTask task = new HttpTask(this, INIT_VEGETABLES);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_ALL_VEGETABLES_URL);
	}

	/**
	 * 初始化摊户
	 */
	private void initOwner() {
		HttpTask task = new HttpTask(this, INIT_OWNER);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_STALLS_OWNER_URL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.right_bn:
			Intent intent = new Intent();
			intent.setClass(this, StallsVegetablesAddActivity.class);
			startActivity(intent);
			break;
		case R.id.owner_select:
			// The first tap fetches the owners and opens the dialog from initOwnerSuccess. Later
			// taps reuse the cached list without a request.
			if (stallsOwners == null) {
				initOwner();
			} else {
				changeOwner();
			}
			break;
		}
	}

	private void initStallsVegetables() {
		// Returns until the first fetch has stored the list, so typing early has no effect until
		// the reply arrives.
		if (vegetables == null) {
			return;
		}
		String search = vegetableSearch.getText().toString();
		List<Vegetables> showVegetables = new ArrayList<Vegetables>();
		for (int i = 0; i < vegetables.size(); i++) {
			// An empty search string is contained in every name, so it keeps all items. Example:
			// with search "ab" and ownerId 5, only items whose name contains "ab" and whose stall
			// owner id is 5 are kept; with ownerId -1 the owner test is skipped.
			if (vegetables.get(i).getName().contains(search)) {
				if (ownerId != -1) {
					if (vegetables.get(i).getStallsOwnerId() == ownerId) {
						showVegetables.add(vegetables.get(i));
					}
				} else {
					showVegetables.add(vegetables.get(i));
				}
			}
		}
		// A new adapter is built on each call rather than updating the old one, which also
		// replaces the adapter that the item click listener reads.
		stallsVegetablesAdapter = new StallsVegetablesAdapter(
				StallsVegetablesActivity.this, showVegetables);
		stallsVegetablesList.setAdapter(stallsVegetablesAdapter);
	}

	/**
	 * 改变摊户
	 */
	private void changeOwner() {
		CustomListDialog dialog = new CustomListDialog(this);
		dialog.setRightHide();
		dialog.searchHint(R.string.search_owner);
		dialog.setAdapter(new ChoiceOwnerAdapter(this, stallsOwners));
		dialog.setDialogListener(new CustomListDialog.DialogListener() {

			@Override
			public void onRightClick(CustomListDialog dialog) {

			}

			@Override
			public void onItemClick(CustomListDialog dialog, Object value) {
				StallsOwner owner = (StallsOwner) value;
				// Picking the all-owners entry sets ownerId back to -1, which clears the owner
				// filter.
				ownerId = owner.getId();
				ownerSelect.setText(owner.getNickName());
				initStallsVegetables();
				dialog.dismiss();
			}

			@Override
			public void searchChange(CustomListDialog dialog, String search) {
				// Each search filters the full cached owner list, not the previous result, so
				// deleting characters brings entries back.
				List<StallsOwner> owners = new ArrayList<StallsOwner>();
				for (int i = 0; i < stallsOwners.size(); i++) {
					if (stallsOwners.get(i).getNickName().contains(search)) {
						owners.add(stallsOwners.get(i));
					}
				}
				dialog.setAdapter(new ChoiceOwnerAdapter(
						StallsVegetablesActivity.this, owners));
			}
		});
		dialog.show();
	}

	@Override
	public void taskStart(int taskId) {
		switch (taskId) {
		case INIT_OWNER:
			showLoadingDialog(R.string.loading);
			break;
		case INIT_VEGETABLES:
			showLoadingDialog(R.string.loading);
			break;
		}

	}

	@Override
	public void taskSuccessful(String json, int taskId) {
		switch (taskId) {
		case INIT_OWNER:
			initOwnerSuccess(json);
			break;
		case INIT_VEGETABLES:
			initVegetablesSuccess(json);
			break;
		}
	}

	@Override
	public void taskFailed(int taskId) {
		switch (taskId) {
		case INIT_OWNER:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case INIT_VEGETABLES:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}

	/**
	 * 初始化摊户成功
	 */
	private void initOwnerSuccess(String json) {
		hideLoadingDialog();
		JsonObject jsonObj = new JsonParser().parse(json).getAsJsonObject();
		int code = jsonObj.get("code").getAsInt();
		// On code 200 the data array holds the owners. Code 201 calls restartLogin, and any other
		// code leaves only the dialog hidden.
		if (code == 200) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<StallsOwner>>() {
			}.getType();
			JsonArray array = jsonObj.get("data").getAsJsonArray();
			stallsOwners = gson.fromJson(array, type);

			StallsOwner owner = new StallsOwner();
			owner.setId(-1L);
			owner.setNickName(getText(R.string.all_owner).toString());
			// The all-owners entry with id -1 is inserted at position 0 of each freshly parsed
			// list, so it heads the dialog and appears once per list.
			stallsOwners.add(0, owner);
			changeOwner();
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * 初始化果蔬成功
	 */
	private void initVegetablesSuccess(String json) {
		hideLoadingDialog();
		JsonObject jsonObj = new JsonParser().parse(json).getAsJsonObject();
		int code = jsonObj.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<Vegetables>>() {
			}.getType();
			JsonArray array = jsonObj.get("data").getAsJsonArray();
			// Replaces the cached list, so a refresh from the broadcast drops the earlier data.
			// The current search text and owner filter are then applied again to the new list.
			vegetables = gson.fromJson(array, type);

			initStallsVegetables();
		} else if (code == 201) {
			restartLogin();
		}
	}
}
