/*
 * Edits the per-vegetable settings of one TrainVegetables record, which arrives in the starting
 * intent under "trainVegetable" with its list position under "index". onCreate binds five numeric
 * fields and their unit labels. init copies the record's current values into those fields. confirm
 * reads them back, writes them onto the record together with a derived total weight, and returns
 * the record and index with result code 3. Back and cancel finish without setting a result.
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

public class SettingVegetableActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backBn;
    private Button cancelBn;
    private Button confirmBn;
    /**
     * Record being edited; the caller sees the changes made here only through the result intent
     * that confirm builds.
     */
    private TrainVegetables trainVegetable;
    private EditText settingVegetableWeighMoney;
    private EditText settingVegetableStandardWeight;
    private EditText settingVegetableReduceWeight;
    private EditText settingVegetableStallsPackage;
    private EditText settingVegetableOwnerPackage;

    /**
     * Position of the record in the caller's list, or -1 when the intent has no "index"; it is
     * only echoed back in the result so the caller knows which item to replace.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_vegetable);
        index = getIntent().getIntExtra("index", -1);
        // Later lines use trainVegetable without a null check, so the starting intent must carry
        // this extra.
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

        TextView settingVegetableWeighMoneyUnit = (TextView) findViewById(R.id.standard_weight_unit);
        TextView settingVegetableStandardWeightUnit = (TextView) findViewById(R.id.reduce_weight_unit);
        TextView settingVegetableReduceWeightUnit = (TextView) findViewById(R.id.stalls_weigh_unit);
        TextView settingVegetableStallsPackageUnit = (TextView) findViewById(R.id.owner_weigh_unit);

        // The first two labels are filled from R.string.kg_weight_unit and the last two from
        // R.string.money_unit, each with the vegetable's unit substituted into the format.
        settingVegetableWeighMoneyUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), trainVegetable.getVegetablesUnit()));
        settingVegetableStandardWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), trainVegetable.getVegetablesUnit()));
        settingVegetableReduceWeightUnit.setText(String.format(getResources().getString(R.string.money_unit), trainVegetable.getVegetablesUnit()));
        settingVegetableStallsPackageUnit.setText(String.format(getResources().getString(R.string.money_unit), trainVegetable.getVegetablesUnit()));
        init();
    }

    /**
     * A stored 0 is shown as an empty field. confirm turns an empty field back into 0, so an
     * untouched zero returns unchanged. A non-zero double is first made into text by
     * concatenation, so 12.0 becomes "12.0", and that text goes through ArithUtil.subZeroAndDot
     * before it is shown.
     */
    private void init() {
        if (trainVegetable.getWeighMoney() == 0) {
            settingVegetableWeighMoney.setText("");
        } else {
            settingVegetableWeighMoney.setText(ArithUtil.subZeroAndDot("" + trainVegetable.getWeighMoney()));
        }

        if (trainVegetable.getStandardWeight() == 0) {
            settingVegetableStandardWeight.setText("");
        } else {
            settingVegetableStandardWeight.setText(ArithUtil.subZeroAndDot("" + trainVegetable.getStandardWeight()));
        }

        if (trainVegetable.getReduceWeight() == 0) {
            settingVegetableReduceWeight.setText("");
        } else {
            settingVegetableReduceWeight.setText(ArithUtil.subZeroAndDot("" + trainVegetable.getReduceWeight()));
        }

        if (trainVegetable.getStallsPackageMoney() == 0) {
            settingVegetableStallsPackage.setText("");
        } else {
            settingVegetableStallsPackage.setText(ArithUtil.subZeroAndDot("" + trainVegetable.getStallsPackageMoney()));
        }

        if (trainVegetable.getOwnerPackageMoney() == 0) {
            settingVegetableOwnerPackage.setText("");
        } else {
            settingVegetableOwnerPackage.setText(ArithUtil.subZeroAndDot("" + trainVegetable.getOwnerPackageMoney()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
     * All five fields are read as text and parsed first; the record is only modified after every
     * value has been converted.
     */
    private void confirm() {
        String weighMoney = settingVegetableWeighMoney.getText().toString();
        String standardWeight = settingVegetableStandardWeight.getText().toString();
        String reduceWeight = settingVegetableReduceWeight.getText().toString();
        String stallsPackage = settingVegetableStallsPackage.getText().toString();
        String ownerPackage = settingVegetableOwnerPackage.getText().toString();

        double weighMoneyValue;
        double standardWeightValue;
        double reduceWeightValue;
        double stallsPackageValue;
        double ownerPackageValue;

        // An empty field or a lone "." counts as 0, and any other text goes to Double.parseDouble;
        // the same rule is repeated for each of the five fields.
        if (weighMoney == null || weighMoney.equals("") || weighMoney.equals(".")) {
            weighMoneyValue = 0;
        } else {
            weighMoneyValue = Double.parseDouble(weighMoney);
        }

        if (standardWeight == null || standardWeight.equals("") || standardWeight.equals(".")) {
            standardWeightValue = 0;
        } else {
            standardWeightValue = Double.parseDouble(standardWeight);
        }

        if (reduceWeight == null || reduceWeight.equals("") || reduceWeight.equals(".")) {
            reduceWeightValue = 0;
        } else {
            reduceWeightValue = Double.parseDouble(reduceWeight);
        }

        if (ownerPackage == null || ownerPackage.equals("") || ownerPackage.equals(".")) {
            ownerPackageValue = 0;
        } else {
            ownerPackageValue = Double.parseDouble(ownerPackage);
        }

        if (stallsPackage == null || stallsPackage.equals("") || stallsPackage.equals(".")) {
            stallsPackageValue = 0;
        } else {
            stallsPackageValue = Double.parseDouble(stallsPackage);
        }

        // Total weight is the standard weight times the record's count, computed by ArithUtil.mul
        // with 2 as its third argument. For example, a standard weight of 12.5 and a count of 4
        // give 50, and a blank standard weight gives a total of 0.
        double weight = ArithUtil.mul(standardWeightValue, (double) trainVegetable.getNumber(), 2);
        trainVegetable.setWeight(weight);
        trainVegetable.setWeighMoney(weighMoneyValue);
        trainVegetable.setStandardWeight(standardWeightValue);
        trainVegetable.setReduceWeight(reduceWeightValue);
        trainVegetable.setStallsPackageMoney(stallsPackageValue);
        trainVegetable.setOwnerPackageMoney(ownerPackageValue);
        Intent intent = new Intent();
        intent.putExtra("index", index);
        intent.putExtra("trainVegetable", trainVegetable);
        // Result code 3 and the "index" and "trainVegetable" keys match what
        // SettingsAddVegetableActivity.onActivityResult checks and reads.
        setResult(3, intent);
        finish();
    }

}
