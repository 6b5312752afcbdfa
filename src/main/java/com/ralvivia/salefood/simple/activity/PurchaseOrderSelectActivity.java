/*
 * Lists the purchase orders of one trainId fetched from the server and filters them by supplier
 * name as the search text changes. initData() posts the trainId through HttpTask; on success,
 * taskSuccessful stores the full list in purchaseOrders and initList() copies the matching entries
 * into searchPurchaseOrders, which backs the adapter. Pull-to-refresh and a PURCHASE_ORDER_SELECT
 * broadcast both call initData again. Tapping a row opens PurchaseOrderInfoActivity with that
 * order's id and the trainState this screen received.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.PurchaseOrderAdapter;
import com.ralvivia.salefood.simple.model.PurchaseOrder;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseOrderSelectActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {

	private LinearLayout backBn;
	private long trainId;// 销货单id
	private int trainState;// 销货单状态

	private EditText search;
	private CustomListView list;

	private PurchaseOrderAdapter adapter;

	/**
	 * The full list from the last successful fetch, and the filtered subset shown by the adapter;
	 * the subset list object is kept and refilled in place.
	 */
	private List<PurchaseOrder> purchaseOrders;
	private List<PurchaseOrder> searchPurchaseOrders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_order_select);
		backBn = (LinearLayout) findViewById(R.id.back_bn);
		trainId = getIntent().getLongExtra("trainId", -1L);
		trainState = getIntent().getIntExtra("trainState", 0);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.purchase_order_select_title);

		search = (EditText) findViewById(R.id.search);
		list = (CustomListView) findViewById(R.id.list);
		list.setMoreViewVisible(View.GONE);
		list.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
		// Row positions include the list's header views, so the header count is subtracted to
		// index into the adapter's filtered data.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("purchaseOrderId", ((PurchaseOrder) adapter
						.getItem(position - list.getHeaderViewsCount())).getId());
				intent.putExtra("trainState", trainState);
				intent.setClass(PurchaseOrderSelectActivity.this,
						PurchaseOrderInfoActivity.class);
				startActivity(intent);
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastUtil.PURCHASE_ORDER_SELECT);
		registerReceiver(myReceiver, filter);
		init();
	}

	private void init() {
		backBn.setOnClickListener(this);

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Until the first fetch stores purchaseOrders there is nothing to filter, so
				// typing before then does nothing.
				if(purchaseOrders!=null){
					initList();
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

		initData();
	}

	/**
	 * String.contains with an empty search string matches every order, so clearing the box shows
	 * the whole list again.
	 */
	private void initList() {
		String searchStr = search.getText().toString();
		if (searchPurchaseOrders == null) {
			searchPurchaseOrders = new ArrayList<PurchaseOrder>();
		}
		searchPurchaseOrders.clear();
		for (int i = 0; i < purchaseOrders.size(); i++) {
			if (purchaseOrders.get(i).getSupplierName().contains(searchStr)) {
				searchPurchaseOrders.add(purchaseOrders.get(i));
			}
		}

		// The adapter is created once over searchPurchaseOrders, and later calls only notify it,
		// relying on that same list having been refilled in place above.
		if (adapter == null) {
			adapter = new PurchaseOrderAdapter(this, searchPurchaseOrders);
			list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	private void initData() {
		Map<String, String> datas = new HashMap<String, String>();
		datas.put("trainId", trainId + "");
		// No type is passed to HttpTask here, and the callbacks below don't switch on type because
		// this screen sends only one kind of request.
		HttpTask task = new HttpTask(PurchaseOrderSelectActivity.this);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil
				.getToken(PurchaseOrderSelectActivity.this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_PURCHASE_ORDER_LIST_URL, datas);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastUtil.PURCHASE_ORDER_SELECT)) {
				initData();
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 from a started screen is passed on to this screen's caller and closes
		// this screen too.
		if (resultCode == 1) {
			setResult(1);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void taskStart(int type) {

	}

	@Override
	public void taskSuccessful(String result, int type) {
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		// Only the code 200 path rebuilds the filtered list and ends the pull-to-refresh state;
		// code 201 restarts login.
		if (code == 200) {
			purchaseOrders = new Gson().fromJson(obj.get("data")
					.getAsJsonArray(),
					new TypeToken<List<PurchaseOrder>>() {
					}.getType());
			initList();
			list.onRefreshComplete();
		} else if (code == 201) {
			restartLogin();
		}

	}

	@Override
	public void taskFailed(int type) {
		// A failed fetch only shows a toast, and the previously loaded list stays as it was.
		showToast(R.string.net_err);
	}

}
