/*
 * Lets the user tick vegetables from their own vegetable list in a grid, narrowed by a type
 * spinner and a name search box, and hands the ticked ones back to the caller. onCreate wires the
 * views and starts two asynchronous HTTP requests, one for vegetable types and one for vegetables,
 * and both results come back through taskSuccessful, told apart by the flag each task was built
 * with. vegetableSuccessful stores the list minus anything the caller already has, and
 * typeSuccessful fills the spinner, whose selection sets currTypeId. initInfoLayout rebuilds the
 * whole grid from vegetables, currTypeId and the search text whenever any of them changes, while
 * choiceVegetableMap keeps the ticks across rebuilds and is returned on confirm.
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
import com.ralvivia.salefood.simple.model.SerializableVegetableMap;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.model.VegetablesType;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChoiceSelfVegetableActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {
	/**
	 * Stays null until the type request succeeds; the spinner listener reads items from it, and it
	 * can only fire after an adapter has been set.
	 */
	private TypeSpinnerAdapter adapter;
	/**
	 * Vegetables the caller already has, passed in under "choiceVegetablesList"; may be null, and
	 * entries with matching ids are removed from each freshly loaded list.
	 */
	private List<Vegetables> choiceVegetablesList;
	private GridLayout vegetableInfoLayout;
	private Spinner typeSpinner;
	private EditText vegetableSearch;
	/**
	 * Complete loaded list; filtering only decides which cells are drawn and never changes this
	 * list.
	 */
	private List<Vegetables> vegetables = new ArrayList<Vegetables>();
	// -1 = all types
	private long currTypeId = -1L;
	/**
	 * Flags given to each HttpTask and passed back to taskStart, taskSuccessful and taskFailed to
	 * tell which request is reporting.
	 */
	private static final int LOADING_TYPE = 0;
	private static final int LOADING_VEGETABLE = 1;
	private Button vegetableSpeciesAddBn;
	/**
	 * Ticked vegetables keyed by vegetable id; it lives outside the grid so ticks survive every
	 * rebuild, and the linked map keeps the order in which they were ticked.
	 */
	private Map<Long, Vegetables> choiceVegetableMap;// 界面及返回数据使用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_self_vegetable);
		this.choiceVegetablesList = (List<Vegetables>) getIntent()
				.getSerializableExtra("choiceVegetablesList");
		View backBnView = findViewById(R.id.back_bn);
		Button rightBnBn = (Button) findViewById(R.id.right_bn);
		rightBnBn.setText(R.string.confirm);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.choice_vegetable_title);
		typeSpinner = (Spinner) findViewById(R.id.vegetables_type);
		backBnView.setOnClickListener(this);
		rightBnBn.setOnClickListener(this);
		vegetableInfoLayout = (GridLayout) findViewById(R.id.vegetable_info_layout);
		vegetableSearch = (EditText) findViewById(R.id.vegetable_search);
		// Must exist before the grid is first drawn, since each cell checks it to restore its
		// tick.
		this.choiceVegetableMap = new LinkedHashMap<Long, Vegetables>();
		vegetableSpeciesAddBn = (Button) findViewById(R.id.vegetable_species_add_bn);
		vegetableSpeciesAddBn.setOnClickListener(this);
		// Registers the search watcher and starts both requests; their responses may arrive in
		// either order.
		init();
		// Setting the adapter in typeSuccessful makes the spinner report position 0, the "all"
		// entry with id -1, so the grid is redrawn once types arrive.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				VegetablesType type = (VegetablesType) adapter
						.getItem(position);
				currTypeId = type.getId();
				if (vegetables != null) {
					String keyword = vegetableSearch.getText().toString();
					// Passes the current search text so changing the type keeps the name filter.
					initInfoLayout(keyword);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

	}

	private void init() {
		vegetableSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke rebuilds the grid from scratch.
				String keyword = s.toString();
				initInfoLayout(keyword);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		requestDate();
		initType();

	}

	private void initType() {
		HttpTask task = new HttpTask(this, LOADING_TYPE);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.VEGETABLES_CLASSES_URL);
	}

	/**
	 * Also called from onActivityResult to reload after a vegetable has been added.
	 */
	private void requestDate() {
		HttpTask task = new HttpTask(this, LOADING_VEGETABLE);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_SELF_VEGETABLES_URL);
	}

	/**
	 * Clears the grid and inflates one cell per vegetable that passes both filters; an empty
	 * keyword matches every name because contains("") is true. For example, with type id 3
	 * selected and keyword "白", only type-3 vegetables whose names contain that text are shown.
	 */
	private void initInfoLayout(String keyword) {
		if (vegetables == null)
			return;
		LayoutInflater inflater = getLayoutInflater();
		int col = vegetableInfoLayout.getColumnCount();
		// Each cell gets an equal share of the screen width; for example, a 1080 px screen with 3
		// columns gives 360 px per cell.
		int width = getWindowManager().getDefaultDisplay().getWidth() / col;
		vegetableInfoLayout.removeAllViews();
		for (int i = 0; i < vegetables.size(); i++) {
			// Declared final so the click listener can capture this item for toggling.
			final Vegetables vegetablesItem = vegetables.get(i);
			// 所有种类、或者与支持的种类一致，且满足搜索关键字,展示所有支持的种类
			if ((currTypeId != -1L && vegetablesItem
					.getVegetablesTypeId() == currTypeId)
					|| currTypeId == -1L) {
				if (vegetablesItem.getName().contains(keyword)) {
					// Inflated with no parent, so the cell only gains GridLayout layout params
					// once addView runs below.
					View vegetable = inflater.inflate(
							R.layout.vegetables_bn, null);
					// 用来获取drawable.xml中对应的图片
					Drawable drawable = getResources().getDrawable(
							R.drawable.checkbox);
					// 设置图片大小
					drawable.setBounds(0, 0,
							DistanceUtil.dip2px(this, 20),
							DistanceUtil.dip2px(this, 20));
					CheckBox checkBox = (CheckBox) vegetable
							.findViewById(R.id.checkbox);
					// 设置checkBox的图标
					checkBox.setCompoundDrawables(null, null, drawable, null);
					// 因为有吧checkbox标签的文字为空，也就不用设置文字了
					TextView name = (TextView) vegetable
							.findViewById(R.id.name);
					name.setText(vegetablesItem.getName());
					// Clicking the cell toggles its box and keeps choiceVegetableMap in step,
					// adding on tick and removing on untick.
					vegetable.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckBox checkBox = (CheckBox) v
									.findViewById(R.id.checkbox);
							if (checkBox.isChecked()) {
								checkBox.setChecked(false);
								choiceVegetableMap.remove(vegetablesItem
										.getId());
							} else {
								checkBox.setChecked(true);
								// Guards against putting the same id twice if the map already
								// holds it.
								if (!choiceVegetableMap
										.containsKey(vegetablesItem.getId()))
									choiceVegetableMap.put(
											vegetablesItem.getId(),
											vegetablesItem);
							}
						}
					});

					// 如果之前选择过这个蔬菜则checkbox选中
					if (choiceVegetableMap.containsKey(vegetablesItem.getId()))
						checkBox.setChecked(true);
					vegetableInfoLayout.addView(vegetable);
					// The cast works only because addView has just attached GridLayout params to
					// the cell.
					GridLayout.LayoutParams p = (GridLayout.LayoutParams) vegetable.getLayoutParams();
					p.width = width;
					vegetable.setLayoutParams(p);
				}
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
			SerializableVegetableMap serializableVegetableMap = new SerializableVegetableMap();
			serializableVegetableMap.setMap(choiceVegetableMap);
			i.putExtra("vegetables", serializableVegetableMap);
			// Result code 1 with the ticked map wrapped in a serializable holder under
			// "vegetables"; the back button returns no data.
			setResult(1, i);
			finish();
			break;
		case R.id.vegetable_species_add_bn:
			Intent intent = new Intent();
			intent.setClass(this, AddVegetableSpecisActivity.class);
			// Starts the add screen with owner id 0 and request code 0.
			intent.putExtra("stallsOwnerId", 0L);
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 triggers a reload; the request code is not checked, and other results
		// leave the grid as it is.
		if (resultCode == 2) {
			// 有修改
			requestDate();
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
		case LOADING_VEGETABLE:
			vegetableSuccessful(result);
			break;
		case LOADING_TYPE:
			typeSuccessful(result);
			break;
		}
	}

	@Override
	public void taskFailed(int flag) {
		// A failed type request is not reported, and the spinner stays empty.
		switch (flag) {
		case LOADING_VEGETABLE:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}

	}

	/**
	 * Expects a JSON object with an integer "code": 200 carries the list in "data", 201 sends the
	 * user back to log in, and any other code changes nothing.
	 */
	private void vegetableSuccessful(String result) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			List<Vegetables> vegetablesList = gson.fromJson(obj.get("data")
					.getAsJsonArray(), new TypeToken<List<Vegetables>>() {
			}.getType());
			// Drops loaded vegetables whose id matches one the caller already has, so they are not
			// offered again.
			if (choiceVegetablesList != null
					&& choiceVegetablesList.size() > 0) {// 删除已添加的蔬菜
				for (int i = 0; i < choiceVegetablesList.size(); i++) {
					Vegetables choice = choiceVegetablesList.get(i);
					for (int j = 0; j < vegetablesList.size(); j++) {
						if (vegetablesList.get(j).getId() == choice.getId()) {
							vegetablesList.remove(vegetablesList.get(j));
						}
					}
					if (i == (choiceVegetablesList.size() - 1)) {
						break;
					}
				}
			}
			// Replaces the list, then redraws using whatever search text is already typed.
			this.vegetables = vegetablesList;
			initInfoLayout(vegetableSearch.getText().toString());
		} else if (code == 201) {
			// 登录失效
			restartLogin();
		}
	}

	/**
	 * Wraps the server's types with an "all" entry (id -1, matching the sentinel value of
	 * currTypeId) at the front and a "no type" entry (id 0) at the end; for example, server types
	 * [A, B] become [All, A, B, None].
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
			typeSpinner.setAdapter(adapter);
		} else if (code == 201) {
			// 登录失效
			restartLogin();
		}
	}

}
