/*
 * Runs the screen for building a wholesale order: pick a customer, tick stock batches in a
 * filtered grid, enter count, weights and price for each line, then submit the order as final or
 * as saved, optionally collect payment and print. onCreate starts HTTP requests for customers,
 * existing orders, vegetable types and sellable stock. taskSuccessful routes each reply by its
 * request code to a parser that fills the spinners, the selection grid or the order list. The
 * draft lives in stockWholesale: it is created when a customer is chosen, grows when ticked
 * batches in choiceWVMap are confirmed, is edited one line at a time under clickindex, and is set
 * back to null by submitSuccessAfter or a long press on the customer row. A local SQLite table of
 * recently sold vegetables orders the grid, and a bound GpPrintService backs Bluetooth printing.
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
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.ralvivia.salefood.simple.adapter.OwnerSpinnerAdapter;
import com.ralvivia.salefood.simple.adapter.TypeSpinnerAdapter;
import com.ralvivia.salefood.simple.model.CollectionInfo;
import com.ralvivia.salefood.simple.model.Print;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.model.VegetablesType;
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
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomDialog.OnListener;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog.DialogListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener and the HttpTaskHandler for every request it starts, so
 * replies are told apart only by the request codes below.
 */
public class WholesaleAddSimpleActivity extends BaseActivity implements OnClickListener, HttpTaskHandler {

	private TypeSpinnerAdapter adapter;
	private Spinner typeSpinner;
	private Spinner ownerSpinner;
	private OwnerSpinnerAdapter ownerAdapter;
	private EditText trainText;
	private EditText nameText;
	private TableLayout vegetablesList;
	private TextView totalInfo;
	private static final int SUBMIT = 0, INIT_CUSTOMER = 1, INIT_VEGETABLES = 2, INIT_VEGETABLE_TYPE = 3, FIND_SELL_TRAIN_ALL_STOCK_WHOLESALE = 4; // 区分Http的Task,请求意图
	private View addWholesaleLayout;
	private TextView customerEdit;
	private LinearLayout wholesalesLayout, wholesaleVegetablesLayout;
	private ScrollView wholesalesScrollview;
	private List<StallsCustomer> stallsCustomers;
	/**
	 * Customer the draft is for. It can be set before any draft exists, because
	 * initCustomerSuccessful preselects the first customer of type 1.
	 */
	private StallsCustomer choiceCustomer;
	private CustomListDialog customerDialog;
	/**
	 * Draft order being built; null means there is no draft. add_bn, confirm_bn, save_bn,
	 * finishBack and saved-order taps all branch on this.
	 */
	private StockWholesale stockWholesale;
	private View selectVegetablesLayout, editVegetablesLayout;
	private GridLayout vegetablesLayout;
	private TextView vegetableNameText;
	private EditText numberEdit, unitPriceView, skinWeightEdit, grossWeightEdit;
	private RadioGroup radioGroup;
	private RadioButton weightRadio, numberRadio;
	/**
	 * Index in the draft's line list of the line open in the editor, or -1 when none is open.
	 * changeBackground sets it; submitVegetables and closeVegetableEdit reset it.
	 */
	private int clickindex;
	/**
	 * Sellable stock behind the selection grid, rebuilt by oftenSqliteVegetable so recently sold
	 * vegetables come first. It stays null until the first stock reply, and the spinner listeners
	 * skip redrawing while it is null.
	 */
	private List<TrainVegetables> trainVegetables;
	/**
	 * Lines ticked in the grid but not yet added to the draft, keyed by stock batch id so a second
	 * tap can remove them. Insertion order is kept, so lines join the draft in the order they were
	 * ticked.
	 */
	private Map<Long, WholesaleVegetables> choiceWVMap = new LinkedHashMap<Long, WholesaleVegetables>();
	/**
	 * 0 means all owners and -1 all types, matching the ids of the first entries that initOwners
	 * and initVegetableTypeSuccessful put into the spinners.
	 */
	private long currOwnerId = 0, currTypeId = -1;
	private View grossWeightLayout, skinWeightLayout;
	/**
	 * Draft line open in the editor. It is the same object as the list element, so the radio
	 * listener's mode changes reach the draft directly. It is null between edits.
	 */
	private WholesaleVegetables wholesaleVegetable;
	/**
	 * Stock mode, read once in onCreate. When it is 1, typed and shown weights are twice the
	 * stored value and prices are rescaled to match; see confirmVegetable and initUnitData.
	 */
	private int weightMode = 0;
	/**
	 * Orders returned by the server for the lower list, drawn by updateTrainOrders.
	 */
	private List<StockWholesale> sellTrainVegetables;
	private TextView quotaText;
	/**
	 * mGpService stays null until onServiceConnected runs, and printBluetooth passes it to
	 * BluetoothUtil.connect whatever its state.
	 */
	public PrinterServiceConnection connService = null;
	public GpService mGpService = null;
	private Handler handler = new Handler();

	/**
	 * Scrolls the outer scroll view so the bottom of the content is in view. It is posted through
	 * handler rather than run inline, so it runs on a later turn of the main loop, after the rows
	 * have been added.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			wholesalesScrollview.scrollTo(0, (wholesalesLayout.getMeasuredHeight() - wholesalesScrollview.getHeight()));
		}
	};

	/**
	 * Attached to the count field only while a line is open in the editor (see changeBackground).
	 * It reads the open line's mode and standard weight, so wholesaleVegetable must be non-null
	 * whenever this watcher is attached.
	 */
	private TextWatcher numberTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			int numberF = 0;

			// A blank field or a lone dot counts as 0.
			if (s.toString() != null && !s.toString().trim().equals("") && !s.toString().trim().equals(".")) {
				numberF = Integer.parseInt(s.toString());
			}

			if (wholesaleVegetable.getMode() == 0) {
				if (weightMode == 0) {
					if (UserUtil.getWholesaleWeight(WholesaleAddSimpleActivity.this) == 1) {
						ArithUtil.mul(wholesaleVegetable.getStandardWeight(), numberF, 2);
					}
				} else {
					if (UserUtil.getWholesaleWeight(WholesaleAddSimpleActivity.this) == 1) {
						ArithUtil.mul(ArithUtil.mul(wholesaleVegetable.getStandardWeight(), numberF, 2), 2, 2);
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Shared by the gross and skin fields. On each change it re-reads all three fields and applies
	 * the same halving as confirmVegetable when weightMode is 1.
	 */
	private TextWatcher weightTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String gross = grossWeightEdit.getText().toString();
			String skin = skinWeightEdit.getText().toString();
			String numberS = numberEdit.getText().toString();
			double skinD = 0, grossD = 0;
			int numberF = 0;

			if (numberS != null && !numberS.equals("")) {
				numberF = Integer.parseInt(numberS);
			}

			if (skin != null && !skin.equals("") && !skin.equals(".")) {
				skinD = Double.parseDouble(skin);

				if (weightMode == 1) {
					skinD = ArithUtil.div(skinD, 2, 2);
				}
			}

			if (gross != null && !gross.equals("") && !gross.equals(".")) {
				grossD = Double.parseDouble(gross);

				if (weightMode == 1) {
					grossD = ArithUtil.div(grossD, 2, 2);
				}
			}

			ArithUtil.sub(grossD, skinD, 2);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Every view field and the receiver are set before the HTTP requests start, because their
	 * replies and broadcasts write into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wholesale_add_simple);
		// Starting and binding the print service here lets the binding complete while the order is
		// being built.
		startConnectionService();
		this.clickindex = -1;
		this.weightMode = UserUtil.getStockMode(this);

		((TextView) findViewById(R.id.title_text)).setText(R.string.wholesale_add_title);

		findViewById(R.id.back_bn).setOnClickListener(this);

		Button threeBn = (Button) findViewById(R.id.right_bn_three);

		threeBn.setText(R.string.stock_wholesale_select);

		threeBn.setOnClickListener(this);

		typeSpinner = (Spinner) findViewById(R.id.vegetables_type);

		// A type choice updates currTypeId and redraws the grid. The null check skips the redraw
		// until stock has loaded, since the type list can arrive first.
		typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				VegetablesType vegetablesType = (VegetablesType) adapter.getItem(position);

				currTypeId = vegetablesType.getId();

				if (trainVegetables != null) {
					updateTrainVegetables(currOwnerId);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		ownerSpinner = (Spinner) findViewById(R.id.vegetables_owner);

		// Same pattern as the type spinner; currOwnerId also goes to every other
		// updateTrainVegetables call.
		ownerSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				StallsOwner stallsOwner = (StallsOwner) ownerAdapter.getItem(position);
				currOwnerId = stallsOwner.getId();

				if (trainVegetables != null) {
					updateTrainVegetables(currOwnerId);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		trainText = (EditText) findViewById(R.id.train_text);

		// Both search fields redraw the grid on every keystroke, matching by substring against the
		// train number and the vegetable name.
		trainText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateTrainVegetables(currOwnerId);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		nameText = (EditText) findViewById(R.id.name_text);
		nameText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				updateTrainVegetables(currOwnerId);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		vegetablesList = (TableLayout) findViewById(R.id.vegetables_list);

		totalInfo = (TextView) findViewById(R.id.total_info);

		addWholesaleLayout = findViewById(R.id.add_wholesale_layout);

		View customerLayout = findViewById(R.id.customer_layout);
		customerLayout.setOnClickListener(this);
		// A long press discards the draft without asking: its rows are removed, the editor closes
		// and stockWholesale returns to null.
		customerLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				if (wholesaleVegetablesLayout.getChildCount() > 0) {
					wholesaleVegetablesLayout.removeAllViews();
				}

				addWholesaleLayout.setVisibility(View.GONE);
				closeVegetableEdit();
				stockWholesale = null;

				return true;
			}
		});

		customerEdit = ((TextView) findViewById(R.id.stalls_customer_edit));

		quotaText = ((TextView) findViewById(R.id.stalls_customer_quota));

		wholesaleVegetablesLayout = ((LinearLayout) findViewById(R.id.wholesale_vegetables_layout));

		wholesalesScrollview = ((ScrollView) findViewById(R.id.wholesales_scrollview));

		wholesalesLayout = ((LinearLayout) findViewById(R.id.wholesales_layout));

		findViewById(R.id.add_bn).setOnClickListener(this);

		findViewById(R.id.confirm_bn).setOnClickListener(this);

		findViewById(R.id.save_bn).setOnClickListener(this);

		selectVegetablesLayout = findViewById(R.id.select_vegetables_layout);

		vegetablesLayout = ((GridLayout) findViewById(R.id.vegetables_layout));

		findViewById(R.id.select_vegetables_confirm_bn).setOnClickListener(this);

		editVegetablesLayout = findViewById(R.id.edit_vegetables_layout);

		vegetableNameText = ((TextView) findViewById(R.id.vegetable_name));

		radioGroup = ((RadioGroup) findViewById(R.id.radio_group));

		weightRadio = (RadioButton) findViewById(R.id.weight_model);

		numberRadio = (RadioButton) findViewById(R.id.number_model);

		numberEdit = (EditText) findViewById(R.id.number);

		grossWeightLayout = findViewById(R.id.gross_weight_layout);
		grossWeightEdit = ((EditText) findViewById(R.id.gross_weight));

		skinWeightLayout = findViewById(R.id.skin_weight_layout);
		skinWeightEdit = (EditText) findViewById(R.id.skin_weight);

		unitPriceView = (EditText) findViewById(R.id.price);

		findViewById(R.id.confirm_vegetables_edit_bn).setOnClickListener(this);

		// Listens for customer, stock and order updates, including the order update this screen
		// broadcasts after its own submit. It is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
		intentFilter.addAction(BroadcastUtil.STOCK_WHOLESALE_VEGETABLE);
		intentFilter.addAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);

