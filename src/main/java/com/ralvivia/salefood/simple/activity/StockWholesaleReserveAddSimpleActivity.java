/*
 * Edits an existing reserved wholesale order, loading it by the id from the launching Intent while
 * the sellable train vegetables load separately; once both replies are in, it draws one row per
 * vegetable with the order's lines pre-checked. Each row edits a WholesaleVegetables entry in
 * choiceWVMap, and every edit recomputes that line's money and the order totals held in
 * stockWholesale. The confirm, save and reserve buttons copy the map into the order, check the
 * customer's quota and post the order as JSON with state 1, 0 or 2. A confirmed order then offers
 * payment, or prints by cloud or Bluetooth through the bound printer service. Every HttpTask reply
 * returns through taskStart, taskSuccessful and taskFailed, told apart by the flag constants.
 */
package com.ralvivia.salefood.simple.activity;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.ralvivia.salefood.simple.model.Print;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BluetoothUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.CloudBaseInfo;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the header and footer buttons and as the handler for every
 * HttpTask it starts, so all network replies meet in one switch per callback.
 */
public class StockWholesaleReserveAddSimpleActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
    /**
     * Flags given to each HttpTask and handed back to the callbacks to pick the branch; SUBMIT is
     * shared by confirm, save and reserve, which differ only in the state they write before
     * posting.
     */
    private final static int SUBMIT = 0;
    private final static int FIND_WHOLESALE_INFO = 1;
    private final static int INIT_VEGETABLE = 2;
    private final static int INIT_CUSTOMER = 3;
    private final static int REMOVE = 4;

    /**
     * Starts empty and is replaced by the server copy in findWholesaleSuccessful; totalUpdate
     * writes its number, money and weight, and the customer dialog writes its customer fields,
     * which the quota checks then read.
     */
    private StockWholesale stockWholesale = new StockWholesale();
    /**
     * Stays null until the first tap on the customer button, and onClick uses that null to decide
     * between loading the list and opening the dialog.
     */
    private List<StallsCustomer> stallsCustomers; // 摊档数据
    /**
     * Row order of the vegetable table; updateVegetable sets it so that the order's own lines come
     * first.
     */
    private List<TrainVegetables> trainVegetables; // 经营的车次的蔬菜数据

    /**
     * LinkedHashMap keeps insertion order, so submitted lines follow the order's loaded lines,
     * then the rows in the order they were ticked; the values are the same objects later placed in
     * the order's line list.
     */
    private Map<Long, WholesaleVegetables> choiceWVMap = new LinkedHashMap<>(); // 选择的蔬菜, key为 trainVegetablesId
    private CustomListDialog customerDialog;
    private BluetoothDevice deviceConnection;
    /**
     * Defaults to -1 when the launching Intent has no "stockwholesleId" extra, and is then sent to
     * the server as "-1".
     */
    private long stockWholesleId; // 要修改的id

    private TableLayout vegetablesList; // 蔬菜列表
    private TextView customerEdit; // 摊档
    private TextView totalInfo; // 总量显示到哪里
    private TextView quotaText; // 额度

    /**
     * Kept so onDestroy can unbind it; mGpService is null until onServiceConnected runs and again
     * after a disconnect, and it is passed as it stands to BluetoothUtil.connect.
     */
    public StockWholesaleReserveAddSimpleActivity.PrinterServiceConnection connService = null;
    public GpService mGpService = null;
    /**
     * Set by the vegetable reply and the order reply; updateVegetable builds the list only when
     * both are true, so whichever reply arrives second is the one that draws the rows.
     */
    boolean isInitVegetables = false;
    boolean isWholesale = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_wholesale_reserve_add_simple);
        // Binding is asynchronous, so it is started before anything else to give the printer
        // service the longest time to connect before a print is needed.
        startConnectionService();
        stockWholesleId = getIntent().getLongExtra("stockwholesleId", -1);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.wholesale_add_title);
        TextView timeText = (TextView) findViewById(R.id.second_title_text);
        timeText.setText(TimeUtil.getNowTime());

        View backBn = findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);

        Button rightBnOne = (Button) findViewById(R.id.right_bn_one);
        rightBnOne.setText(R.string.delete_noline);
        rightBnOne.setOnClickListener(this);
        Button confirmBn = (Button) findViewById(R.id.confirm_bn);
        confirmBn.setOnClickListener(this);
        Button saveBn = (Button) findViewById(R.id.save_bn);
        saveBn.setOnClickListener(this);
        Button reserveBn = (Button) findViewById(R.id.reserve_bn);
        reserveBn.setOnClickListener(this);

        vegetablesList = (TableLayout) findViewById(R.id.vegetables_list);
        customerEdit = (TextView) findViewById(R.id.stalls_customer_edit);
        quotaText = (TextView) findViewById(R.id.stalls_customer_quota);
        TextView customerBn = (TextView) findViewById(R.id.stalls_customer_bn);
        customerBn.setOnClickListener(this);
        totalInfo = (TextView) findViewById(R.id.total_info);
        // The order and vegetable requests run without waiting for each other, while the customer
        // list is fetched only when the customer button is first tapped.
        initWholesaleInfo();
        initVegetables();
        initCustomerDialog();
    }

    /**
     * 初始化批发数据
     */
    private void initWholesaleInfo() {
        // Sends the id as text; both this request and the delete use the "stockWholesaleId" key,
        // but the delete takes the id from the loaded order instead.
        Map<String,String> params = new HashMap<>();
        params.put("stockWholesaleId", stockWholesleId + "");
        HttpTask httpTask = new HttpTask(this, FIND_WHOLESALE_INFO);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_STOCK_WHOLESALE_INFO_URL, params);
    }

    /**
     * 初始化客户弹出框
     */
    private void initCustomerDialog() {
        // Built once and reused; its list is filled only by choiceCustomer and searchChange, both
        // of which read the cached stallsCustomers.
        customerDialog = new CustomListDialog(this);
        customerDialog.setRightShow();
        customerDialog.setRightText(R.string.add_stalls_customer);
        customerDialog.searchHint(R.string.search_stalls_customer);
        customerDialog.setDialogListener(new CustomListDialog.DialogListener() {
            @Override
            public void searchChange(CustomListDialog customListDialog, String searchText) {
                // Filters by plain substring match on the nick name, so an empty search keeps
                // every customer; it reads stallsCustomers, which is loaded before choiceCustomer
                // first shows the dialog.
                List<StallsCustomer> nowCustomers = new ArrayList<StallsCustomer>();
                for (int i = 0; i < stallsCustomers.size(); i++) {
                    if (stallsCustomers.get(i).getNickName().contains(searchText)) {
                        nowCustomers.add(stallsCustomers.get(i));
                    }
                }
                ChoiceCustomerAdapter adapter = new ChoiceCustomerAdapter(StockWholesaleReserveAddSimpleActivity.this, nowCustomers);
                customListDialog.setAdapter(adapter);
            }

            @Override
            public void onRightClick(CustomListDialog customListDialog) {
                // Opens the customer-add screen with the current search text passed as "name"; the
                // cached customer list is not reloaded here.
                Intent intent = new Intent();
                intent.setClass(StockWholesaleReserveAddSimpleActivity.this, CustomerAddActivity.class);
                intent.putExtra("name", customListDialog.searchText());
                startActivity(intent);
            }

            @Override
            public void onItemClick(CustomListDialog customListDialog, Object o) {
                // A customer with sign 1 is refused with a toast and the dialog stays open, so a
                // blacklisted customer never reaches the order.
                StallsCustomer customer = (StallsCustomer) o;
                if (customer.getSign() == 1) {
                    showToast(R.string.wholesale_sign_blacklist_err);
                    return;
                }
                // Copies sign, quota and money into the order so the button checks and updateQuota
                // can work without looking the customer up again.
                stockWholesale.setStallsCustomerId(customer.getId());
                stockWholesale.setStallsCustomerSign(customer.getSign());
                stockWholesale.setStallsCustomerQuota(customer.getQuota());
                stockWholesale.setStallsCustomerMoney(customer.getMoney());
                stockWholesale.setStallsCustomerName(customer.getNickName());
                customerEdit.setText(customer.getNickName());
                updateQuota();
                customListDialog.dismiss();
            }
        });
    }

    /**
     * 更新额度
     */
    private void updateQuota() {
        // Remaining quota is customer quota minus this order's money minus the customer's existing
        // money, each step at two decimals; for example 1000 − 300 − 200 shows 500, and any other
        // sign clears the text.
        if (stockWholesale.getStallsCustomerSign() == 2) { // 限额
            double newQuota = ArithUtil.sub(ArithUtil.sub(stockWholesale.getStallsCustomerQuota(), stockWholesale.getMoney(),2), stockWholesale.getStallsCustomerMoney(),2);
            quotaText.setText(String.format(getText(R.string.wholesale_sign_quota).toString(), ArithUtil.subZeroAndDot(newQuota + "")));
        } else { // 白名单
            quotaText.setText("");
        }
    }

    /**
     * 初始化蔬菜
     */
    private void initVegetables() {
        // Takes no parameters; the reply is parsed by initVegetablesSuccessful and reordered by
        // oftenSqliteVegetable.
        HttpTask httpTask = new HttpTask(this, INIT_VEGETABLE);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_SELL_STOCK_INFO_URL);
    }

    /**
     * 初始化摊档
     */
    private void initCustomer() {
        // Called only while stallsCustomers is null; its reply fills the cache and opens the
        // dialog through initCustomerSuccessful.
        HttpTask httpTask = new HttpTask(this, INIT_CUSTOMER);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_STALLS_CUSTOMER_URL);
    }


    /**
     * Applies the search text already in the dialog, so reopening it keeps the earlier filter; it
     * shows the dialog only if it is not already visible, since it also runs right after the list
     * loads.
     */
    private void choiceCustomer() {
        String searchWord = customerDialog.searchText();
        List<StallsCustomer> nowCustomers = new ArrayList<StallsCustomer>();
        for (int i = 0; i < stallsCustomers.size(); i++) {
            if (stallsCustomers.get(i).getNickName().contains(searchWord)) {
                nowCustomers.add(stallsCustomers.get(i));
            }
        }
        // 选择摊档
        ChoiceCustomerAdapter adapter = new ChoiceCustomerAdapter(this, nowCustomers);
        customerDialog.setAdapter(adapter);
        if (!customerDialog.isShowing()) {
            customerDialog.show();
        }
    }

    /**
     * 删除预留批发单
     */
    private void remove() {
        // Asks for confirmation first; the delete request is sent only from the dialog's confirm
        // branch.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(R.string.wholesale_remove_prompt);
        builder.setPositiveButton(R.string.confirm);
        builder.setNegativeButton(R.string.cancel);
        builder.setButtonClickListener(new CustomDialog.OnListener() {
            @Override
            public void confirm(CustomDialog dialog) {
                Map<String,String> params = new HashMap<>();
                // Uses the id of the order as loaded from the server, not stockWholesleId, so the
                // value depends on findWholesaleSuccessful having run.
                params.put("stockWholesaleId", stockWholesale.getId() + "");
                HttpTask httpTask = new HttpTask(StockWholesaleReserveAddSimpleActivity.this, REMOVE);
                httpTask.setTaskHandler(StockWholesaleReserveAddSimpleActivity.this);
                httpTask.setClientToken(UserUtil.getToken(StockWholesaleReserveAddSimpleActivity.this));
                httpTask.setClientRole("simple");
                httpTask.execute(UrlUtil.STOCK_RESERVE_WHOLESALE_REMOVE_URL, params);
                // The dialog closes as soon as the request starts; the outcome is handled by the
                // REMOVE branch of taskSuccessful, and no loading dialog is shown for it.
                dialog.dismiss();
            }

            @Override
            public void cancel(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        CustomDialog customDialog = builder.create();
        customDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.right_bn_one:
                remove();
                break;
            case R.id.stalls_customer_bn:
                // The first tap loads the customers, and initCustomerSuccessful then opens the
                // dialog; later taps reuse the cache.
                if (stallsCustomers == null) {
                    initCustomer();
                } else {
                    choiceCustomer();
                }
                break;
            case R.id.confirm_bn:
                // Each submit button first rebuilds the order's line list from the ticked rows, so
                // the checks that follow see exactly what is ticked at that moment.
                setSubmitVegetables();
                confirmBnClick();
                break;
            case R.id.save_bn:
                setSubmitVegetables();
                saveBnClick();
                break;
            case R.id.reserve_bn:
                setSubmitVegetables();
                reserveBnClick();
                break;
        }
    }

    /**
     * 确认按钮点击
     */
    private void confirmBnClick() {
        // A customer id of 0 means none has been chosen, and no submit goes ahead without one.
        if (stockWholesale.getStallsCustomerId() == 0) {
            showToast(R.string.wholesale_add_customer_not);
            return;
        }

        // For example a quota of 500, an order of 400 and existing money of 150 gives −50, which
        // shows a warning; confirming the warning still submits, so the quota only warns.
        if (stockWholesale.getStallsCustomerSign() == 2) { // 限额
            double quota = ArithUtil.sub(stockWholesale.getStallsCustomerQuota(),  // 总额度
                    stockWholesale.getMoney(), 2);
            quota = ArithUtil.sub(quota,  // 总核算 +  欠款
                    stockWholesale.getStallsCustomerMoney(), 2);
            if (quota < 0) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(R.string.prompt);
                builder.setMessage(R.string.wholesale_quota_prompt);
                builder.setPositiveButton(R.string.confirm);
                builder.setNegativeButton(R.string.cancel);
                builder.setButtonClickListener(new CustomDialog.OnListener() {
                    @Override
                    public void confirm(CustomDialog dialog) {
                        StockWholesaleReserveAddSimpleActivity.this.confirm();
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                });
                CustomDialog customDialog = builder.create();
                customDialog.show();
            } else {
                confirm();
            }
        } else if (stockWholesale.getStallsCustomerSign() == 1){ // 黑名单
            showToast(R.string.wholesale_sign_blacklist_err);
        } else {
            confirm();
        }
    }

    /**
     * 保存按钮点击
     */
    private void saveBnClick() {
        // Same customer and quota gate as confirmBnClick, but leads to save, which does no
        // per-line checks.
        if (stockWholesale.getStallsCustomerId() == 0) {
            showToast(R.string.wholesale_add_customer_not);
            return;
        }

        // Remaining quota is computed as in confirmBnClick; a negative result warns and lets the
        // user save anyway.
        if (stockWholesale.getStallsCustomerSign() == 2) { // 限额
            double quota = ArithUtil.sub(stockWholesale.getStallsCustomerQuota(),  // 总额度
                    stockWholesale.getMoney(), 2);
            quota = ArithUtil.sub(quota,  // 总核算 +  欠款
                    stockWholesale.getStallsCustomerMoney(), 2);
            if (quota < 0) {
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
                CustomDialog customDialog = builder.create();
                customDialog.show();
            } else {
                save();
            }
        } else if (stockWholesale.getStallsCustomerSign() == 1){ // 黑名单
            showToast(R.string.wholesale_sign_blacklist_err);
        } else {
            save();
        }
    }

    /**
     * 预留按钮点击
     */
    private void reserveBnClick() {
        // Same customer and quota gate again, this time leading to reserve.
        if (stockWholesale.getStallsCustomerId() == 0) {
            showToast(R.string.wholesale_add_customer_not);
            return;
        }
        // The same quota formula; a negative result only warns before reserve runs.
        if (stockWholesale.getStallsCustomerSign() == 2) { // 限额
            double quota = ArithUtil.sub(stockWholesale.getStallsCustomerQuota(),  // 总额度
                    stockWholesale.getMoney(), 2);
            quota = ArithUtil.sub(quota,  // 总核算 +  欠款
                    stockWholesale.getStallsCustomerMoney(), 2);
            if (quota < 0) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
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
                CustomDialog customDialog = builder.create();
                customDialog.show();
            } else {
                reserve();
            }
        } else if (stockWholesale.getStallsCustomerSign() == 1){ // 黑名单
            showToast(R.string.wholesale_sign_blacklist_err);
        } else {
            reserve();
        }
    }

    /**
     * 确认按钮具体操作
     */
    private void confirm() {
        // Only confirm requires at least one line and checks every line; the first failing line
        // shows a toast naming that vegetable and nothing is sent.
        if (stockWholesale.getWholesaleVegetables() == null || stockWholesale.getWholesaleVegetables().size() == 0) {
            showToast(R.string.wholesale_add_vegetables_not);
            return;
        }
        for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
            WholesaleVegetables wholesaleVegetables = stockWholesale.getWholesaleVegetables().get(i);
            // Weighed lines need a positive net weight and a non-zero unit price; counted lines
            // need a non-zero count and a non-zero per-piece price.
            if (wholesaleVegetables.getMode() == 0) { // 称重
                if (wholesaleVegetables.getNetWeight() <= 0) {
                    showToast(String.format(getText(R.string.wholesale_add_vegetables_weight_err).toString(), wholesaleVegetables.getVegetablesName()));
                    return;
                }
                if (wholesaleVegetables.getUnitPrice() == 0) {
                    showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(), wholesaleVegetables.getVegetablesName()));
                    return;
                }
            } else { // 计件
                if (wholesaleVegetables.getNumber() == 0) {
                    showToast(String.format(getText(R.string.wholesale_add_vegetables_number_err).toString(), wholesaleVegetables.getVegetablesName()));
                    return;
                }
                if (wholesaleVegetables.getNumPrice() == 0) {
                    showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(), wholesaleVegetables.getVegetablesName()));
                    return;
                }
            }
        }

        // Car number and remarks are blanked and state and wesay set just before posting; save and
        // reserve do the same with state 0 and 2.
        stockWholesale.setCarNum("");
        stockWholesale.setState(1); // 结单状态
        stockWholesale.setWesay(1); // 现销状态
        stockWholesale.setRemarks("");

        // Posts the whole order as a JSON body to the save URL shared with save and reserve;
        // initSubmitSuccessful branches on the state set here.
        HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        Gson gson = new Gson();
        httpTask.execute(UrlUtil.STOCK_WHOLESALE_SAVE_ADD_URL, gson.toJson(stockWholesale));
    }

    /**
     * 保存按钮具体操作
     */
    private void save() {

        // No line checks here, so an order with no lines can be saved; a null list is replaced so
        // Gson writes an empty array instead of leaving the field out.
        if (stockWholesale.getWholesaleVegetables() == null) {
            stockWholesale.setWholesaleVegetables(new ArrayList<WholesaleVegetables>());
        }

        stockWholesale.setCarNum("");
        stockWholesale.setState(0); // 未支付状态
        stockWholesale.setWesay(1); // 现销状态
        stockWholesale.setRemarks("");

        HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        Gson gson = new Gson();
        httpTask.execute(UrlUtil.STOCK_WHOLESALE_SAVE_ADD_URL, gson.toJson(stockWholesale));
    }

    /**
     * 预留按钮具体操作
     */
    private void reserve() {
        // As in save, an empty line list is allowed, and the state written is the reserved one.
        if (stockWholesale.getWholesaleVegetables() == null) {
            stockWholesale.setWholesaleVegetables(new ArrayList<WholesaleVegetables>());
        }

        stockWholesale.setCarNum("");
        stockWholesale.setState(2); // 预留状态
        stockWholesale.setWesay(1); // 现销状态
        stockWholesale.setRemarks("");

        HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        Gson gson = new Gson();
        httpTask.execute(UrlUtil.STOCK_WHOLESALE_SAVE_ADD_URL, gson.toJson(stockWholesale));
    }

    /**
     * 设置提交上去的蔬菜
     */
    private void setSubmitVegetables() {
        // Reuses the existing list when there is one; the entries are the same objects the map
        // holds, so later row edits also change the submitted lines.
        if (stockWholesale.getWholesaleVegetables() == null) {
            List<WholesaleVegetables> wholesaleVegetables = new ArrayList<WholesaleVegetables>();
            stockWholesale.setWholesaleVegetables(wholesaleVegetables);
        } else {
            stockWholesale.getWholesaleVegetables().clear();
        }
        for (WholesaleVegetables wholesaleVegetables : choiceWVMap.values()) {
            stockWholesale.getWholesaleVegetables().add(wholesaleVegetables);
        }
    }

    /**
     * 渲染蔬菜列表
     */
    private void updateVegetableList() {

        // Rebuilds every row from scratch; each row's listeners capture its own TrainVegetables
        // and views, and read and write the matching map entry by train vegetable id.
        vegetablesList.removeAllViews();
        final LayoutInflater inflater = getLayoutInflater();
        if (trainVegetables != null && trainVegetables.size() > 0) {
            for (int i = 0; i < trainVegetables.size(); i++) {
                final TrainVegetables trainVegetable = trainVegetables.get(i);
                final View view = inflater.inflate(R.layout.stock_simple_wholesale_vegetable_bn, null);
                final TextView nameText = (TextView) view.findViewById(R.id.name);
                final TextView trainText = (TextView) view.findViewById(R.id.train);
                final View infoLayout = view.findViewById(R.id.info_layout);
                final EditText numEdit = (EditText) view.findViewById(R.id.number);
                final EditText weightEdit = (EditText) view.findViewById(R.id.weight);
                final EditText unitEdit = (EditText) view.findViewById(R.id.unit_price);
                final TextView modeText = (TextView) view.findViewById(R.id.mode_text);

                // The title shows remaining stock as number minus sold, for example 50 with 12
                // sold shows 38 followed by the unit.
                nameText.setText(trainVegetable.getVegetablesName() + "(" + (trainVegetable.getNumber() - trainVegetable.getSellNumber()) + trainVegetable.getVegetablesUnit() + ")");
                trainText.setText(trainVegetable.getStallsOwnerName() + String.format(getText(R.string.trian_num_explain).toString(), trainVegetable.getTrainNum()));


                // Pre-checked rows get their values back from the map; zero values are left blank
                // so the hint shows instead of "0".
                if (choiceWVMap.containsKey(trainVegetable.getId())) {
                    infoLayout.setVisibility(View.VISIBLE);
                    ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(true);
                    if (choiceWVMap.get(trainVegetable.getId()).getNumber() != 0) {
                        numEdit.setText(choiceWVMap.get(trainVegetable.getId()).getNumber() + "");
                    }
                    if (choiceWVMap.get(trainVegetable.getId()).getMode() == 0) { // 称重
                        modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
                        weightEdit.setVisibility(View.VISIBLE);
                        if (UserUtil.getStockMode(this) == 0) { // 公斤
                            weightEdit.setHint(R.string.kg_text);
                            if (choiceWVMap.get(trainVegetable.getId()).getNetWeight() != 0) {
                                weightEdit.setText(ArithUtil.subZeroAndDot(choiceWVMap.get(trainVegetable.getId()).getNetWeight() + ""));
                            }
                            unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                            if (choiceWVMap.get(trainVegetable.getId()).getUnitPrice() != 0) {
                                unitEdit.setText(ArithUtil.subZeroAndDot(choiceWVMap.get(trainVegetable.getId()).getUnitPrice() + ""));
                            }
                        } else { // 斤
                            weightEdit.setHint(R.string.jin_text);
                            if (choiceWVMap.get(trainVegetable.getId()).getNetWeight() != 0) {
                                // Weights and unit prices are held in kilograms; in jin mode the
                                // display doubles the weight and halves the price, so 12.5 kg at 8
                                // per kg shows 25 and 4.
                                weightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(choiceWVMap.get(trainVegetable.getId()).getNetWeight(), 2.0, 2)  + ""));
                            }
                            unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                            if (choiceWVMap.get(trainVegetable.getId()).getUnitPrice() != 0) {
                                unitEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(choiceWVMap.get(trainVegetable.getId()).getUnitPrice(), 2.0, 2)  + ""));
                            }
                        }
                    } else { // 计件
                        weightEdit.setVisibility(View.GONE);
                        modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
                        // Counted lines hide the weight field and show the per-piece price, whose
                        // hint names the vegetable's unit.
                        unitEdit.setHint(String.format(getResources().getString(R.string.money_unit), trainVegetable.getVegetablesUnit()));
                        if (choiceWVMap.get(trainVegetable.getId()).getNumPrice() != 0) {
                            unitEdit.setText(ArithUtil.subZeroAndDot(choiceWVMap.get(trainVegetable.getId()).getNumPrice() + ""));
                        }
                    }
                } else {
                    infoLayout.setVisibility(View.GONE);
                }

                // Tapping a row toggles its checkbox, adding or removing the line in choiceWVMap;
                // the text watchers below assume the row's entry is in the map.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
                        // 减少
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            infoLayout.setVisibility(View.GONE);
                            // Unticking drops the line and everything entered for it; ticking
                            // again starts from zero values.
                            choiceWVMap.remove(trainVegetable.getId());
                            totalUpdate();
                            // 增加
                        } else {
                            checkBox.setChecked(true);
                            infoLayout.setVisibility(View.VISIBLE);
                            // A new line takes its mode from the saved wholesale-mode setting and
                            // its default charges and standard weight from the train vegetable,
                            // with all entered amounts zero.
                            if (!choiceWVMap.containsKey(trainVegetable.getId())) {
                                WholesaleVegetables wv = new WholesaleVegetables();
                                wv.setTrainVegetablesId(trainVegetable.getId());
                                wv.setTrainNum(trainVegetable.getTrainNum());
                                wv.setStallsOwnerName(trainVegetable.getStallsOwnerName());
                                wv.setVegetablesName(trainVegetable.getVegetablesName());
                                wv.setVegetablesUnit(trainVegetable.getVegetablesUnit());
                                wv.setDefaultWeighMoney(trainVegetable.getWeighMoney());
                                wv.setDefaultReduceWeight(trainVegetable.getReduceWeight());
                                wv.setDefaultOwnerPackageMoney(trainVegetable.getOwnerPackageMoney());
                                wv.setDefaultStallsPackageMoney(trainVegetable.getStallsPackageMoney());
                                wv.setStandardWeight(trainVegetable.getStandardWeight());
                                wv.setMode(UserUtil.getWholesaleMode(StockWholesaleReserveAddSimpleActivity.this)); // 把之前这个图标设置的默认值带过来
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
                                choiceWVMap.put(wv.getTrainVegetablesId(), wv);
                            }
                            totalUpdate();
                            if (choiceWVMap.get(trainVegetable.getId()).getMode() == 0) { //称重
                                modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
                                weightEdit.setVisibility(View.VISIBLE);
                                if (UserUtil.getStockMode(StockWholesaleReserveAddSimpleActivity.this) == 0) { // 公斤
                                    weightEdit.setHint(R.string.kg_text);
                                    unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                                } else { // 斤
                                    weightEdit.setHint(R.string.jin_text);
                                    unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                                }
                            } else { // 计件
                                weightEdit.setVisibility(View.GONE);
                                modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
                                unitEdit.setHint(String.format(getResources().getString(R.string.money_unit), trainVegetable.getVegetablesUnit()));
                            }
                            // Clearing the fields fires the count and price watchers with empty
                            // text, which store zeros and recompute the totals.
                            numEdit.setText("");
                            unitEdit.setText("");
                        }
                    }
                });

                numEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Empty text counts as 0, so clearing the field resets the count.
                        int number = 0;
                        if (s.toString() != null && !s.toString().equals("")) {
                            number = Integer.parseInt(s.toString());
                        }
                        if (choiceWVMap.get(trainVegetable.getId()).getMode() == 0) { // 称重
                            double weight = choiceWVMap.get(trainVegetable.getId()).getNetWeight();
                            // With the automatic weight setting at 1, weight is standard weight
                            // times count, for example 2.5 × 4 = 10 kg, and is written into the
                            // weight field.
                            if (UserUtil.getWholesaleWeight(StockWholesaleReserveAddSimpleActivity.this) == 1) {
                                weight = ArithUtil.mul(choiceWVMap.get(trainVegetable.getId()).getStandardWeight(), (double) number, 2);
                                weightEdit.setText(ArithUtil.subZeroAndDot(weight + ""));
                                if (UserUtil.getStockMode(StockWholesaleReserveAddSimpleActivity.this) == 1) {
                                    // In jin mode the first setText makes the weight watcher store
                                    // half of 10, and this second text, 20, brings it back to 10
                                    // kg.
                                    weightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(weight, 2.0, 2) + ""));
                                }
                            }
                            choiceWVMap.get(trainVegetable.getId()).setNumber(number);
                            choiceWVMap.get(trainVegetable.getId()).setGrossWeight(weight);
                            choiceWVMap.get(trainVegetable.getId()).setNetWeight(weight);
                            choiceWVMap.get(trainVegetable.getId()).setNumPrice(0.0);
                            // Money is net weight times unit price at scale 0, for example 10 kg ×
                            // 3.2 = 32; the per-piece price is zeroed so one line never carries
                            // both prices.
                            double money = ArithUtil.mul(choiceWVMap.get(trainVegetable.getId()).getNetWeight(), choiceWVMap.get(trainVegetable.getId()).getUnitPrice(), 0);
                            choiceWVMap.get(trainVegetable.getId()).setMoney(money);
                        } else { // 计件
                            // Counted lines still get a weight, standard weight times count, so
                            // order totals include weight; money is count times per-piece price,
                            // for example 4 × 15 = 60.
                            double skinWeight = choiceWVMap.get(trainVegetable.getId()).getStandardWeight(); // 标准重量
                            double weight = ArithUtil.mul(skinWeight, (double) number, 2);
                            choiceWVMap.get(trainVegetable.getId()).setNumber(number);

                            choiceWVMap.get(trainVegetable.getId()).setGrossWeight(weight);
                            choiceWVMap.get(trainVegetable.getId()).setNetWeight(weight);
                            choiceWVMap.get(trainVegetable.getId()).setUnitPrice(0.0);
                            double money = ArithUtil.mul((double) number, choiceWVMap.get(trainVegetable.getId()).getNumPrice(), 0);
                            choiceWVMap.get(trainVegetable.getId()).setMoney(money);
                        }
                        totalUpdate();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void afterTextChanged(Editable s) {}
                });

                weightEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Empty text or a lone "." counts as 0 so a half-typed number does not
                        // fail to parse; jin input is halved to kilograms, so 25 becomes 12.5.
                        double weight = 0;
                        if (!s.toString().equals("") && !s.toString().equals(".")) {
                            weight = Double.parseDouble(s.toString());
                            if (UserUtil.getStockMode(StockWholesaleReserveAddSimpleActivity.this) == 1) {
                                weight = ArithUtil.div(weight, 2.0, 2);
                            }
                        }
                        // Only weighed lines take the typed weight; for counted lines the field is
                        // hidden and the weight comes from the count.
                        if (choiceWVMap.get(trainVegetable.getId()).getMode() == 0) { // 称重
                            choiceWVMap.get(trainVegetable.getId()).setGrossWeight(weight);
                            choiceWVMap.get(trainVegetable.getId()).setNetWeight(weight);
                            choiceWVMap.get(trainVegetable.getId()).setNumPrice(0.0);
                            double money = ArithUtil.mul(choiceWVMap.get(trainVegetable.getId()).getNetWeight(), choiceWVMap.get(trainVegetable.getId()).getUnitPrice(), 0);
                            choiceWVMap.get(trainVegetable.getId()).setMoney(money);
                        }
                        totalUpdate();
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void afterTextChanged(Editable s) {}
                });

                unitEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // In weighed mode with jin display, the typed price per jin is doubled to
                        // the stored per-kg price, so 4 becomes 8.
                        double unitPrice = 0;
                        if (!s.toString().equals("") && !s.toString().equals(".")) {
                            unitPrice = Double.parseDouble(s.toString());
                            if (choiceWVMap.get(trainVegetable.getId()).getMode() == 0 && UserUtil.getStockMode(StockWholesaleReserveAddSimpleActivity.this) == 1) {
                                // 如果是需要斤
                                unitPrice = ArithUtil.mul(unitPrice, 2.0, 2);
                            }
                        }

                        // The entered price goes to unitPrice or numPrice by mode, and the other
                        // is zeroed before money is recomputed at scale 0.
                        if (choiceWVMap.get(trainVegetable.getId()).getMode() == 0) { // 称重
                            choiceWVMap.get(trainVegetable.getId()).setNumPrice(0.0);
                            choiceWVMap.get(trainVegetable.getId()).setUnitPrice(unitPrice);
                            double money = ArithUtil.mul(choiceWVMap.get(trainVegetable.getId()).getNetWeight(), unitPrice, 0);
                            choiceWVMap.get(trainVegetable.getId()).setMoney(money);
                        } else { // 计件
                            choiceWVMap.get(trainVegetable.getId()).setNumPrice(unitPrice);
                            choiceWVMap.get(trainVegetable.getId()).setUnitPrice(0.0);
                            double money = ArithUtil.mul((double) choiceWVMap.get(trainVegetable.getId()).getNumber(), unitPrice, 0);
                            choiceWVMap.get(trainVegetable.getId()).setMoney(money);
                        }
                        totalUpdate();
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void afterTextChanged(Editable s) {}
                });

                modeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When switching to counted, the price shown in the field becomes the
                        // per-piece price, and the weight is worked out again from the
                        // standard weight times the count.
                        if (choiceWVMap.get(trainVegetable.getId()).getMode() == 0) { //称重
                            weightEdit.setVisibility(View.GONE);
                            modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
                            unitEdit.setHint(String.format(getResources().getString(R.string.money_unit), trainVegetable.getVegetablesUnit()));
                            choiceWVMap.get(trainVegetable.getId()).setMode(1);
                            // The field text stays the same, so the stored per-kg price is turned
                            // back into what is shown: in jin mode 8 per kg becomes 4 per piece,
                            // matching the visible 4.
                            double unitPrice = choiceWVMap.get(trainVegetable.getId()).getUnitPrice();
                            if (UserUtil.getStockMode(StockWholesaleReserveAddSimpleActivity.this) == 1) {
                                unitPrice = ArithUtil.div(unitPrice, 2.0, 2);
                            }
                            // The weight is recomputed from standard weight times count, replacing
                            // any weight typed in weighed mode.
                            double weight = ArithUtil.mul(choiceWVMap.get(trainVegetable.getId()).getStandardWeight(), (double) choiceWVMap.get(trainVegetable.getId()).getNumber(),2);
                            choiceWVMap.get(trainVegetable.getId()).setGrossWeight(weight);
                            choiceWVMap.get(trainVegetable.getId()).setNetWeight(weight);
                            choiceWVMap.get(trainVegetable.getId()).setUnitPrice(0.0);
                            choiceWVMap.get(trainVegetable.getId()).setNumPrice(unitPrice);
                            double money = ArithUtil.mul((double) choiceWVMap.get(trainVegetable.getId()).getNumber(), choiceWVMap.get(trainVegetable.getId()).getNumPrice(), 0);
                            choiceWVMap.get(trainVegetable.getId()).setMoney(money);
                        } else { // 计件
                            weightEdit.setVisibility(View.VISIBLE);
                            modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
                            if (UserUtil.getStockMode(StockWholesaleReserveAddSimpleActivity.this) == 0) { // 公斤
                                weightEdit.setHint(R.string.kg_text);
                                unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                            } else { // 斤
                                weightEdit.setHint(R.string.jin_text);
                                unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                            }
                            // The mode is set to weighed before the price is read back, so the jin
                            // check below sees mode 0 and doubles the shown price; 4 in the field
                            // becomes 8 per kg.
                            choiceWVMap.get(trainVegetable.getId()).setMode(0);
                            double unitPrice = 0;
                            String unitStr = unitEdit.getText().toString();

                            if (!unitStr.equals("") && !unitStr.equals(".")) {
                                unitPrice = Double.parseDouble(unitStr);
                                if (choiceWVMap.get(trainVegetable.getId()).getMode() == 0 && UserUtil.getStockMode(StockWholesaleReserveAddSimpleActivity.this) == 1) {
                                    // 如果是需要斤
                                    unitPrice = ArithUtil.mul(unitPrice, 2.0, 2);
                                }
                            }

                            // Weight is taken from the field only when the automatic weight
                            // setting is 1; otherwise it is reset to 0 and must be typed again.
                            double weight = 0;
                            if (UserUtil.getWholesaleWeight(StockWholesaleReserveAddSimpleActivity.this) == 1) { // 根据重量自动计算, 直接获取重量
                                String weightStr = weightEdit.getText().toString();
                                if (weightStr != null && !weightStr.trim().equals("") && !weightStr.trim().equals(".")) {
                                    weight = Double.parseDouble(ArithUtil.subZeroAndDot(weightEdit.getText().toString()));
                                }
                                if (UserUtil.getStockMode(StockWholesaleReserveAddSimpleActivity.this) == 1) {
                                    weight = ArithUtil.div(weight, 2.0, 2);
                                }
                            }

                            choiceWVMap.get(trainVegetable.getId()).setGrossWeight(weight);
                            choiceWVMap.get(trainVegetable.getId()).setNetWeight(weight);
                            choiceWVMap.get(trainVegetable.getId()).setNumPrice(0.0);
                            choiceWVMap.get(trainVegetable.getId()).setUnitPrice(unitPrice);
                            double money = ArithUtil.mul(choiceWVMap.get(trainVegetable.getId()).getNetWeight(), choiceWVMap.get(trainVegetable.getId()).getUnitPrice(), 0);
                            choiceWVMap.get(trainVegetable.getId()).setMoney(money);
                        }
                        totalUpdate();
                    }
                });

                vegetablesList.addView(view);
            }
        }
        // Run after the rows are built; updateQuota reads the order money that totalUpdate has
        // just written, so this order matters.
        totalUpdate();
        updateQuota();
    }

    /**
     * 总量改变以后刷新显示
     */
    private void totalUpdate() {
        // Sums count, net weight at two decimals and money at scale 0 over every chosen line; for
        // example 10 kg/32 and 2.5 kg/60 give 12.5 kg and 92, shown as 25 in jin mode.
        int totalNumber = 0;
        double totalWeight = 0;
        double totalMoney = 0;
        if (choiceWVMap != null && choiceWVMap.size() > 0) {
            for (Map.Entry<Long, WholesaleVegetables> entry : choiceWVMap.entrySet()) {
                Long key = entry.getKey();
                WholesaleVegetables wholesaleVegetables = entry.getValue();
                totalNumber += wholesaleVegetables.getNumber();
                totalWeight = ArithUtil.add(totalWeight, wholesaleVegetables.getNetWeight(), 2);
                totalMoney = ArithUtil.add(totalMoney, wholesaleVegetables.getMoney(), 0);
            }
        }
        if (UserUtil.getStockMode(this) == 0) {
            totalInfo.setText(String.format(getText(R.string.simple_wholesale_total_info).toString(), totalNumber + "", ArithUtil.subZeroAndDot(totalWeight + ""), getText(R.string.mode_kg_text).toString(), ArithUtil.subZeroAndDot(totalMoney + "")));
        } else {
            totalInfo.setText(String.format(getText(R.string.simple_wholesale_total_info).toString(), totalNumber + "", ArithUtil.subZeroAndDot(ArithUtil.mul(totalWeight, 2.0, 2) + ""), getText(R.string.mode_jin_text).toString(), ArithUtil.subZeroAndDot(totalMoney + "")));
        }

        // These totals are what the quota checks and the submitted order use, so every watcher
        // calls this method after changing a line.
        stockWholesale.setNumber(totalNumber);
        stockWholesale.setMoney(totalMoney);
        // In jin mode too the stored order weight is the summed weight in kilograms.
        stockWholesale.setWeight(totalWeight);
    }


    @Override
    public void taskStart(int flag) {
        // REMOVE shows no loading dialog, which is why its success and failure branches do not
        // hide one.
        switch (flag) {
            case FIND_WHOLESALE_INFO:
                showLoadingDialog(R.string.loading);
                break;
            case SUBMIT:
                showLoadingDialog(R.string.submit_loading);
                break;
            case INIT_CUSTOMER:
                showLoadingDialog(R.string.loading);
                break;
            case INIT_VEGETABLE:
                showLoadingDialog(R.string.loading);
                break;
        }
    }

    @Override
    public void taskSuccessful(String result, int flag) {
        // Each branch hides the loading dialog before parsing, so an exception while parsing does
        // not leave it on screen.
        switch (flag) {
            case FIND_WHOLESALE_INFO:
                hideLoadingDialog();
                findWholesaleSuccessful(result);
                break;
            case INIT_VEGETABLE:
                hideLoadingDialog();
                initVegetablesSuccessful(result);
                break;
            case INIT_CUSTOMER:
                hideLoadingDialog();
                initCustomerSuccessful(result);
                break;
            case SUBMIT:
                hideLoadingDialog();
                initSubmitSuccessful(result);
                break;
            case REMOVE:
                // On 200 the list screens are told by broadcast and this screen closes, 202 shows
                // a toast, 201 calls restartLogin, and any other code is ignored.
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
                int code = jsonObj.get("code").getAsInt();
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
        }
    }

    @Override
    public void taskFailed(int flag) {
        // Every failure shows the same network error; REMOVE hides nothing because it never showed
        // a loading dialog.
        switch (flag) {
            case FIND_WHOLESALE_INFO:
                showToast(R.string.net_err);
                hideLoadingDialog();
                break;
            case INIT_CUSTOMER:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case INIT_VEGETABLE:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case SUBMIT:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case REMOVE:
                showToast(R.string.net_err);
                break;
        }
    }


    /**
     * On 200 caches the customer list and opens the picker; codes other than 200 and 201 do
     * nothing.
     */
    private void initCustomerSuccessful(String result) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
        int code = jsonObj.get("code").getAsInt();
        if (code == 200) {
            JsonArray data = jsonObj.get("data").getAsJsonArray();
            Gson gson = new Gson();
            stallsCustomers = gson.fromJson(data, new TypeToken<List<StallsCustomer>>(){}.getType());

            choiceCustomer();
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * Any 200 sends the update broadcast, but only a confirmed order (state 1) stays open for
     * payment or printing; saved or reserved orders close right away.
     */
    private void initSubmitSuccessful(String result) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
        int code = jsonObj.get("code").getAsInt();
        if (code == 200) {
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
            sendBroadcast(intent);
            if (stockWholesale.getState() == 1) {
                // The reply's stockWholesaleId and documentNumber are written into the order
                // before the dialog, because both the payment screen extras and printing read
                // them.
                JsonObject jd = jsonObj.get("data").getAsJsonObject();
                stockWholesale.setId(jd.get("stockWholesaleId").getAsLong());
                stockWholesale.setDocumentNumber(jd.get("documentNumber").getAsString());
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(R.string.prompt);
                builder.setMessage(R.string.now_payment_txt);
                builder.setPositiveButton(R.string.confirm);
                builder.setNegativeButton(R.string.cancel);
                builder.setButtonClickListener(new CustomDialog.OnListener() {
                    @Override
                    public void confirm(CustomDialog dialog) {
                        // Accepting hands the id, customer name and document number to
                        // CashCollectionActivity with request code 0, and this screen stays open.
                        Intent i = new Intent();
                        i.putExtra("stockWholesaleId", stockWholesale.getId());
                        i.putExtra("stallsCustomerName", stockWholesale.getStallsCustomerName());
                        i.putExtra("documentNumber", stockWholesale.getDocumentNumber());
                        i.setClass(StockWholesaleReserveAddSimpleActivity.this, CashCollectionActivity.class);
                        startActivityForResult(i, 0);

                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(CustomDialog dialog) {
                        // Declining prints by print mode, 1 by cloud and 2 by Bluetooth, and then
                        // closes the screen; any other mode closes without printing.
                        if (CloudBaseInfo.getPrintMode(StockWholesaleReserveAddSimpleActivity.this) == 1) {
                            try {
                                Request.printCloud(StockWholesaleReserveAddSimpleActivity.this, stockWholesale, 0);
                            } catch (InterruptedException e) {
                                finish();
                            }
                        } else if (CloudBaseInfo.getPrintMode(StockWholesaleReserveAddSimpleActivity.this) == 2) {
                            printBluetooth(stockWholesale);
                        }
                        dialog.dismiss();
                        finish();
                    }
                });
                CustomDialog dialog = builder.create();
                dialog.setTag(1, this);
                dialog.show();

                // When the reply has an accessToken, the openId field holds a JSON array, stored
                // as a string, of objects with their own openId; an empty string gives an empty
                // array and no messages.
                if (jd.has("accessToken")) {
                    String accessToken = jd.get("accessToken").getAsString();
                    String openIdArray = jd.get("openId").getAsString();
                    JsonArray jsonArray = new JsonArray();
                    if (openIdArray != null && !openIdArray.equals("")) {
                        JsonParser parser = new JsonParser();
                        jsonArray = parser.parse(openIdArray).getAsJsonArray();
                    }
                    WXPromitUtil.WholesaleWXPromit wholesaleWXPromit = new WXPromitUtil.WholesaleWXPromit(this, stockWholesale);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject prj = jsonArray.get(i).getAsJsonObject();
                        String openId = prj.get("openId").getAsString();
                        // Each recipient is sent in its own try block, so one failed send is
                        // logged and the rest still go out.
                        try {
                            WXPromitUtil.sendWholesaleTemplateMessage(wholesaleWXPromit, accessToken, openId);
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


    /**
     * 开启连接服务
     */
    public void startConnectionService() {
        // Starts the service so it is running apart from the binding, then binds so mGpService can
        // be used for Bluetooth printing.
        startService();
        connectionService();
    }

    /**
     * 开启服务
     */
    private void startService() {
        Intent intent = new Intent(this, GpPrintService.class);
        startService(intent);
    }

    /**
     * 打印机服务连接
     */
    private void connectionService() {
        // The Intent names an action and is tied to this app's package, which bindService needs
        // for an implicit Intent on recent Android versions.
        connService = new StockWholesaleReserveAddSimpleActivity.PrinterServiceConnection();
        Intent intent = new Intent();
        intent.setAction("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

    /**
     * Tracks the printer service binder: set on connect, cleared on disconnect.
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
     * Prints only when Bluetooth is on, a printer address is saved and the device is bonded; a
     * device still bonding is skipped without a message.
     */
    private void printBluetooth(StockWholesale wholesale) {
        if (BluetoothUtil.isopenbluetooth()) {
            String address = BluetoothUtil.getPrint(this);
            if (address != null && !address.equals("")) {
                deviceConnection = BluetoothUtil.bluetoothAdapter.getRemoteDevice(address);
                int state = deviceConnection.getBondState();
                switch (state) {
                    case BluetoothDevice.BOND_NONE:
                        showToast(R.string.open_bond);
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Print print = new Print(this, wholesale);
                        BluetoothUtil.connect(this, deviceConnection, mGpService, print, 1);
                        break;
                }
            } else {
                showToast(R.string.setting_print);
            }
        } else {
            showToast(R.string.open_bluetooth);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds the printer service connection made in connectionService; the started service is
        // not stopped here.
        super.onDestroy();
        if (connService != null) {
            unbindService(connService);
        }
    }


    /**
     * 更新蔬菜
     */
    private void updateVegetable(List<TrainVegetables> services) {
        if (isInitVegetables && isWholesale) {
            List<WholesaleVegetables> wholesaleVegetables = stockWholesale.getWholesaleVegetables();
            List<TrainVegetables> tv = new ArrayList<>();
            for (int i = 0; i < wholesaleVegetables.size(); i++) {
                for (int j = 0; j < services.size(); j++) {
                    if (wholesaleVegetables.get(i).getTrainVegetablesId() == services.get(j).getId()) {
                        tv.add(services.get(j));
                        services.remove(services.get(j));
                    }
                }
            }
            tv.addAll(services);

            // Replacing the field before drawing lets updateVegetableList read the new order.
            trainVegetables = tv;

            updateVegetableList();
        }
    }


    /**
     * 查询基本信息成功解析
     */
    private void findWholesaleSuccessful(String result) {
        // The server copy replaces the whole order, including any customer picked before the reply
        // arrived, and its lines fill choiceWVMap keyed by train vegetable id.
        JsonParser jsonParser = new JsonParser();
        JsonObject info = jsonParser.parse(result).getAsJsonObject();
        int code = info.get("code").getAsInt();

        if (code == 200) {
            Gson gson = new Gson();
            stockWholesale = gson.fromJson(info.get("data").getAsJsonObject(), StockWholesale.class);
            customerEdit.setText(stockWholesale.getStallsCustomerName());

            List<WholesaleVegetables> wholesaleVegetables = stockWholesale.getWholesaleVegetables();
            for (int i = 0; i < wholesaleVegetables.size(); i++) {
                choiceWVMap.put(wholesaleVegetables.get(i).getTrainVegetablesId(), wholesaleVegetables.get(i));
            }
            // trainVegetables may still be null here, which is harmless because updateVegetable
            // returns until the vegetable reply has also set its flag.
            isWholesale = true;
            updateVegetable(trainVegetables);
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * 车次蔬菜初始化解析
     */
    private void initVegetablesSuccessful(String result) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObj = jsonParser.parse(result).getAsJsonObject();
        int code = jsonObj.get("code").getAsInt();
        // The flag is set before updateVegetable runs, so this call draws the rows if the order
        // has already loaded.
        if (code == 200) {
            JsonArray jsonArray = jsonObj.get("data").getAsJsonArray();
            Gson gson = new Gson();
            List<TrainVegetables> services = gson.fromJson(jsonArray, new TypeToken<List<TrainVegetables>>(){}.getType());
            isInitVegetables = true;
            trainVegetables = oftenSqliteVegetable(services);
            updateVegetable(trainVegetables);
        } else if (code == 201) {
            restartLogin();
        }
    }


    /**
     * 常用排序
     */
    private List<TrainVegetables> oftenSqliteVegetable(List<TrainVegetables> trainVegetables) {
        // Reads the saved stock vegetables from SQLite and walks the server list in its own order,
        // so the result keeps that order; a null or empty server list gives an empty list.
        List<TrainVegetables> def = new ArrayList<TrainVegetables>();
        SQLiteUtil sqLiteUtil = new SQLiteUtil(this);
        List<SQLiteUtil.StockVegetableSqliteModel> ss = sqLiteUtil.getAllStockVegetables(sqLiteUtil);

        if (trainVegetables != null && trainVegetables.size() > 0) {
            // With no saved rows the server list is returned as it is.
            if (ss != null && ss.size() > 0) {
                for (int i = 0; i < trainVegetables.size(); i++) {
                    TrainVegetables tv = trainVegetables.get(i);
                    boolean isTrue = true;
                    for (int j = 0; j < ss.size(); j++) {
                        if (tv.getVegetablesId() == ss.get(j).getVegetableIdVal()) {
                            def.add(tv);
                            isTrue = false;
                        }
                    }

                    if (isTrue) {
                        def.add(tv);
                    }
                }
                trainVegetables = def;
            }
        } else {
            trainVegetables = def;
        }
        // The database is closed before returning on every path, so no connection is left open.
        sqLiteUtil.closeDatabase(sqLiteUtil);
        return trainVegetables;
    }
}
