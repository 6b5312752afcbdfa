/*
 * Shows two tabs of trains, one for reported sell trains and one for finished trains, and opens a
 * detail screen when a row is tapped. The sell list is fetched whole in one request and then
 * filtered on the device by owner and plate text. The finished list is fetched from the server in
 * pages of finishNum rows, using the filter values captured when the search ran. Every request
 * goes through HttpTask, and its result comes back through taskSuccessful or taskFailed, which
 * switch on the task id. Owner lists load on the first tap of an owner field and then open a
 * picker dialog, and broadcasts reload either list.
 */
package com.ralvivia.salefood.simple.activity;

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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceOwnerAdapter;
import com.ralvivia.salefood.simple.adapter.SellAddAdapter;
import com.ralvivia.salefood.simple.adapter.TrainAdapter;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.PtruncatedScreenUtil;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.CustomPopWindow;
import com.ralvivia.salefood.simple.view.ToolBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiveCarsActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {
	
	/**
	 * Task ids tell the shared HttpTask callbacks which request finished, so each value must stay
	 * distinct.
	 */
	private static final int INIT_SELL=1;
	private static final int INIT_FINISH = 2;
	private static final int LOADING_FINISH = 3;
	
	/**
	 * LOADING_STALLS_OWNER and LOADING both request the owner URL. The first fills the sell tab's
	 * owner list, the second fills the finish tab's list, and only LOADING shows a loading dialog
	 * in taskStart.
	 */
	private static final int LOADING_STALLS_OWNER = 6;
	
	private static final int LOADING = 5;
	
	private ToolBarView toolBar;	//操作条
	
	private View rightBn;	//右操作按钮
	
	private View sellContent;	//报货内容
	private CustomListView sellList;	//报货列表
	
	private View finishContent; //完成内容
	private CustomListView finishList;	//完成列表

	/**
	 * sellAdapter is rebuilt on every sell filter, so a row click resolves against the filtered
	 * list that is on screen.
	 */
	private TrainAdapter sellAdapter;
	private TrainAdapter waitAdapter;
	private TrainAdapter finishAdapter;
	
	private TextView ownerEdit;	//货主输入框
	private EditText tranNumEdit;	//车牌号输入框
	private TextView timeStart;	//开始时间选择框
	private TextView timeEnd;	//结束时间选择框
	private TextView finishSearchBn;
	private TextView finishClearBn;
	
	/**
	 * Filter fields for the sell tab, applied locally by updateSellTrainsList with no network
	 * call.
	 */
	private TextView ownerSellEdit;
	private EditText tranSellNum;
	
	/**
	 * sellTrains is the full unfiltered server list and stays null until the first successful
	 * load. finishTrains holds every finished page loaded so far.
	 */
	private List<Train> sellTrains;
	private List<Train> finishTrains;
	/**
	 * finishIndex is the offset sent for the next page and equals the number of finished rows
	 * already loaded. finishNum is the page size.
	 */
	private int finishIndex;
	private int finishNum=20;
	
	/**
	 * Both lists stay null until fetched, which is how onClick decides whether to load or to open
	 * the picker. Index 0 is always an "all owners" entry with id -1.
	 */
	private List<StallsOwner> stallsOwners;
	private List<StallsOwner> stallsSellOwners;
	/**
	 * changeStallsOwner is the owner picked on screen but not yet searched. stallsOwner is the
	 * owner committed by the last initFinish, and later pages reuse it.
	 */
	private StallsOwner changeStallsOwner=null;
	private StallsOwner stallsOwner=null;
	
	/**
	 * -1 means no owner filter; choosing the "all owners" entry also sets it back to -1.
	 */
	private long currSellOwnerId=-1L;
	
	/**
	 * These fields hold the finished filter as it stood at the last initFinish, so later pages
	 * match the first page even if the fields have been edited since.
	 */
	private String trainNum="";
	private String startTimeValue="";
	private String endTimeValue="";

	/**
	 * The two action checks are independent, and each reloads its own list from the server.
	 */
	private BroadcastReceiver myReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BroadcastUtil.SELL_TRAIN_UPDATE)){
				initSell();
			}
			if(intent.getAction().equals(BroadcastUtil.FINSH_TRAIN_UPDATE)){
				initFinish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_cars);
		
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText(R.string.receive_cars_text);
		rightBn=findViewById(R.id.right_bn);
		rightBn.setOnClickListener(this);
		toolBar=(ToolBarView) findViewById(R.id.tool_bar);
		
		sellContent=findViewById(R.id.sell_content);
		sellList=(CustomListView) findViewById(R.id.sell_list);
		
		findViewById(R.id.owner_sell_layout).setOnClickListener(this);
		ownerSellEdit=(TextView) findViewById(R.id.owner_sell_edit);
		ownerSellEdit.setText(R.string.all_owner);
		
		tranSellNum=(EditText) findViewById(R.id.tran_sell_num);
		// Every keystroke re-filters the cached sell list with the owner currently chosen.
		tranSellNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSellTrainsList(currSellOwnerId);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		finishContent=findViewById(R.id.finish_content);
		finishList=(CustomListView) findViewById(R.id.finish_list);
		
		findViewById(R.id.owner_layout).setOnClickListener(this);
		ownerEdit=(TextView) findViewById(R.id.owner_edit);
		ownerEdit.setText(R.string.all_owner);
		tranNumEdit=(EditText) findViewById(R.id.tran_num);
		timeStart=(TextView) findViewById(R.id.time_start);
		timeEnd=(TextView) findViewById(R.id.time_end);
		timeStart.setOnClickListener(this);
		timeEnd.setOnClickListener(this);
		finishSearchBn=(TextView) findViewById(R.id.finish_search_bn);
		finishClearBn=(TextView) findViewById(R.id.finish_clear_bn);
		finishSearchBn.setOnClickListener(this);
		finishClearBn.setOnClickListener(this);
		// The default date range comes from the settle time of the boss user's first stall, and
		// the clear button recomputes the same defaults.
		StallsUser stallsUser=(StallsUser) UserUtil.getBossUser(this).getStalls().get(0);
		int date=stallsUser.getSettleTime();
		initStartData(TimeUtil.getYearFirstDate(date));
		initEndData(TimeUtil.getSelectDate(date));
		
		// The dates must be set before init, because init ends with initFinish, which reads the
		// filter from timeStart and timeEnd.
		init();
		
		IntentFilter filter=new IntentFilter();
		filter.addAction(BroadcastUtil.SELL_TRAIN_UPDATE);
		filter.addAction(BroadcastUtil.FINSH_TRAIN_UPDATE);
		// Registered here and unregistered in onDestroy, so reloads only happen while the screen
		// exists.
		registerReceiver(myReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}
	
	protected void initStartData(String startTime){
		timeStart.setText(startTime);
	}
	
	private void initEndData(String endTime){
		timeEnd.setText(endTime);
	}
	
	private void init(){		
		String[] strs=getResources().getStringArray(R.array.receive_items);
		toolBar.addItem(strs);
		toolBar.setOnChangedListener(new ToolBarView.OnChangedListener() {
			
			@Override
			public void onChanged(int index) {
				// Tab 0 shows the sell content and tab 1 the finished content. Any other index
				// leaves the visibility unchanged.
				if(index==0){
					sellContent.setVisibility(View.VISIBLE);
					finishContent.setVisibility(View.GONE);
				}else if(index==1){
					sellContent.setVisibility(View.GONE);
					finishContent.setVisibility(View.VISIBLE);
				}
			}
		});
		toolBar.setCurrentItem(0);
		
		// The sell list arrives in a single request, so it offers pull-to-refresh but no
		// load-more.
		sellList.noHaveMore();
		sellList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				initSell();
			}
		});
		sellList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.setClass(ReceiveCarsActivity.this, SellTrainInfoActivity.class);
				// List positions include header views, so the header count is subtracted. With one
				// header, position 1 maps to adapter item 0.
				intent.putExtra("trainId", ((Train)sellAdapter.getItem(position-sellList.getHeaderViewsCount())).getId());
				startActivity(intent);
			}
		});
		finishList.setonRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				initFinish();
			}
		});
		finishList.setonLoadListener(new CustomListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				// The next page starts at finishIndex and uses the committed filter values, not
				// the current text of the fields.
				Map<String, String> params=new HashMap<String, String>();
				params.put("finishIndex", finishIndex+"");
				params.put("finishNum", finishNum+"");
				if(stallsOwner!=null){
					params.put("stallsOwnerId", stallsOwner.getId()+"");
				}else{
					params.put("stallsOwnerId", "-1");
				}
				params.put("trainNum",trainNum);
				params.put("startTime",startTimeValue);
				params.put("fendTime",endTimeValue);
				HttpTask httpTask=new HttpTask(ReceiveCarsActivity.this, LOADING_FINISH);
				httpTask.setTaskHandler(ReceiveCarsActivity.this);
				httpTask.setClientToken(UserUtil.getToken(ReceiveCarsActivity.this));
				httpTask.setClientRole("simple");
				httpTask.execute(UrlUtil.FIND_FINISH_TRAIN_URL, params);
			}
		});
		finishList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.putExtra("trainId", ((Train)finishAdapter.getItem(position-finishList.getHeaderViewsCount())).getId());
				intent.setClass(ReceiveCarsActivity.this, FinishTrainInfoActivity.class);
				startActivity(intent);
			}
		});
		initSell();
		initFinish();
	}

	/**
	 * Commits the on-screen filter into the committed fields and requests the first page at offset
	 * 0. If the picked owner is the "all owners" entry, its id -1 is sent, which is the same value
	 * sent when no owner is set.
	 */
	private void initFinish(){
		stallsOwner=changeStallsOwner;
		trainNum=tranNumEdit.getText().toString();
		startTimeValue=timeStart.getText().toString();
		endTimeValue=timeEnd.getText().toString();
		
		Map<String, String> params=new HashMap<String, String>();
		params.put("finishIndex", "0");
		params.put("finishNum", finishNum+"");
		if(stallsOwner!=null){
			params.put("stallsOwnerId", stallsOwner.getId()+"");
		}else{
			params.put("stallsOwnerId", "-1");
		}
		params.put("trainNum",trainNum);
		params.put("startTime",startTimeValue);
		params.put("fendTime",endTimeValue);
		HttpTask httpTask=new HttpTask(this, INIT_FINISH);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_FINISH_TRAIN_URL, params);
	}
	
	/**
	 * Takes no parameters, because all sell filtering happens on the device after the list
	 * arrives.
	 */
	private void initSell(){
		HttpTask httpTask=new HttpTask(this, INIT_SELL);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_SELL_TRAIN_URL);
	}
	
	/**
	 * The success handler for this task stores the list and then opens choiceStallsOwner.
	 */
	private void loadStallsOwner(){
		HttpTask httpTask=new HttpTask(this, LOADING_STALLS_OWNER);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_STALLS_OWNER_URL);
	}
	
	/**
	 * Requires stallsSellOwners to be non-null, which onClick and initStallsOwnerSuccess ensure.
	 */
	private void choiceStallsOwner(){
		CustomListDialog listDialog=new CustomListDialog(this);
		listDialog.setRightHide();
		listDialog.searchHint(R.string.search_stalls_owner);
		listDialog.setAdapter(new ChoiceOwnerAdapter(this, stallsSellOwners));
		listDialog.setDialogListener(new CustomListDialog.DialogListener() {
			
			@Override
			public void searchChange(CustomListDialog dialog, String key) {
				// Matches on a case-sensitive substring of the nickname against the full list, and
				// builds a new adapter for each change. An empty key matches every owner.
				List<StallsOwner> owners=new ArrayList<StallsOwner>();
				for(int i=0;i<stallsSellOwners.size();i++){
					if(stallsSellOwners.get(i).getNickName().contains(key)){
						owners.add(stallsSellOwners.get(i));
					}
				}
				dialog.setAdapter(new ChoiceOwnerAdapter(ReceiveCarsActivity.this, owners));
			}
			
			@Override
			public void onItemClick(CustomListDialog dialog, Object t) {
				StallsOwner stallsOwner=(StallsOwner)t;
				currSellOwnerId=stallsOwner.getId();
				// The shown name is shortened by PtruncatedScreenUtil.strcut with a limit of 7.
				// The filter runs at once, combined with the current plate text.
				ownerSellEdit.setText(PtruncatedScreenUtil.strcut(stallsOwner.getNickName(), 7));
				updateSellTrainsList(currSellOwnerId);
				dialog.dismiss();
			}
			
			@Override
			public void onRightClick(CustomListDialog dialog) {
			}
		});
		listDialog.show();
	}
	
	/**
	 * Handles three cases. With id -1 and empty text, the whole list is reused. With id -1 and
	 * text "A1", only trains whose number contains "A1" are kept. With id 5, only owner 5's trains
	 * that contain the text are kept, and empty text keeps all of owner 5's. If nothing has loaded
	 * yet, an empty adapter is shown.
	 */
	private void updateSellTrainsList(long currSellOwnerId){
		String key=tranSellNum.getText().toString();
		List<Train> trains=new ArrayList<Train>();
		if(sellTrains!=null){
			if(currSellOwnerId==-1L&&key.equals("")){
				// The cached list itself is passed to the adapter, not a filtered copy.
				trains=sellTrains;
			}else{
				if(currSellOwnerId==-1L&&!key.equals("")){
					for(int i=0;i<sellTrains.size();i++){
						Train t=sellTrains.get(i);
						if(t.getTrainNum().contains(key)){
							trains.add(t);
						}
					}
				}else{
					for(int i=0;i<sellTrains.size();i++){
						Train t=sellTrains.get(i);
						if(t.getStallsOwnerId()==currSellOwnerId
								&&t.getTrainNum().contains(key)){
							trains.add(t);
						}
					}
				}
			}
		}
		sellAdapter=new TrainAdapter(this, trains);
		sellList.setAdapter(sellAdapter);
	}
	
	private void initStallsOwner(){
		HttpTask httpTask=new HttpTask(this, LOADING);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_STALLS_OWNER_URL);
	}
	
	/**
	 * 更换货主
	 */
	private void changeStallsOwner(){
		// The finish tab's owner picker only records the choice. The list does not change until
		// initFinish runs from the search button.
		CustomListDialog listDialog=new CustomListDialog(this);
		listDialog.setRightHide();
		listDialog.searchHint(R.string.search_stalls_owner);
		listDialog.setAdapter(new ChoiceOwnerAdapter(this, stallsOwners));
		listDialog.setDialogListener(new CustomListDialog.DialogListener() {
			
			@Override
			public void searchChange(CustomListDialog dialog, String key) {
				List<StallsOwner> owners=new ArrayList<StallsOwner>();
				for(int i=0;i<stallsOwners.size();i++){
					if(stallsOwners.get(i).getNickName().contains(key)){
						owners.add(stallsOwners.get(i));
					}
				}
				dialog.setAdapter(new ChoiceOwnerAdapter(ReceiveCarsActivity.this, owners));
			}
			
			@Override
			public void onItemClick(CustomListDialog dialog, Object t) {
				// The picked owner is kept as pending and is copied into stallsOwner only when
				// initFinish runs.
				changeStallsOwner=(StallsOwner) t;
				ownerEdit.setText(changeStallsOwner.getNickName());
				dialog.dismiss();
			}
			
			@Override
			public void onRightClick(CustomListDialog dialog) {
			}
		});
		listDialog.show();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_bn:
			// Menu entry 0 opens TrainAddActivity and entry 1 opens SelfSupportActivity.
			SellAddAdapter sellAddAdapter=new SellAddAdapter(this);
			CustomPopWindow popWindow=new CustomPopWindow(this);
			popWindow.setAdapter(sellAddAdapter);
			popWindow.setListener(new CustomPopWindow.OnSelectedListener() {
				
				@Override
				public void onSelected(Object t) {
					Integer index=(Integer)t;
					if(index==0){
						Intent intent=new Intent();
						intent.setClass(ReceiveCarsActivity.this, TrainAddActivity.class);
						startActivity(intent);
					}else if(index==1){
						Intent intent=new Intent();
						intent.setClass(ReceiveCarsActivity.this, SelfSupportActivity.class);
						startActivity(intent);
					}
				}
			});
			popWindow.showAsDropDown(rightBn);
			break;
		case R.id.back_bn:
			finish();
			break;
		case R.id.owner_sell_layout:
			// The first tap fetches the owners and the success handler opens the dialog. Later
			// taps reuse the cached list without fetching again.
			if(stallsSellOwners==null){
				loadStallsOwner();
			}else{
				choiceStallsOwner();
			}
			break;
		case R.id.owner_layout:
			if(stallsOwners==null){
				initStallsOwner();
			}else{
				changeStallsOwner();
			}
			break;
		case R.id.finish_search_bn:
			initFinish();
			break;
		case R.id.finish_clear_bn:
			// Resets the plate text, the pending owner and the dates to their defaults, then
			// searches at once so the list matches the cleared fields.
			tranNumEdit.setText("");
			ownerEdit.setText(R.string.all_owner);
			changeStallsOwner=null;
			StallsUser stallsUser=(StallsUser) UserUtil.getBossUser(this).getStalls().get(0);
			int date=stallsUser.getSettleTime();
			initStartData(TimeUtil.getYearFirstDate(date));
			initEndData(TimeUtil.getSelectDate(date));
			initFinish();
			break;
		case R.id.time_start:
			// The picker opens at today's date, not at the value currently shown.
			Calendar startCalendar=Calendar.getInstance();
			DatePickerDialog startPickerDialog=new DatePickerDialog(this,
					DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							// monthOfYear is zero-based, hence the +1, and the parts are not
							// zero-padded. For example, monthOfYear 0 and day 7 give "1" and "7".
							initStartData(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
						}
					}, startCalendar.get(Calendar.YEAR),startCalendar.get(Calendar.MONTH),startCalendar.get(Calendar.DAY_OF_MONTH));
			startPickerDialog.show();
			break;
		case R.id.time_end:
			Calendar calendar=Calendar.getInstance();
			DatePickerDialog endPickerDialog=new DatePickerDialog(this,
					DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							initEndData(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
						}
					}, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
			endPickerDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void taskStart(int taskId) {
		// Only the finish-tab owner load shows a dialog. Both its success and failure paths hide
		// it again.
		if(taskId==LOADING){
			showLoadingDialog(R.string.loading);
		}
	}

	@Override
	public void taskSuccessful(String jsonStr, int taskId) {
		switch (taskId) {
		case INIT_FINISH:
			initFinishSuccess(jsonStr);
			break;
		case LOADING_FINISH:
			loadingFinishSuccess(jsonStr);
			break;
		case LOADING:
			initOwnerSuccess(jsonStr);
			break;
		case INIT_SELL:
			initSellSuccess(jsonStr);
			break;
		case LOADING_STALLS_OWNER:
			initStallsOwnerSuccess(jsonStr);
			break;
		default:
			break;
		}
	}

	@Override
	public void taskFailed(int taskId) {
		// Each failure ends its own list's refresh or load state so the indicator stops. A failed
		// owner load leaves the list null, so the next tap retries.
		switch (taskId) {
		case INIT_SELL:
			sellList.onRefreshComplete();
			showToast(R.string.net_err);
			break;
		case INIT_FINISH:
			finishList.onRefreshComplete();
			showToast(R.string.net_err);
			break;
		case LOADING_FINISH:
			finishList.onLoadComplete();
			showToast(R.string.net_err);
			break;
		case LOADING:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case LOADING_STALLS_OWNER:
			showToast(R.string.net_err);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Code 200 stores the owners and opens the picker, and 201 sends the user to log in again.
	 * Other codes do nothing.
	 */
	private void initStallsOwnerSuccess(String jsonStr){
		JsonParser parser=new JsonParser();
		JsonObject jsonObject=parser.parse(jsonStr).getAsJsonObject();
		int code=jsonObject.get("code").getAsInt();
		if(code==200){
			Gson gson=new Gson();
			JsonArray jsonArray=jsonObject.get("data").getAsJsonArray();
			stallsSellOwners=gson.fromJson(jsonArray, new TypeToken<List<StallsOwner>>() {
			}.getType());
			StallsOwner owner=new StallsOwner();
			owner.setId(-1L);
			owner.setNickName(getText(R.string.all_owner).toString());
			// Inserting the "all owners" entry with id -1 at the top lets the picker clear the
			// owner filter.
			stallsSellOwners.add(0, owner);
			choiceStallsOwner();
		}else if(code==201){
			restartLogin();
		}
	}
	
	private void initOwnerSuccess(String jsonStr){
		hideLoadingDialog();
		JsonParser parser=new JsonParser();
		JsonObject jsonObject=parser.parse(jsonStr).getAsJsonObject();
		int code=jsonObject.get("code").getAsInt();
		if(code==200){
			Gson gson=new Gson();
			JsonArray jsonArray=jsonObject.get("data").getAsJsonArray();
			stallsOwners=gson.fromJson(jsonArray, new TypeToken<List<StallsOwner>>() {
			}.getType());
			StallsOwner owner=new StallsOwner();
			owner.setId(-1L);
			owner.setNickName(getText(R.string.all_owner).toString());
			stallsOwners.add(0, owner);
			changeStallsOwner();
		}else if(code==201){
			restartLogin();
		}
	}
	
	private void initSellSuccess(String jsonStr){
		// Ends the refresh indicator before parsing, whatever code the server returns.
		sellList.onRefreshComplete();
		JsonParser parser=new JsonParser();
		JsonObject jsonObject=parser.parse(jsonStr).getAsJsonObject();
		int code=jsonObject.get("code").getAsInt();
		if(code==200){
			Gson gson=new Gson();
			JsonArray jsonArray=jsonObject.get("data").getAsJsonArray();
			sellTrains=gson.fromJson(jsonArray, new TypeToken<List<Train>>() {
			}.getType());
			// A refresh keeps the owner and text still shown in the filter fields.
			updateSellTrainsList(currSellOwnerId);
		}else if(code==201){
			restartLogin();
		}
	}
	
	/**
	 * Replaces the finished list. For example, if 20 rows come back with finishNum 20, finishIndex
	 * becomes 20 and load-more stays on. If 7 rows come back, load-more is turned off.
	 */
	private void initFinishSuccess(String jsonStr){
		finishList.onRefreshComplete();
		JsonParser parser=new JsonParser();
		JsonObject jsonObject=parser.parse(jsonStr).getAsJsonObject();
		int code=jsonObject.get("code").getAsInt();
		if(code==200){
			Gson gson=new Gson();
			JsonArray jsonArray=jsonObject.get("data").getAsJsonArray();
			finishTrains=gson.fromJson(jsonArray, new TypeToken<List<Train>>() {
			}.getType());
			finishAdapter=new TrainAdapter(ReceiveCarsActivity.this, finishTrains);
			finishList.setAdapter(finishAdapter);
			finishIndex=finishTrains.size();
			if(finishTrains.size()<finishNum){
				finishList.noHaveMore();
			}else{
				finishList.haveMore();
			}
			// Writes the committed owner and plate text back into the fields so they show the
			// filter the list reflects. Unsubmitted edits to these two fields are undone, while
			// the date fields keep their text.
			if(stallsOwner==null){
				ownerEdit.setText(R.string.all_owner);
			}else{
				ownerEdit.setText(stallsOwner.getNickName());
			}
			changeStallsOwner=stallsOwner;
			tranNumEdit.setText(trainNum);
		}else if(code==201){
			restartLogin();
		}
	}
	
	/**
	 * Appends to the list and adapter that initFinishSuccess created. For example, at finishIndex
	 * 20, a page of 20 moves it to 40 with load-more on, while a page of 5 moves it to 25 and
	 * turns load-more off.
	 */
	private void loadingFinishSuccess(String jsonStr){
		finishList.onLoadComplete();
		JsonParser parser=new JsonParser();
		JsonObject jsonObject=parser.parse(jsonStr).getAsJsonObject();
		int code=jsonObject.get("code").getAsInt();
		if(code==200){
			Gson gson=new Gson();
			JsonArray jsonArray=jsonObject.get("data").getAsJsonArray();
			List<Train> trains=gson.fromJson(jsonArray, new TypeToken<List<Train>>() {
			}.getType());
			finishTrains.addAll(trains);
			finishAdapter.notifyDataSetChanged();
			finishIndex+=trains.size();
			if(trains.size()<finishNum){
				finishList.noHaveMore();
			}else{
				finishList.haveMore();
			}
			if(stallsOwner==null){
				ownerEdit.setText(R.string.all_owner);
			}else{
				ownerEdit.setText(stallsOwner.getNickName());
			}
			changeStallsOwner=stallsOwner;
			tranNumEdit.setText(trainNum);
		}else if(code==201){
			restartLogin();
		}
	}
	
}
