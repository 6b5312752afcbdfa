/*
 * Edits an existing purchase order passed in the launching Intent and sends the whole edited order
 * back to the server. The order's vegetables are drawn as rows in a table that ends with a totals
 * row. Tapping a row selects it and opens an editor panel whose price, quantity and money fields
 * recompute each other through two text watchers; confirming writes the panel back into that same
 * list entry. Selection state lives in clickindex, chooseVegetable, mode and moneyValue, which the
 * watchers, the radio group and the confirm path all read and write. Freight and other charges
 * feed a grand total, and the confirm button serializes the order with Gson for an HttpTask whose
 * callbacks react to the server's result code.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.PurchaseOrder;
import com.ralvivia.salefood.simple.model.PurchaseOrderVegetables;
import com.ralvivia.salefood.simple.model.SerializableVegetableMap;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for every button and as the handler for the HTTP task it starts.
 */
public class PurchaseOrderUpdateActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler{
	/**
	 * Task id passed to HttpTask and checked in each callback, so the callbacks only react to the
	 * submit request.
	 */
	private static final int SUBMIT=1;
	
	/**
	 * Order received via the "purchaseOrder" extra; edits are applied to this object and its
	 * vegetable list directly, and this same object is serialized on submit.
	 */
	private PurchaseOrder purchaseOrder;
	private TableLayout vegetablesList;
	private EditText freightEdit,otherEdit,remarksEdit;
	private TextView moneyText;
	
	private View selfSupportWeightInfo;
	/**
	 * Set by the radio group listener and copied into the item's mode by confirmChooseEdit.
	 */
	private int mode;//0是称重，1是计件
	private RadioButton weightRadio,numberRadio;
	private EditText weightEdit,numberEdit,weighMoneyEdit,packageMoneyEdit,priceEdit,moneyEdit;
	private TextView weightUnitText,priceUnit,numberUnit;
	/**
	 * Index of the selected row, -1 when nothing is selected; rows are added in list order before
	 * the totals row, so it indexes both purchaseOrder.getVegetables() and vegetablesList's
	 * children.
	 */
	private int clickindex;
	/**
	 * Money for the item being edited; written by both watchers, the radio listener and
	 * changeBackground, and stored into the item by confirmChooseEdit.
	 */
	private double moneyValue;	
	/**
	 * The list entry being edited itself, taken with get(index), so the setters in
	 * confirmChooseEdit change the order directly; set to null after confirming.
	 */
	private PurchaseOrderVegetables chooseVegetable;

