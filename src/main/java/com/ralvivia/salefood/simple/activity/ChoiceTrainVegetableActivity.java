/*
 * Lets the user tick vegetables offered on one train, narrowed by a type spinner and a name search
 * box, and returns a WholesaleVegetables record for each tick. onCreate reads the train and the
 * caller's already-chosen items from the intent, wires the views, then starts one request for the
 * train's vegetables and one for vegetable types; taskSuccessful routes each response by its flag.
 * vegetableSuccessful stores the train's items minus those the caller already has, typeSuccessful
 * fills the spinner, and initInfoLayout redraws the grid from that list, currTypeId and the search
 * box each time one of them changes. choiceWVMap, keyed by train-vegetable id, keeps the ticks
 * across redraws and is sent back on confirm.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.TypeSpinnerAdapter;
import com.ralvivia.salefood.simple.model.SerializableWVMap;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.model.VegetablesType;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChoiceTrainVegetableActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {
	private EditText searchText;
	private TypeSpinnerAdapter adapter;
	private Spinner typeSpinner;
	private GridLayout vegetableInfoLayout;
	/**
	 * Empty until the vegetable request succeeds, so redraws before that produce an empty grid.
	 */
	private List<TrainVegetables> trainVegetables = new ArrayList<TrainVegetables>();
	// -1 = all types
	private long currTypeId = -1L;
	/**
	 * Ticked entries keyed by the train-vegetable id; the same key is used to add, remove and
	 * restore ticks, and the linked map keeps the order in which they were ticked.
	 */
	private Map<Long, WholesaleVegetables> choiceWVMap;
	/**
	 * Must be present in the intent, since init reads its id to build the request.
	 */
	private Train train;
	/**
	 * Items the caller already has; compared with loaded items by vegetable id, not by
	 * train-vegetable id.
	 */
	private List<TrainVegetables> choiceTrainVegetablesList;
	private static final int LOADING_TYPE = 0;
	private static final int LOADING_VEGETABLE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_train_vegetable);

		train = (Train) getIntent().getSerializableExtra("train");
		choiceTrainVegetablesList = (List<TrainVegetables>) getIntent()
				.getSerializableExtra("choiceTrainVegetablesList");
		// Created before any redraw, since every cell looks up its tick here.
		choiceWVMap = new LinkedHashMap<Long, WholesaleVegetables>();

		View backBnView = findViewById(R.id.back_bn);
		Button rightBnBn = (Button) findViewById(R.id.right_bn);
		rightBnBn.setText(R.string.confirm);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.choice_vegetable_title);

		backBnView.setOnClickListener(this);
		rightBnBn.setOnClickListener(this);

		typeSpinner = (Spinner) findViewById(R.id.vegetables_type);
		// This listener can fire only after typeSuccessful sets the adapter, which makes the
		// spinner report position 0, the "all" entry.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				VegetablesType type = (VegetablesType) adapter
						.getItem(position);
				currTypeId = type.getId();
				// 种类请求后，系统自动调用，避免网络没有加载完成而界面不能更新
				if (trainVegetables != null) {
					initInfoLayout();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		vegetableInfoLayout = (GridLayout) findViewById(R.id.vegetable_info_layout);
		searchText = (EditText) findViewById(R.id.search_text);
		String hint = getText(R.string.search_vegetables).toString();
		searchText.setHint(hint);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Takes no argument; initInfoLayout reads the search text itself.
				initInfoLayout();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		// Starts the train's vegetable request, then the type request; responses may arrive in
		// either order.
		init();
		initType();
	}

	private void initType() {
		HttpTask task = new HttpTask(this, LOADING_TYPE);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.VEGETABLES_CLASSES_URL);
	}

	private void init() {
		Map<String, String> params = new HashMap<String, String>();
		// The train id is sent as a string parameter named "trainId".
		params.put("trainId", train.getId() + "");
		HttpTask task = new HttpTask(this, LOADING_VEGETABLE);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_WHOLESALE_VEGETABLES_URL, params);
	}

	/**
	 * Rebuilds the grid from scratch, keeping items whose name contains the search text and whose
	 * type matches currTypeId, or any type when it is -1; for example, an empty search with "all"
	 * selected draws every loaded item.
	 */
	private void initInfoLayout() {
		LayoutInflater inflater = getLayoutInflater();
		String keyword = searchText.getText().toString();
		int col = vegetableInfoLayout.getColumnCount();
		// Splits the screen width evenly across the grid's columns; 1080 px over 3 columns gives
		// 360 px per cell.
		int width = getWindowManager().getDefaultDisplay().getWidth() / col;
		vegetableInfoLayout.removeAllViews();
		for (int i = 0; i < trainVegetables.size(); i++) {
			final TrainVegetables vegetablesItem = trainVegetables.get(i);
			// 所有种类、或者与支持的种类一致，且满足搜索关键字,展示所有支持的种类
			if (vegetablesItem.getVegetablesName().contains(keyword)
					&& (currTypeId == -1L || vegetablesItem
							.getVegetablesTypeId() == currTypeId)) {
				// Inflated with no parent, so it only gains GridLayout params when addView runs
				// below.
				View vegetable = inflater.inflate(R.layout.vegetables_bn,
						null);
				// 用来获取drawable.xml中对应的图片
				Drawable drawable = getResources().getDrawable(
						R.drawable.checkbox);
				// 设置图片大小
				drawable.setBounds(0, 0, DistanceUtil.dip2px(this, 20),
						DistanceUtil.dip2px(this, 20));
				final CheckBox checkBox = (CheckBox) vegetable
						.findViewById(R.id.checkbox);
				// 设置checkBox的图标
				checkBox.setCompoundDrawables(null, null, drawable, null);
				// 因为有吧checkbox标签的文字为空，也就不用设置文字了
				TextView name = (TextView) vegetable.findViewById(R.id.name);
				name.setText(vegetablesItem.getVegetablesName());
				// Clicking a cell toggles its box; unticking removes the entry, and ticking
				// creates one only if it is not already in the map.
				vegetable.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v
								.findViewById(R.id.checkbox);
						if (checkBox.isChecked()) {
							checkBox.setChecked(false);
							choiceWVMap.remove(vegetablesItem.getId());
						} else {
							checkBox.setChecked(true);
							if (!choiceWVMap.containsKey(vegetablesItem
									.getId())) {
								// A new entry copies the train item's identity, unit, stall owner
								// and standard weight, and puts the server's weigh money, reduce
								// weight and package money into the Default fields.
								WholesaleVegetables wv = new WholesaleVegetables();
								wv.setTrainVegetablesId(vegetablesItem.getId());
								wv.setTrainNum(vegetablesItem.getTrainNum());
								wv.setStallsOwnerName(vegetablesItem
										.getStallsOwnerName());
								wv.setVegetablesId(vegetablesItem
										.getVegetablesId());
								wv.setVegetablesName(vegetablesItem
										.getVegetablesName());
								wv.setVegetablesUnit(vegetablesItem
										.getVegetablesUnit());
								wv.setDefaultWeighMoney(vegetablesItem
										.getWeighMoney());
								wv.setDefaultReduceWeight(vegetablesItem
										.getReduceWeight());
								wv.setDefaultOwnerPackageMoney(vegetablesItem
										.getOwnerPackageMoney());
								wv.setDefaultStallsPackageMoney(vegetablesItem
										.getStallsPackageMoney());
								wv.setStandardWeight(vegetablesItem
										.getStandardWeight());
								
								// Mode comes from the user's saved wholesale setting, and every
								// quantity and amount below starts at zero for later entry.
								wv.setMode(UserUtil.getWholesaleMode(ChoiceTrainVegetableActivity.this));
								wv.setNumber(0);
								wv.setStallsPackageMoney(0.0);
								wv.setOwnerPackageMoney(0.0);
								wv.setGrossWeight(0.0);
								wv.setSkinWeight(0.0);
								wv.setReduceWeight(0.0);
								wv.setNetWeight(0.0);
								wv.setWeighMoney(0.0);
								wv.setUnitPrice(0.0);
								wv.setNumPrice(0.0);
								wv.setMoney(0.0);
								// Keyed by the train-vegetable id, the same value the containsKey
								// and remove calls use.
								choiceWVMap.put(wv.getTrainVegetablesId(), wv);
							}
						}
					}
				});
				// 如果之前选择过这个蔬菜则checkbox选中
				if (choiceWVMap.containsKey(vegetablesItem.getId()))
					checkBox.setChecked(true);
				vegetableInfoLayout.addView(vegetable);
				// The cast is valid only because addView has just given the cell GridLayout
				// params.
				GridLayout.LayoutParams p = (GridLayout.LayoutParams) vegetable.getLayoutParams();
				p.width = width;
				vegetable.setLayoutParams(p);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.right_bn:
			Intent i = new Intent();
			SerializableWVMap serializableVMap = new SerializableWVMap();
			serializableVMap.setMap(choiceWVMap);
			i.putExtra("vegetables", serializableVMap);
			// Result code 1 with the map wrapped in a serializable holder under "vegetables"; the
			// back button returns no data.
			setResult(1, i);
			finish();
			break;
		}
	}

	@Override
	public void taskStart(int flag) {
		switch (flag) {
		case LOADING_VEGETABLE:
			showLoadingDialog(R.string.loading);
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int flag) {
		switch (flag) {
		case LOADING_TYPE:
			typeSuccessful(result);
			break;
		case LOADING_VEGETABLE:
			// Hides the dialog before parsing, so it closes even if the response has an error
			// code.
			hideLoadingDialog();
			vegetableSuccessful(result);
			break;
		}
	}

	@Override
	public void taskFailed(int flag) {
		switch (flag) {
		// Only a failed vegetable request is reported; a failed type request leaves the spinner
		// empty.
		case LOADING_VEGETABLE:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}

	/**
	 * Expects a JSON object with an integer "code": 200 carries the train's items in "data", 201
	 * sends the user back to log in, and other codes change nothing.
	 */
	private void vegetableSuccessful(String result) {
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			List<TrainVegetables> vegetables = gson.fromJson(
					obj.get("data").getAsJsonArray(),
					new TypeToken<List<TrainVegetables>>() {
					}.getType());
			// Drops loaded items whose vegetable id matches one the caller already has, even if
			// their train-vegetable id differs.
			if (choiceTrainVegetablesList != null
					&& choiceTrainVegetablesList.size() > 0) {// 删除已添加的蔬菜
				for (int i = 0; i < choiceTrainVegetablesList.size(); i++) {
					TrainVegetables choice = choiceTrainVegetablesList.get(i);
					for (int j = 0; j < vegetables.size(); j++) {
						if (vegetables.get(j).getVegetablesId() == choice
								.getVegetablesId()) {
							vegetables.remove(vegetables.get(j));
						}
					}
					if (i == (choiceTrainVegetablesList.size() - 1)) {
						break;
					}
				}
			}
			// Replaces the list and redraws with the current search text and type.
			this.trainVegetables = vegetables;
			initInfoLayout();
		} else if (code == 201) {
			// 登录失效
			restartLogin();
		}
	}

	/**
	 * Adds an "all" entry (id -1, matching the sentinel value of currTypeId) at the front and a
	 * "no type" entry (id 0) at the end; for example, server types [A, B] become [All, A, B,
	 * None].
	 */
	private void typeSuccessful(String result) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			List<VegetablesType> types = gson.fromJson(
					obj.get("data").getAsJsonArray(),
					new TypeToken<List<VegetablesType>>() {
					}.getType());
			VegetablesType aType = new VegetablesType();
			aType.setId(-1L);
			aType.setName(getText(R.string.all_vegetables_type).toString());
			types.add(0, aType);
			VegetablesType type = new VegetablesType();
			type.setId(0L);
			type.setName(getText(R.string.no_vegetables_type).toString());
			types.add(type);
			adapter = new TypeSpinnerAdapter(this, types);
			// Setting the adapter makes the spinner select position 0, which triggers the first
			// filtered redraw.
			typeSpinner.setAdapter(adapter);
		} else if (code == 201) {
			// 登录失效
			restartLogin();
		}
	}

}