		registerReceiver(myReceiver, intentFilter);

		// The dialog is built first because initCustomerSuccessful checks whether it is showing.
		initCustomerDialog();

		initCustomer();

		initTrainOrder();

		initVegetableType();

		initVegetables();

		initVegetableEditView();
	}

	/**
	 * Loads sellable stock. The reply goes to vegetableSuccessful, which also builds the owner
	 * spinner from it.
	 */
	private void initVegetables() {
		HttpTask task = new HttpTask(this, INIT_VEGETABLES);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_SELL_STOCK_INFO_URL);
	}

	/**
	 * The reply goes to initVegetableTypeSuccessful, which fills the type spinner.
	 */
	private void initVegetableType() {
		HttpTask task = new HttpTask(this, INIT_VEGETABLE_TYPE);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.VEGETABLES_CLASSES_URL);
	}

	/**
	 * Also rerun when a STALLS_CUSTOMER_UPDATE broadcast arrives, so the chooser picks up changed
	 * customers.
	 */
	private  void initCustomer() {
		HttpTask task = new HttpTask(this, INIT_CUSTOMER);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_STALLS_CUSTOMER_URL);
	}

	private void initCustomerDialog() {
		customerDialog = new CustomListDialog(this);
		customerDialog.setRightShow();
		customerDialog.setRightText(R.string.add_stalls_customer);
		customerDialog.searchHint(R.string.search_stalls_customer);

		customerDialog.setDialogListener(new DialogListener() {

			@Override
			public void searchChange(CustomListDialog customListDialog, String searchKey) {
				List<StallsCustomer> sCustomers = new ArrayList<StallsCustomer>();

				for (int i = 0; i < stallsCustomers.size(); i++) {
					if (stallsCustomers.get(i).getNickName().contains(searchKey)) {
						sCustomers.add(stallsCustomers.get(i));
					}
				}

				ChoiceCustomerAdapter adapter = new ChoiceCustomerAdapter(WholesaleAddSimpleActivity.this, sCustomers);

				customListDialog.setAdapter(adapter);
			}

			@Override
			public void onRightClick(CustomListDialog customListDialog) {
				Intent intent = new Intent();
				intent.setClass(WholesaleAddSimpleActivity.this, CustomerAddActivity.class);
				intent.putExtra("name", customListDialog.searchText());
				startActivity(intent);
			}

			@Override
			public void onItemClick(CustomListDialog customListDialog, Object object) {
				StallsCustomer customer = (StallsCustomer) object;
				if(customer.getSign() == 1) {
					showToast(R.string.wholesale_sign_blacklist_err);
					return ;
				}
				
				if (stockWholesale == null) {
					stockWholesale = new StockWholesale();
				}

				addWholesaleLayout.setVisibility(View.VISIBLE);

				choiceCustomer = customer;
				customerEdit.setText(choiceCustomer.getNickName());
				updateQuota();
				selectVegetablesLayout.setVisibility(View.VISIBLE);
				editVegetablesLayout.setVisibility(View.GONE);
				customListDialog.dismiss();
			}
		});
	}
	
	/**
	 * For sign 2 customers it shows remaining credit: quota minus this draft's money minus the
	 * customer's existing money. Quota 1000, draft 300 and money 500 show 200. Other customers get
	 * an empty label. stockWholesale must be non-null here.
	 */
	private void updateQuota() {
		if (choiceCustomer != null) {
			if (choiceCustomer.getSign() == 2) {
				double quota = ArithUtil.sub(choiceCustomer.getQuota(), stockWholesale.getMoney(), 2);
				double quotaMoney = ArithUtil.sub(quota, choiceCustomer.getMoney(), 2);
				quotaText.setText(String.format(getText(R.string.wholesale_sign_quota).toString(), ArithUtil.subZeroAndDot(quotaMoney+"")));
			}else {
				quotaText.setText("");
			}
		}
	}

	/**
	 * Opens or refreshes the customer dialog using its current search text. Before customers have
	 * loaded it shows an empty list, and initCustomerSuccessful calls this again when the list
	 * arrives while the dialog is open.
	 */
	private void choiceCustomer() {
		if (stallsCustomers == null) {
			stallsCustomers = new ArrayList<StallsCustomer>();
		}

		String searchKey = customerDialog.searchText();

		List<StallsCustomer> sCustomers = new ArrayList<StallsCustomer>();

		for (int i = 0; i < stallsCustomers.size(); i++) {
			if (stallsCustomers.get(i).getNickName().contains(searchKey)) {
				sCustomers.add(stallsCustomers.get(i));
			}
		}

		ChoiceCustomerAdapter adapter = new ChoiceCustomerAdapter(WholesaleAddSimpleActivity.this, sCustomers);

		customerDialog.setAdapter(adapter);

		if (!customerDialog.isShowing()) {
			customerDialog.show();
		}
	}

	/**
	 * Loads the orders for the lower list; the reply goes to initStockWholesaleSuccess. It is also
	 * rerun after every STOCK_WHOLESALE_UPDATE broadcast.
	 */
	private void initTrainOrder() {
		HttpTask task = new HttpTask(this, FIND_SELL_TRAIN_ALL_STOCK_WHOLESALE);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.FIND_SELL_TRAIN_ALL_SIMPLE_STOCK_WHOLESALE_URL);
	}

	/**
	 * The radio buttons switch the open line between mode 0, weighed with gross and skin inputs
	 * shown, and mode 1, counted with those inputs hidden. The listener writes the mode into
	 * wholesaleVegetable, so a line must be open before a button is checked.
	 */
	private void initVegetableEditView() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				if (id == R.id.weight_model) {
					// 选中称重时显示毛重和皮重
					wholesaleVegetable.setMode(0);
					grossWeightLayout.setVisibility(View.VISIBLE);
					skinWeightLayout.setVisibility(View.VISIBLE);
					numberEdit.setHint(wholesaleVegetable.getVegetablesUnit());

					// Hints follow weightMode and the unit mode from UserUtil, the same two
					// settings that pick the price scale in confirmVegetable.
					if (weightMode == 0) {
						grossWeightEdit.setHint(R.string.kg_text);
						skinWeightEdit.setHint(R.string.kg_text);

						if (UserUtil.getUnitMode(WholesaleAddSimpleActivity.this) == 0) {
							unitPriceView.setHint(R.string.wholesale_unit_price_info_label_kg);
						} else {
							unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_kg);
						}
					} else {
						if (UserUtil.getUnitMode(WholesaleAddSimpleActivity.this) == 0) {
							unitPriceView.setHint(R.string.wholesale_unit_price_info_label_jin);
						} else {
							unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_jin);
						}

					}
				} else if (id == R.id.number_model) {
					// 选择计数时候
					wholesaleVegetable.setMode(1);
					grossWeightLayout.setVisibility(View.GONE);
					skinWeightLayout.setVisibility(View.GONE);
					numberEdit.setHint(wholesaleVegetable.getVegetablesUnit());
					unitPriceView.setHint(String.format(getResources().getString(R.string.money_unit),
							wholesaleVegetable.getVegetablesUnit()));
				}
			}
		});

		// Each radio button gets its own Drawable, sized to 25 dp square, so the two buttons don't
		// share one instance.
		Drawable drawable = getResources().getDrawable(R.drawable.radio);
		drawable.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
		Drawable drawableRight = getResources().getDrawable(R.drawable.radio);
		drawableRight.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));

		weightRadio.setCompoundDrawables(drawable, null, null, null);
		numberRadio.setCompoundDrawables(drawableRight, null, null, null);
	}

	/**
	 * Releases what onCreate set up: the broadcast receiver and the print service binding.
	 */
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(myReceiver);
		if (connService != null) {
			this.unbindService(connService);
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bn:
			finishBack();
			break;
		// The customer row always opens the chooser, so the customer of an existing draft can be
		// changed.
		case R.id.customer_layout:
			choiceCustomer();
			break;
		// A new order can't be started while a draft exists.
		case R.id.add_bn:
			if (stockWholesale == null) {
				choiceCustomer();
			} else {
				showToast(R.string.wholesale_no_submit_prompt);
			}
			break;
		case R.id.right_bn_three:
			Intent it = new Intent();
            it.setClass(this, StockWholesaleListActivity.class);
            startActivity(it);
			break;
		
		// Both buttons need a draft. confirmBnClick submits the order as final, while saveBnClick
		// keeps it as saved.
		case R.id.confirm_bn:
			if (stockWholesale == null) {
				showToast(R.string.wholesale_no_prompt);
			} else {
				confirmBnClick();
			}
			break;
		case R.id.save_bn:
			if (stockWholesale == null) {
				showToast(R.string.wholesale_no_prompt);
			} else {
				saveBnClick();
			}
			break;
		// Moves the ticked lines into the draft, creating the line list on first use, then clears
		// the ticks, redraws the grid and the draft rows, and scrolls to the bottom.
		case R.id.select_vegetables_confirm_bn:
			selectVegetablesLayout.setVisibility(View.GONE);
			if (stockWholesale.getWholesaleVegetables() == null) {
				List<WholesaleVegetables> wholesaleVegetableList = new ArrayList<WholesaleVegetables>();
				stockWholesale.setWholesaleVegetables(wholesaleVegetableList);
			}
			// Ticked lines are appended as they are, without merging into existing ones. Ticking
			// the same batch in two rounds gives two lines.
			for (WholesaleVegetables wholesaleVegetables : choiceWVMap.values()) {
				stockWholesale.getWholesaleVegetables().add(wholesaleVegetables);
			}

			choiceWVMap.clear();
			updateTrainVegetables(currOwnerId);
			updateVegetableList();
			handler.post(runnable);
			break;

		// Commits the open line first, then hides the keyboard from whichever view has focus.
		case R.id.confirm_vegetables_edit_bn:
			submitVegetables();

			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			View focusView = getCurrentFocus();
			if (focusView != null) {
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finishBack();
	}
	
	/**
	 * With a draft present, leaving asks for confirmation. Nothing on this path stores the draft,
	 * so it is lost on confirm.
	 */
	private void finishBack() {
		if (stockWholesale != null) {
			final CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.prompt);
			builder.setMessage(R.string.back_prompt);
			builder.setPositiveButton(R.string.confirm);
			builder.setNegativeButton(R.string.cancel);
			builder.setButtonClickListener(new OnListener() {

				@Override
				public void confirm(CustomDialog dialog) {
					finish();
					dialog.dismiss();
				}

				@Override
				public void cancel(CustomDialog dialog) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			finish();
		}
	}

	// 当点击下一步时候触发
	private void confirmBnClick() {
		// For sign 2, the credit check uses the same formula as updateQuota. A negative remainder
		// only warns, and confirming the dialog still submits. Sign 1 is blocked, and any other
		// sign submits at once.
		if (choiceCustomer == null) {
			showToast(R.string.wholesale_add_customer_not);
		} else {
			if (choiceCustomer.getSign() == 2) {
				double quota = ArithUtil.sub(choiceCustomer.getQuota(), stockWholesale.getMoney(), 2);
				double quotaMoney = ArithUtil.sub(quota, choiceCustomer.getMoney(), 2);
				if (quotaMoney < 0) {
					final CustomDialog.Builder builder = new CustomDialog.Builder(this);
					builder.setTitle(R.string.prompt);
					builder.setMessage(R.string.wholesale_quota_prompt);
					builder.setPositiveButton(R.string.confirm);
					builder.setNegativeButton(R.string.cancel);
					builder.setButtonClickListener(new OnListener() {

						@Override
						public void confirm(CustomDialog dialog) {
							WholesaleAddSimpleActivity.this.confirm();
							dialog.dismiss();
						}

						@Override
						public void cancel(CustomDialog dialog) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					confirm();
				}
			} else if (choiceCustomer.getSign() == 1) {
				showToast(R.string.wholesale_sign_blacklist_err);
			} else {
				confirm();
			}
		}
	}

	// 当点击保存时候触发
	private void saveBnClick() {
		// Same customer checks as confirmBnClick, but leads to save(), which keeps the order in
		// state 0 and skips the per-line checks.
		if (choiceCustomer == null) {
			showToast(R.string.wholesale_add_customer_not);
		} else {
			if (choiceCustomer.getSign() == 2) {
				double quota = ArithUtil.sub(choiceCustomer.getQuota(), stockWholesale.getMoney(), 2);
				double quotaMoney = ArithUtil.sub(quota, choiceCustomer.getMoney(), 2);
				if (quotaMoney < 0) {
					final CustomDialog.Builder builder = new CustomDialog.Builder(this);
					builder.setTitle(R.string.prompt);
					builder.setMessage(R.string.wholesale_quota_prompt);
					builder.setPositiveButton(R.string.confirm);
					builder.setNegativeButton(R.string.cancel);
					builder.setButtonClickListener(new OnListener() {

						@Override
						public void confirm(CustomDialog dialog) {
							save();
							dialog.dismiss();
						}

						@Override
						public void cancel(CustomDialog dialog) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					save();
				}
			} else if (choiceCustomer.getSign() == 1) {
				showToast(R.string.wholesale_sign_blacklist_err);
			} else {
				save();
			}
		}
	}

	/**
	 * Every line must be filled in. A weighed line needs a positive net weight and a nonzero unit
	 * price; a counted line needs a nonzero count and price. The first failing line stops the
	 * submit and names the vegetable in the toast.
	 */
	private void confirm() {
		if (stockWholesale.getWholesaleVegetables() == null || stockWholesale.getWholesaleVegetables().size() == 0) {
			showToast(R.string.wholesale_add_vegetables_not);
		} else {
			for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
				WholesaleVegetables wholesaleVegetables = stockWholesale.getWholesaleVegetables().get(i);

				if (wholesaleVegetables.getMode() == 0) {
					if (wholesaleVegetables.getNetWeight() <= 0) {
						showToast(String.format(getText(R.string.wholesale_add_vegetables_weight_err).toString(),
								wholesaleVegetables.getVegetablesName()));
						return;
					}
					if (wholesaleVegetables.getUnitPrice() == 0) {
						showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(),
								wholesaleVegetables.getVegetablesName()));
						return;
					}
				} else {
					if (wholesaleVegetables.getNumber() == 0) {
						showToast(String.format(getText(R.string.wholesale_add_vegetables_number_err).toString(),
								wholesaleVegetables.getVegetablesName()));
						return;
					}
					if (wholesaleVegetables.getNumPrice() == 0) {
						showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(),
								wholesaleVegetables.getVegetablesName()));
						return;
					}
				}
			}

			// State 1 marks the order final. submitSuccessful branches on it to offer payment and
			// printing.
			stockWholesale.setStallsCustomerId(choiceCustomer.getId());
			stockWholesale.setStallsCustomerName(choiceCustomer.getNickName());
			stockWholesale.setCarNum("");
			stockWholesale.setState(1);
			stockWholesale.setWesay(1);
			stockWholesale.setRemarks("");
			stockWholesale.setWeightMode(weightMode);

			// The whole draft is sent as JSON; submitSuccessful handles the reply.
			HttpTask task = new HttpTask(this, SUBMIT, 1);
			task.setTaskHandler(this);
			task.setClientToken(UserUtil.getToken(this));
			task.setClientRole("simple");
			task.execute(UrlUtil.STOCK_WHOLESALE_ADD_URL, new Gson().toJson(stockWholesale));
		}

	}

	/**
	 * State 0 keeps the order as saved. Saved orders show shaded in the lower list and can be
	 * reopened from there.
	 */
	private void save() {
		stockWholesale.setStallsCustomerId(choiceCustomer.getId());
		stockWholesale.setStallsCustomerName(choiceCustomer.getNickName());
		stockWholesale.setCarNum("");
		stockWholesale.setState(0);
		stockWholesale.setWesay(1);
		stockWholesale.setRemarks("");
		stockWholesale.setWeightMode(weightMode);

		HttpTask task = new HttpTask(this, SUBMIT, 1);
		task.setTaskHandler(this);
		task.setClientToken(UserUtil.getToken(this));
		task.setClientRole("simple");
		task.execute(UrlUtil.STOCK_WHOLESALE_ADD_URL, new Gson().toJson(stockWholesale));
	}

	/**
	 * Rebuilds the draft's rows from scratch, then refreshes the totals and the quota label. Row
	 * listeners capture the list index, so every add or remove must be followed by this call to
	 * keep the indices in step.
	 */
	private void updateVegetableList() {
		wholesaleVegetablesLayout.removeAllViews();
		LayoutInflater inflater = this.getLayoutInflater();
		if (stockWholesale.getWholesaleVegetables() != null && stockWholesale.getWholesaleVegetables().size() > 0) {
			List<WholesaleVegetables> wholesaleVegetablesList = stockWholesale.getWholesaleVegetables();

			for (int i = 0; i < wholesaleVegetablesList.size(); i++) {
				final WholesaleVegetables wholesaleVegetables = wholesaleVegetablesList.get(i);
				final int index = i;
				View view = inflater.inflate(R.layout.item_train_customer_order_vegetable, null);
				TextView vegetableNameText = (TextView) view.findViewById(R.id.vegetable_name);
				TextView numbersWeightPrice = (TextView) view.findViewById(R.id.numbers_weight_price);
				TextView moneyText = (TextView) view.findViewById(R.id.money);

				vegetableNameText.setText(wholesaleVegetables.getVegetablesName());

				double money = 0.0d;

				// In weightMode 1 the stored weight is doubled and the unit price halved for
				// display, so their product is unchanged. A stored 18 and 3 show as 36 and 1.5,
				// and both give 54.
				if (wholesaleVegetables.getMode() == 0) {
					if (weightMode == 0) {
						numbersWeightPrice.setText(wholesaleVegetables.getNumber() + wholesaleVegetables.getVegetablesUnit()
								+ "/" + ArithUtil.subZeroAndDot(wholesaleVegetables.getNetWeight() + "")
								+ getText(R.string.kg_text).toString() + "/"
								+ ArithUtil.subZeroAndDot(wholesaleVegetables.getUnitPrice() + ""));
					} else {
						numbersWeightPrice.setText(wholesaleVegetables.getNumber() + wholesaleVegetables.getVegetablesUnit()
								+ "/"
								+ ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(wholesaleVegetables.getNetWeight()), Double.valueOf(2.0), 2) + "")
								+ getText(R.string.jin_text).toString()
								+ "/"
								+ ArithUtil.subZeroAndDot(ArithUtil.div(Double.valueOf(wholesaleVegetables.getUnitPrice()), Double.valueOf(2.0), 2) + ""));
					}

					// Money is recomputed here only for display; totalUpdate sums the money stored
					// on each line by confirmVegetable.
					money = ArithUtil.mul(wholesaleVegetables.getNetWeight(), wholesaleVegetables.getUnitPrice(), 0);
				} else {
					numbersWeightPrice.setText(wholesaleVegetables.getNumber() + wholesaleVegetables.getVegetablesUnit()
							+ "//" + ArithUtil.subZeroAndDot(wholesaleVegetables.getNumPrice() + ""));

					money = ArithUtil.mul((double) wholesaleVegetables.getNumber(), wholesaleVegetables.getNumPrice(), 0);
				}

				moneyText.setText(ArithUtil.subZeroAndDot(money + ""));

				// Tapping the name reopens the selection grid to add more lines, and tapping the
				// figures opens this line in the editor. A long press on any of the three cells
				// asks to delete it.
				vegetableNameText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectVegetablesLayout.setVisibility(View.VISIBLE);
						editVegetablesLayout.setVisibility(View.GONE);
					}
				});

				numbersWeightPrice.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						WholesaleAddSimpleActivity.this.vegetableNameText.setText(wholesaleVegetables.getVegetablesName());
						changeBackground(index);
					}
				});

				vegetableNameText.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						delectVegetable(index);
						return true;
					}
				});

				numbersWeightPrice.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						delectVegetable(index);
						return true;
					}
				});

				moneyText.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						delectVegetable(index);
						return true;
					}
				});

				wholesaleVegetablesLayout.addView(view);
				// Called once per row, but each call re-sums the whole list, so the totals are
				// right once the loop ends.
				totalUpdate();
			}
		}
		updateQuota();
	}

	/**
	 * Sums count, net weight and stored money over all draft lines into the draft's own totals,
	 * which updateQuota and the credit checks read.
	 */
	private void totalUpdate() {
		double weight = 0.0d;
		double money = 0.0d;

		int number = 0;
		// Only called from inside updateVegetableList's row loop, where the line list is known to
		// be non-empty.
		if (stockWholesale != null && stockWholesale.getWholesaleVegetables().size() > 0) {
			for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
				number += stockWholesale.getWholesaleVegetables().get(i).getNumber();
				weight = ArithUtil.add(weight, stockWholesale.getWholesaleVegetables().get(i).getNetWeight(), 2);
				money = ArithUtil.add(money, stockWholesale.getWholesaleVegetables().get(i).getMoney(), 0);
			}
		}

		this.stockWholesale.setNumber(number);
		this.stockWholesale.setMoney(money);
		// The summed net weights are already in kilograms in every stock mode.
		this.stockWholesale.setWeight(weight);
	}

	/**
	 * On confirm it first commits any open edit, which writes that line back at its index and
	 * resets clickindex. Only then is the row removed, so the editor can't keep pointing at a
	 * shifted position.
	 */
	private void delectVegetable(final int index) {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.simple_delete_vegetable_prompt);
		builder.setPositiveButton(R.string.confirm);
		builder.setNegativeButton(R.string.cancel);
		builder.setButtonClickListener(new OnListener() {

			@Override
			public void confirm(CustomDialog dialog) {
				submitVegetables();
				stockWholesale.getWholesaleVegetables().remove(index);
				updateVegetableList();
				dialog.dismiss();
			}

			@Override
			public void cancel(CustomDialog dialog) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 在这里按钮的点击事件
	 */
	public void changeBackground(int index) {
		// Tapping the open line commits and closes it. Tapping another line commits the open one,
		// if any, and then loads the new one.
		if (clickindex == index) {
			View view = wholesaleVegetablesLayout.getChildAt(index);

			selectVegetablesLayout.setVisibility(View.GONE);
			editVegetablesLayout.setVisibility(View.GONE);

			// The watchers come off before committing, so nothing reacts while confirmVegetable
			// reads the fields.
			numberEdit.removeTextChangedListener(numberTextWatcher);

			grossWeightEdit.removeTextChangedListener(weightTextWatcher);
			skinWeightEdit.removeTextChangedListener(weightTextWatcher);

			confirmVegetable();

			clickindex = -1;
		} else if (clickindex != index) {
			if (clickindex != -1) {
				numberEdit.removeTextChangedListener(numberTextWatcher);

				grossWeightEdit.removeTextChangedListener(weightTextWatcher);
				skinWeightEdit.removeTextChangedListener(weightTextWatcher);

				confirmVegetable();
			}

			View view = wholesaleVegetablesLayout.getChildAt(index);

			clickindex = index;
			selectVegetablesLayout.setVisibility(View.GONE);
			editVegetablesLayout.setVisibility(View.VISIBLE);
			// Must be set before a radio button is checked, because the radio listener writes the
			// mode into this object.
			wholesaleVegetable = stockWholesale.getWholesaleVegetables().get(index);

			if (wholesaleVegetable.getMode() == 0) {
				weightRadio.setChecked(true);
			} else {
				numberRadio.setChecked(true);
			}

			initData();
			initUnitData();

			// The watchers go on after initData and initUnitData fill the fields, so the prefill
			// itself doesn't trigger them.
			numberEdit.addTextChangedListener(numberTextWatcher);
			grossWeightEdit.addTextChangedListener(weightTextWatcher);
			skinWeightEdit.addTextChangedListener(weightTextWatcher);
		}
	}

	/**
	 * Reads the editor fields into the open line, converting units, and recalculates its money. A
	 * blank or lone-dot field counts as 0. wholesaleVegetable and clickindex must refer to the
	 * same draft line.
	 */
	private void confirmVegetable() {
		double money = 0;

		if (wholesaleVegetable.getMode() == 0) {
			String numberDate = numberEdit.getText().toString();

			int number = 0;

			if (numberDate != null && !numberDate.equals("")) {
				number = Integer.parseInt(numberDate);
			}

			String grossDate = grossWeightEdit.getText().toString();
			String skinDate = skinWeightEdit.getText().toString();

			double gross = 0, skin = 0;

			if (skinDate != null && !skinDate.equals("") && !skinDate.equals(".")) {
				skin = Double.parseDouble(skinDate);

				// In weightMode 1 typed weights are halved before storing: gross 40 and skin 4
				// store 20 and 2, giving net 18.
				if (weightMode == 1) {
					skin = ArithUtil.div(skin, 2, 2);
				}
			}

			if (grossDate != null && !grossDate.equals("") && !grossDate.equals(".")) {
				gross = Double.parseDouble(grossDate);

				if (weightMode == 1) {
					gross = ArithUtil.div(gross, 2, 2);
				}
			}

			double weight = ArithUtil.sub(gross, skin, 2);

			wholesaleVegetable.setNumber(number);
			wholesaleVegetable.setSkinWeight(skin);
			wholesaleVegetable.setGrossWeight(gross);
			wholesaleVegetable.setNetWeight(weight);

			// Provisional money using the old unit price; it is overwritten below once the new
			// price is read.
			money = ArithUtil.mul(weight, wholesaleVegetable.getUnitPrice(), 0);

			wholesaleVegetable.setMoney(money);
		} else {
			String numberDate = numberEdit.getText().toString();

			int number = 0;

			if (numberDate != null && !numberDate.equals("")) {
				number = Integer.parseInt(numberDate);
			}

			wholesaleVegetable.setNumber(number);

			money = ArithUtil.mul((double) number, wholesaleVegetable.getNumPrice(), 0);

			wholesaleVegetable.setMoney(money);
		}

		// Price scaling inverts initUnitData. weightMode 0 divides by 100, or keeps the value as
		// typed in unit mode 1. weightMode 1 divides by 50, or doubles in unit mode 1. Typing 150
		// in weightMode 1 and unit mode 0 stores 3, and net 18 then gives money 54.
		if (wholesaleVegetable.getMode() == 0) {
			String priceDate = unitPriceView.getText().toString();

			double price = 0;

			if (priceDate != null && !priceDate.equals("") && !priceDate.equals(".")) {
				if (weightMode == 0) {
					price = ArithUtil.div(Double.parseDouble(priceDate), 100, 2);

					if (UserUtil.getUnitMode(this) == 1) {
						price = Double.parseDouble(priceDate);
					}
				} else {
					price = ArithUtil.div(Double.parseDouble(priceDate), 50, 2);

					if (UserUtil.getUnitMode(this) == 1) {
						price = ArithUtil.mul(Double.parseDouble(priceDate), 2, 2);
					}
				}
			}

			wholesaleVegetable.setUnitPrice(price);

			double weight = wholesaleVegetable.getNetWeight();

			money = ArithUtil.mul(weight, price, 0);

			wholesaleVegetable.setMoney(money);
		} else {
			String priceDate = unitPriceView.getText().toString();

			double price = 0;

			if (priceDate != null && !priceDate.equals("") && !priceDate.equals(".")) {
				price = Double.parseDouble(priceDate);
			}

			wholesaleVegetable.setNumPrice(price);

			int number = wholesaleVegetable.getNumber();

			money = ArithUtil.mul((double) number, price, 0);

			wholesaleVegetable.setMoney(money);
		}

		// Writes the edited object back at the same index to keep line order, then clears the open
		// line and redraws.
		stockWholesale.getWholesaleVegetables().remove(clickindex);
		stockWholesale.getWholesaleVegetables().add(clickindex, wholesaleVegetable);

		wholesaleVegetable = null;

		updateVegetableList();
	}

	/**
	 * Commits and closes the open line if there is one; with clickindex at -1 it does nothing.
	 */
	private void submitVegetables() {
		if (clickindex != -1) {
			selectVegetablesLayout.setVisibility(View.GONE);
			editVegetablesLayout.setVisibility(View.GONE);

			numberEdit.removeTextChangedListener(numberTextWatcher);
			skinWeightEdit.removeTextChangedListener(weightTextWatcher);
			grossWeightEdit.removeTextChangedListener(weightTextWatcher);

			confirmVegetable();

			clickindex = -1;
		}
	}

	/**
	 * Prefills the editor from the open line. Zero values show as empty so the hints stay visible.
	 * In weightMode 1 stored weights are doubled, the inverse of the halving in confirmVegetable.
	 */
	private void initData() {
		if (weightMode == 0) {

			if (wholesaleVegetable.getSkinWeight() != 0d) {
				skinWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getSkinWeight() + ""));
			} else {
				skinWeightEdit.setText("");
			}

			if (wholesaleVegetable.getGrossWeight() != 0d) {
				grossWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getGrossWeight() + ""));
			} else {
				grossWeightEdit.setText("");
			}
		} else {
			if (wholesaleVegetable.getSkinWeight() != 0d) {
				skinWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(wholesaleVegetable.getSkinWeight()), Double.valueOf(2.0), 2) + ""));
			} else {
				skinWeightEdit.setText("");
			}

			if (wholesaleVegetable.getGrossWeight() != 0d) {
				grossWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(wholesaleVegetable.getGrossWeight()), Double.valueOf(2.0), 2) + ""));
			} else {
				grossWeightEdit.setText("");
			}
		}

		if (wholesaleVegetable.getNumber() != 0) {
			numberEdit.setText(wholesaleVegetable.getNumber() + "");
		} else {
			numberEdit.setText("");
		}
	}

	/**
	 * Sets the price hint and shows the stored unit price at the entry scale. A stored 3 shows as
	 * 300 and 3 for weightMode 0 in unit modes 0 and 1, and as 150 and 1.5 for weightMode 1, so
	 * re-saving unchanged fields keeps the same price.
	 */
	private void initUnitData() {
		if (wholesaleVegetable.getMode() == 0) {
			if (weightMode == 0) {
				if (UserUtil.getUnitMode(this) == 0) {
					unitPriceView.setHint(R.string.wholesale_unit_price_info_label_kg);

					if (wholesaleVegetable.getUnitPrice() != 0d) {
						unitPriceView.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(wholesaleVegetable.getUnitPrice()), Double.valueOf(100.0), 0)
								+ ""));
					} else {
						unitPriceView.setText("");
					}
				} else {
					unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_kg);
					if (wholesaleVegetable.getUnitPrice() != 0d) {
						unitPriceView.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getUnitPrice() + ""));
					} else {
						unitPriceView.setText("");
					}
				}
			} else {
				if (UserUtil.getUnitMode(this) == 0) {
					unitPriceView.setHint(R.string.wholesale_unit_price_info_label_jin);
					if (wholesaleVegetable.getUnitPrice() != 0d) {
						unitPriceView.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(wholesaleVegetable.getUnitPrice()), Double.valueOf(50.0), 0)
								+ ""));
					} else {
						unitPriceView.setText("");
					}
				} else {
					unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_jin);
					if (wholesaleVegetable.getUnitPrice() != 0d) {
						unitPriceView.setText(ArithUtil.subZeroAndDot(ArithUtil.div(Double.valueOf(wholesaleVegetable.getUnitPrice()), Double.valueOf(2.0), 2)
								+ ""));
					} else {
						unitPriceView.setText("");
					}
				}
			}
		} else {
			// Counted lines store numPrice as typed, with no scaling either way.
			unitPriceView.setHint(String.format(getResources().getString(R.string.money_unit),
					wholesaleVegetable.getVegetablesUnit()));

			if (wholesaleVegetable.getNumPrice() != 0d) {
				unitPriceView.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getNumPrice() + ""));
			} else {
				unitPriceView.setText("");
			}
		}
	}

	/**
	 * Draws each server order with its lines and sums count, weight and money over all of them
	 * into the footer. Count includes every line, but weight only weighed lines. Each order uses
	 * its own weight mode for display, not the screen's.
	 */
	private void updateTrainOrders() {
		vegetablesList.removeAllViews();

		LayoutInflater inflater = this.getLayoutInflater();

		double weight = 0;
		int number = 0;
		double money = 0;

		if (sellTrainVegetables != null) {
			if (sellTrainVegetables.size() > 0) {
				for (int i = 0; i < sellTrainVegetables.size(); i++) {
					// This local shadows the stockWholesale field, which is why the click listener
					// below names the field through the outer instance.
					final StockWholesale stockWholesale = sellTrainVegetables.get(i);
					View view = inflater.inflate(R.layout.item_train_customer_order, null);
					TextView customerText = ((TextView) view.findViewById(R.id.customer));

					customerText.setText(stockWholesale.getStallsCustomerName());

					LinearLayout orderVegetablesInfoLayout = ((LinearLayout) view
							.findViewById(R.id.order_vegetables_info_layout));

					orderVegetablesInfoLayout.removeAllViews();

					List<WholesaleVegetables> wholesaleVegetableList = stockWholesale.getWholesaleVegetables();

					if (wholesaleVegetableList != null) {
						for (int v = 0; v < wholesaleVegetableList.size(); v++) {
							WholesaleVegetables wholesaleVegetables = wholesaleVegetableList.get(v);

							View view2 = inflater.inflate(R.layout.item_train_customer_order_vegetable, null);

							TextView vegetableNameText = (TextView) view2.findViewById(R.id.vegetable_name);
							TextView numbersWeightPrice = (TextView) view2.findViewById(R.id.numbers_weight_price);
							TextView moneyText = (TextView) view2.findViewById(R.id.money);

							vegetableNameText.setText(wholesaleVegetables.getVegetablesName());

							double money2 = 0.0d;
							
							if (wholesaleVegetables.getMode() == 0) {
								number += wholesaleVegetables.getNumber();

								weight = ArithUtil.add(weight, wholesaleVegetables.getNetWeight(), 2);

								if (stockWholesale.getWeightMode() == 0) {
									numbersWeightPrice.setText(wholesaleVegetables.getNumber()
											+ wholesaleVegetables.getVegetablesUnit()
											+ "/"
											+ ArithUtil.subZeroAndDot(wholesaleVegetables.getNetWeight() + "")
											+ getText(R.string.kg_text).toString() + "/"
											+ ArithUtil.subZeroAndDot(wholesaleVegetables.getUnitPrice() + ""));
								} else {
									numbersWeightPrice.setText(wholesaleVegetables.getNumber()
											+ wholesaleVegetables.getVegetablesUnit()
											+ "/"
											+ ArithUtil.subZeroAndDot(ArithUtil.mul(Double.valueOf(wholesaleVegetables.getNetWeight()), Double.valueOf(2.0), 2)
													+ "")
											+ getText(R.string.jin_text).toString()
											+ "/"
											+ ArithUtil.subZeroAndDot(ArithUtil.div(Double.valueOf(wholesaleVegetables.getUnitPrice()), Double.valueOf(2.0), 2)
													+ ""));
								}

								money2 = ArithUtil.mul(wholesaleVegetables.getNetWeight(), wholesaleVegetables.getUnitPrice(), 0);
							} else {
								number += wholesaleVegetables.getNumber();

								numbersWeightPrice.setText(wholesaleVegetables.getNumber()
										+ wholesaleVegetables.getVegetablesUnit()
										+ "//"
										+ ArithUtil.subZeroAndDot(wholesaleVegetables.getNumPrice() + ""));

								money2 = ArithUtil.mul((double) wholesaleVegetables.getNumber(),wholesaleVegetables.getNumPrice(),0);
							}

							money = ArithUtil.add(money, money2, 0);

							moneyText.setText(ArithUtil.subZeroAndDot(money2 + ""));

							orderVegetablesInfoLayout.addView(view2);
						}
					}

					// Only saved orders (state 0) are highlighted and reopenable, and a tap opens
					// them only while no draft is in progress.
					if (stockWholesale.getState() == 0) {
						view.setBackgroundColor(getResources().getColor(R.color.simple_save));
						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (WholesaleAddSimpleActivity.this.stockWholesale == null) {
									Intent intent = new Intent();
									intent.putExtra("stockwholesleId", stockWholesale.getId());
									intent.setClass(WholesaleAddSimpleActivity.this,
											StockWholesaleSaveAddSimpleActivity.class);
									startActivity(intent);
								} else {
									showToast(R.string.wholesale_no_submit_prompt);
								}
							}
						});
					}
					vegetablesList.addView(view);
				}
			}
		}

		totalInfo.setText(String.format(getText(R.string.simple_wholesale_total_info).toString(), number + "",
				ArithUtil.subZeroAndDot(weight+"") , getText(R.string.kg_text).toString(),
				ArithUtil.subZeroAndDot(money+"")));
	}

	/**
	 * Redraws the grid from trainVegetables, keeping batches that match the owner (0 means any),
	 * contain both search strings and match the type (-1 means any). Ticks are restored from
	 * choiceWVMap, so changing the filters doesn't lose selections.
	 */
	private void updateTrainVegetables(long ownerId) {
		if (trainVegetables == null) {
			return;
		}
		String trainNum = trainText.getText().toString();
		String name = nameText.getText().toString();

		LayoutInflater inflater = this.getLayoutInflater();

		int columnCount = vegetablesLayout.getColumnCount();
		// Cells share the pixel width of 290 dp equally, rounded down by integer division; with 3
		// columns each gets a third.
		int itemWidth = DistanceUtil.dip2px(this, 290) / columnCount;

		vegetablesLayout.removeAllViews();

		for (int i = 0; i < trainVegetables.size(); i++) {
			final TrainVegetables trainVegetables = this.trainVegetables.get(i);
			if ((ownerId == 0 || trainVegetables.getStallsOwnerId() == ownerId)
					&& trainVegetables.getTrainNum().contains(trainNum)
					&& trainVegetables.getVegetablesName().contains(name)) {
				if (currTypeId != -1) {
					if (trainVegetables.getVegetablesTypeId() != currTypeId) {
						continue;
					}
				}

				View view = inflater.inflate(R.layout.simple_vegetable_bn, null);
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				TextView vegetableNameText = (TextView) view.findViewById(R.id.vegetable_name);
				TextView numbersText = (TextView) view.findViewById(R.id.numbers);
				TextView ownerText = (TextView) view.findViewById(R.id.owner);
				TextView trianText = (TextView) view.findViewById(R.id.trains);

				vegetableNameText.setText(trainVegetables.getVegetablesName());
				ownerText.setText(trainVegetables.getStallsOwnerName());

				trianText.setText(String.format(getText(R.string.trian_num_explain).toString(),
						trainVegetables.getTrainNum()));

				// Shows the stock still available: the batch total minus what is already sold.
				numbersText.setText((trainVegetables.getNumber() - trainVegetables.getSellNumber())
						+ trainVegetables.getVegetablesUnit());

				if (choiceWVMap.containsKey(trainVegetables.getId())) {
					checkBox.setChecked(true);
					checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_click_background));
				} else {
					checkBox.setChecked(false);
					checkBox.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_click_all_border));
				}

				// A tap toggles the batch. Unticking drops it from choiceWVMap. Ticking creates a
				// fresh line that copies the batch's identity and default charges, sets every
				// amount to zero and takes its mode from the user's wholesale setting.
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox checkBox2 = (CheckBox) v.findViewById(R.id.checkbox);
						if (checkBox2.isChecked()) {
							checkBox2.setChecked(false);
							checkBox2.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_click_all_border));
							choiceWVMap.remove(trainVegetables.getId());
						} else {
							checkBox2.setChecked(true);
							checkBox2.setBackgroundDrawable(getResources().getDrawable(R.drawable.text_click_background));

							WholesaleVegetables wVegetables = new WholesaleVegetables();
							wVegetables.setTrainVegetablesId(trainVegetables.getId());
							wVegetables.setTrainNum(trainVegetables.getTrainNum());
							wVegetables.setStallsOwnerName(trainVegetables.getStallsOwnerName());
							wVegetables.setVegetablesId(trainVegetables.getVegetablesId());
							wVegetables.setVegetablesName(trainVegetables.getVegetablesName());
							wVegetables.setVegetablesUnit(trainVegetables.getVegetablesUnit());

							wVegetables.setDefaultWeighMoney(trainVegetables.getWeighMoney());
							wVegetables.setDefaultReduceWeight(trainVegetables.getReduceWeight());
							wVegetables.setDefaultOwnerPackageMoney(trainVegetables.getOwnerPackageMoney());
							wVegetables.setDefaultStallsPackageMoney(trainVegetables.getStallsPackageMoney());

							wVegetables.setStandardWeight(trainVegetables.getStandardWeight());

							wVegetables.setMode(UserUtil.getWholesaleMode(WholesaleAddSimpleActivity.this));

							wVegetables.setNumber(0);
							wVegetables.setStallsPackageMoney(0.0d);
							wVegetables.setOwnerPackageMoney(0.0d);
							wVegetables.setGrossWeight(0.0d);
							wVegetables.setSkinWeight(0.0d);
							wVegetables.setReduceWeight(0.0d);
							wVegetables.setNetWeight(0.0d);
							wVegetables.setWeighMoney(0.0d);
							wVegetables.setUnitPrice(0.0d);
							wVegetables.setNumPrice(0.0d);
							wVegetables.setMoney(0.0d);
							choiceWVMap.put(wVegetables.getTrainVegetablesId(), wVegetables);
						}
					}
				});

				vegetablesLayout.addView(view);

				// The layout params are only present after addView, so the width is set
				// afterwards.
				GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) view.getLayoutParams();

				layoutParams.width = itemWidth;

				view.setLayoutParams(layoutParams);
			}
		}
	}
	
	/**
	 * Result code 3 carries a payment record. It is attached to the draft, the order is printed by
	 * the configured print mode (1 via Request.printCloud, 2 via Bluetooth), and the draft is
	 * cleared. Other result codes leave the draft as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == 3) {
			CollectionInfo collectionInfo = (CollectionInfo) data.getSerializableExtra("collectionInfoBase");
			List<CollectionInfo> collectionInfoList = new ArrayList<CollectionInfo>();
			collectionInfoList.add(collectionInfo);
			stockWholesale.setCollectionInfos(collectionInfoList);
			
			if(CloudBaseInfo.getPrintMode(this) == 1) {
				try {
					Request.printCloud(this, stockWholesale, 0);
				} catch (InterruptedException e) {
				}
			} else if(CloudBaseInfo.getPrintMode(this) == 2) {
				printBluetooth(stockWholesale);
			}
			submitSuccessAfter();
		}
	}

	/**
	 * Starts the print service and binds to it; onDestroy releases the binding.
	 */
	public void startConnectionService() {
		startService();
		connectionService();
	}

	private void startService() {
		Intent intent = new Intent(this, GpPrintService.class);
		startService(intent);
	}

	private BluetoothDevice deviceConnection;

	/**
	 * Binds by action name, limited to this app's own package.
	 */
	private void connectionService() {
		connService = new PrinterServiceConnection();
		Intent intent = new Intent();
		intent.setAction("com.gprinter.aidl.GpPrintService");
		intent.setPackage(getPackageName());
		bindService(intent, connService, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Keeps mGpService in step with the binding, setting it on connect and clearing it on
	 * disconnect.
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
	 * Prints only when Bluetooth is on, a printer address is stored and that device is bonded.
	 * With no bond a toast asks for pairing, and while bonding is in progress nothing happens.
	 */
	private void printBluetooth(StockWholesale stockWholesale) {
		if (BluetoothUtil.isopenbluetooth()) {
			String addressString = BluetoothUtil.getPrint(this);
			if (addressString != null && !addressString.equals("")) {
				deviceConnection = BluetoothUtil.bluetoothAdapter.getRemoteDevice(addressString);
				int bondState = deviceConnection.getBondState();
				if (bondState == BluetoothDevice.BOND_BONDED) {
					Print print = new Print(this, stockWholesale);
					BluetoothUtil.connect(this, deviceConnection, mGpService, print, 1);
				} else if (bondState == BluetoothDevice.BOND_NONE) {
					showToast(R.string.open_bond);
				}
			} else {
				showToast(R.string.setting_print);
			}
		} else {
			showToast(R.string.open_bluetooth);
		}
	}

	/**
	 * Only the submit and the order list show a loading dialog; the other loads run without one.
	 */
	public void taskStart(int what) {

		if (what == SUBMIT) {
			showLoadingDialog(R.string.submit_loading);
		} else if (what == FIND_SELL_TRAIN_ALL_STOCK_WHOLESALE) {
			showLoadingDialog(R.string.loading);
		}
	}

	@Override
	public void taskSuccessful(String result, int what) {
		switch (what) {
		case SUBMIT:
			hideLoadingDialog();
			submitSuccessful(result);
			break;
			
		case INIT_CUSTOMER:
			initCustomerSuccessful(result);
			break;
			
		case FIND_SELL_TRAIN_ALL_STOCK_WHOLESALE:
			initStockWholesaleSuccess(result);
			hideLoadingDialog();
			break;
			
		case INIT_VEGETABLES:
			vegetableSuccessful(result);
			break;
			
		case INIT_VEGETABLE_TYPE:
			initVegetableTypeSuccessful(result);
			break;
		}
	}

	@Override
	public void taskFailed(int what) {
		switch (what) {
		case SUBMIT:
			hideLoadingDialog();
			showToast(R.string.net_err);
			break;
		case INIT_CUSTOMER:
			showToast(R.string.net_err);
			break;
		case INIT_VEGETABLES:
			showToast(R.string.net_err);
			break;
		case INIT_VEGETABLE_TYPE:
			showToast(R.string.net_err);
			break;
			
		case FIND_SELL_TRAIN_ALL_STOCK_WHOLESALE:
			showToast(R.string.net_err);
			hideLoadingDialog();
			break;
		}
	}

	/**
	 * On code 200 it records the vegetables in SQLite and broadcasts STOCK_WHOLESALE_UPDATE so the
	 * lists reload. A final order then takes customer and document details from the reply for
	 * printing before payment is offered; a saved order only takes its server id and clears the
	 * draft. Codes 202, 201 and 211 get their own handling, and other codes do nothing.
	 */
	private void submitSuccessful(String result) {
		JsonObject resultObject = new JsonParser().parse(result).getAsJsonObject();
		int code = resultObject.get("code").getAsInt();
		if (code == 200) {
			saveOftenSqliteVegetable();
			JsonObject dataObject = resultObject.get("data").getAsJsonObject();
			Intent intent = new Intent();
			intent.setAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
			sendBroadcast(intent);
			if (stockWholesale.getState() == 1) {
				JsonObject customerObject = dataObject.get("stallsCustomer").getAsJsonObject();
				StallsCustomer stallsCustomer = new Gson().fromJson(customerObject, StallsCustomer.class);
				// For customer type 1 the contact fields are blanked before they are copied onto
				// the order.
				if(stallsCustomer.getType() == 1) {
					stallsCustomer.setPhone("");
					stallsCustomer.setAddressInfo("");
					stallsCustomer.setAddressName("");
				}
				stockWholesale.setStallsCustomerType(choiceCustomer.getType());
				stockWholesale.setStallsCustomerName(stallsCustomer.getNickName());
				stockWholesale.setStallsCustomerPhone(stallsCustomer.getPhone());
				stockWholesale.setStallsCustomerAddressInfo(stallsCustomer.getAddressInfo());
				stockWholesale.setStallsCustomerAddressName(stallsCustomer.getAddressName());
				stockWholesale.setTime(dataObject.get("time").getAsString());
				stockWholesale.setId(dataObject.get("stockWholesaleId").getAsLong());
				stockWholesale.setDocumentNumber(dataObject.get("documentNumber").getAsString());

				stockWholesale.setStallsCustomerMoney(stallsCustomer.getMoney());
				
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.prompt);
				builder.setMessage(R.string.now_payment_txt);
				builder.setPositiveButton(R.string.confirm);
				builder.setNegativeButton(R.string.cancel);
				builder.setButtonClickListener(new OnListener() {
					
					@Override
					public void confirm(CustomDialog dialog) {
						Intent intent = new Intent();
						intent.putExtra("stockWholesaleId", stockWholesale.getId());
						intent.putExtra("stallsCustomerName", stockWholesale.getStallsCustomerName());
						intent.putExtra("documentNumber", stockWholesale.getDocumentNumber());
						intent.setClass(WholesaleAddSimpleActivity.this, CashCollectionActivity.class);
						// The payment screen's result returns through onActivityResult, which
						// prints and clears the draft.
						startActivityForResult(intent, 0);
						dialog.dismiss();
					}
					
					@Override
					public void cancel(CustomDialog dialog) {
						if(CloudBaseInfo.getPrintMode(WholesaleAddSimpleActivity.this) == 1) {
							try {
								Request.printCloud(WholesaleAddSimpleActivity.this, stockWholesale, 0);
							} catch (InterruptedException e) {
								submitSuccessAfter();
							}
						} else if(CloudBaseInfo.getPrintMode(WholesaleAddSimpleActivity.this) == 2) {
							printBluetooth(stockWholesale);
						}
						dialog.dismiss();
						submitSuccessAfter();
					}
				});
				CustomDialog dialAlert = builder.create();
				dialAlert.setTag(1, this);
				dialAlert.show();
			} else {
				stockWholesale.setId(dataObject.get("stockWholesaleId").getAsLong());
				submitSuccessAfter();
			}
		} else if (code == 202) {
			showToast(R.string.is_have_finish_train);
		} else if (code == 201) {
			restartLogin();
		} else if (code == 211) {
			showToast(R.string.data_err);
		}
	}
	
	/**
	 * Maintains the recently sold list. Rows that either isMiddleWeek check rejects for the first
	 * stall's settle time are deleted, then each submitted vegetable not yet present is inserted
	 * with the current time. The list is re-read after each insert, so a vegetable on two lines is
	 * inserted once.
	 */
	private void saveOftenSqliteVegetable() {
		SQLiteUtil sqLiteUtil = new SQLiteUtil(this);
		List<StockVegetableSqliteModel> sqliteModelList = sqLiteUtil.getAllStockVegetables(sqLiteUtil);
		if (sqliteModelList != null && sqliteModelList.size() > 0) {
			for (int i = 0; i < sqliteModelList.size(); i++) {
				StockVegetableSqliteModel sqliteModel = sqliteModelList.get(i);
				if (!TimeUtil.isMiddleWeek(sqliteModel.getTimeVal(), 7,0, UserUtil.getBossUser(this).getStalls().get(0).getSettleTime())) {
					sqLiteUtil.deleteStockVegetable(sqLiteUtil, sqliteModel.getTimeVal());
				}else if (!TimeUtil.isMiddleWeek(sqliteModel.getTimeVal(), 7,1, UserUtil.getBossUser(this).getStalls().get(0).getSettleTime())) {
					sqLiteUtil.deleteStockVegetable(sqLiteUtil, sqliteModel.getTimeVal());
				}
			}
		}

		List<StockVegetableSqliteModel> stockVegetableList = sqLiteUtil.getAllStockVegetables(sqLiteUtil);

		for (int i = 0; stockWholesale.getWholesaleVegetables() != null && i < stockWholesale.getWholesaleVegetables().size(); i++) {
			WholesaleVegetables wholesaleVegetable = stockWholesale.getWholesaleVegetables().get(i);

			boolean isHave = false;
			if (stockVegetableList != null && stockVegetableList.size() > 0) {
				for (int j = 0; j < stockVegetableList.size(); j++) {
					if (wholesaleVegetable.getVegetablesId() == stockVegetableList.get(j).getVegetableIdVal()) {
						isHave = true;
					}
				}
			}

			if (!isHave) {
				StockVegetableSqliteModel sqliteModel = new StockVegetableSqliteModel();
				sqliteModel.setVegetableIdVal(wholesaleVegetable.getVegetablesId());
				sqliteModel.setTimeVal(TimeUtil.getNowTime());
				sqLiteUtil.insertStockVegetable(sqLiteUtil, sqliteModel);
				stockVegetableList = sqLiteUtil.getAllStockVegetables(sqLiteUtil);
			}
		}

		sqLiteUtil.closeDatabase(sqLiteUtil);
	}
	
	/**
	 * Replaces the customer list. If no customer is chosen yet, the first of type 1 becomes the
	 * default without creating a draft, and an open chooser is refreshed.
	 */
	private void initCustomerSuccessful(String result) {
		JsonObject resultObject = new JsonParser().parse(result).getAsJsonObject();

		int code = resultObject.get("code").getAsInt();
		if (code == 200) {
			JsonArray dataArray = resultObject.get("data").getAsJsonArray();

			Type type = new TypeToken<List<StallsCustomer>>() {
			}.getType();

			stallsCustomers = new Gson().fromJson(dataArray, type);
			
			if (choiceCustomer == null) {
				for (int i = 0; i < stallsCustomers.size(); i++) {
					if(stallsCustomers.get(i).getType() == 1) {
						choiceCustomer = stallsCustomers.get(i);
						customerEdit.setText(choiceCustomer.getNickName());
						break;
					}
				}
			}
			
			if (customerDialog.isShowing()) {
				choiceCustomer();
			}
		} else if (code == 201) {
			restartLogin();
		}
	}
	
	/**
	 * Replaces the order list and redraws it; on code 201 the user is sent to log in again.
	 */
	private void initStockWholesaleSuccess(String result) {
		JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
		int code = jsonObject.get("code").getAsInt();
		if (code == 200) {
			JsonArray dataArray = jsonObject.get("data").getAsJsonArray();
			Type type = null;
			
			type = new TypeToken<List<StockWholesale>>() {
			}.getType();
			
			sellTrainVegetables = new Gson().fromJson(dataArray, type);
			updateTrainOrders();
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * For STOCK_WHOLESALE_UPDATE the grid is rebuilt from trainVegetablesTemp, the last stock
	 * reply, so the new recency order applies without reloading stock.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastUtil.STALLS_CUSTOMER_UPDATE)) {
				initCustomer();
			}

			if (intent.getAction().equals(BroadcastUtil.STOCK_WHOLESALE_VEGETABLE)) {
				initVegetables();
			}

			if (intent.getAction().equals(BroadcastUtil.STOCK_WHOLESALE_UPDATE)) {
				initTrainOrder();
				
				trainVegetables = new ArrayList<TrainVegetables>();
				oftenSqliteVegetable(trainVegetablesTemp);
				updateTrainVegetables(currOwnerId);
			}
		}
	};
	
	/**
	 * The last stock list as received, before reordering, kept so the grid can be re-sorted after
	 * a submit.
	 */
	private List<TrainVegetables> trainVegetablesTemp = new ArrayList<TrainVegetables>();
	
	/**
	 * trainVegetables is reset to an empty list before oftenSqliteVegetable appends to it, and
	 * owners are built from the reordered list before the grid is drawn.
	 */
	private void vegetableSuccessful(String result) {
		JsonObject resultObject = new JsonParser().parse(result).getAsJsonObject();
		int code = resultObject.get("code").getAsInt();
		if (code == 200) {
			JsonArray dataArray = resultObject.get("data").getAsJsonArray();
			Type type = new TypeToken<List<TrainVegetables>>() {
			}.getType();

			trainVegetablesTemp = new Gson().fromJson(dataArray, type);

			trainVegetables = new ArrayList<TrainVegetables>();
			
			oftenSqliteVegetable(trainVegetablesTemp);

			initOwners();

			updateTrainVegetables(currOwnerId);
		} else if (code == 201) {
			restartLogin();
		}
	}
	
	/**
	 * Appends trainVegetableList to trainVegetables with the vegetables found in SQLite first,
	 * each group in received order. With no SQLite rows the given list object is used directly,
	 * and with empty input trainVegetables keeps what the caller set.
	 */
	private void oftenSqliteVegetable(List<TrainVegetables> trainVegetableList) {
		SQLiteUtil sqLiteUtil = new SQLiteUtil(this);
		List<StockVegetableSqliteModel> sqliteModelList = sqLiteUtil.getAllStockVegetables(sqLiteUtil);
		if (trainVegetableList != null && trainVegetableList.size() > 0) {
			if (sqliteModelList != null && sqliteModelList.size() > 0) {
				List<TrainVegetables> nLTrainVegetables = new ArrayList<TrainVegetables>();
				for (int i = 0; i < trainVegetableList.size(); i++) {
					TrainVegetables trainVegetables = trainVegetableList.get(i);
					boolean isLl = true;
					for (int j = 0; j < sqliteModelList.size(); j++) {
						if (trainVegetables.getVegetablesId() == sqliteModelList.get(j).getVegetableIdVal()) {
							this.trainVegetables.add(trainVegetables);
							isLl = false;
						}
					}

					if (isLl) {
						nLTrainVegetables.add(trainVegetables);
					}
				}

				if (nLTrainVegetables.size() > 0) {
					this.trainVegetables.addAll(nLTrainVegetables);
				}
			} else {
				this.trainVegetables = trainVegetableList;
			}
		}
		
		sqLiteUtil.closeDatabase(sqLiteUtil);
	}
	
	/**
	 * Wraps the server types with an all-types entry (id -1, no filtering) at the front and a
	 * no-type entry (id 0) at the end, matching lines whose type id is 0.
	 */
	private void initVegetableTypeSuccessful(String result) {
		hideLoadingDialog();

		JsonObject resultObject = new JsonParser().parse(result).getAsJsonObject();

		int code = resultObject.get("code").getAsInt();
		if (code == 200) {
			JsonArray dataArray = resultObject.get("data").getAsJsonArray();

			Type type = new TypeToken<List<VegetablesType>>() {
			}.getType();

			List<VegetablesType> vegetablesTypeList = new Gson().fromJson(dataArray, type);
			
			VegetablesType allType = new VegetablesType();
			allType.setId(-1);
			allType.setName(getText(R.string.all_vegetables_type).toString());
			vegetablesTypeList.add(0, allType);
			
			VegetablesType otherType = new VegetablesType();
			otherType.setId(0);
			otherType.setName(getText(R.string.no_vegetables_type).toString());
			
			vegetablesTypeList.add(otherType);
			
			adapter = new TypeSpinnerAdapter(this, vegetablesTypeList);

			typeSpinner.setAdapter(adapter);
		} else if (code == 201) {
			restartLogin();
		}
	}

	/**
	 * Builds the owner spinner from owners present in the stock list, deduplicated by id and
	 * placed after an all-owners entry with id 0. HashMap iteration leaves those owners in no set
	 * order.
	 */
	private void initOwners() {
		List<StallsOwner> stallsOwners = new ArrayList<StallsOwner>();

		Map<Long, StallsOwner> stallsOwnerMap = new HashMap<Long, StallsOwner>();

		for (int i = 0; i < trainVegetables.size(); i++) {
			if (!stallsOwnerMap.containsKey(trainVegetables.get(i).getStallsOwnerId())) {
				StallsOwner stallsOwner = new StallsOwner();
				stallsOwner.setId(trainVegetables.get(i).getStallsOwnerId());
				stallsOwner.setNickName(trainVegetables.get(i).getStallsOwnerName());
				stallsOwnerMap.put(trainVegetables.get(i).getStallsOwnerId(), stallsOwner);
			}
		}

		StallsOwner owner = new StallsOwner();
		owner.setId(0);
		owner.setNickName(getText(R.string.all_owner).toString());
		stallsOwners.add(owner);
		for (Map.Entry<Long, StallsOwner> entry : stallsOwnerMap.entrySet()) {
			stallsOwners.add(entry.getValue());
		}

		ownerAdapter = new OwnerSpinnerAdapter(this, stallsOwners);

		ownerSpinner.setAdapter(ownerAdapter);
	}
	
	/**
	 * Clears the draft and its rows; the order list is refreshed separately by the update
	 * broadcast.
	 */
	private void submitSuccessAfter() {
		wholesaleVegetablesLayout.removeAllViews();
		addWholesaleLayout.setVisibility(View.GONE);
		closeVegetableEdit();
		stockWholesale = null;
	}

	/**
	 * Closes the editor without writing the fields back, unlike submitVegetables.
	 */
	private void closeVegetableEdit() {
		editVegetablesLayout.setVisibility(View.GONE);
		numberEdit.removeTextChangedListener(numberTextWatcher);
		grossWeightEdit.removeTextChangedListener(weightTextWatcher);
		skinWeightEdit.removeTextChangedListener(weightTextWatcher);
		clickindex = -1;
	}

}
