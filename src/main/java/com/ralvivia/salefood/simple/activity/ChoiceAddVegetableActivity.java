package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralvivia.salefood.simple.model.SerializableTrainVegetableMap;
import com.ralvivia.salefood.simple.model.SerializableVegetableMap;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.model.Vegetables;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 车次追加菜品
 * Adds vegetables to a train that is selling: the owner's vegetables are picked on
 * ChoiceVegetableActivity, then their numbers are set and posted on SettingsAddVegetableActivity.
 * A successful post returns result code 2, which makes SellTrainInfoActivity reload the train.
 */
public class ChoiceAddVegetableActivity extends BaseActivity {

	/**
	 * Request codes, used to tell the two screens' results apart in onActivityResult.
	 */
	private static final int CHOICE = 0;
	private static final int SETTING = 1;

	private long trainId;
	private long stallsOwnerId;
	// Rows already set, kept when the user goes back from the setting screen to pick more.
	private Map<Long, TrainVegetables> trainVegetables = new LinkedHashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both ids default to 0 when the extra is absent.
		trainId = getIntent().getLongExtra("trainId", 0);
		stallsOwnerId = getIntent().getLongExtra("stallsOwnerId", 0);
		choice();
	}

	private void choice() {
		Intent intent = new Intent(this, ChoiceVegetableActivity.class);
		intent.putExtra("stallsOwnerId", stallsOwnerId);
		startActivityForResult(intent, CHOICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from the picker means the choice was confirmed.
		if (requestCode == CHOICE && resultCode == 1) {
			SerializableVegetableMap vegetableMap = (SerializableVegetableMap) data.getSerializableExtra("vegetables");
			for (Vegetables vegetables : vegetableMap.getMap().values()) {
				// Rows that are already set are skipped, so picking again never resets their
				// number or weight.
				if (trainVegetables.containsKey(vegetables.getId())) {
					continue;
				}
				// New rows start with zero count and weight, as on TrainAddActivity.
				TrainVegetables trainVegetable = new TrainVegetables();
				trainVegetable.setNumber(0);
				trainVegetable.setWeight(0.0);
				trainVegetable.setVegetablesId(vegetables.getId());
				trainVegetable.setVegetablesName(vegetables.getName());
				trainVegetable.setVegetablesUnit(vegetables.getUnit());
				trainVegetable.setStandardWeight(vegetables.getStandardWeight());
				trainVegetable.setReduceWeight(vegetables.getReduceWeight());
				trainVegetable.setWeighMoney(vegetables.getWeighMoney());
				trainVegetable.setStallsPackageMoney(vegetables.getStallsPackageMoney());
				trainVegetable.setOwnerPackageMoney(vegetables.getOwnerPackageMoney());
				trainVegetables.put(vegetables.getId(), trainVegetable);
			}
			SerializableTrainVegetableMap map = new SerializableTrainVegetableMap();
			map.setMap(trainVegetables);
			Intent intent = new Intent(this, SettingsAddVegetableActivity.class);
			intent.putExtra("trainId", trainId);
			intent.putExtra("vegetables", map);
			startActivityForResult(intent, SETTING);
		} else if (requestCode == SETTING && resultCode == 3) {//已提交
			setResult(2);
			finish();
		} else if (requestCode == SETTING && resultCode == 1) {//返回继续选菜
			// The setting screen hands back its edited map. Replacing ours with it keeps those
			// edits for the next round.
			trainVegetables = ((SerializableTrainVegetableMap) data.getSerializableExtra("trainvegetables")).getMap();
			choice();
		} else {
			// Any other result, such as backing out of either screen, closes this screen without
			// result 2. It has no layout of its own.
			finish();
		}
	}
}
