/*
 * Collects the fields of a new vegetable specification for one stall owner and posts them as JSON
 * to the add endpoint. When the server answers 200 it closes with result code 2. onCreate wires
 * the buttons and keeps four unit labels in step with the unit field. confirm validates the input
 * and builds the Vegetables object, and the HttpTask callbacks then show and hide a loading dialog
 * and act on the response code.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

public class AddVegetableSpecisActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
	private LinearLayout backBn;
	private Button cancelBn,confirmBn;
	private EditText settingVegetableName,settingVegetableSpecisUnit,settingVegetableWeighMoney,
		settingVegetableStandardWeight,settingVegetableReduceWeight,
		settingVegetableStallsPackage,settingVegetableOwnerPackage;//规格名称、规格单位、单次称重价格、标准称重重量、皮重(冰块等)、摊位打包费、货主打包费
	/**
	 * Owner the new specification belongs to, read from the launching intent; it is 0 when the
	 * extra is missing and is copied unchanged into the posted Vegetables.
	 */
	private long stallsOwnerId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_vegetable_specis);
		
		stallsOwnerId = getIntent().getLongExtra("stallsOwnerId", 0);
		
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.add_vegetable_species_title);
		
		backBn = (LinearLayout) findViewById(R.id.back_bn);
		backBn.setOnClickListener(this);
		cancelBn = (Button) findViewById(R.id.cancel_bn);
		confirmBn = (Button) findViewById(R.id.confirm_bn);
		cancelBn.setOnClickListener(this);
		confirmBn.setOnClickListener(this);
		
		settingVegetableName = (EditText) findViewById(R.id.setting_vegetable_specis_name);
		settingVegetableSpecisUnit = (EditText) findViewById(R.id.setting_vegetable_specis_unit);
		settingVegetableWeighMoney = (EditText) findViewById(R.id.setting_vegetable_specis_weigh_money);
		
		//标准称重重量
		settingVegetableStandardWeight = (EditText) findViewById(R.id.setting_vegetable_specis_standard_weight);
		final TextView standardWeightUnit = (TextView) findViewById(R.id.standard_weight_unit);
		
		//皮重
		settingVegetableReduceWeight = (EditText) findViewById(R.id.setting_vegetable_specis_reduce_weight);
		final TextView reduceWeightUnit = (TextView) findViewById(R.id.reduce_weight_unit);
		
		//摊位打包费
		settingVegetableStallsPackage = (EditText) findViewById(R.id.setting_vegetable_specis_stalls_weigh);
		final TextView stallsWeighUnit = (TextView) findViewById(R.id.stalls_weigh_unit);
		
		//货主打包费
		settingVegetableOwnerPackage = (EditText) findViewById(R.id.setting_vegetable_specis_owner_weigh);
		final TextView ownerWeighUnit = (TextView) findViewById(R.id.owner_weigh_unit);
		
		// Before any unit is typed, the two weight labels use the kg_weight_unit pattern and the
		// two fee labels use the money_unit pattern, each filled with the number_text string as a
		// placeholder unit.
		standardWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), getResources().getString(R.string.number_text)));
		reduceWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), getResources().getString(R.string.number_text)));
		stallsWeighUnit.setText(String.format(getResources().getString(R.string.money_unit), getResources().getString(R.string.number_text)));
		ownerWeighUnit.setText(String.format(getResources().getString(R.string.money_unit), getResources().getString(R.string.number_text)));
		
		// Every edit of the unit field rewrites all four labels with the typed text in place of
		// the placeholder, so they always show the unit currently entered; clearing the field
		// fills them with an empty unit rather than restoring number_text.
		settingVegetableSpecisUnit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				standardWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), s.toString()));
				reduceWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), s.toString()));
				stallsWeighUnit.setText(String.format(getResources().getString(R.string.money_unit), s.toString()));
				ownerWeighUnit.setText(String.format(getResources().getString(R.string.money_unit), s.toString()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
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
	 * Reads all seven fields, stops with a toast at the first missing required one, converts the
	 * numeric fields and posts the result; nothing is sent while name or unit is empty.
	 */
	private void confirm() {
		String name = settingVegetableName.getText().toString();
		String unit = settingVegetableSpecisUnit.getText().toString();
		String weighMoney = settingVegetableWeighMoney.getText().toString();
		String standardWeight = settingVegetableStandardWeight.getText().toString();
		String reduceWeight = settingVegetableReduceWeight.getText().toString();
		String stallsPackage = settingVegetableStallsPackage.getText().toString();
		String ownerPackage = settingVegetableOwnerPackage.getText().toString();
		
		// Name is checked before unit, so when both are empty only the name message appears.
		if (name == null || name.equals("")) {
			showToast(R.string.vegetable_species_add_name_err);
			return;
		}
		
		if (unit == null || unit.equals("")) {
			showToast(R.string.number_unit_err);
			return;
		}
		
		// The five numeric fields are optional: each stays 0 unless its text is neither empty nor
		// a lone decimal point, so a field left as "." is sent as 0 instead of reaching
		// Double.parseDouble. For example, weigh money "3.5" with every other number blank posts
		// weighMoney 3.5 and 0 for the rest.
		double weighMoneyQuantity = 0;
		double standardWeightQuantity = 0;
		double reduceWeightQuantity = 0;
		double stallsPackageQuantity = 0;
		double ownerPackageQuantity = 0;
		
		if (weighMoney != null && !weighMoney.equals("") && !weighMoney.equals("."))
			weighMoneyQuantity = Double.parseDouble(weighMoney);
		
		if (standardWeight != null && !standardWeight.equals("") && !standardWeight.equals("."))
			standardWeightQuantity = Double.parseDouble(standardWeight);
		
		if (reduceWeight != null && !reduceWeight.equals("") && !reduceWeight.equals("."))
			reduceWeightQuantity = Double.parseDouble(reduceWeight);
		
		if (ownerPackage != null && !ownerPackage.equals("") && !ownerPackage.equals("."))
			ownerPackageQuantity = Double.parseDouble(ownerPackage);
		
		if (stallsPackage != null && !stallsPackage.equals("") && !stallsPackage.equals("."))
			stallsPackageQuantity = Double.parseDouble(stallsPackage);
		
		Vegetables vegetables = new Vegetables();
		vegetables.setStallsOwnerId(stallsOwnerId);
		vegetables.setName(name);
		vegetables.setUnit(unit);
		vegetables.setStandardWeight(standardWeightQuantity);
		vegetables.setOwnerPackageMoney(ownerPackageQuantity);
		vegetables.setStallsPackageMoney(stallsPackageQuantity);
		vegetables.setWeighMoney(weighMoneyQuantity);
		vegetables.setReduceWeight(reduceWeightQuantity);
		
		// The task type 0 is never examined by the callbacks below, since this screen runs only
		// one kind of request; the Gson-serialised Vegetables goes out with the stored token and
		// the "simple" role.
		HttpTask task = new HttpTask(this, 0, 1);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.VEGETABLES_ADD_URL, new Gson().toJson(vegetables));
	}
	
	@Override
	public void taskStart(int taskType) {
		showLoadingDialog(R.string.submit_loading);
	}

	@Override
	public void taskSuccessful(String result, int taskType) {
		// The dialog is hidden before the body is parsed, so it goes away whatever code comes
		// back.
		hideLoadingDialog();
		JsonObject resultObject = new JsonParser().parse(result).getAsJsonObject();
		// Only codes 200, 201 and 211 are acted on; any other code leaves the form open with no
		// message.
		int code = resultObject.get("code").getAsInt();
		if (code == 200) {//添加成功
			// Result code 2 tells the launching screen that a specification was added.
			setResult(2);
			finish();
		} else if (code == 201) {//令牌无效
			restartLogin();
		} else if (code == 211) {//有的数据为空
			showToast(R.string.data_err);
		}
	}

	@Override
	public void taskFailed(int taskType) {
		// A failed request keeps the form contents, so confirm can simply be pressed again.
		hideLoadingDialog();
		showToast(R.string.net_err);
	}

}
