/*
 * Lists the processing orders of one train and filters them by salesperson name. onCreate reads
 * the train from the intent, wires the search box, pull-to-refresh and item clicks, registers a
 * receiver for the list-refresh broadcast, and starts the first load. Every load goes through
 * initMyData, whose 200 reply replaces processOrders and calls initMyList, which rebuilds the
 * adapter from the current search text. Typing only refilters the cached list and sends no
 * request. Tapping a row opens the detail screen with that order and the train.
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ProcessDocumentAdapter;
import com.ralvivia.salefood.simple.model.ProcessOrder;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加工列表
 */
public class ProcessDocumentListActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {
	/**
	 * Action code given to the HttpTask and passed back to the handler callbacks.
	 */
	private static final int FIND_PROCESS_DOCUMENT_LIST = 0;//查询加工列表
	private EditText searchMy;//搜索框
	private ProcessDocumentAdapter myAdapter;//列表适配
	private CustomListView listMy;//列表控件
	/**
	 * Last list received from the server; null until the first 200 reply, and only read by
	 * initMyList, which copies matches into a new list.
	 */
	private List<ProcessOrder> processOrders;//加工列表
	private Train trainBaseInfo;//车单信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_document_list);
		findViewById(R.id.back_bn).setOnClickListener(this);
		
		trainBaseInfo = (Train) getIntent().getSerializableExtra("train");
		
		((TextView)findViewById(R.id.title_text)).setText(R.string.process_list_title);
		
		
		searchMy = (EditText) findViewById(R.id.search_my);
		searchMy.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Refilters the cached list on every text change; no network request is made here.
				initMyList();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		listMy = (CustomListView) findViewById(R.id.list_my);
		// Only pull-to-refresh is used; the load-more footer is hidden.
		listMy.setMoreViewVisible(View.GONE);
        listMy.setonRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				initMyData();
			}
		});
        listMy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//进入加工单详情
				Intent myIntent = new Intent();
				// Header views shift click positions, so subtracting their count gives the adapter
				// index: with one header, a tap at position 1 is item 0.
				ProcessOrder po = (ProcessOrder) myAdapter.getItem(position - listMy.getHeaderViewsCount());
				myIntent.putExtra("processOrder", po);
				myIntent.putExtra("train", trainBaseInfo);
				myIntent.setClass(ProcessDocumentListActivity.this, ProcessDocumentInfoActivity.class);
				startActivity(myIntent);
			}
		});
        
        IntentFilter filter = new IntentFilter();	
        filter.addAction(BroadcastUtil.PROCESS_DOCUMENT_LIST);
		// Registered here and unregistered in onDestroy; the detail screen sends this action after
		// a successful removal, which triggers a reload.
		registerReceiver(myReceiver, filter);
		initMyData();
	}
	
	/**
	 * 更新列表
	*/
	private void initMyList(){
		String str = searchMy.getText().toString();
		List<ProcessOrder> tempList = new ArrayList<ProcessOrder>();
		if(processOrders!=null&&processOrders.size()>0){
			for(int i=0;i<processOrders.size();i++){
				ProcessOrder po = processOrders.get(i);
				// contains with an empty search text matches every name, so clearing the box shows
				// all orders; the match is case sensitive.
				if(po.getSalespersonName().contains(str)){
					tempList.add(po);
				}
			}
		}
		
		// A new adapter is built on each call; when processOrders is null or empty the list gets
		// an empty adapter.
		myAdapter = new ProcessDocumentAdapter(this, tempList);
		listMy.setAdapter(myAdapter);
	}
	
	/**
	 * 查询加工列表
	*/
	private void initMyData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("trainId", trainBaseInfo.getId()+"");
		HttpTask httpTask = new HttpTask(this, FIND_PROCESS_DOCUMENT_LIST);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.PROCESS_ORDER_LIST_URL, params);
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BroadcastUtil.PROCESS_DOCUMENT_LIST)){
				initMyData();
	        }
		}
		
	};
	
	@Override  
    protected void onDestroy() {  
		// Paired with registerReceiver in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(myReceiver);  
        super.onDestroy();  
    }  
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			this.finish();
			break;
		
		default:
			break;
		}
	}
	
	@Override
	public void taskStart(int action) {
		switch (action) {
		case FIND_PROCESS_DOCUMENT_LIST:
			showLoadingDialog(R.string.loading);
			break;
		default:
			break;
		}
	}

	@Override
	public void taskSuccessful(String param, int action) {
		switch (action) {
		case FIND_PROCESS_DOCUMENT_LIST:
			hideLoadingDialog();
			// The refresh header is completed on both success and failure, so a pull-to-refresh
			// never stays spinning.
			listMy.onRefreshComplete();
			findProcessDocumentListSuccess(param);
			break;
		default:
			break;
		}
	}
	

	@Override
	public void taskFailed(int action) {
		switch (action) {
		case FIND_PROCESS_DOCUMENT_LIST:
			showToast(R.string.net_err);
			hideLoadingDialog();
			listMy.onRefreshComplete();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 查询加工列表成功
	 * @param param
	*/
	private void findProcessDocumentListSuccess(String param){
		JsonElement jsonElement = new JsonParser().parse(param);
		JsonObject jsonObject = jsonElement.getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
    	if(code==200){//成功
    		// The TypeToken keeps the element type List<ProcessOrder>, so Gson builds ProcessOrder
    		// objects rather than generic maps.
    		Type listType = new TypeToken<List<ProcessOrder>>(){  
	        }.getType();   //加工单列表的type
    		processOrders = new Gson().fromJson(jsonObject.get("data").getAsJsonArray(), listType);
    		initMyList();
    	}else if(code==201){//需要重新登录
    		restartLogin();
    	}
	}

}
