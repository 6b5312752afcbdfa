/*
 * Builds a processing order for the Train record received in the "train" intent extra, and posts
 * it to the server. Two tables are each rebuilt from a backing list: one for goods to process and
 * one for finished goods. The add buttons open picker screens, whose selections come back through
 * onActivityResult and are appended to those lists. Per-row TextWatchers write number and weight
 * straight back into the list entries, and the fee fields recompute the displayed total on each
 * keystroke. submit validates the lists and fees, serialises a ProcessOrder with Gson and runs an
 * HttpTask, whose start, success and failure callbacks land back in this activity.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.ProcessOrder;
import com.ralvivia.salefood.simple.model.ProcessOrderFinishVegetables;
import com.ralvivia.salefood.simple.model.ProcessOrderVegetables;
import com.ralvivia.salefood.simple.model.SerializableVegetableMap;
import com.ralvivia.salefood.simple.model.SerializableWVMap;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener and HTTP task handler, so button presses and network callbacks
 * are both dispatched by id in this class.
 */
public class ProcessDocumentAddActivity extends BaseActivity implements
		View.OnClickListener, HttpTask.HttpTaskHandler {
	
	/**
	 * Task id given to HttpTask and matched in taskStart, taskSuccessful and taskFailed to tell
	 * this request apart.
	 */
	private static final int SUBMIT = 1; // 提交

	private TableLayout vegetablesList;// 待加工商品列表
	/**
	 * Source of truth for the goods-to-process table: rows only display and edit these entries by
	 * index, and submit sends this list as is.
	 */
	private List<ProcessOrderVegetables> processOrderVegetablesList = new ArrayList<ProcessOrderVegetables>();
	
	private TableLayout finishVegetablesList;// 加工良品列表
	/**
	 * Same role as the list above, but for the finished-goods table.
	 */
	private List<ProcessOrderFinishVegetables> processOrderFinishVegetablesList = new ArrayList<ProcessOrderFinishVegetables>();
	
	/**
	 * Must be present in the intent: its weight mode is read while building every row and its id
	 * is sent on submit.
	 */
	private Train trainBaseInfo;// 此加工单依附的进货单的基本信息
	private EditText processMoneyEdit; // 加工费
	private EditText packageMoneyEdit; // 包装费
	private TextView moneyText; // 总额
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_process_document_add);
		// 返回键
		findViewById(R.id.back_bn).setOnClickListener(this);
		// 标题
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.process_add_lable);
		// 获取进货单基本信息
		trainBaseInfo = (Train) getIntent().getSerializableExtra("train");
		Button confirmButton = (Button) findViewById(R.id.confirm_bn);
		Button cancelButton = (Button) findViewById(R.id.cancel_bn);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		vegetablesList = (TableLayout) findViewById(R.id.vegetables_list);
		finishVegetablesList = (TableLayout) findViewById(R.id.finish_vegetables_list);
		processMoneyEdit = (EditText) findViewById(R.id.process_money);
		packageMoneyEdit = (EditText) findViewById(R.id.package_money);
		moneyText = (TextView) findViewById(R.id.total_money);
		// 加工费改变时重新计算总额
		processMoneyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recomputes on every edit, so the total tracks partial input such as "12." while
				// the user types.
				updateMoney();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The package fee triggers the same recomputation, so either field changing keeps the
		// total in step.
		packageMoneyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateMoney();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Both lists start empty, so each table first shows only its add-button row.
		updateProcessVegetableList();
		updateProcessFinishVegetableList();
	}

	// 重新计算总额
	private void updateMoney() {
		// A blank field or a lone "." counts as 0, so half-typed input doesn't reach parseDouble;
		// e.g. "12.5" and "3" give a total of 15.5, and "10" with an empty package fee gives 10.
		double processMoney = 0;
		double packageMoney = 0;
		if(processMoneyEdit.getText().toString() != null && !processMoneyEdit.getText().toString().trim().equals("") && !processMoneyEdit.getText().toString().trim().equals("."))
			processMoney = Double.parseDouble(processMoneyEdit.getText().toString());
		if(packageMoneyEdit.getText().toString() != null && !packageMoneyEdit.getText().toString().trim().equals("") && !packageMoneyEdit.getText().toString().trim().equals("."))
			packageMoney = Double.parseDouble(packageMoneyEdit.getText().toString());
		double totalMoney = ArithUtil.add(processMoney, packageMoney, 0);
		moneyText.setText(ArithUtil.subZeroAndDot("" + totalMoney));
	}
	
	// 更新待加工商品列表
	private void updateProcessVegetableList() {
		// Clears and regenerates every row from the list, so the view never drifts from the data
		// after adds or deletes.
		vegetablesList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		View addVegetableView = inflater.inflate(
				R.layout.process_add_bottom, null);
		addVegetableView.findViewById(R.id.add_vegetables).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 将已经添加的待加工商品加入选中状态
				List<TrainVegetables> choiceList = new ArrayList<TrainVegetables>();
				// Ids from both lists are sent as already chosen, so the picker sees goods used on
				// either side of the order, not just this table.
				for(int j = 0; j < processOrderVegetablesList.size(); j ++) {
					TrainVegetables trainVegetables = new TrainVegetables();
					trainVegetables.setVegetablesId(processOrderVegetablesList.get(j).getVegetablesId());
					choiceList.add(trainVegetables);
				}
				for(int j = 0; j < processOrderFinishVegetablesList.size(); j ++) {
					TrainVegetables trainVegetables = new TrainVegetables();
					trainVegetables.setVegetablesId(processOrderFinishVegetablesList.get(j).getVegetablesId());
					choiceList.add(trainVegetables);
				}
				// Request code 0 sends the picker's result to the goods-to-process branch of
				// onActivityResult.
				Intent vegetable = new Intent();
				vegetable.putExtra("train", trainBaseInfo);
				vegetable.putExtra("choiceTrainVegetablesList", (Serializable) choiceList);
				vegetable.setClass(ProcessDocumentAddActivity.this, ChoiceTrainVegetableActivity.class);
				startActivityForResult(vegetable, 0);
			}
		});
		// 如果已经添加了待加工商品，在添加按钮上方显示此商品
		if (processOrderVegetablesList != null && processOrderVegetablesList.size() > 0) {
			for(int i = 0; i < processOrderVegetablesList.size(); i ++) {
				final ProcessOrderVegetables processOrderVegetables = processOrderVegetablesList.get(i);
				View view = inflater.inflate(R.layout.process_add_item, null);
				TextView vegetableName = (TextView) view.findViewById(R.id.vegetable_name);
				EditText vegetableNumber = (EditText) view.findViewById(R.id.number);
				EditText vegetableWeight = (EditText) view.findViewById(R.id.weight);
				TextView vegetableDelete = (TextView) view.findViewById(R.id.remove);
				// 数量单位
				vegetableNumber.setHint(processOrderVegetables.getVegetablesUnit());
				// Weight mode 0 labels the field kg; any other mode labels it jin.
				if(trainBaseInfo.getWeightMode() == 0) {
					vegetableWeight.setHint(R.string.kg_text);
				} else {
					vegetableWeight.setHint(R.string.jin_text);
				}
				vegetableName.setText(processOrderVegetables.getVegetablesName());
				// A stored 0 is shown as empty text, so the unit hint stays visible until the user
				// types.
				if(processOrderVegetables.getNumber() == 0) {
					vegetableNumber.setText("");
				} else {
					vegetableNumber.setText(""+processOrderVegetables.getNumber());
				}
				if(processOrderVegetables.getWeight() == 0) {
					vegetableWeight.setText("");
				} else {
					// Weights are stored in the mode-0 unit; in other modes the display doubles
					// them, e.g. a stored 1.25 shows as "2.5".
					if(trainBaseInfo.getWeightMode() == 0) {
						vegetableWeight.setText(ArithUtil.subZeroAndDot(""+processOrderVegetables.getWeight()));
					} else {
						vegetableWeight.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(processOrderVegetables.getWeight(), 2.0, 2)));
					}
				}
				// The captured index stays valid because a delete rebuilds the whole table, giving
				// every remaining row a fresh index.
				final int index = i;
				vegetableNumber.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Empty text stores 0, matching how a 0 count is shown as empty.
						int value = 0;
						if(s != null && !s.toString().equals("")) value = Integer.parseInt(s.toString());
						processOrderVegetablesList.get(index).setNumber(value);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				vegetableWeight.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Reverses the display conversion: in mode 1 the typed value is halved to
						// two places before storing, e.g. typing "3" stores 1.5.
						double value = 0;
						if(s != null && !s.toString().equals("")) value = Double.parseDouble(ArithUtil.subZeroAndDot(s.toString()));
						if(trainBaseInfo.getWeightMode() == 1) value = ArithUtil.div(value, 2.0, 2);
						processOrderVegetablesList.get(index).setWeight(value);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				vegetableDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removes the entry and rebuilds, so rows after it shift down and get
						// their new indexes.
						processOrderVegetablesList.remove(index);
						updateProcessVegetableList();
					}
				});
				vegetablesList.addView(view);
			}
		}
		// Added last, so the add button always sits below the existing rows.
		vegetablesList.addView(addVegetableView);
	}
	
	// 更新加工良品列表
	private void updateProcessFinishVegetableList() {
		// Mirrors the goods-to-process table for finished goods, with a different picker and
		// request code.
		finishVegetablesList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		View addVegetableView = inflater.inflate(
				R.layout.process_add_bottom, null);
		addVegetableView.findViewById(R.id.add_vegetables).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 将已经添加的加工良品加入选中状态
				List<Vegetables> choiceList = new ArrayList<Vegetables>();
				// Marks ids from both lists as chosen, as the other add button does. The Train
				// extra isn't passed to this picker.
				for(int j = 0; j < processOrderVegetablesList.size(); j ++) {
					Vegetables vegetables = new Vegetables();
					vegetables.setId(processOrderVegetablesList.get(j).getVegetablesId());
					choiceList.add(vegetables);
				}
				for(int j = 0; j < processOrderFinishVegetablesList.size(); j ++) {
					Vegetables vegetables = new Vegetables();
					vegetables.setId(processOrderFinishVegetablesList.get(j).getVegetablesId());
					choiceList.add(vegetables);
				}
				Intent vegetable = new Intent();
				vegetable.putExtra("choiceVegetablesList", (Serializable) choiceList);
				vegetable.setClass(ProcessDocumentAddActivity.this, ChoiceSelfVegetableActivity.class);
				// Request code 1 sends the result to the finished-goods branch of
				// onActivityResult.
				startActivityForResult(vegetable, 1);
			}
		});
		// 如果已经添加了加工良品，在添加按钮上方显示此商品
		if (processOrderFinishVegetablesList != null && processOrderFinishVegetablesList.size() > 0) {
			for(int i = 0; i < processOrderFinishVegetablesList.size(); i ++) {
				final ProcessOrderFinishVegetables processOrderFinishVegetables = processOrderFinishVegetablesList.get(i);
				View view = inflater.inflate(R.layout.process_add_item, null);
				TextView vegetableName = (TextView) view.findViewById(R.id.vegetable_name);
				EditText vegetableNumber = (EditText) view.findViewById(R.id.number);
				EditText vegetableWeight = (EditText) view.findViewById(R.id.weight);
				TextView vegetableDelete = (TextView) view.findViewById(R.id.remove);
				// 数量单位
				vegetableNumber.setHint(processOrderFinishVegetables.getVegetablesUnit());
				// Uses the same hint rule and weight conversion as the goods-to-process rows, so
				// both tables agree on units.
				if(trainBaseInfo.getWeightMode() == 0) {
					vegetableWeight.setHint(R.string.kg_text);
				} else {
					vegetableWeight.setHint(R.string.jin_text);
				}
				vegetableName.setText(processOrderFinishVegetables.getVegetablesName());
				if(processOrderFinishVegetables.getNumber() == 0) {
					vegetableNumber.setText("");
				} else {
					vegetableNumber.setText(""+processOrderFinishVegetables.getNumber());
				}
				if(processOrderFinishVegetables.getWeight() == 0) {
					vegetableWeight.setText("");
				} else {
					if(trainBaseInfo.getWeightMode() == 0) {
						vegetableWeight.setText(ArithUtil.subZeroAndDot(""+processOrderFinishVegetables.getWeight()));
					} else {
						vegetableWeight.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(processOrderFinishVegetables.getWeight(), 2.0, 2)));
					}
				}
				// Valid for the same reason as in the other table: each delete rebuilds all rows.
				final int index = i;
				vegetableNumber.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						int value = 0;
						if(s != null && !s.toString().equals("")) value = Integer.parseInt(s.toString());
						processOrderFinishVegetablesList.get(index).setNumber(value);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				vegetableWeight.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						double value = 0;
						// In mode 1 the value is halved before storing, so both lists hold weights
						// in the same unit for submit.
						if(s != null && !s.toString().equals("")) value = Double.parseDouble(ArithUtil.subZeroAndDot(s.toString()));
						if(trainBaseInfo.getWeightMode() == 1) value = ArithUtil.div(value, 2.0, 2);
						processOrderFinishVegetablesList.get(index).setWeight(value);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				vegetableDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Removing by index and then rebuilding keeps the remaining finished-goods
						// rows aligned with the list.
						processOrderFinishVegetablesList.remove(index);
						updateProcessFinishVegetableList();
					}
				});
				finishVegetablesList.addView(view);
			}
		}
		finishVegetablesList.addView(addVegetableView);
	}
	
	@Override
	public void onClick(View v) {
		// Back and cancel both close the screen without a result, discarding the unsent order.
		switch (v.getId()) {
		case R.id.back_bn:
		case R.id.cancel_bn:
			finish();
			break;
		case R.id.confirm_bn:
			submit();
			break;
		}
	}

	// 提交加工单
	private void submit() {
		// Checks run in this order: goods to process, then finished goods, then the process fee.
		// The first failure shows its toast and stops. Row counts and weights aren't checked, so
		// zeros are sent as entered.
		if(processOrderVegetablesList.size() == 0) {
			showToast(R.string.process_vegetable_no);
			return;
		}
		if(processOrderFinishVegetablesList.size() == 0) {
			showToast(R.string.process_finish_vegetable_no);
			return;
		}
		double processMoney = 0;
		if(processMoneyEdit.getText().toString() != null && !processMoneyEdit.getText().toString().trim().equals("") && !processMoneyEdit.getText().toString().trim().equals(".")) {
			processMoney = Double.parseDouble(processMoneyEdit.getText().toString());
		} else {
			showToast(R.string.process_money_no);
			return;
		}
		// Unlike the process fee, the package fee is optional and is sent as 0 when blank or ".".
		double packageMoney = 0;
		if(packageMoneyEdit.getText().toString() != null && !packageMoneyEdit.getText().toString().trim().equals("") && !packageMoneyEdit.getText().toString().trim().equals(".")) {
			packageMoney = Double.parseDouble(packageMoneyEdit.getText().toString());
		}
		ProcessOrder processOrder = new ProcessOrder();
		processOrder.setTrainId(trainBaseInfo.getId());
		processOrder.setProcessMoney(processMoney);
		processOrder.setPackageMoney(packageMoney);
		// The live lists are passed in, so numbers and weights edited through the row watchers go
		// out with the order.
		processOrder.setVegetables(processOrderVegetablesList);
		processOrder.setFinishVegetables(processOrderFinishVegetablesList);
		HttpTask task = new HttpTask(this, SUBMIT, 1);
		task.setTaskHandler(this);
		// The stored user token authorises the request. On the server's 201 reply, submitSuccess
		// sends the user back to login.
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		// The order is serialised to JSON here and posted to the process-order add URL. The reply
		// arrives in taskSuccessful or taskFailed.
		task.execute(UrlUtil.PROCESS_ORDER_ADD_URL, new Gson().toJson(processOrder));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 1 from a picker is acted on; any other result leaves both lists
		// untouched.
		if (resultCode == 1) {
			if(requestCode == 0) {
				// Each picked item is appended with number and weight 0, so new rows show empty
				// fields with hints. An empty or blank unit falls back to the jian string.
				SerializableWVMap serializableMap = (SerializableWVMap) data.getSerializableExtra("vegetables");
				for(WholesaleVegetables vegetables : serializableMap.getMap().values()) {
					ProcessOrderVegetables processOrderVegetables = new ProcessOrderVegetables();
					processOrderVegetables.setTrainVegetablesId(vegetables.getTrainVegetablesId());
					processOrderVegetables.setVegetablesId(vegetables.getVegetablesId());
					processOrderVegetables.setVegetablesName(vegetables.getVegetablesName());
					processOrderVegetables.setVegetablesUnit((vegetables.getVegetablesUnit() != null && !vegetables.getVegetablesUnit().trim().equals("")) ? vegetables.getVegetablesUnit() : getText(R.string.jian).toString());
					processOrderVegetables.setNumber(0);
					processOrderVegetables.setWeight(0);
					processOrderVegetablesList.add(processOrderVegetables);
				}
				// Rebuilt after all appends, so the new rows appear in one pass above the add
				// button.
				updateProcessVegetableList();
			} else if(requestCode == 1) {
				// The finished-goods picker returns plain Vegetables, so their id, name and unit
				// fields are copied instead of the wholesale fields.
				SerializableVegetableMap serializableMap = (SerializableVegetableMap) data.getSerializableExtra("vegetables");
				for(Vegetables vegetables : serializableMap.getMap().values()) {
					ProcessOrderFinishVegetables processOrderFinishVegetables = new ProcessOrderFinishVegetables();
					processOrderFinishVegetables.setVegetablesId(vegetables.getId());
					processOrderFinishVegetables.setVegetablesName(vegetables.getName());
					processOrderFinishVegetables.setVegetablesUnit((vegetables.getUnit() != null && !vegetables.getUnit().trim().equals("")) ? vegetables.getUnit() : getText(R.string.jian).toString());
					processOrderFinishVegetables.setNumber(0);
					processOrderFinishVegetables.setWeight(0);
					processOrderFinishVegetablesList.add(processOrderFinishVegetables);
				}
				// Rebuilds the finished-goods table so newly picked items get rows and watchers
				// bound to their indexes.
				updateProcessFinishVegetableList();
			}
		}
	}
	
	@Override
	public void taskStart(int taskId) {
		switch (taskId) {
		case SUBMIT:
			// The loading dialog covers the screen while the order is posted and is hidden in both
			// outcome callbacks.
			showLoadingDialog(R.string.submit);
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int taskId) {
		switch (taskId) {
		case SUBMIT:
			// The dialog is hidden before parsing, so it is already dismissed whatever code the
			// server returns.
			hideLoadingDialog();
			submitSuccess(result);
			break;
		}
	}

	// 提交加工单成功
	private void submitSuccess(String result) {
		// Reads the integer "code" field. 200 returns result 2 to the caller and closes; 201
		// restarts login; 211 shows a data-error toast. Any other code does nothing and leaves the
		// form open.
		JsonObject obj = new JsonParser().parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) {
			setResult(2);
			finish();
		} else if (code == 201) {
			restartLogin();
		} else if (code == 211) {
			showToast(R.string.data_err);
		}
	}

	@Override
	public void taskFailed(int taskId) {
		switch (taskId) {
		case SUBMIT:
			// On network failure the form and lists stay as they were, so pressing confirm again
			// resends the same order.
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}
}
