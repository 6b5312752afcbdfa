/*
 * Collects a new fruit or vegetable item for a stall and posts it to the server as JSON: name,
 * unit, category, stall owner and several weight and money amounts. The owner and category lists
 * are each fetched on the first tap of their picker and then cached. Each is offered in a
 * searchable dialog that stores the picked object in changeOwner or changeType. taskStart,
 * taskSuccessful and taskFailed route each of the three requests by task id to a loading dialog, a
 * reply handler or a network error toast. After a successful save it broadcasts VEGETABLES_UPDATE
 * so the list screen reloads, then closes.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceOwnerAdapter;
import com.ralvivia.salefood.simple.adapter.VegetablesClassesSelectAdapter;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.model.VegetablesType;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 摊户果蔬添加
 */
public class StallsVegetablesAddActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {

	// 初始化摊户信息
	private final static int INIT_OWNER = 0;
	// 提交信息
	private final static int SUBMIT = 1;
	// 获取蔬菜分类
	private final static int LOADING_TYPE = 2;

	// 果蔬名称
	private EditText vegetableName;
	// 果蔬单位
	private EditText vegetableUnit;
	// 分类
	private TextView vegetableClasses;
	// 摊主
	private EditText owner;
	// 标准斤重
	private EditText standard_weight;
	// 过磅钱
	private EditText weighMoney;
	// 扣除斤重
	private EditText reductionWeight;
	// 档口包装费
	private EditText stallsPackaging;
	// 摊主包装费
	private EditText ownerPackaging;

	// 选择摊主
	private TextView ownerBn;

	// 确认按钮
	private Button confirmBn;

