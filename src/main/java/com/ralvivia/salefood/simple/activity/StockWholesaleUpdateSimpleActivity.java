/*
 * Loads an existing wholesale record and the sellable stock items from the server, then lets the
 * user pick items, enter quantities, weights and prices, and send the edited record back. onCreate
 * starts both load requests at once, and the list is built only after both replies have arrived,
 * whichever comes second. Selected rows live in choiceWVMap. Each field watcher recalculates its
 * row and then the totals, which totalUpdate writes into stockWholesale. Weights and weight-mode
 * prices are stored in kg and converted to and from jin only for display and input.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.SQLiteUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Acts as the HTTP callback for all three requests, routing each reply by the task id given to its
 * HttpTask.
 */
public class StockWholesaleUpdateSimpleActivity extends BaseActivity implements OnClickListener,HttpTaskHandler{
	/**
	 * Task ids that taskStart, taskSuccessful and taskFailed switch on to tell the requests apart.
	 */
	private static final int SUBMIT = 0;
	private static final int FIND_WHOLESALE_INFO = 1;
	private static final int INIT_VEGETABLE = 2;
	/**
	 * Record being edited; findWholesaleSuccessful replaces it with the server copy, and
	 * totalUpdate and setSubmitVegetables overwrite its totals and rows before submit.
	 */
	private StockWholesale stockWholesale = new StockWholesale();
	/**
	 * Stock items shown as rows, already passed through oftenSqliteVegetable and reordered by
	 * updateVegetable.
	 */
	private List<TrainVegetables> trainVegetables;
	private TableLayout vegetablesList;
	private TextView customerEdit;
	private TextView totalInfo;
	/**
	 * Selected rows keyed by stock item id; the linked map keeps loaded rows first and new picks
	 * after them in click order, and that order becomes the submitted order.
	 */
	private Map<Long, WholesaleVegetables> choiceWVMap = new LinkedHashMap<>();
	/**
	 * Set by the two load callbacks; updateVegetable builds the list only when both are true, so
	 * neither reply has to arrive first.
	 */
	boolean isInitVegetables = false;
	boolean isWholesale = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_wholesale_update_simple);
		// A missing extra falls back to -1, which is still sent to the server as the string "-1".
		long stockWholesaleId = getIntent().getLongExtra("stockWholesaleId", -1);
		
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(R.string.wholesale_add_title);
		findViewById(R.id.back_bn).setOnClickListener(this);
		Button confirmBn = (Button)findViewById(R.id.confirm_bn);
		confirmBn.setOnClickListener(this);
		Button cancelBn = (Button)findViewById(R.id.cancel_bn);
		cancelBn.setOnClickListener(this);
		
		vegetablesList = (TableLayout)findViewById(R.id.vegetables_list);
		customerEdit = (TextView)findViewById(R.id.stalls_customer_edit);
		totalInfo = (TextView)findViewById(R.id.total_info);		
		
		// This request and the one in initVegetables run concurrently; their replies may come back
		// in either order.
		Map<String, String> findWholesaleinfoParams = new HashMap<>();
		findWholesaleinfoParams.put("stockWholesaleId", "" + stockWholesaleId);
		HttpTask findWholesaleTask = new HttpTask(this, FIND_WHOLESALE_INFO);
		findWholesaleTask.setTaskHandler(this);
		findWholesaleTask.setClientToken(UserUtil.getToken(this));
		findWholesaleTask.setClientRole("simple");
		findWholesaleTask.execute(UrlUtil.FIND_STOCK_WHOLESALE_INFO_URL, findWholesaleinfoParams);
		
		initVegetables();
	}
	
	/**
	 * Fetches the stock items that can be sold; the reply is handled by initVegetablesSuccessful.
	 */
	private void initVegetables(){
		HttpTask initVegetablesTask = new HttpTask(this, INIT_VEGETABLE);
		initVegetablesTask.setTaskHandler(this);
		initVegetablesTask.setClientToken(UserUtil.getToken(this));
		initVegetablesTask.setClientRole("simple");
		initVegetablesTask.execute(UrlUtil.FIND_SELL_STOCK_INFO_URL);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back_bn:
			//返回批发
			finish();
			break;
		case R.id.confirm_bn:
			//提交批发
			setSubmitVegetables();
			confirm();
			break;
		case R.id.cancel_bn:
			//取消添加
			finish();
			break;
		}
	}
	
	/**
	 * Blocks the submit with a toast when no customer id is set or no rows are chosen, then checks
	 * each row against its mode. Weight mode (0) needs a positive net weight and a non-zero unit
	 * price, and count mode needs a non-zero number and a non-zero per-item price. The first
	 * failing row stops the check and shows a message naming its vegetable.
	 */
	private void confirm(){
		if(stockWholesale.getStallsCustomerId() == 0){
			showToast(R.string.wholesale_add_customer_not);
		}else{
			if(stockWholesale.getWholesaleVegetables() == null || stockWholesale.getWholesaleVegetables().size() == 0){
				showToast(R.string.wholesale_add_vegetables_not);
			}else {
				for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
					WholesaleVegetables wholesaleVegetables = stockWholesale
							.getWholesaleVegetables().get(i);
					if (wholesaleVegetables.getMode() == 0) {
						if (wholesaleVegetables.getNetWeight() <= 0) {
							showToast(String.format(getText(
									R.string.wholesale_add_vegetables_weight_err)
									.toString(), wholesaleVegetables
									.getVegetablesName()));
							return;
						}
						if (wholesaleVegetables.getUnitPrice() == 0) {
							showToast(String
									.format(getText(
											R.string.wholesale_add_vegetables_unit_price_err)
											.toString(), wholesaleVegetables
											.getVegetablesName()));
							return;
						}
					} else {
						if (wholesaleVegetables.getNumber() == 0) {
							showToast(String.format(getText(
									R.string.wholesale_add_vegetables_number_err)
									.toString(), wholesaleVegetables
									.getVegetablesName()));
							return;
						}
						if (wholesaleVegetables.getNumPrice() == 0) {
							showToast(String
									.format(getText(
											R.string.wholesale_add_vegetables_unit_price_err)
											.toString(), wholesaleVegetables
											.getVegetablesName()));
							return;
						}
					}
				}
				// Fixed values for the fields this screen has no inputs for, set just before the
				// record is serialised.
				stockWholesale.setCarNum("");
				stockWholesale.setState(1);
				stockWholesale.setWesay(1);
				stockWholesale.setRemarks("");
				
				Gson gson = new Gson();
				// Sends the whole record as JSON; the reply is handled by initSubmitSuccessful.
				HttpTask task = new HttpTask(this, SUBMIT, 1);
				task.setTaskHandler(this);
				task.setClientToken(UserUtil.getToken(this));
				task.setClientRole("simple");
				task.execute(UrlUtil.STOCK_WHOLESALE_UPDATE_URL, gson.toJson(stockWholesale));
			}
		}
	}
	
	/**
	 * Reuses the record's existing list when there is one and clears it, so rows removed from the
	 * map are not submitted again.
	 */
	private void setSubmitVegetables(){
		if (stockWholesale.getWholesaleVegetables() == null) {
			List<WholesaleVegetables> wholesaleVegetables = new ArrayList<>();
			stockWholesale.setWholesaleVegetables(wholesaleVegetables);
		} else {
			stockWholesale.getWholesaleVegetables().clear();
		}
		for (WholesaleVegetables wholesaleVegetables : choiceWVMap.values()) {
			stockWholesale.getWholesaleVegetables().add(wholesaleVegetables);
		}
	}
	
	/**
	 * Rebuilds every row from trainVegetables. Each selected row is prefilled from its choiceWVMap
	 * entry before any watchers are attached, so filling in saved values does not trigger a
	 * recalculation. The closures capture each row's own views and stock item.
	 */
	private void updateVegetableList(){
		vegetablesList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		if(trainVegetables != null && trainVegetables.size() > 0){
			for (int i = 0; i < trainVegetables.size(); i++) {
				final TrainVegetables trainVegetable = trainVegetables.get(i);
				View view = inflater.inflate(R.layout.stock_simple_wholesale_vegetable_bn, null);				
				final TextView nameText = (TextView)view.findViewById(R.id.name);
				final TextView trainText = (TextView)view.findViewById(R.id.train);
				final View infoLayout = (View)view.findViewById(R.id.info_layout);
				final EditText numEdit = (EditText)view.findViewById(R.id.number);
				final EditText weightEdit = (EditText)view.findViewById(R.id.weight);
				final EditText unitEdit = (EditText)view.findViewById(R.id.unit_price);
				final TextView modeText = (TextView)view.findViewById(R.id.mode_text);
				
				// The figure in brackets is the stock still available, number minus sellNumber;
				// for example 50 minus 12 shows as 38 followed by the unit.
				nameText.setText(trainVegetable.getVegetablesName() + "(" + (trainVegetable.getNumber() - trainVegetable.getSellNumber()) + trainVegetable.getVegetablesUnit() + ")");
				trainText.setText(trainVegetable.getStallsOwnerName() + String.format(getText(R.string.trian_num_explain).toString(), trainVegetable.getTrainNum()));
				
				// Zero values are left blank so the hint shows instead of "0".
				if(choiceWVMap.containsKey(trainVegetable.getId())){
					infoLayout.setVisibility(View.VISIBLE);
					((CheckBox)view.findViewById(R.id.checkbox)).setChecked(true);
					if (choiceWVMap.get(trainVegetable.getId()).getNumber() != 0) {
						numEdit.setText("" + choiceWVMap
								.get(trainVegetable.getId()).getNumber());
					}
					//判断批量模式
					if(choiceWVMap.get(trainVegetable.getId()).getMode() == 0){
						modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
						weightEdit.setVisibility(View.VISIBLE);						
						// Stock mode 0 shows kg. Any other value shows jin, and the stored kg
						// values are converted on the way in.
						if(UserUtil.getStockMode(this) == 0){
							weightEdit.setHint(R.string.kg_text);
							if (choiceWVMap.get(trainVegetable.getId()).getNetWeight() != 0) {
								weightEdit
										.setText(ArithUtil.subZeroAndDot(""
												+ choiceWVMap.get(
														trainVegetable.getId())
														.getNetWeight()));
							}
							unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
							if (choiceWVMap.get(trainVegetable.getId()).getUnitPrice() != 0) {
								unitEdit.setText(ArithUtil
										.subZeroAndDot(""
												+ choiceWVMap
														.get(trainVegetable
																.getId())
														.getUnitPrice()));
							}
						}else{
							weightEdit.setHint(R.string.jin_text);
							if (choiceWVMap.get(trainVegetable.getId()).getNetWeight() != 0) {
								// Stored kg are doubled for the jin display; for example 3 kg
								// shows as 6.
								weightEdit
										.setText(ArithUtil
												.subZeroAndDot(""
														+ ArithUtil.mul(
																choiceWVMap
																		.get(trainVegetable
																				.getId())
																		.getNetWeight(),
																2.0, 2)));
							}
							unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
							if (choiceWVMap.get(trainVegetable.getId()).getUnitPrice() != 0) {
								// The stored per-kg price is halved for display per jin; for
								// example 10 per kg shows as 5.
								unitEdit.setText(ArithUtil
										.subZeroAndDot(""
												+ ArithUtil.div(
														choiceWVMap
																.get(trainVegetable
																		.getId())
																.getUnitPrice(),
														2.0, 2)));
							}
						}
					}else{
						// Count mode hides the weight field and shows the per-item price
						// (numPrice), with a hint built from the vegetable's unit.
						weightEdit.setVisibility(View.GONE);
						modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
						unitEdit.setHint(String.format(getResources()
								.getString(R.string.money_unit), trainVegetable
								.getVegetablesUnit()));
						if (choiceWVMap.get(trainVegetable.getId()).getNumPrice() != 0) {
							unitEdit.setText(ArithUtil.subZeroAndDot(""
									+ choiceWVMap.get(
											trainVegetable.getId())
											.getNumPrice()));
						}
					}
				}else{
					infoLayout.setVisibility(View.GONE);
				}
				
				// Tapping a row toggles its selection. Unchecking drops the row's entry and
				// everything typed into it. Checking creates a fresh entry with zeroed amounts and
				// the stock item's defaults.
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkbox);
						if(checkBox.isChecked()){//选中变为未选中
							checkBox.setChecked(false);
							infoLayout.setVisibility(View.GONE);
							choiceWVMap.remove(trainVegetable.getId());
							totalUpdate();
						}else{//未选中变为选中
							checkBox.setChecked(true);
							infoLayout.setVisibility(View.VISIBLE);
							
							if (!choiceWVMap.containsKey(trainVegetable.getId())) {
								WholesaleVegetables wholesaleVegetables = new WholesaleVegetables();

								wholesaleVegetables
										.setTrainVegetablesId(trainVegetable
												.getId());
								wholesaleVegetables.setTrainNum(trainVegetable
										.getTrainNum());
								wholesaleVegetables
										.setStallsOwnerName(trainVegetable
												.getStallsOwnerName());
								wholesaleVegetables
										.setVegetablesName(trainVegetable
												.getVegetablesName());
								wholesaleVegetables
										.setVegetablesUnit(trainVegetable
												.getVegetablesUnit());
								wholesaleVegetables.setDefaultWeighMoney(trainVegetable.getWeighMoney());
								wholesaleVegetables.setDefaultReduceWeight(trainVegetable.getReduceWeight());
								wholesaleVegetables.setDefaultOwnerPackageMoney(trainVegetable.getOwnerPackageMoney());
								wholesaleVegetables.setDefaultStallsPackageMoney(trainVegetable.getStallsPackageMoney());
								wholesaleVegetables.setStandardWeight(trainVegetable.getStandardWeight());
								// New rows start in the user's default wholesale mode, not the
								// mode of other rows.
								wholesaleVegetables.setMode(UserUtil
										.getWholesaleMode(StockWholesaleUpdateSimpleActivity.this));

								wholesaleVegetables.setNumber(0);
								wholesaleVegetables.setStallsPackageMoney(0);
								wholesaleVegetables.setOwnerPackageMoney(0);
								wholesaleVegetables.setGrossWeight(0);
								wholesaleVegetables.setSkinWeight(0);
								wholesaleVegetables.setReduceWeight(0);
								wholesaleVegetables.setNetWeight(0);
								wholesaleVegetables.setWeighMoney(0);
								wholesaleVegetables.setUnitPrice(0);
								wholesaleVegetables.setNumPrice(0);
								wholesaleVegetables.setMoney(0);
								// Key and trainVegetablesId are the same value, which the watchers
								// and updateVegetable rely on.
								choiceWVMap.put(wholesaleVegetables.getTrainVegetablesId(), wholesaleVegetables);
							}							
							totalUpdate();
							
							//判断批量模式
							if(choiceWVMap.get(trainVegetable.getId()).getMode() == 0){
								modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
								weightEdit.setVisibility(View.VISIBLE);					
								if(UserUtil.getStockMode(StockWholesaleUpdateSimpleActivity.this) == 0){
									weightEdit.setHint(R.string.kg_text);
									unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
								}else{									
									weightEdit.setHint(R.string.jin_text);
									unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
								}
							}else{
								weightEdit.setVisibility(View.GONE);
								modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
								unitEdit.setHint(String.format(getResources()
										.getString(R.string.money_unit), trainVegetable
										.getVegetablesUnit()));
							}
							// Clearing these fields fires their watchers, which store 0 for the
							// number and price and recompute the money. This happens after the
							// entry is put in the map, because the watchers read it.
							numEdit.setText("");
							unitEdit.setText("");
						}						
					}
				});
				
				// Watchers read the row's choiceWVMap entry, which exists whenever infoLayout is
				// shown. An empty field counts as 0.
				numEdit.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						int number = 0;
						if(s.toString() != null && !s.toString().equals("")){
							number = Integer.parseInt(s.toString());
						}
						
						if(choiceWVMap.get(trainVegetable.getId()).getMode() == 0){//按重量批量
							double weight = choiceWVMap.get(trainVegetable.getId())
									.getNetWeight();
							
							// When the wholesale weight setting is 1, weight is standard weight
							// times count; for example 20 kg × 3 gives 60 kg. Otherwise the weight
							// already stored for the row is kept.
							if (UserUtil
									.getWholesaleWeight(StockWholesaleUpdateSimpleActivity.this) == 1) {// 标准公斤数
								// 计算重量
								weight = ArithUtil.mul(choiceWVMap.get(
										trainVegetable.getId())
										.getStandardWeight(), (double) number, 2);
								
								// Writing to weightEdit fires its watcher. In jin mode the second
								// write shows 120, which that watcher halves back to 60 kg, so the
								// stored weight stays in kg.
								weightEdit.setText(ArithUtil.subZeroAndDot("" + weight));
								// 判断斤模式
								if (UserUtil.getStockMode(StockWholesaleUpdateSimpleActivity.this) == 1) {
									weightEdit.setText(ArithUtil
											.subZeroAndDot(""
													+ ArithUtil.mul(weight,
															2.0, 2)));
								}
							}

							choiceWVMap.get(trainVegetable.getId())
									.setNumber(number);
							choiceWVMap.get(trainVegetable.getId())
									.setGrossWeight(weight);
							choiceWVMap.get(trainVegetable.getId())
									.setNetWeight(weight);
							choiceWVMap.get(trainVegetable.getId())
									.setNumPrice(0);

							// Money is net weight times per-kg price; for example 60 kg × 4 gives
							// 240.
							double money = ArithUtil.mul(choiceWVMap.get(
									trainVegetable.getId()).getNetWeight(),
									choiceWVMap.get(trainVegetable.getId())
											.getUnitPrice(), 0);
							choiceWVMap.get(trainVegetable.getId()).setMoney(
									money);
						}else{//按数量批量
							// In count mode the weight is still derived from the standard weight
							// so the weight total stays filled, but money uses only count ×
							// per-item price.
							Double standardWeight = choiceWVMap.get(
									trainVegetable.getId())
									.getStandardWeight();
							double weight = ArithUtil.mul(standardWeight, (double) number, 2);
							
							choiceWVMap.get(trainVegetable.getId())
									.setNumber(number);
							choiceWVMap.get(trainVegetable.getId())
									.setGrossWeight(weight);
							choiceWVMap.get(trainVegetable.getId())
									.setNetWeight(weight);
							choiceWVMap.get(trainVegetable.getId())
									.setUnitPrice(0);

							double money = ArithUtil.mul((double) number, choiceWVMap
									.get(trainVegetable.getId()).getNumPrice(),
									0);
							choiceWVMap.get(trainVegetable.getId()).setMoney(
									money);
						}
						
						totalUpdate();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				// An empty field or a lone "." counts as 0. In jin mode the typed value is halved
				// to kg; for example 12 jin is stored as 6 kg.
				weightEdit.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						double weight = 0;
						if(!s.toString().equals("") && !s.toString().equals(".")){
							weight = Double.parseDouble(s
									.toString());
							if (UserUtil
									.getStockMode(StockWholesaleUpdateSimpleActivity.this) == 1) {
								weight = ArithUtil.div(weight, 2.0, 2);
							}
						}
						
						// In count mode the typed weight is ignored and only the totals are
						// refreshed.
						if (choiceWVMap.get(trainVegetable.getId()).getMode() == 0) {// 按重量批量
							choiceWVMap.get(trainVegetable.getId())
									.setGrossWeight(weight);
							choiceWVMap.get(trainVegetable.getId())
									.setNetWeight(weight);
							choiceWVMap.get(trainVegetable.getId())
							.setNumPrice(0);

							double money = ArithUtil.mul(weight,
									choiceWVMap.get(trainVegetable.getId())
											.getUnitPrice(), 0);
							choiceWVMap.get(trainVegetable.getId()).setMoney(
									money);
						}
						
						totalUpdate();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				
				// An empty field or a lone "." counts as price 0.
				unitEdit.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						double unitPrice = 0;
						if (!s.toString().equals("")
								&& !s.toString().equals(".")) {
							unitPrice = Double.parseDouble(s.toString());
							if(choiceWVMap.get(trainVegetable.getId()).getMode() == 0){
								if(UserUtil.getStockMode(StockWholesaleUpdateSimpleActivity.this) == 1){
									// A per-jin price is doubled to the stored per-kg price; for
									// example 5 per jin is stored as 10 per kg.
									unitPrice = ArithUtil.mul(unitPrice, 2.0, 2);
								}
							}
						}
						
						// Exactly one of unitPrice and numPrice is non-zero after each edit,
						// matching the row's mode, which is what confirm checks.
						if(choiceWVMap.get(trainVegetable.getId()).getMode() == 0){//按重量批量
							choiceWVMap.get(trainVegetable.getId()).setNumPrice(0);
							choiceWVMap.get(trainVegetable.getId()).setUnitPrice(unitPrice);
							double money = ArithUtil.mul(choiceWVMap.get(
									trainVegetable.getId()).getNetWeight(),
									unitPrice, 0);
							choiceWVMap.get(trainVegetable.getId()).setMoney(
									money);
						}else{//按数量批量
							choiceWVMap.get(trainVegetable.getId()).setNumPrice(unitPrice);
							choiceWVMap.get(trainVegetable.getId()).setUnitPrice(0);
							double money = ArithUtil.mul((double) choiceWVMap
									.get(trainVegetable.getId()).getNumber(),
									unitPrice, 0);
							choiceWVMap.get(trainVegetable.getId()).setMoney(
									money);
						}						
						totalUpdate();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				
				// Switches the row between weight and count mode, keeps the price the user sees in
				// the field, and recalculates weight and money for the new mode.
				modeText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//判断批量模式
						if(choiceWVMap.get(trainVegetable.getId()).getMode() == 0){//按重量模式
							//转换
							weightEdit.setVisibility(View.GONE);
							modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
							unitEdit.setHint(String.format(getResources()
									.getString(R.string.money_unit), trainVegetable
									.getVegetablesUnit()));
							choiceWVMap.get(trainVegetable.getId()).setMode(1);
							
							// Weight to count: halving the per-kg price in jin mode gives back the
							// figure shown in the field. For example 10 per kg shows as 5, and 5
							// becomes the per-item price.
							double unitPrice = choiceWVMap.get(trainVegetable.getId()).getUnitPrice();
							if (UserUtil.getStockMode(StockWholesaleUpdateSimpleActivity.this) == 1) {
								unitPrice = ArithUtil.div(unitPrice, 2.0, 2);
							}
							// Count mode derives weight from standard weight × count, the same way
							// as the number watcher.
							double weight = ArithUtil.mul(choiceWVMap
									.get(trainVegetable.getId())
									.getStandardWeight(), (double) choiceWVMap
									.get(trainVegetable.getId()).getNumber(), 2);
							choiceWVMap.get(trainVegetable.getId())
									.setGrossWeight(weight);
							choiceWVMap.get(trainVegetable.getId()).setNetWeight(
									weight);
							choiceWVMap.get(trainVegetable.getId()).setUnitPrice(0);
							choiceWVMap.get(trainVegetable.getId()).setNumPrice(unitPrice);
							
							double money = ArithUtil.mul((double) choiceWVMap
									.get(trainVegetable.getId()).getNumber(),
									choiceWVMap.get(trainVegetable.getId())
											.getNumPrice(), 0);
							choiceWVMap.get(trainVegetable.getId()).setMoney(
									money);
						}else{//按数量模式
							//转换					
							weightEdit.setVisibility(View.VISIBLE);
							modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
							if (UserUtil
									.getStockMode(StockWholesaleUpdateSimpleActivity.this) == 0) {
								weightEdit.setHint(R.string.kg_text);
								unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
							} else {
								weightEdit.setHint(R.string.jin_text);
								unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
							}
							// The mode is set to 0 before the field is read, so the per-jin price
							// in the field is always doubled to per kg in jin mode.
							choiceWVMap.get(trainVegetable.getId()).setMode(0);
							String unitPriceStr = unitEdit.getText().toString();
							double unitPrice = 0;
							if(!unitPriceStr.equals("") && !unitPriceStr.equals(".")){
								unitPrice = Double.parseDouble(unitPriceStr);
								if(choiceWVMap.get(trainVegetable.getId()).getMode() == 0){
									if(UserUtil.getStockMode(StockWholesaleUpdateSimpleActivity.this) == 1){
										unitPrice = ArithUtil.mul(unitPrice, 2.0, 2);
									}
								}
							}							
							
							// The typed weight is reused only when the wholesale weight setting is
							// 1. Otherwise the row's weight becomes 0 until the weight field is
							// edited.
							double weight = 0;
							if (UserUtil
									.getWholesaleWeight(StockWholesaleUpdateSimpleActivity.this) == 1) {// 标准公斤数
								//获取重量
								if (weightEdit.getText().toString() != null
										&& !weightEdit.getText().toString().trim()
												.equals("")
										&& !weightEdit.getText().toString().trim()
												.equals(".")) {
									weight = Double.parseDouble(ArithUtil.subZeroAndDot(weightEdit
											.getText().toString()));
								}

								// 判断斤模式
								if (UserUtil.getStockMode(StockWholesaleUpdateSimpleActivity.this) == 1) {
									weight = ArithUtil.div(weight, 2.0, 2);
								}
							}
							choiceWVMap.get(trainVegetable.getId()).setGrossWeight(weight);
							choiceWVMap.get(trainVegetable.getId()).setNetWeight(weight);
							choiceWVMap.get(trainVegetable.getId()).setNumPrice(0);
							choiceWVMap.get(trainVegetable.getId()).setUnitPrice(unitPrice);
							
							double money = ArithUtil.mul(weight,
									choiceWVMap.get(trainVegetable.getId())
									.getUnitPrice(), 0);
							choiceWVMap.get(trainVegetable.getId()).setMoney(
									money);
						}
						
						totalUpdate();
					}
				});
				
				vegetablesList.addView(view);
			}
		}
		
		// Runs even when no rows exist, so the totals line and the record's totals are reset.
		totalUpdate();
	}
	
	/**
	 * 更新统计
	 */
	private void totalUpdate(){
		// Adds up count, net weight and money over the selected rows only. The third argument to
		// ArithUtil.add is 2 for weight and 0 for money.
		int totalNumber = 0;
		double totalWeight = 0;
		double totalMoney = 0;
		
		if(choiceWVMap != null && choiceWVMap.size() > 0){
			Iterator<Entry<Long, WholesaleVegetables>> iter = choiceWVMap.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<Long, WholesaleVegetables> entry = iter.next();
				long trainVegetableId = entry.getKey();
				WholesaleVegetables wholesaleVegetable = entry.getValue();
				
				totalNumber += wholesaleVegetable.getNumber();
				totalWeight = ArithUtil.add(totalWeight, wholesaleVegetable.getNetWeight(), 2);
				totalMoney = ArithUtil.add(totalMoney, wholesaleVegetable.getMoney(), 0);
			}
		}
		
		// Only the displayed total is doubled in jin mode; for example 60 kg shows as 120.
		if(UserUtil.getStockMode(this) == 0){
			totalInfo.setText(String.format(getText(R.string.simple_wholesale_total_info).toString(), totalNumber + "", ArithUtil.subZeroAndDot("" + totalWeight),
					getText(R.string.mode_kg_text).toString(), ArithUtil.subZeroAndDot("" + totalMoney)));
		}else{
			totalInfo.setText(String.format(getText(R.string.simple_wholesale_total_info).toString(), totalNumber + "", ArithUtil.subZeroAndDot("" + ArithUtil.mul(totalWeight, 2.0, 2)),
					getText(R.string.mode_jin_text).toString(), ArithUtil.subZeroAndDot("" + totalMoney)));
		}
		//计算统计
		stockWholesale.setNumber(totalNumber);
		stockWholesale.setMoney(totalMoney);
		// In jin mode too the stored total weight stays in kg, like the rows.
		stockWholesale.setWeight(totalWeight);
	}

	/**
	 * Each request shows a loading dialog that the matching success or failure branch hides.
	 */
	@Override
	public void taskStart(int id) {
		switch(id){
		case SUBMIT :
			showLoadingDialog(R.string.submit_loading);
			break;
		case FIND_WHOLESALE_INFO :
			showLoadingDialog(R.string.loading);
			break;
		case INIT_VEGETABLE :
			showLoadingDialog(R.string.loading);
			break;
		}
	}

	@Override
	public void taskSuccessful(String resultJson, int id) {
		switch(id){
		case SUBMIT :
			hideLoadingDialog();
			initSubmitSuccessful(resultJson);
			break;
		case FIND_WHOLESALE_INFO :
			hideLoadingDialog();
			findWholesaleSuccessful(resultJson);
			break;
		case INIT_VEGETABLE :
			hideLoadingDialog();
			initVegetablesSuccessful(resultJson);
			break;
		}
	}

	/**
	 * Only the submit and record-load failures are handled here.
	 */
	@Override
	public void taskFailed(int id) {
		switch(id){
		case SUBMIT :
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case FIND_WHOLESALE_INFO :
			showToast(R.string.net_err);
			hideLoadingDialog();
			break;
		}
	}
	
	/**
	 * Only code 200 closes the screen. It broadcasts STOCK_WHOLESALE_UPDATE and returns result 1
	 * so other screens can refresh. Other listed codes show a toast or force a new login, and
	 * unlisted codes do nothing.
	 */
	@SuppressWarnings("unused")
	private void initSubmitSuccessful(String resultJson){
		JsonParser parser = new JsonParser();
		JsonObject resultObject = parser.parse(resultJson).getAsJsonObject();
		int code = resultObject.get("code").getAsInt();
		
		if(code == 200){//成功
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
			sendBroadcast(intent);
			setResult(1);
			finish();
		}else if(code == 202){//该进料搬运完成，无法批发
			showToast(R.string.is_have_finish_train);
		}else if(code == 203){//有未确认的批发！
			showToast(R.string.not_confirm_wholesale);
		}else if(code == 204){//已有客户付款不能修改批发信息
			showToast(R.string.is_have_customer_payment);
		}else if(code == 201){//用户信息不存在
			restartLogin();
		}else if(code == 211){//数据错误
			showToast(R.string.data_err);
		}
	}
	
	/**
	 * Runs after each load reply but acts only once both have arrived. It puts stock items that
	 * already belong to the record at the top, in the record's row order, and appends the rest in
	 * their original order. It changes the list passed to it, then rebuilds the view.
	 */
	private void updateVegetable(List<TrainVegetables> trainVegetables){
		if(isInitVegetables && isWholesale){
			List<WholesaleVegetables> wholesaleVegetables = stockWholesale.getWholesaleVegetables();
			
			List<TrainVegetables> topTrainVegetables = new ArrayList<>();
			for(int i=0;i<wholesaleVegetables.size();i++){
				for(int j=0;j<trainVegetables.size();j++){
					if(wholesaleVegetables.get(i).getTrainVegetablesId() == trainVegetables.get(j).getId()){
						topTrainVegetables.add(trainVegetables.get(j));
						trainVegetables.remove(trainVegetables.get(j));
					}
				}
			}
			// The items left in the source list, those not in the record, follow the moved ones.
			topTrainVegetables.addAll(trainVegetables);
			this.trainVegetables = topTrainVegetables;
			updateVegetableList();
		}
	}
	
	/**
	 * Replaces the local record with the server copy, shows its customer, and seeds choiceWVMap
	 * with its rows. A repeated stock item id keeps the later row.
	 */
	private void findWholesaleSuccessful(String resultJson){
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(resultJson).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		
		if(code == 200){//成功
			Gson gson = new Gson();
			// The loaded rows are the same objects that choiceWVMap holds, so later edits change
			// them directly.
			stockWholesale = gson.fromJson(jsonObject.get("data").getAsJsonObject(), StockWholesale.class);
			customerEdit.setText(stockWholesale.getStallsCustomerName());
			
			List<WholesaleVegetables> wholesaleVegetables = stockWholesale.getWholesaleVegetables();
			for(int i=0;i<wholesaleVegetables.size();i++){
				choiceWVMap.put(wholesaleVegetables.get(i).getTrainVegetablesId(), wholesaleVegetables.get(i));
			}
			isWholesale = true;
			updateVegetable(this.trainVegetables);
		}else if(code == 201){//用户不存在
			restartLogin();
		}
	}
	
	/**
	 * Parses the stock list from "data", filters it through oftenSqliteVegetable, marks the list
	 * as loaded and tries to build the view.
	 */
	private void initVegetablesSuccessful(String resultJson){
		JsonParser parser = new JsonParser();
		JsonObject resultObject = parser.parse(resultJson).getAsJsonObject();
		int code = resultObject.get("code").getAsInt();
		
		if(code == 200){//成功
			Gson gson = new Gson();
			List<TrainVegetables> trainVegetables = gson.fromJson(resultObject.get("data").getAsJsonArray(), new TypeToken<List<TrainVegetables>>() {}.getType());
			this.trainVegetables = oftenSqliteVegetable(trainVegetables);
			isInitVegetables = true;
			updateVegetable(this.trainVegetables);
		}else if(code == 201){//用户不存在
			restartLogin();
		}
	}
	
	/**
	 * Checks the server list against the vegetables stored in the local SQLite table. Items keep
	 * their server order. An item is added once for each stored row with the same vegetable id, or
	 * once if none match. With an empty local table the input list itself is returned, and with a
	 * null or empty input the result is an empty list.
	 */
	private List<TrainVegetables> oftenSqliteVegetable(List <TrainVegetables> tv){
		List<TrainVegetables> trainVegetables = new ArrayList<>();
		SQLiteUtil sqlite = new SQLiteUtil(this);
		List<SQLiteUtil.StockVegetableSqliteModel> stockVegetableSqliteModels = sqlite.getAllStockVegetables(sqlite);
		if(tv != null && tv.size() > 0){
			if(stockVegetableSqliteModels != null && stockVegetableSqliteModels.size() > 0){				
				for(int i=0;i<tv.size();i++){
					TrainVegetables t = tv.get(i);
					boolean isOften = false;
					for(int j = 0; j < stockVegetableSqliteModels.size(); j ++){
						if(t.getVegetablesId() == stockVegetableSqliteModels.get(j).getVegetableIdVal()){
							trainVegetables.add(t);
							isOften = true;
						}
					}
					if(!isOften){
						trainVegetables.add(t);
					}
				}
			}else{
				trainVegetables = tv;
			}			
		}
		// The database is closed before returning on every path, since no branch returns early.
		sqlite.closeDatabase(sqlite);
		return trainVegetables;
	}
}
