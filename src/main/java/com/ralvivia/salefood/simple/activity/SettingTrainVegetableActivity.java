/*
 * Edits one TrainVegetables entry passed in through the Intent, together with its list index. Five
 * fields show weigh money, standard weight, reduce weight and the stall and owner package money,
 * with zero shown as empty. On confirm, each field is parsed back, with empty or "." read as 0,
 * and written into the object. The weight is then recomputed from standard weight and number, and
 * the object and index are returned with result code 3. Back and cancel finish without calling
 * setResult.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;

public class SettingTrainVegetableActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backBn;
	private Button cancelBn;
	private Button confirmBn;
	/**
	 * Deserialized from the "trainVegetable" extra; it is edited in place and put back into the
	 * result Intent.
	 */
	private TrainVegetables trainVegetable;
	private EditText settingVegetableWeighMoney;
	private EditText settingVegetableStandardWeight;
	private EditText settingVegetableReduceWeight;
	private EditText settingVegetableStallsPackage;
	private EditText settingVegetableOwnerPackage;
	/**
	 * Position supplied in the "index" extra, or -1 if absent; it is returned unchanged so the
	 * result can be matched to its entry.
	 */
	private int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_train_vegetable);

		// The "trainVegetable" extra is required, because its name is read straight away for the
		// title.
		index = getIntent().getIntExtra("index", -1);
		trainVegetable = (TrainVegetables) getIntent().getSerializableExtra("trainVegetable");

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(trainVegetable.getVegetablesName());
		backBn = (LinearLayout) findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		cancelBn = (Button) findViewById(R.id.cancel_bn);
		confirmBn = (Button) findViewById(R.id.confirm_bn);
		cancelBn.setOnClickListener(this);
		confirmBn.setOnClickListener(this);
		settingVegetableWeighMoney = (EditText) findViewById(R.id.setting_vegetable_weigh_money);
		settingVegetableStandardWeight = (EditText) findViewById(R.id.setting_vegetable_standard_weight);
		settingVegetableReduceWeight = (EditText) findViewById(R.id.setting_vegetable_reduce_weight);
		settingVegetableStallsPackage = (EditText) findViewById(R.id.setting_vegetable_stalls_weigh);
		settingVegetableOwnerPackage = (EditText) findViewById(R.id.setting_vegetable_owner_weigh);
		
		TextView standardUnitText = (TextView) findViewById(R.id.standard_weight_unit);
		TextView reduceUnitText = (TextView) findViewById(R.id.reduce_weight_unit);
		TextView stallsWeighUnitText = (TextView) findViewById(R.id.stalls_weigh_unit);
		TextView ownerWeighUnitText = (TextView) findViewById(R.id.owner_weigh_unit);

		// Each unit label formats a string resource with the vegetable's unit: kg_weight_unit for
		// the two weight fields and money_unit for the two package fields.
		standardUnitText.setText(String.format(getResources().getString(R.string.kg_weight_unit), trainVegetable.getVegetablesUnit()));
		reduceUnitText.setText(String.format(getResources().getString(R.string.kg_weight_unit), trainVegetable.getVegetablesUnit()));
		stallsWeighUnitText.setText(String.format(getResources().getString(R.string.money_unit), trainVegetable.getVegetablesUnit()));
		ownerWeighUnitText.setText(String.format(getResources().getString(R.string.money_unit), trainVegetable.getVegetablesUnit()));
		init();
	}
	
	/**
	 * A stored zero becomes an empty field instead of "0". Confirm reads an empty field back as 0,
	 * so a zero value survives an unchanged round trip.
	 */
	private void init() {
		if (trainVegetable.getWeighMoney() == 0) {
			settingVegetableWeighMoney.setText("");
		}else {
			settingVegetableWeighMoney.setText(ArithUtil.subZeroAndDot(trainVegetable.getWeighMoney()+""));
		}
		if (trainVegetable.getStandardWeight() == 0) {
			settingVegetableStandardWeight.setText("");
		}else {
			settingVegetableStandardWeight.setText(ArithUtil.subZeroAndDot(trainVegetable.getStandardWeight()+""));
		}
		if (trainVegetable.getReduceWeight() == 0) {
			settingVegetableReduceWeight.setText("");
		}else {
			settingVegetableReduceWeight.setText(ArithUtil.subZeroAndDot(trainVegetable.getReduceWeight()+""));
		}
		if (trainVegetable.getStallsPackageMoney() == 0) {
			settingVegetableStallsPackage.setText("");
		}else {
			settingVegetableStallsPackage.setText(ArithUtil.subZeroAndDot(trainVegetable.getStallsPackageMoney()+""));
		}
		if (trainVegetable.getOwnerPackageMoney() == 0) {
			settingVegetableOwnerPackage.setText("");
		}else {
			settingVegetableOwnerPackage.setText(ArithUtil.subZeroAndDot(trainVegetable.getOwnerPackageMoney()+""));
		}
	}

	@Override
	public void onClick(View v) {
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
		}
	}

	/**
	 * An empty field or a lone "." counts as 0, because Double.parseDouble(".") would throw
	 * NumberFormatException. Any other text goes straight to parseDouble.
	 */
	private void confirm() {
		String weighMoneyStr = settingVegetableWeighMoney.getText().toString();
		String standardWeightStr = settingVegetableStandardWeight.getText().toString();
		String reduceWeightStr = settingVegetableReduceWeight.getText().toString();
		String stallsWeighMoneyStr = settingVegetableStallsPackage.getText().toString();
		String ownerWeighMoneyStr = settingVegetableOwnerPackage.getText().toString();
		double weighMoney = 0;
		if (weighMoneyStr != null && !weighMoneyStr.equals("") && !weighMoneyStr.equals(".")) {
			weighMoney = Double.parseDouble(weighMoneyStr);
		}
		double standardWeight = 0;
		if (standardWeightStr != null && !standardWeightStr.equals("") && !standardWeightStr.equals(".")) {
			standardWeight = Double.parseDouble(standardWeightStr);
		}
		double reduceWeight = 0;
		if (reduceWeightStr != null && !reduceWeightStr.equals("")  && !reduceWeightStr.equals(".")) {
			reduceWeight = Double.parseDouble(reduceWeightStr);
		}
		double ownerPackageMoney = 0;
		if (ownerWeighMoneyStr != null && !ownerWeighMoneyStr.equals("") && !ownerWeighMoneyStr.equals(".")) {
			ownerPackageMoney = Double.parseDouble(ownerWeighMoneyStr);
		}
		double stallsPackageMoney = 0;
		if (stallsWeighMoneyStr != null && !stallsWeighMoneyStr.equals("") && !stallsWeighMoneyStr.equals(".")) {
			stallsPackageMoney = Double.parseDouble(stallsWeighMoneyStr);
		}
		// Weight is rebuilt from the newly parsed standard weight and the item's number; for
		// example, 1.5 with a number of 4 gives 6. A weight set earlier is always replaced.
		trainVegetable.setWeight(ArithUtil.mul(standardWeight, trainVegetable.getNumber(), 2));
		trainVegetable.setWeighMoney(weighMoney);
		trainVegetable.setStandardWeight(standardWeight);
		trainVegetable.setReduceWeight(reduceWeight);
		trainVegetable.setStallsPackageMoney(stallsPackageMoney);
		trainVegetable.setOwnerPackageMoney(ownerPackageMoney);

		Intent intent = new Intent();
		intent.putExtra("index", index);
		intent.putExtra("trainVegetable", trainVegetable);
		// Result code 3 carries the index and the edited object; back and cancel leave the default
		// canceled result with no data.
		setResult(3, intent);
		finish();
	}
}
