/*
 * Lets the user browse and act on money owed in three tabs: current-settlement wholesale arrears
 * filtered on the device, older per-customer arrears laid out as a grid of buttons, and other
 * receivables paged from the server by type and date range. Every request goes through an HttpTask
 * tagged with one of the request ids. taskStart, taskSuccessful and taskFailed route on that id to
 * a handler that stores the list and redraws the matching view. Filter widgets hold pending
 * choices, which initOtherMoney snapshots into the fields that paging reuses. A broadcast receiver
 * reloads lists when update actions arrive, and a QR scan leads to cash collection for a matching
 * stall.
 */
package com.ralvivia.salefood.simple.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.NowMoneyAdapter;
import com.ralvivia.salefood.simple.adapter.OthersMoneyAdapter;
import com.ralvivia.salefood.simple.adapter.OthersMoneyChoiceItemAdapter;
import com.ralvivia.salefood.simple.model.OtherReceivables;
import com.ralvivia.salefood.simple.model.OtherReceivablesType;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.HttpUtil;
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.ToolBarView;
import com.ralvivia.salefood.simple.view.zxing.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives every button click through onClick and every network callback through the HttpTask
 * handler methods, so a new request needs an id below and a branch in all three callbacks.
 */
public class CollectionMoneyActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    /**
     * Request ids passed to HttpTask and handed back to the callbacks; INIT_OTHER replaces the
     * other-receivables list while LOAD_OTHER appends the next page to it.
     */
    private static final int INIT_NOW = 0;
    private static final int INIT_OLD = 1;
    private static final int INIT_OTHER = 2;
    private static final int LOAD_OTHER = 3;
    private static final int LOADING_TYPE = 4;
    private static final int REMOVE_OTHER = 5;
    private OthersMoneyAdapter otherMoneyAdapter;
    private RadioButton oneRadiobn;
    private RadioButton twoRadiobn;
    private RadioButton threeRadiobn;
    private EditText customerEdit;
    private EditText customerOldEdit, documentsNum;
    private CustomListView otherMoneyList, nowMoneyList;
    private GridLayout oldMoneyList;
    private ToolBarView toolBar;
    private View nowMoneyContent;
    private View oldMoneyContent;
    private View otherMoneyContent;
    private TextView nowTotalMoneyInfo, oldTotalMoneyInfo;
    /**
     * Null until the first successful old-arrears load; searchOld returns early while it is null.
     */
    private List<StallsCustomer> oldMoneys;
    /**
     * Full current-settlement list from the server; searchNow filters a copy of it and does
     * nothing while it is null.
     */
    private List<StockWholesale> nowMoneys;
    private TextView timeStart, timeEnd;
    private TextView othersSearchBn, othersClearBn;
    private TextView rightBnTwo, rightBnThree;
    private View rightBnAdd;
    private RadioGroup radioGroup;
    /**
     * Rows shown in the other tab; replaced by initOtherSuccess, grown by loadOtherSuccess, and
     * passed to otherMoneyAdapter, which is notified after appends.
     */
    private List<OtherReceivables> otherMoneys;
    private TextView collectionItemEdit;
    private View collectionItemLayout;
    /**
     * Cached type list; null means the types have not been fetched yet, which onClick uses to
     * choose between fetching and opening the chooser.
     */
    private List<OtherReceivablesType> otherReceivablesTypes;
    /**
     * Date range of the last submitted query; the load-more listener reuses these instead of the
     * labels, so later pages follow the same range even if the labels were changed since.
     */
    private String startTimeValue = "";
    private String endTimeValue = "";
    /**
     * Offset of the next page: set to the list size after a fresh load and raised by each page's
     * size after a load-more.
     */
    private int index;
    /**
     * Page size; a page with fewer rows than this marks the list as having no more.
     */
    private int num = 20;
    /**
     * Type filter of the last submitted query, null for all types.
     */
    private OtherReceivablesType otherType;
    /**
     * Type picked in the chooser but not yet submitted; initOtherMoney copies it into otherType,
     * and successful loads copy otherType back here, dropping an unsubmitted pick.
     */
    private OtherReceivablesType changeOtherType;
    private NowMoneyAdapter nowMoneyAdapter;
    /**
     * Read by searchNow, which keeps rows with arrears above zero for 1 and at or below zero for
     * 2.
     */
    private int currentState = 0;//0是所有，1是有欠款的，2是已结清的

    /**
     * Shared by the customer and document-number fields, so a change in either reruns searchNow,
     * which reads both fields together.
     */
    private TextWatcher nowWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            searchNow();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_money);
        findViewById(R.id.back_bn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.collection_record_title);
        rightBnTwo = (TextView) findViewById(R.id.right_bn_two);
        rightBnTwo.setText(R.string.wholesale_print_bn);
        rightBnTwo.setOnClickListener(this);
        rightBnTwo.setVisibility(View.GONE);
        rightBnThree = (TextView) findViewById(R.id.right_bn_three);
        rightBnThree.setText(R.string.collection_query);
        rightBnThree.setOnClickListener(this);
        rightBnAdd = findViewById(R.id.right_bn_add);
        rightBnAdd.setOnClickListener(this);
        rightBnAdd.setVisibility(View.GONE);
        findViewById(R.id.qrcode_tools_bn).setOnClickListener(this);
        toolBar = (ToolBarView) findViewById(R.id.tool_bar);
        nowMoneyContent = findViewById(R.id.now_money_content);
        oldMoneyContent = findViewById(R.id.old_money_content);
        otherMoneyContent = findViewById(R.id.other_money_content);
        nowMoneyList = (CustomListView) findViewById(R.id.now_money_list);
        nowMoneyList.setMoreViewVisible(View.GONE);
        nowTotalMoneyInfo = (TextView) findViewById(R.id.now_total_money_info);
        customerEdit = (EditText) findViewById(R.id.customer_edit);
        documentsNum = (EditText) findViewById(R.id.documents_num);
        customerEdit.addTextChangedListener(nowWatcher);
        documentsNum.addTextChangedListener(nowWatcher);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        oneRadiobn = (RadioButton) findViewById(R.id.one_radiobn);
        twoRadiobn = (RadioButton) findViewById(R.id.two_radiobn);
        threeRadiobn = (RadioButton) findViewById(R.id.three_radiobn);
        // Stores the arrears filter for the checked button and refilters; the ids are compared in
        // turn, so an unknown id changes nothing.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.one_radiobn) {
                    currentState = 0;
                    searchNow();
                } else if (id == R.id.two_radiobn) {
                    currentState = 1;
                    searchNow();
                } else if (id == R.id.three_radiobn) {
                    currentState = 2;
                    searchNow();
                }
            }
        });
        // Each button gets its own radio drawable sized to 25 dp square; setCompoundDrawables
        // draws with the bounds already set, so setBounds must come first, as the default empty
        // bounds would leave the icon invisible.
        Drawable drawable = this.getResources().getDrawable(R.drawable.radio);
        drawable.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        Drawable drawable2 = this.getResources().getDrawable(R.drawable.radio);
        drawable2.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        Drawable drawable3 = this.getResources().getDrawable(R.drawable.radio);
        drawable3.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        oneRadiobn.setCompoundDrawables(drawable, null, null, null);
        twoRadiobn.setCompoundDrawables(drawable2, null, null, null);
        threeRadiobn.setCompoundDrawables(drawable3, null, null, null);

        oldMoneyList = (GridLayout) findViewById(R.id.old_money_list);
        oldTotalMoneyInfo = (TextView) findViewById(R.id.old_total_money_info);
        customerOldEdit = (EditText) findViewById(R.id.customer_old_edit);
        // Reruns searchOld on every edit, rebuilding the whole grid for the new name fragment.
        customerOldEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchOld();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        othersSearchBn = (TextView) findViewById(R.id.others_search_bn);
        othersSearchBn.setOnClickListener(this);
        otherMoneyList = (CustomListView) findViewById(R.id.other_money_list);
        // Pull-to-refresh goes through initOtherMoney, so it also submits any pending type pick
        // and the dates currently shown.
        otherMoneyList.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initOtherMoney();
            }
        });
        // Fetches the next page with the stored query rather than the widgets. Example: after a
        // first load of 20 rows index is 20, so this asks for index 20, num 20 with the same
        // typeId and dates.
        otherMoneyList.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                Map<String, String> params = new HashMap<>();
                if (otherType != null) {
                    params.put("typeId", otherType.getId() + "");
                } else {
                    // -1 is sent when no type is selected, which goes with the all-items label.
                    params.put("typeId", "-1");
                }
                params.put("index", index + "");
                params.put("num", num + "");
                params.put("startTime", startTimeValue);
                params.put("endTime", endTimeValue);
                HttpTask task = new HttpTask(CollectionMoneyActivity.this, LOAD_OTHER);
                task.setTaskHandler(CollectionMoneyActivity.this);
                task.setClientToken(UserUtil.getToken(CollectionMoneyActivity.this));
                task.setClientRole("simple");
                task.execute(UrlUtil.OTHER_RECEIVABLES_URL, params);
            }
        });
        collectionItemLayout = findViewById(R.id.collection_item_layout);
        collectionItemLayout.setOnClickListener(this);
        collectionItemEdit = (TextView) findViewById(R.id.collection_item_edit);
        collectionItemEdit.setText(R.string.all_item);
        timeStart = (TextView) findViewById(R.id.time_start);
        timeEnd = (TextView) findViewById(R.id.time_end);
        timeStart.setOnClickListener(this);
        timeEnd.setOnClickListener(this);
        othersClearBn = (TextView) findViewById(R.id.others_clear_bn);
        othersClearBn.setOnClickListener(this);
        // Both date labels start at the settle time of the first stall of the boss user. They must
        // be filled before init(), because initOtherMoney reads the labels to build the first
        // query.
        initStartData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
        initEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
        init();
        // Registered after the views exist, since the receiver's reloads touch them, and paired
        // with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastUtil.NOW_ARREARS_UPDATE);
        filter.addAction(BroadcastUtil.OLD_ARREARS_UPDATE);
        filter.addAction(BroadcastUtil.OTHER_RECEIVABLES_UPDATE);
        registerReceiver(myReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
    }

    /**
     * Only changes the label; the new date reaches the server when initOtherMoney next reads it.
     */
    protected void initStartData(String time) {
        timeStart.setText(time);
    }

    private void initEndData(String time) {
        timeEnd.setText(time);
    }

    /**
     * Fills the tab bar from a string array and, on each tab change, shows one content panel and
     * its header buttons: query for tab 0, print and query for tab 1, add for tab 2. It then
     * starts the three list loads; each reply writes only its own list and view.
     */
    private void init() {
        String[] items = this.getResources().getStringArray(R.array.collection_items);
        toolBar.addItem(items);
        toolBar.setOnChangedListener(new ToolBarView.OnChangedListener() {
            @Override
            public void onChanged(int current) {
                if (current == 0) {
                    nowMoneyContent.setVisibility(View.VISIBLE);
                    oldMoneyContent.setVisibility(View.GONE);
                    otherMoneyContent.setVisibility(View.GONE);
                    rightBnTwo.setVisibility(View.GONE);
                    rightBnThree.setVisibility(View.VISIBLE);
                    rightBnAdd.setVisibility(View.GONE);
                } else if (current == 1) {
                    nowMoneyContent.setVisibility(View.GONE);
                    oldMoneyContent.setVisibility(View.VISIBLE);
                    otherMoneyContent.setVisibility(View.GONE);
                    rightBnTwo.setVisibility(View.VISIBLE);
                    rightBnThree.setVisibility(View.VISIBLE);
                    rightBnAdd.setVisibility(View.GONE);
                } else if (current == 2) {
                    nowMoneyContent.setVisibility(View.GONE);
                    oldMoneyContent.setVisibility(View.GONE);
                    otherMoneyContent.setVisibility(View.VISIBLE);
                    rightBnTwo.setVisibility(View.GONE);
                    rightBnThree.setVisibility(View.GONE);
                    rightBnAdd.setVisibility(View.VISIBLE);
                }
            }
        });
        toolBar.setCurrentItem(0);
        initNowMoney();
        initOldMoney();
        initOtherMoney();
    }

    /**
     * Starts a fresh query for the other tab: snapshots the pending type and the date labels into
     * the fields paging reuses, and asks for rows from index 0. The reply goes to
     * initOtherSuccess, which replaces the list rather than appending.
     */
    private void initOtherMoney() {
        otherType = changeOtherType;
        startTimeValue = timeStart.getText().toString();
        endTimeValue = timeEnd.getText().toString();
        Map<String, String> params = new HashMap<>();
        if (otherType != null) {
            params.put("typeId", otherType.getId() + "");
        } else {
            params.put("typeId", "-1");
        }
        params.put("index", "0");
        params.put("num", num + "");
        params.put("startTime", startTimeValue);
        params.put("endTime", endTimeValue);
        HttpTask task = new HttpTask(CollectionMoneyActivity.this, INIT_OTHER);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.OTHER_RECEIVABLES_URL, params);
    }

    /**
     * Requests the old-arrears customer list with no parameters; initOldSuccessful stores it and
     * builds the grid.
     */
    private void initOldMoney() {
        HttpTask task = new HttpTask(CollectionMoneyActivity.this, INIT_OLD);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.FIND_STALLS_CUSTOMER_URL);
    }

    /**
     * Requests current-settlement arrears; initNowSuccessful stores them, resets the filter to all
     * and draws the list.
     */
    private void initNowMoney() {
        //现结账
        HttpTask task = new HttpTask(CollectionMoneyActivity.this, INIT_NOW);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.FIND_STOCK_NOW_ARREARS_URL);
    }

    /**
     * Rebuilds the visible list and its totals from nowMoneys on every call. A row is kept when
     * its customer name contains the typed text, its document number equals the typed number or
     * that field is empty, and its arrears fit currentState; kept rows add their payment, discount
     * and arrears to three sums. Example: rows with arrears 50 and 0 give one row each for states
     * 1 and 2, and both for state 0. An empty customer field matches every name, because contains
     * of an empty string is true.
     */
    private void searchNow() {
        if (nowMoneys == null) {
            return;
        }
        String customerName = customerEdit.getText().toString();
        String documentNumStr = documentsNum.getText().toString();
        List<StockWholesale> tempNowMoneys = new ArrayList<>();
        double totalMoney = 0;
        double subTotalMoney = 0;
        double arrearsMoney = 0;
        for (int i = 0; i < nowMoneys.size(); i++) {
            if (nowMoneys.get(i).getStallsCustomerName().contains(customerName) &&
                    (nowMoneys.get(i).getDocumentNumber().equals(documentNumStr) || documentNumStr.equals(""))) {
                if (currentState == 0) {
                    tempNowMoneys.add(nowMoneys.get(i));
                    totalMoney += nowMoneys.get(i).getPaymentMoney();
                    subTotalMoney += nowMoneys.get(i).getDiscountMoney();
                    arrearsMoney += nowMoneys.get(i).getArrears();
                } else if (currentState == 1) {
                    if (nowMoneys.get(i).getArrears() > 0) {
                        tempNowMoneys.add(nowMoneys.get(i));
                        totalMoney += nowMoneys.get(i).getPaymentMoney();
                        subTotalMoney += nowMoneys.get(i).getDiscountMoney();
                        arrearsMoney += nowMoneys.get(i).getArrears();
                    }
                } else if (currentState == 2) {
                    if (nowMoneys.get(i).getArrears() <= 0) {
                        tempNowMoneys.add(nowMoneys.get(i));
                        totalMoney += nowMoneys.get(i).getPaymentMoney();
                        subTotalMoney += nowMoneys.get(i).getDiscountMoney();
                        arrearsMoney += nowMoneys.get(i).getArrears();
                    }
                }
            }
        }
        // A new adapter is built on the filtered list each time, so nowMoneys itself is never
        // narrowed.
        nowMoneyAdapter = new NowMoneyAdapter(this, tempNowMoneys);
        nowMoneyList.setAdapter(nowMoneyAdapter);
        // The three sums fill the collection_info format in the order payment, discount, arrears;
        // each double is turned into its string form and then passed through subZeroAndDot.
        nowTotalMoneyInfo.setText(String.format(getResources().getString(R.string.collection_info),
                ArithUtil.subZeroAndDot(totalMoney + ""), ArithUtil.subZeroAndDot(subTotalMoney + ""), ArithUtil.subZeroAndDot(arrearsMoney + "")));
    }

    /**
     * Clears and refills the grid from oldMoneys for customers whose name contains the typed text.
     * Cell width is the screen width divided by the column count; for example, 1080 px over 4
     * columns gives 270 px. Customers owing zero get the views placeholder layout instead of a
     * clickable button, while every matched customer's money still goes into the total.
     */
    private void searchOld() {
        if (oldMoneys == null) {
            return;
        }
        LayoutInflater inflater = this.getLayoutInflater();
        int column = oldMoneyList.getColumnCount();//返回一共多少列
        int width = this.getWindowManager().getDefaultDisplay().getWidth() / column;
        oldMoneyList.removeAllViews();
        String customerName = customerOldEdit.getText().toString();
        double totalMoney = 0;
        for (int i = 0; i < oldMoneys.size(); i++) {
            if (oldMoneys.get(i).getNickName().contains(customerName)) {
                View moneyView = inflater.inflate(R.layout.old_money_bn, null);
                final TextView customerView = (TextView) moneyView.findViewById(R.id.customer);
                TextView moneyGrossView = (TextView) moneyView.findViewById(R.id.money);
                customerView.setText(oldMoneys.get(i).getNickName());
                moneyGrossView.setText(ArithUtil.subZeroAndDot(oldMoneys.get(i).getMoney() + ""));
                // A final copy of the loop counter is needed for the click listener, which looks
                // the customer up in oldMoneys when clicked.
                final int index = i;
                moneyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // Opens the per-customer arrears screen with that customer's id and nick
                        // name.
                        intent.putExtra("stallsCustomerId", oldMoneys.get(index).getId());
                        intent.putExtra("stallsCustomerName", oldMoneys.get(index).getNickName());
                        intent.setClass(CollectionMoneyActivity.this, ManyArrearsCollectionActivity.class);
                        CollectionMoneyActivity.this.startActivity(intent);
                    }
                });
                if (oldMoneys.get(i).getMoney() == 0) {
                    View view = inflater.inflate(R.layout.views, null);
                    oldMoneyList.addView(view);
                } else {
                    oldMoneyList.addView(moneyView);
                    // The layout params are read after addView because a view inflated with a null
                    // parent has none until the grid assigns GridLayout params; reading them
                    // earlier would give null and throw on the width assignment.
                    GridLayout.LayoutParams params = (GridLayout.LayoutParams) moneyView.getLayoutParams();
                    params.width = width;
                    moneyView.setLayoutParams(params);
                }
                totalMoney += oldMoneys.get(i).getMoney();
            }
        }
        // The format string is used with no arguments, and the total is appended after it.
        String info = String.format(this.getResources().getString(R.string.gold_info_item_1_total));
        oldTotalMoneyInfo.setText(info + ArithUtil.subZeroAndDot(totalMoney + ""));
    }

    /**
     * Request code 1 belongs to the camera permission request made in onClick; once granted, the
     * scanner opens with request code 0, the same path taken when the permission was already held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, 0);
            } else {
                Toast.makeText(this, "你拒绝了权限申请，可能无法打开相机扫码哟！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the scanner result, request code 0. The scanned text is parsed as a URL and must
     * carry the query keys a, b and c, read as type, id and stall id; otherwise a format-error
     * toast shows. A stall id differing from the first stall of the boss user gives a stall-error
     * toast, and type 1 opens cash collection for the wholesale id. Other types do nothing, and
     * non-numeric values make parseInt or parseLong throw, which is not caught here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {//请求码
            if (resultCode == RESULT_OK) {//结果码
                if (data != null) {
                    String codedContent = data.getStringExtra("codedContent");
                    Map<String, String> params = HttpUtil.parseUrl(codedContent).params;
                    if (params != null && params.containsKey("a") && params.containsKey("b")
                            && params.containsKey("c")) {
                        int type = Integer.parseInt(params.get("a"));
                        long id = Long.parseLong(params.get("b"));
                        long stallsId = Long.parseLong(params.get("c"));
                        if (((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getId() == stallsId) {
                            if (type == 1) {//欠款扫码回收
                                Intent arrearsIntent = new Intent();
                                arrearsIntent.putExtra("stockWholesaleId", id);
                                arrearsIntent.setClass(this, CashCollectionActivity.class);
                                startActivity(arrearsIntent);
                            }
                        } else {
                            showToast(R.string.qrcode_stalls_err_promit);
                        }
                    } else {
                        showToast(R.string.qrcode_err_promit);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                this.finish();
                break;
            case R.id.qrcode_tools_bn:
                // Without camera permission the scanner is not opened here; it opens from
                // onRequestPermissionsResult after the user grants request 1.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.right_bn_two:
                // Prints the full loaded old-arrears list, not the name-filtered grid; an
                // InterruptedException from printing closes the screen.
                try {
                    Request.printDebt(this, null, oldMoneys);
                } catch (InterruptedException e) {
                    this.finish();
                }
                break;
            case R.id.right_bn_three:
                Intent intent = new Intent();
                intent.setClass(this, CollectionQueryActivity.class);
                startActivity(intent);
                break;
            case R.id.right_bn_add:
                Intent addIntent = new Intent();
                addIntent.setClass(this, OtherCollectionAddActivity.class);
                startActivity(addIntent);
                break;
            case R.id.collection_item_layout:
                // The first tap fetches the types and opens the chooser when they arrive; later
                // taps reuse the cached list without a request.
                if (otherReceivablesTypes == null) {
                    initTypes();
                } else {
                    changeTypes();
                }
                break;
            case R.id.time_start:
                // The picker opens on today's date, not on the date in the label. DatePicker
                // months count from 0, so 1 is added: month 2 and day 5 end the label in 3-5, with
                // no zero padding. Picking only changes the label; nothing is queried until
                // search.
                Calendar ca = Calendar.getInstance();
                new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        initStartData(year + "-" + (month + 1) + "-" + day);
                    }
                }, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.time_end:
                // Same as the start picker, for the end label.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        initEndData(year + "-" + (month + 1) + "-" + day);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            // Resets the type label, the pending type and both dates to the settle-time default,
            // then submits that query at once.
            case R.id.others_clear_bn:
                collectionItemEdit.setText(R.string.all_item);
                changeOtherType = null;
                initStartData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
                initEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
                initOtherMoney();
                break;
            case R.id.others_search_bn:
                // Submits the pending type and the dates now in the labels.
                initOtherMoney();
                break;
        }
    }

    /**
     * Fetches the receivable types; taskStart shows a loading dialog for this id, which the
     * success and failure paths hide.
     */
    private void initTypes() {
        HttpTask task = new HttpTask(CollectionMoneyActivity.this, LOADING_TYPE);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.OTHER_RECEIVABLES_TYPE_URL);
    }

    /**
     * Opens the type chooser over the cached list. Typing in its search box rebuilds the adapter
     * with types whose name contains the text. Picking one only stores it as the pending type and
     * updates the label, so the pick itself does not reload the list.
     */
    private void changeTypes() {
        CustomListDialog dialog = new CustomListDialog(this);
        dialog.setRightHide();
        dialog.searchHint(R.string.search_item);
        dialog.setAdapter(new OthersMoneyChoiceItemAdapter(this, otherReceivablesTypes));
        dialog.setDialogListener(new CustomListDialog.DialogListener() {
            @Override
            public void searchChange(CustomListDialog dialog, String name) {
                // Filtering always starts from the full cached list, so deleting characters widens
                // the result again.
                List<OtherReceivablesType> types = new ArrayList<>();
                for (int i = 0; i < otherReceivablesTypes.size(); i++) {
                    if (otherReceivablesTypes.get(i).getName().contains(name)) {
                        types.add(otherReceivablesTypes.get(i));
                    }
                }
                dialog.setAdapter(new OthersMoneyChoiceItemAdapter(CollectionMoneyActivity.this, types));
            }

            @Override
            public void onRightClick(CustomListDialog dialog) {

            }

            @Override
            public void onItemClick(CustomListDialog dialog, Object object) {
                changeOtherType = (OtherReceivablesType) object;
                collectionItemEdit.setText(changeOtherType.getName());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reloads lists when update actions arrive. A current-arrears update reloads both the old and
     * current tabs, and an old-arrears update reloads the old tab. An other-receivables update
     * reruns initOtherMoney, which also submits any pending filter picks. The checks are separate,
     * so each action is tested against all three.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastUtil.NOW_ARREARS_UPDATE)) {
                initOldMoney();
                initNowMoney();
            }
            if (intent.getAction().equals(BroadcastUtil.OLD_ARREARS_UPDATE)) {
                initOldMoney();
            }
            if (intent.getAction().equals(BroadcastUtil.OTHER_RECEIVABLES_UPDATE)) {
                initOtherMoney();
            }
        }
    };

    /**
     * Only the type load and the removal show a loading dialog; list loads do not, so their
     * handlers never call hideLoadingDialog.
     */
    @Override
    public void taskStart(int id) {
        switch (id) {
            case LOADING_TYPE:
                showLoadingDialog(R.string.loading);
                break;
            case REMOVE_OTHER:
                showLoadingDialog(R.string.submit_loading);
                break;
        }
    }

    /**
     * Routes each reply by request id to its handler; every handler reads a JSON object whose code
     * 200 means success and 201 leads to restartLogin, and any other code is ignored.
     */
    @Override
    public void taskSuccessful(String result, int id) {
        switch (id) {
            case INIT_NOW:
                initNowSuccessful(result);
                break;
            case INIT_OLD:
                initOldSuccessful(result);
                break;
            case INIT_OTHER:
                initOtherSuccess(result);
                break;
            case LOAD_OTHER:
                loadOtherSuccess(result);
                break;
            case LOADING_TYPE:
                initTypeSuccess(result);
                break;
            case REMOVE_OTHER:
                removeOtherSuccess(result);
                break;
        }
    }

    /**
     * On network failure the refresh or load-more indicator is stopped for the other-tab list
     * requests, and the dialog is hidden for the two ids that showed one, before a network-error
     * toast.
     */
    @Override
    public void taskFailed(int id) {
        switch (id) {
            case INIT_NOW:
                showToast(R.string.net_err);
                break;
            case INIT_OLD:
                showToast(R.string.net_err);
                break;
            case INIT_OTHER:
                otherMoneyList.onRefreshComplete();
                showToast(R.string.net_err);
                break;
            case LOAD_OTHER:
                otherMoneyList.onLoadComplete();
                showToast(R.string.net_err);
                break;
            case LOADING_TYPE:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case REMOVE_OTHER:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
        }
    }

    /**
     * After a successful delete the activity broadcasts OTHER_RECEIVABLES_UPDATE. Its own receiver
     * catches it and reruns initOtherMoney, which is how the deleted row leaves the list, since
     * nothing is removed locally.
     */
    private void removeOtherSuccess(String result) {
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();
        int code = object.get("code").getAsInt();
        if (code == 200)//请求成功
        {
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.OTHER_RECEIVABLES_UPDATE);
            sendBroadcast(intent);
        } else if (code == 201)//登录过期,需要重新登录
        {
            restartLogin();
        }
    }

    /**
     * Appends the next page and advances index by its size. Example: index 20 and a page of 7 rows
     * give index 27 and, since 7 is below 20, mark the list as having no more. The type label,
     * pending type and date labels are then reset to the query that produced the page, discarding
     * unsubmitted widget edits.
     */
    private void loadOtherSuccess(String result) {
        otherMoneyList.onLoadComplete();
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();
        int code = object.get("code").getAsInt();
        if (code == 200)//请求成功
        {
            JsonArray array = object.get("data").getAsJsonArray();
            Gson gson = new Gson();
            List<OtherReceivables> tempMoneys = gson.fromJson(array, new TypeToken<List<OtherReceivables>>() {
            }.getType());
            otherMoneys.addAll(tempMoneys);
            otherMoneyAdapter.notifyDataSetChanged();
            index += tempMoneys.size();
            if (tempMoneys.size() < num) {
                otherMoneyList.noHaveMore();
            } else {
                otherMoneyList.haveMore();
            }
            if (otherType == null) {
                collectionItemEdit.setText(R.string.all_item);
            } else {
                collectionItemEdit.setText(otherType.getName());
            }
            changeOtherType = otherType;
            timeStart.setText(startTimeValue);
            timeEnd.setText(endTimeValue);
        } else if (code == 201)//登录过期,需要重新登录
        {
            restartLogin();
        }
    }

    /**
     * Replaces the other list with the first page and builds a new adapter whose remove callback
     * asks for confirmation before deleting. index becomes the row count; with num 20, a first
     * page of 20 rows allows load-more while 12 rows stops it. The filter widgets are reset to the
     * submitted query, as in loadOtherSuccess.
     */
    private void initOtherSuccess(String result) {
        otherMoneyList.onRefreshComplete();
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();
        int code = object.get("code").getAsInt();
        if (code == 200)//请求成功
        {
            JsonArray array = object.get("data").getAsJsonArray();
            Gson gson = new Gson();
            otherMoneys = gson.fromJson(array, new TypeToken<List<OtherReceivables>>() {
            }.getType());
            otherMoneyAdapter = new OthersMoneyAdapter(CollectionMoneyActivity.this, otherMoneys, new OthersMoneyAdapter.RemoveListener() {
                @Override
                public void onRemove(final long id) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(CollectionMoneyActivity.this);
                    builder.setTitle(R.string.prompt);
                    builder.setMessage(R.string.collection_item_delete_prompt);
                    builder.setPositiveButton(R.string.confirm);
                    builder.setNegativeButton(R.string.cancel);
                    builder.setButtonClickListener(new CustomDialog.OnListener() {
                        @Override
                        public void confirm(CustomDialog dialog) {
                            Map<String, String> params = new HashMap<>();
                            params.put("id", id + "");
                            HttpTask task = new HttpTask(CollectionMoneyActivity.this, REMOVE_OTHER);
                            task.setTaskHandler(CollectionMoneyActivity.this);
                            task.setClientToken(UserUtil.getToken(CollectionMoneyActivity.this));
                            task.setClientRole("simple");
                            task.execute(UrlUtil.OTHER_RECEIVABLES_REMOVE_URL, params);
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
            otherMoneyList.setAdapter(otherMoneyAdapter);
            index = otherMoneys.size();
            if (otherMoneys.size() < num) {
                otherMoneyList.noHaveMore();
            } else {
                otherMoneyList.haveMore();
            }
            if (otherType == null) {
                collectionItemEdit.setText(R.string.all_item);
            } else {
                collectionItemEdit.setText(otherType.getName());
            }
            changeOtherType = otherType;
            timeStart.setText(startTimeValue);
            timeEnd.setText(endTimeValue);
        } else if (code == 201)//登录过期,需要重新登录
        {
            restartLogin();
        }
    }

    /**
     * Stores the full current list, then checks the all button and calls searchNow. The explicit
     * call is needed because setChecked on an already checked button does not fire the group
     * listener; when the check does change, the listener sets state 0 and filters as well.
     */
    private void initNowSuccessful(String result) {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();
        int code = object.get("code").getAsInt();
        if (code == 200)//请求成功
        {
            JsonArray array = object.get("data").getAsJsonArray();
            Gson gson = new Gson();
            nowMoneys = gson.fromJson(array, new TypeToken<List<StockWholesale>>() {
            }.getType());
            oneRadiobn.setChecked(true);
            searchNow();
        } else if (code == 201)//登录过期,需要重新登录
        {
            restartLogin();
        }
    }

    /**
     * Stores the customer list and rebuilds the grid under the current name filter.
     */
    private void initOldSuccessful(String result) {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();
        int code = object.get("code").getAsInt();
        if (code == 200)//请求成功
        {
            JsonArray array = object.get("data").getAsJsonArray();
            Gson gson = new Gson();
            oldMoneys = gson.fromJson(array, new TypeToken<List<StallsCustomer>>() {
            }.getType());
            searchOld();
        } else if (code == 201)//登录过期,需要重新登录
        {
            restartLogin();
        }
    }

    /**
     * Hides the loading dialog, caches the types and opens the chooser straight away, finishing
     * the tap that started the fetch.
     */
    private void initTypeSuccess(String result) {
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();
        int code = object.get("code").getAsInt();
        if (code == 200)//请求成功
        {
            JsonArray array = object.get("data").getAsJsonArray();
            Gson gson = new Gson();
            otherReceivablesTypes = gson.fromJson(array, new TypeToken<List<OtherReceivablesType>>() {
            }.getType());
            changeTypes();
        } else if (code == 201)//登录过期,需要重新登录
        {
            restartLogin();
        }
    }
}
