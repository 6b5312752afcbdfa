/*
 * Shows one customer's arrears statement for a chosen date range, with a running balance after
 * each sale document and each collection. onCreate reads the customer id and name from the intent,
 * sets default dates, and calls initData. initData sends the id and both dates through HttpTask,
 * and this activity receives the HttpTask callbacks. On success, loadDataSuccess stores the
 * opening balance in startMoney and parses the CustomerCollate list. initView then rebuilds the
 * rows, so startMoney has to be set before it runs. Choosing either date fetches again, and the
 * share menu builds a link from the same customer id and dates.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.CustomerCollate;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.Wholesale;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.utils.WXApiUtil;
import com.ralvivia.salefood.simple.view.TelescopicDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打印客户欠款
 */
public class CustomerArrearsActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
    /**
     * Task code passed to HttpTask and checked in every callback; it is the only task this
     * activity starts.
     */
    private final static int LOAD_DATA = 0;
    private TextView timeStart;
    private TextView timeEnd;
    private TextView startDayOldArrears;
    /**
     * Opening balance from the server response. It seeds both running balances in initView and
     * stays 0 until the first successful load.
     */
    private double startMoney = 0;
    /**
     * Closing balance: the last entry's computed arrears, or startMoney when the list is empty.
     */
    private double arrearsTotals = 0;
    private LinearLayout mListView;
    private List<CustomerCollate> customerCollateList;
    /**
     * Stays -1 when the intent carries no "stallsCustomerId" extra, and is then sent to the server
     * as "-1".
     */
    private long stallsCustomerId;
    private String stallsCustomerName;
    /**
     * Replaced with a new dialog each time the share button is pressed; each share option
     * dismisses it before sharing.
     */
    private TelescopicDialog telescopicDialogMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_arrears);

        findViewById(R.id.back_bn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.print_customer_arrears_title);

        Button set_bn = findViewById(R.id.right_bn_one);
        set_bn.setText(R.string.share);
        set_bn.setOnClickListener(this);

        // The extra keys must match the ones used by whichever screen starts this activity.
        stallsCustomerId = getIntent().getLongExtra("stallsCustomerId", -1);
        stallsCustomerName = getIntent().getStringExtra("stallsCustomerName");

        ((TextView) findViewById(R.id.second_title_text)).setText(stallsCustomerName);

        timeStart = findViewById(R.id.time_start);
        timeEnd = findViewById(R.id.time_end);
        timeStart.setOnClickListener(this);
        timeEnd.setOnClickListener(this);
        // The end date comes from the first stall of the boss user, so that user must have at
        // least one stall here.
        timeStart.setText(TimeUtil.getThirtyAgoDate());
        timeEnd.setText(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
        startDayOldArrears = findViewById(R.id.start_day_old_arrears);
        mListView = findViewById(R.id.hlistview_scroll_list);
        // initData reads the two date views' text, so it must run after they are filled in.
        initData();
    }

    /**
     * Builds the request from the date views' current text, so any date change followed by this
     * call refetches the whole range. The result arrives in taskSuccessful or taskFailed under
     * LOAD_DATA.
     */
    private void initData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", stallsCustomerId + "");
        params.put("startTime", timeStart.getText().toString());
        params.put("endTime", timeEnd.getText().toString());
        HttpTask httpTask = new HttpTask(this, LOAD_DATA);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.ACCOUNTS_DETAILS_TWO_URL, params);
    }

    /**
     * Makes two passes over the list. The first stores cumulative arrears on each entry, and those
     * feed the header totals. The second inflates one row per sale document, plus one collection
     * row per entry, each row showing its own running balance.
     */
    public void initView(List<CustomerCollate> list) {
        // Clears earlier rows so a refetch after a date change does not stack the new rows below
        // the old ones.
        mListView.removeAllViews();
        LayoutInflater mInflater = getLayoutInflater();
        double paymentTotal = 0;
        double discountTotal = 0;
        double backTotal = 0;
        for (int i = 0; i < list.size(); i++) {
            // The first entry starts from startMoney; each later entry starts from the previous
            // entry's arrears, set earlier in this same loop. Example: startMoney 100, entry 0
            // with wholesale 50, payment 30, discount 5, back 0 gives 115; entry 1 with wholesale
            // 20 and nothing paid gives 135.
            if (i == 0) {
                double arrears = ArithUtil.add(startMoney, list.get(i).getWholesaleMoney(), 2);
                arrears = ArithUtil.sub(arrears, list.get(i).getPaymentMoney(), 2);
                arrears = ArithUtil.sub(arrears, list.get(i).getDiscountMoney(), 2);
                arrears = ArithUtil.sub(arrears, list.get(i).getBackMoney(), 2);
                list.get(i).setArrears(arrears);
            } else {
                double arrears = ArithUtil.add(list.get(i - 1).getArrears(), list.get(i).getWholesaleMoney(), 2);
                arrears = ArithUtil.sub(arrears, list.get(i).getPaymentMoney(), 2);
                arrears = ArithUtil.sub(arrears, list.get(i).getDiscountMoney(), 2);
                arrears = ArithUtil.sub(arrears, list.get(i).getBackMoney(), 2);
                list.get(i).setArrears(arrears);
            }

            // Period totals of payments, discounts and returns, shown together in one formatted
            // line.
            paymentTotal = ArithUtil.add(paymentTotal, list.get(i).getPaymentMoney(), 2);
            discountTotal = ArithUtil.add(discountTotal, list.get(i).getDiscountMoney(), 2);
            backTotal = ArithUtil.add(backTotal, list.get(i).getBackMoney(), 2);
        }


        TextView wholesale_total = findViewById(R.id.wholesale_total);
        TextView money_total = findViewById(R.id.money_total);
        TextView arrears_total = findViewById(R.id.arrears_total);
        money_total.setText(String.format(getResources().getString(R.string.customer_arrears_money_total), ArithUtil.subZeroAndDot(paymentTotal + ""), ArithUtil.subZeroAndDot(discountTotal + ""), ArithUtil.subZeroAndDot(backTotal + "")));

        // With no entries the closing balance equals the opening balance.
        if (list.size() > 0) {
            arrearsTotals = list.get(list.size() - 1).getArrears();
        } else {
            arrearsTotals = startMoney;
        }
        arrears_total.setText(String.format(getResources().getString(R.string.customer_arrears_total), ArithUtil.subZeroAndDot(arrearsTotals + "")));

        // A second running balance, separate from the per-entry arrears above. It restarts at
        // startMoney and moves by each sale document's money and each collection row.
        double arrears = startMoney;
        int number_total = 0;
        double weight_total = 0;
        double money_total_show = 0;
        // 动态将自定义列表项加入到LinearLayout容器中。
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final CustomerCollate customerCollate = list.get(i);
                List<Wholesale> wholesales = customerCollate.getWholesales();
                // An entry may have no sale documents, and then only its collection row, if any,
                // is added.
                if (wholesales != null && wholesales.size() > 0) {
                    for (int j = 0; j < wholesales.size(); j++) {
                        final Wholesale wholesale = wholesales.get(j);
                        View helperView = mInflater.inflate(R.layout.list_customer_arrears, null);
                        TextView document = helperView.findViewById(R.id.document);
                        TextView time = helperView.findViewById(R.id.time);
                        TextView number_weight = helperView.findViewById(R.id.number_weight);
                        TextView money = helperView.findViewById(R.id.money);
                        TextView arrears_show = helperView.findViewById(R.id.arrears);

                        // A sale row's balance is the balance before it plus that document's
                        // money. Example: 100 followed by a document of 50 shows 150.
                        arrears = ArithUtil.add(arrears, wholesale.getMoney(), 2);
                        document.setText(wholesale.getDocumentNumber());
                        time.setText(wholesale.getTime());
                        number_weight.setText(String.format(getText(R.string.print_total_number_kg).toString(), wholesale.getNumber() + "", ArithUtil.subZeroAndDot(wholesale.getWeight() + "")));
                        money.setText(ArithUtil.subZeroAndDot(wholesale.getMoney() + ""));
                        arrears_show.setText(ArithUtil.subZeroAndDot(arrears + ""));

                        // The wesay flag picks the detail screen: 0 opens WholesaleInfoActivity,
                        // any other value opens WholesaleSimpleInfoActivity. Both receive the
                        // document id under the extra key "wholesleId".
                        helperView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (wholesale.getWesay() == 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("wholesleId", wholesale.getId());
                                    intent.setClass(CustomerArrearsActivity.this
                                            , WholesaleInfoActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("wholesleId", wholesale.getId());
                                    intent.setClass(CustomerArrearsActivity.this
                                            , WholesaleSimpleInfoActivity.class);
                                    startActivity(intent);
                                }

                            }
                        });
                        mListView.addView(helperView);
                        // Piece counts are summed as ints; weights and money go through
                        // ArithUtil.add.
                        number_total += wholesale.getNumber();
                        weight_total = ArithUtil.add(weight_total, wholesale.getWeight(), 2);
                        money_total_show = ArithUtil.add(money_total_show, wholesale.getMoney(), 2);
                    }
                }
                // A collection row appears only when at least one of payment, discount or return
                // is above zero. An entry with all three at zero adds no row and leaves the row
                // balance unchanged.
                if (customerCollate.getPaymentMoney() > 0 || customerCollate.getDiscountMoney() > 0 || customerCollate.getBackMoney() > 0) {
                    View helperView = mInflater.inflate(R.layout.list_customer_arrears_collection, null);
                    TextView time = helperView.findViewById(R.id.time);
                    TextView collection = helperView.findViewById(R.id.collection);
                    TextView arrears_show = helperView.findViewById(R.id.arrears);
                    // Payment, discount and return are each subtracted. Example: balance 150 with
                    // payment 30 and discount 5 shows 115.
                    arrears = ArithUtil.sub(arrears, customerCollate.getPaymentMoney(), 2);
                    arrears = ArithUtil.sub(arrears, customerCollate.getDiscountMoney(), 2);
                    arrears = ArithUtil.sub(arrears, customerCollate.getBackMoney(), 2);
                    time.setText(customerCollate.getTime());
                    collection.setText(String.format(getResources().getString(R.string.customer_arrears_payment_discount_back), ArithUtil.subZeroAndDot(customerCollate.getPaymentMoney() + ""), ArithUtil.subZeroAndDot(customerCollate.getDiscountMoney() + ""), ArithUtil.subZeroAndDot(customerCollate.getBackMoney() + "")));
                    arrears_show.setText(ArithUtil.subZeroAndDot(arrears + ""));
                    mListView.addView(helperView);
                }
            }
        }
        // The sale totals line is set only after both loops, so it covers every sale document
        // across all entries.
        wholesale_total.setText(String.format(getResources().getString(R.string.customer_arrears_wholesale_total_two), getResources().getString(R.string.numbers_label) + number_total, ArithUtil.subZeroAndDot(weight_total + ""), ArithUtil.subZeroAndDot(money_total_show + "")));
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back button, the share button and both date fields, dispatched
        // by view id.
        switch (v.getId()) {
            case R.id.back_bn:
                this.finish();
                break;
            case R.id.right_bn_one:
                showShareBn();
                break;
            case R.id.time_start:
                // The picker always opens on today's date, not on the date currently shown.
                Calendar c_start = Calendar.getInstance();
                new DatePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {// 绑定监听器
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // Calendar months are zero-based, hence month + 1. No zero padding
                                // is added, so March 5 is written as year-3-5.
                                timeStart.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                                // Picking a date refetches right away with the new range.
                                initData();
                            }
                        }
                        // 设置初始日期
                        , c_start.get(Calendar.YEAR), c_start.get(Calendar.MONTH), c_start.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.time_end:
                Calendar c_end = Calendar.getInstance();
                new DatePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {// 绑定监听器
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // Same as the start date: the text is rebuilt, then the whole
                                // range is fetched again.
                                timeEnd.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                                initData();
                            }
                        }
                        // 设置初始日期
                        , c_end.get(Calendar.YEAR), c_end.get(Calendar.MONTH), c_end.get(Calendar.DAY_OF_MONTH)).show();
                break;
            default:
                break;
        }

    }

    /**
     * Inflates the share menu and wires up three options. Each option builds the same link from
     * the first stall's id, the customer id and the dates currently shown, with salespersonId
     * fixed at -1. The options differ only in which WXApiUtil share call they make.
     */
    private void showShareBn() {

        // Logs the link that the share options will send.
        Log.v("cpl", "------>" + UrlUtil.BASE_URL + "cashier/shareCustomerAccountDetailsTwo?stallsId=" + ((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getId() + "&id=" + stallsCustomerId + "&startTime=" + timeStart.getText().toString() + "&endTime=" + timeEnd.getText().toString() + "&salespersonId=-1");

        View telescopicView = getLayoutInflater().inflate(R.layout.telescopic_dialog_share_menu, null);
        View vx_layout = telescopicView.findViewById(R.id.vx_layout);
        View vx_space_layout = telescopicView.findViewById(R.id.vx_space_layout);
        View vx_collect_layout = telescopicView.findViewById(R.id.vx_collect_layout);
        // Dismisses the menu first and then builds the link at click time, so dates changed after
        // the menu opened are still picked up.
        vx_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telescopicDialogMenu.dismiss();
                WXApiUtil.WXShareModel wxShareModel = new WXApiUtil.WXShareModel();
                wxShareModel.setWebUrl(UrlUtil.BASE_URL + "cashier/shareCustomerAccountDetailsTwo?stallsId=" + ((StallsUser) UserUtil.getBossUser(CustomerArrearsActivity.this).getStalls().get(0)).getId() + "&id=" + stallsCustomerId + "&startTime=" + timeStart.getText().toString() + "&endTime=" + timeEnd.getText().toString() + "&salespersonId=-1");
                wxShareModel.setWebTitle(getText(R.string.share_customer_account_details_webtitle).toString());
                wxShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
                wxShareModel.setWebDescription(getText(R.string.share_customer_account_details_webdescription).toString());

                WXApiUtil.vxShareWebpage(CustomerArrearsActivity.this, wxShareModel);
            }
        });
        // Same link and texts as the first option, passed to vxShareWebpageMoments.
        vx_space_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telescopicDialogMenu.dismiss();
                WXApiUtil.WXShareModel wxShareModel = new WXApiUtil.WXShareModel();
                wxShareModel.setWebUrl(UrlUtil.BASE_URL + "cashier/shareCustomerAccountDetailsTwo?stallsId=" + ((StallsUser) UserUtil.getBossUser(CustomerArrearsActivity.this).getStalls().get(0)).getId() + "&id=" + stallsCustomerId + "&startTime=" + timeStart.getText().toString() + "&endTime=" + timeEnd.getText().toString() + "&salespersonId=-1");
                wxShareModel.setWebTitle(getText(R.string.share_customer_account_details_webtitle).toString());
                wxShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
                wxShareModel.setWebDescription(getText(R.string.share_customer_account_details_webdescription).toString());

                WXApiUtil.vxShareWebpageMoments(CustomerArrearsActivity.this, wxShareModel);
            }
        });
        // Same link and texts as the first option, passed to vxShareWebpageFavorite.
        vx_collect_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telescopicDialogMenu.dismiss();
                WXApiUtil.WXShareModel wxShareModel = new WXApiUtil.WXShareModel();
                wxShareModel.setWebUrl(UrlUtil.BASE_URL + "cashier/shareCustomerAccountDetailsTwo?stallsId=" + ((StallsUser) UserUtil.getBossUser(CustomerArrearsActivity.this).getStalls().get(0)).getId() + "&id=" + stallsCustomerId + "&startTime=" + timeStart.getText().toString() + "&endTime=" + timeEnd.getText().toString() + "&salespersonId=-1");
                wxShareModel.setWebTitle(getText(R.string.share_customer_account_details_webtitle).toString());
                wxShareModel.setSmallPicUrl(UrlUtil.SHARE_SMALL_PIC_URL);
                wxShareModel.setWebDescription(getText(R.string.share_customer_account_details_webdescription).toString());

                WXApiUtil.vxShareWebpageFavorite(CustomerArrearsActivity.this, wxShareModel);
            }
        });
        // The field is assigned before the dialog is shown, so it is already set when any option
        // is clicked and calls dismiss on it.
        telescopicDialogMenu = new TelescopicDialog(this, telescopicView);
        telescopicDialogMenu.show();
    }

    @Override
    public void taskStart(int taskCode) {
        if (taskCode == LOAD_DATA) {
            showLoadingDialog(R.string.loading);
        }
    }

    @Override
    public void taskSuccessful(String value, int taskCode) {
        if (taskCode == LOAD_DATA) {
            hideLoadingDialog();
            loadDataSuccess(value);
        }
    }

    @Override
    public void taskFailed(int taskCode) {
        if (taskCode == LOAD_DATA) {
            hideLoadingDialog();
            showToast(R.string.net_err);
        }
    }

    /**
     * Only code 200 updates the screen, and code 201 sends the user to log in again. Any other
     * code is ignored, leaving the previous data in place.
     */
    private void loadDataSuccess(String value) {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(value).getAsJsonObject();

        int code = object.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            JsonObject data = object.get("data").getAsJsonObject();

            JsonArray customerCollates = data.get("customerCollates").getAsJsonArray();
            Log.v("cpl", "------>" + customerCollates);

            // Must be stored before initView runs, because both of its balance passes start from
            // this value.
            startMoney = data.get("startMoney").getAsDouble();
            startDayOldArrears.setText(ArithUtil.subZeroAndDot(startMoney + ""));

            // A TypeToken keeps the generic list type so that Gson can build CustomerCollate
            // objects from the array.
            customerCollateList = gson.fromJson(customerCollates, new TypeToken<List<CustomerCollate>>() {
            }.getType());
            initView(customerCollateList);
        } else if (code == 201) {
            restartLogin();
        }
    }
}