	// 摊户列表
	private List<StallsOwner> stallsOwners;
	// 分类列表
	private List<VegetablesType> vegetablesTypes;
	// 选中的摊主
	private StallsOwner changeOwner;
	// 选中的分类
	private VegetablesType changeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stalls_vegetables_add);
		findViewById(R.id.back_bn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.vegetable_add_title);
		vegetableName = (EditText) findViewById(R.id.vegetable_name);
		vegetableUnit = (EditText) findViewById(R.id.vegetable_unit);
		vegetableClasses = (TextView) findViewById(R.id.vegetable_classes);
		vegetableClasses.setText(R.string.vegetable_no_classes);
		owner = (EditText) findViewById(R.id.owner);
		standard_weight = (EditText) findViewById(R.id.standard_weight);
		weighMoney = (EditText) findViewById(R.id.weigh_money);
		reductionWeight = (EditText) findViewById(R.id.reduction_weight);
		stallsPackaging = (EditText) findViewById(R.id.stalls_packaging);
		ownerPackaging = (EditText) findViewById(R.id.owner_packaging);

		// The four unit labels are final so that the unit field's watcher can rewrite them. They
		// start formatted with the generic number text and then follow whatever unit is typed.
		final TextView standardWeightUnit = (TextView) findViewById(R.id.standard_weight_unit);
		final TextView reduceWeightUnit = (TextView) findViewById(R.id.reduce_weight_unit);
		final TextView stallsWeighUnit = (TextView) findViewById(R.id.stalls_weigh_unit);
		final TextView ownerWeighUnit = (TextView) findViewById(R.id.owner_weigh_unit);
		standardWeightUnit.setText(String.format(
				getResources().getString(R.string.kg_weight_unit), getResources()
						.getString(R.string.number_text)));
		reduceWeightUnit.setText(String.format(
				getResources().getString(R.string.kg_weight_unit), getResources()
						.getString(R.string.number_text)));
		stallsWeighUnit.setText(String.format(
				getResources().getString(R.string.money_unit), getResources()
						.getString(R.string.number_text)));
		ownerWeighUnit.setText(String.format(
				getResources().getString(R.string.money_unit), getResources()
						.getString(R.string.number_text)));
		vegetableUnit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Each change in the unit field reformats the two weight labels with
				// kg_weight_unit and the two money labels with money_unit, using the typed text.
				// An emptied field formats them with an empty string.
				standardWeightUnit.setText(String.format(
						getResources().getString(R.string.kg_weight_unit),
						s.toString()));
				reduceWeightUnit.setText(String.format(
						getResources().getString(R.string.kg_weight_unit),
						s.toString()));
				stallsWeighUnit.setText(String.format(
						getResources().getString(R.string.money_unit),
						s.toString()));
				ownerWeighUnit.setText(String.format(
						getResources().getString(R.string.money_unit),
						s.toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		// The whole category row takes the click, not only its text.
		findViewById(R.id.vegetable_classes_layout).setOnClickListener(this);
		ownerBn = (TextView) findViewById(R.id.owner_bn);
		ownerBn.setOnClickListener(this);
		confirmBn = (Button) findViewById(R.id.confirm_bn);
		confirmBn.setOnClickListener(this);
	}

	/**
	 * 初始化摊户
	 */
	private void initOwner() {
		HttpTask task = new HttpTask(this, INIT_OWNER);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_STALLS_OWNER_URL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.owner_bn:
			// The first tap fetches the owners and opens the dialog when the reply arrives. Later
			// taps reuse the cached list.
			if (stallsOwners == null) {
				initOwner();
			} else {
				changeOwner();
			}
			break;
		case R.id.confirm_bn:
			confirm();
			break;
		case R.id.vegetable_classes_layout:
			// Categories follow the same fetch-once pattern. Their list gets a no-category entry
			// at its head in initTypeSuccess.
			if (vegetablesTypes == null) {
				initTypes();
			} else {
				changeTypes();
			}
			break;
		}
	}

	/**
	 * 初始化果蔬分类
	 */
	private void initTypes() {
		HttpTask task = new HttpTask(this, LOADING_TYPE);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.VEGETABLES_CLASSES_URL);
	}

	/**
	 * 改变摊户
	 */
	private void changeOwner() {
		CustomListDialog dialog = new CustomListDialog(this);
		dialog.setRightHide();
		dialog.searchHint(R.string.search_owner);
		dialog.setAdapter(new ChoiceOwnerAdapter(this, stallsOwners));
		dialog.setDialogListener(new CustomListDialog.DialogListener() {

			@Override
			public void onRightClick(CustomListDialog dialog) {

			}

			@Override
			public void onItemClick(CustomListDialog dialog, Object value) {
				// The picked owner object is kept because confirm needs its id; the owner field
				// only shows the nickname.
				changeOwner = (StallsOwner) value;
				owner.setText(changeOwner.getNickName());
				dialog.dismiss();
			}

			@Override
			public void searchChange(CustomListDialog dialog, String search) {
				// Each search filters the full cached owner list by nickname, so clearing the text
				// restores every owner.
				List<StallsOwner> owners = new ArrayList<StallsOwner>();
				for (int i = 0; i < stallsOwners.size(); i++) {
					if (stallsOwners.get(i).getNickName().contains(search)) {
						owners.add(stallsOwners.get(i));
					}
				}
				dialog.setAdapter(new ChoiceOwnerAdapter(
						StallsVegetablesAddActivity.this, owners));
			}
		});
		dialog.show();
	}

	/**
	 * 确认
	 */
	private void confirm() {
		String name = vegetableName.getText().toString();
		String unit = vegetableUnit.getText().toString();
		// The checks run in the order name, unit, owner. Only the first failing check shows its
		// toast, and nothing is sent.
		if (name == null || name.equals("")) {
			showToast(R.string.vegetable_name_hint);
			return;
		}
		if (unit == null || unit.equals("")) {
			showToast(R.string.number_unit_err);
			return;
		}
		if (changeOwner == null) {
			showToast(R.string.owner_select_hint);
			return;
		}

		Vegetables vegetables = new Vegetables();
		vegetables.setName(name);
		vegetables.setUnit(unit);
		// With no category picked, the item gets id 0 and the no-category name. These are the same
		// values as the placeholder entry that initTypeSuccess puts first, so picking that entry
		// and picking nothing send the same category.
		if(changeType != null) {
			vegetables.setVegetablesTypeId(changeType.getId());
			vegetables.setVegetablesTypeName(changeType.getName());
		}else {
			vegetables.setVegetablesTypeId(0L);
			vegetables.setVegetablesTypeName(getResources().getString(R.string.vegetable_no_classes));
		}
		vegetables.setStallsOwnerId(changeOwner.getId());
		// Empty numeric fields are sent as 0.0. Text that is not a number shows a data error
		// toast and nothing is sent.
		try {
		if (standard_weight.getText().toString().equals("")) {
			vegetables.setStandardWeight(0.0);
		} else {
			// Fields are parsed in order, and a bad later value aborts the submit even after
			// earlier fields were set. Example: standard weight "12.5" becomes 12.5, but weigh
			// money "1,5" throws, so the built object is dropped and no request is made.
			vegetables.setStandardWeight(Double.parseDouble(standard_weight
					.getText().toString()));
		}
		if (weighMoney.getText().toString().equals("")) {
			vegetables.setWeighMoney(0.0);
		} else {
			vegetables.setWeighMoney(Double.parseDouble(weighMoney.getText()
					.toString()));
		}
		if (reductionWeight.getText().toString().equals("")) {
			vegetables.setReduceWeight(0.0);
		} else {
			vegetables.setReduceWeight(Double.parseDouble(reductionWeight
					.getText().toString()));
		}
		if (stallsPackaging.getText().toString().equals("")) {
			vegetables.setStallsPackageMoney(0.0);
		} else {
			vegetables.setStallsPackageMoney(Double.parseDouble(stallsPackaging
					.getText().toString()));
		}
		if (ownerPackaging.getText().toString().equals("")) {
			vegetables.setOwnerPackageMoney(0.0);
		} else {
			vegetables.setOwnerPackageMoney(Double.parseDouble(ownerPackaging
					.getText().toString()));
		}
		} catch (NumberFormatException e) {
			showToast(R.string.data_err);
			return;
		}
		// 第三个参数为请求方式
		HttpTask task = new HttpTask(this, SUBMIT, 1);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		// The item is serialized with Gson and passed as the second execute argument, after the
		// add URL.
		task.execute(UrlUtil.VEGETABLES_ADD_URL, new Gson().toJson(vegetables));
	}

	@Override
	public void taskStart(int taskId) {
		// Only the submit shows its own loading text; both list fetches share the plain loading
		// text.
		switch (taskId) {
		case INIT_OWNER:
			showLoadingDialog(R.string.loading);
			break;
		case SUBMIT:
			showLoadingDialog(R.string.submit_loading);
			break;
		case LOADING_TYPE:
			showLoadingDialog(R.string.loading);
			break;
		}

	}

	@Override
	public void taskSuccessful(String json, int taskId) {
		switch (taskId) {
		case INIT_OWNER:
			initOwnerSuccess(json);
			break;
		case SUBMIT:
			initSubmitSuccess(json);
			break;
		case LOADING_TYPE:
			initTypeSuccess(json);
			break;
		}
	}

	@Override
	public void taskFailed(int taskId) {
		// Every failed request hides the loading dialog and shows the same network error. A failed
		// fetch leaves its cached list null, so the next tap on that picker tries again.
		switch (taskId) {
		case INIT_OWNER:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case SUBMIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case LOADING_TYPE:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}

	/**
	 * 果蔬分类加载成功
	 */
	private void initTypeSuccess(String json) {
		hideLoadingDialog();
		JsonObject jsonObj = new JsonParser().parse(json).getAsJsonObject();
		int code = jsonObj.get("code").getAsInt();
		// Code 200 builds the category list and opens the picker; code 201 calls restartLogin. Any
		// other code leaves only the dialog hidden and the list still null.
		if (code == 200) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<VegetablesType>>() {
			}.getType();
			JsonArray array = jsonObj.get("data").getAsJsonArray();
			List<VegetablesType> list = gson.fromJson(array, type);
			// The placeholder category takes the id of the logged-in boss user's first stall. This
			// requires that user to have at least one stall, or get(0) throws.
			StallsUser user =UserUtil.getBossUser(this).getStalls().get(0);
			// The no-category entry has id 0 and is placed first so it heads the dialog. The
			// server's categories follow in the order they were returned.
			VegetablesType noType = new VegetablesType(0L, getResources().getString(R.string.vegetable_no_classes), user.getId(), 0);
			vegetablesTypes = new ArrayList<VegetablesType>();
			vegetablesTypes.add(noType);
			for(int i = 0; i < list.size(); i++){
				vegetablesTypes.add(list.get(i));
			}
			changeTypes();
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * 改变分类
	 */
	private void changeTypes() {
		CustomListDialog dialog = new CustomListDialog(this);
		dialog.setRightHide();
		dialog.searchHint(R.string.search_item);
		dialog.setAdapter(new VegetablesClassesSelectAdapter(this,
				vegetablesTypes));
		dialog.setDialogListener(new CustomListDialog.DialogListener() {

			@Override
			public void onRightClick(CustomListDialog dialog) {

			}

			@Override
			public void onItemClick(CustomListDialog dialog, Object value) {
				changeType = (VegetablesType) value;
				vegetableClasses.setText(changeType.getName());
				dialog.dismiss();
			}

			@Override
			public void searchChange(CustomListDialog dialog, String search) {
				// Each search filters the full cached category list by name, including the
				// no-category entry.
				List<VegetablesType> types = new ArrayList<VegetablesType>();
				for (int i = 0; i < vegetablesTypes.size(); i++) {
					if (vegetablesTypes.get(i).getName().contains(search)) {
						types.add(vegetablesTypes.get(i));
					}
				}
				dialog.setAdapter(new VegetablesClassesSelectAdapter(
						StallsVegetablesAddActivity.this, types));
			}
		});
		dialog.show();
	}

	/**
	 * 初始化摊户成功
	 */
	private void initOwnerSuccess(String json) {
		hideLoadingDialog();
		JsonObject jsonObj = new JsonParser().parse(json).getAsJsonObject();
		int code = jsonObj.get("code").getAsInt();
		if (code == 200) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<StallsOwner>>() {
			}.getType();
			JsonArray array = jsonObj.get("data").getAsJsonArray();
			// No all-owners entry is added here, so the dialog lists only the owners returned by
			// the server.
			stallsOwners = gson.fromJson(array, type);
			changeOwner();
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * 提交成功
	 */
	private void initSubmitSuccess(String json) {
		hideLoadingDialog();
		int code = new JsonParser().parse(json).getAsJsonObject()
				.get("code").getAsInt();
		// Code 200 makes the list screen reload through the VEGETABLES_UPDATE broadcast and then
		// closes this screen. Code 201 calls restartLogin, and 211 shows a data error. For 211 and
		// any other code the form stays open with its entries.
		if (code == 200) {
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.VEGETABLES_UPDATE);
			sendBroadcast(intent);
			finish();
		} else if (code == 201) {
			restartLogin();
		} else if (code == 211) {
			showToast(R.string.data_err);
		}
	}

}
