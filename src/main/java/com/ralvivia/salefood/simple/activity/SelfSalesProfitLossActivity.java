/*
 * Shows per-item sales figures and totals for a date range, by default from
 * `TimeUtil.getThirtyAgoTime()` to the current time. `initData` posts the two range strings with
 * the user token and the role "simple". On code 200, `initDataSuccess` stores the list and
 * `updateList` rebuilds the rows and the totals footer. Confirming either date picker updates its
 * label and fetches again. A 201 response sends the user to login through `restartLogin`.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.SelectDateTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelfSalesProfitLossActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler{
	
	private static final int INIT_DATA=0x00;
	
	private TextView timeStart,timeEnd;
	private LinearLayout dataList;
	
	/**
	 * Latest list from the server. `updateList` reads it and treats null or empty as no rows.
	 */
	private List<TrainVegetables> datas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_sales_profit_loss);
		
		View back=findViewById(R.id.back_bn);
		back.setOnClickListener(this);
		
		TextView title=(TextView) findViewById(R.id.title_text);
		title.setText(R.string.self_sales_profit_loss);
		
		timeStart=(TextView) findViewById(R.id.time_start);
		timeEnd=(TextView) findViewById(R.id.time_end);
		timeStart.setOnClickListener(this);
		timeEnd.setOnClickListener(this);
		timeStart.setText(TimeUtil.getThirtyAgoTime());
		timeEnd.setText(TimeUtil.getNowTime());
		dataList=(LinearLayout) findViewById(R.id.data_list);
		
		initData();
	}
	
	/**
	 * The request sends whatever text the two labels show, so the date pickers must write the same
	 * string format the server reads.
	 */
	private void initData(){
		Map<String, String> entity=new HashMap<String, String>();
		entity.put("startTime", timeStart.getText().toString());
		entity.put("endTime", timeEnd.getText().toString());
		HttpTask task=new HttpTask(this);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.SELF_SALE_DATA_URL,entity);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_bn:
			finish();
			break;
		case R.id.time_start:
			// Both pickers share the `date_time_view` view. A confirm writes the new time into its
			// label before `initData`, so the request uses it.
			SelectDateTime selectDateTimeStart=new SelectDateTime(this, (TextView)findViewById(R.id.date_time_view), true); 
			selectDateTimeStart.setButtonClickListener(new SelectDateTime.OnListener() {
				
				@Override
				public void confirm(String time) {
					timeStart.setText(time);
					initData();
				}
				
				@Override
				public void cancel() {
					
				}
			});
			selectDateTimeStart.showSelectDateTimeView();
			break;
		case R.id.time_end:
			SelectDateTime selectDateTimeEnd=new SelectDateTime(this, (TextView)findViewById(R.id.date_time_view), true); 
			selectDateTimeEnd.setButtonClickListener(new SelectDateTime.OnListener() {
				
				@Override
				public void confirm(String time) {
					timeEnd.setText(time);
					initData();
				}
				
				@Override
				public void cancel() {
					
				}
			});
			selectDateTimeEnd.showSelectDateTimeView();
			break;
		}
	}
	
	/**
	 * Clears the old rows and inflates one row per item, adding each item's values to the running
	 * totals. The footer is always written, so an empty result shows all-zero totals.
	 */
	private void updateList(){
		dataList.removeAllViews();
		int totalSellNum=0;
		double totalSellWeight=0.0f,totalSellMoney=0.0f,totalTransferCost=0.0f,totalWeightDiff=0.0f,totalProfitLoss=0.0f;
		LayoutInflater inflater=getLayoutInflater();
		if(datas!=null&&datas.size()>0){
			for(int i=0;i<datas.size();i++){
				TrainVegetables trainVegetables=datas.get(i);
				View merView=inflater.inflate(R.layout.self_sales_profit_loss_item, null);
				TextView name=(TextView) merView.findViewById(R.id.name);
				TextView numbers=(TextView) merView.findViewById(R.id.numbers);
				TextView weight=(TextView) merView.findViewById(R.id.weight);
				TextView money=(TextView) merView.findViewById(R.id.money);
				TextView numberWeightAverage=(TextView) merView.findViewById(R.id.numbers_weight_average);
				TextView cost=(TextView) merView.findViewById(R.id.cost);
				TextView weightSub=(TextView) merView.findViewById(R.id.weight_sub);
				TextView profitLoss=(TextView) merView.findViewById(R.id.profit_loss);
				TextView ownerCar=(TextView) merView.findViewById(R.id.owner_car);
				name.setText(trainVegetables.getVegetablesName());
				ownerCar.setText(String.format(getText(R.string.car_info).toString(), trainVegetables.getTrainNum()));
				numbers.setText(trainVegetables.getSellNumber()+"");
				weight.setText(ArithUtil.subZeroAndDot(trainVegetables.getSellWeight()+""));
				money.setText(ArithUtil.subZeroAndDot(trainVegetables.getSellMoney()+""));
				// Shows "money per number / money per weight". Where a divisor is zero, "0" stands
				// in for that side. Example: money 100, number 4, weight 50 gives 100/4=25 and
				// 100/50=2, shown as "25/2".
				if(trainVegetables.getSellWeight()==0.0f){
					if(trainVegetables.getSellNumber()==0){
						numberWeightAverage.setText("0/0");
					}else{
						numberWeightAverage.setText(ArithUtil.subZeroAndDot(ArithUtil.div(Double.valueOf(trainVegetables.getSellMoney()), Double.valueOf(trainVegetables.getSellNumber()), 2)+"")+"/0");
					}
				}else{
					if(trainVegetables.getSellNumber()==0){
						numberWeightAverage.setText("0/"+ArithUtil.subZeroAndDot(ArithUtil.div(Double.valueOf(trainVegetables.getSellMoney()), Double.valueOf(trainVegetables.getSellWeight()), 2)+""));
					}else{
						numberWeightAverage.setText(ArithUtil.subZeroAndDot(ArithUtil.div(Double.valueOf(trainVegetables.getSellMoney()), Double.valueOf(trainVegetables.getSellNumber()), 2)+"")+"/"+ArithUtil.subZeroAndDot(ArithUtil.div(Double.valueOf(trainVegetables.getSellMoney()), Double.valueOf(trainVegetables.getSellWeight()), 2)+""));
					}
				}
				cost.setText(ArithUtil.subZeroAndDot(trainVegetables.getTransferCost()+""));
				weightSub.setText(ArithUtil.subZeroAndDot(trainVegetables.getWeightDiff()+""));
				// Row profit is sell money minus buy price times sell weight. Transfer cost and
				// weight difference are shown but not subtracted. Example: money 100, buy price
				// 1.5, weight 50 gives 100 - 75 = 25.
				double rowProfitLoss=ArithUtil.sub(Double.valueOf(trainVegetables.getSellMoney()), ArithUtil.mul(Double.valueOf(trainVegetables.getBuyPrice()), Double.valueOf(trainVegetables.getSellWeight()), 2), 2).doubleValue();
				profitLoss.setText(ArithUtil.subZeroAndDot(rowProfitLoss+""));
				// Totals are summed through `ArithUtil.add` with 2 passed as the last argument;
				// the number count is a plain int sum.
				totalProfitLoss=ArithUtil.add(totalProfitLoss, rowProfitLoss, 2);
				totalSellNum=totalSellNum+trainVegetables.getSellNumber();
				totalSellWeight=ArithUtil.add(totalSellWeight, trainVegetables.getSellWeight(), 2);
				totalSellMoney=ArithUtil.add(totalSellMoney, trainVegetables.getSellMoney(), 2);
				totalTransferCost=ArithUtil.add(totalTransferCost, trainVegetables.getTransferCost(), 2);
				totalWeightDiff=ArithUtil.add(totalWeightDiff, trainVegetables.getWeightDiff(), 2);
				dataList.addView(merView);
			}
		}
		// The total fields live in the activity layout, not in the inflated rows, so they are
		// looked up on the activity.
		TextView tNumbers=(TextView) findViewById(R.id.total_numbers);
		TextView tWeight=(TextView) findViewById(R.id.total_weight);
		TextView tMoney=(TextView) findViewById(R.id.total_money);
		TextView tCost=(TextView) findViewById(R.id.total_cost);
		TextView tWeightSub=(TextView) findViewById(R.id.total_weight_sub);
		TextView tProfitLoss=(TextView) findViewById(R.id.total_profit_loss);
		tNumbers.setText(totalSellNum+"");
		tWeight.setText(ArithUtil.subZeroAndDot(totalSellWeight+""));
		tMoney.setText(ArithUtil.subZeroAndDot(totalSellMoney+""));
		tCost.setText(ArithUtil.subZeroAndDot(totalTransferCost+""));
		tWeightSub.setText(ArithUtil.subZeroAndDot(totalWeightDiff+""));
		tProfitLoss.setText(ArithUtil.subZeroAndDot(totalProfitLoss+""));
	}

	/**
	 * Shows a loading dialog only for the `INIT_DATA` request type.
	 */
	@Override
	public void taskStart(int requestType) {
		if(requestType==INIT_DATA){
			showLoadingDialog(R.string.loading);
		}
	}

	@Override
	public void taskSuccessful(String result, int requestType) {
		if(requestType==INIT_DATA){
			hideLoadingDialog();
			initDataSuccess(result);
		}
	}

	@Override
	public void taskFailed(int requestType) {
		if(requestType==INIT_DATA){
			hideLoadingDialog();
			showToast(R.string.net_err);
		}
	}
	
	/**
	 * On code 200, replaces `datas` and redraws. On 201 it calls `restartLogin`. Any other code
	 * leaves the current rows as they are.
	 */
	private void initDataSuccess(String result){
		JsonParser jsonParser=new JsonParser();
		JsonObject jsonObj=jsonParser.parse(result).getAsJsonObject();
		int code=jsonObj.get("code").getAsInt();
		if(code==200){
			JsonArray data=jsonObj.get("data").getAsJsonArray();
			Gson gson=new Gson();
			List<TrainVegetables> trainVegetables=gson.fromJson(data, new TypeToken<List<TrainVegetables>>(){}.getType());
			this.datas=trainVegetables;
			updateList();
		}else if(code==201){
			restartLogin();
		}
	}

}
