/*
 * Builds a self-supplied purchase order on one screen. The user picks a supplier from a list
 * loaded from the server, adds vegetables chosen in another activity, edits each line's quantity,
 * price and extra charges, and submits the whole order as JSON. The lines live in purchaseOrder,
 * and updateVegetableList redraws them into a TableLayout whose last child is always a totals
 * footer, so row i on screen is line i of the order. Tapping a row stores its index in clickindex,
 * fills an edit panel through initData and attaches two text watchers that keep price and line
 * money in step. confirmChooseEdit writes the panel back into the line. Weights are stored in
 * kilograms and shown in jin (times 2) only when the jin radio is on.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceSupplierAdapter;
import com.ralvivia.salefood.simple.model.PurchaseOrder;
import com.ralvivia.salefood.simple.model.PurchaseOrderVegetables;
import com.ralvivia.salefood.simple.model.SerializableVegetableMap;
import com.ralvivia.salefood.simple.model.Supplier;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the buttons and the footer's add link, and as the HttpTask
 * handler for both the supplier request and the submit request.
 */
public class SelfSupportActivity extends BaseActivity implements
		android.view.View.OnClickListener, HttpTask.HttpTaskHandler {
	private TextView supplierBn;
	private EditText supplierEdit;
	private TextView moneyText;
	private EditText trainNumEdit;
	private EditText remarksEdit;
	private EditText otherEdit;
	private EditText freightEdit;
	/**
	 * Order being built. Its vegetables list stays null until the first vegetables come back from
	 * the picker, so code that can run before then checks for null.
	 */
	private PurchaseOrder purchaseOrder;
	/**
	 * Null until the first successful supplier load. The supplier button uses null to decide
	 * between loading and just reopening the dialog.
	 */
	private List<Supplier> suppliers;
	private CustomListDialog supplierDialog;

	private RadioGroup modeRadio;
	private RadioButton kgRadio;
	private RadioButton jinRadio;
	private TableLayout vegetablesList;

	/**
	 * Display unit for weights, 0 for kilograms and 1 for jin, set by the mode radio group. Stored
	 * line weights stay in kilograms either way.
	 */
	private int weightMode;
	/**
	 * Supplier picked in the dialog. submit refuses to send while it is null.
	 */
	private Supplier choiceSupplier;

	private View selfSupportWeightInfo;
	private EditText weightEdit;
	private EditText numberEdit;
	private EditText weighMoneyEdit;
	private EditText packageMoneyEdit;
	private EditText priceEdit;
	private EditText moneyEdit;
	private RadioButton weightRadio;
	private RadioButton numberRadio;
	/**
	 * The very object held in the order's list for the row being edited, so the setters in
	 * confirmChooseEdit change that line directly.
	 */
	private PurchaseOrderVegetables chooseVegetable;
	/**
	 * Mirrors the edit panel's radio group and decides whether money is price times weight or
	 * price times piece count. confirmChooseEdit copies it into the line.
	 */
	private int mode; // 默认为按公斤模式,1按件模式
	private TextView priceUnit;

	/**
	 * Index of the selected row in both the order's list and the table, or -1 when none is
	 * selected.
	 */
	private int clickindex;// 点击排位

	private static final int LOADING_SUPPLIER = 0; // 加载供应商信息

	private static final int SUBMIT = 1; // 提交
	private TextView numberUnit;

	/**
	 * Line money of the row being edited. The radio listener and both text watchers keep it
	 * current, and confirmChooseEdit saves it into the line.
	 */
	private double moneyValue = 0;
	private TextView weightUnitText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_support);
		clickindex = -1;
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.self_support_title);
		// Starts with no vegetables list; onActivityResult creates it on the first add.
		purchaseOrder = new PurchaseOrder();
		supplierBn = (TextView) findViewById(R.id.supplier_bn);
		supplierBn.setOnClickListener(this);
		supplierEdit = (EditText) findViewById(R.id.supplier_edit);
		moneyText = (TextView) findViewById(R.id.self_support_money);
		findViewById(R.id.back_bn).setOnClickListener(this);
		trainNumEdit = (EditText) findViewById(R.id.tran_num);
		freightEdit = (EditText) findViewById(R.id.self_support_freight);
		otherEdit = (EditText) findViewById(R.id.self_support_other);
		vegetablesList = (TableLayout) findViewById(R.id.vegetables_list);
		Button confirmButton = (Button) findViewById(R.id.confirm_bn);
		Button cancelButton = (Button) findViewById(R.id.cancel_bn);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		remarksEdit = (EditText) findViewById(R.id.self_support_remarks);
		modeRadio = (RadioGroup) findViewById(R.id.mode_radio);
		// Switching the display unit only redraws the table. Stored kilogram weights are not
		// touched.
		modeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg1 == R.id.kg_radio) {
					weightMode = 0;
					updateVegetableList();
				} else if (arg1 == R.id.jin_radio) {
					weightMode = 1;
					updateVegetableList();
				}
			}
		});
		kgRadio = (RadioButton) findViewById(R.id.kg_radio);
		jinRadio = (RadioButton) findViewById(R.id.jin_radio);
		Drawable kgRadioDrawable = getResources().getDrawable(
				R.drawable.radio);
		kgRadioDrawable.setBounds(0, 0, DistanceUtil.dip2px(this, 20),
				DistanceUtil.dip2px(this, 20));
		Drawable jinRadioDrawable = getResources().getDrawable(
				R.drawable.radio);
		jinRadioDrawable.setBounds(0, 0, DistanceUtil.dip2px(this, 20),
				DistanceUtil.dip2px(this, 20));
		kgRadio.setCompoundDrawables(kgRadioDrawable, null, null, null);
		jinRadio.setCompoundDrawables(jinRadioDrawable, null, null, null);
		// Placed after vegetablesList, moneyText and the freight and other fields are bound,
		// because checking this button can fire the listener above, which rebuilds the table and
		// reads them.
		kgRadio.setChecked(true);
		// Freight and other charges belong to the whole order, so any edit only refreshes the
		// grand total through updateMoney.
		freightEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				updateMoney();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		otherEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				updateMoney();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		selfSupportWeightInfo = findViewById(R.id.self_support_weight_info);
		RadioGroup group = (RadioGroup) findViewById(R.id.radio_group);
		weightRadio = (RadioButton) findViewById(R.id.weight_model);
		numberRadio = (RadioButton) findViewById(R.id.number_model);
		Drawable weightDrawable = getResources().getDrawable(
				R.drawable.radio);
		weightDrawable.setBounds(0, 0, DistanceUtil.dip2px(this, 25),
				DistanceUtil.dip2px(this, 25));
		Drawable numberDrawable = getResources().getDrawable(
				R.drawable.radio);
		numberDrawable.setBounds(0, 0, DistanceUtil.dip2px(this, 25),
				DistanceUtil.dip2px(this, 25));
		weightRadio.setCompoundDrawables(weightDrawable, null, null, null);
		numberRadio.setCompoundDrawables(numberDrawable, null, null, null);
		// Recomputes the line money when the edit panel switches between weight and piece pricing,
		// using the price already typed. Price 12 with weight 2.5 gives 30 by weight; price 12
		// with 3 pieces gives 36 by piece.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				double price = 0;
				String s = priceEdit.getText().toString();
				if (s == null || s.equals("") || s.equals(".")) {
					price = 0;
				} else {
					price = Double.parseDouble(s);
				}
				if (arg1 == R.id.weight_model) {
					mode = 0; // 点击公斤单选框
					s = weightEdit.getText().toString();
					if (s == null || s.equals("") || s.equals(".")) {
						moneyValue = 0;
					} else {
						double d = ArithUtil.mul(price,
								Double.parseDouble(s), 0);
						moneyValue = d;
					}
					if (weightMode == 0) {
						priceUnit
								.setText(R.string.wholesale_unit_price_info_one_label_kg);
					} else {
						priceUnit
								.setText(R.string.wholesale_unit_price_info_one_label_jin);
					}
				} else if (arg1 == R.id.number_model) {
					mode = 1; // 点击件数单选框
					s = numberEdit.getText().toString();
					if (s == null || s.equals("") || s.equals(".")) {
						moneyValue = 0;
					} else {
						double d = ArithUtil.mul(price,
								Integer.parseInt(s), 0);
						moneyValue = d;
					}
					// Piece pricing shows the vegetable's own unit, so chooseVegetable must be set
					// before this radio is checked, as changeBackground does.
					priceUnit.setText(String.format(getResources().getString(
							R.string.money_unit), chooseVegetable
							.getVegetablesUnit()));
				}
				// Zero money is shown as an empty field rather than as 0.
				if (moneyValue != 0) {
					moneyEdit.setText(ArithUtil.subZeroAndDot(moneyValue + ""));
				} else {
					moneyEdit.setText("");
				}
			}
		});
		weightUnitText = (TextView) findViewById(R.id.weight_unit);
		weightEdit = (EditText) findViewById(R.id.weight);
		numberEdit = (EditText) findViewById(R.id.number);
		numberUnit = (TextView) findViewById(R.id.number_unit);
		weighMoneyEdit = (EditText) findViewById(R.id.weigh_money);
		packageMoneyEdit = (EditText) findViewById(R.id.package_money);
		priceEdit = (EditText) findViewById(R.id.price);
		priceUnit = (TextView) findViewById(R.id.price_unit);
		moneyEdit = (EditText) findViewById(R.id.money);
		Button choose_confirm_bn = (Button) findViewById(R.id.choose_confirm_bn);
		choose_confirm_bn.setOnClickListener(this);
		// Registered here and unregistered in onDestroy. A supplier update broadcast reloads the
		// supplier list.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(BroadcastUtil.SUPPLIER_UPDATE);
		// 注册广播
		registerReceiver(myReceiver, myIntentFilter);
		initSupplierDialog();
		// Draws the empty table with only its footer, so the add link is available at once.
		updateVegetableList();
	}

	/**
	 * Starts the supplier request. The reply reaches taskSuccessful or taskFailed with
	 * LOADING_SUPPLIER, and a successful reply opens the dialog.
	 */
	private void loadSupplier() {
		HttpTask httpTask = new HttpTask(this, LOADING_SUPPLIER);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_SUPPLIER_URL);
	}

	/**
	 * Sets up the dialog once. Its list is filled later by choiceSupplier and by searchChange,
	 * both of which read suppliers.
	 */
	private void initSupplierDialog() {
		supplierDialog = new CustomListDialog(this);
		supplierDialog.setRightShow();
		supplierDialog.setRightText(R.string.supplier_add);
		supplierDialog.searchHint(R.string.search_supplier);
		supplierDialog.setDialogListener(new CustomListDialog.DialogListener() {
			@Override
			public void searchChange(CustomListDialog customListDialog,
					String text) {
				// Filtering is a plain substring match on the nickname. The dialog is only shown
				// by choiceSupplier, which runs only once suppliers is loaded.
				List<Supplier> supplierList = new ArrayList<Supplier>();
				for (int i = 0; i < suppliers.size(); i++) {
					if (suppliers.get(i).getNickName().contains(text)) {
						supplierList.add(suppliers.get(i));
					}
				}
				ChoiceSupplierAdapter chooseSupplierAdapter = new ChoiceSupplierAdapter(
						SelfSupportActivity.this, supplierList);
				customListDialog.setAdapter(chooseSupplierAdapter);
			}

			@Override
			public void onRightClick(CustomListDialog customListDialog) {
				Intent intent = new Intent();
				intent.setClass(SelfSupportActivity.this,
						SupplierAddActivity.class);
				// Passes the current search text on as the new supplier's name.
				intent.putExtra("name", customListDialog.searchText());
				startActivity(intent);
			}

			@Override
			public void onItemClick(CustomListDialog customListDialog,
					Object object) {
				Supplier supplier = (Supplier) object;
				// Only the chosen object is kept; submit sends its id.
				choiceSupplier = supplier;
				supplierEdit.setText(choiceSupplier.getNickName());
				customListDialog.dismiss();
			}
		});
	}

	/**
	 * Applies the dialog's current search text to the loaded suppliers before showing, so
	 * reopening keeps the previous filter. show is skipped if the dialog is already up, as when a
	 * reload arrives while it is open.
	 */
	private void choiceSupplier() {
		String str = supplierDialog.searchText();
		List<Supplier> chooseSupplierList = new ArrayList<Supplier>();
		for (int i = 0; i < suppliers.size(); i++) {
			if (suppliers.get(i).getNickName().contains(str)) {
				chooseSupplierList.add(suppliers.get(i));
			}
		}
		ChoiceSupplierAdapter chooseSupplierAdapter = new ChoiceSupplierAdapter(
				this, chooseSupplierList);
		supplierDialog.setAdapter(chooseSupplierAdapter);
		if (!supplierDialog.isShowing()) {
			supplierDialog.show();
		}
	}

	/**
	 * Recomputes only the grand total: each line's money plus its package and weighing money, plus
	 * the order's freight and other charges. Lines of 100 and 50, with 5 package and 2 weighing
	 * money, freight 20 and other 3, give 180. Empty freight or other fields count as 0.
	 */
	private void updateMoney() {
		double vegetablesMoney = 0;
		double vegetablesOther = 0;
		double purchaseOrderOther = 0;
		double freight = 0;
		if (purchaseOrder.getVegetables() != null) {
			for (int i = 0; i < purchaseOrder.getVegetables().size(); i++) {
				PurchaseOrderVegetables vegetables = purchaseOrder
						.getVegetables().get(i);
				int number = vegetables.getNumber();
				double weight = vegetables.getWeight();
				double money = vegetables.getMoney();
				double other = ArithUtil.add(vegetables.getPackageMoney(),
						vegetables.getWeighMoney(), 0);
				vegetablesMoney = ArithUtil.add(vegetablesMoney, money, 0);
				vegetablesOther = ArithUtil.add(vegetablesOther, other, 0);
			}
		}
		if (freightEdit.getText().toString() == null
				|| freightEdit.getText().toString().equals("")) {
			freight = 0;
		} else {
			freight = Double.parseDouble(freightEdit.getText().toString());
		}
		if (otherEdit.getText().toString() == null
				|| otherEdit.getText().toString().equals("")) {
			purchaseOrderOther = 0;
		} else {
			purchaseOrderOther = Double.parseDouble(otherEdit.getText()
					.toString());
		}
		vegetablesMoney = ArithUtil.add(vegetablesMoney, vegetablesOther, 0);
		purchaseOrderOther = ArithUtil.add(purchaseOrderOther, freight, 0);
		double money = ArithUtil.add(vegetablesMoney, purchaseOrderOther, 0);
		moneyText.setText(ArithUtil.subZeroAndDot(money + ""));
	}

	/**
	 * Rebuilds every row and the footer from purchaseOrder, so it must run after any change to the
	 * lines or to weightMode. Rows are added in list order and the footer last, which keeps child
	 * index equal to line index for changeBackground and the confirm button.
	 */
	private void updateVegetableList() {
		vegetablesList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		// 添加底部按钮
		View bottomView = inflater.inflate(R.layout.sell_support_add_bottom,
				null);
		TextView addVegetablesText = (TextView) bottomView
				.findViewById(R.id.add_vegetables);
		addVegetablesText.setOnClickListener(this);
		int number = 0;
		double weight = 0;
		double money = 0;
		double other = 0;
		if (purchaseOrder.getVegetables() != null) {
			for (int i = 0; i < purchaseOrder.getVegetables().size(); i++) {
				// Captured for each row so the click and remove handlers know their line.
				final int position = i;
				PurchaseOrderVegetables vegetables = purchaseOrder
						.getVegetables().get(i);
				number += vegetables.getNumber();
				weight = ArithUtil.add(weight, vegetables.getWeight(), 2);
				money = ArithUtil.add(money, vegetables.getMoney(), 0);
				other = ArithUtil.add(other, ArithUtil.add(vegetables
						.getPackageMoney(), vegetables.getWeighMoney(), 0), 0);
				View itemView = inflater.inflate(R.layout.sell_support_add_item,
						null);
				TextView nameText = (TextView) itemView.findViewById(R.id.name);
				TextView priceText = (TextView) itemView
						.findViewById(R.id.price);
				TextView removeText = (TextView) itemView
						.findViewById(R.id.remove);
				TextView weightText = (TextView) itemView
						.findViewById(R.id.weight);
				TextView otherText = (TextView) itemView
						.findViewById(R.id.other_money);
				TextView moneyText = (TextView) itemView
						.findViewById(R.id.money);
				nameText.setText(vegetables.getVegetablesName());
				if (weightMode == 0) { // 按公斤参数
					weightText.setText(String.format(
							(getText(R.string.jian_and_kg)).toString(), vegetables.getNumber() + "",
							vegetables.getVegetablesUnit(), ArithUtil.subZeroAndDot(vegetables.getWeight()
									+ "")));
				}else{
					// Jin figures are the stored kilograms times 2, so 3.5 kg shows as 7.
					weightText.setText(String.format(
							(getText(R.string.jian_and_jin)).toString(), vegetables.getNumber() + "",
							vegetables.getVegetablesUnit(), ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(vegetables.getWeight()), Double.valueOf(2), 2).toString()
									+ "")));
				}
				// Unit price is derived, not stored: money divided by weight or by piece count.
				// Money 70 and 3.5 kg give 20 per kg, or 70 / 7 = 10 per jin. Money 60 and 4
				// pieces give 15 per unit.
				if (vegetables.getMode() == 0) { // 按公斤计算
					if (vegetables.getWeight() != 0) {
						if (weightMode == 0) {
							double price = ArithUtil.div(vegetables.getMoney(), vegetables.getWeight(), 2);
							priceText.setText(String.format((getText(R.string.kg_money_unit)).toString(),
									ArithUtil.subZeroAndDot(price +	"")));
						} else {
							double price = ArithUtil.div(vegetables.getMoney(), ArithUtil.mul(vegetables.getWeight(),
									2, 2), 2);
							priceText.setText(String.format((getText(R.string.jin_money_unit)).toString(),
									ArithUtil.subZeroAndDot(price +	"")));
						}
					} else {
						// A zero weight shows a price of 0 instead of dividing by zero; the piece
						// branch below does the same for zero pieces.
						if (weightMode == 0) {
							priceText.setText(String.format((getText(R.string.kg_money_unit)).toString(),
									0));
						} else {
							priceText.setText(String.format((getText(R.string.jin_money_unit)).toString(),
									0));
						}
					}
				} else { // 按件计算
					if (vegetables.getNumber() != 0) {
						double price = ArithUtil.div(vegetables.getMoney(), vegetables.getNumber(), 2);
						priceText
								.setText(String.format((getText(R.string.num_money_unit)).toString(),
										ArithUtil.subZeroAndDot(price + ""),
										vegetables.getVegetablesUnit()));
					} else {
						priceText
								.setText(String.format((getText(R.string.num_money_unit)).toString(), 0,
										vegetables.getVegetablesUnit()));
					}
				}
				moneyText.setText(ArithUtil.subZeroAndDot(vegetables
						.getMoney() + ""));
				otherText.setText(ArithUtil.subZeroAndDot(ArithUtil.add(
						Double.valueOf(vegetables.getPackageMoney()),
						Double.valueOf(vegetables.getWeighMoney()), 0) + ""));
				// Row taps go to changeBackground, which toggles the edit panel for this line.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						changeBackground(position);
					}
				});
				removeText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (clickindex == position) {
							selfSupportWeightInfo.setVisibility(View.GONE);
							numberEdit.removeTextChangedListener(textWatcher);
							weightEdit.removeTextChangedListener(textWatcher);
							priceEdit.removeTextChangedListener(textWatcher);
							moneyEdit.removeTextChangedListener(textMoneyWatcher);
							clickindex = -1;
						} else if (clickindex > position) {
							clickindex--;
						}
						// The list is changed before the table is rebuilt, so the indexes captured
						// by the old rows are not used again.
						purchaseOrder.getVegetables().remove(position);
						updateVegetableList();
					}
				});
				vegetablesList.addView(itemView);

			}
		}

		TextView totalWeightText = (TextView) bottomView
				.findViewById(R.id.total_weight);
		TextView totalMoneyText = (TextView) bottomView
				.findViewById(R.id.total_money);
		TextView totalOtherText = (TextView) bottomView
				.findViewById(R.id.total_other_money);
		
		// Footer totals use the generic pieces label instead of a vegetable unit, since lines may
		// have different units.
		if (weightMode == 0) { // 按公斤参数
			totalWeightText.setText(String.format(
					(getText(R.string.jian_and_kg)).toString(), number + "",
					getResources().getString(R.string.numbers_label),
					ArithUtil.subZeroAndDot(weight + "")));
		}else{
			totalWeightText.setText(String.format(
					(getText(R.string.jian_and_jin)).toString(), number + "",
					getResources().getString(R.string.numbers_label),
					ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(weight), Double.valueOf(2), 2)
							.toString() + "")));
		}
		totalMoneyText.setText(ArithUtil.subZeroAndDot(money + ""));
		totalOtherText.setText(ArithUtil.subZeroAndDot(other + ""));
		double freight = 0;
		double o = 0;
		if (freightEdit.getText().toString() == null
				|| freightEdit.getText().toString().equals("")) {
			freight = 0;
		} else {
			freight = Double.parseDouble(freightEdit.getText().toString());
		}
		if (otherEdit.getText().toString() == null
				|| otherEdit.getText().toString().equals("")) {
			o = 0;
		} else {
			o = Double.parseDouble(otherEdit.getText().toString());
		}

		// Same grand total as updateMoney, recomputed here so a rebuild leaves the header total in
		// step with the rows.
		double total = ArithUtil.add(ArithUtil.add(money, other, 0), ArithUtil.add(o,
				freight, 0), 0);
		moneyText.setText(ArithUtil.subZeroAndDot(total + ""));
		vegetablesList.addView(bottomView);
	}

	/**
	 * Toggles the selection of a row. Tapping the selected row saves the panel through
	 * confirmChooseEdit and deselects it. Tapping another row highlights it, fills the price from
	 * the line's money and weight or pieces, and loads the other fields through initData.
	 */
	public void changeBackground(int position) {
		if (clickindex == position) { // 点击已有背景view
			// Child index equals line index because the footer is the last child.
			View str = (View) vegetablesList.getChildAt(position);
			str.setBackgroundColor(getResources().getColor(R.color.white));
			selfSupportWeightInfo.setVisibility(View.GONE);
			// confirmChooseEdit still reads clickindex, so the reset to -1 must come after it.
			confirmChooseEdit();
			clickindex = -1;
		} else if (clickindex != position) {
			View str = (View) vegetablesList.getChildAt(position);
			clickindex = position;
			// Stops before the last child so the footer keeps its own background.
			for (int i = 0; i < vegetablesList.getChildCount()-1; i++) {
				View s = (View) vegetablesList.getChildAt(i);
				s.setBackgroundColor(getResources().getColor(R.color.white));
			}
			str.setBackgroundColor(getResources().getColor(R.color.light_grey));
			selfSupportWeightInfo.setVisibility(View.VISIBLE);
			chooseVegetable = purchaseOrder.getVegetables().get(position);
			if (chooseVegetable.getMode() == 0) {
				// Checking the radio can run the group listener, which computes money from the
				// panel's older price. The line's own money is put back into moneyValue further
				// down.
				weightRadio.setChecked(true);
				if (weightMode == 0) {
					if (chooseVegetable.getMoney() != 0
							&& chooseVegetable.getWeight() != 0) {
						priceEdit
								.setText(ArithUtil
										.subZeroAndDot(ArithUtil.div(
												Double.valueOf(chooseVegetable
														.getMoney()),
												Double.valueOf(chooseVegetable
														.getWeight()), 2)
												+ ""));
					} else {
						priceEdit.setText("");
					}
				} else {
					// In jin mode the price is per jin, so money is divided by twice the kilogram
					// weight.
					if (chooseVegetable.getMoney() != 0
							&& chooseVegetable.getWeight() != 0) {
						priceEdit
								.setText(ArithUtil
										.subZeroAndDot(ArithUtil.div(
												Double.valueOf(chooseVegetable
														.getMoney()),
												ArithUtil.mul(Double.valueOf(chooseVegetable
														.getWeight()), Double.valueOf(2), 2), 2)
												+ ""));
					} else {
						priceEdit.setText("");
					}
				}
			} else {
				numberRadio.setChecked(true);
				if (chooseVegetable.getMoney() != 0
						&& chooseVegetable.getNumber() != 0) {
					priceEdit
							.setText(ArithUtil.subZeroAndDot(ArithUtil.div(
									Double.valueOf(chooseVegetable.getMoney()),
									Double.valueOf(chooseVegetable.getNumber()),
									2)
									+ ""));
				} else {
					priceEdit.setText("");
				}
			}
			// Resets moneyValue to the stored line money after the radio and price updates, which
			// may have changed it.
			moneyValue = chooseVegetable.getMoney();
			initData();
		}
	}

	/**
	 * Fills the weight, pieces, weighing, package and money fields from chooseVegetable, showing
	 * zero as empty. The watchers are attached only after the fields are filled, so this method's
	 * own setText calls are not seen by the watchers it adds.
	 */
	private void initData() {
		if (weightMode == 0) { //按公斤
			weightUnitText.setText(R.string.kg_text);
			if (chooseVegetable.getWeight() != 0) {
				weightEdit.setText(ArithUtil.subZeroAndDot(chooseVegetable
						.getWeight() + ""));
			} else {
				weightEdit.setText("");
			}
			priceUnit.setText(R.string.wholesale_unit_price_info_one_label_kg);
		}else{ //按斤
			weightUnitText.setText(R.string.jin_text);
			if (chooseVegetable.getWeight() != 0) {
				// Converts the stored kilograms to jin for the field; confirmChooseEdit halves it
				// back.
				weightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(
						Double.valueOf(chooseVegetable.getWeight()),
						Double.valueOf(2), 2).toString()
						+ ""));
			} else {
				weightEdit.setText("");
			}
			priceUnit.setText(R.string.wholesale_unit_price_info_one_label_jin);
		}
		if (chooseVegetable.getNumber() != 0) {
			numberEdit.setText(chooseVegetable.getNumber() + "");
		} else {
			numberEdit.setText("");
		}
		numberUnit.setText(chooseVegetable.getVegetablesUnit());
		if (chooseVegetable.getWeighMoney() != 0) {
			weighMoneyEdit.setText(ArithUtil.subZeroAndDot(chooseVegetable
					.getWeighMoney()
					+ ""));
		} else {
			weighMoneyEdit.setText("");
		}
		if (chooseVegetable.getPackageMoney() != 0) {
			packageMoneyEdit.setText(ArithUtil.subZeroAndDot(chooseVegetable
					.getPackageMoney()
					+ ""));
		} else {
			packageMoneyEdit.setText("");
		}
		if (chooseVegetable.getMoney() != 0) {
			moneyEdit.setText(ArithUtil.subZeroAndDot(chooseVegetable
					.getMoney()
					+ ""));
		} else {
			moneyEdit.setText("");
		}
		numberEdit.addTextChangedListener(textWatcher);
		weightEdit.addTextChangedListener(textWatcher);
		priceEdit.addTextChangedListener(textWatcher);
		moneyEdit.addTextChangedListener(textMoneyWatcher);
	}

	/**
	 * Shared by the weight, pieces and price fields. It recomputes line money as price times
	 * weight (mode 0) or price times pieces (mode 1). In jin mode both the weight field and the
	 * price are per jin, so 7 jin at 10 gives 70, matching 3.5 kg at 20.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			double price = 0;
			String s = priceEdit.getText().toString();
			if (s == null || s.equals("") || s.equals(".")) {
				price = 0;
			} else {
				price = Double.parseDouble(s.toString());
			}
			if (mode == 0) {
				s = weightEdit.getText().toString();
				if (s == null || s.equals("") || s.equals(".")) {
					moneyValue = 0;
				} else {
					moneyValue = ArithUtil.mul(price, Double.parseDouble(s), 0);
				}
			} else {
				s = numberEdit.getText().toString();
				if (s == null || s.equals("") || s.equals(".")) {
					moneyValue = 0;
				} else {
					moneyValue = ArithUtil.mul(price, Integer.parseInt(s), 0);
				}
			}
			// The money watcher is detached while money is written. Otherwise it would recompute
			// the price and write back into priceEdit, bouncing between the two watchers.
			moneyEdit.removeTextChangedListener(textMoneyWatcher);
			if (moneyValue != 0) {
				moneyEdit.setText(ArithUtil.subZeroAndDot(moneyValue + ""));
			} else {
				moneyEdit.setText("");
			}
			moneyEdit.addTextChangedListener(textMoneyWatcher);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * Inverse of textWatcher, for direct money entry. Price is money divided by the weight or
	 * piece count shown, and stays 0 when that count is empty or zero. Money 70 over 7 jin sets
	 * the price to 10.
	 */
	TextWatcher textMoneyWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			double price = 0;
			String s = moneyEdit.getText().toString();
			if (s == null || s.equals("") || s.equals(".")) {
				moneyValue = 0;
			} else {
				moneyValue = Double.parseDouble(s.toString());
			}
			if (mode == 0) {
				s = weightEdit.getText().toString();
				if (s == null || s.equals("") || s.equals(".") || Double.parseDouble(s) == 0) {
					price = 0;
				} else {
					price = ArithUtil.div(moneyValue, Double.parseDouble(s), 2);
				}
			} else {
				s = numberEdit.getText().toString();
				if (s == null || s.equals("") || s.equals(".") || Integer.parseInt(s) == 0) {
					price = 0;
				} else {
					price = ArithUtil.div(moneyValue, Integer.parseInt(s), 2);
				}
			}
			// textWatcher is detached while the price is written, so this change does not
			// recompute money again.
			priceEdit.removeTextChangedListener(textWatcher);
			if (price != 0) {
				priceEdit.setText(ArithUtil.subZeroAndDot(price + ""));
			} else {
				priceEdit.setText("");
			}
			priceEdit.addTextChangedListener(textWatcher);
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	};

	/**
	 * Reloads suppliers whenever a supplier update broadcast arrives.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastUtil.SUPPLIER_UPDATE)) {
				loadSupplier();
			}
		}
	};

	
	/**
	 * Reads the edit panel back into the selected line, then rebuilds the table. It needs
	 * chooseVegetable and clickindex to refer to the same line. Empty fields become 0, and money
	 * is taken from moneyValue rather than from the money field.
	 */
	private void confirmChooseEdit() {
		// 获取编辑框内的数据
		int number = 0;
		double weight = 0;
		double weighMoney = 0;
		double packageMoney = 0;
		String str = numberEdit.getText().toString();
		if (str == null || str.equals("")) {
			number = 0;
		} else {
			number = Integer.parseInt(str);
		}
		str = weightEdit.getText().toString();
		if (str == null || str.equals("") || str.equals(".")) {
			weight = 0;
		} else {
			if(weightMode == 0){ //按公斤
				weight = Double.parseDouble(str);
			}else{ //按斤
				weight = Double.parseDouble(str);
				// Jin entries are halved so the line always stores kilograms: 7 jin becomes 3.5.
				weight = ArithUtil.div(weight, 2, 2);
			}
		}
		str = weighMoneyEdit.getText().toString();
		if (str == null || str.equals("") || str.equals(".")) {
			weighMoney = 0;
		} else {
			weighMoney = Double.parseDouble(str);
		}
		str = packageMoneyEdit.getText().toString();
		if (str == null || str.equals("") || str.equals(".")) {
			packageMoney = 0;
		} else {
			packageMoney = Double.parseDouble(str);
		}
		chooseVegetable.setNumber(number);
		chooseVegetable.setWeight(weight);
		chooseVegetable.setPackageMoney(packageMoney);
		chooseVegetable.setWeighMoney(weighMoney);
		chooseVegetable.setMoney(moneyValue);
		if (mode == 0) {
			chooseVegetable.setMode(0);
		} else {
			chooseVegetable.setMode(1);
		}
		// 将编辑结果存入到数据的数据中
		purchaseOrder.getVegetables().remove(clickindex);
		purchaseOrder.getVegetables().add(clickindex, chooseVegetable);
		// Cleared after saving; the next selection sets it again.
		chooseVegetable = null;
		// 更新界面
		updateVegetableList();
	}
		
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.confirm_bn:
			submit();
			break;
		case R.id.cancel_bn:
			finish();
			break;
		case R.id.supplier_bn:
			// The first tap loads suppliers, and the dialog opens when the reply arrives. Later
			// taps only filter and reopen.
			if (suppliers == null) {
				loadSupplier();
			} else {
				choiceSupplier();
			}
			break;
		case R.id.add_vegetables:
			Intent intent = new Intent();
			intent.setClass(this, ChoiceSelfVegetableActivity.class);
			// Uses request code 0. The picked vegetables come back in onActivityResult with result
			// code 1.
			startActivityForResult(intent, 0);
			break;
		// Expects a row to be selected. The watchers are detached before saving so the hidden
		// panel no longer reacts to typing. clickindex is reset only after confirmChooseEdit,
		// which still needs it.
		case R.id.choose_confirm_bn:
			View str = (View) vegetablesList.getChildAt(clickindex);
			str.setBackgroundColor(getResources().getColor(R.color.white));
			numberEdit.removeTextChangedListener(textWatcher);
			weightEdit.removeTextChangedListener(textWatcher);
			priceEdit.removeTextChangedListener(textWatcher);
			moneyEdit.removeTextChangedListener(textMoneyWatcher);
			selfSupportWeightInfo.setVisibility(View.GONE);
			confirmChooseEdit();
			clickindex = -1;
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the supplier, the train number and for at least one line, in that order, showing the
	 * first failure as a toast and sending nothing. Otherwise it copies weightMode, the supplier
	 * id, freight, other charges, train number and remarks into the order and posts all of it as
	 * JSON. Empty freight or other fields count as 0.
	 */
	private void submit() {
		if (choiceSupplier == null) {
			showToast(R.string.self_support_supplier_not);
			return;
		}
		if (trainNumEdit.getText().toString().equals("")) {
			showToast(R.string.self_support_train_num_not);
			return;
		}
		if (purchaseOrder.getVegetables() == null
				|| purchaseOrder.getVegetables().size() == 0) {
			showToast(R.string.self_support_vegetable_not);
			return;
		}
		purchaseOrder.setWeightMode(weightMode);
		purchaseOrder.setSupplierId(choiceSupplier.getId());
		double freight = 0;
		double o = 0;
		if (freightEdit.getText().toString() == null
				|| freightEdit.getText().toString().equals("")) {
			freight = 0;
		} else {
			freight = Double.parseDouble(freightEdit.getText().toString());
		}
		if (otherEdit.getText().toString() == null
				|| otherEdit.getText().toString().equals("")) {
			o = 0;
		} else {
			o = Double.parseDouble(otherEdit.getText().toString());
		}
		purchaseOrder.setFreightMoney(freight);
		purchaseOrder.setOtherMoney(o);
		purchaseOrder.setTrainNum(trainNumEdit.getText().toString());
		purchaseOrder.setRemarks(remarksEdit.getText().toString());
		// The reply comes back through taskSuccessful or taskFailed with SUBMIT.
		HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.SELF_SUPPORT_ADD_URL, new Gson()
				.toJson(purchaseOrder).toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each picked vegetable becomes a new line with zero quantities, zero money and weight
		// pricing (mode 0). Lines are appended with no check against existing ones, so a vegetable
		// picked again gets a second row. Any other result code leaves the order unchanged.
		if (resultCode == 1) {
			SerializableVegetableMap serializableVegetableMap = (SerializableVegetableMap) data
					.getSerializableExtra("vegetables");
			for (Vegetables vegetables : serializableVegetableMap.getMap()
					.values()) {
				PurchaseOrderVegetables purchaseOrderVegetables = new PurchaseOrderVegetables();
				purchaseOrderVegetables.setNumber(0);
				purchaseOrderVegetables.setWeight(0);
				purchaseOrderVegetables.setVegetablesId(vegetables.getId());
				purchaseOrderVegetables.setVegetablesName(vegetables.getName());
				purchaseOrderVegetables.setVegetablesUnit(vegetables.getUnit());
				purchaseOrderVegetables.setPackageMoney(0);
				purchaseOrderVegetables.setWeighMoney(0);
				purchaseOrderVegetables.setMode(0);
				purchaseOrderVegetables.setMoney(0);
				if (purchaseOrder.getVegetables() == null) {
					purchaseOrder
							.setVegetables(new ArrayList<PurchaseOrderVegetables>());
				}
				purchaseOrder.getVegetables().add(purchaseOrderVegetables);
			}
			updateVegetableList();
		}
	}

	/**
	 * Each request shows a loading dialog here; both success handlers and taskFailed hide it.
	 */
	@Override
	public void taskStart(int flag) {
		switch (flag) {
		case LOADING_SUPPLIER: // 加载供应商信息
			showLoadingDialog(R.string.loading);
			break;
		case SUBMIT:
			showLoadingDialog(R.string.submit);
			break;
		default:
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int flag) {
		switch (flag) {
		case LOADING_SUPPLIER: // 加载供应商信息
			initSupplierSuccess(result);
			break;
		case SUBMIT:
			initSubmitSuccess(result);
			break;
		default:
			break;
		}
	}

	/**
	 * Both requests fail the same way: the dialog is hidden, a network error is shown, and the
	 * form is left as it was.
	 */
	@Override
	public void taskFailed(int flag) {
		switch (flag) {
		case LOADING_SUPPLIER: // 加载供应商信息
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case SUBMIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		default:
			break;
		}

	}

	/**
	 * Only code 200 closes the screen, after broadcasting SELL_TRAIN_UPDATE. The 202, 201 and 211
	 * branches leave the form as it is, and any other code just hides the loading dialog with no
	 * message.
	 */
	private void initSubmitSuccess(String result) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) { // 成功
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.SELL_TRAIN_UPDATE);
			sendBroadcast(intent);
			finish();
		} else if (code == 202) { // 此车次已录入
			showToast(R.string.self_support_train_num_can_not_repeat);
		} else if (code == 201) { // 需重新登录
			restartLogin();
		} else if (code == 211) { // 数据异常
			showToast(R.string.data_err);
		}
	}

	/**
	 * On 200 the data array is parsed into suppliers and the dialog opens straight away. Any code
	 * other than 200 or 201 leaves suppliers unchanged, so the next button tap loads again if it
	 * is still null.
	 */
	private void initSupplierSuccess(String result) {
		hideLoadingDialog();
		JsonParser parser = new JsonParser();
		JsonObject obj = parser.parse(result).getAsJsonObject();
		int code = obj.get("code").getAsInt();
		if (code == 200) { // 获取供应商信息成功
			suppliers = new Gson().fromJson(obj.get("data").getAsJsonArray(),
					new TypeToken<List<Supplier>>() {
					}.getType());
			choiceSupplier();
		} else if (code == 201) { // 需重新登录
			restartLogin();
		}
	}
}
