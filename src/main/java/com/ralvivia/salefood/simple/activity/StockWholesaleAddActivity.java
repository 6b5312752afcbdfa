/*
 * Lets the user pick stocked vegetables for a wholesale order, filter them, and enter a piece
 * count and price for each pick, keeping the picks in a map that is handed to the next screen. On
 * creation it requests the vegetable type list and the stock list. The type reply fills the
 * spinner, and the stock reply builds the owner radio buttons, whose first check draws the
 * vegetable grid. Owner, type and search text are filter state read by updateLayout, which
 * rebuilds the whole grid on every change and restores each row from choiceWVMap, so picks survive
 * filtering. Per-row listeners write counts, prices, derived weights and money straight into the
 * map entry, and a stock-update broadcast clears the picks and reloads the stock.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.TypeSpinnerAdapter;
import com.ralvivia.salefood.simple.model.SerializableWVMap;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.model.VegetablesType;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as click listener for the title bar buttons and as callback for both HTTP tasks, which
 * are told apart by the task id given to each HttpTask.
 */
public class StockWholesaleAddActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler{

	/**
	 * Task ids passed to HttpTask and matched in the callbacks; only LOADING shows or hides the
	 * loading dialog in taskStart and taskFailed.
	 */
	private static final int LOADING = 0;
	private static final int LOADING_TYPE = 1;
	/**
	 * Stock rows from the last successful load; null until then, which the spinner and search
	 * listeners check before redrawing.
	 */
	private List<TrainVegetables> trainVegetables;
	/**
	 * Picked rows keyed by train vegetable id; LinkedHashMap keeps the order in which rows were
	 * checked, and unchecking then rechecking a row moves it to the end.
	 */
	private Map<Long, WholesaleVegetables> choiceWVMap;
	private Spinner typeSpinner;
	private RadioGroup ownerLayout;
	private GridLayout vegetableInfoLayout;
	private EditText searchText;
	private RadioButton allOwnerRadio;
	private TypeSpinnerAdapter adapter;
	/**
	 * Owner filter; 0 means all owners and matches the view id given to the all-owner radio
	 * button, whose checked id is copied here.
	 */
	private long currOwnerId;
	/**
	 * Type filter; -1 means no filter and is the id of the spinner's first entry, while 0 is the
	 * id of the last, no-type entry and matches only rows whose type id is 0.
	 */
	private long currTypeId = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_wholesale_add);
		choiceWVMap = new LinkedHashMap<Long, WholesaleVegetables>();
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText(R.string.wholesale_select_vegetable);
		//新增
		Button right3 = ((Button)findViewById(R.id.right_bn_three));
		right3.setText(getResources().getString(R.string.wholesale_add)+"   ");
		right3.setOnClickListener(this);
		((Button)findViewById(R.id.right_bn_two)).setText("     ");
		Button right1 = ((Button)findViewById(R.id.right_bn_one));
		right1.setText(R.string.wholesale_list_bn);
		right1.setOnClickListener(this);
		
		//添加类型栏
		typeSpinner = (Spinner) findViewById(R.id.vegetables_type);
		//添加Item点击监听  
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
            	// Spinner positions map straight onto the list built in typeSuccessful, so
            	// position 0 gives -1 and the last position gives 0.
            	VegetablesType type = (VegetablesType)adapter.getItem(position);
            	currTypeId = type.getId();
            	// The type reply may arrive before the stock reply; setting the adapter selects
            	// position 0 and can land here, so the redraw waits until trainVegetables exists.
            	if(trainVegetables != null){
            		updateLayout(currOwnerId);
            	}
            }  
  
            @Override
            public void onNothingSelected(AdapterView<?> parent) {  
            }  
        });
		vegetableInfoLayout = (GridLayout) findViewById(R.id.vegetable_info_layout);
		ownerLayout = (RadioGroup) findViewById(R.id.owner_layout);
		
		searchText = (EditText) findViewById(R.id.search_text);
		searchText.setHint(getText(R.string.search_vegetables).toString());
		// 添加文本框监听
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke rebuilds the grid; the text is matched with String.contains on
				// the vegetable name, which is case-sensitive, so an empty box matches every row.
				if(trainVegetables != null){
					updateLayout(currOwnerId);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		//注册广播
		IntentFilter filter = new IntentFilter();  
        // Registered here and unregistered in onDestroy, so the two calls must stay paired;
        // myReceiver is already set because field initializers run before onCreate.
        filter.addAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
        registerReceiver(myReceiver, filter);
        // Both requests run at once with no required order; the null checks on trainVegetables
        // cover the type reply arriving first.
        initType();
		initData();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver); //取消广播
		super.onDestroy();
	}
	//批发数据更新广播接收器
	private BroadcastReceiver myReceiver = new BroadcastReceiver(){  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // A stock update discards all picks and reloads; loadSuccess then rebuilds the owner
            // buttons and the grid from the new rows.
            if(intent.getAction().equals(BroadcastUtil.STOCK_WHOLESALE_UPDATE)){
            	choiceWVMap.clear();
            	initData();
            }
        }  
    };
	/**
	 * 加载类型
	 */
	private void initType() {
		// Sends the user token and the fixed role "simple"; the reply reaches typeSuccessful
		// through taskSuccessful with LOADING_TYPE.
		HttpTask httpTask = new HttpTask(this, LOADING_TYPE);
		httpTask.setTaskHandler(this);// 设置回调监听
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.VEGETABLES_CLASSES_URL);
	}
	/**
	 * 加载蔬菜信息
	 */
	private void initData() {
		// Same request setup as initType, but with LOADING, which also shows the loading dialog
		// and routes the reply to loadSuccess.
		HttpTask httpTask = new HttpTask(this, LOADING);
		httpTask.setTaskHandler(this);//设置回调监听
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_SELL_STOCK_INFO_URL);
	}
	/**
	 * Builds one radio button per distinct stall owner found in the stock rows, plus an all-owner
	 * button with id 0 placed first. Owners after the first follow HashMap iteration order, not
	 * stock order. Each button's view id is the owner id cast to int, so checkedId later carries
	 * the owner id back into currOwnerId.
	 */
	private void initInfoLayout() {
		LayoutInflater inflater = getLayoutInflater();
		ownerLayout.removeAllViews();
		List<StallsOwner> owners = new ArrayList<StallsOwner>();
		Map<Long, StallsOwner> ownMap = new HashMap<Long, StallsOwner>();
		
		//添加摊主信息
		for (int i = 0; i < trainVegetables.size(); i++) {
			// The first row seen for an owner supplies the nickname; later rows with the same
			// owner id are skipped.
			if(!ownMap.containsKey(trainVegetables.get(i).getStallsOwnerId())){
				StallsOwner owner = new StallsOwner();
				owner.setId(trainVegetables.get(i).getStallsOwnerId());
				owner.setNickName(trainVegetables.get(i).getStallsOwnerName());
				ownMap.put(trainVegetables.get(i).getStallsOwnerId(), owner);
			}
		}
		
		StallsOwner currOwner = new StallsOwner();
		currOwner.setId(0L);
		currOwner.setNickName(getText(R.string.all_owner).toString());
		owners.add(currOwner);
		for (Map.Entry<Long, StallsOwner> entry : ownMap.entrySet()) {  
		    owners.add(entry.getValue());
		} 
		//添加进入布局
		for (int i = 0; i < owners.size(); i++) {
			
			RadioButton addView = (RadioButton) inflater.inflate(R.layout.list_item_owner_tool, null);
			addView.setText(owners.get(i).getNickName());
			addView.setId((int) owners.get(i).getId());
			ownerLayout.addView(addView);
			if(owners.get(i).getId() == 0){
				allOwnerRadio = addView;
			}
			// The button is inflated without a parent, so its RadioGroup params exist only after
			// addView; each button spans the group's current width and is 50dp tall.
			RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) addView.getLayoutParams();
			params.width = ownerLayout.getWidth();
			params.height = DistanceUtil.dip2px(this, 50);
	
			addView.setLayoutParams(params);
		}
		
		// The listener is set before the all-owner button is checked, so that check fires it, sets
		// currOwnerId to 0 and draws the first grid.
		ownerLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				currOwnerId = checkedId;
				StockWholesaleAddActivity.this.updateLayout(checkedId);
			}
		});
		allOwnerRadio.setChecked(true);
	}

	/**
	 * Rebuilds the vegetable grid from scratch, showing rows that pass the owner, search-text and
	 * type filters together. Row views are recreated every time, so a row's state lives in
	 * choiceWVMap, not in its views. Example: ownerId 0, empty search text and currTypeId -1 show
	 * every stock row.
	 */
	private void updateLayout(long ownerId) {
		LayoutInflater inflater = getLayoutInflater();
		String matching = searchText.getText().toString();
		vegetableInfoLayout.removeAllViews();
		//添加批发蔬菜
		for (int i = 0; i < trainVegetables.size(); i++) {
			// Final so the row's click and text listeners can capture it; they look the pick up by
			// its id on each event.
			final TrainVegetables vegetablesModel = trainVegetables.get(i);
			if(ownerId == 0
					|| vegetablesModel.getStallsOwnerId() == ownerId){
				if(vegetablesModel.getVegetablesName().contains(matching)){
					//选择类型
					if(currTypeId == -1 || vegetablesModel.getVegetablesTypeId() == currTypeId){
						final View addView = inflater.inflate(R.layout.stock_wholesale_vegetable_bn, null);
						//按钮图标
						Drawable drawable= getResources().getDrawable(R.drawable.checkbox);
						//这一步必须要做,否则到屏幕上不现示
						drawable.setBounds(0, 0, DistanceUtil.dip2px(this, 20), DistanceUtil.dip2px(this, 20));
						final CheckBox checkBox = (CheckBox) addView.findViewById(R.id.checkbox);
						checkBox.setCompoundDrawables(null, null, drawable, null);
						//蔬菜名字
						TextView name = (TextView) addView.findViewById(R.id.name);
						//蔬菜剩余件数
						TextView renumber = (TextView) addView.findViewById(R.id.renumber);
						TextView train = (TextView) addView.findViewById(R.id.train);
						//蔬菜数量
						final EditText number = (EditText) addView.findViewById(R.id.number);
						//单价
						final EditText unitPrice = (EditText) addView.findViewById(R.id.unit_price);
						//模式
						final TextView modeText = (TextView) addView.findViewById(R.id.mode_text);
						//根据显示模式的不同按钮需要改变的
						final View infoLayout = addView.findViewById(R.id.info_layout);
						//赋值
						name.setText(vegetablesModel.getVegetablesName());
						// Remaining pieces are total number minus sold number; 30 and 12 show 18.
						renumber.setText("(" + (vegetablesModel.getNumber() - vegetablesModel.getSellNumber())+""+getText(R.string.jian).toString() + ")");
						// In the all-owners view the owner name is prefixed, since rows from
						// different owners share the grid.
						if(ownerId == 0){
							train.setText(vegetablesModel.getStallsOwnerName()+String.format(getText(R.string.trian_num_explain).toString(), vegetablesModel.getTrainNum()));
						}else{
							train.setText(String.format(getText(R.string.trian_num_explain).toString(), vegetablesModel.getTrainNum()));
						}
						
						
						//加载已经选择的数量
						if(choiceWVMap.containsKey(vegetablesModel.getId())){
							//按钮状态
							checkBox.setChecked(true);
							infoLayout.setVisibility(View.VISIBLE);
							//加载数据
							if(choiceWVMap.get(vegetablesModel.getId()).getNumber() != 0){
								number.setText(""+choiceWVMap.get(vegetablesModel.getId()).getNumber());
							}
							//显示模式
							if(choiceWVMap.get(vegetablesModel.getId()).getMode() == 0){
								//按重量显示
								modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
								//显示单位不同
								if(UserUtil.getStockMode(this) == 0){
									//显示单位kg
									if(UserUtil.getUnitMode(this) == 0){
										//显示单位KG
										unitPrice.setHint(R.string.wholesale_unit_price_info_label_kg);
										// The stored weight-mode unit price is shown times 100,
										// the inverse of the divide by 100 in the price watcher; a
										// stored 3.5 shows as 350.
										if(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice() != 0){
											unitPrice.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice(),100.0,2)));
										}
									}else{
										unitPrice.setHint(R.string.wholesale_unit_price_info_one_label_kg);
										if(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice() != 0){
											// In this unit mode the stored price is shown
											// unchanged, matching the price watcher, which stores
											// it as typed.
											unitPrice.setText(ArithUtil.subZeroAndDot(""+choiceWVMap.get(vegetablesModel.getId()).getUnitPrice()));
										}
									}
								}else{
									//显示单位斤
									if(UserUtil.getUnitMode(this) == 0){
										//显示单位斤
										unitPrice.setHint(R.string.wholesale_unit_price_info_label_jin);
										if(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice() != 0){
											// Shown as stored × 50, the inverse of entered ÷ 100 ×
											// 2 in the price watcher; a stored 0.12 shows as 6.
											unitPrice.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice(), 50.0, 2)));
										}
									}else{
										unitPrice.setHint(R.string.wholesale_unit_price_info_one_label_jin);
										if(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice() != 0){
											// Shown as stored ÷ 2, the inverse of entered × 2 in
											// the price watcher; a stored 6 shows as 3.
											unitPrice.setText(ArithUtil.subZeroAndDot(""+ArithUtil.div(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice(), 2.0, 2)));
										}
									}
								}
							}else{
								//按数量显示，单位元/个
								modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
								unitPrice.setHint(R.string.wholesale_unit_price_label_number);
								// Count mode shows numPrice, the per-piece price, without
								// conversion.
								if(choiceWVMap.get(vegetablesModel.getId()).getNumPrice() != 0){
									unitPrice.setText(ArithUtil.subZeroAndDot(""+choiceWVMap.get(vegetablesModel.getId()).getNumPrice()));
								}
							}
							
						}else{
							// Rows not in the map keep the count, price and mode fields hidden.
							checkBox.setChecked(false);
							infoLayout.setVisibility(View.GONE);
						}
						
						//监听信息
						addView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Clicking anywhere on the row toggles the pick; unchecking
								// removes the entry from the map, so any values typed for it are
								// lost.
								CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
								if(checkBox.isChecked()){
									checkBox.setChecked(false);
									infoLayout.setVisibility(View.GONE);
									choiceWVMap.remove(vegetablesModel.getId());
								}else{
									checkBox.setChecked(true);
									infoLayout.setVisibility(View.VISIBLE);
									// A new pick copies the per-piece defaults and the standard
									// weight from the stock row, takes its mode from the user's
									// wholesale setting, and starts every count, weight and money
									// field at zero.
									WholesaleVegetables wholesaleVegetables = new WholesaleVegetables();
									wholesaleVegetables.setTrainVegetablesId(vegetablesModel.getId());
									wholesaleVegetables.setTrainNum(vegetablesModel.getTrainNum());
									wholesaleVegetables.setStallsOwnerName(vegetablesModel.getStallsOwnerName());
									wholesaleVegetables.setVegetablesName(vegetablesModel.getVegetablesName());
									wholesaleVegetables.setDefaultWeighMoney(vegetablesModel.getWeighMoney());
									wholesaleVegetables.setDefaultReduceWeight(vegetablesModel.getReduceWeight());
									wholesaleVegetables.setDefaultOwnerPackageMoney(vegetablesModel.getOwnerPackageMoney());
									wholesaleVegetables.setDefaultStallsPackageMoney(vegetablesModel.getStallsPackageMoney());
									//原值
									wholesaleVegetables.setStandardWeight(vegetablesModel.getStandardWeight());
									wholesaleVegetables.setMode(UserUtil.getWholesaleMode(StockWholesaleAddActivity.this));
									wholesaleVegetables.setNumber(0);
									wholesaleVegetables.setStallsPackageMoney(0.0);
									wholesaleVegetables.setOwnerPackageMoney(0.0);
									wholesaleVegetables.setGrossWeight(0.0);
									wholesaleVegetables.setSkinWeight(0.0);
									wholesaleVegetables.setReduceWeight(0.0);
									wholesaleVegetables.setNetWeight(0.0);
									wholesaleVegetables.setWeighMoney(0.0);
									wholesaleVegetables.setUnitPrice(0.0);
									wholesaleVegetables.setNumPrice(0.0);
									wholesaleVegetables.setMoney(0.0);
									choiceWVMap.put(wholesaleVegetables.getTrainVegetablesId(), wholesaleVegetables);
									// Sets the mode label and price hint for the new entry using
									// the same stock-mode and unit-mode choice as the restore path
									// above.
									if(choiceWVMap.get(vegetablesModel.getId()).getMode() == 0){
										//按重量显示
										modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
										//显示单位不同
										if(UserUtil.getStockMode(StockWholesaleAddActivity.this) == 0){
											//显示单位kg
											if(UserUtil.getUnitMode(StockWholesaleAddActivity.this) == 0){
												//显示单位KG
												unitPrice.setHint(R.string.wholesale_unit_price_info_label_kg);
											}else{
												unitPrice.setHint(R.string.wholesale_unit_price_info_one_label_kg);
											}
										}else{
											//显示单位斤
											if(UserUtil.getUnitMode(StockWholesaleAddActivity.this) == 0){
												unitPrice.setHint(R.string.wholesale_unit_price_info_label_jin);
											}else{
												unitPrice.setHint(R.string.wholesale_unit_price_info_one_label_jin);
											}
										}
									}else{
										//按数量显示，单位元/个
										modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
										unitPrice.setHint(R.string.wholesale_unit_price_label_number);
									}
									// Clearing both fields drops text left from an earlier pick of
									// this row; any watcher call this triggers treats the empty
									// text as zero.
									number.setText("");
									unitPrice.setText("");
								}
							}
						});
						//数量监听
						number.addTextChangedListener(new TextWatcher() {
								
							@Override
							public void onTextChanged(CharSequence s, int start, int before,
									int count) {
								// Empty text counts as 0 pieces. In weight mode the count drives
								// every derived value: reduce weight = count × default reduce
								// weight, gross = standard weight × count, net = gross − (skin +
								// reduce), weigh money = net ÷ 100 × default weigh money, and each
								// package money = count × its default.
								int num = 0;
								if(s.toString() != null && !s.toString().equals("")){
									num = Integer.parseInt(s.toString());
								}
								if(choiceWVMap.get(vegetablesModel.getId()).getMode() == 0){
									// Example: count 10, standard weight 25, default reduce weight
									// 0.5 and skin weight 0 give reduce 5, gross 250 and net 245,
									// so weigh money is 2.45 × the default weigh money.
									double reduceWeight = ArithUtil.mul((double) num, choiceWVMap.get(vegetablesModel.getId()).getDefaultReduceWeight(),2);
									double grossWeight = ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getStandardWeight(), (double) num, 2);
									double netWeight = ArithUtil.sub(grossWeight, ArithUtil.add(choiceWVMap.get(vegetablesModel.getId()).getSkinWeight(), reduceWeight, 2), 2);
									double weighMoney = ArithUtil.mul(ArithUtil.div(netWeight, 100.0, 4), choiceWVMap.get(vegetablesModel.getId()).getDefaultWeighMoney(), 0);
									double stallsPackageMoney = ArithUtil.mul((double) num, choiceWVMap.get(vegetablesModel.getId()).getDefaultStallsPackageMoney(),0);
									double ownerPackageMoney = ArithUtil.mul((double) num, choiceWVMap.get(vegetablesModel.getId()).getDefaultOwnerPackageMoney(), 0);
									
									choiceWVMap.get(vegetablesModel.getId()).setNumber(num);
									choiceWVMap.get(vegetablesModel.getId()).setReduceWeight(reduceWeight);
									choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(grossWeight);
									choiceWVMap.get(vegetablesModel.getId()).setNetWeight(netWeight);
									choiceWVMap.get(vegetablesModel.getId()).setWeighMoney(weighMoney);
									choiceWVMap.get(vegetablesModel.getId()).setStallsPackageMoney(stallsPackageMoney);
									choiceWVMap.get(vegetablesModel.getId()).setOwnerPackageMoney(ownerPackageMoney);
									// Weight mode clears the per-piece price and prices the pick
									// as net weight × stored unit price.
									choiceWVMap.get(vegetablesModel.getId()).setNumPrice(0.0);
									double money = ArithUtil.mul(netWeight, choiceWVMap.get(vegetablesModel.getId()).getUnitPrice(), 0);
									choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
								}else{
									// Count mode has no skin or reduce weight, so net equals gross
									// and weigh money uses gross; money is count × per-piece
									// price, and the unit price is zeroed.
									Double grossWeight = ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getStandardWeight(), (double) num, 2);
									double weighMoney = ArithUtil.mul(ArithUtil.div(grossWeight, 100.0, 4), choiceWVMap.get(vegetablesModel.getId()).getDefaultWeighMoney(), 0);
									double stallsPackageMoney = ArithUtil.mul((double) num, choiceWVMap.get(vegetablesModel.getId()).getDefaultStallsPackageMoney(),0);
									double ownerPackageMoney = ArithUtil.mul((double) num, choiceWVMap.get(vegetablesModel.getId()).getDefaultOwnerPackageMoney(), 0);
									
									choiceWVMap.get(vegetablesModel.getId()).setNumber(num);
									choiceWVMap.get(vegetablesModel.getId()).setSkinWeight(0.0);
									choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(grossWeight);
									choiceWVMap.get(vegetablesModel.getId()).setReduceWeight(0.0);
									choiceWVMap.get(vegetablesModel.getId()).setNetWeight(grossWeight);
									choiceWVMap.get(vegetablesModel.getId()).setWeighMoney(weighMoney);
									choiceWVMap.get(vegetablesModel.getId()).setStallsPackageMoney(stallsPackageMoney);
									choiceWVMap.get(vegetablesModel.getId()).setOwnerPackageMoney(ownerPackageMoney);
									choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(0.0);
									double money = ArithUtil.mul((double) num, choiceWVMap.get(vegetablesModel.getId()).getNumPrice(), 0);
									choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
								}
							}
								
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {}
								
							@Override
							public void afterTextChanged(Editable s) {}
						});
						//单价监听
						unitPrice.addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before,
									int count) {
								// Empty text or a lone decimal point counts as price 0, so typing
								// can begin with a decimal point.
								double price = 0.0;
								if(s.toString().equals("") || s.toString().equals(".")){
									price = 0.0;
								}else{
									price = Double.parseDouble(s.toString());
									// Only weight-mode prices are converted to the stored form.
									// Stock mode 0 with unit mode 0 divides by 100 (350 becomes
									// 3.5), and stock mode 0 with unit mode 1 stores the value as
									// typed. Count-mode prices are always stored unconverted.
									if(choiceWVMap.get(vegetablesModel.getId()).getMode() == 0){
										//显示单位不同
										if(UserUtil.getStockMode(StockWholesaleAddActivity.this) == 1){
											//显示单位斤
											if(UserUtil.getUnitMode(StockWholesaleAddActivity.this) == 0){
												// Stock mode 1, unit mode 0: entered ÷ 100 × 2, so 6
												// becomes 0.12, and the restore path shows it back
												// as 0.12 × 50 = 6.
												price = ArithUtil.mul(ArithUtil.div(price, 100.0, 2),2.0, 2);
											}else{
												// Stock mode 1, unit mode 1: entered × 2, so 3
												// becomes 6.
												price = ArithUtil.mul(price, 2.0, 2);
											}
										}else{
											//显示单位kg
											if(UserUtil.getUnitMode(StockWholesaleAddActivity.this) == 0){
												//显示单位KG
												price = ArithUtil.div(price, 100.0, 2);
											}
										}
									}
								}
								// Money uses the net weight already stored by the count watcher,
								// so it stays current whichever field is edited last; count mode
								// multiplies the stored count instead.
								if(choiceWVMap.get(vegetablesModel.getId()).getMode() == 0){
									
									choiceWVMap.get(vegetablesModel.getId()).setNumPrice(0.0);
									choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(price);
									double money = ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getNetWeight(), price, 0);
									choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
								}else{
									choiceWVMap.get(vegetablesModel.getId()).setNumPrice(price);
									choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(0.0);
									double money = ArithUtil.mul((double) choiceWVMap.get(vegetablesModel.getId()).getNumber(), price, 0);
									choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
								}
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {}
							
							@Override
							public void afterTextChanged(Editable s) {}
						});
						
						
						//模式监听
						modeText.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//如果是按重量批发的话
								if(choiceWVMap.get(vegetablesModel.getId()).getMode() == 0){
									modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
									unitPrice.setHint(R.string.wholesale_unit_price_label_number);
									choiceWVMap.get(vegetablesModel.getId()).setMode(1);
									// The price text is reused as typed: on a switch to count mode
									// it becomes the per-piece price with no unit conversion.
									String s = unitPrice.getText().toString();
									double price = 0.0;
									if(s.equals("") || s.equals(".")){
										price = 0.0;
									}else{
										price = Double.parseDouble(s);
									}
									// Count mode drops skin and reduce weight, so net weight
									// becomes gross = standard weight × count.
									double grossWeight = ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getStandardWeight(), (double) choiceWVMap.get(vegetablesModel.getId()).getNumber(), 2);
									choiceWVMap.get(vegetablesModel.getId()).setSkinWeight(0.0);
									choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(grossWeight);
									choiceWVMap.get(vegetablesModel.getId()).setReduceWeight(0.0);
									choiceWVMap.get(vegetablesModel.getId()).setNetWeight(grossWeight);
									
									
									choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(0.0);
									choiceWVMap.get(vegetablesModel.getId()).setNumPrice(price);
									double money = ArithUtil.mul((double) choiceWVMap.get(vegetablesModel.getId()).getNumber(), choiceWVMap.get(vegetablesModel.getId()).getNumPrice(), 0);
									choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
								}else{
									modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
									//显示单位不同
									if(UserUtil.getStockMode(StockWholesaleAddActivity.this) == 0){
										//显示单位kg
										if(UserUtil.getUnitMode(StockWholesaleAddActivity.this) == 0){
											//显示单位KG
											unitPrice.setHint(R.string.wholesale_unit_price_info_label_kg);
										}else{
											unitPrice.setHint(R.string.wholesale_unit_price_info_one_label_kg);
										}
									}else{
										//显示单位斤
										if(UserUtil.getUnitMode(StockWholesaleAddActivity.this) == 0){
											//显示单位斤
											unitPrice.setHint(R.string.wholesale_unit_price_info_label_jin);
										}else{
											unitPrice.setHint(R.string.wholesale_unit_price_info_one_label_jin);
										}
									}
									// Mode is set to 0 before the text is parsed, so the
									// weight-mode conversion below always applies to the typed
									// price.
									choiceWVMap.get(vegetablesModel.getId()).setMode(0);
									String s = unitPrice.getText().toString();
									double price = 0.0;
									
										if(s.equals("") || s.equals(".")){
											price = 0.0;
										}else{
											price = Double.parseDouble(s);
											if(choiceWVMap.get(vegetablesModel.getId()).getMode() == 0){
												//显示单位不同
												if(UserUtil.getStockMode(StockWholesaleAddActivity.this) == 1){
													//显示单位斤
													if(UserUtil.getUnitMode(StockWholesaleAddActivity.this) == 0){
														price = ArithUtil.mul(ArithUtil.div(price, 100.0, 2),2.0, 2);
													}else{
														price = ArithUtil.mul(price, 2.0, 2);
													}
												}else{
													//显示单位kg
													if(UserUtil.getUnitMode(StockWholesaleAddActivity.this) == 0){
														//显示单位KG
														price = ArithUtil.div(price, 100.0, 2);
													}
												}
											}
										}
										
									
									// Weights are recomputed with the same weight-mode formulas as
									// the count watcher, using whatever skin weight the entry
									// holds.
									double reduceWeight = ArithUtil.mul((double) choiceWVMap.get(vegetablesModel.getId()).getNumber(), choiceWVMap.get(vegetablesModel.getId()).getDefaultReduceWeight(),2);
									double grossWeight = ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getStandardWeight(), (double) choiceWVMap.get(vegetablesModel.getId()).getNumber(), 2);
									double netWeight = ArithUtil.sub(grossWeight, ArithUtil.add(choiceWVMap.get(vegetablesModel.getId()).getSkinWeight(), reduceWeight, 2), 2);
									
									choiceWVMap.get(vegetablesModel.getId()).setReduceWeight(reduceWeight);
									choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(grossWeight);
									choiceWVMap.get(vegetablesModel.getId()).setNetWeight(netWeight);
									
									choiceWVMap.get(vegetablesModel.getId()).setNumPrice(0.0);
									choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(price);
									double money = ArithUtil.mul(netWeight, choiceWVMap.get(vegetablesModel.getId()).getUnitPrice(), 0);
									choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
								}
							}
						});
						// Rows are added in stock-list order, so the grid order follows the server
						// reply.
						vegetableInfoLayout.addView(addView);
					}
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//后退
		case R.id.back_bn:
			finish();
			break;
		case R.id.right_bn_one:
			//展示
			Intent intent = new Intent();
			// Opens the wholesale list without passing any data.
			intent.setClass(this, StockWholesaleListActivity.class);
			startActivity(intent);
			break;
		case R.id.right_bn_three:
			//进行批发
			Intent intent3 = new Intent();
			// Passes the picks to WholesaleAddActivity inside a SerializableWVMap under the key
			// "vegetables"; an empty map is sent if nothing is picked.
			SerializableWVMap serializableMap=new SerializableWVMap();
			serializableMap.setMap(choiceWVMap);
			intent3.putExtra("vegetables", serializableMap);
			intent3.setClass(this, WholesaleAddActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}
	@Override
	public void taskStart(int taskId) {
		// Only the stock load shows the loading dialog; the type load shows none.
		switch(taskId){
		case LOADING:
			showLoadingDialog(R.string.loading);
			break;
		}
	}
	@Override
	public void taskSuccessful(String result, int taskId) {
		// Both successful replies are routed to their parsers by task id.
		switch (taskId) {
		case LOADING:
			loadSuccess(result);
			break;
		case LOADING_TYPE:
			typeSuccessful(result);
			break;
		}
	}

	@Override
	public void taskFailed(int taskId) {
		// A failed type load is ignored and leaves the spinner without an adapter, so currTypeId
		// stays -1 and no type filter applies.
		switch(taskId){
		case LOADING:
			this.showToast(R.string.net_err);
			hideLoadingDialog();//隐藏进度框
			break;
		}
	}
	/**
	 * 解析加载蔬菜信息
	 * @param json
	 */
	private void loadSuccess(String json){
		// Hides the dialog before parsing. Code 200 replaces trainVegetables and rebuilds owners
		// and grid, 201 sends the user to login, and any other code leaves the screen unchanged.
		this.hideLoadingDialog();
		JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();//获得CODE码
		if(code==200){
			//Gson解析
			Gson gson = new Gson();
			// The data array is parsed through a TypeToken so Gson keeps the generic
			// List<TrainVegetables> type.
			trainVegetables = gson.fromJson(jsonObject.get("data").getAsJsonArray(),new TypeToken<List<TrainVegetables>>(){}.getType());
			initInfoLayout();
		}else if(code==201){
			restartLogin();//重启登陆界面
		}
	}
	/**
	 * 解析加载类型数据
	 * @param json
	 */
	private void typeSuccessful(String json){
		this.hideLoadingDialog();
		JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();//获得CODE码
		if(code==200){
			//Gson解析
			Gson gson = new Gson();
			// The server list is wrapped with an all-types entry with id -1 in front and a no-type
			// entry with id 0 at the end; the spinner listener relies on these ids.
			List<VegetablesType> vegetablesType = gson.fromJson(jsonObject.get("data").getAsJsonArray(),new TypeToken<List<VegetablesType>>(){}.getType());
			VegetablesType all = new VegetablesType();
			all.setId(-1L);
			all.setName(getText(R.string.all_vegetables_type).toString());
			vegetablesType.add(0, all);
			VegetablesType none = new VegetablesType();
			none.setId(0L);
			none.setName(getText(R.string.no_vegetables_type).toString());
			vegetablesType.add(none);
			// Setting the adapter makes the spinner select position 0, which through the listener
			// sets currTypeId to -1.
			adapter = new TypeSpinnerAdapter(StockWholesaleAddActivity.this, vegetablesType);
			typeSpinner.setAdapter(adapter);
		}else if(code==201){
			restartLogin();//重启登陆界面
		}
	}
}
