/*
 * Runs the sign-up screen. The user picks a market and then a region, asks for an SMS code on a
 * 60-second countdown, and submits the form. Clicks call `onClick`, which starts `HttpTask`
 * requests. Their results come back through `taskStart`, `taskSuccessful` and `taskFailed`, keyed
 * by the request-type constants. `choiceMarket` and `choiceRegion` hold the current selection:
 * choosing a market clears the region and fetches that market's regions. SMS SDK callbacks and
 * countdown ticks both go to the one `handler`, so all view updates happen there.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceMarketAdapter;
import com.ralvivia.salefood.simple.adapter.ChoiceMarketRegionAdapter;
import com.ralvivia.salefood.simple.model.Market;
import com.ralvivia.salefood.simple.model.MarketRegion;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.PhoneNumUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler{
	
	/**
	 * Request-type tags passed to each `HttpTask` and switched on in the three task callbacks, so
	 * one handler can tell the three requests apart.
	 */
	private static final int LOAD_MARKET=0x01,LOAD_MARKET_REGION=0x02,REGISTER=0x03;
	
	private EditText phoneNum,password,cofingpassword,codeNum,marketEdit,stallsNameEdit;
	
	private TextView getCodeText,marketBn;
	
	/**
	 * Seconds left before a new code may be requested. `TimeThread` counts it down and the
	 * `handler` resets it to 60 once the countdown ends.
	 */
	private int count=60;
	
	/**
	 * Gets three kinds of message. `what` -1 is a countdown tick and -2 is the end of the
	 * countdown. Anything else is an SMS SDK event from `afterEvent`, whose plain `new Message()`
	 * leaves `what` at 0.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==-1){
				getCodeText.setText(getResources().getString(R.string.resend)+count);
			}else if(msg.what==-2){
				// Countdown finished: restore the label, make it clickable again and re-arm
				// `count` for the next request.
				getCodeText.setText(R.string.get_code);
				getCodeText.setClickable(true);
				count=60;
			}else{
				// SMS SDK callback: arg1 is the event, arg2 the result
				int event=msg.arg1;
				// A success toast appears only when the result is -1 and the event is 2. Every
				// other SDK outcome is ignored without a message.
				if(msg.arg2==-1) {
					if(event == 2){
				    	showOkToast(R.string.send_code_success);
				    }
				}
			}
		};
	};
	
	/**
	 * Set when a market is picked from the dialog. `choiceRegion` is reset to null on each new
	 * market, so a region always belongs to the current market.
	 */
	private Market choiceMarket;
	private MarketRegion choiceRegion;
	
	/**
	 * Market list cached after the first successful fetch. While it is null, a click on the market
	 * fields loads it; after that, clicks open the dialog straight away.
	 */
	private List<Market> markets;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		TextView title=(TextView) findViewById(R.id.title_text);
		title.setText(R.string.register_title);
		
		getCodeText=(TextView) findViewById(R.id.get_code);
		getCodeText.setOnClickListener(this);
		
		phoneNum=(EditText) findViewById(R.id.phone_num);
		codeNum=(EditText) findViewById(R.id.code_num);
		password=(EditText) findViewById(R.id.password);
		cofingpassword=(EditText) findViewById(R.id.cofingpassword);
		marketBn=(TextView) findViewById(R.id.market_bn);
		marketEdit=(EditText) findViewById(R.id.market);
		stallsNameEdit=(EditText) findViewById(R.id.name);
		
		View back=findViewById(R.id.back_bn);
		Button registerBn=(Button) findViewById(R.id.register_bn);
		
		back.setOnClickListener(this);
		registerBn.setOnClickListener(this);
		marketBn.setOnClickListener(this);
		marketEdit.setOnClickListener(this);
		
		init();
	}
	
	private EventHandler eh;
	
	/**
	 * Sets up the SMS SDK and registers an event handler. `afterEvent` may run off the UI thread,
	 * so it only packs event and result into a `Message` for `handler`.
	 */
	private void init(){
		SMSSDK.initSDK(this, PhoneNumUtil.APP_KEY, PhoneNumUtil.APP_SECRET);
		eh=new EventHandler(){
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message mes = new Message();
				mes.arg1 = event;
				mes.arg2 = result;
				handler.sendMessage(mes);
			}
		};
		SMSSDK.registerEventHandler(eh);

	}

	@Override
	protected void onDestroy() {
		// Unregisters the handler registered in `init`, so no SDK callback reaches this activity
		// after it is destroyed.
		SMSSDK.unregisterEventHandler(eh);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			getCode();
			break;
		case R.id.back_bn:
			finish();
			break;
		case R.id.register_bn:
			register();
			break;
		case R.id.market_bn:
			// The button and the text field behave the same: fetch markets on first use, otherwise
			// show the cached list.
			if(markets==null){
				loadMarket();
			}else{
				choiceMarket();
			}
			break;
		case R.id.market:
			if(markets==null){
				loadMarket();
			}else{
				choiceMarket();
			}
			break;
		}
	}
	
	private void loadMarket(){
		// Fetches all markets. On code 200, `loadMarketSuccessful` stores them and opens the
		// picker.
		HttpTask task=new HttpTask(this,LOAD_MARKET);
		task.setTaskHandler(this);
		task.execute(UrlUtil.FIND_MARKET_URL);
	}
	
	private void choiceMarket(){
		CustomListDialog dialog=new CustomListDialog(this);
		dialog.setRightHide();
		dialog.searchHint(R.string.search_market);
		dialog.setAdapter(new ChoiceMarketAdapter(this, markets));
		// Typing in the search box rebuilds the adapter from a substring match against the full
		// `markets` list. An empty search string matches every market.
		dialog.setDialogListener(new CustomListDialog.DialogListener() {
			
			@Override
			public void searchChange(CustomListDialog customListDialog, String searchContent) {
				List<Market> newMarkets=new ArrayList<Market>();
				for(int i=0;i<markets.size();i++){
					if(markets.get(i).getName().contains(searchContent)){
						newMarkets.add(markets.get(i));
					}
				}
				customListDialog.setAdapter(new ChoiceMarketAdapter(RegisterActivity.this, newMarkets));
			}
			
			@Override
			public void onRightClick(CustomListDialog dialog) {
				
			}
			
			@Override
			public void onItemClick(CustomListDialog dialog, Object item) {
				Market market=(Market) item;
				choiceMarket=market;
				// A new market drops the old region and clears the text field. `register` then
				// refuses to submit until a region for this market is chosen.
				choiceRegion=null;
				marketEdit.setText("");
				loadMarketRegion(choiceMarket.getId());
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void loadMarketRegion(long marketId){
		Map<String, String> entity=new HashMap<String, String>();
		// The market id is sent as its decimal string, for example 42 becomes "42".
		entity.put("marketId", marketId+"");
		HttpTask task=new HttpTask(this,LOAD_MARKET_REGION);
		task.setTaskHandler(this);
		task.execute(UrlUtil.FIND_MARKET_REGION_URL,entity);
	}
	
	/**
	 * Same picker as `choiceMarket`, but over the regions just loaded. Search filters this final
	 * list, so clearing the search shows every region again.
	 */
	private void choiceMarketRegion(final List<MarketRegion> marketRegions){
		CustomListDialog dialog=new CustomListDialog(this);
		dialog.setRightHide();
		dialog.searchHint(R.string.search_market_region);
		dialog.setAdapter(new ChoiceMarketRegionAdapter(this, marketRegions));
		dialog.setDialogListener(new CustomListDialog.DialogListener() {
			
			@Override
			public void searchChange(CustomListDialog customListDialog, String searchContent) {
				List<MarketRegion> newMarketRegions=new ArrayList<MarketRegion>();
				for(int i=0;i<marketRegions.size();i++){
					if(marketRegions.get(i).getName().contains(searchContent)){
						newMarketRegions.add(marketRegions.get(i));
					}
				}
				customListDialog.setAdapter(new ChoiceMarketRegionAdapter(RegisterActivity.this, newMarketRegions));
			}
			
			@Override
			public void onRightClick(CustomListDialog dialog) {
				
			}
			
			@Override
			public void onItemClick(CustomListDialog dialog, Object item) {
				MarketRegion marketRegion=(MarketRegion) item;
				choiceRegion=marketRegion;
				// The field shows market and region names joined with no separator, for example
				// "North" + "B2" shows "NorthB2".
				marketEdit.setText(choiceMarket.getName()+choiceRegion.getName());
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Checks fields in a fixed order and stops at the first failure with its own toast: region,
	 * stall name, phone present, phone format, code, password present, length at least 6,
	 * confirmation match. A non-null region implies `choiceMarket` is set, because regions are
	 * only picked after a market.
	 */
	private void register(){
		String pass=password.getText().toString();
		String conPass=cofingpassword.getText().toString();
		String phone=phoneNum.getText().toString();
		String code=codeNum.getText().toString();
		String stallsName=stallsNameEdit.getText().toString();
		if(choiceRegion==null){
			showToast(R.string.market_not);
			return;
		}
		if(stallsName==null||stallsName.equals("")){
			showToast(R.string.stalls_name_null);
			return;
		}
		if(phone==null||phone.equals("")){
			showToast(R.string.phone_null);
			return;
		}
		if(!PhoneNumUtil.judgePhoneNums(phone)){
			showToast(R.string.phone_err);
			return;
		}
		if(code==null||code.equals("")){
			showToast(R.string.code_null);
			return;
		}
		if(pass==null||pass.equals("")){
			showToast(R.string.password_hint);
			return;
		}
		// A 5-character password is rejected here; 6 passes on to the match check.
		if(pass.length()<6){
			showToast(R.string.password_err);
			return;
		}
		if(!pass.equals(conPass)){
			showToast(R.string.password_not);
			return;
		}
		// The verification code is sent with the form, and its result comes back as code 202 in
		// `registerSuccessful`.
		Map<String, String> entity=new HashMap<String, String>();
		entity.put("phone", phone);
		entity.put("password", pass);
		entity.put("stallsName", stallsName);
		entity.put("regionId", choiceRegion.getId()+"");
		entity.put("marketId", choiceMarket.getId()+"");
		entity.put("verificationCode", code);
		HttpTask task=new HttpTask(this,REGISTER);
		task.setTaskHandler(this);
		task.execute(UrlUtil.REGISTER_URL,entity);
	}
	
	/**
	 * Validates the phone format, then asks the SMS SDK for a code with country code "86". The
	 * label is disabled and the countdown started at once, without waiting for the SDK result.
	 */
	private void getCode(){
		String phone=phoneNum.getText().toString();
		if(!PhoneNumUtil.judgePhoneNums(phone)){
			showToast(R.string.phone_err);
			return;
		}
		SMSSDK.getVerificationCode("86", phone);
		getCodeText.setClickable(false);
		getCodeText.setText(getResources().getString(R.string.resend)+count);
		updateGetCodeThread=new TimeThread();
		updateGetCodeThread.start();
	}
	
	private TimeThread updateGetCodeThread=null;
	
	/**
	 * Every second it posts a -1 tick and then decrements `count`. From 60 this gives 60 ticks
	 * showing 60 down to 1, then a single -2.
	 */
	class TimeThread extends Thread{

		@Override
		public void run() {
			while(count>0){
				handler.sendEmptyMessage(-1);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count--;
			}
			handler.sendEmptyMessage(-2);
		}
		
	}

	/**
	 * Shows a loading dialog for each request type. The register request gets its own message
	 * text.
	 */
	@Override
	public void taskStart(int requestType) {
		switch (requestType) {
		case LOAD_MARKET:
			showLoadingDialog(R.string.loading);
			break;
		case LOAD_MARKET_REGION:
			showLoadingDialog(R.string.loading);
			break;
		case REGISTER:
			showLoadingDialog(R.string.register_loading);
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int requestType) {
		switch (requestType) {
		case LOAD_MARKET:
			loadMarketSuccessful(result);
			break;
		case LOAD_MARKET_REGION:
			loadMarketRegionSuccessful(result);
			break;
		case REGISTER:
			registerSuccessful(result);
			break;
		}
	}

	/**
	 * Every request type handles failure the same way: close the loading dialog and show a
	 * network-error toast.
	 */
	@Override
	public void taskFailed(int requestType) {
		switch (requestType) {
		case LOAD_MARKET:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case LOAD_MARKET_REGION:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case REGISTER:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}
	
	/**
	 * Expects an object with an integer "code" and, on 200, a "data" array of markets. Any other
	 * code only closes the loading dialog, and `markets` stays null, so the next click fetches
	 * again.
	 */
	private void loadMarketSuccessful(String result){
		hideLoadingDialog();
		JsonParser jsonParser=new JsonParser();
		JsonObject jsonObject=jsonParser.parse(result).getAsJsonObject();
		int code=jsonObject.get("code").getAsInt();
		if(code==200){
			JsonArray data=jsonObject.get("data").getAsJsonArray();
			Gson gson=new Gson();
			markets=gson.fromJson(data, new TypeToken<List<Market>>(){}.getType());
			choiceMarket();
		}
	}
	
	/**
	 * On code 200, maps "data" to `MarketRegion` objects and opens the region picker. These
	 * regions are not cached, so a later market choice always fetches fresh ones.
	 */
	private void loadMarketRegionSuccessful(String result){
		hideLoadingDialog();
		JsonParser jsonParser=new JsonParser();
		JsonObject jsonObject=jsonParser.parse(result).getAsJsonObject();
		int code=jsonObject.get("code").getAsInt();
		if(code==200){
			JsonArray data=jsonObject.get("data").getAsJsonArray();
			Gson gson=new Gson();
			List<MarketRegion> marketRegions=gson.fromJson(data, new TypeToken<List<MarketRegion>>(){}.getType());
			choiceMarketRegion(marketRegions);
		}
	}
	
	/**
	 * Maps the server code to an outcome. 200 finishes the activity, while 201, 202 and 211 each
	 * show their own error toast. Any other code shows nothing once the loading dialog closes.
	 */
	private void registerSuccessful(String result){
		hideLoadingDialog();
		JsonParser jsonParser=new JsonParser();
		JsonObject jsonObject=jsonParser.parse(result).getAsJsonObject();
		int code=jsonObject.get("code").getAsInt();
		if(code==200){
			showOkToast(R.string.register_success);
			finish();
		}else if(code==201){
			showToast(R.string.register_fail);
		}else if(code==202){
			showToast(R.string.verify_fail);
		}else if(code==211){
			showToast(R.string.data_err);
		}
	}

}
