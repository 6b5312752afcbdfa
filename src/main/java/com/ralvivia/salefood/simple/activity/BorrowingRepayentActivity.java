/*
 * Shows two paged, filterable lists on one screen: borrow records and lend records, each with a
 * name field and a start and end date. A toolbar tab chooses which panel is visible. onCreate
 * wires the views, fills the date fields from the first stall's settle time and registers an
 * update receiver, and then init() fetches the first page of both lists. Every request is an
 * HttpTask tagged with a task id; taskStart, taskSuccessful and taskFailed dispatch on that id to
 * the matching handler. A removal asks for confirmation and sends a request; when it succeeds, a
 * broadcast reaches this activity's own receiver, which reloads that list from the start.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.BorrowAdapter;
import com.ralvivia.salefood.simple.adapter.LoanedAdapter;
import com.ralvivia.salefood.simple.model.BorrowMoney;
import com.ralvivia.salefood.simple.model.LendMoney;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListView;
import com.ralvivia.salefood.simple.view.ToolBarView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BorrowingRepayentActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    /**
     * Task ids given to each HttpTask and handed back to the callbacks to choose a handler. The
     * INIT ids fetch from index 0 and rebuild the adapter. The LOAD ids fetch the next page and
     * append it to the existing rows.
     */
    private static final int INIT_BORROW = 0;
    private static final int LOAD_BORROW = 1;
    private static final int INIT_LEND = 2;
    private static final int LOAD_LEND = 3;
    //移除借款
    private static final int REMOVE_LEND = 4;
    //移除欠款
    private static final int REMOVE_BORROW = 5;

    /**
     * View fields are bound once in onCreate. The borrow panel uses borrower, timeStart, timeEnd,
     * searchBn, clearBn and borrowList; the fields with the loaned prefix are the matching views
     * of the lend panel.
     */
    private ToolBarView toolBar;
    private View borrowingMoneyContent;
    private View repayentMoneyContent;
    private EditText borrower;
    private TextView timeStart;
    private TextView timeEnd;
    private TextView searchBn;
    private TextView clearBn;
    private CustomListView borrowList;
    private BorrowAdapter borrowAdapter;
    private EditText loaneder;
    private TextView loanedTimeStart;
    private TextView loanedTimeEnd;
    private TextView loanedClearBn;
    private TextView loanedSearchBn;
    private CustomListView loanedList;
    private LoanedAdapter loanedAdapter;
    /**
     * Holds the tab last reported by the toolbar listener: 0 is the borrow panel and 1 is the lend
     * panel. The right_bn click reads it to decide which add screen to open.
     */
    private int itemIndex = 0;
    //欠款参数
    private String borrowName = "";
    /**
     * Filter values captured when the last first-page request was built. Load-more requests reuse
     * these saved values, not the current field text. A name typed after a search therefore has no
     * effect on later pages until search, clear or refresh runs again.
     */
    private String startTimeBorrowValue = "";
    private String endTimeBorrowValue = "";
    /**
     * Offset sent as "index" by load-more. It is set to the size of the first page and then
     * increased by the size of each appended page.
     */
    private int indexBorrow;
    /**
     * Page size sent as "num". A response with fewer rows than this marks the list as having no
     * further pages.
     */
    private int numBorrow = 20;
    /**
     * The list the borrow adapter was built on. The first-page handler replaces it, and each
     * load-more appends to it. It stays null until an INIT_BORROW request succeeds.
     */
    private List<BorrowMoney> borrowMoneys;
    //借款参数
    private String lendName = "";
    private String startTimeLendValue = "";
    private String endTimeLendValue = "";
    private int indexLend;
    private int numLend = 20;
    private List<LendMoney> lendMoneys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowing_repayent);
        findViewById(R.id.back_bn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.borrowing_repayent_title);
        findViewById(R.id.right_bn).setOnClickListener(this);
        toolBar = (ToolBarView) findViewById(R.id.tool_bar);
        borrowingMoneyContent = findViewById(R.id.borrowing_money_content);
        repayentMoneyContent = findViewById(R.id.repayent_money_content);
        borrower = (EditText) findViewById(R.id.borrower);
        timeStart = (TextView) findViewById(R.id.time_start);
        timeEnd = (TextView) findViewById(R.id.time_end);
        timeStart.setOnClickListener(this);
        timeEnd.setOnClickListener(this);
        searchBn = (TextView) findViewById(R.id.search_bn);
        searchBn.setOnClickListener(this);
        // Both borrow dates start at the same value, derived from the settle time of the boss
        // user's first stall. This requires the stall list to have at least one entry.
        initStartData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
        initEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
        clearBn = (TextView) findViewById(R.id.clear_bn);
        clearBn.setOnClickListener(this);
        borrowList = (CustomListView) findViewById(R.id.borrow_list);
        // Pull-to-refresh reruns the first-page query. It reads the current field text, so
        // unsearched edits take effect here too.
        borrowList.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initBorrow();
            }
        });
        // Load-more continues the query that produced the rows now shown. It reuses the saved
        // filters and the running indexBorrow offset instead of the field text.
        borrowList.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("index", "" + indexBorrow);
                params.put("num", "" + numBorrow);
                params.put("borrowName", borrowName);
                params.put("startTime", startTimeBorrowValue);
                params.put("endTime", endTimeBorrowValue);
                // LOAD_BORROW is handled by loadBorrowSuccess, which appends to borrowMoneys and
                // notifies borrowAdapter. Both are created only by a successful first-page load.
                HttpTask task = new HttpTask(BorrowingRepayentActivity.this, LOAD_BORROW);
                task.setTaskHandler(BorrowingRepayentActivity.this);
                task.setClientToken(UserUtil.getToken(BorrowingRepayentActivity.this));
                task.setClientRole("simple");
                task.execute(UrlUtil.BORROW_MONEY_URL, params);
            }
        });
        loaneder = (EditText) findViewById(R.id.loaneder);
        loanedTimeStart = (TextView) findViewById(R.id.loaned_time_start);
        loanedTimeEnd = (TextView) findViewById(R.id.loaned_time_end);
        loanedTimeStart.setOnClickListener(this);
        loanedTimeEnd.setOnClickListener(this);
        // The lend dates get the same default as the borrow dates, derived from the first stall's
        // settle time.
        initLoanedStartData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
        initLoanedEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
        loanedClearBn = (TextView) findViewById(R.id.loaned_clear_bn);
        loanedClearBn.setOnClickListener(this);
        loanedSearchBn = (TextView) findViewById(R.id.loaned_search_bn);
        loanedSearchBn.setOnClickListener(this);
        loanedList = (CustomListView) findViewById(R.id.loaned_list);
        loanedList.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initLoaned();
            }
        });
        // This mirrors the borrow load-more, using indexLend, the saved lend filters and the lend
        // URL.
        loanedList.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("index", "" + indexLend);
                params.put("num", "" + numLend);
                params.put("lendName", lendName);
                params.put("startTime", startTimeLendValue);
                params.put("endTime", endTimeLendValue);
                HttpTask task = new HttpTask(BorrowingRepayentActivity.this, LOAD_LEND);
                task.setTaskHandler(BorrowingRepayentActivity.this);
                task.setClientToken(UserUtil.getToken(BorrowingRepayentActivity.this));
                task.setClientRole("simple");
                task.execute(UrlUtil.LEND_MONEY_URL, params);
            }
        });
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastUtil.LEND_MONEY_UPDATE);
        filter.addAction(BroadcastUtil.BORROW_MONEY_UPDATE);
        // The receiver is registered here and unregistered in onDestroy. These calls must stay
        // paired, because unregistering a receiver that was never registered throws.
        registerReceiver(myReceiver, filter);

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        unregisterReceiver(myReceiver);
    }

    /**
     * Each update action reloads only its own list from index 0. The removal handlers below send
     * these actions after a successful delete.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastUtil.BORROW_MONEY_UPDATE)) {
                initBorrow();
            }
            if (intent.getAction().equals(BroadcastUtil.LEND_MONEY_UPDATE)) {
                initLoaned();
            }
        }

    };

    /**
     * Builds the tabs from a string array and switches the two panels' visibility when the tab
     * changes. Any index other than 0 or 1 updates itemIndex but leaves both panels as they were.
     * Both lists are fetched here, so changing tabs needs no request.
     */
    private void init() {
        String[] items = getResources().getStringArray(R.array.borrowing_repayent_items);
        toolBar.addItem(items);
        toolBar.setOnChangedListener(new ToolBarView.OnChangedListener() {
            @Override
            public void onChanged(int index) {
                itemIndex = index;
                if (index == 0) {
                    borrowingMoneyContent.setVisibility(View.VISIBLE);
                    repayentMoneyContent.setVisibility(View.GONE);
                } else if (index == 1) {
                    borrowingMoneyContent.setVisibility(View.GONE);
                    repayentMoneyContent.setVisibility(View.VISIBLE);
                }
            }
        });
        // Tab 0 is selected first, which matches the initial itemIndex of 0.
        toolBar.setCurrentItem(0);
        initBorrow();
        initLoaned();
    }

    /**
     * Saves the lend filter fields into the *Lend values before building the request, so later
     * load-more pages repeat this query. The index is always "0", and the result replaces the
     * whole lend list.
     */
    private void initLoaned() {
        startTimeLendValue = loanedTimeStart.getText().toString();
        endTimeLendValue = loanedTimeEnd.getText().toString();
        lendName = loaneder.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("index", "0");
        params.put("num", "" + numLend);
        params.put("lendName", lendName);
        params.put("startTime", startTimeLendValue);
        params.put("endTime", endTimeLendValue);
        HttpTask task = new HttpTask(BorrowingRepayentActivity.this, INIT_LEND);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(BorrowingRepayentActivity.this));
        task.setClientRole("simple");
        task.execute(UrlUtil.LEND_MONEY_URL, params);
    }

    /**
     * The borrow counterpart of initLoaned. It saves the field text as the current filters and
     * requests the first page with index 0.
     */
    private void initBorrow() {
        startTimeBorrowValue = timeStart.getText().toString();
        endTimeBorrowValue = timeEnd.getText().toString();
        borrowName = borrower.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("index", "0");
        params.put("num", "" + numBorrow);
        params.put("borrowName", borrowName);
        params.put("startTime", startTimeBorrowValue);
        params.put("endTime", endTimeBorrowValue);
        HttpTask task = new HttpTask(this, INIT_BORROW);
        task.setTaskHandler(BorrowingRepayentActivity.this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.BORROW_MONEY_URL, params);
    }

    /**
     * The date helpers only set field text. initBorrow and initLoaned later read that text and
     * send it unchanged as startTime and endTime.
     */
    protected void initStartData(String date) {
        timeStart.setText(date);
    }

    private void initEndData(String dateString) {
        timeEnd.setText(dateString);
    }

    protected void initLoanedStartData(String date) {
        loanedTimeStart.setText(date);
    }

    private void initLoanedEndData(String dateString) {
        loanedTimeEnd.setText(dateString);
    }

    /**
     * One handler serves every clickable view, dispatching on its id. Picking a date only updates
     * the field; no request is sent until search, clear or refresh.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            // Clear resets the name to empty and both dates to the settle-time default, then
            // reloads the first page with those values.
            case R.id.clear_bn:
                borrower.setText("");
                initStartData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
                initEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
                initBorrow();
                break;
            case R.id.loaned_clear_bn:
                loaneder.setText("");
                initLoanedStartData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
                initLoanedEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
                initLoaned();
                break;
            case R.id.loaned_search_bn:
                initLoaned();
                break;
            case R.id.loaned_time_end:
                Calendar calendarEnd = Calendar.getInstance();
                // The picker opens on today's date. The listener adds 1 to the month because the
                // picker reports months from 0, so a month value of 0 is written as "1". Month and
                // day are not zero-padded.
                DatePickerDialog dialogEnd = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        String start = year + "-" + (month + 1) + "-" + dayOfMonth;
                        initLoanedEndData(start);
                    }
                }, calendarEnd.get(Calendar.YEAR), calendarEnd.get(Calendar.MONTH), calendarEnd.get(Calendar.DAY_OF_MONTH));
                dialogEnd.show();
                break;
            case R.id.loaned_time_start:
                Calendar calendarStart = Calendar.getInstance();
                DatePickerDialog dialogStart = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        String start = year + "-" + (month + 1) + "-" + dayOfMonth;
                        initLoanedStartData(start);
                    }
                }, calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH));
                dialogStart.show();
                break;
            // Opens the add screen for the visible tab: BorrowAddActivity on tab 0 and
            // LoanedAddActivity on tab 1.
            case R.id.right_bn:
                Intent intent = new Intent();
                if (itemIndex == 0) {
                    intent.setClass(this, BorrowAddActivity.class);
                } else if (itemIndex == 1) {
                    intent.setClass(this, LoanedAddActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.search_bn:
                initBorrow();
                break;
            case R.id.time_end:
                Calendar calendarSearchEnd = Calendar.getInstance();
                DatePickerDialog dialogSearchEnd = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        String start = year + "-" + (month + 1) + "-" + dayOfMonth;
                        initEndData(start);
                    }
                }, calendarSearchEnd.get(Calendar.YEAR), calendarSearchEnd.get(Calendar.MONTH), calendarSearchEnd.get(Calendar.DAY_OF_MONTH));
                dialogSearchEnd.show();
                break;
            case R.id.time_start:
                Calendar calendarSearchStart = Calendar.getInstance();
                DatePickerDialog dialogSearchStart = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        String start = year + "-" + (month + 1) + "-" + dayOfMonth;
                        initStartData(start);
                    }
                }, calendarSearchStart.get(Calendar.YEAR), calendarSearchStart.get(Calendar.MONTH), calendarSearchStart.get(Calendar.DAY_OF_MONTH));
                dialogSearchStart.show();
                break;
        }
    }

    /**
     * Only removals show a blocking loading dialog. List requests use the list's own refresh and
     * load indicators, which are closed in the success and failure handlers.
     */
    @Override
    public void taskStart(int taskId) {
        switch (taskId) {
            case REMOVE_LEND:
                showLoadingDialog(R.string.submit_loading);
                break;
            case REMOVE_BORROW:
                showLoadingDialog(R.string.submit_loading);
                break;
        }
    }

    /**
     * Routes each response by task id to the handler that parses it. Each handler first closes the
     * indicator that was opened for that request.
     */
    @Override
    public void taskSuccessful(String result, int taskId) {
        switch (taskId) {
            case INIT_BORROW:
                initBorrowSuccess(result);
                break;
            case LOAD_BORROW:
                loadBorrowSuccess(result);
                break;
            case INIT_LEND:
                initLendSuccess(result);
                break;
            case LOAD_LEND:
                loadLendSuccess(result);
                break;
            case REMOVE_LEND:
                removeLendSuccess(result);
                break;
            case REMOVE_BORROW:
                removeBorrowSuccess(result);
                break;
        }
    }

    /**
     * On failure the matching indicator is closed and a network-error toast is shown. Without
     * onRefreshComplete or onLoadComplete the list would stay in its refreshing or loading state.
     * The rows already shown are kept.
     */
    @Override
    public void taskFailed(int taskId) {
        switch (taskId) {
            case INIT_BORROW:
                borrowList.onRefreshComplete();
                showToast(R.string.net_err);
                break;
            case LOAD_BORROW:
                borrowList.onLoadComplete();
                showToast(R.string.net_err);
                break;
            case INIT_LEND:
                loanedList.onRefreshComplete();
                showToast(R.string.net_err);
                break;
            case LOAD_LEND:
                loanedList.onLoadComplete();
                showToast(R.string.net_err);
                break;
            case REMOVE_LEND:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case REMOVE_BORROW:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
        }
    }

    /**
     * Closes the loading dialog. Code 200 broadcasts LEND_MONEY_UPDATE, which myReceiver turns
     * into initLoaned, so the list is reloaded from index 0 rather than edited in place. Code 201
     * leads to restartLogin. Any other code only closes the dialog.
     */
    private void removeLendSuccess(String result) {
        hideLoadingDialog();
        JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
        int code = jo.get("code").getAsInt();
        if (code == 200) {
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.LEND_MONEY_UPDATE);
            sendBroadcast(intent);
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * The borrow counterpart: code 200 sends BORROW_MONEY_UPDATE so myReceiver calls initBorrow.
     */
    private void removeBorrowSuccess(String result) {
        hideLoadingDialog();
        JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
        int code = jo.get("code").getAsInt();
        if (code == 200) {
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.BORROW_MONEY_UPDATE);
            sendBroadcast(intent);
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * Handles a first-page borrow response. The refresh indicator is closed before parsing,
     * whatever the code. On code 200 it replaces borrowMoneys with the "data" array, builds a new
     * adapter over that list and resets the paging offset. Code 201 leads to restartLogin.
     */
    private void initBorrowSuccess(String result) {
        borrowList.onRefreshComplete();
        JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
        int code = jo.get("code").getAsInt();
        if (code == 200) {
            //获得欠款记录
            JsonArray jsonArray = jo.get("data").getAsJsonArray();
            borrowMoneys = new Gson().fromJson(jsonArray, new TypeToken<List<BorrowMoney>>() {
            }.getType());
            // Each row's remove action opens a confirmation dialog. Confirm sends REMOVE_BORROW
            // with that row's id and closes the dialog; cancel only closes it. The list is not
            // changed until the removal response arrives.
            borrowAdapter = new BorrowAdapter(this, borrowMoneys, new BorrowAdapter.RemoveListener() {
                @Override
                public void onRemove(final long id) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(BorrowingRepayentActivity.this);
                    builder.setTitle(R.string.prompt);
                    builder.setMessage(R.string.item_delete_prompt);
                    builder.setPositiveButton(R.string.confirm);
                    builder.setNegativeButton(R.string.cancel);
                    builder.setButtonClickListener(new CustomDialog.OnListener() {
                        @Override
                        public void confirm(CustomDialog dialog) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("id", "" + id);
                            HttpTask task = new HttpTask(BorrowingRepayentActivity.this, REMOVE_BORROW);
                            task.setTaskHandler(BorrowingRepayentActivity.this);
                            task.setClientToken(UserUtil.getToken(BorrowingRepayentActivity.this));
                            task.setClientRole("simple");
                            task.execute(UrlUtil.BORROW_MONEY_REMOVE_URL, params);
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
            borrowList.setAdapter(borrowAdapter);
            // With numBorrow at 20: a first page of 20 rows sets the offset to 20 and enables
            // load-more. A first page of 13 rows sets it to 13 and marks the end of the list.
            indexBorrow = borrowMoneys.size();
            if (borrowMoneys.size() < numBorrow) {
                borrowList.noHaveMore();
            } else {
                borrowList.haveMore();
            }
            // Writes the filters used for this query back into the fields. Any edits made while
            // the request was in flight are overwritten.
            borrower.setText(borrowName);
            timeStart.setText(startTimeBorrowValue);
            timeEnd.setText(endTimeBorrowValue);
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * Handles a load-more borrow response. The load indicator is closed first. On code 200 the new
     * rows are appended, and the offset and the more-rows flag are updated from this page alone.
     */
    private void loadBorrowSuccess(String result) {
        borrowList.onLoadComplete();
        JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
        int code = jo.get("code").getAsInt();
        if (code == 200) {
            //获得欠款记录
            JsonArray jsonArray = jo.get("data").getAsJsonArray();
            List<BorrowMoney> mBorrowMoneys = new Gson().fromJson(jsonArray, new TypeToken<List<BorrowMoney>>() {
            }.getType());
            // New rows are appended to the same list the adapter was built on, and the adapter is
            // notified instead of being recreated.
            borrowMoneys.addAll(mBorrowMoneys);
            borrowAdapter.notifyDataSetChanged();
            // With numBorrow at 20: an offset of 20 plus a page of 20 gives 40 and keeps
            // load-more. A following page of 0 rows leaves 40 and marks the end.
            indexBorrow += mBorrowMoneys.size();
            if (mBorrowMoneys.size() < numBorrow) {
                borrowList.noHaveMore();
            } else {
                borrowList.haveMore();
            }
            borrower.setText(borrowName);
            timeStart.setText(startTimeBorrowValue);
            timeEnd.setText(endTimeBorrowValue);
        } else if (code == 201) {
            restartLogin();
        }
    }

    //获得借款记录
    private void initLendSuccess(String result) {
        loanedList.onRefreshComplete();
        JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
        int code = jo.get("code").getAsInt();
        if (code == 200) {
            JsonArray jsonArray = jo.get("data").getAsJsonArray();
            lendMoneys = new Gson().fromJson(jsonArray, new TypeToken<List<LendMoney>>() {
            }.getType());
            // The lend row remove action confirms first, then sends REMOVE_LEND with the row id to
            // the lend removal URL.
            loanedAdapter = new LoanedAdapter(this, lendMoneys, new LoanedAdapter.RemoveListener() {
                @Override
                public void onRemove(final long id) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(BorrowingRepayentActivity.this);
                    builder.setTitle(R.string.prompt);
                    builder.setMessage(R.string.item_delete_prompt);
                    builder.setPositiveButton(R.string.confirm);
                    builder.setNegativeButton(R.string.cancel);
                    builder.setButtonClickListener(new CustomDialog.OnListener() {
                        @Override
                        public void confirm(CustomDialog dialog) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("id", "" + id);
                            HttpTask task = new HttpTask(BorrowingRepayentActivity.this, REMOVE_LEND);
                            task.setTaskHandler(BorrowingRepayentActivity.this);
                            task.setClientToken(UserUtil.getToken(BorrowingRepayentActivity.this));
                            task.setClientRole("simple");
                            task.execute(UrlUtil.LEND_MONEY_REMOVE_URL, params);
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
            loanedList.setAdapter(loanedAdapter);
            // A first page shorter than numLend means every matching row is already shown, so
            // load-more is disabled.
            indexLend = lendMoneys.size();
            if (lendMoneys.size() < numLend) {
                loanedList.noHaveMore();
            } else {
                loanedList.haveMore();
            }
            loaneder.setText(lendName);
            loanedTimeStart.setText(startTimeLendValue);
            loanedTimeEnd.setText(endTimeLendValue);
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * The lend mirror of loadBorrowSuccess. It appends to the list the adapter already holds, so
     * lendMoneys must come from a successful INIT_LEND.
     */
    private void loadLendSuccess(String result) {
        loanedList.onLoadComplete();
        JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
        int code = jo.get("code").getAsInt();
        if (code == 200) {
            //获得借款记录
            JsonArray jsonArray = jo.get("data").getAsJsonArray();
            List<LendMoney> mLendMoneys = new Gson().fromJson(jsonArray, new TypeToken<List<LendMoney>>() {
            }.getType());
            lendMoneys.addAll(mLendMoneys);
            loanedAdapter.notifyDataSetChanged();
            // indexLend grows by the size of this page. For example, 20 plus a page of 5 gives 25,
            // and the short page marks the end of the list.
            indexLend += mLendMoneys.size();
            if (mLendMoneys.size() < numLend) {
                loanedList.noHaveMore();
            } else {
                loanedList.haveMore();
            }
            loaneder.setText(lendName);
            loanedTimeStart.setText(startTimeLendValue);
            loanedTimeEnd.setText(endTimeLendValue);
        } else if (code == 201) {
            restartLogin();
        }
    }
}
