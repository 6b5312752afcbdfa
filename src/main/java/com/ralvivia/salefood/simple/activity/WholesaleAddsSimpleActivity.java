/*
 * Lets a stall user build a wholesale order for one customer, edit its lines, and then either save
 * it as a draft or submit it, beside a list of orders fetched from the server. Picking a customer
 * in the list dialog creates the in-progress order in stockWholesale. The vegetable chooser
 * returns lines through onActivityResult, and tapping a line opens a shared edit panel whose
 * fields confirmVegetable writes back. Network calls go through HttpTask and return to taskStart,
 * taskSuccessful and taskFailed keyed by the request constants. After a confirmed submit the user
 * may collect payment or print, by cloud request or through the Bluetooth print service bound in
 * onCreate, and the form is then reset.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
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
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BluetoothUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.CloudBaseInfo;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.SQLiteUtil;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.utils.WXPromitUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance receives every view click on this screen and all HttpTask callbacks, telling them
 * apart by view id and request code.
 */
public class WholesaleAddsSimpleActivity extends BaseActivity implements View.OnClickListener,
        HttpTask.HttpTaskHandler{

    /**
     * Request codes: each is passed to an HttpTask and switched on in the three callbacks. SUBMIT
     * is shared by the draft save and the confirmed submit, which are told apart afterwards by the
     * order's state.
     */
    private static final int SUBMIT = 0;
    private static final int INIT_CUSTOMER = 1;
    private static final int FIND_SELL_TRAIN_ALL_STOCK_WHOLESALE = 2;

    /**
     * Holds one inflated row per order in sellTrainVegetables; updateTrainOrders rebuilds it.
     */
    private TableLayout vegetablesList;
    private TextView totalInfo;

    /**
     * Customer the in-progress order belongs to. It may be preset to the first type-1 customer
     * when customers load. Its sign decides the quota check and the blacklist refusal.
     */
    private StallsCustomer choiceCustomer;

    private LinearLayout wholesalesLayout;
    private ScrollView wholesalesScrollview;
    /**
     * Full customer list from the last successful fetch; the dialog's search filters it by
     * nickname substring.
     */
    private List<StallsCustomer> stallsCustomers;
    private TextView customerEdit;
    private TextView quotaText;
    private CustomListDialog customerDialog;
    private LinearLayout wholesaleVegetablesLayout;

    /**
     * Order being built; null means no order is in progress. That null check gates the add,
     * confirm, save and back actions and the draft rows' click. It is created on a customer pick
     * and cleared by submitSuccessAfter or the customer long-press.
     */
    private StockWholesale stockWholesale;
    /**
     * Orders returned by the list fetch, each drawn as a row with its lines.
     */
    private List<StockWholesale> sellTrainVegetables;
    /**
     * Shared edit panel for whichever line clickindex points to. initData and initUnitData load
     * its fields, and confirmVegetable reads them back.
     */
    private View editVegetablesLayout;
    private TextView vegetableNameText;
    private RadioGroup radioGroup;
    private RadioButton weightRadio;
    private RadioButton numberRadio;
    private EditText numberEdit;
    private View grossWeightLayout;
    private EditText grossWeightEdit;
    private View skinWeightLayout;
    private EditText skinWeightEdit;
    private EditText unitPriceView;
    private TextView skinWeightUnit;
    private TextView grossWeightUnit;
    private View addWholesaleLayout;

    /**
     * mGpService is null until onServiceConnected runs and returns to null on disconnect.
     */
    public PrinterServiceConnection connService = null;
    public GpService mGpService = null;
    private BluetoothDevice deviceConnection;

    /**
     * Index of the line open in the edit panel, or -1 when none is open.
     */
    private int clickindex;
    /**
     * Unit of the weight fields: 0 shows kilograms, 1 shows jin, and every conversion between them
     * uses the factor 2. The starting 2 is replaced in changeBackground, where a stored setting of
     * 2 falls back to the stock mode.
     */
    private int saleWeightMode = 2;

    private Handler handler = new Handler();
    /**
     * Scrolls the order form so its bottom is in view. The offset is content height minus viewport
     * height, e.g. 1500 minus 600 gives 900. onActivityResult posts it through handler rather than
     * calling it directly.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            wholesalesScrollview.scrollTo(0,
                    wholesalesLayout.getMeasuredHeight() - wholesalesScrollview.getHeight());
        }
    };

    /**
     * Works out, from the count typed, a gross weight from the line's standard weight. It acts
     * only for weight-mode lines when the wholesale weight setting is 1. It reads
     * wholesaleVegetable, which changeBackground sets before attaching this watcher.
     */
    private TextWatcher numberTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Blank text or a lone "." counts as zero; other text is parsed as an integer.
            int number = 0;
            if(s.toString() != null && !s.toString().trim().equals("") && !s.toString().trim().equals(".")){
                number = Integer.parseInt(s.toString());
            }
            if(wholesaleVegetable.getMode() == 0){
                if(UserUtil.getStockMode(WholesaleAddsSimpleActivity.this) == 0){
                    if(UserUtil.getWholesaleWeight(WholesaleAddsSimpleActivity.this) == 1){
                        // Standard weight times count, e.g. 2.5 and 4 give 10.
                        double grossWeight = ArithUtil.mul(wholesaleVegetable.getStandardWeight(), number, 2);
                    }
                }else{
                    if(UserUtil.getWholesaleWeight(WholesaleAddsSimpleActivity.this) == 1){
                        // The same product doubled, so 2.5 and 4 give 20.
                        double grossWeight = ArithUtil.mul(ArithUtil.mul(wholesaleVegetable.getStandardWeight(), number, 2), 2, 2);
                    }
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
     * Recomputes net weight whenever either weight field changes. It reads both fields rather than
     * only the text passed in, because the same watcher is attached to the gross and skin fields.
     */
    private TextWatcher weightTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String grossWeightString = grossWeightEdit.getText().toString();
            String skinWeightString = skinWeightEdit.getText().toString();
            String numberString = numberEdit.getText().toString();
            // An empty count field gives 0.
            int number = 0;
            if(numberString != null && !numberString.equals("")){
                number = Integer.parseInt(numberString);
            }
            double skinWeight = 0;
            // Blank or "." means zero. In jin mode the typed figure is halved to kilograms, e.g. 8
            // becomes 4.
            if(skinWeightString != null && !skinWeightString.equals("") && !skinWeightString.equals(".")){
                skinWeight = Double.parseDouble(skinWeightString);
                if(saleWeightMode == 1){
                    skinWeight = ArithUtil.div(skinWeight, 2, 2);
                }
            }
            double grossWeight = 0;
            if(grossWeightString != null && !grossWeightString.equals("") && !grossWeightString.equals(".")){
                grossWeight = Double.parseDouble(grossWeightString);
                if(saleWeightMode == 1){
                    grossWeight = ArithUtil.div(grossWeight, 2, 2);
                }
            }

            // Net is gross minus skin, e.g. 12 minus 2 gives 10; it goes negative when skin
            // exceeds gross.
            double netWeight = ArithUtil.sub(grossWeight, skinWeight, 2);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_adds_simple);
        // Starts and binds the print service up front, so the binding can complete while the order
        // is being built.
        startConnectionService();
        // No line is open in the edit panel at start.
        clickindex = -1;
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.wholesale_add_title);
        TextView secondTitleText = (TextView) findViewById(R.id.second_title_text);
        secondTitleText.setText(TimeUtil.getNowTime());
        findViewById(R.id.back_bn).setOnClickListener(this);
        Button rightBn = (Button) findViewById(R.id.right_bn_three);
        rightBn.setText(R.string.stock_wholesale_select);
        rightBn.setOnClickListener(this);

        vegetablesList = (TableLayout) findViewById(R.id.vegetables_list);
        totalInfo = (TextView) findViewById(R.id.total_info);

        addWholesaleLayout = findViewById(R.id.add_wholesale_layout);
        View customerLayout = findViewById(R.id.customer_layout);
        customerLayout.setOnClickListener(this);
        // Long-pressing the customer area discards the in-progress order. Its lines are removed,
        // the form is hidden and the edit panel is closed without committing. stockWholesale is
        // then cleared so a new order can be started.
        customerLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(wholesaleVegetablesLayout.getChildCount() > 0){
                    wholesaleVegetablesLayout.removeAllViews();
                }
                addWholesaleLayout.setVisibility(View.GONE);
                closeVegetableEdit();
                stockWholesale = null;
                return true;
            }
        });
        customerEdit = (TextView) findViewById(R.id.stalls_customer_edit);
        quotaText = (TextView) findViewById(R.id.stalls_customer_quota);
        wholesaleVegetablesLayout = (LinearLayout) findViewById(R.id.wholesale_vegetables_layout);

        wholesalesScrollview = (ScrollView) findViewById(R.id.wholesales_scrollview);
        wholesalesLayout = (LinearLayout) findViewById(R.id.wholesales_layout);

        ((Button) findViewById(R.id.add_bn)).setOnClickListener(this);
        ((Button) findViewById(R.id.confirm_bn)).setOnClickListener(this);
        ((Button) findViewById(R.id.save_bn)).setOnClickListener(this);

        editVegetablesLayout = findViewById(R.id.edit_vegetables_layout);
        vegetableNameText = (TextView) findViewById(R.id.vegetable_name);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        weightRadio = (RadioButton) findViewById(R.id.weight_model);
        numberRadio = (RadioButton) findViewById(R.id.number_model);
        numberEdit = (EditText) findViewById(R.id.number);
        grossWeightLayout = findViewById(R.id.gross_weight_layout);
        grossWeightEdit = (EditText) findViewById(R.id.gross_weight);
        skinWeightLayout = findViewById(R.id.skin_weight_layout);
        skinWeightEdit = (EditText) findViewById(R.id.skin_weight);
        unitPriceView = (EditText) findViewById(R.id.price);
        skinWeightUnit = (TextView) findViewById(R.id.skin_weight_unit);
        grossWeightUnit = (TextView) findViewById(R.id.gross_weight_unit);
        grossWeightUnit.setOnClickListener(this);
        findViewById(R.id.confirm_vegetables_edit_bn).setOnClickListener(this);
        // Listens for customer and order updates until onDestroy. submitSuccessful broadcasts
        // STOCK_WHOLESALE_UPDATE itself, so this screen's own submit also refreshes the order
        // list.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
        intentFilter.addAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
        registerReceiver(myReceiver, intentFilter);

        // The dialog is built before the customer fetch starts, because the fetch's success
        // handler checks whether the dialog is showing.
        initCustomerDialog();
        initCustomer();
        initTrainOrder();
        initVegetableEditView();
    }

    /**
     * Fetches the stall's customers with the stored token. initCustomerSuccessful handles the
     * result, and no loading dialog is shown.
     */
    private void initCustomer(){
        HttpTask task = new HttpTask(this,INIT_CUSTOMER);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.FIND_STALLS_CUSTOMER_URL);
    }

    /**
     * Builds the customer picker. Typing filters by nickname, and the right button opens the
     * add-customer screen prefilled with the search text. Picking a customer starts the order or
     * continues it.
     */
    private void initCustomerDialog(){
        customerDialog = new CustomListDialog(this);
        customerDialog.setRightShow();
        customerDialog.setRightText(R.string.add_stalls_customer);
        customerDialog.searchHint(R.string.search_stalls_customer);
        customerDialog.setDialogListener(new CustomListDialog.DialogListener() {

            @Override
            public void searchChange(CustomListDialog customerDialog, String searchText) {
                // Keeps customers whose nickname contains the search text, in list order.
                List<StallsCustomer> stallsCustomersSearch = new ArrayList<StallsCustomer>();
                for(int i=0;i<stallsCustomers.size();i++){
                    if(stallsCustomers.get(i).getNickName().contains(searchText)){
                        stallsCustomersSearch.add(stallsCustomers.get(i));
                    }
                }
                ChoiceCustomerAdapter adapter = new ChoiceCustomerAdapter(WholesaleAddsSimpleActivity.this,
                        stallsCustomersSearch);
                customerDialog.setAdapter(adapter);
            }

            @Override
            public void onRightClick(CustomListDialog customerDialog) {
                Intent intent = new Intent();
                intent.setClass(WholesaleAddsSimpleActivity.this, CustomerAddActivity.class);
                intent.putExtra("name", customerDialog.searchText());
                startActivity(intent);
            }

            @Override
            public void onItemClick(CustomListDialog customerDialog, Object object) {
                StallsCustomer stallsCustomer = (StallsCustomer)object;
                // Sign 1 customers are refused with the blacklist message, and the dialog stays
                // open.
                if(stallsCustomer.getSign() == 1){
                    showToast(R.string.wholesale_sign_blacklist_err);
                }else{
                    // An existing order is kept, so picking again only changes whose it is; the
                    // chooser then adds more lines.
                    if(stockWholesale == null){
                        stockWholesale = new StockWholesale();
                    }
                    addWholesaleLayout.setVisibility(View.VISIBLE);
                    choiceCustomer = stallsCustomer;
                    customerEdit.setText(choiceCustomer.getNickName());
                    updateQuota();
                    editVegetablesLayout.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setClass(WholesaleAddsSimpleActivity.this, ChoiceWholesaleVegetablessActivity.class);
                    // The chooser's result with code 1 carries the picked lines back to
                    // onActivityResult.
                    startActivityForResult(intent, 0);
                    customerDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows remaining credit for sign 2 customers: quota minus this order's money minus the
     * customer's existing money. For example, 1000 minus 300 minus 200 leaves 500. Other signs
     * clear the text. For a sign 2 customer it reads stockWholesale, so an order must exist.
     */
    private void updateQuota() {
        if(choiceCustomer != null){
            if(choiceCustomer.getSign() == 2){
                double choiceCustomerQuota = ArithUtil.sub(choiceCustomer.getQuota(), stockWholesale.getMoney(), 2);
                double choiceCustomerLeftQuota = ArithUtil.sub(choiceCustomerQuota, choiceCustomer.getMoney(), 2);
                quotaText.setText(String.format(getText(R.string.wholesale_sign_quota).toString(), ArithUtil.subZeroAndDot(""+choiceCustomerLeftQuota)));
            }else{
                quotaText.setText("");
            }

        }
    }

    /**
     * Opens or refreshes the picker with the current list filtered by the dialog's search text. A
     * missing list is treated as empty, so the dialog still opens before customers arrive.
     */
    private void choiceCustomer(){
        if(stallsCustomers == null){
            stallsCustomers = new ArrayList<StallsCustomer>();
        }
        String searchText= customerDialog.searchText();
        List<StallsCustomer> stallsCustomersSearch = new ArrayList<StallsCustomer>();
        for(int i=0;i<stallsCustomers.size();i++){
            if(stallsCustomers.get(i).getNickName().contains(searchText)){
                stallsCustomersSearch.add(stallsCustomers.get(i));
            }
        }
        ChoiceCustomerAdapter adapter = new ChoiceCustomerAdapter(this,
                stallsCustomersSearch);
        customerDialog.setAdapter(adapter);
        // initCustomerSuccessful calls this again while the dialog is open, so it is shown only
        // when hidden.
        if(!customerDialog.isShowing()){
            customerDialog.show();
        }
    }

    /**
     * Fetches all orders for the list; initStockWholesaleSuccess hands the reply to
     * updateTrainOrders.
     */
    private void initTrainOrder(){
        HttpTask task = new HttpTask(this, FIND_SELL_TRAIN_ALL_STOCK_WHOLESALE);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.FIND_SELL_TRAIN_ALL_SIMPLE_STOCK_WHOLESALE_URL);
    }

    /**
     * Changing the mode radio rewrites the open line's mode and which fields show. Weight mode
     * shows gross and skin, with a per-weight price hint chosen by stock mode and unit mode. Count
     * mode hides the weights and asks for a price per piece unit. It also fires when setChecked in
     * changeBackground changes the selection, which is why wholesaleVegetable is assigned before
     * those calls.
     */
    private void initVegetableEditView(){
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.weight_model){
                    wholesaleVegetable.setMode(0);
                    grossWeightLayout.setVisibility(View.VISIBLE);
                    skinWeightLayout.setVisibility(View.VISIBLE);
                    numberEdit.setHint(wholesaleVegetable.getVegetablesUnit());
                    if(UserUtil.getStockMode(WholesaleAddsSimpleActivity.this) == 0){
                        if(UserUtil.getUnitMode(WholesaleAddsSimpleActivity.this) == 0){
                            unitPriceView.setHint(R.string.wholesale_unit_price_info_label_kg);
                        }else{
                            unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                        }
                    }else{
                        if(UserUtil.getUnitMode(WholesaleAddsSimpleActivity.this) == 0){
                            unitPriceView.setHint(R.string.wholesale_unit_price_info_label_jin);
                        }else{
                            unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                        }
                    }
                }else if(checkedId == R.id.number_model){
                    wholesaleVegetable.setMode(1);
                    grossWeightLayout.setVisibility(View.GONE);
                    skinWeightLayout.setVisibility(View.GONE);
                    numberEdit.setHint(wholesaleVegetable.getVegetablesUnit());
                    unitPriceView.setHint(String.format(getResources().getString(R.string.money_unit), wholesaleVegetable.getVegetablesUnit()));
                }

            }
        });
        // Each radio button gets its own drawable instance, bounded to 25 by 25 dp, because
        // setCompoundDrawables uses the bounds already set on the drawable.
        Drawable weightDrawable = getResources().getDrawable(R.drawable.radio);
        weightDrawable.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        Drawable numberDrawable = getResources().getDrawable(R.drawable.radio);
        numberDrawable.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        weightRadio.setCompoundDrawables(weightDrawable, null, null, null);
        numberRadio.setCompoundDrawables(numberDrawable, null, null, null);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A customer update refetches customers, and an order update refetches the order list.
            if(intent.getAction().equals(BroadcastUtil.STALLS_CUSTOMER_UPDATE)){
                initCustomer();
            }
            if(intent.getAction().equals(BroadcastUtil.STOCK_WHOLESALE_UPDATE)){
                initTrainOrder();
            }
        }
    };

    /**
     * Undoes the receiver registration and service binding from onCreate; the started print
     * service is not stopped here.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        if (connService != null) {
            unbindService(connService);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Commits the open line first, then hides the keyboard.
            case R.id.confirm_vegetables_edit_bn:
                submitVegetables();
                // getCurrentFocus is null when no view has focus; then no keyboard is hidden.
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                View focusView = getCurrentFocus();
                if (focusView != null) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            // Toggles the weight fields between kilograms and jin, converting what is typed.
            // Current entries are first read as kilograms (halved if in jin), then shown in the
            // new unit. For example, 5 kg becomes 10 jin and 10 jin becomes 5 kg. Zero or blank
            // entries are left as they are.
            case R.id.gross_weight_unit:
                String skinWeightString = skinWeightEdit.getText().toString();
                String grossWeightString = grossWeightEdit.getText().toString();
                double skinWeight = 0;
                if(skinWeightString != null && !skinWeightString.equals("") && !skinWeightString.equals(".")){
                    skinWeight = Double.parseDouble(skinWeightString);
                    if(saleWeightMode == 1){
                        skinWeight = ArithUtil.div(skinWeight, 2, 2);
                    }
                }
                double grossWeight = 0;
                if(grossWeightString != null && !grossWeightString.equals("") && !grossWeightString.equals(".")){
                    grossWeight = Double.parseDouble(grossWeightString);
                    if(saleWeightMode == 1){
                        grossWeight = ArithUtil.div(grossWeight, 2, 2);
                    }
                }
                if(saleWeightMode == 0){
                    saleWeightMode = 1;
                    skinWeightUnit.setText(R.string.jin_text);
                    grossWeightUnit.setText(R.string.jin_text);
                    if(skinWeight > 0){
                        skinWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(Double.valueOf(skinWeight), Double.valueOf(2.0), 2)));
                    }
                    if(grossWeight > 0){
                        grossWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(Double.valueOf(grossWeight), Double.valueOf(2.0), 2)));
                    }
                }else if(saleWeightMode == 1){
                    saleWeightMode = 0;
                    skinWeightUnit.setText(R.string.kg_text);
                    grossWeightUnit.setText(R.string.kg_text);
                    if(skinWeight > 0){
                        skinWeightEdit.setText(ArithUtil.subZeroAndDot(""+skinWeight));
                    }
                    if(grossWeight > 0){
                        grossWeightEdit.setText(ArithUtil.subZeroAndDot(""+grossWeight));
                    }
                }
                break;
            // Opens the order list screen.
            case R.id.right_bn_three:
                Intent intent = new Intent();
                intent.setClass(this, StockWholesaleListActivity.class);
                startActivity(intent);
                break;
            // A new order can start only when none is in progress.
            case R.id.add_bn:
                if(stockWholesale == null){
                    choiceCustomer();
                }else{
                    showToast(R.string.wholesale_no_submit_prompt);
                }
                break;
            // Confirm and save both need an order in progress.
            case R.id.confirm_bn:
                if(stockWholesale == null){
                    showToast(R.string.wholesale_no_prompt);
                }else{
                    confirmBnClick();
                }
                break;
            case R.id.save_bn:
                if(stockWholesale == null){
                    showToast(R.string.wholesale_no_prompt);
                }else{
                    saveBnClick();
                }
                break;
            // The back button and system back share finishBack.
            case R.id.back_bn:
                finishBack();
                break;
            case R.id.customer_layout:
                choiceCustomer();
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
     * Asks before leaving while an order is in progress, since its lines have not been sent; with
     * no order it finishes directly.
     */
    private void finishBack(){
        if(stockWholesale != null){
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.prompt);
            builder.setMessage(R.string.back_prompt);
            builder.setPositiveButton(R.string.confirm);
            builder.setNegativeButton(R.string.cancel);
            builder.setButtonClickListener(new CustomDialog.OnListener() {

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
            CustomDialog dialog = builder.create();
            dialog.show();
        }else{
            finish();
        }
    }


    /**
     * Checks before submitting. A customer is required. A sign 2 customer whose remaining credit
     * would go below zero gets a confirm dialog first, e.g. quota 500, order 400 and existing 200
     * leave -100. Sign 1 is refused, and other signs submit at once.
     */
    private void confirmBnClick(){
        if(choiceCustomer == null){
            showToast(R.string.wholesale_add_customer_not);
        }else{
            if(choiceCustomer.getSign() == 2){
                double choiceCustomerQuota = ArithUtil.sub(choiceCustomer.getQuota(), stockWholesale.getMoney(), 2);
                double choiceCustomerLeftQuota = ArithUtil.sub(choiceCustomerQuota, choiceCustomer.getMoney(), 2);
                if(choiceCustomerLeftQuota < 0){
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setTitle(R.string.prompt);
                    builder.setMessage(R.string.wholesale_quota_prompt);
                    builder.setPositiveButton(R.string.confirm);
                    builder.setNegativeButton(R.string.cancel);
                    builder.setButtonClickListener(new CustomDialog.OnListener() {

                        @Override
                        public void confirm(CustomDialog dialog) {
                            // Qualified so it calls the activity's confirm, not the listener's own
                            // confirm method.
                            WholesaleAddsSimpleActivity.this.confirm();
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    CustomDialog dialog = builder.create();
                    dialog.show();
                }else{
                    confirm();
                }
            }else if(choiceCustomer.getSign() == 1){
                showToast(R.string.wholesale_sign_blacklist_err);
            }else{
                confirm();
            }
        }
    }

    /**
     * Same credit and blacklist checks as confirmBnClick, but it ends in save, which stores the
     * order as a draft.
     */
    private void saveBnClick(){
        if(choiceCustomer == null){
            showToast(R.string.wholesale_add_customer_not);
        }else{
            if(choiceCustomer.getSign() == 2){
                double choiceCustomerQuota = ArithUtil.sub(choiceCustomer.getQuota(), stockWholesale.getMoney(), 2);
                double choiceCustomerLeftQuota = ArithUtil.sub(choiceCustomerQuota, choiceCustomer.getMoney(), 2);
                if(choiceCustomerLeftQuota < 0){
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setTitle(R.string.prompt);
                    builder.setMessage(R.string.wholesale_quota_prompt);
                    builder.setPositiveButton(R.string.confirm);
                    builder.setNegativeButton(R.string.cancel);
                    builder.setButtonClickListener(new CustomDialog.OnListener() {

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
                    CustomDialog dialog = builder.create();
                    dialog.show();
                }else{
                    save();
                }
            }else if(choiceCustomer.getSign() == 1){
                showToast(R.string.wholesale_sign_blacklist_err);
            }else{
                save();
            }
        }
    }

    /**
     * Validates every line before submitting. Weight lines need a positive net weight and a
     * non-zero unit price; count lines need a non-zero count and piece price. The first failing
     * line's name is shown and nothing is sent, and an empty order is refused. A line still open
     * in the edit panel is checked with its last committed values.
     */
    private void confirm(){
        if(stockWholesale.getWholesaleVegetables() == null || stockWholesale.getWholesaleVegetables().size() == 0){
            showToast(R.string.wholesale_add_vegetables_not);
        }else{
            for(int i=0;i<stockWholesale.getWholesaleVegetables().size();i++){
                WholesaleVegetables wholesaleVegetable = stockWholesale.getWholesaleVegetables().get(i);
                if(wholesaleVegetable.getMode() == 0){
                    if(wholesaleVegetable.getNetWeight() <= 0){
                        showToast(String.format(getText(R.string.wholesale_add_vegetables_weight_err).toString(), wholesaleVegetable.getVegetablesName()));
                        return;
                    }else{
                        if(wholesaleVegetable.getUnitPrice() == 0){
                            showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(), wholesaleVegetable.getVegetablesName()));
                            return;
                        }
                    }
                }else{
                    if(wholesaleVegetable.getNumber() == 0){
                        showToast(String.format(getText(R.string.wholesale_add_vegetables_number_err).toString(), wholesaleVegetable.getVegetablesName()));
                        return;
                    }else{
                        if(wholesaleVegetable.getNumPrice() == 0){
                            showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(), wholesaleVegetable.getVegetablesName()));
                            return;
                        }
                    }
                }
            }
            // State 1 marks the order as confirmed; submitSuccessful later branches on it.
            stockWholesale.setStallsCustomerId(choiceCustomer.getId());
            stockWholesale.setStallsCustomerName(choiceCustomer.getNickName());
            stockWholesale.setCarNum("");
            stockWholesale.setState(1);
            stockWholesale.setWesay(1);
            stockWholesale.setRemarks("");
            // Stores the stock mode with the order so the list can show its lines in the right
            // unit later.
            stockWholesale.setWeightMode(UserUtil.getStockMode(this));
            HttpTask task = new HttpTask(this, SUBMIT,1);
            task.setTaskHandler(this);
            task.setClientToken(UserUtil.getToken(this));
            task.setClientRole("simple");
            // Sends the whole order as JSON; the reply comes back under SUBMIT.
            task.execute(UrlUtil.STOCK_WHOLESALE_ADD_URL,new Gson().toJson(stockWholesale));
        }
    }

    /**
     * Saves the order as a draft (state 0) without the per-line validation; otherwise it sends the
     * same request as confirm.
     */
    private void save(){
        stockWholesale.setStallsCustomerId(choiceCustomer.getId());
        stockWholesale.setStallsCustomerName(choiceCustomer.getNickName());
        stockWholesale.setCarNum("");
        stockWholesale.setState(0);
        stockWholesale.setWesay(1);
        stockWholesale.setRemarks("");
        stockWholesale.setWeightMode(UserUtil.getStockMode(this));
        HttpTask task = new HttpTask(this, SUBMIT, 1);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.STOCK_WHOLESALE_ADD_URL,new Gson().toJson(stockWholesale));
    }

    /**
     * Rebuilds the line rows from stockWholesale, then refreshes totals and the quota text.
     * Tapping a row's name adds more vegetables, tapping its figures opens it for editing, and a
     * long press on any of its texts asks to delete it. Each row captures its index, so handlers
     * refer to positions as they were at build time.
     */
    private void updateVegetableList(){
        wholesaleVegetablesLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        if(stockWholesale.getWholesaleVegetables() != null && stockWholesale.getWholesaleVegetables().size() > 0)
        {
            List<WholesaleVegetables> wholesaleVegetables = stockWholesale.getWholesaleVegetables();
            for(int i=0;i<wholesaleVegetables.size();i++){
                final int index = i;
                final WholesaleVegetables wholesaleVegetables2 = wholesaleVegetables.get(i);
                View vegetableItem = inflater.inflate(
                        R.layout.item_train_customer_order_vegetable, null);
                TextView vegetableNameText = (TextView) vegetableItem
                        .findViewById(R.id.vegetable_name);
                TextView vegetableNumberText = (TextView) vegetableItem
                        .findViewById(R.id.numbers_weight_price);
                TextView moneyText = (TextView) vegetableItem
                        .findViewById(R.id.money);
                vegetableNameText.setText(wholesaleVegetables2.getVegetablesName());
                double money ;
                // In kg stock mode, weight lines show their figures as stored. Otherwise net
                // weight is doubled to jin and unit price halved per jin, e.g. 10 kg at 6 shows 20
                // jin at 3. In both cases money is net weight times the stored unit price, 60
                // here.
                if(wholesaleVegetables2.getMode() == 0){
                    if(UserUtil.getStockMode(this) == 0){
                        vegetableNumberText.setText(wholesaleVegetables2.getNumber()+wholesaleVegetables2.getVegetablesUnit()
                                +"、"+ArithUtil.subZeroAndDot(""+wholesaleVegetables2.getNetWeight())+getText(R.string.kg_text)
                                .toString()+"、"+ArithUtil.subZeroAndDot(""+wholesaleVegetables2.getUnitPrice())+"/"
                                +getText(R.string.kg_text).toString());
                    }else{
                        vegetableNumberText.setText(wholesaleVegetables2.getNumber()+wholesaleVegetables2.getVegetablesUnit()
                                +"、"+ArithUtil.subZeroAndDot(""+ArithUtil.mul(Double.valueOf(wholesaleVegetables2.getNetWeight()), Double.valueOf(2.0), 2))
                                +getText(R.string.jin_text)
                                .toString()+"、"+ArithUtil.subZeroAndDot(""+ArithUtil.div(Double.valueOf(wholesaleVegetables2.getUnitPrice()), Double.valueOf(2.0), 2))+"/"
                                +getText(R.string.jin_text).toString());
                    }
                    money = ArithUtil.mul(wholesaleVegetables2.getNetWeight(), wholesaleVegetables2.getUnitPrice(), 0);
                }else{
                    // Count lines show the count and piece price; money is count times piece
                    // price, e.g. 4 at 15 gives 60.
                    vegetableNumberText.setText(wholesaleVegetables2.getNumber()+wholesaleVegetables2.getVegetablesUnit()+
                            "、"+ArithUtil.subZeroAndDot(""+wholesaleVegetables2.getNumPrice())+"/"+wholesaleVegetables2.getVegetablesUnit());
                    money = ArithUtil.mul(wholesaleVegetables2.getNumber(), wholesaleVegetables2.getNumPrice(), 0);
                }
                moneyText.setText(ArithUtil.subZeroAndDot(""+money));

                vegetableNameText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the chooser to add more lines and hides the edit panel without
                        // committing it.
                        Intent intent = new Intent();
                        intent.setClass(WholesaleAddsSimpleActivity.this, ChoiceWholesaleVegetablessActivity.class);
                        startActivityForResult(intent, 0);
                        editVegetablesLayout.setVisibility(View.GONE);
                    }
                });
                vegetableNumberText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Sets the panel's title through the activity field, not this row's local
                        // view of the same name, then opens or toggles the editor for this row.
                        WholesaleAddsSimpleActivity.this.vegetableNameText.setText(wholesaleVegetables2.getVegetablesName());
                        changeBackground(index);
                    }
                });
                vegetableNameText.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        delectVegetable(index);
                        return true;
                    }
                });
                vegetableNumberText.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        delectVegetable(index);
                        return true;
                    }
                });
                moneyText.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        delectVegetable(index);
                        return true;
                    }
                });

                wholesaleVegetablesLayout.addView(vegetableItem);
                // Runs once per row and recomputes over the whole list each time, so the last call
                // leaves the full totals.
                totalUpdate();
            }
        }
        // Runs even for an empty list, so the quota reflects the order's current money.
        updateQuota();
    }

    /**
     * Sums each line's number, net weight and money into the order, whatever the line's mode. For
     * example, a 10 kg line worth 60 plus a 4-piece line worth 60 give weight 10 and money 120.
     */
    private void totalUpdate(){
        double weightData = 0;
        int numberData = 0;
        double priceData = 0;
        if(stockWholesale != null && stockWholesale.getWholesaleVegetables().size() > 0)
        {
            for(int i=0;i<stockWholesale.getWholesaleVegetables().size();i++){
                numberData = numberData + stockWholesale.getWholesaleVegetables().get(i).getNumber();
                weightData = ArithUtil.add(weightData, stockWholesale.getWholesaleVegetables()
                        .get(i).getNetWeight(), 2);
                priceData = ArithUtil.add(priceData, stockWholesale.getWholesaleVegetables()
                        .get(i).getMoney(), 0);
            }
        }
        // The line weights are in kg in every stock mode, and so is the total.
        stockWholesale.setNumber(numberData);
        stockWholesale.setMoney(priceData);
        stockWholesale.setWeight(weightData);
    }

    /**
     * Asks before deleting the line at index. The open line is committed first; that rebuild keeps
     * the same order, so index still names the intended line when it is removed.
     */
    private void delectVegetable(final int index){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.simple_delete_vegetable_prompt);
        builder.setPositiveButton(R.string.confirm);
        builder.setNegativeButton(R.string.cancel);
        builder.setButtonClickListener(new CustomDialog.OnListener() {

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
        CustomDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Tapping the open row again commits and closes it. Tapping another row commits the open one,
     * if any, and then loads the new one. Watchers are detached while committing and reattached
     * only after initData and initUnitData fill the fields, so filling does not trigger them.
     */
    public void changeBackground(final int index){
        if(clickindex == index){
            View lastView = wholesaleVegetablesLayout.getChildAt(index);
            editVegetablesLayout.setVisibility(View.GONE);
            numberEdit.removeTextChangedListener(numberTextWatcher);
            grossWeightEdit.removeTextChangedListener(weightTextWatcher);
            skinWeightEdit.removeTextChangedListener(weightTextWatcher);
            confirmVegetable();
            clickindex = -1;
        }else if(clickindex != index){
            if(clickindex != -1){
                numberEdit.removeTextChangedListener(numberTextWatcher);
                grossWeightEdit.removeTextChangedListener(weightTextWatcher);
                skinWeightEdit.removeTextChangedListener(weightTextWatcher);
                confirmVegetable();
            }
            View lastView = wholesaleVegetablesLayout.getChildAt(index);
            clickindex = index;
            editVegetablesLayout.setVisibility(View.VISIBLE);
            wholesaleVegetable = stockWholesale.getWholesaleVegetables().get(index);
            if(wholesaleVegetable.getMode() == 0){
                weightRadio.setChecked(true);
            }else{
                numberRadio.setChecked(true);
            }
            // The weight unit follows the sale weight setting; a setting of 2 falls back to the
            // stock mode.
            saleWeightMode = UserUtil.getSaleWeightMode(this);
            if(saleWeightMode == 2){
                saleWeightMode = UserUtil.getStockMode(this);
            }
            initData();
            initUnitData();
            numberEdit.addTextChangedListener(numberTextWatcher);
            grossWeightEdit.addTextChangedListener(weightTextWatcher);
            skinWeightEdit.addTextChangedListener(weightTextWatcher);
        }
    }

    /**
     * Line currently in the edit panel; changeBackground sets it and confirmVegetable clears it.
     */
    private WholesaleVegetables wholesaleVegetable;

    /**
     * Writes the panel back into the open line, puts it at clickindex, then rebuilds the rows.
     * Weight lines store count, gross, skin and net in kilograms; count lines store the count.
     * Money is computed once with the old price and again after the price field is parsed, so the
     * stored money uses the new price. For example, in kg mode with unit mode 1, gross 12, skin 2
     * and price 3 give net 10 and money 30.
     */
    private void confirmVegetable(){
        if(wholesaleVegetable.getMode() == 0){
            String numberS = numberEdit.getText().toString();
            int number = 0;
            if(numberS != null && !numberS.equals("")){
                number = Integer.parseInt(numberS);
            }
            String grossWeightString = grossWeightEdit.getText().toString();
            String skinWeightString = skinWeightEdit.getText().toString();
            double skinWeight = 0;
            if(skinWeightString != null && !skinWeightString.equals("") && !skinWeightString.equals(".")){
                skinWeight = Double.parseDouble(skinWeightString);
                // Jin entries are halved to kilograms, e.g. gross 24 and skin 4 become 12 and 2.
                if(saleWeightMode == 1){
                    skinWeight = ArithUtil.div(skinWeight, 2, 2);
                }
            }
            double grossWeight = 0;
            if(grossWeightString != null && !grossWeightString.equals("") && !grossWeightString.equals(".")){
                grossWeight = Double.parseDouble(grossWeightString);
                if(saleWeightMode == 1){
                    grossWeight = ArithUtil.div(grossWeight, 2, 2);
                }
            }
            // Net may be zero or negative here; confirm refuses such lines when submitting.
            double netWeight = ArithUtil.sub(grossWeight, skinWeight, 2);
            wholesaleVegetable.setNumber(number);
            wholesaleVegetable.setSkinWeight(skinWeight);
            wholesaleVegetable.setGrossWeight(grossWeight);
            wholesaleVegetable.setNetWeight(netWeight);
            double price = ArithUtil.mul(netWeight, wholesaleVegetable.getUnitPrice(), 0);
            wholesaleVegetable.setMoney(price);
        }else{
            String numberS = numberEdit.getText().toString();
            int number = 0;
            if(numberS != null && !numberS.equals("")){
                number = Integer.parseInt(numberS);
            }
            wholesaleVegetable.setNumber(number);
            double price = ArithUtil.mul(number, wholesaleVegetable.getNumPrice(), 0);
            wholesaleVegetable.setMoney(price);
        }
        // Converts the price field to the stored unit price. In kg stock mode it divides by 100,
        // or keeps the figure in unit mode 1. In the other stock mode it divides by 50, or doubles
        // in unit mode 1. So 300, 3, 150 and 1.5 all store 3, and initUnitData applies the
        // reverse.
        if(wholesaleVegetable.getMode() == 0){
            String priceS = unitPriceView.getText().toString();
            double price = 0;
            if(priceS != null && !priceS.equals("") && !priceS.equals(".")){
                if(UserUtil.getStockMode(this) == 0){
                    price = ArithUtil.div(Double.parseDouble(priceS), 100, 2);
                    if(UserUtil.getUnitMode(this) == 1){
                        price = Double.parseDouble(priceS);
                    }
                }else{
                    price = ArithUtil.div(Double.parseDouble(priceS), 50, 2);
                    if(UserUtil.getUnitMode(this) == 1){
                        price = ArithUtil.mul(Double.parseDouble(priceS), 2, 2);
                    }
                }
            }
            wholesaleVegetable.setUnitPrice(price);
            double money = ArithUtil.mul(wholesaleVegetable.getNetWeight(), price, 0);
            wholesaleVegetable.setMoney(money);
        }else{
            // Count lines keep the typed piece price as it is.
            String priceS = unitPriceView.getText().toString();
            double price = 0;
            if(priceS != null && !priceS.equals("") && !priceS.equals(".")){
                price = Double.parseDouble(priceS);
            }
            wholesaleVegetable.setNumPrice(price);
            double money = ArithUtil.mul(wholesaleVegetable.getNumber(), price, 0);
            wholesaleVegetable.setMoney(money);
        }
        // Removing and reinserting the same object keeps the line at its position.
        stockWholesale.getWholesaleVegetables().remove(clickindex);
        stockWholesale.getWholesaleVegetables().add(clickindex, wholesaleVegetable);
        // changeBackground sets it again before the next edit.
        wholesaleVegetable = null;
        updateVegetableList();
    }

    /**
     * Commits and closes the open line if there is one. It runs before the keyboard is hidden and
     * before a delete, so typed values are written back first.
     */
    private void submitVegetables(){
        if(clickindex != -1){
            editVegetablesLayout.setVisibility(View.GONE);
            numberEdit.removeTextChangedListener(numberTextWatcher);
            skinWeightEdit.removeTextChangedListener(weightTextWatcher);
            grossWeightEdit.removeTextChangedListener(weightTextWatcher);
            confirmVegetable();
            clickindex = -1;
        }
    }

    /**
     * Fills the weight and count fields from the open line in the unit set by saleWeightMode.
     * Kilograms are shown as stored and jin doubled, e.g. 12 kg gross shows as 24. Zero values
     * leave the field empty so its hint shows.
     */
    private void initData(){
        if(saleWeightMode == 0){
            skinWeightUnit.setText(R.string.kg_text);
            grossWeightUnit.setText(R.string.kg_text);
            if(wholesaleVegetable.getSkinWeight() != 0){
                skinWeightEdit.setText(ArithUtil.subZeroAndDot(""+wholesaleVegetable.getSkinWeight()));
            }else{
                skinWeightEdit.setText("");
            }
            if(wholesaleVegetable.getGrossWeight() != 0){
                grossWeightEdit.setText(ArithUtil.subZeroAndDot(""+wholesaleVegetable.getGrossWeight()));
            }else{
                grossWeightEdit.setText("");
            }
        }else{
            skinWeightUnit.setText(R.string.jin_text);
            grossWeightUnit.setText(R.string.jin_text);
            if(wholesaleVegetable.getSkinWeight() != 0){
                skinWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(Double.valueOf(wholesaleVegetable.getSkinWeight()), Double.valueOf(2.0), 2)));
            }else{
                skinWeightEdit.setText("");
            }
            if(wholesaleVegetable.getGrossWeight() != 0){
                grossWeightEdit.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(Double.valueOf(wholesaleVegetable.getGrossWeight()), Double.valueOf(2.0), 2)));
            }else{
                grossWeightEdit.setText("");
            }
        }
        if(wholesaleVegetable.getNumber() != 0){
            numberEdit.setText(""+wholesaleVegetable.getNumber());
        }else{
            numberEdit.setText("");
        }
    }

    /**
     * Fills the price field with the reverse of confirmVegetable's conversion and sets the
     * matching hint. In kg stock mode, unit mode 0 multiplies by 100 and unit mode 1 shows the
     * value as stored. In the other stock mode, unit mode 0 multiplies by 50 and unit mode 1
     * halves. So a stored 3 shows as 300, 3, 150 or 1.5. Count lines show the piece price with a
     * per-unit hint.
     */
    private void initUnitData(){
        if(wholesaleVegetable.getMode() == 0){
            if(UserUtil.getStockMode(this) == 0){
                if(UserUtil.getUnitMode(this) == 0){
                    unitPriceView.setHint(R.string.wholesale_unit_price_info_label_kg);
                    if(wholesaleVegetable.getUnitPrice() != 0){
                        unitPriceView.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(Double.valueOf(wholesaleVegetable.getUnitPrice()), Double.valueOf(100.0), 0)));
                    }else{
                        unitPriceView.setText("");
                    }
                }else{
                    unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                    if(wholesaleVegetable.getUnitPrice() != 0){
                        unitPriceView.setText(ArithUtil.subZeroAndDot(""+wholesaleVegetable.getUnitPrice()));
                    }else{
                        unitPriceView.setText("");
                    }
                }
            }else{
                if(UserUtil.getUnitMode(this) == 0){
                    unitPriceView.setHint(R.string.wholesale_unit_price_info_label_jin);
                    if(wholesaleVegetable.getUnitPrice() != 0){
                        unitPriceView.setText(ArithUtil.subZeroAndDot(""+ArithUtil.mul(Double.valueOf(wholesaleVegetable.getUnitPrice()), Double.valueOf(50.0), 0)));
                    }else{
                        unitPriceView.setText("");
                    }
                }else{
                    unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                    if(wholesaleVegetable.getUnitPrice() != 0){
                        unitPriceView.setText(ArithUtil.subZeroAndDot(""+ArithUtil.div(Double.valueOf(wholesaleVegetable.getUnitPrice()), Double.valueOf(2.0), 2)));
                    }else{
                        unitPriceView.setText("");
                    }
                }
            }
        }else{
            unitPriceView.setHint(String.format(getResources().getString(R.string.money_unit), wholesaleVegetable.getVegetablesUnit()));
            if(wholesaleVegetable.getNumPrice() != 0){
                unitPriceView.setText(ArithUtil.subZeroAndDot(""+wholesaleVegetable.getNumPrice()));
            }else{
                unitPriceView.setText("");
            }
        }
    }

    /**
     * Rebuilds the order list and footer total. The count sums every line's number, the weight
     * sums only weight lines' net kilograms, and the money sums each line's amount. Each order's
     * weight mode picks kg or jin figures, as in updateVegetableList. Draft orders (state 0) get a
     * distinct background and, when tapped, open the draft editor, but only while no new order is
     * in progress.
     */
    private void updateTrainOrders() {
        vegetablesList.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        int number =0;
        double weightData = 0;
        double priceData = 0;
        if (sellTrainVegetables != null && sellTrainVegetables.size() > 0) {
            for (int i = 0; i < sellTrainVegetables.size(); i++) {
                final int index = i;
                // This local shadows the field; the click handler below reaches the field through
                // the outer class reference.
                final StockWholesale stockWholesale = sellTrainVegetables.get(index);
                View sellTrain = inflater.inflate(
                        R.layout.item_train_customer_order, null);
                TextView customer = (TextView) sellTrain
                        .findViewById(R.id.customer);
                customer.setText(stockWholesale.getStallsCustomerName());
                LinearLayout vegetables = (LinearLayout) sellTrain
                        .findViewById(R.id.order_vegetables_info_layout);
                vegetables.removeAllViews();
                List<WholesaleVegetables> wholesaleVegetables = stockWholesale
                        .getWholesaleVegetables();
                if(wholesaleVegetables != null && wholesaleVegetables.size() > 0){
                    for (int j = 0; j < wholesaleVegetables.size(); j++) {
                        double money;
                        WholesaleVegetables wholesaleVegetable = wholesaleVegetables.get(j);
                        View vegetableItem = inflater.inflate(
                                R.layout.item_train_customer_order_vegetable, null);
                        TextView vegetableNameText = (TextView) vegetableItem
                                .findViewById(R.id.vegetable_name);
                        TextView vegetableNumberText = (TextView) vegetableItem
                                .findViewById(R.id.numbers_weight_price);
                        TextView moneyText = (TextView) vegetableItem
                                .findViewById(R.id.money);
                        vegetableNameText.setText(wholesaleVegetable.getVegetablesName());
                        // Weight lines add to both the count and weight totals; count lines add
                        // only to the count.
                        if(wholesaleVegetable.getMode() == 0){
                            number = number + wholesaleVegetable.getNumber();
                            weightData = ArithUtil.add(weightData, wholesaleVegetable.getNetWeight(), 2);
                            if(stockWholesale.getWeightMode() == 0){
                                vegetableNumberText.setText(wholesaleVegetable.getNumber()+wholesaleVegetable.getVegetablesUnit()
                                        +"、"+ArithUtil.subZeroAndDot(""+wholesaleVegetable.getNetWeight())+getText(R.string.kg_text)
                                        .toString()+"、"+ArithUtil.subZeroAndDot(""+wholesaleVegetable.getUnitPrice())+"/"
                                        +getText(R.string.kg_text));
                            }else{
                                vegetableNumberText.setText(wholesaleVegetable.getNumber()+wholesaleVegetable.getVegetablesUnit()
                                        +"、"+ArithUtil.subZeroAndDot(""+ArithUtil.mul(Double.valueOf(wholesaleVegetable.getNetWeight()), Double.valueOf(2.0), 2))+getText(R.string.jin_text)
                                        .toString()+"、"+ArithUtil.subZeroAndDot(""+ArithUtil.div(Double.valueOf(wholesaleVegetable.getUnitPrice()), Double.valueOf(2.0), 2))+"/"
                                        +getText(R.string.jin_text));
                            }
                            money = ArithUtil.mul(wholesaleVegetable.getNetWeight(), wholesaleVegetable.getUnitPrice(), 0);
                        }else{
                            number = number + wholesaleVegetable.getNumber();
                            vegetableNumberText.setText(wholesaleVegetable.getNumber()+wholesaleVegetable.getVegetablesUnit()+
                                    "、"+ArithUtil.subZeroAndDot(""+wholesaleVegetable.getNumPrice())+"/"+
                                            wholesaleVegetable.getVegetablesUnit());
                            money = ArithUtil.mul(wholesaleVegetable.getNumber(), wholesaleVegetable.getNumPrice(), 0);
                        }
                        priceData = ArithUtil.add(priceData, money, 0);
                        moneyText.setText(ArithUtil.subZeroAndDot(""+money));
                        vegetables.addView(vegetableItem);
                    }
                }
                if(stockWholesale.getState() == 0){
                    sellTrain.setBackgroundColor(getResources().getColor(R.color.simple_save));
                    sellTrain.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(WholesaleAddsSimpleActivity.this.stockWholesale == null){
                                Intent intent = new Intent();
                                intent.putExtra("stockwholesleId", stockWholesale.getId());
                                intent.setClass(WholesaleAddsSimpleActivity.this, StockWholesaleSaveAddSimpleActivity.class);
                                startActivity(intent);
                            }else{
                                showToast(R.string.wholesale_no_submit_prompt);
                            }
                        }
                    });
                }
                vegetablesList.addView(sellTrain);
            }
        }
        // The total weight always gets the kg label, since it sums line weights as stored.
        totalInfo.setText(String.format(getText(R.string.simple_wholesale_total_info).toString(), ""+number,
                ArithUtil.subZeroAndDot(""+weightData), getText(R.string.kg_text).toString(), ArithUtil.subZeroAndDot(""+priceData)));
    }

    /**
     * Starts the print service and then binds to it; a started service keeps running after the
     * binding ends.
     */
    public void startConnectionService() {
        startService();
        connectionService();
    }

    private void startService() {
        Intent intent = new Intent(WholesaleAddsSimpleActivity.this,
                GpPrintService.class);
        startService(intent);
    }

    /**
     * setPackage makes the action intent explicit for bindService.
     */
    private void connectionService() {
        connService = new PrinterServiceConnection();
        Intent intent = new Intent();
        intent.setAction("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    /**
     * 蓝牙打印
     */
    private void printBluetooth(StockWholesale stockWholesale){
        // Prints only when Bluetooth is on and a printer address is stored. A bonded device (state
        // 12, BOND_BONDED) is passed to BluetoothUtil.connect with the bound print service and a
        // Print built from the order. State 10 asks the user to pair, and other states, such as
        // bonding in progress, do nothing.
        if(BluetoothUtil.isopenbluetooth()){
            String address = BluetoothUtil.getPrint(this);
            if(address != null && !address.equals("")){
                deviceConnection =  BluetoothUtil.bluetoothAdapter.getRemoteDevice(address);
                int bondStateInt = deviceConnection.getBondState();
                if(bondStateInt == 12){
                    // /已配对
                    Print print = new Print(this,stockWholesale);
                    BluetoothUtil.connect(this, deviceConnection, mGpService,print,1);
                }else if(bondStateInt == 10){
                    // /未配对
                    showToast(R.string.open_bond);
                }
            }else{
                // /未设置打印机
                showToast(R.string.setting_print);
            }
        }else{
            // /蓝牙未打开
            showToast(R.string.open_bluetooth);
        }
    }

    /**
     * Code 1 from the vegetable chooser appends the picked lines, creating the list if needed,
     * then rebuilds the rows and scrolls to the bottom. Code 3 attaches the collection info to the
     * submitted order, prints by the configured mode and resets the form. Other codes change
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1){
            SerializableWVMap serializableWVMap = (SerializableWVMap) data
                    .getSerializableExtra("vegetables");
            Map<Long, WholesaleVegetables> wholesaleVegetables = serializableWVMap.getMap();
            if(stockWholesale.getWholesaleVegetables() == null){
                List<WholesaleVegetables> wholesaleVegetables2 = new ArrayList<WholesaleVegetables>();
                stockWholesale.setWholesaleVegetables(wholesaleVegetables2);
            }
            // Lines come from a map keyed by Long, so they are added in that map's iteration
            // order.
            for (WholesaleVegetables wholesaleVegetable : wholesaleVegetables.values()) {
                stockWholesale.getWholesaleVegetables().add(wholesaleVegetable);
            }
            updateVegetableList();
            handler.post(runnable);
        }else if(resultCode == 3){
            CollectionInfo collectionInfo = (CollectionInfo) data.getSerializableExtra("collectionInfoBase");
            List<CollectionInfo> collectionInfos = new ArrayList<CollectionInfo>();
            collectionInfos.add(collectionInfo);
            stockWholesale.setCollectionInfos(collectionInfos);
            // Print mode 1 prints by cloud request and mode 2 by Bluetooth; other modes skip
            // printing. An interrupted cloud print is ignored, and the form is reset anyway.
            if(CloudBaseInfo.getPrintMode(this) == 1){
                try {
                    Request.printCloud(WholesaleAddsSimpleActivity.this,stockWholesale, 0);
                } catch (InterruptedException e) {

                }
            }else if(CloudBaseInfo.getPrintMode(this) == 2){
                printBluetooth(stockWholesale);
            }
            submitSuccessAfter();
        }
    }

    @Override
    public void taskStart(int requestCount) {
        // The customer fetch runs without a loading dialog; the other two requests show one, which
        // the success and failure callbacks hide.
        switch(requestCount){
            case SUBMIT:
                showLoadingDialog(R.string.submit_loading);
                break;
            case INIT_CUSTOMER:

                break;
            case FIND_SELL_TRAIN_ALL_STOCK_WHOLESALE:
                showLoadingDialog(R.string.loading);
                break;
        }
    }

    @Override
    public void taskSuccessful(String result,int requestCount) {
        switch(requestCount){
            case SUBMIT:
                hideLoadingDialog();
                submitSuccessful(result);
                break;
            case INIT_CUSTOMER:
                initCustomerSuccessful(result);
                break;
            // For the order list, the rows are drawn before the loading dialog is hidden.
            case FIND_SELL_TRAIN_ALL_STOCK_WHOLESALE:
                initStockWholesaleSuccess(result);
                hideLoadingDialog();
                break;
        }
    }

    @Override
    public void taskFailed(int requestCount) {
        // Every failure shows the network error toast; the in-progress order is kept so the user
        // can try again.
        switch(requestCount){
            case SUBMIT:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case INIT_CUSTOMER:
                showToast(R.string.net_err);
                break;
            case FIND_SELL_TRAIN_ALL_STOCK_WHOLESALE:
                showToast(R.string.net_err);
                hideLoadingDialog();
                break;
        }
    }

    /**
     * Tracks the print service binding; printBluetooth passes whatever mGpService holds at that
     * moment.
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
     * Handles the submit reply. Code 200 records often-used vegetables and broadcasts an order
     * update. A confirmed order (state 1) then copies customer, time, id and document number from
     * the reply and asks whether to collect payment now; a draft stores its id and resets. Codes
     * 202 and 211 show messages, 201 restarts login, and other codes do nothing. Only
     * "accessToken" is checked with has(); the other fields are read directly, so a 200 reply must
     * carry them.
     */
    private void submitSuccessful(String result) {
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            //本地插入常用菜品
            saveOftenSqliteVegetable();
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
            sendBroadcast(intent);
            if(stockWholesale.getState() == 1){
                JsonObject stallsCustomerObject = data.get("stallsCustomer").getAsJsonObject();
                StallsCustomer stallsCustomer = new Gson().fromJson(stallsCustomerObject, StallsCustomer.class);
                // Type 1 customers have their phone and address fields blanked before they are
                // copied into the order.
                if(stallsCustomer.getType() == 1){
                    stallsCustomer.setPhone("");
                    stallsCustomer.setAddressInfo("");
                    stallsCustomer.setAddressName("");
                }
                // The type comes from the picked customer; the other customer fields come from the
                // reply.
                stockWholesale.setStallsCustomerType(choiceCustomer.getType());
                stockWholesale.setStallsCustomerName(stallsCustomer.getNickName());
                stockWholesale.setStallsCustomerPhone(stallsCustomer.getPhone());
                stockWholesale.setStallsCustomerAddressInfo(stallsCustomer.getAddressInfo());
                stockWholesale.setStallsCustomerAddressName(stallsCustomer.getAddressName());
                stockWholesale.setTime(data.get("time").getAsString());
                stockWholesale.setId(data.get("stockWholesaleId").getAsLong());
                stockWholesale.setDocumentNumber(data.get("documentNumber").getAsString());
                stockWholesale.setStallsCustomerMoney(stallsCustomer.getMoney());
                CustomDialog.Builder builder = new CustomDialog.Builder(
                        this);
                builder.setTitle(R.string.prompt);
                builder.setMessage(R.string.now_payment_txt);
                builder.setPositiveButton(R.string.confirm);
                builder.setNegativeButton(R.string.cancel);
                builder.setButtonClickListener(new CustomDialog.OnListener() {

                    @Override
                    public void confirm(CustomDialog dialog) {
                        // Collecting payment opens CashCollectionActivity for a result; the code 3
                        // branch of onActivityResult then prints and resets.
                        Intent intent = new Intent();
                        intent.putExtra("stockWholesaleId", stockWholesale.getId());
                        intent.putExtra("stallsCustomerName", stockWholesale.getStallsCustomerName());
                        intent.putExtra("documentNumber", stockWholesale.getDocumentNumber());
                        intent.setClass(WholesaleAddsSimpleActivity.this, CashCollectionActivity.class);
                        startActivityForResult(intent, 0);
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(CustomDialog dialog) {
                        // Declining payment prints by the configured mode and then resets the
                        // form.
                        if(CloudBaseInfo.getPrintMode(WholesaleAddsSimpleActivity.this) == 1){
                            try {
                                Request.printCloud(WholesaleAddsSimpleActivity.this,WholesaleAddsSimpleActivity.this.stockWholesale, 0);
                            } catch (InterruptedException e) {
                                submitSuccessAfter();
                            }
                        }else if(CloudBaseInfo.getPrintMode(WholesaleAddsSimpleActivity.this) == 2){
                            printBluetooth(stockWholesale);
                        }
                        dialog.dismiss();
                        submitSuccessAfter();
                    }
                });
                CustomDialog dialog = builder.create();
                dialog.setTag(1, this);
                dialog.show();
                // When the reply carries an access token, a template message about the order goes
                // to each entry in the "openId" string. That string holds a JSON array of objects
                // with an "openId" field, and an empty string sends nothing. A failure for one
                // recipient is logged, and the rest are still sent.
                if (data.has("accessToken")) {
                    String accessToken = data.get("accessToken").getAsString();
                    String openIdString = data.get("openId").getAsString();
                    JsonArray openIds = new JsonArray();
                    if(openIdString != null && !openIdString.equals("")){
                        openIds = new JsonParser().parse(openIdString).getAsJsonArray();
                    }
                    WXPromitUtil.WholesaleWXPromit wxPromit = new WXPromitUtil.WholesaleWXPromit(this,stockWholesale);
                    for(int c=0;c<openIds.size();c++){
                        JsonObject openIdObject = openIds.get(c).getAsJsonObject();
                        String openId = openIdObject.get("openId").getAsString();
                        try {
                            WXPromitUtil.sendWholesaleTemplateMessage(wxPromit, accessToken, openId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else{
                // Drafts need only their new id before the form is reset.
                stockWholesale.setId(data.get("stockWholesaleId").getAsLong());
                submitSuccessAfter();
            }
        } else if (code == 202) {
            showToast(R.string.is_have_finish_train);
        } else if (code == 201) {
            restartLogin();
        }else if(code == 211){
            showToast(R.string.data_err);
        }
    }

    /**
     * Maintains the local table of often-used vegetables, using the settle time of the boss user's
     * first stall. Stored rows that fail the TimeUtil.isMiddleWeek checks are deleted. Then each
     * vegetable in the order that is not yet stored is inserted with the current time. The table
     * is reread after each insert, so a vegetable appearing twice in one order is stored once.
     */
    private void saveOftenSqliteVegetable(){
        SQLiteUtil sqLiteUtil = new SQLiteUtil(this);
        List<SQLiteUtil.StockVegetableSqliteModel> stockVegetableSqliteModels = sqLiteUtil.getAllStockVegetables(sqLiteUtil);
        if(stockVegetableSqliteModels != null && stockVegetableSqliteModels.size()>0){
            for(int i=0;i<stockVegetableSqliteModels.size();i++){
                SQLiteUtil.StockVegetableSqliteModel stockVegetableSqliteModel = stockVegetableSqliteModels.get(i);
                // A row is kept only when both checks, with 0 and then 1 as the third argument,
                // return true; every other row is deleted.
                if(TimeUtil.isMiddleWeek(stockVegetableSqliteModel.getTimeVal(), 7, 0,
                        ((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime())){
                    if(!TimeUtil.isMiddleWeek(stockVegetableSqliteModel.getTimeVal(), 7, 1,
                            ((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime())){
                        sqLiteUtil.deleteStockVegetable(sqLiteUtil,stockVegetableSqliteModel.getTimeVal());
                    }
                }else{
                    sqLiteUtil.deleteStockVegetable(sqLiteUtil,stockVegetableSqliteModel.getTimeVal());
                }
            }
        }
        stockVegetableSqliteModels = sqLiteUtil.getAllStockVegetables(sqLiteUtil);
        for(int j=0;stockWholesale.getWholesaleVegetables() != null && j<stockWholesale.getWholesaleVegetables().size();j++){
            WholesaleVegetables wholesaleVegetables = stockWholesale.getWholesaleVegetables().get(j);
            boolean isHas = false;
            if(stockVegetableSqliteModels != null && stockVegetableSqliteModels.size()>0){
                for(int m=0;m<stockVegetableSqliteModels.size();m++){
                    if(wholesaleVegetables.getVegetablesId() == stockVegetableSqliteModels.get(m)
                            .getVegetableIdVal()){
                        isHas = true;
                    }
                }
            }
            if(!isHas){
                SQLiteUtil.StockVegetableSqliteModel stockVegetableSqliteModel = new SQLiteUtil.
                        StockVegetableSqliteModel();
                stockVegetableSqliteModel.setVegetableIdVal(wholesaleVegetables.getVegetablesId());
                stockVegetableSqliteModel.setTimeVal(TimeUtil.getNowTime());
                sqLiteUtil.insertStockVegetable(sqLiteUtil, stockVegetableSqliteModel);
                stockVegetableSqliteModels = sqLiteUtil.getAllStockVegetables(sqLiteUtil);
            }
        }
        sqLiteUtil.closeDatabase(sqLiteUtil);
    }

    /**
     * Replaces the customer list. When no customer is chosen yet, the first type-1 customer is
     * preselected and shown. An open dialog is refreshed so new customers appear under the current
     * search.
     */
    private void initCustomerSuccessful(String result){
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            JsonArray data = jsonObject.get("data").getAsJsonArray();
            stallsCustomers = new Gson().fromJson(data, new TypeToken<List<StallsCustomer>>() {
            }.getType());
            if(choiceCustomer == null){
                for(int i=0;i<stallsCustomers.size();i++){
                    if(stallsCustomers.get(i).getType() == 1){
                        choiceCustomer = stallsCustomers.get(i);
                        customerEdit.setText(choiceCustomer.getNickName());
                        break;
                    }
                }
            }
            if(customerDialog.isShowing()){
                choiceCustomer();
            }
        }else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * Replaces the fetched orders and redraws the list. Code 201 restarts login, and other codes
     * leave the list as it was.
     */
    private void initStockWholesaleSuccess(String result) {
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            JsonArray data = jsonObject.get("data").getAsJsonArray();
            sellTrainVegetables = new Gson().fromJson(data, new TypeToken<List<StockWholesale>>() {
            }.getType());
            updateTrainOrders();
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * Ends the current order: rows removed, form hidden, editor closed without committing, and
     * stockWholesale cleared so add and the draft rows work again. choiceCustomer is kept.
     */
    private void submitSuccessAfter(){
        wholesaleVegetablesLayout.removeAllViews();
        addWholesaleLayout.setVisibility(View.GONE);
        closeVegetableEdit();
        stockWholesale = null;
    }

    /**
     * Hides the editor and detaches the watchers without writing the fields back, unlike
     * submitVegetables.
     */
    private void closeVegetableEdit(){
        editVegetablesLayout.setVisibility(View.GONE);
        numberEdit.removeTextChangedListener(numberTextWatcher);
        grossWeightEdit.removeTextChangedListener(weightTextWatcher);
        skinWeightEdit.removeTextChangedListener(weightTextWatcher);
        clickindex = -1;
    }

}
