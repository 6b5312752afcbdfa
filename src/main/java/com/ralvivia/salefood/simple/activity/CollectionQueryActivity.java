/*
 * Queries customer payment records with filters for stall owner, capital account, customer name,
 * payment type and a date range, and shows them in a list that refreshes on pull and pages at the
 * bottom. Filter picks are staged in changeStallsOwner, changeAccount and the input views, and
 * init() copies them into the committed fields it sends as the first-page request. onLoad reuses
 * those committed fields with the running index, so later pages match the first. Every request
 * goes through HttpTask and comes back to taskStart, taskSuccessful or taskFailed, keyed by the
 * integer flags. Owner and account lists are fetched on the first tap only, and arrears update
 * broadcasts rerun init().
 */
package com.ralvivia.salefood.simple.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.AccountSpinnerAdapter;
import com.ralvivia.salefood.simple.adapter.ChoiceOwnerAdapter;
import com.ralvivia.salefood.simple.adapter.MySpinnerAdapter;
import com.ralvivia.salefood.simple.adapter.NowMoneyQueryAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.model.CustomerPayment;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收账查询页面
 */
public class CollectionQueryActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler{

    //加载中
    private final static int LOADING = 0;
    //加载资金账户列表中
    private final static int LOADING_ACCOUNT = 1;
    //初始化回款记录
    private final static int INIT_CUSTOMER_PAYMENT = 2;
    //加载回款记录
    private final static int LOADING_CUSTOMER_PAYMENT = 3;
    //开始时间
    private TextView timeStart;
    //结束时间
    private TextView timeEnd;
    //查询按钮
    private TextView nowSearchBn;
    //清空
    private TextView nowClearBn;
    //收款查询列表
    private CustomListView nowMoneyQueryList;
    //数据适配
    private NowMoneyQueryAdapter nowMoneyQueryAdapter;
    //查询的开始时间
    private String startTimeValue = "";
    //查询的结束时间
    private String endTimeValue = "";
    //所有的摊位主
    private List<StallsOwner> stallsOwners;
    //当前的摊位主
    private StallsOwner stallsOwner;
    //当前的摊位主-要修改的摊位主
    private StallsOwner changeStallsOwner;
    //所有账户
    private List<CapitalAccount> capitalAccounts;
    //当前的账户
    private CapitalAccount account;
    //当前的账户-要修改的账户
    private CapitalAccount changeAccount;
    //摊位主选择布局
    private View ownerLayout;
    //客户名编辑框
    private EditText customerEdit;
    //摊位主名称
    private TextView ownerEdit;
    //资金账户选择布局
    private View fundsAccountLayout;
    //资金账户
    private TextView fundsAccount;
    //客户名布局
    private View customerLayout;
    //回款方式类型
    private Spinner customerPaymentType;
    //回款方式
    private int type = -1;
    //客户回款记录集
    private List<CustomerPayment> customerPayments;
    //记录数
    private int index;
    //查询的客户名
    private String stallsCustomerName = "";
    //每页查询条数
    private int num = 20;

//----------------------------------------------------------------------------------------------
//Override method
//----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_query);
        findViewById(R.id.back_bn).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.collection_query);
        customerLayout = findViewById(R.id.customer_layout);
        customerLayout.setOnClickListener(this);
        customerEdit = (EditText) findViewById(R.id.customer_edit);
        ownerLayout = findViewById(R.id.owner_layout);
        ownerLayout.setOnClickListener(this);
        ownerEdit = (TextView) findViewById(R.id.owner_edit);
        ownerEdit.setText(R.string.all_owner);
        fundsAccountLayout = findViewById(R.id.funds_account_layout);
        fundsAccountLayout.setOnClickListener(this);
        fundsAccount = (TextView) findViewById(R.id.funds_account);
        fundsAccount.setText(R.string.all_accounts);
        customerPaymentType = (Spinner) findViewById(R.id.customer_payment_type);
        timeStart = (TextView) findViewById(R.id.time_start);
        timeEnd = (TextView) findViewById(R.id.time_end);
        timeStart.setOnClickListener(this);
        timeEnd.setOnClickListener(this);
        nowSearchBn = (TextView)findViewById(R.id.now_search_bn);
        nowSearchBn.setOnClickListener(this);
        nowClearBn = (TextView)findViewById(R.id.now_clear_bn);
        nowClearBn.setOnClickListener(this);
        nowMoneyQueryList = (CustomListView) findViewById(R.id.now_money_query_list);
        // The boss user must have at least one stall. Element 0's settle time, passed through
        // TimeUtil.getSelectDate, fills both the start and the end field.
        initStartData(TimeUtil.getSelectDate(UserUtil.getBossUser(this).getStalls().get(0).getSettleTime()));
        initEndData(TimeUtil.getSelectDate(UserUtil.getBossUser(this).getStalls().get(0).getSettleTime()));
        // The spinner order matters: positions 0 (all), 1 (now) and 2 (old) become type -1, 0 and
        // 1 in init() through position - 1, and setSelection(type + 1) maps them back.
        List<CharSequence> customerPaymentTypes = new ArrayList<>();
        customerPaymentTypes.add(getText(R.string.customer_payment_all));
        customerPaymentTypes.add(getText(R.string.customer_payment_now));
        customerPaymentTypes.add(getText(R.string.customer_payment_old));
        MySpinnerAdapter customerPaymentTypeAdapter = new MySpinnerAdapter(this,customerPaymentTypes);
        customerPaymentType.setAdapter(customerPaymentTypeAdapter);
        //刷新加载监听
        nowMoneyQueryList.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                init();
            }
        });
        //item点击事件
        nowMoneyQueryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // List positions count header rows, so the header count is subtracted to get the
                // adapter index. The chosen record is passed on as an extra under
                // customerPaymentBase.
                intent.putExtra("customerPaymentBase",(CustomerPayment) nowMoneyQueryAdapter.getItem(i - nowMoneyQueryList.getHeaderViewsCount()));
                intent.setClass(CollectionQueryActivity.this,CollectionInfoActivity.class);
                startActivity(intent);
            }
        });
        //底部加载监听
        nowMoneyQueryList.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // The next page uses the filters committed by the last init(), not the current
                // inputs, with index as the offset. For example, after a first page of 20 rows
                // index is 20, so rows from offset 20 are requested.
                Map<String,String> params = new HashMap<>();
                if(stallsOwner != null){
                    params.put("stallsOwnerId",stallsOwner.getId() +"");
                }else {
                    params.put("stallsOwnerId", "-1");
                }
                if(account != null){
                    params.put("accountId",account.getId() +"");
                }else {
                    params.put("accountId", "-1");
                }
                params.put("stallsCustomerName",stallsCustomerName);
                params.put("index",index + "");
                params.put("num", num + "");
                params.put("startTime",startTimeValue);
                params.put("endTime",endTimeValue);
                params.put("beforeNowType",type + "");
                // The LOADING_CUSTOMER_PAYMENT flag routes the reply to loadPaymentSuccess, which
                // appends to the list instead of replacing it.
                HttpTask httpTask = new HttpTask(CollectionQueryActivity.this,LOADING_CUSTOMER_PAYMENT);
                httpTask.setTaskHandler(CollectionQueryActivity.this);
                httpTask.setClientToken(UserUtil.getToken(CollectionQueryActivity.this));
                httpTask.setClientRole("simple");
                httpTask.execute(UrlUtil.CUSTOMER_PAYMENT_URL, params);
            }
        });
        // The first query runs at once. The receiver is registered here and unregistered in
        // onDestroy, and the two calls must stay paired.
        init();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastUtil.NOW_ARREARS_UPDATE);
        intentFilter.addAction(BroadcastUtil.OLD_ARREARS_UPDATE);
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Commits the current inputs into the query fields, then requests the first page at index 0.
     * Staged owner and account picks are copied here, so dialog choices take effect only on
     * search, refresh, clear or an update broadcast.
     */
    private void init() {
        stallsCustomerName = customerEdit.getText().toString();
        stallsOwner = changeStallsOwner;
        account = changeAccount;
        type = customerPaymentType.getSelectedItemPosition() - 1;
        startTimeValue = timeStart.getText().toString();
        endTimeValue = timeEnd.getText().toString();
        Map<String,String> params = new HashMap<>();
        // A null owner or account means no filter and is sent as -1, the same id the synthetic
        // "all" entry carries.
        if(stallsOwner != null){
            params.put("stallsOwnerId",stallsOwner.getId() +"");
        }else {
            params.put("stallsOwnerId", "-1");
        }
        if(account != null){
            params.put("accountId",account.getId() +"");
        }else {
            params.put("accountId", "-1");
        }
        params.put("stallsCustomerName",stallsCustomerName);
        params.put("index", "0");
        params.put("num", num + "");
        params.put("startTime",startTimeValue);
        params.put("endTime",endTimeValue);
        params.put("beforeNowType",type + "");
        // The INIT_CUSTOMER_PAYMENT flag routes the reply to initPaymentSuccess, which replaces
        // the whole list.
        HttpTask httpTask = new HttpTask(this,INIT_CUSTOMER_PAYMENT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.CUSTOMER_PAYMENT_URL, params);
    }

    /**
     * 初始化开始时间
     */
    protected void initStartData(String date){
        timeStart.setText(date);
    }
    /**
     * 初始化结束时间
     */
    private void initEndData(String date){
        timeEnd.setText(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_bn:
                finish();
                break;
            case R.id.time_start:
                // The picker opens on today's date, not on the date already shown. The chosen date
                // is written without zero padding, and monthOfYear is zero-based, so month index 2
                // and day 5 become "year-3-5".
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        initStartData(year + "-" + ((monthOfYear + 1)) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.time_end:
                // Works the same as the start picker but writes the end field.
                final Calendar calendar1 = Calendar.getInstance();
                DatePickerDialog dp = new DatePickerDialog(
                        this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        initEndData(year + "-" + ((monthOfYear + 1)) + "-" + dayOfMonth);
                    }
                }, calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH),
                        calendar1.get(Calendar.DAY_OF_MONTH));
                dp.show();
                break;
            case R.id.now_search_bn:
                init();
                break;
            // Resets each filter input and staged choice to its default, then runs a fresh query
            // at once.
            case R.id.now_clear_bn:
                ownerEdit.setText(R.string.all_owner);
                changeStallsOwner = null;
                fundsAccount.setText(R.string.all_accounts);
                changeAccount = null;
                customerEdit.setText("");
                customerPaymentType.setSelection(0);
                initStartData(TimeUtil.getSelectDate(UserUtil.getBossUser(this).getStalls().get(0).getSettleTime()));
                initEndData(TimeUtil.getSelectDate(UserUtil.getBossUser(this).getStalls().get(0).getSettleTime()));
                init();
                break;
            // The owner list is fetched only on the first tap, and later taps reuse the cached
            // list. A failed or non-200 fetch leaves it null, so the next tap tries again.
            case R.id.owner_layout:
                if (stallsOwners == null) {
                    initStallsOwner();
                } else {
                    changeStallsOwner();
                }
                break;
            // Accounts follow the same lazy pattern as owners: fetch on the first tap, then reuse
            // the cached list.
            case R.id.funds_account_layout:
                if (capitalAccounts == null) {
                    initAccounts();
                } else {
                    changeAccounts();
                }
                break;
        }
    }

    /**
     * 初始化资金账户
     */
    private void initAccounts() {
        // The result arrives in initAccountSuccess under the LOADING_ACCOUNT flag, which opens the
        // picker on success.
        HttpTask httpTask = new HttpTask(this,LOADING_ACCOUNT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_CAPITAL_ACCOUNT_URL);
    }

    /**
     * 选择资金账户
     */
    private void changeAccounts() {
        // Typing in the search box filters capitalAccounts by a case-sensitive substring of the
        // name and swaps in a new adapter. An empty search matches every account, because
        // contains("") is true. The hint reuses the stall owner search string.
        CustomListDialog dialog = new CustomListDialog(this);
        dialog.setRightHide();
        dialog.searchHint(R.string.search_stalls_owner);
        AccountSpinnerAdapter adapter = new AccountSpinnerAdapter(this,capitalAccounts);
        dialog.setAdapter(adapter);
        dialog.setDialogListener(new CustomListDialog.DialogListener(){
            @Override
            public void searchChange(CustomListDialog dialog, String search) {
                List<CapitalAccount> searchAccounts = new ArrayList<>();
                for(int i = 0;i < capitalAccounts.size();i ++){
                    if(capitalAccounts.get(i).getName().contains(search)){
                        searchAccounts.add(capitalAccounts.get(i));
                    }
                }
                AccountSpinnerAdapter adapter = new AccountSpinnerAdapter(CollectionQueryActivity.this,searchAccounts);
                dialog.setAdapter(adapter);
            }

            @Override
            public void onItemClick(CustomListDialog dialog, Object item) {
                // Only the staged choice and its label change here. The query keeps using account
                // until init() runs.
                changeAccount = (CapitalAccount) item;
                fundsAccount.setText(changeAccount.getName());
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CustomListDialog dialog) {

            }
        });
        dialog.show();
    }

    /**
     * 初始化摊位主
     */
    private void initStallsOwner() {
        // The LOADING flag routes the reply to initOwnerSuccess, which opens the owner picker on
        // success.
        HttpTask httpTask = new HttpTask(this,LOADING);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_STALLS_OWNER_URL);
    }

    /**
     * 选择摊位主
     */
    private void changeStallsOwner() {
        // Works like the account picker, but filters stallsOwners by a case-sensitive substring of
        // the nickname.
        CustomListDialog dialog = new CustomListDialog(this);
        dialog.setRightHide();
        dialog.searchHint(R.string.search_stalls_owner);
        ChoiceOwnerAdapter adapter = new ChoiceOwnerAdapter(this,stallsOwners);
        dialog.setAdapter(adapter);
        dialog.setDialogListener(new CustomListDialog.DialogListener(){
            @Override
            public void searchChange(CustomListDialog dialog, String search) {
                List<StallsOwner> searchOwner = new ArrayList<>();
                for(int i = 0;i < stallsOwners.size();i ++){
                    if(stallsOwners.get(i).getNickName().contains(search)){
                        searchOwner.add(stallsOwners.get(i));
                    }
                }
                ChoiceOwnerAdapter adapter = new ChoiceOwnerAdapter(CollectionQueryActivity.this,searchOwner);
                dialog.setAdapter(adapter);
            }

            @Override
            public void onItemClick(CustomListDialog dialog, Object item) {
                // This is staged only: stallsOwner, which queries use, is updated from it in the
                // next init().
                changeStallsOwner = (StallsOwner)item;
                ownerEdit.setText(changeStallsOwner.getNickName());
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CustomListDialog dialog) {

            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

//----------------------------------------------------------------------------------------------
//HttpTaskHandler
//----------------------------------------------------------------------------------------------

    @Override
    public void taskStart(int flag) {
        // Only the owner and account lookups show the blocking loading dialog. Payment queries
        // rely on the list's own refresh and load indicators.
        switch (flag){
            case LOADING:
                showLoadingDialog(R.string.loading);
                break;
            case LOADING_ACCOUNT:
                showLoadingDialog(R.string.loading);
                break;
        }
    }

    @Override
    public void taskSuccessful(String response, int flag) {
        // Lookup replies hide the dialog before parsing. Payment replies finish the list indicator
        // inside their own handlers.
        switch (flag){
            case LOADING:
                hideLoadingDialog();
                initOwnerSuccess(response);
                break;
            case LOADING_ACCOUNT:
                hideLoadingDialog();
                initAccountSuccess(response);
                break;
            case INIT_CUSTOMER_PAYMENT:
                initPaymentSuccess(response);
                break;
            case LOADING_CUSTOMER_PAYMENT:
                loadPaymentSuccess(response);
                break;
        }
    }

    @Override
    public void taskFailed(int flag) {
        // Payment query failures complete the list's refresh or load indicator and show an error.
        switch (flag){
            case LOADING:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case LOADING_ACCOUNT:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case INIT_CUSTOMER_PAYMENT:
                nowMoneyQueryList.onRefreshComplete();
                showToast(R.string.net_err);
                break;
            case LOADING_CUSTOMER_PAYMENT:
                nowMoneyQueryList.onLoadComplete();
                showToast(R.string.net_err);
                break;
        }
    }
//数据显示------------------------------------------------------------------------------------------

    private void initOwnerSuccess(String response){
        // Expects a JSON object with an integer code. Code 200 carries the owner array in data and
        // 201 forces a new login. Any other code leaves stallsOwners null and shows no message.
        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            stallsOwners = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<StallsOwner>>() {}.getType());
            // Prepends a synthetic "all owners" entry with id -1 so the dialog can offer no
            // filter. Choosing it sends -1, the same as a null owner. The dialog then opens right
            // away.
            StallsOwner stallsOwner = new StallsOwner();
            stallsOwner.setId(-1L);
            stallsOwner.setNickName(getText(R.string.all_owner).toString());
            stallsOwners.add(0, stallsOwner);
            changeStallsOwner();
        } else if (code == 201) {
            restartLogin();
        }
    }

    private void initAccountSuccess(String response){
        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            // The account list gets the same treatment: a synthetic "all accounts" entry with id
            // -1 goes at position 0 before the picker opens.
            capitalAccounts = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<CapitalAccount>>() {}.getType());
            CapitalAccount allAccount = new CapitalAccount();
            allAccount.setId(-1L);
            allAccount.setName(getText(R.string.all_accounts).toString());
            capitalAccounts.add(0,allAccount);
            changeAccounts();
        } else if (code == 201) {
            restartLogin();
        }
    }

    private void initPaymentSuccess(String response){
        // The refresh indicator is finished before parsing, so it stops whatever code comes back.
        nowMoneyQueryList.onRefreshComplete();
        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            customerPayments = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<CustomerPayment>>() {}.getType());
            // Each first-page reply replaces both the list and the adapter, and index restarts
            // from the size of this page.
            nowMoneyQueryAdapter = new NowMoneyQueryAdapter(this,customerPayments);
            nowMoneyQueryList.setAdapter(nowMoneyQueryAdapter);
            index = customerPayments.size();
            // A page shorter than num (20) means there are no more rows. For example, 12 rows set
            // index to 12 and turn off loading more, while exactly 20 rows keep it on.
            if(customerPayments.size() < num){
                nowMoneyQueryList.noHaveMore();
            }else {
                nowMoneyQueryList.haveMore();
            }
            // Inputs and staged picks are reset to the committed query values. Edits made while
            // the request was in flight are discarded, and the screen shows the filters the list
            // reflects.
            if(stallsOwner == null){
                ownerEdit.setText(R.string.all_owner);
            }else {
                ownerEdit.setText(stallsOwner.getNickName());
            }
            if(account == null){
                fundsAccount.setText(R.string.all_accounts);
            }else {
                fundsAccount.setText(account.getName());
            }
            changeStallsOwner = stallsOwner;
            changeAccount = account;
            customerEdit.setText(stallsCustomerName);
            timeStart.setText(startTimeValue);
            timeEnd.setText(endTimeValue);
            customerPaymentType.setSelection(type + 1);
        } else if (code == 201) {
            restartLogin();
        }
    }

    private void loadPaymentSuccess(String response){
        // The load indicator is finished before parsing, so it stops whatever code comes back.
        nowMoneyQueryList.onLoadComplete();
        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            List<CustomerPayment> loadCusts = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<CustomerPayment>>() {}.getType());
            // Appends to customerPayments, the list given to the adapter on the last refresh, so a
            // refresh must have succeeded first. index advances by the rows received: for example,
            // 20 and then 7 gives 27, and the short page ends paging.
            customerPayments.addAll(loadCusts);
            nowMoneyQueryAdapter.notifyDataSetChanged();
            index += loadCusts.size();
            if(loadCusts.size() < num){
                nowMoneyQueryList.noHaveMore();
            }else {
                nowMoneyQueryList.haveMore();
            }
            // Resets inputs to the committed values, the same as after a refresh.
            if(stallsOwner == null){
                ownerEdit.setText(R.string.all_owner);
            }else {
                ownerEdit.setText(stallsOwner.getNickName());
            }
            if(account == null){
                fundsAccount.setText(R.string.all_accounts);
            }else {
                fundsAccount.setText(account.getName());
            }
            changeStallsOwner = stallsOwner;
            changeAccount = account;
            customerEdit.setText(stallsCustomerName);
            timeStart.setText(startTimeValue);
            timeEnd.setText(endTimeValue);
            customerPaymentType.setSelection(type + 1);
        } else if (code == 201) {
            restartLogin();
        }
    }

//----------------------------------------------------------------------------------------------
//BroadcastReceiver
//----------------------------------------------------------------------------------------------

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Either arrears update reruns init(), which also commits whatever the filter inputs
            // hold at that moment.
            if(intent.getAction().equals(BroadcastUtil.NOW_ARREARS_UPDATE) || intent.getAction().equals(BroadcastUtil.OLD_ARREARS_UPDATE)){
                init();
            }
        }
    };
}
