/*
 * Builds a wholesale order for a chosen stalls customer and submits it to the server. Vegetables
 * arrive in the starting intent or from a picker screen. One row at a time is edited in an inline
 * panel. Weights are stored in kilograms on the WholesaleVegetables objects and converted to jin
 * for display and entry, with saleWeightMode choosing the panel's unit. changeBackground opens a
 * row and attaches text watchers that recompute derived fields. confirmVegetable writes the panel
 * back, and updateVegetableList rebuilds the table, refreshes the StockWholesale totals and
 * updates the customer's remaining quota. After a confirmed submit the user may collect payment,
 * and the order may be printed before the screen closes.
 */
package com.ralvivia.salefood.simple.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.gprinter.aidl.GpService;
import com.gprinter.service.GpPrintService;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceCustomerAdapter;
import com.ralvivia.salefood.simple.model.CollectionInfo;
import com.ralvivia.salefood.simple.model.Print;
import com.ralvivia.salefood.simple.model.SerializableWVMap;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BluetoothUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.CloudBaseInfo;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpTask.HttpTaskHandler;
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.SQLiteUtil;
import com.ralvivia.salefood.simple.utils.SQLiteUtil.StockVegetableSqliteModel;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.utils.WXPromitUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomDialog.OnListener;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog.DialogListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every button and as the HttpTaskHandler for both kinds of
 * request, which are told apart by the tag ints passed to HttpTask.
 */
public class WholesaleAddActivity extends BaseActivity implements OnClickListener, HttpTaskHandler{

	private View wholesaleWeightInfo;
	private View standardWeightLayout;
	private View skinWeightLayout;
	private View grossWeightLayout;
	private View reduceWeightLayout;
	private TextView quotaText;
	/**
	 * The order being built. Its vegetable list backs the table rows one to one by index, and its
	 * totals are rewritten on each updateVegetableList call before it is serialized to JSON on
	 * submit.
	 */
	private StockWholesale stockWholesale;
	private TableLayout vegetablesList;
	private TextView customerEdit;
	private CustomListDialog customerDialog;
	private TextView wholesaleWeighMoneyEdit;
	private TextView wholesaleMoneyEdit;
	private EditText wholesaleCarMoneyEdit;
	private EditText wholesaleCarNumEdit;
	private RadioGroup radioGroup;
	private RadioButton weightRadio;
	private RadioButton numberRadio;
	private EditText unitPriceView;
	private TextView standardWeightEdit;
	private EditText skinWeightEdit;
	private EditText grossWeightEdit;
	private EditText reduceWeightEdit;
	private EditText numberEdit;
	private EditText weighMoneyEdit;
	private EditText stallsWeighMoneyEdit;
	private EditText ownerWeighMoneyEdit;
	private TextView netWeightEdit;
	private TextView averageWeightEdit;
	private TextView numberLabel;
	private TextView standardWeightUnit;
	private TextView skinWeightUnit;
	private TextView grossWeightUnit;
	private TextView reduceWeightUnit;
	private TextView netWeightUnit;
	private TextView averageWeightUnit;
	private View weighMoneyLayout;
	private View packageMoneyLayout;
	/**
	 * The list element currently open in the panel. It is the same object held in stockWholesale's
	 * list, so the radio listener changes it directly. confirmVegetable writes the panel into it
	 * and then sets this field back to null.
	 */
	private WholesaleVegetables wholesaleVegetable;
	/**
	 * Index of the open row in both the vegetable list and the table's children, or -1 when the
	 * panel is closed. Rows are added in list order with the footer last, so the two indexes
	 * match.
	 */
	private int clickindex;
	private StallsCustomer choiceCustomer;
	/**
	 * Last customer list received from the server. It stays null until the first load succeeds, so
	 * choiceCustomer substitutes an empty list in that case.
	 */
	private List<StallsCustomer> stallsCustomers;
	
	/**
	 * Tags handed to HttpTask and echoed back to taskStart, taskSuccessful and taskFailed. They
	 * separate the customer load from the three kinds of submit, which all share SUBMIT.
	 */
	private static final int LOADIN_CUSTOMER = 0;
	private static final int SUBMIT = 2;
	
	/**
	 * The print service is bound in onCreate. mGpService stays null until onServiceConnected runs
	 * and is passed as it is to BluetoothUtil.connect when printing.
	 */
	public PrinterServiceConnection connService = null;
	public GpService mGpService = null;
	private BluetoothDevice deviceConnection;
	
	/**
	 * Unit of the panel's weight fields: 0 for kilograms, 1 for jin. Each time a row is opened it
	 * is reloaded from UserUtil.getSaleWeightMode, where 2 means the stock mode is used instead.
	 * Tapping the gross weight unit toggles it between 0 and 1 while editing.
	 */
	private int saleWeightMode = 2;
	