	/**
	 * Recomputes money from price times weight or count, depending on mode, whenever price, weight
	 * or number changes; e.g. price 3.5 and weight 4 give money 14.
	 */
	TextWatcher textWatcher=new TextWatcher(){

		@Override
		public void afterTextChanged(Editable arg0) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String priceString=priceEdit.getText().toString();
			double price=0.0;
			// Empty text and a lone "." count as 0, so partial input is not handed to parseDouble.
			if(priceString!=null&&!priceString.equals("")&&!priceString.equals(".")){
				price=Double.parseDouble(priceString.toString());
			}
			
			if(mode==0){
				//称重
				String weightString=weightEdit.getText().toString();
				if(weightString!=null&&!weightString.equals("")&&!weightString.equals(".")){
					moneyValue=ArithUtil.mul(price, Double.parseDouble(weightString), 0);
				}else{
					moneyValue=0;
				}
				
			}else{
				//计件
				String numberString=numberEdit.getText().toString();
				if(numberString!=null&&!numberString.equals("")&&!numberString.equals(".")){
					// The count is parsed as a whole number.
					moneyValue=ArithUtil.mul(price, (double) Integer.parseInt(numberString), 0);
				}else{
					moneyValue=0;
				}
			}
			//计算出moneyValue后就赋值
			moneyEdit.removeTextChangedListener(textMoneyWatcher);
			// A zero result leaves the field empty instead of showing 0.
			if(moneyValue!=0){
				moneyEdit.setText(ArithUtil.subZeroAndDot(moneyValue+""));
			}else{
				moneyEdit.setText("");
			}
			moneyEdit.addTextChangedListener(textMoneyWatcher);
		}
		
	};
	
	/**
	 * Reverse direction: when money is typed, price becomes money divided by weight or count, e.g.
	 * money 14 over weight 4 gives 3.5; an empty or zero divisor leaves price at 0, which clears
	 * priceEdit.
	 */
	TextWatcher textMoneyWatcher=new TextWatcher(){

		@Override
		public void afterTextChanged(Editable arg0) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String moneyString=moneyEdit.getText().toString();
			if(moneyString!=null&&!moneyString.equals("")&&!moneyString.equals(".")){
				moneyValue=Double.parseDouble(moneyString);
			}else{
				moneyValue=0;
			}
			
			double price=0.0;
			if(mode==0){
				//称重
				String weightString=weightEdit.getText().toString();
				if(weightString!=null&&!weightString.equals("")&&!weightString.equals(".")){
					if(Double.parseDouble(weightString)!=0){
						price=ArithUtil.div(moneyValue, Double.parseDouble(weightString), 2);
					}
				}
				
			}else{
				//计件
				String numberString=numberEdit.getText().toString();
				if(numberString!=null&&!numberString.equals("")&&!numberString.equals(".")){
					if(Integer.parseInt(numberString)!=0)
						price=ArithUtil.div(moneyValue, (double) Integer.parseInt(numberString), 2);
				}
			}
			//计算出price后就赋值
			priceEdit.removeTextChangedListener(textWatcher);
			if(price!=0){
				priceEdit.setText(ArithUtil.subZeroAndDot(price+""));
			}else{
				priceEdit.setText("");
			}
			priceEdit.addTextChangedListener(textWatcher);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_order_update);
		// No row is selected when the screen opens.
		clickindex=-1;
		
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView)findViewById(R.id.title_text)).setText(R.string.purchase_order_update_title);
		
		// Later steps use the order without null checks, so this extra is required.
		purchaseOrder=(PurchaseOrder) getIntent().getSerializableExtra("purchaseOrder");
		
		TextView supplierText=(TextView) findViewById(R.id.supplier_edit);
		// moneyText is looked up before the freight and other watchers are attached, because the
		// setText calls below already fire them and updateMoney writes to it.
		moneyText=(TextView) findViewById(R.id.self_support_money);
		freightEdit=(EditText) findViewById(R.id.self_support_freight);
		otherEdit=(EditText) findViewById(R.id.self_support_other);
		vegetablesList=(TableLayout) findViewById(R.id.vegetables_list);
		Button confirmButton=(Button) findViewById(R.id.confirm_bn);
		Button cancelButton=(Button) findViewById(R.id.cancel_bn);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		remarksEdit=(EditText) findViewById(R.id.self_support_remarks);
		
		//为运费和其它添加文字变化监听
		freightEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				updateMoney();
			}
		});
		otherEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				updateMoney();
			}
		});
		
		supplierText.setText(purchaseOrder.getSupplierName());
		// These setText calls trigger the watchers above, so the total is computed as the fields
		// are filled.
		freightEdit.setText(ArithUtil.subZeroAndDot(purchaseOrder.getFreightMoney()+""));
		otherEdit.setText(ArithUtil.subZeroAndDot(purchaseOrder.getOtherMoney()+""));
		remarksEdit.setText(purchaseOrder.getRemarks());
		
		selfSupportWeightInfo=findViewById(R.id.self_support_weight_info);
		RadioGroup radioGroup=(RadioGroup) findViewById(R.id.radio_group);
		weightRadio=(RadioButton) findViewById(R.id.weight_model);
		numberRadio=(RadioButton) findViewById(R.id.number_model);
		Drawable drawable_weight=getResources().getDrawable(R.drawable.radio);
		// setCompoundDrawables draws with each drawable's existing bounds, so both radio icons are
		// given a 25dp square first.
		drawable_weight.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
		Drawable drawable_number=getResources().getDrawable(R.drawable.radio);
		drawable_number.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
		weightRadio.setCompoundDrawables(drawable_weight, null, null, null);
		numberRadio.setCompoundDrawables(drawable_number, null, null, null);
		// Switching between weighing and counting recomputes money from the current price and the
		// matching quantity field, and updates the price unit label.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int idVal) {
				String priceString=priceEdit.getText().toString();
				double price=0.0;
				if(priceString!=null&&!priceString.equals("")&&!priceString.equals(".")){
					price=Double.parseDouble(priceString);
				}
				if(idVal==R.id.weight_model){
					mode=0;
					//重新计算moneyValue
					String weightString=weightEdit.getText().toString();
					if(weightString!=null&&!weightString.equals("")&&!weightString.equals(".")){
						moneyValue=ArithUtil.mul(price, Double.parseDouble(weightString), 0);
					}else{
						moneyValue=0;
					}
					
					// weightMode 0 labels the price per kg; any other value labels it per jin.
					if(purchaseOrder.getWeightMode()==0){
						priceUnit.setText(R.string.wholesale_unit_price_info_one_label_kg);
					}else{
						priceUnit.setText(R.string.wholesale_unit_price_info_one_label_jin);
					}
				}else if(idVal==R.id.number_model){
					mode=1;
					//重新计算moneyValue
					String numberString=numberEdit.getText().toString();
					if(numberString!=null&&!numberString.equals("")&&!numberString.equals(".")){
						moneyValue=ArithUtil.mul(price, (double) Integer.parseInt(numberString), 0);
					}else{
						moneyValue=0;
					}
					
					// In counting mode the price unit comes from the selected vegetable's own
					// unit.
					priceUnit.setText( String.format(getResources().getString(R.string.money_unit),chooseVegetable.getVegetablesUnit()));
				}
				
				//根据moneyValue设置金额编辑框
				if(moneyValue!=0){
					moneyEdit.setText(ArithUtil.subZeroAndDot(moneyValue+""));
				}else{
					moneyEdit.setText("");
				}
			}
		});
		
		weightUnitText=(TextView) findViewById(R.id.weight_unit);
		weightEdit=(EditText) findViewById(R.id.weight);
		numberEdit=(EditText) findViewById(R.id.number);
		numberUnit=(TextView) findViewById(R.id.number_unit);
		weighMoneyEdit=(EditText) findViewById(R.id.weigh_money);
		packageMoneyEdit=(EditText) findViewById(R.id.package_money);
		priceEdit=(EditText) findViewById(R.id.price);
		priceUnit=(TextView) findViewById(R.id.price_unit);
		moneyEdit=(EditText) findViewById(R.id.money);
		Button confirmChooseButton=(Button) findViewById(R.id.choose_confirm_bn);
		confirmChooseButton.setOnClickListener(this);
		
		// Builds the item rows and the totals row from the order's current vegetables.
		updateVegetableList();
	}
	
	/**
	 * Recomputes only the grand total: item money plus packaging and weighing charges of every
	 * item, plus the other and freight fields; e.g. items worth 100 with 5 in charges, freight 10
	 * and other 2 give 117.
	 */
	private void updateMoney(){
		double moneyVal=0.0,weightVal=0.0,otherMoneyVal=0.0,freightVal=0.0,otherVal=0.0;
		if(purchaseOrder.getVegetables()!=null){
			for(int i=0;i<purchaseOrder.getVegetables().size();i++){
				PurchaseOrderVegetables vegetables=purchaseOrder.getVegetables().get(i);
				weightVal=ArithUtil.add(weightVal, vegetables.getWeight(),2);
				moneyVal=ArithUtil.add(moneyVal, vegetables.getMoney(),0);
				otherMoneyVal=ArithUtil.add(otherMoneyVal, ArithUtil.add(vegetables.getPackageMoney(), vegetables.getWeighMoney(),0),0);
			}
		}
		if(freightEdit.getText().toString()!=null&&!freightEdit.getText().toString().equals("")&&!freightEdit.getText().toString().equals(".")){
			freightVal=Double.parseDouble(freightEdit.getText().toString());
		}
		if(otherEdit.getText().toString()!=null&&!otherEdit.getText().toString().equals("")&&!otherEdit.getText().toString().equals(".")){
			otherVal=Double.parseDouble(otherEdit.getText().toString());
		}
		double totalVal=ArithUtil.add(ArithUtil.add(moneyVal, otherMoneyVal,0),ArithUtil.add(otherVal,freightVal,0),0);
		moneyText.setText(ArithUtil.subZeroAndDot(totalVal+""));
	}
	
	/**
	 * Rebuilds the whole table from the order's vegetable list, so it is called after every add,
	 * remove or confirmed edit; row views are recreated and their listeners capture each row's
	 * index.
	 */
	private void updateVegetableList(){
		vegetablesList.removeAllViews();
		LayoutInflater inflater=getLayoutInflater();
		//底部添加按钮
		View bottomLayout=inflater.inflate(R.layout.sell_support_add_bottom,null);
		bottomLayout.findViewById(R.id.add_vegetables).setOnClickListener(this);
		
		double moneyVal=0.0,otherVal=0.0,weightVal=0.0;
		int numberVal=0;
		if(purchaseOrder.getVegetables()!=null){
			for(int i=0;i<purchaseOrder.getVegetables().size();i++){
				final PurchaseOrderVegetables vegetables=purchaseOrder.getVegetables().get(i);
				numberVal+=vegetables.getNumber();
				weightVal=ArithUtil.add(weightVal,vegetables.getWeight(),2);
				moneyVal=ArithUtil.add(moneyVal, vegetables.getMoney(),0);
				otherVal=ArithUtil.add(otherVal, ArithUtil.add(vegetables.getPackageMoney(),vegetables.getWeighMoney(),0),0);
				
				View layout=inflater.inflate(R.layout.sell_support_add_item,null);
				TextView nameText=(TextView) layout.findViewById(R.id.name);
				TextView priceText=(TextView) layout.findViewById(R.id.price);
				TextView removeText=(TextView) layout.findViewById(R.id.remove);
				TextView weightText=(TextView) layout.findViewById(R.id.weight);
				TextView otherMoneyText=(TextView) layout.findViewById(R.id.other_money);
				TextView moneyText=(TextView) layout.findViewById(R.id.money);
				
				nameText.setText(vegetables.getVegetablesName());
				// Stored weight is in the unit used by weightMode 0; other weight modes display it
				// doubled, e.g. stored 2.5 shows as 5.
				if(purchaseOrder.getWeightMode()==0){
					weightText.setText(String.format(getText(R.string.jian_and_kg).toString(), vegetables.getNumber()+"",vegetables.getVegetablesUnit(), ArithUtil.subZeroAndDot(vegetables.getWeight()+"")));
				}else{
					weightText.setText(String.format(getText(R.string.jian_and_jin).toString(), vegetables.getNumber()+"",vegetables.getVegetablesUnit(), ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(vegetables.getWeight()), Double.valueOf(2.0), 2)+"")));
				}
				
				// Unit price is derived from money and weight or count rather than stored; a zero
				// divisor shows 0 instead of dividing. With weightMode 1, money 20 and stored
				// weight 2.5 give 20 over 5, a price of 4.
				if(vegetables.getMode()==0){
					//称重
					if(vegetables.getWeight()!=0){
						if(purchaseOrder.getWeightMode()==0){
							double price=ArithUtil.div(vegetables.getMoney(), vegetables.getWeight(), 2);
							priceText.setText(String.format(getText(R.string.kg_money_unit).toString(), ArithUtil.subZeroAndDot(price+"")));
						}else{
							double price=ArithUtil.div(vegetables.getMoney(), ArithUtil.mul(vegetables.getWeight(), 2.0, 2), 2);
							priceText.setText(String.format(getText(R.string.jin_money_unit).toString(), ArithUtil.subZeroAndDot(price+"")));
						}
					}else{
						if(purchaseOrder.getWeightMode()==0){
							priceText.setText(String.format(getText(R.string.kg_money_unit).toString(), 0));
						}else{
							priceText.setText(String.format(getText(R.string.jin_money_unit).toString(), 0));
						}
					}
				}else{
					//计件
					if(vegetables.getNumber()!=0){
						double price=ArithUtil.div(vegetables.getMoney(), (double) vegetables.getNumber(), 2);
						priceText.setText(String.format(getText(R.string.num_money_unit).toString(), ArithUtil.subZeroAndDot(price+""),vegetables.getVegetablesUnit()));
					}else{
						priceText.setText(String.format(getText(R.string.num_money_unit).toString(), 0,vegetables.getVegetablesUnit()));
					}
				}
				moneyText.setText(ArithUtil.subZeroAndDot(vegetables.getMoney()+""));
				otherMoneyText.setText(ArithUtil.subZeroAndDot(ArithUtil.add(Double.valueOf(vegetables.getPackageMoney()), Double.valueOf(vegetables.getWeighMoney()),0)+""));
				// Copied to a final local so both listeners capture this row's position.
				final int index=i;
				layout.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						changeBackground(index);
					}
					
				});
				
				// Removing the selected row closes the editor and detaches its watchers; removing
				// a row above it shifts clickindex down by one, e.g. selected 3 and removed 1
				// leaves clickindex 2, still the same item.
				removeText.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if (clickindex == index) {
							selfSupportWeightInfo.setVisibility(View.GONE);
							numberEdit.removeTextChangedListener(textWatcher);
							weightEdit.removeTextChangedListener(textWatcher);
							priceEdit.removeTextChangedListener(textWatcher);
							moneyEdit.removeTextChangedListener(textMoneyWatcher);
							clickindex = -1;
						} else if (clickindex > index) {
							clickindex--;
						}
						purchaseOrder.getVegetables().remove(index);
						updateVegetableList();
					}});
				
				vegetablesList.addView(layout);
			}
		}
		
		TextView weightText=(TextView) bottomLayout.findViewById(R.id.total_weight);
		TextView moneyText=(TextView) bottomLayout.findViewById(R.id.total_money);
		TextView otherMoneyText=(TextView) bottomLayout.findViewById(R.id.total_other_money);
		
		// The totals row uses a generic count label, since items may have different units.
		if(purchaseOrder.getWeightMode()==0){
			weightText.setText(String.format(getText(R.string.jian_and_kg).toString(), numberVal+"",getResources().getString(R.string.numbers_label), ArithUtil.subZeroAndDot(weightVal+"")));
		}else{
			weightText.setText(String.format(getText(R.string.jian_and_jin).toString(), numberVal+"",getResources().getString(R.string.numbers_label), ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(weightVal), Double.valueOf(2.0), 2)+"")));
		}
		moneyText.setText(ArithUtil.subZeroAndDot(moneyVal+""));
		otherMoneyText.setText(ArithUtil.subZeroAndDot(otherVal+""));
		
		//计算整个订单的总额
		double freightVal=0.0,otherMoney=0.0;
		if(freightEdit.getText().toString()!=null&&!freightEdit.getText().toString().equals("")&&!freightEdit.getText().toString().equals(".")){
			freightVal=Double.parseDouble(freightEdit.getText().toString());
		}
		if(otherEdit.getText().toString()!=null&&!otherEdit.getText().toString().equals("")&&!otherEdit.getText().toString().equals(".")){
			otherMoney=Double.parseDouble(otherEdit.getText().toString());
		}
		
		double totalVal=ArithUtil.add(ArithUtil.add(moneyVal, otherVal,0),ArithUtil.add(otherMoney,freightVal,0),0);
		this.moneyText.setText(ArithUtil.subZeroAndDot(totalVal+""));
		
		vegetablesList.addView(bottomLayout);
	}
	
	/**
	 * Toggles selection: tapping the selected row again saves the editor into the item and
	 * deselects it; tapping another row highlights it and loads that item into the editor.
	 */
	public void changeBackground(int index){
		
		if(clickindex==index){//相同就设为白色
			vegetablesList.getChildAt(index).setBackgroundColor(getResources().getColor(R.color.white));
			
			selfSupportWeightInfo.setVisibility(View.GONE);
			// confirmChooseEdit uses clickindex to replace the entry, so it must run before
			// clickindex is reset.
			confirmChooseEdit();
			clickindex=-1;
		}else if(clickindex!=index){//点击了另外一个蔬菜项
			View newView=vegetablesList.getChildAt(index);
			clickindex=index;
			// The last child is the totals row, so the loop stops one short and leaves its
			// background alone.
			for(int i=0;i<vegetablesList.getChildCount()-1;i++){
				vegetablesList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
			}
			newView.setBackgroundColor(getResources().getColor(R.color.light_grey));
			
			//点击的蔬菜赋值给chooseVegetable
			selfSupportWeightInfo.setVisibility(View.VISIBLE);
			chooseVegetable=purchaseOrder.getVegetables().get(index);
			//称重模式，设置radio按钮和priceEdit值
			if(chooseVegetable.getMode()==0){
				weightRadio.setChecked(true);
				if(purchaseOrder.getWeightMode()==0){
					if(chooseVegetable.getMoney()==0||chooseVegetable.getWeight()==0){
						priceEdit.setText("");
					}else{
						// Price shown is money over weight, e.g. money 20 and weight 2.5 give 8;
						// with weightMode 1 the weight is doubled first, giving 4.
						priceEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(Double.valueOf(chooseVegetable.getMoney()),Double.valueOf(chooseVegetable.getWeight()), 2)+""));
					}
				}else{
					if(chooseVegetable.getMoney()==0||chooseVegetable.getWeight()==0){
						priceEdit.setText("");
					}else{
						priceEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(Double.valueOf(chooseVegetable.getMoney()),ArithUtil.mul(Double.valueOf(chooseVegetable.getWeight()),Double.valueOf(2.0), 2), 2)+""));
					}
				}
			}else{//计件模式
				numberRadio.setChecked(true);
				if(chooseVegetable.getMoney()==0||chooseVegetable.getNumber()==0){
					priceEdit.setText("");
				}else{
					priceEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(Double.valueOf(chooseVegetable.getMoney()),Double.valueOf(chooseVegetable.getNumber()),2)+""));
				}
			}
			// moneyValue starts from the stored money, so confirming without edits keeps it.
			moneyValue=chooseVegetable.getMoney();
			
			//初始化页面数据
			initData();
		}
	}
	
	/**
	 * 初始化页面数据，调用前需设置好chooseVegetable的值
	 */
	private void initData(){
		//判重模式，赋值并设置单位，不要忘了数量
		if(purchaseOrder.getWeightMode()==0){//公斤
			// weightMode 0 shows the stored weight as is; the other branch shows it doubled, and
			// confirmChooseEdit halves it again on save.
			weightUnitText.setText(R.string.kg_text);
			if(chooseVegetable.getWeight()!=0){
				weightEdit.setText(ArithUtil.subZeroAndDot(chooseVegetable.getWeight()+""));
			}else{
				weightEdit.setText("");
			}
			priceUnit.setText(R.string.wholesale_unit_price_info_one_label_kg);
		}else{//斤
			weightUnitText.setText(R.string.jin_text);
			if(chooseVegetable.getWeight()!=0){
				weightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(chooseVegetable.getWeight()),Double.valueOf(2.0), 2)+""));
			}else{
				weightEdit.setText("");
			}
			priceUnit.setText(R.string.wholesale_unit_price_info_one_label_jin);
		}
		
		// Zero quantities and charges are shown as empty fields rather than 0.
		if(chooseVegetable.getNumber()!=0){
			numberEdit.setText(chooseVegetable.getNumber()+"");
		}else{
			numberEdit.setText("");
		}
		numberUnit.setText(chooseVegetable.getVegetablesUnit());
		
		//计重费，打包费，金额
		if(chooseVegetable.getWeighMoney()!=0){
			weighMoneyEdit.setText(ArithUtil.subZeroAndDot(chooseVegetable.getWeighMoney()+""));
		}else{
			weighMoneyEdit.setText("");
		}
		if(chooseVegetable.getPackageMoney()!=0){
			packageMoneyEdit.setText(ArithUtil.subZeroAndDot(chooseVegetable.getPackageMoney()+""));
		}else{
			packageMoneyEdit.setText("");
		}
		
		if(chooseVegetable.getMoney()!=0){
			moneyEdit.setText(ArithUtil.subZeroAndDot(chooseVegetable.getMoney()+""));
		}else{
			moneyEdit.setText("");
		}
		// Watchers are attached only after every field is filled, so populating the editor does
		// not trigger the price and money recalculations.
		numberEdit.addTextChangedListener(textWatcher);
		weightEdit.addTextChangedListener(textWatcher);
		priceEdit.addTextChangedListener(textWatcher);
		moneyEdit.addTextChangedListener(textMoneyWatcher);
	}
	
	
	/**
	 * Reads the editor fields back into the selected item and rebuilds the table; chooseVegetable
	 * and clickindex must be set. Empty fields become 0, and with weightMode 1 the typed weight is
	 * halved, e.g. 5 becomes 2.5, so the stored value stays in the weightMode 0 unit.
	 */
	private void confirmChooseEdit(){
		int number=0;
		double weight=0.0,weighMoney=0.0,packageMoney=0.0;
		String numberString=numberEdit.getText().toString();
		if(numberString!=null&&!numberString.equals("")){
			number=Integer.parseInt(numberString);
		}
		String weightString=weightEdit.getText().toString();
		if(weightString!=null&&!weightString.equals("")&&!weightString.equals(".")){
			weight=Double.parseDouble(weightString);
			if(purchaseOrder.getWeightMode()==1){
				weight=ArithUtil.div(weight, 2.0,2);
			}
		}
		String weighMoneyString=weighMoneyEdit.getText().toString();
		if(weighMoneyString!=null&&!weighMoneyString.equals("")&&!weighMoneyString.equals(".")){
			weighMoney=Double.parseDouble(weighMoneyString);
		}
		String packageMoneyString=packageMoneyEdit.getText().toString();
		if(packageMoneyString!=null&&!packageMoneyString.equals("")&&!packageMoneyString.equals(".")){
			packageMoney=Double.parseDouble(packageMoneyString);
		}
		
		chooseVegetable.setNumber(number);
		chooseVegetable.setWeight(weight);
		chooseVegetable.setPackageMoney(packageMoney);
		chooseVegetable.setWeighMoney(weighMoney);
		// Money comes from moneyValue, which the watchers keep in step with the fields, not from
		// the moneyEdit text.
		chooseVegetable.setMoney(moneyValue);
		if(mode==0){
			chooseVegetable.setMode(0);
		}else{
			chooseVegetable.setMode(1);
		}
		
		// chooseVegetable is already the element at clickindex, so removing and reinserting it
		// keeps its position in the list.
		purchaseOrder.getVegetables().remove(clickindex);
		purchaseOrder.getVegetables().add(clickindex, chooseVegetable);
		chooseVegetable=null;
		updateVegetableList();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the vegetable chooser; the picks come back through onActivityResult.
		case R.id.add_vegetables:
			Intent intent=new Intent();
			intent.setClass(this, ChoiceSelfVegetableActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.back_bn:
			finish();
			break;
		case R.id.cancel_bn:
			finish();
			break;
		// Confirming the editor unhighlights the row and detaches the watchers before saving, so
		// they are not left attached to fields that will be reused for another item.
		case R.id.choose_confirm_bn:
			vegetablesList.getChildAt(clickindex).setBackgroundColor(getResources().getColor(R.color.white));
			//移除监听器
			numberEdit.removeTextChangedListener(textWatcher);
			weightEdit.removeTextChangedListener(textWatcher);
			priceEdit.removeTextChangedListener(textWatcher);
			moneyEdit.removeTextChangedListener(textMoneyWatcher);
			
			selfSupportWeightInfo.setVisibility(View.GONE);
			confirmChooseEdit();
			clickindex=-1;
			break;
		case R.id.confirm_bn:
			submit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Refuses an order with no vegetables, writes freight, other and remarks into the order, then
	 * posts the whole order as JSON to the update URL with the user's token.
	 */
	private void submit(){
		if(purchaseOrder.getVegetables()==null||purchaseOrder.getVegetables().size()==0){
			showToast(R.string.self_support_vegetable_not);
			return ;
		}
		double freightVal=0,otherVal=0;
		if(freightEdit.getText().toString()!=null&&!freightEdit.getText().toString().equals("")&&!freightEdit.getText().toString().equals(".")){
			freightVal=Double.parseDouble(freightEdit.getText().toString());
		}
		if(otherEdit.getText().toString()!=null&&!otherEdit.getText().toString().equals("")&&!otherEdit.getText().toString().equals(".")){
			otherVal=Double.parseDouble(otherEdit.getText().toString());
		}
		purchaseOrder.setFreightMoney(freightVal);
		purchaseOrder.setOtherMoney(otherVal);
		purchaseOrder.setRemarks(remarksEdit.getText().toString());
		
		//开启线程提交采购单
		HttpTask task=new HttpTask(this,1,SUBMIT);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.PURCHASE_ORDER_UPDATE_URL,new Gson().toJson(purchaseOrder));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 carries the chosen vegetables; any other result leaves the list unchanged,
		// and requestCode is not checked.
		if(resultCode==1){
			SerializableVegetableMap map=(SerializableVegetableMap) data.getSerializableExtra("vegetables");
			for (Vegetables vegetables : map.getMap().values()) {
				// Each chosen vegetable becomes a new item appended to the end of the list, in
				// weighing mode, with zero quantity, weight, charges and money.
				PurchaseOrderVegetables orderVegetables=new PurchaseOrderVegetables();
				orderVegetables.setNumber(0);
				orderVegetables.setWeight(0.0);
				orderVegetables.setVegetablesId(vegetables.getId());
				orderVegetables.setVegetablesName(vegetables.getName());
				orderVegetables.setVegetablesUnit(vegetables.getUnit());
				orderVegetables.setPackageMoney(0.0);
				orderVegetables.setWeighMoney(0.0);
				orderVegetables.setMode(0);
				orderVegetables.setMoney(0.0);
				
				// The list is created on the first add when the order has none.
				if(purchaseOrder.getVegetables()==null){
					List<PurchaseOrderVegetables> vegetables2=new ArrayList<PurchaseOrderVegetables>();
					purchaseOrder.setVegetables(vegetables2);
				}
				purchaseOrder.getVegetables().add(orderVegetables);
			}
			updateVegetableList();
		}
	}

	@Override
	public void taskStart(int id) {
		// Shows the loading dialog that taskSuccessful and taskFailed later hide.
		if(id==SUBMIT){
			showLoadingDialog(R.string.submit);
		}
	}

	@Override
	public void taskSuccessful(String result, int id) {
		if(id==SUBMIT){
			initSubmitSuccess(result);
		}
	}

	@Override
	public void taskFailed(int id) {
		if(id==SUBMIT){
			hideLoadingDialog();
			showToast(R.string.net_err);
		}
	}
	
	//提交订单返回结果
	private void initSubmitSuccess(String result){
		hideLoadingDialog();
		JsonParser jsonParser=new JsonParser();
		JsonObject jsonObj=jsonParser.parse(result).getAsJsonObject();
		int code=jsonObj.get("code").getAsInt();
		// Code 200 sends two broadcasts, one saying the order changed and one asking the order
		// list to refresh, then closes the screen; 201 restarts login; 211 shows a data error;
		// other codes only hide the dialog.
		if(code==200){
			//发起广播
			Intent intent=new Intent();
			intent.setAction(BroadcastUtil.PURCHASE_ORDER_UPDATE);
			sendBroadcast(intent);
			//通知采购单更新列表
			Intent intent2=new Intent();
			intent2.setAction(BroadcastUtil.PURCHASE_ORDER_SELECT);
			sendBroadcast(intent2);
			finish();
		}else if(code==201){
			restartLogin();
		}else if(code==211){
			showToast(R.string.data_err);
		}
	}
}
