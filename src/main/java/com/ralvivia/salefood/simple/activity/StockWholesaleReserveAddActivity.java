/*
 * Edits a stored wholesale bill. It fetches the bill by the id in the launching intent and renders
 * its vegetable rows with totals. The user can pick a customer, edit one row at a time in a shared
 * form, add rows, and send the bill as confirmed, saved or reserved, or delete it. Every network
 * call goes through HttpTask with a request flag, and taskStart, taskSuccessful and taskFailed
 * dispatch on that flag. Weights are kept on the model in one unit; when the bill's weight mode is
 * 1 they are doubled for display and form input is halved back. After a confirmed submit the
 * screen offers payment and can print through a cloud request or a bound Bluetooth print service.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.utils.WXPromitUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保留单的修改页面
 */
public class StockWholesaleReserveAddActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {


    // 蓝牙打印用到
    public PrinterServiceConnection connService = null;
    /**
     * Printer service interface. It is null until PrinterServiceConnection.onServiceConnected
     * runs, and null again after a disconnect. printBluetooth passes it as is to
     * BluetoothUtil.connect.
     */
    public GpService mGpService = null;
    /**
     * Remote device looked up from the saved printer address each time printBluetooth runs.
     */
    private BluetoothDevice deviceConnection;


    private RadioGroup radioGroup;
    private RadioButton weightRadio;
    private RadioButton numberRadio;
    /**
     * Holds one inflated view per vegetable row, then one summary row added last. Row i of the
     * bill is therefore child i, and the summary is always the last child.
     */
    private TableLayout vegetablesList;
    private TextView customerEdit;
    private TextView customerBn;
    private EditText wholesaleCarMoneyEdit;
    private EditText wholesaleCarNumEdit;
    private TextView wholesaleWeighMoneyEdit;
    private TextView wholesaleMoneyEdit;
    private TextView numberLabel;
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
    private TextView standardWeightUnit;
    private TextView skinWeightUnit;
    private TextView grossWeightUnit;
    private TextView reduceWeightUnit;
    private TextView netWeightUnit;
    private TextView averageWeightUnit;
    /**
     * Bill parsed from the server reply. It is null until initLoadingWholesaleInfoSuccessful fills
     * it, so initView and every handler that reads it can only work after that reply.
     * updateVegetableList rewrites its totals.
     */
    private StockWholesale stockWholesale;
    /**
     * Id read from the launching intent, -1 when the extra is absent. It is sent as
     * stockWholesaleId to fetch the bill.
     */
    private long stockWholesleId;
    /**
     * Row currently open in the edit form. It is the same object as the list entry at clickindex.
     * changeBackground sets it and confirmVegetable clears it to null at the end. The text
     * watchers and the radio listener read it, so they only work while a row is open.
     */
    private WholesaleVegetables wholesaleVegetable;
    /**
     * Customer list for the chooser. It stays null until the first successful load, and
     * customer_bn uses that to choose between fetching and filtering.
     */
    private List<StallsCustomer> stallsCustomers;
    /**
     * Shows the remaining credit for customers with sign 2 and is empty for other customers.
     * updateQuota sets it.
     */
    private TextView quotaText;
    // 记录标签点击行号
    private int clickindex;
    /**
     * Search-and-pick dialog for customers. After onCreate, the instance in use is the one
     * configured in initCustomerDialog.
     */
    private CustomListDialog customerDialog;
    /**
     * Row edit form. It is visible only while a row is open.
     */
    private View wholesaleWeightInfo;


    /**
     * The radio listener toggles these sections. Count mode shows standard weight; weighing mode
     * shows skin, gross and reduce weight.
     */
    private View standardWeightLayout;
    private View skinWeightLayout;
    private View grossWeightLayout;
    private View reduceWeightLayout;
    /**
     * changeBackground hides the weigh fee section when the open vegetable has no default weigh
     * money. It hides the package section when both default package fees are zero.
     */
    private View weighMoneyLayout;
    private View packageMoneyLayout;


    // 载入摊位
    private static final int LOADIN_CUSTOMER = 0;
    // 获取某一批发单信息
    private static final int FIND_WHOLESALE_INFO = 1;
    // 保存修改单
    private static final int SUBMIT = 2;
    // 删除批发单
    private static final int REMOVE = 3;