	/**
	 * Attached to the count field only while a row is open. Each change recalculates the fields
	 * that scale with the count from the row's defaults. Writing the reduce and gross fields in
	 * turn fires weightTextWatcher, which then recomputes the net weight from them.
	 */
	private TextWatcher numberTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// An empty field counts as zero, so clearing the count also clears the package money
			// fields.
			int numbers = 0;
			if(s.toString() != null && !s.toString().equals("")) {
				numbers = Integer.parseInt(s.toString());
			}
			// Package money is the count times the per-piece default; for example, 12 pieces at
			// 1.5 give 18. A zero result leaves the field empty instead of showing 0.
			double stallsWeighMoney = ArithUtil.mul((double) numbers, wholesaleVegetable.getDefaultStallsPackageMoney(), 0).doubleValue();
			double ownerWeighMoney = ArithUtil.mul((double) numbers, wholesaleVegetable.getDefaultOwnerPackageMoney(), 0).doubleValue();
			if(stallsWeighMoney != 0) {
				stallsWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(stallsWeighMoney + ""));
			} else {
				stallsWeighMoneyEdit.setText("");
			}
			if(ownerWeighMoney != 0) {
				ownerWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(ownerWeighMoney + ""));
			} else {
				ownerWeighMoneyEdit.setText("");
			}
			// Weight mode. Reduce weight is the count times the default per-piece reduce weight in
			// kilograms: 10 pieces at 0.3 give 3 kg, shown as 6 in jin mode.
			if(wholesaleVegetable.getMode() == 0) {
				double reduceWeight = ArithUtil.mul((double) numbers, wholesaleVegetable.getDefaultReduceWeight(), 2);
				// Sale weight mode 0 shows kilograms. The other branch doubles the same kilogram
				// values to show jin.
				if(saleWeightMode == 0) {
					if(reduceWeight != 0) {
						reduceWeightEdit.setText(ArithUtil.subZeroAndDot(reduceWeight + ""));
					} else {
						reduceWeightEdit.setText("");
					}
					// When UserUtil.getWholesaleWeight returns 1, gross weight is also prefilled
					// as the standard weight times the count, for example 2.5 kg and 8 pieces give
					// 20.
					if(UserUtil.getWholesaleWeight(WholesaleAddActivity.this) == 1) {
						double grossWeight = ArithUtil.mul(wholesaleVegetable.getStandardWeight(), (double) numbers, 2);
						grossWeightEdit.setText(ArithUtil.subZeroAndDot(grossWeight + ""));
					}
				} else {
					if(reduceWeight != 0) {
						reduceWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(reduceWeight, 2.0, 2) + ""));
					} else {
						reduceWeightEdit.setText("");
					}
					if(UserUtil.getWholesaleWeight(WholesaleAddActivity.this) == 1) {
						double grossWeight = ArithUtil.mul(ArithUtil.mul(wholesaleVegetable.getStandardWeight(), (double) numbers, 2), 2.0, 2);
						grossWeightEdit.setText(ArithUtil.subZeroAndDot(grossWeight + ""));
					}
				}
			} else {
				// Number mode: the net weight is the per-piece standard weight times the count,
				// with no skin, gross or reduce weight involved. For example, 2.5 kg and 8 pieces
				// give 20 kg net and a 2.5 average, or 40 jin and 5 jin per piece in jin mode.
				double standardWeight = 0;
				String standardWeightText = standardWeightEdit.getText().toString();
				if(standardWeightText != null && !standardWeightText.equals("") && !standardWeightText.equals(".")) {
					standardWeight = Double.parseDouble(standardWeightText);
					// The standard weight field shows jin in sale weight mode 1, so it is halved
					// to kilograms before multiplying by the count.
					if(saleWeightMode == 1) {
						standardWeight = ArithUtil.div(standardWeight, 2.0, 2);
					}
				}
				double netWeight = ArithUtil.mul(standardWeight, (double) numbers, 2);
				if(saleWeightMode == 0) {
					netWeightEdit.setText(ArithUtil.subZeroAndDot(netWeight + ""));
					if(numbers != 0) {
						// The average per piece is net weight divided by count. A zero count shows
						// 0 instead of dividing by zero.
						averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(netWeight, (double) numbers, 2) + ""));
						averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
					} else {
						averageWeightEdit.setText("0");
						averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
					}
				} else {
					netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(netWeight, 2.0, 2) + ""));
					if(numbers != 0) {
						averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(ArithUtil.mul(netWeight, 2.0, 2), (double) numbers, 2) + ""));
						averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
					} else {
						averageWeightEdit.setText("0");
						averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
					}
				}
				// Weigh money scales with net weight in hundreds of kilograms, whatever unit is
				// shown. For example, 250 kg with a default of 4 gives 2.5 × 4 = 10.
				double weighMoney = ArithUtil.mul(ArithUtil.div(netWeight, 100.0, 4), wholesaleVegetable.getDefaultWeighMoney(), 0).doubleValue();
				if(weighMoney != 0) {
					weighMoneyEdit.setText(ArithUtil.subZeroAndDot(weighMoney + ""));
				} else {
					weighMoneyEdit.setText("");
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Attached to the skin, gross and reduce fields while a row is open. A change in any of them
	 * re-reads all three plus the count, then refreshes net weight, average and weigh money.
	 */
	private TextWatcher weightTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String skinWeightText = skinWeightEdit.getText().toString();
			String grossWeightText = grossWeightEdit.getText().toString();
			String reduceWeightText = reduceWeightEdit.getText().toString();
			String numberText = numberEdit.getText().toString();
			int numbers = 0;
			if(numberText != null && !numberText.equals("")) {
				numbers = Integer.parseInt(numberText);
			}
			// Each field is parsed back to kilograms. A lone "." typed at the start of a decimal
			// counts as zero, so parseDouble never receives it.
			double skinWeight = 0;
			if(skinWeightText != null && !skinWeightText.equals("") && !skinWeightText.equals(".")) {
				skinWeight = Double.parseDouble(skinWeightText);
				if(saleWeightMode == 1) {
					skinWeight = ArithUtil.div(skinWeight, 2.0, 2);
				}
			}
			double grossWeight = 0;
			if(grossWeightText != null && !grossWeightText.equals("") && !grossWeightText.equals(".")) {
				grossWeight = Double.parseDouble(grossWeightText);
				if(saleWeightMode == 1) {
					grossWeight = ArithUtil.div(grossWeight, 2.0, 2);
				}
			}
			double reduceWeight = 0;
			if(reduceWeightText != null && !reduceWeightText.equals("") && !reduceWeightText.equals(".")) {
				reduceWeight = Double.parseDouble(reduceWeightText);
				if(saleWeightMode == 1) {
					reduceWeight = ArithUtil.div(reduceWeight, 2.0, 2);
				}
			}
			
			// Net weight is gross minus skin and reduce. In jin mode, gross 60, skin 4 and reduce
			// 2 become 30, 2 and 1 kg, giving 27 kg net, shown as 54 jin; with 9 pieces the
			// average is 6 jin. A negative net is shown as it is, and confirm rejects it later.
			double netWeight = ArithUtil.sub(grossWeight, ArithUtil.add(skinWeight, reduceWeight, 2), 2);
			
			if(saleWeightMode == 0) {
				netWeightEdit.setText(ArithUtil.subZeroAndDot(netWeight + ""));
				if(numbers != 0) {
					averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(netWeight, (double) numbers, 2) + ""));
					averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
				} else {
					averageWeightEdit.setText("0");
					averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
				}
			} else {
				netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(netWeight, 2.0, 2) + ""));
				if(numbers != 0) {
					averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(ArithUtil.mul(netWeight, 2.0, 2), (double) numbers, 2) + ""));
					averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
				} else {
					averageWeightEdit.setText("0");
					averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
				}
			}
			
			double weighMoney = ArithUtil.mul(ArithUtil.div(netWeight, 100.0, 4), wholesaleVegetable.getDefaultWeighMoney(), 0).doubleValue();
			if(weighMoney != 0) {
				weighMoneyEdit.setText(ArithUtil.subZeroAndDot(weighMoney + ""));
			} else {
				weighMoneyEdit.setText("");
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	/**
	 * Registered in onCreate and unregistered in onDestroy. A STALLS_CUSTOMER_UPDATE broadcast
	 * reloads the customer list from the server, so changes made elsewhere appear in the picker.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if(action.equals(BroadcastUtil.STALLS_CUSTOMER_UPDATE)){  
                initCustomer();
            }  
        }  
    };  
	/**
	 * All views are looked up before initView because initView fills the table at once, and
	 * updateVegetableList writes into the total fields. initCustomer runs last, and its result may
	 * preselect a customer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wholesale_add);
		clickindex  = -1;
		startConnectionService();
		stockWholesale = new StockWholesale();
		((TextView)findViewById(R.id.title_text)).setText(R.string.wholesale_add_title);
		((TextView)findViewById(R.id.second_title_text)).setText(TimeUtil.getNowTime());
		customerDialog = new CustomListDialog(this);
		quotaText = (TextView)findViewById(R.id.stalls_customer_quota);
		findViewById(R.id.back_bn).setOnClickListener(this);
		((Button)findViewById(R.id.confirm_bn)).setOnClickListener(this);
		((Button)findViewById(R.id.confirm_vegetables_bn)).setOnClickListener(this);
		((Button)findViewById(R.id.save_bn)).setOnClickListener(this);
		((Button)findViewById(R.id.reserve_bn)).setOnClickListener(this);
		vegetablesList = (TableLayout)findViewById(R.id.vegetables_list);
		customerEdit = (TextView)findViewById(R.id.customer_edit);
		findViewById(R.id.customer_bn).setOnClickListener(this);
		wholesaleWeighMoneyEdit =(TextView) findViewById(R.id.wholesale_weigh_money);
		wholesaleMoneyEdit = (TextView) findViewById(R.id.wholesale_money);
		wholesaleCarMoneyEdit = (EditText) findViewById(R.id.wholesale_car_money);
		wholesaleCarNumEdit = (EditText) findViewById(R.id.wholesale_car_num);
		// Car money is not stored per vegetable, so typing it recomputes the order total directly.
		// The total is the sum of every row's money, plus the weigh and package totals last stored
		// by updateVegetableList, plus car money. For example, goods 500, weigh 10, package 20 and
		// car 30 give 560.
		wholesaleCarMoneyEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				double money = 0;
				if(s != null && !s.toString().equals("") && !s.toString().equals(".")) {
					money = Double.parseDouble(s.toString());
				}
				stockWholesale.setCarMoney(money);
				double vegetableMoney = 0;
				if(stockWholesale.getWholesaleVegetables() != null) {
					for(int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
						vegetableMoney = ArithUtil.add(vegetableMoney, stockWholesale.getWholesaleVegetables().get(i).getMoney(), 0);
					}
				}
				// These totals are whatever updateVegetableList last stored; they do not change
				// while car money is typed.
				double weighMoney = stockWholesale.getWeighMoney();
				double ownerWeighMoney = stockWholesale.getOwnerPackageMoney();
				double stallsWeighMoney = stockWholesale.getStallsPackageMoney();
				money = ArithUtil.add( ArithUtil.add( ArithUtil.add( ArithUtil.add( vegetableMoney, weighMoney, 0)
						, ownerWeighMoney, 0), stallsWeighMoney, 0), stockWholesale.getCarMoney(), 0);
				stockWholesale.setMoney(money);
				wholesaleMoneyEdit.setText(ArithUtil.subZeroAndDot(money + ""));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		wholesaleWeightInfo = findViewById(R.id.wholesale_weight_info);
		standardWeightLayout = findViewById(R.id.standard_weight_layout);
		skinWeightLayout = findViewById(R.id.skin_weight_layout);
		grossWeightLayout = findViewById(R.id.gross_weight_layout);
		reduceWeightLayout = findViewById(R.id.reduce_weight_layout);
		radioGroup = (RadioGroup)findViewById(R.id.radio_group);
		weightRadio = (RadioButton)findViewById(R.id.weight_model);
		numberRadio = (RadioButton)findViewById(R.id.number_model);
		unitPriceView = (EditText)findViewById(R.id.price);
		standardWeightEdit = (TextView)findViewById(R.id.standard_weight);
		skinWeightEdit = (EditText)findViewById(R.id.skin_weight);
		grossWeightEdit = (EditText)findViewById(R.id.gross_weight);
		reduceWeightEdit = (EditText)findViewById(R.id.reduce_weight);
		numberEdit = (EditText)findViewById(R.id.number);
		weighMoneyEdit = (EditText)findViewById(R.id.weigh_money);
		stallsWeighMoneyEdit = (EditText)findViewById(R.id.stalls_weigh_money);
		ownerWeighMoneyEdit = (EditText)findViewById(R.id.owner_weigh_money);
		netWeightEdit = (TextView)findViewById(R.id.net_weight);
		averageWeightEdit = (TextView)findViewById(R.id.average_weight);
		standardWeightUnit = (TextView)findViewById(R.id.standard_weight_unit);
		numberLabel = (TextView)findViewById(R.id.number_label);
		skinWeightUnit = (TextView)findViewById(R.id.skin_weight_unit);
		grossWeightUnit = (TextView)findViewById(R.id.gross_weight_unit);
		grossWeightUnit.setOnClickListener(this);
		reduceWeightUnit = (TextView)findViewById(R.id.reduce_weight_unit);
		netWeightUnit = (TextView)findViewById(R.id.net_weight_unit);
		averageWeightUnit = (TextView)findViewById(R.id.average_weight_unit);
		weighMoneyLayout = findViewById(R.id.weigh_money_layout);
		packageMoneyLayout = findViewById(R.id.package_money_layout);
		IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);  
        registerReceiver(myReceiver, intentFilter);  
		// initView reads the "vegetables" extra as a SerializableWVMap, so this screen must be
		// started with one.
		initView();
		initCustomerDialog();
		initCustomer();
	}
	
	private void initView() {
		// Fires when the user switches mode, and when setChecked in changeBackground changes the
		// checked button. It stores the new mode on the open row, shows the fields for that mode
		// and recomputes derived values, using the stock mode as the unit.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.weight_model) {
					wholesaleVegetable.setMode(0);
					standardWeightLayout.setVisibility(View.GONE);
					skinWeightLayout.setVisibility(View.VISIBLE);
					grossWeightLayout.setVisibility(View.VISIBLE);
					reduceWeightLayout.setVisibility(View.VISIBLE);
					String numbersText = numberEdit.getText().toString();
					int numbers = 0;
					if(numbersText != null && !numbersText.equals("")) {
						numbers = Integer.parseInt(numbersText);
					}
					// Switching to weight mode prefills reduce weight as the count times the
					// default, doubled when the stock mode is 1. The price hint is then chosen
					// from the stock mode and unit mode.
					double reduceWeight = ArithUtil.mul((double) numbers, wholesaleVegetable.getDefaultReduceWeight(), 2);
					if(UserUtil.getStockMode(WholesaleAddActivity.this) == 0) {
						if(reduceWeight != 0) {
							reduceWeightEdit.setText(ArithUtil.subZeroAndDot(reduceWeight + ""));
						} else {
							reduceWeightEdit.setText("");
						}
						if(UserUtil.getUnitMode(WholesaleAddActivity.this) == 0) {
							unitPriceView.setHint(R.string.wholesale_unit_price_info_label_kg);
						} else {
							unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_kg);
						}
					} else {
						if(reduceWeight != 0) {
							reduceWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(reduceWeight, 2.0, 2) + ""));
						} else {
							reduceWeightEdit.setText("");
						}
						if(UserUtil.getUnitMode(WholesaleAddActivity.this) == 0) {
							unitPriceView.setHint(R.string.wholesale_unit_price_info_label_jin);
						} else {
							unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_jin);
						}
					}
				} else if(checkedId == R.id.number_model) {
					// Number mode prices each piece, so the hint names the vegetable unit. Net
					// weight is the standard weight times the count, as in numberTextWatcher.
					wholesaleVegetable.setMode(1);
					standardWeightLayout.setVisibility(View.VISIBLE);
					skinWeightLayout.setVisibility(View.GONE);
					grossWeightLayout.setVisibility(View.GONE);
					reduceWeightLayout.setVisibility(View.GONE);
					unitPriceView.setHint(String.format(getResources().getString(R.string.money_unit), wholesaleVegetable.getVegetablesUnit()));
					int numbers = 0;
					String numberText = numberEdit.getText().toString();
					if(numberText != null && !numberText.equals("")) {
						numbers = Integer.parseInt(numberText);
					}
					double standardWeight = 0;
					String standardWeightText = standardWeightEdit.getText().toString();
					if(standardWeightText != null && !standardWeightText.equals("") && !standardWeightText.equals(".")) {
						standardWeight = Double.parseDouble(standardWeightText);
						if(UserUtil.getStockMode(WholesaleAddActivity.this) == 1) {
							standardWeight = ArithUtil.div(standardWeight, 2.0, 2);
						}
					}
					double netWeight = ArithUtil.mul(standardWeight, (double) numbers, 2);
					if(UserUtil.getStockMode(WholesaleAddActivity.this) == 0) {
						netWeightEdit.setText(ArithUtil.subZeroAndDot(netWeight + ""));
						if(numbers != 0) {
							averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(netWeight, (double) numbers, 2) + ""));
							averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
						} else {
							averageWeightEdit.setText("0");
							averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
						}
					} else {
						netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(netWeight, 2.0, 2) + ""));
						if(numbers != 0) {
							averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(ArithUtil.mul(netWeight, 2.0, 2), (double) numbers, 2) + ""));
							averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
						} else {
							averageWeightEdit.setText("0");
							averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
						}
					}
					double weighMoney = ArithUtil.mul(ArithUtil.div(netWeight, 100.0, 4), wholesaleVegetable.getDefaultWeighMoney(), 0).doubleValue();
					if(weighMoney != 0) {
						weighMoneyEdit.setText(ArithUtil.subZeroAndDot(weighMoney + ""));
					} else {
						weighMoneyEdit.setText("");
					}
				}
			}
		});
		Drawable radioDrawable = getResources().getDrawable(R.drawable.radio);
		radioDrawable.setBounds(0, 0, DistanceUtil.dip2px(this, 25f), DistanceUtil.dip2px(this, 25f));
		Drawable radioDrawable1 = getResources().getDrawable(R.drawable.radio);
		radioDrawable1.setBounds(0, 0, DistanceUtil.dip2px(this, 25f), DistanceUtil.dip2px(this, 25f));
		weightRadio.setCompoundDrawables(radioDrawable, null, null, null);
		numberRadio.setCompoundDrawables(radioDrawable1, null, null, null);
		SerializableWVMap serializableWVMap = (SerializableWVMap) getIntent()
				.getSerializableExtra("vegetables");
		Map<Long, WholesaleVegetables> map = serializableWVMap.getMap();
		// The null check lets both this code and onActivityResult append to one shared list. The
		// map's values are appended in the map's iteration order, and its Long keys are not used.
		if(stockWholesale.getWholesaleVegetables() == null) {
			List<WholesaleVegetables> vegetables = new java.util.ArrayList<WholesaleVegetables>();
			stockWholesale.setWholesaleVegetables(vegetables);
		}
		Collection<WholesaleVegetables> values = map.values();
		Iterator<WholesaleVegetables> vegetablesIterable = values.iterator();
		while(vegetablesIterable.hasNext()){
			WholesaleVegetables vegetables = vegetablesIterable.next();
			stockWholesale.getWholesaleVegetables().add(vegetables);
		}
		updateVegetableList();
	}
	
	/**
	 * The search box filters the full stallsCustomers list by nickname substring, and an empty key
	 * matches everyone. The right button opens CustomerAddActivity.
	 */
	private void initCustomerDialog() {
		customerDialog = new CustomListDialog(this);
		customerDialog.setRightShow();
		customerDialog.setRightText(R.string.add_stalls_customer);
		customerDialog.searchHint(R.string.search_stalls_customer);
		customerDialog.setDialogListener(new DialogListener() {
			
			@Override
			public void searchChange(CustomListDialog dialog, String searchKey) {
				String text = searchKey;
				List<StallsCustomer> list = new ArrayList<StallsCustomer>();
				for(int i = 0; i < stallsCustomers.size(); i++) {
					if(stallsCustomers.get(i)
							.getNickName().contains(text)) {
						list.add(stallsCustomers.get(i));
					}
				}
				ChoiceCustomerAdapter customerAdapter = new ChoiceCustomerAdapter(WholesaleAddActivity.this, list);
				dialog.setAdapter(customerAdapter);
			}
			
			@Override
			public void onRightClick(CustomListDialog dialog) {
				Intent intent = new Intent();
				intent.setClass(WholesaleAddActivity.this, CustomerAddActivity.class);
				startActivity(intent);
			}
			
			@Override
			public void onItemClick(CustomListDialog dialog, Object object) {
				StallsCustomer stallsCustomer = (StallsCustomer) object;
				// A customer with sign 1 only shows the blacklist error and keeps the dialog open.
				// The submit buttons check sign 1 again, since the load may preselect a customer
				// without using this dialog.
				if(stallsCustomer.getSign() == 1) {
					showToast(R.string.wholesale_sign_blacklist_err);
				} else {
					choiceCustomer = stallsCustomer;
					customerEdit.setText(choiceCustomer.getNickName());
					updateQuota();
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Only customers with sign 2 show a remaining quota: quota minus this order's total minus the
	 * customer's existing money. For example, quota 1000, order 300 and money 200 leave 500. When
	 * no customer is chosen, the label is left untouched.
	 */
	private void updateQuota() {
		if(choiceCustomer != null) {
			if(choiceCustomer.getSign() == 2) {
				Double quota = ArithUtil.sub(choiceCustomer.getQuota(), stockWholesale.getMoney(), 2);
				quota = ArithUtil.sub(quota, choiceCustomer.getMoney(), 2);
				quotaText.setText(String.format(getText(R.string.wholesale_sign_quota).toString(), ArithUtil.subZeroAndDot(quota + "")));
			} else {
				quotaText.setText("");
			}
		}
	}
	
	/**
	 * Starts the asynchronous customer fetch. The reply arrives in taskSuccessful or taskFailed
	 * with tag LOADIN_CUSTOMER.
	 */
	private void initCustomer() {
		HttpTask httpTask = new HttpTask(this, LOADIN_CUSTOMER);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		httpTask.execute(UrlUtil.FIND_STALLS_CUSTOMER_URL);
	}
	
	/**
	 * Opens the picker, or refreshes it when it is already showing, filtered by whatever text is
	 * in its search box. Before the first successful load the list is empty rather than null, so
	 * the dialog still opens.
	 */
	private void choiceCustomer() {
		if(stallsCustomers == null){
			stallsCustomers = new ArrayList<StallsCustomer>();
		}
		String text = customerDialog.searchText();
		List<StallsCustomer> list = new ArrayList<StallsCustomer>();
		for(int i = 0; i < stallsCustomers.size(); i++) {
			if(stallsCustomers.get(i)
					.getNickName().contains(text)) {
				list.add(stallsCustomers.get(i));
			}
		}
		ChoiceCustomerAdapter customerAdapter = new ChoiceCustomerAdapter(this, list);
		customerDialog.setAdapter(customerAdapter);
		if(!customerDialog.isShowing()) {
			customerDialog.show();
		}
	}
	
	/**
	 * Rebuilds every row and the footer from stockWholesale, which discards any earlier row views
	 * and highlights. While building, it sums count, net weight, goods money, package money and
	 * weigh money, stores them on the order, sets the order total and refreshes the quota.
	 */
	private void updateVegetableList() {
		vegetablesList.removeAllViews();
		LayoutInflater layoutInflater = getLayoutInflater();
		// The footer holds the add button and the totals. It is appended after all rows, which
		// keeps each child index equal to its list index.
		View footerView = layoutInflater.inflate(R.layout.stock_wholesale_add_bottom, null);
		footerView.findViewById(R.id.add_vegetables).setOnClickListener(this);
		double money = 0;
		int numbers = 0;
		double weight = 0;
		double weighMoney = 0;
		double stallsWeighMoney = 0;
		double ownerWeighMoney = 0;
		if(stockWholesale.getWholesaleVegetables() != null) {
			for(int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
				WholesaleVegetables wholesaleVegetables = stockWholesale.getWholesaleVegetables().get(i);
				numbers+=wholesaleVegetables.getNumber();
				weight = ArithUtil.add(weight, wholesaleVegetables.getNetWeight(), 2);
				money = ArithUtil.add(money, wholesaleVegetables.getMoney(), 0);
				stallsWeighMoney = ArithUtil.add(stallsWeighMoney, wholesaleVegetables.getStallsPackageMoney(), 0);
				ownerWeighMoney = ArithUtil.add(ownerWeighMoney, wholesaleVegetables.getOwnerPackageMoney(), 0);
				weighMoney = ArithUtil.add(weighMoney, wholesaleVegetables.getWeighMoney(), 0);
				View itemView = layoutInflater.inflate(R.layout.stock_wholesale_add_item, null);
				TextView nameText = (TextView) itemView.findViewById(R.id.name);
				TextView delText = (TextView) itemView.findViewById(R.id.remove);
				TextView trainText = (TextView) itemView.findViewById(R.id.train);
				trainText.setText(wholesaleVegetables.getStallsOwnerName() + String.format(getText(R.string.trian_num_explain).toString(), wholesaleVegetables.getTrainNum()));
				TextView weightText = (TextView) itemView.findViewById(R.id.net_weight);
				TextView packageMoney = (TextView) itemView.findViewById(R.id.packing_money);
				TextView priceText = (TextView) itemView.findViewById(R.id.unit_price);
				TextView weightInfo = (TextView) itemView.findViewById(R.id.weight_info);
				TextView moneyText = (TextView) itemView.findViewById(R.id.money);
				nameText.setText(wholesaleVegetables.getVegetablesName());
				// Rows show stored kilogram values in the stock mode's unit, with weight mode
				// listing gross-skin-reduce. In jin, weights are doubled and the per-kilogram
				// price is halved, so 3 per kg shows as 1.5. Stock modes other than 0 and 1 leave
				// these texts as inflated.
				if(wholesaleVegetables.getMode() == 0) {
					if(UserUtil.getStockMode(this) == 0) {
						weightText.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), wholesaleVegetables.getNumber(),
								wholesaleVegetables.getVegetablesUnit())+ ArithUtil.subZeroAndDot(wholesaleVegetables.getNetWeight() + "") + getText(R.string.kg_text));
						weightInfo.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getGrossWeight() + "") + "-"
								+ ArithUtil.subZeroAndDot(wholesaleVegetables.getSkinWeight() + "") + "-"
								+ ArithUtil.subZeroAndDot(wholesaleVegetables.getReduceWeight() + ""));
						priceText.setText(String.format(getText(R.string.kg_price_unit).toString(), ArithUtil.subZeroAndDot(wholesaleVegetables.getUnitPrice() + "")));
					} else if(UserUtil.getStockMode(this) == 1) {
						weightText.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), wholesaleVegetables.getNumber(),
								wholesaleVegetables.getVegetablesUnit())+ ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getNetWeight(), 2.0, 2) + "") + getText(R.string.jin_text));
						weightInfo.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getGrossWeight(), 2.0, 2)+ "") + "-"
								+ ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getSkinWeight(), 2.0, 2)+ "") + "-"
								+ ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getReduceWeight(), 2.0, 2)+ ""));
						priceText.setText(String.format(getText(R.string.jin_price_unit).toString(), ArithUtil.subZeroAndDot(ArithUtil.div(wholesaleVegetables.getUnitPrice(), 2.0, 2)+ "")));
					}
				} else if(wholesaleVegetables.getMode() == 1) {
					if(UserUtil.getStockMode(this) == 0) {
						weightText.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), wholesaleVegetables.getNumber(),
								wholesaleVegetables.getVegetablesUnit())+ ArithUtil.subZeroAndDot(wholesaleVegetables.getNetWeight() + "") + getText(R.string.kg_text));
						weightInfo.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getStandardWeight() + "") + "x"
								+ ArithUtil.subZeroAndDot(wholesaleVegetables.getNumber() + ""));
					} else if(UserUtil.getStockMode(this) == 1) {
						weightText.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), wholesaleVegetables.getNumber(),
								wholesaleVegetables.getVegetablesUnit())+ ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getNetWeight(), 2.0, 2) + "") + getText(R.string.jin_text));
						weightInfo.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getStandardWeight(), 2.0, 2) + "") + "x"
								+ ArithUtil.subZeroAndDot(wholesaleVegetables.getNumber() + ""));
					}
					priceText.setText(String.format(getText(R.string.num_price_unit).toString(), ArithUtil.subZeroAndDot(wholesaleVegetables.getNumPrice() + ""), wholesaleVegetables.getVegetablesUnit()));
				}
				moneyText.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getMoney() + ""));
				packageMoney.setText(ArithUtil.subZeroAndDot(ArithUtil.add(wholesaleVegetables.getStallsPackageMoney(), wholesaleVegetables.getOwnerPackageMoney(), 2) + ""));
				// Each row captures its position. The position stays valid because every add,
				// change or delete rebuilds the whole table.
				final int index = i;
				itemView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						changeBackground(index);
					}
				});
				// Deleting the open row closes the panel and drops its unsaved edits. Deleting a
				// row above it shifts clickindex down so it still points at the same item; for
				// example, open row 3 and delete row 1 gives 2.
				delText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(clickindex == index) {
							wholesaleWeightInfo.setVisibility(View.GONE);
							numberEdit.removeTextChangedListener(numberTextWatcher);
							skinWeightEdit.removeTextChangedListener(weightTextWatcher);
							grossWeightEdit.removeTextChangedListener(weightTextWatcher);
							reduceWeightEdit.removeTextChangedListener(weightTextWatcher);
							clickindex = -1;
						} else if(clickindex > index) {
							clickindex--;
						}
						stockWholesale.getWholesaleVegetables().remove(index);
						updateVegetableList();
					}
				});
				vegetablesList.addView(itemView);
			}
		}
		TextView footerWeight = (TextView)footerView.findViewById(R.id.total_weight);
		TextView footerMoney = (TextView)footerView.findViewById(R.id.total_money);
		TextView footerPackageMoney = (TextView)footerView.findViewById(R.id.total_packing_money);
		if(UserUtil.getStockMode(this) == 0) {
			footerWeight.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), numbers,
					getResources().getString(R.string.numbers_label))+ ArithUtil.subZeroAndDot(weight + "") + getText(R.string.kg_text));
		} else {
			footerWeight.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), numbers,
					getResources().getString(R.string.numbers_label))+ ArithUtil.subZeroAndDot(ArithUtil.mul(weight, 2.0, 2) + "") + getText(R.string.jin_text));
		}
		footerMoney.setText(ArithUtil.subZeroAndDot(money + ""));
		footerPackageMoney.setText(ArithUtil.subZeroAndDot(ArithUtil.add(stallsWeighMoney, ownerWeighMoney, 0) + ""));
		wholesaleWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(weighMoney + ""));
		stockWholesale.setNumber(numbers);
		stockWholesale.setWeight(weight);
		stockWholesale.setWeighMoney(weighMoney);
		stockWholesale.setStallsPackageMoney(stallsWeighMoney);
		stockWholesale.setOwnerPackageMoney(ownerWeighMoney);
		// Order total = weigh money + goods money + both package sums + car money; for example, 10
		// + 500 + 20 + 30 = 560.
		money = ArithUtil.add( ArithUtil.add( ArithUtil.add( weighMoney, money, 0)
				, ArithUtil.add(stallsWeighMoney, ownerWeighMoney, 0), 0), stockWholesale.getCarMoney(), 0);
		stockWholesale.setMoney(money);
		wholesaleMoneyEdit.setText(ArithUtil.subZeroAndDot(money + ""));
		vegetablesList.addView(footerView);
		updateQuota();
	}
	
	/**
	 * Tapping the open row saves it and closes the panel. Tapping another row saves the open one,
	 * if any, then opens the tapped row. Watchers are removed before confirmVegetable and before
	 * initData fills the fields, and added back only afterwards. Otherwise, filling the count
	 * would overwrite the stored reduce, gross and package values with defaults.
	 */
	public void changeBackground(int index) {
		if(clickindex == index) {
			vegetablesList.getChildAt(index).setBackgroundColor(getResources().getColor(R.color.white));
			wholesaleWeightInfo.setVisibility(View.GONE);
			numberEdit.removeTextChangedListener(numberTextWatcher);
			skinWeightEdit.removeTextChangedListener(weightTextWatcher);
			grossWeightEdit.removeTextChangedListener(weightTextWatcher);
			reduceWeightEdit.removeTextChangedListener(weightTextWatcher);
			// confirmVegetable reads clickindex, so it must run before clickindex is reset.
			confirmVegetable();
			clickindex = -1;
		} else if(clickindex != index){
			if(clickindex != -1) {
				numberEdit.removeTextChangedListener(numberTextWatcher);
				skinWeightEdit.removeTextChangedListener(weightTextWatcher);
				grossWeightEdit.removeTextChangedListener(weightTextWatcher);
				reduceWeightEdit.removeTextChangedListener(weightTextWatcher);
				confirmVegetable();
			}
			// The view is fetched after confirmVegetable has rebuilt the table, so it is the new
			// row view.
			View view = vegetablesList.getChildAt(index);
			clickindex = index;
			// The loop stops one short of the child count so the footer's background is left
			// alone.
			for(int i = 0; i < vegetablesList.getChildCount() - 1; i++) {
				vegetablesList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
			}
			view.setBackgroundColor(getResources().getColor(R.color.light_grey));
			wholesaleWeightInfo.setVisibility(View.VISIBLE);
			wholesaleVegetable = stockWholesale.getWholesaleVegetables().get(index);
			// setChecked fires the radio listener only when it changes the checked button, and
			// that listener writes the mode onto wholesaleVegetable.
			if(wholesaleVegetable.getMode() == 0) {
				weightRadio.setChecked(true);
			} else {
				numberRadio.setChecked(true);
			}
			if(wholesaleVegetable.getDefaultWeighMoney() == 0) {
				weighMoneyLayout.setVisibility(View.GONE);
			} else {
				weighMoneyLayout.setVisibility(View.VISIBLE);
			}
			if(wholesaleVegetable.getDefaultStallsPackageMoney() == 0
					&& wholesaleVegetable.getDefaultOwnerPackageMoney() == 0) {
				packageMoneyLayout.setVisibility(View.GONE);
			} else {
				packageMoneyLayout.setVisibility(View.VISIBLE);
			}
			// The unit is settled before initData, which chooses kilogram or jin labels and values
			// from it.
			saleWeightMode = UserUtil.getSaleWeightMode(this);
			if(saleWeightMode == 2) {
				saleWeightMode = UserUtil.getStockMode(this);
			}
			initData();
			initUnitData();
			numberEdit.addTextChangedListener(numberTextWatcher);
			skinWeightEdit.addTextChangedListener(weightTextWatcher);
			grossWeightEdit.addTextChangedListener(weightTextWatcher);
			reduceWeightEdit.addTextChangedListener(weightTextWatcher);
		}
	}
	
	/**
	 * Writes the panel back onto wholesaleVegetable in kilograms, puts it at clickindex in the
	 * list and rebuilds the table. A row must be open, so that wholesaleVegetable is non-null and
	 * clickindex is valid. On return, wholesaleVegetable is null.
	 */
	private void confirmVegetable() {
		if(wholesaleVegetable.getMode() == 0) {
			int numbers = 0;
			String numberText = numberEdit.getText().toString();
			if(numberText != null && !numberText.equals("")) {
				numbers = Integer.parseInt(numberText);
			}
			double skinWeight = 0;
			String skinWeightText = skinWeightEdit.getText().toString();
			String grossWeightText = grossWeightEdit.getText().toString();
			String reduceWeightText = reduceWeightEdit.getText().toString();
			if(skinWeightText != null && !skinWeightText.equals("") && !skinWeightText.equals(".")) {
				skinWeight = Double.parseDouble(skinWeightText);
				if(saleWeightMode == 1) {
					skinWeight = ArithUtil.div(skinWeight, 2.0, 2);
				}
			}
			double grossWeight = 0;
			if(grossWeightText != null && !grossWeightText.equals("") && !grossWeightText.equals(".")) {
				grossWeight = Double.parseDouble(grossWeightText);
				if(saleWeightMode == 1) {
					grossWeight = ArithUtil.div(grossWeight, 2.0, 2);
				}
			}
			double reduceWeight = 0;
			if(reduceWeightText != null && !reduceWeightText.equals("") && !reduceWeightText.equals(".")) {
				reduceWeight = Double.parseDouble(reduceWeightText);
				if(saleWeightMode == 1) {
					reduceWeight = ArithUtil.div(reduceWeight, 2.0, 2);
				}
			}
			double netWeight = ArithUtil.sub(grossWeight, ArithUtil.add(skinWeight, reduceWeight, 2), 2);
			double weighMoney = 0;
			String weighMoneyText = weighMoneyEdit.getText().toString();
			double stallsWeighMoney = 0;
			String stallsWeighMoneyText = stallsWeighMoneyEdit.getText().toString();
			double ownerWeighMoney = 0;
			String ownerWeighMoneyText = ownerWeighMoneyEdit.getText().toString();
			if(weighMoneyText != null && !weighMoneyText.equals("") && !weighMoneyText.equals(".")) {
				weighMoney = Double.parseDouble(weighMoneyText);
			}
			if(stallsWeighMoneyText != null && !stallsWeighMoneyText.equals("") && !stallsWeighMoneyText.equals(".")) {
				stallsWeighMoney = Double.parseDouble(stallsWeighMoneyText);
			}
			if(ownerWeighMoneyText != null && !ownerWeighMoneyText.equals("") && !ownerWeighMoneyText.equals(".")) {
				ownerWeighMoney = Double.parseDouble(ownerWeighMoneyText);
			}
			wholesaleVegetable.setNumber(numbers);
			wholesaleVegetable.setSkinWeight(skinWeight);
			wholesaleVegetable.setGrossWeight(grossWeight);
			wholesaleVegetable.setReduceWeight(reduceWeight);
			wholesaleVegetable.setNetWeight(netWeight);
			wholesaleVegetable.setWeighMoney(weighMoney);
			wholesaleVegetable.setStallsPackageMoney(stallsWeighMoney);
			wholesaleVegetable.setOwnerPackageMoney(ownerWeighMoney);
			double money = ArithUtil.mul(netWeight, wholesaleVegetable.getUnitPrice(), 0);
			wholesaleVegetable.setMoney(money);
		} else {
			int numbers = 0;
			String numberText = numberEdit.getText().toString();
			if(numberText != null && !numberText.equals("")) {
				numbers = Integer.parseInt(numberText);
			}
			double standardWeight = 0;
			String standardWeightText = standardWeightEdit.getText().toString();
			if(standardWeightText != null && !standardWeightText.equals("") && !standardWeightText.equals(".")) {
				standardWeight = Double.parseDouble(standardWeightText);
				if(saleWeightMode == 1) {
					standardWeight = ArithUtil.div(standardWeight, 2.0, 2);
				}
			}
			double netWeight = ArithUtil.mul(standardWeight, (double) numbers, 2);
			
			double weighMoney = 0;
			String weighMoneyText = weighMoneyEdit.getText().toString();
			double stallsWeighMoney = 0;
			String stallsWeighMoneyText = stallsWeighMoneyEdit.getText().toString();
			double ownerWeighMoney = 0;
			String ownerWeighMoneyText = ownerWeighMoneyEdit.getText().toString();
			if(weighMoneyText != null && !weighMoneyText.equals("") && !weighMoneyText.equals(".")) {
				weighMoney = Double.parseDouble(weighMoneyText);
			}
			if(stallsWeighMoneyText != null && !stallsWeighMoneyText.equals("") && !stallsWeighMoneyText.equals(".")) {
				stallsWeighMoney = Double.parseDouble(stallsWeighMoneyText);
			}
			if(ownerWeighMoneyText != null && !ownerWeighMoneyText.equals("") && !ownerWeighMoneyText.equals(".")) {
				ownerWeighMoney = Double.parseDouble(ownerWeighMoneyText);
			}
			
			wholesaleVegetable.setNumber(numbers);
			wholesaleVegetable.setStandardWeight(standardWeight);
			wholesaleVegetable.setSkinWeight(0.0);
			// Number mode keeps no skin or reduce weight, and gross equals net, so gross − skin −
			// reduce = net still holds.
			wholesaleVegetable.setGrossWeight(netWeight);
			wholesaleVegetable.setReduceWeight(0.0);
			wholesaleVegetable.setNetWeight(netWeight);
			wholesaleVegetable.setWeighMoney(weighMoney);
			wholesaleVegetable.setStallsPackageMoney(stallsWeighMoney);
			wholesaleVegetable.setOwnerPackageMoney(ownerWeighMoney);
			double money = ArithUtil.mul((double) numbers, wholesaleVegetable.getNumPrice(), 0);
			wholesaleVegetable.setMoney(money);
		}
		// Money is set again here from the price field. Weight mode turns the entry into a
		// per-kilogram price. In stock mode 0 it is divided by 100, unless the unit mode is 1.
		// Otherwise it is divided by 50, or doubled when the unit mode is 1. For example, 150 with
		// stock mode 1 and unit mode 0 gives 3 per kg, so 27 kg costs 81.
		if(wholesaleVegetable.getMode() == 0) {
			double unitPrice = 0;
			String priceText = unitPriceView.getText().toString();
			if(priceText != null && !priceText.equals("") && !priceText.equals(".")) {
				if(UserUtil.getStockMode(this) == 0) {
					unitPrice = ArithUtil.div(Double.parseDouble(priceText), 100.0, 2);
					if(UserUtil.getUnitMode(this) == 1) {
						unitPrice = Double.parseDouble(priceText);
					}
				} else {
					unitPrice = ArithUtil.div(Double.parseDouble(priceText), 50.0, 2);
					if(UserUtil.getUnitMode(this) == 1) {
						unitPrice = ArithUtil.mul(Double.parseDouble(priceText), 2.0, 2);
					}
				}
			}
			wholesaleVegetable.setUnitPrice(unitPrice);
			double money = ArithUtil.mul(wholesaleVegetable.getNetWeight(), unitPrice, 0);
			wholesaleVegetable.setMoney(money);
		} else {
			// Number mode takes the entry as a per-piece price: 12 pieces at 5 give 60.
			double numberPrice = 0;
			String priceText = unitPriceView.getText().toString();
			if(priceText != null && !priceText.equals("") && !priceText.equals(".")) {
				numberPrice = Double.parseDouble(priceText);
			}
			wholesaleVegetable.setNumPrice(numberPrice);
			double money = ArithUtil.mul((double) wholesaleVegetable.getNumber(), numberPrice, 0);
			wholesaleVegetable.setMoney(money);
		}
		// Removing and re-inserting at clickindex keeps the item at the same position in the list.
		stockWholesale.getWholesaleVegetables().remove(clickindex);
		stockWholesale.getWholesaleVegetables().add(clickindex, wholesaleVegetable);
		wholesaleVegetable = null;
		updateVegetableList();
	}
	
	/**
	 * Fills the panel from the stored kilogram values in the unit saleWeightMode selects, doubling
	 * each value for jin. Zero values become empty text so the field shows its hint. Net and
	 * average are always shown, with an average of 0 when the count is zero.
	 */
	private void initData() {
		if(saleWeightMode == 0) {
			numberLabel.setText(wholesaleVegetable.getVegetablesUnit());
			standardWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
			skinWeightUnit.setText(R.string.kg_text);
			grossWeightUnit.setText(R.string.kg_text);
			reduceWeightUnit.setText(R.string.kg_text);
			netWeightUnit.setText(R.string.kg_text);
			if(wholesaleVegetable.getStandardWeight() != 0) {
				standardWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getStandardWeight() + ""));
			} else {
				standardWeightEdit.setText("");
			}
			if(wholesaleVegetable.getSkinWeight() != 0) {
				skinWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getSkinWeight() + ""));
			} else {
				skinWeightEdit.setText("");
			}
			if(wholesaleVegetable.getGrossWeight() != 0) {
				grossWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getGrossWeight() + ""));
			} else {
				grossWeightEdit.setText("");
			}
			if(wholesaleVegetable.getReduceWeight() != 0) {
				reduceWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getReduceWeight() + ""));
			} else {
				reduceWeightEdit.setText("");
			}
			netWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getNetWeight() + ""));
			if(wholesaleVegetable.getNumber() != 0) {
				averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(wholesaleVegetable.getNetWeight(), (double) wholesaleVegetable.getNumber(), 2) + ""));
				averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
			} else {
				averageWeightEdit.setText("0");
				averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
			}
		} else {
			standardWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
			skinWeightUnit.setText(R.string.jin_text);
			grossWeightUnit.setText(R.string.jin_text);
			reduceWeightUnit.setText(R.string.jin_text);
			netWeightUnit.setText(R.string.jin_text);
			if(wholesaleVegetable.getStandardWeight() != 0) {
				standardWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getStandardWeight(), 2.0, 2) + ""));
			} else {
				standardWeightEdit.setText("");
			}
			if(wholesaleVegetable.getSkinWeight() != 0) {
				skinWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getSkinWeight(), 2.0, 2) + ""));
			} else {
				skinWeightEdit.setText("");
			}
			if(wholesaleVegetable.getGrossWeight() != 0) {
				grossWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getGrossWeight(), 2.0, 2) + ""));
			} else {
				grossWeightEdit.setText("");
			}
			if(wholesaleVegetable.getReduceWeight() != 0) {
				reduceWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getReduceWeight(), 2.0, 2) + ""));
			} else {
				reduceWeightEdit.setText("");
			}
			netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getNetWeight(), 2.0, 2) + ""));
			if(wholesaleVegetable.getNumber() != 0) {
				averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(ArithUtil.mul(wholesaleVegetable.getNetWeight(), 2.0, 2), (double) wholesaleVegetable.getNumber(), 2) + ""));
				averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
			} else {
				averageWeightEdit.setText("0");
				averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
			}
		}
		if(wholesaleVegetable.getNumber() != 0) {
			numberEdit.setText(wholesaleVegetable.getNumber() + "");
		} else {
			numberEdit.setText("");
		}
		if(wholesaleVegetable.getWeighMoney() != 0) {
			weighMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getWeighMoney() + ""));
		} else {
			weighMoneyEdit.setText("");
		}
		if(wholesaleVegetable.getStallsPackageMoney() != 0) {
			stallsWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getStallsPackageMoney() + ""));
		} else {
			stallsWeighMoneyEdit.setText("");
		}
		if(wholesaleVegetable.getOwnerPackageMoney() != 0) {
			ownerWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getOwnerPackageMoney() + ""));
		} else {
			ownerWeighMoneyEdit.setText("");
		}
	}
	
	/**
	 * Reverses the price conversion in confirmVegetable, so reopening a row shows the price as it
	 * was entered. A stored 3 per kg shows as 300 with stock and unit mode 0. It shows as 150 with
	 * stock mode 1 and unit mode 0, and as 1.5 with stock mode 1 and unit mode 1.
	 */
	private void initUnitData() {
		if(wholesaleVegetable.getMode() == 0) {
			if(UserUtil.getStockMode(this) == 0) {
				if(UserUtil.getUnitMode(this) == 0) {
					unitPriceView.setHint(R.string.wholesale_unit_price_info_label_kg);
					if(wholesaleVegetable.getUnitPrice() != 0) {
						unitPriceView.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getUnitPrice(), 100.0, 0) + ""));
					} else {
						unitPriceView.setText("");
					}
				} else {
					unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_kg);
					if(wholesaleVegetable.getUnitPrice() != 0) {
						unitPriceView.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getUnitPrice() + ""));
					} else {
						unitPriceView.setText("");
					}
				}
			} else {
				if(UserUtil.getUnitMode(this) == 0) {
					unitPriceView.setHint(R.string.wholesale_unit_price_info_label_jin);
					if(wholesaleVegetable.getUnitPrice() != 0) {
						unitPriceView.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getUnitPrice(), 50.0, 2) + ""));
					} else {
						unitPriceView.setText("");
					}
				} else {
					unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_jin);
					if(wholesaleVegetable.getUnitPrice() != 0) {
						unitPriceView.setText(ArithUtil.subZeroAndDot(ArithUtil.div(wholesaleVegetable.getUnitPrice(), 2.0, 2) + ""));
					} else {
						unitPriceView.setText("");
					}
				}
			}
		} else {
			unitPriceView.setHint(String.format(getResources().getString(R.string.money_unit), wholesaleVegetable.getVegetablesUnit()));
			if(wholesaleVegetable.getNumPrice() != 0) {
				unitPriceView.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getNumPrice() + ""));
			} else {
				unitPriceView.setText("");
			}
		}
	}
	
	/**
	 * Both child screens are started with request code 0, so only the result code tells them
	 * apart. Result code 1 carries more vegetables to append, and 3 carries a CollectionInfo.
	 * Other result codes change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 1) {
			SerializableWVMap serializableWVMap = (SerializableWVMap) data
					.getSerializableExtra("vegetables");
			Map<Long, WholesaleVegetables> map = serializableWVMap.getMap();
			if(stockWholesale.getWholesaleVegetables() == null) {
				List<WholesaleVegetables> vegetables = new java.util.ArrayList<WholesaleVegetables>();
				stockWholesale.setWholesaleVegetables(vegetables);
			}
			Collection<WholesaleVegetables> values = map.values();
			Iterator<WholesaleVegetables> vegetablesIterable = values.iterator();
			while(vegetablesIterable.hasNext()){
				WholesaleVegetables vegetables = vegetablesIterable.next();
				stockWholesale.getWholesaleVegetables().add(vegetables);
			}
			updateVegetableList();
		} else if(resultCode == 3) {
			CollectionInfo collectionInfo = (CollectionInfo) data.getSerializableExtra("collectionInfoBase");
			List<CollectionInfo> collectionInfos = new ArrayList<CollectionInfo>();
			collectionInfos.add(collectionInfo);
			stockWholesale.setCollectionInfos(collectionInfos);
			// The order is printed in the configured mode, where 1 calls Request.printCloud and 2
			// calls printBluetooth. The screen then closes either way.
			if(CloudBaseInfo.getPrintMode(this) == 1) {
				try {
					Request.printCloud(this, stockWholesale, 0);
				} catch (InterruptedException e) {
				}
			} else if(CloudBaseInfo.getPrintMode(this) == 2){
				printBluetooth(stockWholesale);
			}
			finish();
		}
	}
	
	/**
	 * Final submission with state 1. Unlike save and reserve, it rejects an empty order and checks
	 * each row: weight rows need a positive net weight and a non-zero unit price; number rows need
	 * a non-zero count and piece price. The first failing row's name is shown, and nothing is
	 * sent.
	 */
	private void confirm() {
		if(choiceCustomer == null) {
			showToast(R.string.wholesale_add_customer_not);
			return;
		}
		if(stockWholesale.getWholesaleVegetables() == null ||
				stockWholesale.getWholesaleVegetables().size() == 0) {
			showToast(R.string.wholesale_add_vegetables_not);
			return;
		}
		for(int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
			WholesaleVegetables wholesaleVegetables = stockWholesale.getWholesaleVegetables().get(i);
			if(wholesaleVegetables.getMode() == 0) {
				if(wholesaleVegetables.getNetWeight() <= 0) {
					showToast(String.format(getText(R.string.wholesale_add_vegetables_weight_err).toString(), wholesaleVegetables.getVegetablesName()));
					return;
				}
				if(wholesaleVegetables.getUnitPrice() == 0) {
					showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(), wholesaleVegetables.getVegetablesName()));
					return;
				}
			} else {
				if(wholesaleVegetables.getNumber() == 0) {
					showToast(String.format(getText(R.string.wholesale_add_vegetables_number_err).toString(), wholesaleVegetables.getVegetablesName()));
					return;
				}
				if(wholesaleVegetables.getNumPrice() == 0) {
					showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(), wholesaleVegetables.getVegetablesName()));
					return;
				}
			}
		}
		stockWholesale.setStallsCustomerId(choiceCustomer.getId());
		stockWholesale.setCarNum(wholesaleCarNumEdit.getText().toString());
		// State 1 is what makes initSubmitSuccessful offer payment. The weight mode sent is the
		// stock mode, not saleWeightMode.
		stockWholesale.setState(1);
		stockWholesale.setWeightMode(UserUtil.getStockMode(this));
		stockWholesale.setRemarks("");
		HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		Gson gson = new Gson();
		httpTask.execute(UrlUtil.STOCK_WHOLESALE_ADD_URL, gson.toJson(stockWholesale));
	}
	
	/**
	 * Sends the order with state 0 without checking its rows. A missing list is replaced by an
	 * empty one, so it serializes as an empty array.
	 */
	private void save() {
		if(choiceCustomer == null) {
			showToast(R.string.wholesale_add_customer_not);
			return;
		}
		if(stockWholesale.getWholesaleVegetables() == null) {
			List<WholesaleVegetables> vegetables = new java.util.ArrayList<WholesaleVegetables>();
			stockWholesale.setWholesaleVegetables(vegetables);
		}
		stockWholesale.setStallsCustomerId(choiceCustomer.getId());
		stockWholesale.setCarNum(wholesaleCarNumEdit.getText().toString());
		stockWholesale.setState(0);
		stockWholesale.setWeightMode(UserUtil.getStockMode(this));
		stockWholesale.setRemarks("");
		HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		Gson gson = new Gson();
		httpTask.execute(UrlUtil.STOCK_WHOLESALE_ADD_URL, gson.toJson(stockWholesale));
	}
	
	/**
	 * Same as save, but with state 2. After a successful submit, both save and reserve simply
	 * close the screen.
	 */
	private void reserve() {
		if(choiceCustomer == null) {
			showToast(R.string.wholesale_add_customer_not);
			return;
		}
		if(stockWholesale.getWholesaleVegetables() == null) {
			List<WholesaleVegetables> vegetables = new java.util.ArrayList<WholesaleVegetables>();
			stockWholesale.setWholesaleVegetables(vegetables);
		}
		stockWholesale.setStallsCustomerId(choiceCustomer.getId());
		stockWholesale.setCarNum(wholesaleCarNumEdit.getText().toString());
		stockWholesale.setState(2);
		stockWholesale.setWeightMode(UserUtil.getStockMode(this));
		stockWholesale.setRemarks("");
		HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
		httpTask.setTaskHandler(this);
		httpTask.setClientToken(UserUtil.getToken(this));
		httpTask.setClientRole("simple");
		Gson gson = new Gson();
		httpTask.execute(UrlUtil.STOCK_WHOLESALE_ADD_URL, gson.toJson(stockWholesale));
	}
	
	/**
	 * The three submit buttons share one gate. No customer shows a toast, and sign 1 is refused
	 * with the blacklist error. Sign 2 with a negative remaining quota asks for confirmation
	 * first, and any other customer submits at once. For example, 1000 − 800 − 300 = −100 triggers
	 * the prompt.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finish();
			break;
		case R.id.customer_bn:
			choiceCustomer();
			break;
		case R.id.add_vegetables:
			Intent intent = new Intent();
			intent.setClass(this, ChoiceWholesaleVegetablessActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.confirm_vegetables_bn:
			// Closes the editor the same way as tapping the open row. It expects a row to be open,
			// since clickindex indexes the table and confirmVegetable needs wholesaleVegetable.
			vegetablesList.getChildAt(clickindex).setBackgroundColor(getResources().getColor(R.color.white));
			wholesaleWeightInfo.setVisibility(View.GONE);
			numberEdit.removeTextChangedListener(numberTextWatcher);
			skinWeightEdit.removeTextChangedListener(weightTextWatcher);
			grossWeightEdit.removeTextChangedListener(weightTextWatcher);
			reduceWeightEdit.removeTextChangedListener(weightTextWatcher);
			confirmVegetable();
			clickindex = -1;
			break;
		case R.id.confirm_bn:
			if(choiceCustomer == null) {
				showToast(R.string.wholesale_add_customer_not);
				return;
			} else {
				if(choiceCustomer.getSign() == 2) {
					Double quota = ArithUtil.sub(choiceCustomer.getQuota(), stockWholesale.getMoney(), 2);
					quota = ArithUtil.sub(quota, choiceCustomer.getMoney(), 2);
					if(quota < 0) {
						CustomDialog.Builder builder = new CustomDialog.Builder(this);
						builder.setTitle(R.string.prompt);
						builder.setMessage(R.string.wholesale_quota_prompt);
						builder.setPositiveButton(R.string.confirm);
						builder.setNegativeButton(R.string.cancel);
						builder.setButtonClickListener(new OnListener() {

							@Override
							public void confirm(CustomDialog customDialog) {
								WholesaleAddActivity.this.confirm();
								customDialog.dismiss();
							}

							@Override
							public void cancel(CustomDialog customDialog) {
								customDialog.dismiss();
							}
						});
						CustomDialog customDialog = builder.create();
						customDialog.show();
					} else {
						confirm();
					}
				} else if(choiceCustomer.getSign() == 1) {
					showToast(R.string.wholesale_sign_blacklist_err);
				} else {
					confirm();
				}
			}
			break;
		case R.id.save_bn:
			if(choiceCustomer == null) {
				showToast(R.string.wholesale_add_customer_not);
				return;
			} else {
				if(choiceCustomer.getSign() == 2) {
					Double quota = ArithUtil.sub(choiceCustomer.getQuota(), stockWholesale.getMoney(), 2);
					quota = ArithUtil.sub(quota, choiceCustomer.getMoney(), 2);
					if(quota < 0) {
						CustomDialog.Builder builder = new CustomDialog.Builder(this);
						builder.setTitle(R.string.prompt);
						builder.setMessage(R.string.wholesale_quota_prompt);
						builder.setPositiveButton(R.string.confirm);
						builder.setNegativeButton(R.string.cancel);
						builder.setButtonClickListener(new OnListener() {

							@Override
							public void confirm(CustomDialog customDialog) {
								save();
								customDialog.dismiss();
							}

							@Override
							public void cancel(CustomDialog customDialog) {
								customDialog.dismiss();
							}
						});
						CustomDialog customDialog = builder.create();
						customDialog.show();
					} else {
						save();
					}
				} else if(choiceCustomer.getSign() == 1) {
					showToast(R.string.wholesale_sign_blacklist_err);
				} else {
					save();
				}
			}
			break;
		case R.id.reserve_bn:
			if(choiceCustomer == null) {
				showToast(R.string.wholesale_add_customer_not);
				return;
			} else {
				if(choiceCustomer.getSign() == 2) {
					Double quota = ArithUtil.sub(choiceCustomer.getQuota(), stockWholesale.getMoney(), 2);
					quota = ArithUtil.sub(quota, choiceCustomer.getMoney(), 2);
					if(quota < 0) {
						CustomDialog.Builder builder = new CustomDialog.Builder(this);
						builder.setTitle(R.string.prompt);
						builder.setMessage(R.string.wholesale_quota_prompt);
						builder.setPositiveButton(R.string.confirm);
						builder.setNegativeButton(R.string.cancel);
						builder.setButtonClickListener(new OnListener() {

							@Override
							public void confirm(CustomDialog customDialog) {
								reserve();
								customDialog.dismiss();
							}

							@Override
							public void cancel(CustomDialog customDialog) {
								customDialog.dismiss();
							}
						});
						CustomDialog customDialog = builder.create();
						customDialog.show();
					} else {
						reserve();
					}
				} else if(choiceCustomer.getSign() == 1) {
					showToast(R.string.wholesale_sign_blacklist_err);
				} else {
					reserve();
				}
			}
			break;
		// Toggles the panel between kilograms and jin. Values are read in the old unit, converted
		// to kilograms, then rewritten in the new unit; for example, 30 kg gross becomes 60 jin.
		// Zero fields are left as typed. saleWeightMode changes before the rewrite, so
		// weightTextWatcher, if attached, parses each new text in the new unit.
		case R.id.gross_weight_unit:
			double skinWeight = 0;
			String skinWeightText = skinWeightEdit.getText().toString();
			String grossWeightText = grossWeightEdit.getText().toString();
			String reduceWeightText = reduceWeightEdit.getText().toString();
			if(skinWeightText != null && !skinWeightText.equals("") && !skinWeightText.equals(".")) {
				skinWeight = Double.parseDouble(skinWeightText);
				if(saleWeightMode == 1) {
					skinWeight = ArithUtil.div(skinWeight, 2.0, 2);
				}
			}
			double grossWeight = 0;
			if(grossWeightText != null && !grossWeightText.equals("") && !grossWeightText.equals(".")) {
				grossWeight = Double.parseDouble(grossWeightText);
				if(saleWeightMode == 1) {
					grossWeight = ArithUtil.div(grossWeight, 2.0, 2);
				}
			}
			double reduceWeight = 0;
			if(reduceWeightText != null && !reduceWeightText.equals("") && !reduceWeightText.equals(".")) {
				reduceWeight = Double.parseDouble(reduceWeightText);
				if(saleWeightMode == 1) {
					reduceWeight = ArithUtil.div(reduceWeight, 2.0, 2);
				}
			}
			if(saleWeightMode == 0) {
				saleWeightMode = 1;
				skinWeightUnit.setText(R.string.jin_text);
				grossWeightUnit.setText(R.string.jin_text);
				reduceWeightUnit.setText(R.string.jin_text);
				netWeightUnit.setText(R.string.jin_text);
				if(skinWeight > 0) {
					skinWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(skinWeight, 2.0, 2)+ ""));
				}
				if(grossWeight > 0) {
					grossWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(grossWeight, 2.0, 2)+ ""));
				}
				if(reduceWeight > 0) {
					reduceWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(reduceWeight, 2.0, 2)+ ""));
				}
			} else if(saleWeightMode == 1){
				saleWeightMode = 0;
				skinWeightUnit.setText(R.string.kg_text);
				grossWeightUnit.setText(R.string.kg_text);
				reduceWeightUnit.setText(R.string.kg_text);
				netWeightUnit.setText(R.string.kg_text);
				if(skinWeight > 0) {
					skinWeightEdit.setText(ArithUtil.subZeroAndDot(skinWeight+ ""));
				}
				if(grossWeight > 0) {
					grossWeightEdit.setText(ArithUtil.subZeroAndDot(grossWeight+ ""));
				}
				if(reduceWeight > 0) {
					reduceWeightEdit.setText(ArithUtil.subZeroAndDot(reduceWeight+ ""));
				}
			}
			break;
		}
	}

	/**
	 * Undoes the receiver registration and the service binding made in onCreate.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		if(connService != null) {
			unbindService(connService);
		}
		super.onDestroy();
	}

	/**
	 * Shows a loading dialog for each kind of request. Every success and failure path below hides
	 * it again.
	 */
	@Override
	public void taskStart(int tag) {
		switch (tag) {
		case LOADIN_CUSTOMER:
			showLoadingDialog(R.string.loading);
			break;
		case SUBMIT:
			showLoadingDialog(R.string.submit_loading);
			break;
		}
	}

	@Override
	public void taskSuccessful(String result, int tag) {
		switch (tag) {
		case LOADIN_CUSTOMER:
			initLoadingCustomerSuccessful(result);
			break;
		case SUBMIT:
			initSubmitSuccessful(result);
			break;
		}
	}

	/**
	 * Both failures hide the loading dialog and show a network error, and nothing is retried.
	 */
	@Override
	public void taskFailed(int tag) {
		switch (tag) {
		case LOADIN_CUSTOMER:
			showToast(R.string.net_err);
			hideLoadingDialog();
			break;
		case SUBMIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		}
	}
	
	/**
	 * Code 200 replaces stallsCustomers with the server list and, if no customer is chosen yet,
	 * picks the first one of type 1. An open picker is refreshed so a reload shows at once. Code
	 * 201 sends the user to log in again, and other codes only hide the loading dialog.
	 */
	private void initLoadingCustomerSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if(code == 200) {//成功
			JsonArray arr = jsonObject.get("data").getAsJsonArray();
			Gson gson = new Gson();
			stallsCustomers = gson.fromJson(arr, new TypeToken<List<StallsCustomer>>(){}.getType());
			if(choiceCustomer == null) {
				for(int i = 0; i < stallsCustomers.size(); i++) {
					if(stallsCustomers.get(i).getType() == 1) {
						choiceCustomer = stallsCustomers.get(i);
						customerEdit.setText(choiceCustomer.getNickName());
						break;
					}
				}
			}
			if(customerDialog.isShowing()) {
				choiceCustomer();
			}
		} else if (code == 201){//201登陆过期
			restartLogin();
		}
	}
	
	/**
	 * On code 200 the local vegetable table is updated and STOCK_WHOLESALE_UPDATE is broadcast.
	 * Saved and reserved orders then close. A confirmed order is filled with the server's id,
	 * time, document number and customer details, and the user is asked whether to collect payment
	 * now.
	 */
	private void initSubmitSuccessful(String result) {
		hideLoadingDialog();
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if(code == 200) {//成功
			saveOftenSqliteVegetable();
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
			sendBroadcast(intent);
			if(stockWholesale.getState() == 1) {
				JsonObject data = jsonObject.get("data").getAsJsonObject();
				JsonObject customerObject = data.get("stallsCustomer").getAsJsonObject();
				Gson gson = new Gson();
				StallsCustomer customer = gson.fromJson(customerObject, StallsCustomer.class);
				if(customer.getType() == 1) {
					customer.setPhone("");
					customer.setAddressInfo("");
					customer.setAddressName("");
				}
				stockWholesale.setStallsCustomerType(choiceCustomer.getType());
				stockWholesale.setStallsCustomerName(customer.getNickName());
				stockWholesale.setStallsCustomerPhone(customer.getPhone());
				stockWholesale.setStallsCustomerAddressInfo(customer.getAddressInfo());
				stockWholesale.setStallsCustomerAddressName(customer.getAddressName());
				stockWholesale.setTime(data.get("time").getAsString());
				stockWholesale.setId(data.get("stockWholesaleId").getAsLong());
				stockWholesale.setDocumentNumber(data.get("documentNumber").getAsString());
				stockWholesale.setStallsCustomerMoney(customer.getMoney());
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.prompt);
				builder.setMessage(R.string.now_payment_txt);
				builder.setPositiveButton(R.string.confirm);
				builder.setNegativeButton(R.string.cancel);
				// Confirm opens CashCollectionActivity with the new id, and its result is handled
				// in onActivityResult. Cancel prints right away and closes.
				builder.setButtonClickListener(new OnListener() {
					
					@Override
					public void confirm(CustomDialog customDialog) {
						Intent intent = new Intent();
						intent.putExtra("stockWholesaleId", stockWholesale.getId());
						intent.putExtra("stallsCustomerName", stockWholesale.getStallsCustomerName());
						intent.putExtra("documentNumber", stockWholesale.getDocumentNumber());
						intent.setClass(WholesaleAddActivity.this, CashCollectionActivity.class);
						startActivityForResult(intent, 0);
						customDialog.dismiss();
					}
					
					@Override
					public void cancel(CustomDialog customDialog) {
						// An interrupted cloud print calls finish early, and the finish below runs
						// either way.
						if(CloudBaseInfo.getPrintMode(WholesaleAddActivity.this) == 1) {
							try {
								Request.printCloud(WholesaleAddActivity.this, stockWholesale, 0);
							} catch (InterruptedException e) {
								finish();
							}
						} else if(CloudBaseInfo.getPrintMode(WholesaleAddActivity.this) == 2){
							printBluetooth(stockWholesale);
						}
						customDialog.dismiss();
						finish();
					}
				});
				CustomDialog customDialog = builder.create();
				customDialog.setTag(1, this);
				customDialog.show();
				// When the reply has an access token, openId holds a JSON array of objects, each
				// with an openId field. One template message is sent per entry through
				// WXPromitUtil, and a failed send is logged without stopping the rest. An empty
				// openId sends nothing.
				if(data.has("accessToken")) {
					String accessToken = data.get("accessToken").getAsString();
					String openId = data.get("openId").getAsString();
					JsonArray openIdList = new JsonArray();
					if(openId != null && !openId.equals("")) {
						openIdList = new JsonParser().parse(openId).getAsJsonArray();
					}
					WXPromitUtil.WholesaleWXPromit wxPromit = new WXPromitUtil.WholesaleWXPromit(this, stockWholesale);
					for(int i = 0; i < openIdList.size(); i++) {
						openId = openIdList.get(i).getAsJsonObject().get("openId").getAsString();
						try {
							WXPromitUtil.sendWholesaleTemplateMessage(wxPromit ,accessToken, openId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				finish();
			}
		} else if(code == 202) {//202训车单已完成
			showToast(R.string.is_have_finish_train);
		} else if (code == 201){//201登陆过期
			restartLogin();
		} else if (code == 211){
			showToast(R.string.data_err);
		}
	}
	
	/**
	 * Keeps a local table of vegetable IDs with timestamps. Records that fail either
	 * TimeUtil.isMiddleWeek check against the first stall's settle time are deleted first. Then
	 * each vegetable in this order that is not yet stored is inserted with the current time.
	 */
	private void saveOftenSqliteVegetable() {
		SQLiteUtil sqliteUtil = new SQLiteUtil(this);
		List<StockVegetableSqliteModel> stallsVegetables = sqliteUtil.getAllStockVegetables(sqliteUtil);
		if(stallsVegetables != null && stallsVegetables.size() > 0) {
			for(int i = 0; i < stallsVegetables.size(); i++) {
				StockVegetableSqliteModel model = stallsVegetables.get(i);
				if(!TimeUtil.isMiddleWeek(model.getTimeVal(), 7, 0, UserUtil.getBossUser(this).getStalls().get(0).getSettleTime())) {
					sqliteUtil.deleteStockVegetable(sqliteUtil, model.getTimeVal());
				} else if(!TimeUtil.isMiddleWeek(model.getTimeVal(), 7, 1, UserUtil.getBossUser(this).getStalls().get(0).getSettleTime())) {
					sqliteUtil.deleteStockVegetable(sqliteUtil, model.getTimeVal());
				}
			}
		}
		// The table is read again after pruning and after every insert, so a vegetable that
		// appears twice in the order is inserted once.
		stallsVegetables = sqliteUtil.getAllStockVegetables(sqliteUtil);
		for(int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
			WholesaleVegetables vegetables = stockWholesale.getWholesaleVegetables().get(i);
			boolean flag = false;
			if(stallsVegetables != null && stallsVegetables.size() > 0) {
				for(int j = 0; j < stallsVegetables.size(); j++) {
					if(vegetables.getVegetablesId() == stallsVegetables.get(j).getVegetableIdVal()) {
						flag = true;
					}
				}
			}
			if(!flag) {
				StockVegetableSqliteModel model = new StockVegetableSqliteModel();
				model.setVegetableIdVal(vegetables.getVegetablesId());
				model.setTimeVal(TimeUtil.getNowTime());
				sqliteUtil.insertStockVegetable(sqliteUtil, model);
				stallsVegetables = sqliteUtil.getAllStockVegetables(sqliteUtil);
			}
		}
		sqliteUtil.closeDatabase(sqliteUtil);
	}
	
	/**
	 * Starting the service as well as binding to it keeps it running apart from this activity's
	 * binding, which onDestroy releases.
	 */
	public void startConnectionService() {
		startService(); 
		connectionService();
	}
	
	private void startService() {
		startService(new Intent(this, GpPrintService.class));
	}
	
	private void connectionService() {
		connService = new PrinterServiceConnection();
		Intent intent = new Intent();
		// The action string is paired with this app's package because Android requires service
		// intents used for binding to be explicit.
		intent.setAction("com.gprinter.aidl.GpPrintService"); 
		intent.setPackage(getPackageName());
		/*** 绑定服务 **/
		bindService(intent, connService, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Tracks the bound print service; mGpService is null before connection and after a disconnect.
	 */
	private class PrinterServiceConnection implements ServiceConnection {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mGpService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mGpService = GpService.Stub.asInterface(service);
		}

	}
	
	/**
	 * Prints only when Bluetooth is on, a printer address is saved and that device is bonded. A
	 * missing address or an unbonded device shows a toast. A device that is still bonding gets
	 * neither a toast nor a print.
	 */
	private void printBluetooth(StockWholesale order) {
		if (BluetoothUtil.isopenbluetooth()) {
			boolean isbonded = false;
			String print = BluetoothUtil.getPrint(this);
			if(print != null && !print.equals("")) {
				// getRemoteDevice builds a device object from the saved address without
				// connecting, and getBondState then reports whether pairing exists.
				deviceConnection = BluetoothUtil.bluetoothAdapter.getRemoteDevice(print);
				int connecttype = deviceConnection.getBondState();//BluetoothDevice.BOND_BONDED已绑定,其它状态没绑定
				if(connecttype == BluetoothDevice.BOND_BONDED){
					isbonded = true;
				} else if(connecttype == BluetoothDevice.BOND_NONE){
					showToast(R.string.open_bond);
				}
			} else {
				showToast(R.string.setting_print); 
			}
			
			if (isbonded) {// 已绑定状态
				Print print2 = new Print(this, order);
				BluetoothUtil.connect(this, deviceConnection, mGpService, print2, 1);
			}
		} else {
			showToast(R.string.open_bluetooth);
		}
	}
}
