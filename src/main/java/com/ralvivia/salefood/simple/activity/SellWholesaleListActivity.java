/*
 * Shows the wholesale orders of one train in three tabs, one per order state, each with a
 * customer-name filter. A single request to the wholesale-list endpoint, keyed by the train id
 * from the launching intent, feeds all three tabs. taskSuccessful sorts the returned orders into
 * three source lists, and each filter method rebuilds its tab's adapter from its source list.
 * Pulling to refresh on any tab reloads all of them. Tapping an order opens one of two detail
 * screens, chosen by the order's wesay value.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.WholesaleConfirmAdapter;
import com.ralvivia.salefood.simple.adapter.WholesaleReserveAdapter;
import com.ralvivia.salefood.simple.adapter.WholesaleSaveAdapter;
import com.ralvivia.salefood.simple.model.Wholesale;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.ToolBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SellWholesaleListActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler {

	private ToolBarView toolBar;
	/**
	 * Holds -1 when the launching intent has no trainId extra; it is sent to the server as given.
	 */
	private long trainId;
	/**
	 * Defaults to 0 and is handed unchanged to every adapter this screen builds.
	 */
	private int weightMode;
	private String stallsOwnerName,trainNum;
	private View confirmContent, saveContent, reserveContent;
	private EditText confirmSearch, saveSearch, reserveSearch;
	private CustomListView confirmList, saveList, reserveList;
	/**
	 * Full, unfiltered orders per tab, replaced only in taskSuccessful; the filter methods read
	 * them and never change them.
	 */
	private List<Wholesale> confirmWholesales,saveWholesales,reserveWholesales;
	/**
	 * Each adapter is replaced on every filter, so item clicks read from the currently filtered
	 * list, not the source list.
	 */
	private WholesaleConfirmAdapter confirmAdapter;
	private WholesaleSaveAdapter saveAdapter;
	private WholesaleReserveAdapter reserveAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sell_wholesale_list);
		toolBar=(ToolBarView)findViewById(R.id.tool_bar);
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText(R.string.sell_wholesale_list_title);
		
		trainId=getIntent().getLongExtra("trainId", -1);
		weightMode=getIntent().getIntExtra("weightMode", 0);
		stallsOwnerName=getIntent().getStringExtra("stallsOwnerName");
		trainNum=getIntent().getStringExtra("trainNum");
		
		confirmContent=findViewById(R.id.confirm_content);
		saveContent=findViewById(R.id.save_content);
		reserveContent=findViewById(R.id.reserve_content);
		saveSearch=(EditText)findViewById(R.id.save_search);
		confirmSearch=(EditText)findViewById(R.id.confirm_search);
		reserveSearch=(EditText)findViewById(R.id.reserve_search);
		confirmList=(CustomListView)findViewById(R.id.confirm_list);
		saveList=(CustomListView)findViewById(R.id.save_list);
		reserveList=(CustomListView)findViewById(R.id.reserve_list);
		// Hides the load-more footer on all three lists, since one request returns every order.
		saveList.setMoreViewVisible(View.GONE);
		confirmList.setMoreViewVisible(View.GONE);
		reserveList.setMoreViewVisible(View.GONE);
		// Refreshing any one tab reloads all three, because a single response fills every source
		// list.
		confirmList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initWholesaleList();
			}
		});
		saveList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initWholesaleList();
			}
		});
		reserveList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initWholesaleList();
			}
		});
		confirmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// The list's position counts header views, so the header count is subtracted. For
				// example, with one header, tapping the first order gives position 1 and fetches
				// adapter item 0.
				Wholesale wholesale=(Wholesale)confirmAdapter.getItem(position-confirmList.getHeaderViewsCount());
				// An order with wesay 0 opens the full detail screen; any other value opens the
				// simple one. The extra key is kept exactly as spelled for both targets.
				if (wholesale.getWesay()==0) {
					Intent intent = new Intent();
					intent.putExtra("wholesleId", wholesale.getId());
					intent.setClass(SellWholesaleListActivity.this,WholesaleInfoActivity.class);
					SellWholesaleListActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("wholesleId", wholesale.getId());
					intent.setClass(SellWholesaleListActivity.this,WholesaleSimpleInfoActivity.class);
					SellWholesaleListActivity.this.startActivity(intent);
				}			
			}
		});
		saveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				Wholesale wholesale=(Wholesale)saveAdapter.getItem(position-saveList.getHeaderViewsCount());
				if (wholesale.getWesay()==0) {
					Intent intent = new Intent();
					intent.putExtra("wholesleId", wholesale.getId());
					intent.setClass(SellWholesaleListActivity.this,WholesaleInfoActivity.class);
					SellWholesaleListActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("wholesleId", wholesale.getId());
					intent.setClass(SellWholesaleListActivity.this,WholesaleSimpleInfoActivity.class);
					SellWholesaleListActivity.this.startActivity(intent);
				}
			}
		});
		reserveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				Wholesale wholesale=(Wholesale)reserveAdapter.getItem(position-reserveList.getHeaderViewsCount());
				if (wholesale.getWesay()==0) {
					Intent intent = new Intent();
					intent.putExtra("wholesleId", wholesale.getId());
					intent.setClass(SellWholesaleListActivity.this,WholesaleInfoActivity.class);
					SellWholesaleListActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("wholesleId", wholesale.getId());
					intent.setClass(SellWholesaleListActivity.this,WholesaleSimpleInfoActivity.class);
					SellWholesaleListActivity.this.startActivity(intent);
				}		
			}
		});
		// The labels are bound to positions 0, 1 and 2, which onChanged maps to the confirm, save
		// and reserve panels in that order. The array order must therefore match, and any other
		// position leaves the panels unchanged.
		String[] items=getResources().getStringArray(R.array.sell_wholesale_list_item);
		toolBar.addItem(items);
		toolBar.setOnChangedListener(new ToolBarView.OnChangedListener() {
			@Override
			public void onChanged(int pos) {
				if (pos == 0) { 
					confirmContent.setVisibility(View.VISIBLE);
					saveContent.setVisibility(View.GONE);
					reserveContent.setVisibility(View.GONE);
				}else if(pos == 1){
					confirmContent.setVisibility(View.GONE);
					saveContent.setVisibility(View.VISIBLE);
					reserveContent.setVisibility(View.GONE);
				}else if(pos == 2){
					confirmContent.setVisibility(View.GONE);
					saveContent.setVisibility(View.GONE);
					reserveContent.setVisibility(View.VISIBLE);
				}
			}
		});
		// Starts on the first tab, the confirm panel.
		toolBar.setCurrentItem(0);
		// Each keystroke refilters from the full source list rather than from the previous result,
		// so deleting characters brings orders back.
		saveSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSaveList(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		confirmSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateConfirmList(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		reserveSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateReserveList(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Initial load; until it succeeds, the lists stay empty and typing in a search box has no
		// effect.
		initWholesaleList();
	}
	
	/**
	 * Until the first successful load the source list is still null. If this runs before then, for
	 * example when the user types in a search box early, it does nothing. The match is case-sensitive.
	 */
	private void updateConfirmList(String str){
		if (confirmWholesales==null) {
			return;
		}
		List<Wholesale> list=new ArrayList<Wholesale>();
		for (int i = 0; i < confirmWholesales.size(); i++) {
			if (confirmWholesales.get(i).getStallsCustomerName().contains(str)) {
				list.add(confirmWholesales.get(i));
			}
		}
		confirmAdapter=new WholesaleConfirmAdapter(this,list, weightMode);
		confirmList.setAdapter(confirmAdapter);
	}

	/**
	 * Works like updateConfirmList on the save tab: a substring match on the customer name. An
	 * empty string matches every order.
	 */
	private void updateSaveList(String str){
		if (saveWholesales==null) {
			return;
		}
		List<Wholesale> list=new ArrayList<Wholesale>();
		for (int i = 0; i < saveWholesales.size(); i++) {
			if (saveWholesales.get(i).getStallsCustomerName().contains(str)) {
				list.add(saveWholesales.get(i));
			}
		}
		saveAdapter=new WholesaleSaveAdapter(this,list, weightMode);
		saveList.setAdapter(saveAdapter);
	}
	
	/**
	 * Works like updateConfirmList on the reserve tab.
	 */
	private void updateReserveList(String str){
		if (reserveWholesales==null) {
			return;
		}
		List<Wholesale> list=new ArrayList<Wholesale>();
		for (int i = 0; i < reserveWholesales.size(); i++) {
			if (reserveWholesales.get(i).getStallsCustomerName().contains(str)) {
				list.add(reserveWholesales.get(i));
			}
		}
		reserveAdapter=new WholesaleReserveAdapter(this,list, weightMode);
		reserveList.setAdapter(reserveAdapter);
	}

	/**
	 * Builds a new HttpTask on each call, sending the train id as text together with the stored
	 * token and the simple role. The reply arrives in taskSuccessful or taskFailed, and the task
	 * id is ignored since this screen sends only one kind of request.
	 */
	private void initWholesaleList() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("trainId", trainId + "");
		HttpTask httpTask = new HttpTask(this);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_WHOLESALE_LIST_URL, params);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_bn) {
			this.finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 is passed on to this screen's caller, and the screen closes.
		if (resultCode == 1) {
			this.setResult(1);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void taskStart(int taskId) {
	}

	@Override
	public void taskSuccessful(String result, int taskId) {
		JsonParser parser = new JsonParser();
		// The response must be a JSON object with an integer code. Code 200 carries the order
		// array in data, and 201 sends the user back to login. Any other code leaves the lists and
		// the refresh headers as they are.
		JsonObject json = parser.parse(result).getAsJsonObject();
		int code = json.get("code").getAsInt();
		if (code == 200) {
			// 加载数据
			Gson gson = new Gson();
			List<Wholesale> list= gson.fromJson(json.get("data").getAsJsonArray(),
					new TypeToken<List<Wholesale>>() {}.getType());
			// Fresh lists replace the previous ones on every successful load. State 0 goes to
			// save, 1 to confirm and 2 to reserve, and any other state is dropped. For example,
			// states [1, 0, 2, 3] give one order to each tab and discard the fourth.
			confirmWholesales=new ArrayList<Wholesale>();
			saveWholesales=new ArrayList<Wholesale>();
			reserveWholesales=new ArrayList<Wholesale>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getState()==0) {
					saveWholesales.add(list.get(i));
				}else if (list.get(i).getState()==1) {
					confirmWholesales.add(list.get(i));
				}else if (list.get(i).getState()==2) {
					reserveWholesales.add(list.get(i));
				}
			}
			// Each tab is filled with an empty filter, so it shows all its orders whatever text is
			// in its search box. Every list's refresh header is closed, since any of them may have
			// started this load.
			updateConfirmList("");
			confirmList.onRefreshComplete();
			updateSaveList("");
			saveList.onRefreshComplete();
			updateReserveList("");
			reserveList.onRefreshComplete();
		} else if (code == 201) {
			this.restartLogin();
		}
	}

	@Override
	public void taskFailed(int taskId) {
		// All three refresh headers are closed because a refresh on any tab starts this same
		// request.
		confirmList.onRefreshComplete();
		saveList.onRefreshComplete();
		reserveList.onRefreshComplete();
		showToast(R.string.net_err);
	}

}
