/*
 * Edits one purchase-order vegetable line received through the launching Intent and hands the
 * edited object back to the caller. onCreate reads the "vegetables" object, its "index" and a
 * "weightMode" flag, wires the views, checks the radio that matches the item's pricing mode, then
 * initData fills the fields. The weight is shown as stored when weightMode is 0 and doubled
 * otherwise, and confirm halves it again on the way back. confirm writes every field and the
 * chosen mode into the same object and returns it with the index under result code 2.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.PurchaseOrderVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;

/**
 * 下单菜品详情 界面
 */
public class OrderVegetablesInfoActivity extends BaseActivity implements View.OnClickListener{

	private EditText packageMoneyEdit;
	private EditText weightEdit;
	private EditText weighMoneyEdit;
	private EditText numberEdit;
	private EditText moneyEdit;
	private TextView weightUnitText;
	private LinearLayout backBn;
	private Button cancelBn;
	
	private Button confirmBn;
	private PurchaseOrderVegetables vegetables;
	/**
	 * Position of this item in the caller's list, -1 if the Intent has none; it is returned
	 * unchanged so the caller knows which entry to replace.
	 */
	private int index;
	/**
	 * 0 shows and reads the weight as stored; any other value, including the -1 default, shows it
	 * doubled and halves input on confirm.
	 */
	private int weightMode;
	/**
	 * Pricing mode, 0 for weight and 1 for number; only the radio listener sets it, so it follows
	 * whichever radio is checked.
	 */
	private int mode;
	private RadioGroup radioGroup;
	private RadioButton weightRadio;
	private RadioButton numberRadio;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_vegetables_info);
		// The item must be present, since its mode and name are read below without a null check.
		vegetables=(PurchaseOrderVegetables) getIntent().getSerializableExtra("vegetables");
		index=getIntent().getIntExtra("index", -1);
		weightMode=getIntent().getIntExtra("weightMode", -1);
		backBn=(LinearLayout) findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		cancelBn=(Button) findViewById(R.id.cancel_bn);
		confirmBn=(Button) findViewById(R.id.confirm_bn);
		cancelBn.setOnClickListener(this);
		confirmBn.setOnClickListener(this);
		numberEdit=(EditText) findViewById(R.id.number);
		weighMoneyEdit=(EditText) findViewById(R.id.weigh_money);
		weightEdit=(EditText) findViewById(R.id.weight);
		moneyEdit=(EditText) findViewById(R.id.money);
		packageMoneyEdit=(EditText) findViewById(R.id.package_money);
		weightUnitText=(TextView) findViewById(R.id.weight_unit);
		radioGroup=(RadioGroup) findViewById(R.id.radio_group);
		weightRadio=(RadioButton) findViewById(R.id.weight_model);
		numberRadio=(RadioButton) findViewById(R.id.number_model);
		// Registered before the setChecked calls below so that checking the initial radio also
		// sets mode; otherwise mode would keep its default 0 even for number-priced items.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.weight_model){
					mode=0;
				}
				else if(checkedId==R.id.number_model){
					mode=1;
				}
			}
		});
		
		//处理单选按钮样式
		Drawable drawable= getResources().getDrawable(R.drawable.radio);
		// Each RadioButton gets its own Drawable instance so their checked states are not drawn
		// from one shared drawable, and bounds must be set because setCompoundDrawables draws
		// using them as given.
		drawable.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
		Drawable drawable2= getResources().getDrawable(R.drawable.radio);
		drawable2.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
		weightRadio.setCompoundDrawables(drawable, null, null, null);
		numberRadio.setCompoundDrawables(drawable2, null, null, null);
		
		//判断计价方式  
		if(vegetables.getMode()==0){
			weightRadio.setChecked(true);
		}
		else{
			numberRadio.setChecked(true);
		}
		
		
		((TextView)findViewById(R.id.title_text)).setText(vegetables.getVegetablesName());
		//初始化数据
		initData();
	}

	
	
	
	
	
	//初始化数据
	private void initData() {
		//初始化重量
		if(weightMode==0){
			weightUnitText.setText(R.string.kg_text);
			// A stored 0 counts as unset and leaves the field empty, so a true zero weight also
			// shows blank; the other fields below follow the same rule.
			if(vegetables.getWeight()!=0){
				weightEdit.setText(ArithUtil.subZeroAndDot(vegetables.getWeight()+""));
			}
			else{
				weightEdit.setText("");
			}
		}
		else{
			weightUnitText.setText(R.string.jin_text);
			if(vegetables.getWeight()!=0){
				// Example: a stored weight of 1.5 is shown as the product 3.0 from mul, passed
				// through subZeroAndDot.
				weightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(vegetables.getWeight(), 2.0, 2)+""));
			}
			else{
				weightEdit.setText("");
			}
		}

		//初始化数量
		if(vegetables.getNumber()!=0){
			numberEdit.setText(vegetables.getNumber()+"");
		}
		else {
			numberEdit.setText("");
		}
		
		//初始化过磅钱数
		if(vegetables.getWeighMoney()!=0){
			weighMoneyEdit.setText(ArithUtil.subZeroAndDot(vegetables.getWeighMoney()+""));
		}
		else{
			weighMoneyEdit.setText("");
		}
		
		//初始化包装钱数
		if(vegetables.getPackageMoney()!=0){
			packageMoneyEdit.setText(ArithUtil.subZeroAndDot(vegetables.getPackageMoney()+""));
		}
		else {
			packageMoneyEdit.setText("");
		}
		
		//初始化总钱数
		if(vegetables.getMoney()!=0){
			moneyEdit.setText(ArithUtil.subZeroAndDot(vegetables.getMoney()+""));

		}	
		else {
			moneyEdit.setText("");
		}
	}


	@Override
	public void onClick(View v) {
		// Back and cancel both finish without setting a result, so the caller's item stays as it
		// was; only confirm returns data.
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.cancel_bn:
			finish();
			break;	
		case R.id.confirm_bn:
			confirm();
			break;	
		default:
			break;
		}
	}





	//点击确定
	private void confirm() {
		String number=numberEdit.getText().toString();
		int intnumber;
		// An empty number field becomes 0, matching how initData shows 0 as empty.
		if(number!=null&&!number.equals("")){
			intnumber=Integer.parseInt(number);
		}
		else {
			intnumber=0;
		}
		
		String weight=weightEdit.getText().toString();
		double dobleweight;
		// A lone "." is excluded along with empty text because parseDouble cannot read it; both
		// become 0.
		if(weight!=null&&!weight.equals("")&&!weight.equals(".")){
			dobleweight=Double.parseDouble(weight);
			if(weightMode!=0){
				// Undoes the doubling from initData, so 3 entered here is stored as 1.5, to two
				// decimals.
				dobleweight=ArithUtil.div(dobleweight, 2.0, 2);
			}	
		}
		else {
			dobleweight=0;
		}
		
		
		String weightMoney=weighMoneyEdit.getText().toString();
		double dobleweightMoney;
		if(weightMoney!=null&&!weightMoney.equals("")&&!weightMoney.equals(".")){
			dobleweightMoney=Double.parseDouble(weightMoney);
		}
		else {
			dobleweightMoney=0;
		}
		
		
		String packageMoney=packageMoneyEdit.getText().toString();
		double dobleMoney;
		if(packageMoney!=null&&!packageMoney.equals("")&&!packageMoney.equals(".")){
			dobleMoney=Double.parseDouble(packageMoney);
		}
		else {
			dobleMoney=0;
		}
		
		
		String money=moneyEdit.getText().toString();
		double dobleMoneyAll;
		if(money!=null&&!money.equals("")&&!money.equals(".")){
			dobleMoneyAll=Double.parseDouble(money);
		}
		else {
			dobleMoneyAll=0;
		}
		
		vegetables.setNumber(intnumber);
		vegetables.setWeight(dobleweight);
		vegetables.setPackageMoney(dobleMoney);
		vegetables.setWeighMoney(dobleweightMoney);
		vegetables.setMoney(dobleMoneyAll);
		// The pricing mode picked on screen replaces the item's original mode.
		if(mode==0){
			vegetables.setMode(0);
		}
		else{
			vegetables.setMode(1);
		}
		Intent intent =new Intent();
		intent.putExtra("vegetables", vegetables);
		intent.putExtra("index", index);
		// The caller receives the same object back with its index, under result code 2.
		setResult(2, intent);
		finish();
	}

}