    /**
     * Recomputes the form fields that depend on the piece count whenever numberEdit changes.
     * Package fees are the count times each default fee. In weighing mode (row mode 0) it refills
     * reduce weight and, when the wholesale weight setting is 1, gross weight. In count mode it
     * recomputes net weight, average weight and weigh fee from the standard weight field.
     */
    private TextWatcher numberTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text counts as zero pieces, so clearing the count clears the derived fees and
            // weights.
            int number = 0;
            if (s.toString() != null && !s.toString().equals("")) {
                number = Integer.parseInt(s.toString());
            }
            // Fees use zero decimals. Example: 4 pieces at a default stall package fee of 2.5 give
            // 10. A zero result leaves the field empty so its hint shows.
            double stallsWeighMoney = ArithUtil.mul(number, wholesaleVegetable.getDefaultStallsPackageMoney(), 0);
            double ownerWeighMoney = ArithUtil.mul(number, wholesaleVegetable.getDefaultOwnerPackageMoney(), 0);
            if (stallsWeighMoney != 0.0) {
                stallsWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(stallsWeighMoney + ""));
            } else {
                stallsWeighMoneyEdit.setText("");
            }
            if (ownerWeighMoney != 0.0) {
                ownerWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(ownerWeighMoney + ""));
            } else {
                ownerWeighMoneyEdit.setText("");
            }
            // 称重模式
            if (wholesaleVegetable.getMode() == 0) {
                // Reduce weight is the count times the default per-piece reduce weight, in stored
                // units. Example: 5 pieces at 0.3 give 1.5, shown as 1.5 in weight mode 0 and as 3
                // in weight mode 1.
                double reducevalue = ArithUtil.mul(number, wholesaleVegetable.getDefaultReduceWeight(), 2);
                if (stockWholesale.getWeightMode() == 0) {
                    if (reducevalue != 0.0) {
                        reduceWeightEdit.setText(ArithUtil.subZeroAndDot(reducevalue + ""));
                    } else {
                        reduceWeightEdit.setText("");
                    }
                    // Gross weight is prefilled from standard weight times count only when the
                    // wholesale weight setting is 1. Otherwise the user's own gross entry is kept.
                    if (UserUtil.getWholesaleWeight(StockWholesaleReserveAddActivity.this) == 1) {
                        double gross = ArithUtil.mul(wholesaleVegetable.getStandardWeight(), number, 2);
                        grossWeightEdit.setText(ArithUtil.subZeroAndDot(gross + ""));
                    }
                } else {
                    if (reducevalue != 0.0) {
                        reduceWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(reducevalue, 2.0, 2) + ""));
                    } else {
                        reduceWeightEdit.setText("");
                    }
                    if (UserUtil.getWholesaleWeight(StockWholesaleReserveAddActivity.this) == 1) {
                        // In weight mode 1 the stored product is doubled for display. Example:
                        // standard 2.5 times 4 pieces is 10, shown as 20.
                        double gross = ArithUtil.mul(ArithUtil.mul(wholesaleVegetable.getStandardWeight(), number, 2), 2.0, 2);
                        grossWeightEdit.setText(ArithUtil.subZeroAndDot(gross + ""));
                    }
                }
            }
            // 标准模式
            else {
                double standardWeight = 0;
                String standardWeightText = standardWeightEdit.getText().toString();
                // The standard weight field holds display units, so in weight mode 1 it is halved
                // back to stored units. A lone "." counts as empty because Double.parseDouble
                // would throw on it.
                if (standardWeightText != null && !standardWeightText.equals("") && !standardWeightText.equals(".")) {
                    standardWeight = Double.parseDouble(standardWeightText);
                    if (stockWholesale.getWeightMode() == 1) {
                        standardWeight = ArithUtil.div(standardWeight, 2, 2);
                    }
                }
                // Net weight in count mode is standard weight times count. Example: 2.5 times 4 is
                // 10.
                double netweight = ArithUtil.mul(standardWeight, number, 2);
                if (stockWholesale.getWeightMode() == 0) {
                    netWeightEdit.setText(ArithUtil.subZeroAndDot(netweight + ""));
                    if (number != 0) {
                        // Average weight per piece is net over count. A zero count shows 0 instead
                        // of dividing by zero.
                        averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(netweight, number, 2) + ""));
                        averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                    } else {
                        averageWeightEdit.setText("0");
                        averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                    }
                } else {
                    // Weight mode 1 doubles both net and average back to display units and labels
                    // them with the g_weight_unit string.
                    netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(netweight, 2, 2) + ""));
                    if (number != 0) {
                        averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(ArithUtil.mul(netweight, 2.0, 2), number, 2) + ""));
                        averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                    } else {
                        averageWeightEdit.setText("0");
                        averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                    }
                }
                // The weigh fee is charged per 100 stored weight units, at zero decimals. Example:
                // net 250 with default weigh money 2 gives 250 / 100 = 2.5, times 2 = 5.
                double weighMoney = ArithUtil.mul(ArithUtil.div(netweight, 100.00, 4), wholesaleVegetable.getDefaultWeighMoney(), 0);
                if (weighMoney != 0.0) {
                    weighMoneyEdit.setText(ArithUtil.subZeroAndDot(weighMoney + ""));
                } else {
                    weighMoneyEdit.setText("");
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
     * Shared by the skin, gross and reduce weight fields. On any change it re-reads all three plus
     * the count and converts them to stored units. It then recomputes net weight, average weight
     * and weigh fee.
     */
    private TextWatcher weightTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // All three fields are read on every change because any one of them changes the net.
            String skinWeightValue = skinWeightEdit.getText().toString();
            String grossWeightValue = grossWeightEdit.getText().toString();
            String reduceWeightValue = reduceWeightEdit.getText().toString();
            String numberValue = numberEdit.getText().toString();
            int number = 0;
            if (numberValue != null && !numberValue.equals("")) {
                number = Integer.parseInt(numberValue);
            }
            double skinWeight = 0;
            if (skinWeightValue != null && !skinWeightValue.equals("") && !skinWeightValue.equals(".")) {
                skinWeight = Double.parseDouble(skinWeightValue);
                // Each weight is halved in weight mode 1, so the arithmetic below always runs in
                // stored units.
                if (stockWholesale.getWeightMode() == 1) {
                    skinWeight = ArithUtil.div(skinWeight, 2.0, 2);
                }
            }
            double grossWeight = 0;
            if (grossWeightValue != null && !grossWeightValue.equals("") && !grossWeightValue.equals(".")) {
                grossWeight = Double.parseDouble(grossWeightValue);
                if (stockWholesale.getWeightMode() == 1) {
                    grossWeight = ArithUtil.div(grossWeight, 2.0, 2);
                }
            }
            double redeuWeight = 0;
            if (reduceWeightValue != null && !reduceWeightValue.equals("") && !reduceWeightValue.equals(".")) {
                redeuWeight = Double.parseDouble(reduceWeightValue);
                if (stockWholesale.getWeightMode() == 1) {
                    redeuWeight = ArithUtil.div(redeuWeight, 2.0, 2);
                }
            }
            // Net = gross − (skin + reduce). Example: gross 30, skin 2, reduce 1.5 give 26.5. In
            // weight mode 1 the entries 60, 4 and 3 halve to those same values and the net shows
            // as 53. The net can go negative; confirm rejects a weighing row whose net is not
            // above zero.
            double netWeightValue = ArithUtil.sub(grossWeight, ArithUtil.add(skinWeight, redeuWeight, 2), 2);
            if (stockWholesale.getWeightMode() == 0) {
                netWeightEdit.setText(ArithUtil.subZeroAndDot(netWeightValue + ""));
                if (number != 0) {
                    averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(netWeightValue, number, 2) + ""));
                    averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                } else {
                    averageWeightEdit.setText("0");
                    averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                }
            } else {
                netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(netWeightValue, 2, 2) + ""));
                if (number != 0) {
                    averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(ArithUtil.mul(netWeightValue, 2.0, 2), number, 2) + ""));
                    averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                } else {
                    averageWeightEdit.setText("0");
                    averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                }
            }
            // Same per-100 weigh fee rule as in numberTextWatcher, applied to the recomputed net.
            double weighMoney = ArithUtil.mul(ArithUtil.div(netWeightValue, 100.00, 4), wholesaleVegetable.getDefaultWeighMoney(), 0);
            if (weighMoney != 0.0) {
                weighMoneyEdit.setText(ArithUtil.subZeroAndDot(weighMoney + ""));
            } else {
                weighMoneyEdit.setText("");
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * On a STALLS_CUSTOMER_UPDATE broadcast, reloads the customer list, for example after a
     * customer is added from the chooser's right button. The reload's success handler then shows
     * or refreshes the chooser.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastUtil.STALLS_CUSTOMER_UPDATE)) {
                initCustomer();
            }
        }
    };

    /**
     * Binds views, starts and binds the print service, registers the customer update receiver,
     * then requests the bill. Filling the views waits for the bill reply, because every fill reads
     * stockWholesale.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_wholesale_reserve_add);
        // No row is open until the user taps one.
        clickindex = -1;
        startConnectionService();
        // The extra is read before initWholesaleInfo sends it. When the extra is missing, -1 is
        // sent as is.
        stockWholesleId = getIntent().getLongExtra("stockwholesleId", -1L);
        customerDialog = new CustomListDialog(StockWholesaleReserveAddActivity.this);
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.wholesale_add_title);
        TextView second_title_text = (TextView) findViewById(R.id.second_title_text);
        second_title_text.setText(TimeUtil.getNowTime());
        quotaText = (TextView) findViewById(R.id.stalls_customer_quota);
        customerDialog = new CustomListDialog(this);
        findViewById(R.id.back_bn).setOnClickListener(this);
        Button right_bn = (Button) findViewById(R.id.right_bn_one);
        // The first right-hand title button is relabelled as delete and opens the removal prompt
        // through onClick.
        right_bn.setText(R.string.delete_noline);
        right_bn.setOnClickListener(this);
        Button confirm_vegetables_bn = (Button) findViewById(R.id.confirm_vegetables_bn);
        confirm_vegetables_bn.setOnClickListener(this);
        Button confirm_bn = (Button) findViewById(R.id.confirm_bn);
        confirm_bn.setOnClickListener(this);
        Button stopbn = (Button) findViewById(R.id.save_bn);
        stopbn.setOnClickListener(this);
        Button reservebn = (Button) findViewById(R.id.reserve_bn);
        reservebn.setOnClickListener(this);
        vegetablesList = (TableLayout) findViewById(R.id.vegetables_list);
        customerEdit = (TextView) findViewById(R.id.customer_edit);
        customerBn = (TextView) findViewById(R.id.customer_bn);
        customerBn.setOnClickListener(this);
        wholesaleWeighMoneyEdit = (TextView) findViewById(R.id.wholesale_weigh_money);
        wholesaleMoneyEdit = (TextView) findViewById(R.id.wholesale_money);
        wholesaleCarMoneyEdit = (EditText) findViewById(R.id.wholesale_car_money);
        wholesaleCarNumEdit = (EditText) findViewById(R.id.wholesale_car_num);
        wholesaleWeightInfo = findViewById(R.id.wholesale_weight_info);
        standardWeightLayout = findViewById(R.id.standard_weight_layout);
        skinWeightLayout = findViewById(R.id.skin_weight_layout);
        grossWeightLayout = findViewById(R.id.gross_weight_layout);
        reduceWeightLayout = findViewById(R.id.reduce_weight_layout);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        weightRadio = (RadioButton) findViewById(R.id.weight_model);
        numberRadio = (RadioButton) findViewById(R.id.number_model);
        unitPriceView = (EditText) findViewById(R.id.price);
        standardWeightEdit = (TextView) findViewById(R.id.standard_weight);
        skinWeightEdit = (EditText) findViewById(R.id.skin_weight);
        grossWeightEdit = (EditText) findViewById(R.id.gross_weight);
        reduceWeightEdit = (EditText) findViewById(R.id.reduce_weight);
        numberEdit = (EditText) findViewById(R.id.number);
        weighMoneyEdit = (EditText) findViewById(R.id.weigh_money);
        stallsWeighMoneyEdit = (EditText) findViewById(R.id.stalls_weigh_money);
        ownerWeighMoneyEdit = (EditText) findViewById(R.id.owner_weigh_money);
        netWeightEdit = (TextView) findViewById(R.id.net_weight);
        averageWeightEdit = (TextView) findViewById(R.id.average_weight);
        standardWeightUnit = (TextView) findViewById(R.id.standard_weight_unit);
        skinWeightUnit = (TextView) findViewById(R.id.skin_weight_unit);
        grossWeightUnit = (TextView) findViewById(R.id.gross_weight_unit);
        reduceWeightUnit = (TextView) findViewById(R.id.reduce_weight_unit);
        netWeightUnit = (TextView) findViewById(R.id.net_weight_unit);
        averageWeightUnit = (TextView) findViewById(R.id.average_weight_unit);
        numberLabel = (TextView) findViewById(R.id.number_label);
        weighMoneyLayout = findViewById(R.id.weigh_money_layout);
        packageMoneyLayout = findViewById(R.id.package_money_layout);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
        // Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
        // registered throws, so the two calls must stay matched.
        registerReceiver(myReceiver, intentFilter);
        // Runs after every view is bound, because its reply handler calls initView, which fills
        // those views.
        initWholesaleInfo();
        initCustomerDialog();

    }

    @Override
    protected void onDestroy() {
        // Releases the receiver and the print service binding made in onCreate, before the
        // superclass teardown.
        unregisterReceiver(myReceiver);
        if (connService != null) {
            unbindService(connService);
        }
        super.onDestroy();
    }

    /**
     * 重新加载摊位信息
     */
    private void initCustomer() {
        // Fetches every customer with the LOADIN_CUSTOMER flag. The success handler stores the
        // list and opens the chooser.
        HttpTask httpTask = new HttpTask(this, LOADIN_CUSTOMER);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(StockWholesaleReserveAddActivity.this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_STALLS_CUSTOMER_URL);
    }

    /**
     * 选择顾客
     */
    private void choiceCustomer() {
        // Filters the cached list by nickname substring using the dialog's current search text. An
        // empty text matches everyone, because contains("") is true. The dialog is shown only if
        // it is not already showing, so a reload after a broadcast refreshes an open chooser in
        // place. It needs stallsCustomers to be loaded.
        String keyword = customerDialog.searchText();
        List result = new ArrayList<>();
        for (int i = 0; i < stallsCustomers.size(); i++) {
            if (stallsCustomers.get(i).getNickName().contains(keyword)) {
                result.add(stallsCustomers.get(i));
            }
        }
        ChoiceCustomerAdapter adapter = new ChoiceCustomerAdapter(StockWholesaleReserveAddActivity.this, result);
        customerDialog.setAdapter(adapter);
        if (!customerDialog.isShowing()) {
            customerDialog.show();
        }
    }

    /**
     * 初始化批发单信息
     */
    private void initWholesaleInfo() {
        // The bill id goes as a form value. The FIND_WHOLESALE_INFO flag routes the reply to
        // initLoadingWholesaleInfoSuccessful, and taskFailed closes the screen if the request
        // fails.
        Map<String, String> valuePairs = new HashMap<>();
        valuePairs.put("stockWholesaleId", stockWholesleId + "");
        HttpTask httpTask = new HttpTask(StockWholesaleReserveAddActivity.this, FIND_WHOLESALE_INFO);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(StockWholesaleReserveAddActivity.this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_STOCK_WHOLESALE_INFO_URL, valuePairs);
    }

    /**
     * 初始化顾客选择框
     */
    private void initCustomerDialog() {
        // Configures the chooser. Typing filters by nickname, the right button opens
        // CustomerAddActivity, and picking a row copies that customer onto the bill.
        customerDialog = new CustomListDialog(StockWholesaleReserveAddActivity.this);
        customerDialog.setRightShow();
        customerDialog.setRightText(R.string.add_stalls_customer);
        customerDialog.searchHint(R.string.search_stalls_customer);
        customerDialog.setDialogListener(new CustomListDialog.DialogListener() {

            @Override
            public void searchChange(CustomListDialog dialog, String keyword) {
                // Same nickname filter as choiceCustomer, run against the cached list on every
                // search change.
                List result = new ArrayList<>();
                for (int i = 0; i < stallsCustomers.size(); i++) {
                    if (stallsCustomers.get(i).getNickName().contains(keyword)) {
                        result.add(stallsCustomers.get(i));
                    }
                }
                ChoiceCustomerAdapter adapter = new ChoiceCustomerAdapter(StockWholesaleReserveAddActivity.this, result);
                dialog.setAdapter(adapter);
            }

            @Override
            public void onRightClick(CustomListDialog dialog) {
                Intent addIntent = new Intent();
                addIntent.setClass(StockWholesaleReserveAddActivity.this, CustomerAddActivity.class);
                // The typed search text is passed as the new customer's name. The list refreshes
                // through the STALLS_CUSTOMER_UPDATE receiver, not through an activity result.
                addIntent.putExtra("name", dialog.searchText());
                startActivity(addIntent);
            }

            @Override
            public void onItemClick(CustomListDialog dialog, Object item) {
                StallsCustomer customer = (StallsCustomer) item;
                // Customers with sign 1 cannot be picked. The bill keeps its previous customer and
                // the dialog stays open.
                if (customer.getSign() == 1) {
                    showToast(R.string.wholesale_sign_blacklist_err);
                    return;
                }
                // Id, name, sign, quota and outstanding money are all copied. updateQuota and the
                // submit buttons in onClick then work from the bill alone.
                stockWholesale.setStallsCustomerId(customer.getId());
                stockWholesale.setStallsCustomerName(customer.getNickName());
                stockWholesale.setStallsCustomerSign(customer.getSign());
                stockWholesale.setStallsCustomerQuota(customer.getQuota());
                stockWholesale.setStallsCustomerMoney(customer.getMoney());
                customerEdit.setText(customer.getNickName());
                // Refreshes the credit line for the new customer before the dialog closes.
                updateQuota();
                dialog.dismiss();
            }
        });
    }

    /**
     * 更新批发单的赊账信息
     */
    private void updateQuota() {
        // 判断当前赊账情况和剩余赊账情况
        if (stockWholesale.getStallsCustomerSign() == 2) {
            // Remaining credit = quota − this bill's money − the customer's existing money.
            // Example: quota 1000, bill 300 and existing 500 leave 200. With existing 800 it is
            // −100, which the confirm, save and reserve buttons treat as over the limit.
            double remainQuota = ArithUtil.sub(ArithUtil.sub(stockWholesale.getStallsCustomerQuota(), stockWholesale.getMoney(), 2), stockWholesale.getStallsCustomerMoney(), 2);
            quotaText.setText(String.format(getText(R.string.wholesale_sign_quota).toString(), ArithUtil.subZeroAndDot(remainQuota + "")));
        } else {
            // Customers without sign 2 show no credit line.
            quotaText.setText("");
        }
    }

    /**
     * 页面初始化
     */
    private void initView() {

        // Called once the bill has loaded. It wires the mode radio group, sets the radio icons,
        // fills customer, car money and car number, and builds the row list. The car money watcher
        // is attached last, so filling that field here does not trigger a recomputation.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Weighing mode (row mode 0) is written straight onto the open row, so
                // confirmVegetable uses the new mode. It shows the skin, gross and reduce fields
                // and refills reduce weight from the count. The price hint depends on both the
                // bill's weight mode and the user's unit mode, matching the price conversion in
                // confirmVegetable.
                if (checkedId == R.id.weight_model) {
                    wholesaleVegetable.setMode(0);
                    standardWeightLayout.setVisibility(View.GONE);
                    skinWeightLayout.setVisibility(View.VISIBLE);
                    grossWeightLayout.setVisibility(View.VISIBLE);
                    reduceWeightLayout.setVisibility(View.VISIBLE);
                    String numberValue = numberEdit.getText().toString();
                    int number = 0;
                    if (numberValue != null && !numberValue.equals("")) {
                        number = Integer.parseInt(numberValue);
                    }
                    // Same rule as numberTextWatcher: count times the default reduce weight,
                    // doubled for display in weight mode 1, and empty when zero.
                    double reducevalue = ArithUtil.mul(number, wholesaleVegetable.getDefaultReduceWeight(), 2);
                    if (stockWholesale.getWeightMode() == 0) {
                        if (reducevalue != 0.0) {
                            reduceWeightEdit.setText(ArithUtil.subZeroAndDot(reducevalue + ""));
                        } else {
                            reduceWeightEdit.setText("");
                        }
                        if (UserUtil.getUnitMode(StockWholesaleReserveAddActivity.this) == 0) {
                            unitPriceView.setHint(R.string.wholesale_unit_price_info_label_kg);
                        } else {
                            unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                        }
                    } else {
                        if (reducevalue != 0.0) {
                            reduceWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(reducevalue, 2.0, 2) + ""));
                        } else {
                            reduceWeightEdit.setText("");
                        }
                        if (UserUtil.getUnitMode(StockWholesaleReserveAddActivity.this) == 0) {
                            unitPriceView.setHint(R.string.wholesale_unit_price_info_label_jin);
                        } else {
                            unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                        }
                    }
                } else if (checkedId == R.id.number_model) {
                    // Count mode (row mode 1) shows the standard weight field and uses a per-piece
                    // price hint. It recomputes net weight, average weight and weigh fee from
                    // standard weight times count, exactly as numberTextWatcher does in count
                    // mode.
                    wholesaleVegetable.setMode(1);
                    standardWeightLayout.setVisibility(View.VISIBLE);
                    skinWeightLayout.setVisibility(View.GONE);
                    grossWeightLayout.setVisibility(View.GONE);
                    reduceWeightLayout.setVisibility(View.GONE);
                    unitPriceView.setHint(String.format(getResources().getString(R.string.money_unit), wholesaleVegetable.getVegetablesUnit()));
                    String numberValue = numberEdit.getText().toString();
                    int number = 0;
                    if (numberValue != null && !numberValue.equals("")) {
                        number = Integer.parseInt(numberValue);
                    }
                    double standardWeight = 0;
                    String standardWeightText = standardWeightEdit.getText().toString();
                    if (standardWeightText != null && !standardWeightText.equals("") && !standardWeightText.equals(".")) {
                        standardWeight = Double.parseDouble(standardWeightText);
                        if (stockWholesale.getWeightMode() == 1) {
                            standardWeight = ArithUtil.div(standardWeight, 2, 2);
                        }
                    }
                    double netweight = ArithUtil.mul(standardWeight, number, 2);
                    if (stockWholesale.getWeightMode() == 0) {
                        netWeightEdit.setText(ArithUtil.subZeroAndDot(netweight + ""));
                        if (number != 0) {
                            averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(netweight, number, 2) + ""));
                            averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                        } else {
                            averageWeightEdit.setText("0");
                            averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                        }
                    } else {
                        netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(netweight, 2, 2) + ""));
                        if (number != 0) {
                            averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(ArithUtil.mul(netweight, 2.0, 2), number, 2) + ""));
                            averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                        } else {
                            averageWeightEdit.setText("0");
                            averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                        }
                    }
                    // Same per-100 weigh fee rule. Example: net 250 at default weigh money 2 gives
                    // 5.
                    double weighMoney = ArithUtil.mul(ArithUtil.div(netweight, 100.00, 4), wholesaleVegetable.getDefaultWeighMoney(), 0);
                    if (weighMoney != 0.0) {
                        weighMoneyEdit.setText(ArithUtil.subZeroAndDot(weighMoney + ""));
                    } else {
                        weighMoneyEdit.setText("");
                    }
                }
            }
        });
        // setCompoundDrawables draws each drawable with the bounds already set, unlike the
        // WithIntrinsicBounds variant. That is why 25dp square bounds are set first.
        Drawable drawable = getResources().getDrawable(R.drawable.radio);
        drawable.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        Drawable drawable2 = getResources().getDrawable(R.drawable.radio);
        drawable2.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        weightRadio.setCompoundDrawables(drawable, null, null, null);
        numberRadio.setCompoundDrawables(drawable2, null, null, null);
        customerEdit.setText(stockWholesale.getStallsCustomerName());
        // A zero car money leaves the field empty so its hint shows rather than 0.
        if (stockWholesale.getCarMoney() != 0.0) {
            wholesaleCarMoneyEdit.setText(ArithUtil.subZeroAndDot(stockWholesale.getCarMoney() + ""));
        }
        wholesaleCarNumEdit.setText(stockWholesale.getCarNum());
        // Builds the rows and stores the bill totals that the car money watcher below relies on.
        updateVegetableList();
        wholesaleCarMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the bill total when car money changes. It adds each row's money, the
                // bill-level weigh fee and both package fees last stored by updateVegetableList,
                // and the new car money. Example: rows 120 and 80, weigh 5, packages 6 and 4, car
                // 15 give 230.
                double sum = 0.0;
                double carMoney = 0.0;
                // Empty text or a lone "." counts as zero car money, so clearing the field drops
                // it from the total.
                if (s != null && !s.toString().equals("") && !s.toString().equals(".")) {
                    carMoney = Double.parseDouble(s.toString());
                }
                stockWholesale.setCarMoney(carMoney);
                if (stockWholesale.getWholesaleVegetables() != null) {
                    for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
                        sum = ArithUtil.add(sum, stockWholesale.getWholesaleVegetables().get(i).getMoney(), 0);
                    }
                }
                sum = ArithUtil.add(sum, stockWholesale.getWeighMoney(), 0);
                sum = ArithUtil.add(sum, stockWholesale.getOwnerPackageMoney(), 0);
                sum = ArithUtil.add(sum, stockWholesale.getStallsPackageMoney(), 0);
                sum = ArithUtil.add(sum, stockWholesale.getCarMoney(), 0);
                stockWholesale.setMoney(sum);
                wholesaleMoneyEdit.setText(ArithUtil.subZeroAndDot(sum + ""));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 更新菜品列表
     */
    private void updateVegetableList() {
        // Rebuilds every row view from the bill's list. It then recomputes and stores the bill's
        // count, weight, weigh fee, package fees and money, and refreshes the credit line. Every
        // change to the list or to a row ends here.
        vegetablesList.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        // Summary row holding the add button. It is added after the rows so row positions match
        // child positions.
        View bottomView = inflater.inflate(R.layout.stock_wholesale_add_bottom, null);
        bottomView.findViewById(R.id.add_vegetables).setOnClickListener(this);
        double weight = 0;
        double money = 0;
        double stallsWeighMoney = 0;
        double ownerWeighMoney = 0;
        double weighMoney = 0;
        int number = 0;
        if (stockWholesale.getWholesaleVegetables() != null) {
            for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
                WholesaleVegetables vegetables = stockWholesale.getWholesaleVegetables().get(i);
                number += vegetables.getNumber();
                // Weights are summed at two decimals and money amounts at zero decimals.
                weight = ArithUtil.add(weight, vegetables.getNetWeight(), 2);
                money = ArithUtil.add(money, vegetables.getMoney(), 0);
                stallsWeighMoney = ArithUtil.add(stallsWeighMoney, vegetables.getStallsPackageMoney(), 0);
                ownerWeighMoney = ArithUtil.add(ownerWeighMoney, vegetables.getOwnerPackageMoney(), 0);
                weighMoney = ArithUtil.add(weighMoney, vegetables.getWeighMoney(), 0);
                View vegetablesItem = inflater.inflate(R.layout.stock_wholesale_add_item, null);
                TextView nameEdit = (TextView) vegetablesItem.findViewById(R.id.name);
                TextView remove = (TextView) vegetablesItem.findViewById(R.id.remove);
                TextView trainEdit = (TextView) vegetablesItem.findViewById(R.id.train);
                // Captured for the tap and remove listeners, which identify this row by position.
                // A rebuild gives every row a fresh index.
                final int index = i;
                trainEdit.setText(vegetables.getStallsOwnerName() + String.format(getText(R.string.trian_num_explain).toString(), vegetables.getTrainNum()));
                TextView weightEdit = (TextView) vegetablesItem.findViewById(R.id.net_weight);
                TextView packageMoneyEdit = (TextView) vegetablesItem.findViewById(R.id.packing_money);
                TextView priceEdit = (TextView) vegetablesItem.findViewById(R.id.unit_price);
                TextView weightDetailEdit = (TextView) vegetablesItem.findViewById(R.id.weight_info);
                TextView moneyEdit = (TextView) vegetablesItem.findViewById(R.id.money);
                nameEdit.setText(vegetables.getVegetablesName());
                // 称重模式 需要 数量 总重量 单价
                if (vegetables.getMode() == 0) {
                    if (stockWholesale.getWeightMode() == 0) {
                        weightEdit.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), vegetables.getNumber(), vegetables.getVegetablesUnit())
                                + ArithUtil.subZeroAndDot(vegetables.getNetWeight() + "") + getText(R.string.kg_text));
                        weightDetailEdit.setText(ArithUtil.subZeroAndDot(vegetables.getGrossWeight() + "") + "-"
                                + ArithUtil.subZeroAndDot(vegetables.getSkinWeight() + "") + "-" + ArithUtil.subZeroAndDot(vegetables.getReduceWeight() + ""));
                        priceEdit.setText(String.format(getText(R.string.kg_price_unit).toString(), ArithUtil.subZeroAndDot(vegetables.getUnitPrice() + "")));
                    } else if (stockWholesale.getWeightMode() == 1) {
                        weightEdit.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), vegetables.getNumber(), vegetables.getVegetablesUnit())
                                + ArithUtil.subZeroAndDot(ArithUtil.mul(vegetables.getNetWeight(), 2, 2) + "") + getText(R.string.jin_text));
                        weightDetailEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(vegetables.getGrossWeight(), 2, 2) + "") + "-"
                                + ArithUtil.subZeroAndDot(ArithUtil.mul(vegetables.getSkinWeight(), 2, 2) + "") + "-" + ArithUtil.subZeroAndDot(ArithUtil.mul(vegetables.getReduceWeight(), 2, 2) + ""));
                        priceEdit.setText(String.format(getText(R.string.jin_price_unit).toString(), ArithUtil.subZeroAndDot(ArithUtil.div(vegetables.getUnitPrice(), 2, 2) + "")));
                    }
                }
                // 标准模式 需要 数量 净重 单价
                else if (vegetables.getMode() == 1) {
                    if (stockWholesale.getWeightMode() == 0) {
                        weightEdit.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), vegetables.getNumber(), vegetables.getVegetablesUnit())
                                + ArithUtil.subZeroAndDot(vegetables.getNetWeight() + "") + getText(R.string.kg_text));
                        weightDetailEdit.setText(ArithUtil.subZeroAndDot(vegetables.getStandardWeight() + "") + "x" + ArithUtil.subZeroAndDot(vegetables.getNumber() + ""));
                    } else if (stockWholesale.getWeightMode() == 1) {
                        weightEdit.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), vegetables.getNumber(), vegetables.getVegetablesUnit())
                                + ArithUtil.subZeroAndDot(ArithUtil.mul(vegetables.getNetWeight(), 2, 2) + "") + getText(R.string.jin_text));
                        weightDetailEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(vegetables.getStandardWeight(), 2, 2) + "") + "x" + ArithUtil.subZeroAndDot(vegetables.getNumber() + ""));
                    }
                    priceEdit.setText(String.format(getText(R.string.num_price_unit).toString(), ArithUtil.subZeroAndDot(vegetables.getNumPrice() + ""), vegetables.getVegetablesUnit()));
                }
                moneyEdit.setText(ArithUtil.subZeroAndDot(vegetables.getMoney() + ""));
                // The package column shows the stall fee plus the owner fee for this row.
                packageMoneyEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.add(vegetables.getStallsPackageMoney(), vegetables.getOwnerPackageMoney(), 2) + ""));
                // Tapping a row opens it in the form, or commits and closes it if it is already
                // open.
                vegetablesItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeBackground(index);
                    }
                });
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the open row closes the form and detaches the watchers without
                        // writing the form back. Removing a row above the open one moves
                        // clickindex down so it still points at the same row. Example: with row 3
                        // open, removing row 1 makes the open row 2.
                        if (clickindex == index) {
                            wholesaleWeightInfo.setVisibility(View.GONE);
                            numberEdit.removeTextChangedListener(numberTextWatcher);
                            skinWeightEdit.removeTextChangedListener(weightTextWatcher);
                            grossWeightEdit.removeTextChangedListener(weightTextWatcher);
                            reduceWeightEdit.removeTextChangedListener(weightTextWatcher);
                            clickindex = -1;
                        } else if (clickindex > index) {
                            clickindex--;
                        }
                        // The list is rebuilt after removal so every captured index matches the
                        // row's new position.
                        stockWholesale.getWholesaleVegetables().remove(index);
                        updateVegetableList();
                    }
                });
                vegetablesList.addView(vegetablesItem);
            }
        }
        TextView totalWeight = (TextView) bottomView.findViewById(R.id.total_weight);
        TextView totalMoneyEdit = (TextView) bottomView.findViewById(R.id.total_money);
        TextView totalPackageMoney = (TextView) bottomView.findViewById(R.id.total_packing_money);
        // The summary weight uses the numbers_label unit for the count. It is doubled in weight
        // mode 1, as in the rows.
        if (stockWholesale.getWeightMode() == 0) {
            totalWeight.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), number, getResources().getString(R.string.numbers_label)) + ArithUtil.subZeroAndDot(weight + "") + getText(R.string.kg_text));
        } else {
            totalWeight.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), number, getResources().getString(R.string.numbers_label))
                    + ArithUtil.subZeroAndDot(ArithUtil.mul(weight, 2.0, 2) + "") + getText(R.string.jin_text));
        }
        totalMoneyEdit.setText(ArithUtil.subZeroAndDot(money + ""));
        totalPackageMoney.setText(ArithUtil.subZeroAndDot(ArithUtil.add(stallsWeighMoney, ownerWeighMoney, 0) + ""));
        wholesaleWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(weighMoney + ""));
        stockWholesale.setNumber(number);
        stockWholesale.setWeight(weight);
        stockWholesale.setWeighMoney(weighMoney);
        stockWholesale.setStallsPackageMoney(stallsWeighMoney);
        stockWholesale.setOwnerPackageMoney(ownerWeighMoney);
        // Bill money = rows + weigh fee + stall and owner package fees + car money. Example: rows
        // 200, weigh 5, packages 10, car 15 give 230.
        money = ArithUtil.add(weighMoney, money, 0).doubleValue();
        money = ArithUtil.add(money, ArithUtil.add(stallsWeighMoney, ownerWeighMoney, 0).doubleValue(), 0).doubleValue();
        money = ArithUtil.add(money, stockWholesale.getCarMoney(), 0).doubleValue();
        stockWholesale.setMoney(money);
        wholesaleMoneyEdit.setText(ArithUtil.subZeroAndDot(money + ""));
        vegetablesList.addView(bottomView);
        // Runs last so the remaining credit reflects the new total.
        updateQuota();
    }

    /**
     * 选中或取消选中菜品行
     *
     * @param index 行号
     */
    public void changeBackground(int index) {
        // Tapping the open row commits the form into it and closes the form. Tapping another row
        // first commits the previously open row, then highlights the new one, loads its values and
        // reattaches the watchers. The watchers are detached before any programmatic fill, so the
        // setText calls in initData do not recompute over stored values.
        if (clickindex == index) {
            vegetablesList.getChildAt(index).setBackgroundColor(getResources().getColor(R.color.white));
            wholesaleWeightInfo.setVisibility(View.GONE);
            numberEdit.removeTextChangedListener(numberTextWatcher);
            skinWeightEdit.removeTextChangedListener(weightTextWatcher);
            grossWeightEdit.removeTextChangedListener(weightTextWatcher);
            reduceWeightEdit.removeTextChangedListener(weightTextWatcher);
            // clickindex must still hold this row here, because confirmVegetable writes back at
            // that index. It is reset only afterwards.
            confirmVegetable();
            clickindex = -1;
        } else if (clickindex != index) {
            // Switching rows commits the earlier row first, while clickindex still points at it.
            if (clickindex != -1) {
                numberEdit.removeTextChangedListener(numberTextWatcher);
                skinWeightEdit.removeTextChangedListener(weightTextWatcher);
                grossWeightEdit.removeTextChangedListener(weightTextWatcher);
                reduceWeightEdit.removeTextChangedListener(weightTextWatcher);
                confirmVegetable();
            }
            // Looked up after the commit above, because confirmVegetable rebuilds all row views
            // and older references would be detached.
            View layout = vegetablesList.getChildAt(index);
            clickindex = index;
            // Stops before the last child, which is the summary row.
            for (int i = 0; i < vegetablesList.getChildCount() - 1; i++) {
                vegetablesList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
            }
            layout.setBackgroundColor(getResources().getColor(R.color.light_grey));
            wholesaleWeightInfo.setVisibility(View.VISIBLE);
            // The form edits this list element in place until confirmVegetable writes it back.
            wholesaleVegetable = stockWholesale.getWholesaleVegetables().get(index);
            if (wholesaleVegetable.getMode() == 0) {
                // Checking a radio can fire the mode listener, which writes computed values into
                // the form. initData runs afterwards and replaces them with the row's stored
                // values.
                weightRadio.setChecked(true);
            } else {
                numberRadio.setChecked(true);
            }
            if (wholesaleVegetable.getDefaultWeighMoney() == 0.0) {
                weighMoneyLayout.setVisibility(View.GONE);
            } else {
                weighMoneyLayout.setVisibility(View.VISIBLE);
            }
            if (wholesaleVegetable.getDefaultStallsPackageMoney() == 0.0 && wholesaleVegetable.getDefaultOwnerPackageMoney() == 0.0) {
                packageMoneyLayout.setVisibility(View.GONE);
            } else {
                packageMoneyLayout.setVisibility(View.VISIBLE);
            }
            // initData and initUnitData fill the form while no watcher is attached. The watchers
            // are added only after the fill, so only later user edits recompute derived fields.
            initData();
            initUnitData();
            numberEdit.addTextChangedListener(numberTextWatcher);
            skinWeightEdit.addTextChangedListener(weightTextWatcher);
            grossWeightEdit.addTextChangedListener(weightTextWatcher);
            reduceWeightEdit.addTextChangedListener(weightTextWatcher);
        }
    }

    /**
     * 确认菜品信息
     */
    private void confirmVegetable() {
        // Reads the open form back into wholesaleVegetable and converts weights from display units
        // to stored units. The price step below converts the entered price and sets the row money.
        // It finishes by replacing the entry at clickindex and rebuilding the list. Callers must
        // still hold the row's index in clickindex and reset it afterwards.
        if (wholesaleVegetable.getMode() == 0) {
            String numberValue = numberEdit.getText().toString();
            int number = 0;
            if (numberValue != null && !numberValue.equals("")) {
                number = Integer.parseInt(numberValue);
            }
            String skinWeightValue = skinWeightEdit.getText().toString();
            double skinWeight = 0;
            String grossWeightValue = grossWeightEdit.getText().toString();
            double grossWeight = 0;
            String reduceWeightValue = reduceWeightEdit.getText().toString();
            double reduceWeight = 0;
            if (skinWeightValue != null && !skinWeightValue.equals("") && !skinWeightValue.equals(".")) {
                skinWeight = Double.parseDouble(skinWeightValue);
                if (stockWholesale.getWeightMode() == 1) {
                    skinWeight = ArithUtil.div(skinWeight, 2.0, 2);
                }
            }
            if (grossWeightValue != null && !grossWeightValue.equals("") && !grossWeightValue.equals(".")) {
                grossWeight = Double.parseDouble(grossWeightValue);
                if (stockWholesale.getWeightMode() == 1) {
                    grossWeight = ArithUtil.div(grossWeight, 2.0, 2);
                }
            }
            if (reduceWeightValue != null && !reduceWeightValue.equals("") && !reduceWeightValue.equals(".")) {
                reduceWeight = Double.parseDouble(reduceWeightValue);
                if (stockWholesale.getWeightMode() == 1) {
                    reduceWeight = ArithUtil.div(reduceWeight, 2.0, 2);
                }
            }
            // Example in weight mode 0: gross 30, skin 2 and reduce 1.5 give net 26.5.
            double netWeight = ArithUtil.sub(grossWeight, ArithUtil.add(skinWeight, reduceWeight, 2), 2);
            String weighMoneyValue = weighMoneyEdit.getText().toString();
            String stallsWeighMoneyValue = stallsWeighMoneyEdit.getText().toString();
            String ownerWeighMoneyValue = ownerWeighMoneyEdit.getText().toString();
            double weighMoney = 0;
            double stallsWeighMoney = 0;
            double ownerWeighMoney = 0;
            if (weighMoneyValue != null && !weighMoneyValue.equals("") && !weighMoneyValue.equals(".")) {
                weighMoney = Double.parseDouble(weighMoneyValue);
            }
            if (stallsWeighMoneyValue != null && !stallsWeighMoneyValue.equals("") && !stallsWeighMoneyValue.equals(".")) {
                stallsWeighMoney = Double.parseDouble(stallsWeighMoneyValue);
            }
            if (ownerWeighMoneyValue != null && !ownerWeighMoneyValue.equals("") && !ownerWeighMoneyValue.equals(".")) {
                ownerWeighMoney = Double.parseDouble(ownerWeighMoneyValue);
            }
            wholesaleVegetable.setNumber(number);
            wholesaleVegetable.setSkinWeight(skinWeight);
            wholesaleVegetable.setGrossWeight(grossWeight);
            wholesaleVegetable.setReduceWeight(reduceWeight);
            wholesaleVegetable.setNetWeight(netWeight);
            wholesaleVegetable.setWeighMoney(weighMoney);
            wholesaleVegetable.setStallsPackageMoney(stallsWeighMoney);
            wholesaleVegetable.setOwnerPackageMoney(ownerWeighMoney);
            // Money from the row's previous unit price. The price step below recomputes it with
            // the entered price.
            double money = ArithUtil.mul(netWeight, wholesaleVegetable.getUnitPrice(), 0);
            wholesaleVegetable.setMoney(money);
        } else {
            String numberValue = numberEdit.getText().toString();
            int number = 0;
            if (numberValue != null && !numberValue.equals("")) {
                number = Integer.parseInt(numberValue);
            }
            double standardWeight = 0;
            String standardWeightText = standardWeightEdit.getText().toString();
            if (standardWeightText != null && !standardWeightText.equals("") && !standardWeightText.equals(".")) {
                standardWeight = Double.parseDouble(standardWeightText);
                if (stockWholesale.getWeightMode() == 1) {
                    standardWeight = ArithUtil.div(standardWeight, 2.0, 2);
                }
            }
            // Count rows store standard weight × count as both gross and net, with skin and reduce
            // set to zero.
            double netWeight = ArithUtil.mul(standardWeight, number, 2);
            String weighMoneyValue = weighMoneyEdit.getText().toString();
            String stallsWeighMoneyValue = stallsWeighMoneyEdit.getText().toString();
            String ownerWeighMoneyValue = ownerWeighMoneyEdit.getText().toString();
            double weighMoney = 0;
            double stallsWeighMoney = 0;
            double ownerWeighMoney = 0;
            if (weighMoneyValue != null && !weighMoneyValue.equals("") && !weighMoneyValue.equals(".")) {
                weighMoney = Double.parseDouble(weighMoneyValue);
            }
            if (stallsWeighMoneyValue != null && !stallsWeighMoneyValue.equals("") && !stallsWeighMoneyValue.equals(".")) {
                stallsWeighMoney = Double.parseDouble(stallsWeighMoneyValue);
            }
            if (ownerWeighMoneyValue != null && !ownerWeighMoneyValue.equals("") && !ownerWeighMoneyValue.equals(".")) {
                ownerWeighMoney = Double.parseDouble(ownerWeighMoneyValue);
            }
            wholesaleVegetable.setNumber(number);
            wholesaleVegetable.setStandardWeight(standardWeight);
            wholesaleVegetable.setSkinWeight(0.0);
            wholesaleVegetable.setGrossWeight(netWeight);
            wholesaleVegetable.setReduceWeight(0.0);
            wholesaleVegetable.setNetWeight(netWeight);
            wholesaleVegetable.setWeighMoney(weighMoney);
            wholesaleVegetable.setStallsPackageMoney(stallsWeighMoney);
            wholesaleVegetable.setOwnerPackageMoney(ownerWeighMoney);
            // Money from the row's previous per-piece price. The price step below recomputes it.
            double money = ArithUtil.mul(number, wholesaleVegetable.getNumPrice(), 0);
            wholesaleVegetable.setMoney(money);
        }
        // Price conversion for weighing rows, the inverse of initUnitData. In weight mode 0, unit
        // mode 0 divides the entry by 100 (300 becomes 3 per stored unit) and unit mode 1 keeps
        // it. In weight mode 1, unit mode 0 divides by 50 and unit mode 1 doubles it (1.5 becomes
        // 3). Money is net weight × stored price at zero decimals, e.g. 12 × 3 = 36.
        if (wholesaleVegetable.getMode() == 0) {
            String unitPriceValue = unitPriceView.getText().toString();
            double unitPrice = 0;
            if (unitPriceValue != null && !unitPriceValue.equals("") && !unitPriceValue.equals(".")) {
                if (stockWholesale.getWeightMode() == 0) {
                    unitPrice = ArithUtil.div(Double.parseDouble(unitPriceValue), 100.0, 2);
                    if (UserUtil.getUnitMode(StockWholesaleReserveAddActivity.this) == 1) {
                        unitPrice = Double.parseDouble(unitPriceValue);
                    }
                } else {
                    unitPrice = ArithUtil.div(Double.parseDouble(unitPriceValue), 50.0, 2);
                    if (UserUtil.getUnitMode(StockWholesaleReserveAddActivity.this) == 1) {
                        unitPrice = ArithUtil.mul(Double.parseDouble(unitPriceValue), 2.0, 2);
                    }
                }
            }
            wholesaleVegetable.setUnitPrice(unitPrice);
            double money = ArithUtil.mul(wholesaleVegetable.getNetWeight(), unitPrice, 0);
            wholesaleVegetable.setMoney(money);
        } else {
            String unitPriceValue = unitPriceView.getText().toString();
            double unitPrice = 0;
            if (unitPriceValue != null && !unitPriceValue.equals("") && !unitPriceValue.equals(".")) {
                unitPrice = Double.parseDouble(unitPriceValue);
            }
            wholesaleVegetable.setNumPrice(unitPrice);
            double money = ArithUtil.mul(wholesaleVegetable.getNumber(), unitPrice, 0);
            wholesaleVegetable.setMoney(money);
        }
        // Remove-then-add at the same index keeps the row order. The form is then detached from
        // the row by clearing wholesaleVegetable.
        stockWholesale.getWholesaleVegetables().remove(clickindex);
        stockWholesale.getWholesaleVegetables().add(clickindex, wholesaleVegetable);
        wholesaleVegetable = null;
        updateVegetableList();
    }

    /**
     * 初始化菜品信息
     */
    private void initData() {
        // Loads the open row into the form. Weight mode 0 shows stored values with the kg_text
        // label; weight mode 1 doubles each weight and uses the jin_text label. Zero weights show
        // as empty fields so the hints appear. Net and average always show a number.
        if (stockWholesale.getWeightMode() == 0) {
            numberLabel.setText(wholesaleVegetable.getVegetablesUnit());
            standardWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
            skinWeightUnit.setText(R.string.kg_text);
            grossWeightUnit.setText(R.string.kg_text);
            reduceWeightUnit.setText(R.string.kg_text);
            netWeightUnit.setText(R.string.kg_text);
            if (wholesaleVegetable.getStandardWeight() != 0.0) {
                standardWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getStandardWeight() + ""));
            } else {
                standardWeightEdit.setText("");
            }
            if (wholesaleVegetable.getSkinWeight() != 0.0) {
                skinWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getSkinWeight() + ""));
            } else {
                skinWeightEdit.setText("");
            }
            if (wholesaleVegetable.getGrossWeight() != 0.0) {
                grossWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getGrossWeight() + ""));
            } else {
                grossWeightEdit.setText("");
            }
            if (wholesaleVegetable.getReduceWeight() != 0.0) {
                reduceWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getReduceWeight() + ""));
            } else {
                reduceWeightEdit.setText("");
            }
            netWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getNetWeight() + ""));
            // A zero count shows an average of 0 instead of dividing by zero.
            if (wholesaleVegetable.getNumber() != 0) {
                averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(wholesaleVegetable.getNetWeight(), wholesaleVegetable.getNumber(), 2) + ""));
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
            if (wholesaleVegetable.getStandardWeight() != 0.0) {
                standardWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getStandardWeight(), 2.0, 2) + ""));
            } else {
                standardWeightEdit.setText("");
            }
            if (wholesaleVegetable.getSkinWeight() != 0.0) {
                skinWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getSkinWeight(), 2.0, 2) + ""));
            } else {
                skinWeightEdit.setText("");
            }
            if (wholesaleVegetable.getGrossWeight() != 0.0) {
                grossWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getGrossWeight(), 2.0, 2) + ""));
            } else {
                grossWeightEdit.setText("");
            }
            if (wholesaleVegetable.getReduceWeight() != 0.0) {
                reduceWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getReduceWeight(), 2.0, 2) + ""));
            } else {
                reduceWeightEdit.setText("");
            }
            netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getNetWeight(), 2.0, 2) + ""));
            if (wholesaleVegetable.getNumber() != 0) {
                averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(ArithUtil.mul(wholesaleVegetable.getNetWeight(), 2.0, 2), wholesaleVegetable.getNumber(), 2) + ""));
                averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
            } else {
                averageWeightEdit.setText("0");
                averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
            }
        }
        // Count, weigh fee and package fees need no unit conversion and are filled the same way in
        // both weight modes. Zero again shows as empty.
        if (wholesaleVegetable.getNumber() != 0) {
            numberEdit.setText(wholesaleVegetable.getNumber() + "");
        } else {
            numberEdit.setText("");
        }
        if (wholesaleVegetable.getWeighMoney() != 0.0) {
            weighMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getWeighMoney() + ""));
        } else {
            weighMoneyEdit.setText("");
        }
        if (wholesaleVegetable.getStallsPackageMoney() != 0.0) {
            stallsWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getStallsPackageMoney() + ""));
        } else {
            stallsWeighMoneyEdit.setText("");
        }
        if (wholesaleVegetable.getOwnerPackageMoney() != 0.0) {
            ownerWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getOwnerPackageMoney() + ""));
        } else {
            ownerWeighMoneyEdit.setText("");
        }
    }

    /**
     * 显示单价
     */
    private void initUnitData() {
        // Shows the row's stored price in the form's entry unit, the inverse of the conversion in
        // confirmVegetable. Weight mode 0 multiplies by 100 for unit mode 0 (3 becomes 300) or
        // shows it as is. Weight mode 1 multiplies by 50 for unit mode 0 or halves it for unit
        // mode 1 (3 becomes 1.5). Count rows show the per-piece price unchanged.
        if (wholesaleVegetable.getMode() == 0) {
            if (stockWholesale.getWeightMode() == 0) {
                if (UserUtil.getUnitMode(StockWholesaleReserveAddActivity.this) == 0) {
                    unitPriceView.setHint(R.string.wholesale_unit_price_info_label_kg);
                    if (wholesaleVegetable.getUnitPrice() != 0.0) {
                        unitPriceView.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getUnitPrice(), 100.0, 0) + ""));
                    } else {
                        unitPriceView.setText("");
                    }
                } else {
                    unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                    if (wholesaleVegetable.getUnitPrice() != 0.0) {
                        unitPriceView.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getUnitPrice() + ""));
                    } else {
                        unitPriceView.setText("");
                    }
                }
            } else {
                if (UserUtil.getUnitMode(StockWholesaleReserveAddActivity.this) == 0) {
                    unitPriceView.setHint(R.string.wholesale_unit_price_info_label_jin);
                    if (wholesaleVegetable.getUnitPrice() != 0.0) {
                        unitPriceView.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getUnitPrice(), 50.0, 2) + ""));
                    } else {
                        unitPriceView.setText("");
                    }
                } else {
                    unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                    if (wholesaleVegetable.getUnitPrice() != 0.0) {
                        unitPriceView.setText(ArithUtil.subZeroAndDot(ArithUtil.div(wholesaleVegetable.getUnitPrice(), 2.0, 2) + ""));
                    } else {
                        unitPriceView.setText("");
                    }
                }
            }
        } else {
            unitPriceView.setHint(String.format(getResources().getString(R.string.money_unit), wholesaleVegetable.getVegetablesUnit()));
            if (wholesaleVegetable.getNumPrice() != 0.0) {
                unitPriceView.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getNumPrice() + ""));
            } else {
                unitPriceView.setText("");
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 carries a serialized "vegetables" map. Its values are appended to the
        // rows, with the list created on demand, and the list is rebuilt. Result code 3 carries a
        // collection record that becomes the bill's only collection entry; the bill is printed in
        // the configured mode and the screen closes. Both child screens start with request code 0,
        // so only the result code tells the replies apart.
        if (resultCode == 1) {
            SerializableWVMap serMap = (SerializableWVMap) data.getSerializableExtra("vegetables");
            Map<Long, WholesaleVegetables> map = serMap.getMap();
            if (stockWholesale.getWholesaleVegetables() == null) {
                List<WholesaleVegetables> wholesaleVegetables = new ArrayList<>();
                stockWholesale.setWholesaleVegetables(wholesaleVegetables);
            }
            // Each chosen vegetable is appended after the existing rows. Entries for a vegetable
            // already on the bill are added as separate rows, not merged.
            for (WholesaleVegetables vegetables : map.values()) {
                stockWholesale.getWholesaleVegetables().add(vegetables);
            }
            updateVegetableList();
        } else if (resultCode == 3) {
            CollectionInfo collectionInfo = (CollectionInfo) data.getSerializableExtra("collectionInfoBase");
            List<CollectionInfo> collectionInfos = new ArrayList<>();
            collectionInfos.add(collectionInfo);
            stockWholesale.setCollectionInfos(collectionInfos);
            // Print mode 1 prints through the cloud request and mode 2 through the bound Bluetooth
            // service. Any other mode skips printing, but the screen still closes.
            if (CloudBaseInfo.getPrintMode(StockWholesaleReserveAddActivity.this) == 1) {
                try {
                    Request.printCloud(StockWholesaleReserveAddActivity.this, stockWholesale, 0);
                } catch (InterruptedException e) {
                }
            } else if (CloudBaseInfo.getPrintMode(StockWholesaleReserveAddActivity.this) == 2) {
                printBluetooth(stockWholesale);
            }
            finish();
        }
    }

    /**
     * 确定修改
     */
    private void confirm() {
        // Checks before a final submit, in this order: a customer must be chosen and at least one
        // row must exist. Weighing rows need a net weight above zero and a nonzero unit price.
        // Count rows need a nonzero count and a nonzero per-piece price. The first failing row is
        // named in a toast and nothing is sent; otherwise the bill goes out as JSON with state 1.
        if (stockWholesale.getStallsCustomerId() == 0) {
            showToast(R.string.wholesale_add_customer_not);
            return;
        } else if (stockWholesale.getWholesaleVegetables() == null || stockWholesale.getWholesaleVegetables().size() == 0) {
            showToast(R.string.wholesale_add_vegetables_not);
            return;
        } else {
            for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
                WholesaleVegetables vegetables = stockWholesale.getWholesaleVegetables().get(i);
                if (vegetables.getMode() == 0) {
                    if (vegetables.getNetWeight() <= 0.0) {
                        showToast(String.format(getText(R.string.wholesale_add_vegetables_weight_err).toString(), vegetables.getVegetablesName()));
                        return;
                    }
                    if (vegetables.getUnitPrice() == 0.0) {
                        showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(), vegetables.getVegetablesName()));
                        return;
                    }
                } else {
                    if (vegetables.getNumber() == 0) {
                        showToast(String.format(getText(R.string.wholesale_add_vegetables_number_err).toString(), vegetables.getVegetablesName()));
                        return;
                    }
                    if (vegetables.getNumPrice() == 0) {
                        showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(), vegetables.getVegetablesName()));
                        return;
                    }
                }
            }
            // Car number is read from its field at submit time. Car money is not read here because
            // its watcher keeps the bill current.
            stockWholesale.setCarNum(wholesaleCarNumEdit.getText().toString());
            stockWholesale.setState(1);
            // Wesay and remarks are reset to 0 and empty on each confirm, save and reserve.
            stockWholesale.setWesay(0);
            stockWholesale.setRemarks("");
            // Confirm, save and reserve share the SUBMIT flag and the save URL and differ only in
            // state: 1, 0 and 2. initSubmitSuccessful branches on that state.
            HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
            httpTask.setTaskHandler(this);
            httpTask.setClientToken(UserUtil.getToken(StockWholesaleReserveAddActivity.this));
            httpTask.setClientRole("simple");
            httpTask.execute(UrlUtil.STOCK_WHOLESALE_SAVE_ADD_URL, new Gson().toJson(stockWholesale));
        }
    }

    /**
     * Sends the bill with state 0. Only a customer is required, and a missing row list is replaced
     * with an empty one before the bill is serialized.
     */
    private void save() {
        if (stockWholesale.getStallsCustomerId() == 0) {
            showToast(R.string.wholesale_add_customer_not);
            return;
        } else if (stockWholesale.getWholesaleVegetables() == null) {
            stockWholesale.setWholesaleVegetables(new ArrayList<WholesaleVegetables>());
        }
        stockWholesale.setCarNum(wholesaleCarNumEdit.getText().toString());
        stockWholesale.setState(0);
        stockWholesale.setWesay(0);
        stockWholesale.setRemarks("");
        HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(StockWholesaleReserveAddActivity.this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.STOCK_WHOLESALE_SAVE_ADD_URL, new Gson().toJson(stockWholesale));
    }

    /**
     * Sends the bill with state 2. The checks are the same as save: a customer is required and a
     * missing row list becomes empty.
     */
    private void reserve() {
        if (stockWholesale.getStallsCustomerId() == 0) {
            showToast(R.string.wholesale_add_customer_not);
            return;
        } else if (stockWholesale.getWholesaleVegetables() == null) {
            stockWholesale.setWholesaleVegetables(new ArrayList<WholesaleVegetables>());
        }
        stockWholesale.setCarNum(wholesaleCarNumEdit.getText().toString());
        stockWholesale.setState(2);
        stockWholesale.setWesay(0);
        stockWholesale.setRemarks("");
        HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(StockWholesaleReserveAddActivity.this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.STOCK_WHOLESALE_SAVE_ADD_URL, new Gson().toJson(stockWholesale));
    }


    /**
     * 删除批发单
     */
    private void remove() {
        // Asks for confirmation, then deletes the bill by its id with the REMOVE flag. Cancelling
        // only closes the prompt.
        CustomDialog.Builder builder = new CustomDialog.Builder(StockWholesaleReserveAddActivity.this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.wholesale_remove_prompt);
        builder.setPositiveButton(R.string.confirm);
        builder.setNegativeButton(R.string.cancel);
        builder.setButtonClickListener(new CustomDialog.OnListener() {

            @Override
            public void confirm(CustomDialog dialog) {
                Map<String, String> valuePairs = new HashMap<>();
                valuePairs.put("stockWholesaleId", stockWholesale.getId() + "");
                HttpTask httpTask = new HttpTask(StockWholesaleReserveAddActivity.this, REMOVE);
                httpTask.setTaskHandler(StockWholesaleReserveAddActivity.this);
                httpTask.setClientToken(UserUtil.getToken(StockWholesaleReserveAddActivity.this));
                httpTask.setClientRole("simple");
                httpTask.execute(UrlUtil.STOCK_RESERVE_WHOLESALE_REMOVE_URL, valuePairs);
                dialog.dismiss();
            }

            @Override
            public void cancel(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id. The ids come from the title buttons, the form's confirm
        // button, the summary row's add button, the customer button and the three submit buttons.
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.add_vegetables: {
                Intent intent = new Intent();
                intent.setClass(StockWholesaleReserveAddActivity.this, ChoiceWholesaleVegetablessActivity.class);
                // Started with request code 0. The chosen vegetables return through
                // onActivityResult with result code 1.
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.customer_bn:
                // The first tap loads customers, and that load opens the chooser. Later taps
                // filter the cached list and show it.
                if (stallsCustomers == null) {
                    initCustomer();
                } else {
                    choiceCustomer();
                }
                break;
            case R.id.right_bn_one:
                remove();
                break;
            case R.id.right_bn_three:
                if (CloudBaseInfo.getPrintMode(StockWholesaleReserveAddActivity.this) == 1) {
                    try {
                        Request.printCloud(StockWholesaleReserveAddActivity.this, stockWholesale, 1);
                    } catch (InterruptedException e) {
                        finish();
                    }
                } else if (CloudBaseInfo.getPrintMode(StockWholesaleReserveAddActivity.this) == 2) {
                    printBluetooth(stockWholesale);
                }
                break;
            case R.id.confirm_vegetables_bn:
                // Same close-and-commit sequence as tapping the open row in changeBackground.
                // clickindex is reset after confirmVegetable has used it.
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
                // Sign 2 customers whose remaining credit would drop below zero get a prompt and
                // are submitted only on confirm. Sign 1 customers are refused with a toast.
                // Everyone else is submitted directly.
                if (stockWholesale.getStallsCustomerSign() == 2) {
                    double remainQuota = ArithUtil.sub(ArithUtil.sub(stockWholesale.getStallsCustomerQuota(), stockWholesale.getMoney(), 2), stockWholesale.getStallsCustomerMoney(), 2);
                    if (remainQuota < 0.0) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(StockWholesaleReserveAddActivity.this);
                        builder.setTitle(R.string.prompt);
                        builder.setMessage(R.string.wholesale_quota_prompt);
                        builder.setPositiveButton(R.string.confirm);
                        builder.setNegativeButton(R.string.cancel);
                        builder.setButtonClickListener(new CustomDialog.OnListener() {

                            @Override
                            public void confirm(CustomDialog dialog) {
                                StockWholesaleReserveAddActivity.this.confirm();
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
                } else if (stockWholesale.getStallsCustomerSign() == 1) {
                    showToast(R.string.wholesale_sign_blacklist_err);
                } else {
                    confirm();
                }
                break;
            case R.id.save_bn:
                // Same credit rule as confirm_bn, leading to save with state 0.
                if (stockWholesale.getStallsCustomerSign() == 2) {
                    double remainQuota = ArithUtil.sub(ArithUtil.sub(stockWholesale.getStallsCustomerQuota(), stockWholesale.getMoney(), 2), stockWholesale.getStallsCustomerMoney(), 2);
                    if (remainQuota < 0.0) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(StockWholesaleReserveAddActivity.this);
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
                        builder.create().show();
                    } else {
                        save();
                    }
                } else if (stockWholesale.getStallsCustomerSign() == 1) {
                    showToast(R.string.wholesale_sign_blacklist_err);
                } else {
                    save();
                }
                break;
            case R.id.reserve_bn:
                // Same credit rule as confirm_bn, leading to reserve with state 2.
                if (stockWholesale.getStallsCustomerSign() == 2) {
                    double remainQuota = ArithUtil.sub(ArithUtil.sub(stockWholesale.getStallsCustomerQuota(), stockWholesale.getMoney(), 2), stockWholesale.getStallsCustomerMoney(), 2);
                    if (remainQuota < 0.0) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(StockWholesaleReserveAddActivity.this);
                        builder.setTitle(R.string.prompt);
                        builder.setMessage(R.string.wholesale_quota_prompt);
                        builder.setPositiveButton(R.string.confirm);
                        builder.setNegativeButton(R.string.cancel);
                        builder.setButtonClickListener(new CustomDialog.OnListener() {

                            @Override
                            public void confirm(CustomDialog dialog) {
                                reserve();
                                dialog.dismiss();
                            }

                            @Override
                            public void cancel(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        reserve();
                    }
                } else if (stockWholesale.getStallsCustomerSign() == 1) {
                    showToast(R.string.wholesale_sign_blacklist_err);
                } else {
                    reserve();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void taskStart(int flag) {
        // Shows a loading dialog for each flag. The matching success handler or taskFailed hides
        // it.
        switch (flag) {
            case SUBMIT:
                showLoadingDialog(R.string.submit_loading);
                break;
            case LOADIN_CUSTOMER:
                showLoadingDialog(R.string.loading);
                break;
            case FIND_WHOLESALE_INFO:
                showLoadingDialog(R.string.loading);
                break;
            case REMOVE:
                showLoadingDialog(R.string.submit_loading);
                break;
            default:
                break;
        }
    }

    @Override
    public void taskSuccessful(String resultjson, int flag) {
        // Routes each reply by the flag its HttpTask was created with.
        switch (flag) {
            case SUBMIT:
                initSubmitSuccessful(resultjson);
                break;
            case LOADIN_CUSTOMER:
                initLoadingCustomerSuccessful(resultjson);
                break;
            case FIND_WHOLESALE_INFO:
                initLoadingWholesaleInfoSuccessful(resultjson);
                break;
            case REMOVE:
                // Code 200 broadcasts STOCK_WHOLESALE_UPDATE so list screens refresh, then closes.
                // 202 shows the not_reserve_wholesale message and 201 sends the user to log in
                // again. Any other code only hides the dialog.
                hideLoadingDialog();
                JsonParser jsonparser = new JsonParser();
                JsonObject resultobject = jsonparser.parse(resultjson).getAsJsonObject();
                int code = resultobject.get("code").getAsInt();
                if (code == 200) {
                    Intent intent = new Intent();
                    intent.setAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
                    sendBroadcast(intent);
                    finish();
                } else if (code == 202) {
                    showToast(R.string.not_reserve_wholesale);
                } else if (code == 201) {
                    restartLogin();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void taskFailed(int flag) {
        switch (flag) {
            case SUBMIT:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case LOADIN_CUSTOMER:
                showToast(R.string.net_err);
                hideLoadingDialog();
                break;
            // Nothing on this screen works without the bill, so a failed fetch closes it.
            case FIND_WHOLESALE_INFO:
                showToast(R.string.net_err);
                hideLoadingDialog();
                finish();
                break;
            case REMOVE:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            default:
                break;
        }
    }


    /**
     * 获取批发单信息成功
     *
     * @param jsonString
     */
    private void initLoadingWholesaleInfoSuccessful(String jsonString) {
        // Code 200 parses data into the bill and builds the page with initView. 201 restarts
        // login. Any other code shows a data error and closes the screen.
        hideLoadingDialog();
        JsonParser jsonparser = new JsonParser();
        JsonObject resultobject = jsonparser.parse(jsonString).getAsJsonObject();
        int code = resultobject.get("code").getAsInt();
        if (code == 200) {
            JsonObject data = resultobject.get("data").getAsJsonObject();
            Gson gson = new Gson();
            // Gson leaves fields absent from the JSON at their Java defaults. A missing row list
            // stays null, which the rest of the screen checks before use.
            stockWholesale = gson.fromJson(data, StockWholesale.class);
            initView();
        } else if (code == 201) {
            restartLogin();
        } else {
            showToast(R.string.data_err);
            finish();
        }
    }

    /**
     * 获取顾客信息成功
     *
     * @param jsonString
     */
    private void initLoadingCustomerSuccessful(String jsonString) {
        hideLoadingDialog();
        JsonParser jsonparser = new JsonParser();
        JsonObject resultobject = jsonparser.parse(jsonString).getAsJsonObject();
        int code = resultobject.get("code").getAsInt();
        // Code 200 stores the list and opens or refreshes the chooser. 201 restarts login; any
        // other code leaves stallsCustomers as it was.
        if (code == 200) {
            JsonArray data = resultobject.get("data").getAsJsonArray();
            Gson gson = new Gson();
            stallsCustomers = gson.fromJson(data, new TypeToken<List<StallsCustomer>>() {
            }.getType());
            choiceCustomer();
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * 提交批发单成功
     */
    private void initSubmitSuccessful(String resultjson) {
        hideLoadingDialog();
        JsonParser jsonparser = new JsonParser();
        JsonObject resultobject = jsonparser.parse(resultjson).getAsJsonObject();
        // On code 200, STOCK_WHOLESALE_UPDATE is broadcast first. A state 1 submit takes the new
        // id and document number from data and asks whether to collect payment now. Confirm opens
        // CashCollectionActivity with request code 0; cancel prints and closes. Submits with any
        // other state just close.
        int code = resultobject.get("code").getAsInt();
        if (code == 200) {
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
            sendBroadcast(intent);
            if (stockWholesale.getState() == 1) {
                JsonObject data = resultobject.get("data").getAsJsonObject();
                // The bill takes the id and document number returned by the server, so payment and
                // printing use them.
                stockWholesale.setId(data.get("stockWholesaleId").getAsLong());
                stockWholesale.setDocumentNumber(data.get("documentNumber").getAsString());
                CustomDialog.Builder builder = new CustomDialog.Builder(StockWholesaleReserveAddActivity.this);
                builder.setTitle(R.string.prompt);
                builder.setMessage(R.string.now_payment_txt);
                builder.setPositiveButton(R.string.confirm);
                builder.setNegativeButton(R.string.cancel);
                builder.setButtonClickListener(new CustomDialog.OnListener() {

                    @Override
                    public void confirm(CustomDialog dialog) {
                        Intent payWholesaleIntent = new Intent();
                        payWholesaleIntent.putExtra("stockWholesaleId", stockWholesale.getId());
                        payWholesaleIntent.putExtra("stallsCustomerName", stockWholesale.getStallsCustomerName());
                        payWholesaleIntent.putExtra("documentNumber", stockWholesale.getDocumentNumber());
                        payWholesaleIntent.setClass(StockWholesaleReserveAddActivity.this, CashCollectionActivity.class);
                        startActivityForResult(payWholesaleIntent, 0);
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(CustomDialog dialog) {
                        if (CloudBaseInfo.getPrintMode(StockWholesaleReserveAddActivity.this) == 1) {
                            try {
                                Request.printCloud(StockWholesaleReserveAddActivity.this, stockWholesale, 0);
                            } catch (InterruptedException e) {
                                finish();
                            }
                        } else if (CloudBaseInfo.getPrintMode(StockWholesaleReserveAddActivity.this) == 2) {
                            printBluetooth(stockWholesale);
                        }
                        dialog.dismiss();
                        finish();
                    }
                });
                CustomDialog dialog = builder.create();
                dialog.setTag(1, StockWholesaleReserveAddActivity.this);
                dialog.show();
                // When data carries an access token, openId is JSON array text whose objects each
                // hold an openId. A template message is sent to each one. A failure for one
                // recipient is logged and the loop goes on, and an empty openId string sends
                // nothing.
                if (data.has("accessToken")) {
                    String accessToken = data.get("accessToken").getAsString();
                    String openIds = data.get("openId").getAsString();
                    JsonArray list = new JsonArray();
                    if (openIds != null && !openIds.equals("")) {
                        list = new JsonParser().parse(openIds).getAsJsonArray();
                    }
                    WXPromitUtil.WholesaleWXPromit promit = new WXPromitUtil.WholesaleWXPromit(StockWholesaleReserveAddActivity.this, stockWholesale);
                    for (int i = 0; i < list.size(); i++) {
                        String openId = list.get(i).getAsJsonObject().get("openId").getAsString();
                        try {
                            WXPromitUtil.sendWholesaleTemplateMessage(promit, accessToken, openId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                finish();
            }
        } else if (code == 203) {
            showToast(R.string.not_reserve_wholesale);
        } else if (code == 202) {
            showToast(R.string.is_have_finish_train);
        } else if (code == 201) {
            restartLogin();
        } else if (code == 211) {
            showToast(R.string.data_err);
        }
    }

    /**********************************************************************************************/
    /**
     * 以下为蓝牙打印
     */
    public void startConnectionService() {
        // Starts GpPrintService so it keeps running after this screen unbinds, then binds to it.
        // mGpService is usable only once onServiceConnected has run.
        startService();
        connectionService();
    }

    private void startService() {
        Intent intent = new Intent(this, GpPrintService.class);
        startService(intent);
    }

    private void connectionService() {
        connService = new PrinterServiceConnection();
        Intent intent = new Intent();
        // Binds by action with the package set to this app, because implicit intents cannot be
        // used with bindService.
        intent.setAction("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        bindService(intent, connService, BIND_AUTO_CREATE);
    }


    /**
     * Keeps mGpService in step with the binding: set on connect, cleared on disconnect.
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

    private void printBluetooth(StockWholesale stockWholesale) {
        // Printing needs Bluetooth on, a saved printer address and a bonded device, and the first
        // two missing conditions each show their own toast. An unbonded device gets the open_bond
        // toast. A bonded device prints through BluetoothUtil.connect, using a Print built from
        // the bill and the current mGpService. A device still bonding gets no message.
        boolean isopenbluetooth = BluetoothUtil.isopenbluetooth();
        if (isopenbluetooth) {
            String printer = BluetoothUtil.getPrint(StockWholesaleReserveAddActivity.this);
            if (printer != null && !printer.equals("")) {
                deviceConnection = BluetoothUtil.bluetoothAdapter.getRemoteDevice(printer);
                int bondState = deviceConnection.getBondState();
                if (bondState == BluetoothDevice.BOND_NONE) {
                    showToast(R.string.open_bond);
                } else if (bondState == BluetoothDevice.BOND_BONDED) {
                    Print print = new Print(StockWholesaleReserveAddActivity.this, stockWholesale);
                    BluetoothUtil.connect(StockWholesaleReserveAddActivity.this, deviceConnection, mGpService, print, 1);
                }
            } else {
                showToast(R.string.setting_print);
            }
        } else {
            showToast(R.string.open_bluetooth);
        }
    }

}
