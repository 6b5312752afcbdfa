/*
 * Shows a money summary for a date range: income per type, an itemized list of processing costs,
 * and the profit or loss between them. The range comes from a day/month/year radio choice or from
 * two picked dates plus the search button. Each radio change and each search calls initData, which
 * posts the range through HttpTask, and taskSuccessful then fills every figure from the response.
 * The last range sent is kept in curStartTime and curEndTime so the two detail screens open on
 * that same range.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.OperateIncomeGet;
import com.ralvivia.salefood.simple.model.OtherPayment;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own HttpTaskHandler and sends only one kind of request, so the taskType
 * argument is never checked.
 */
public class MoneyInfoActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
    //RadioGroup
    private RadioGroup timeRadio;
    private RadioButton dayRadio, monRadio, yearRadio;

    //按天 月 年搜索
    private TextView timeStart, timeEnd;

    //肉档收入
    private TextView stallIncome;
    //加工支出
    private TextView costMoney;
    //盈亏
    private TextView incomeSpendingProfitLoss;
    //肉档收款
    private TextView stallMoney;
    //地磅收款
    private TextView weighMoney;
    //包装费用
    private TextView packagMoney;
    //其他收款
    private TextView otherMoney;
    //自营收款
    private TextView selfSupportMoney;
    //加工成本列表
    private LinearLayout costItemList;

    /**
     * Holds the range of the last request sent, not what the date views show: picking dates
     * without pressing search leaves these unchanged, so the detail screens still get the previous
     * range.
     */
    private String curStartTime;
    private String curEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_money_info);

        findViewById(R.id.back_bn).setOnClickListener(this);
        TextView title = findViewById(R.id.title_text);
        title.setText(R.string.money_info_title);

        timeRadio = findViewById(R.id.time_radio_group);
        dayRadio = findViewById(R.id.day_radio);
        monRadio = findViewById(R.id.mon_radio);
        yearRadio = findViewById(R.id.year_radio);
        timeStart = findViewById(R.id.time_start);
        timeEnd = findViewById(R.id.time_end);
        timeStart.setOnClickListener(this);
        timeEnd.setOnClickListener(this);
        TextView searchBn = findViewById(R.id.search_bn);
        TextView clearBn = findViewById(R.id.clear_bn);
        searchBn.setOnClickListener(this);
        clearBn.setOnClickListener(this);

        // Both ends start at the date derived from the first stall's settle time; get(0) needs the
        // boss user to have at least one stall, or it throws.
        initStartData(TimeUtil.getSelectDate(UserUtil.getBossUser(this).getStalls().get(0).getSettleTime()));
        initEndData(TimeUtil.getSelectDate(UserUtil.getBossUser(this).getStalls().get(0).getSettleTime()));

        findViewById(R.id.get_money_layout).setOnClickListener(this);

        stallIncome = findViewById(R.id.stall_income);
        costMoney = findViewById(R.id.cost_money);
        incomeSpendingProfitLoss = findViewById(R.id.income_spending_profit_loss);
        stallMoney = findViewById(R.id.stall_money);
        weighMoney = findViewById(R.id.weigh_money);
        packagMoney = findViewById(R.id.packag_money);
        otherMoney = findViewById(R.id.other_money);
        selfSupportMoney = findViewById(R.id.self_support_money);
        costItemList = findViewById(R.id.cost_item_list);
        costItemList.setOnClickListener(this);

        // Must run after every view above is found, because checking the day radio inside init
        // fires the listener and sends the first request.
        init();
    }

    /**
     * Only sets the shown text; no request is made until search or a radio change.
     */
    protected void initStartData(String startTime) {
        timeStart.setText(startTime);
    }

    private void initEndData(String endTime) {
        timeEnd.setText(endTime);
    }

    private void init() {
        // Each radio gets its own drawable sized 25dp square, since setCompoundDrawables uses the
        // bounds already set rather than the drawable's own size.
        Drawable drawable1 = getResources().getDrawable(R.drawable.radio);
        drawable1.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        Drawable drawable2 = getResources().getDrawable(R.drawable.radio);
        drawable2.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        Drawable drawable3 = getResources().getDrawable(R.drawable.radio);
        drawable3.setBounds(0, 0, DistanceUtil.dip2px(this, 25), DistanceUtil.dip2px(this, 25));
        dayRadio.setCompoundDrawables(drawable1,null,null, null);
        monRadio.setCompoundDrawables(drawable2,null,null, null);
        yearRadio.setCompoundDrawables(drawable3,null,null, null);
        // Every branch writes both date views and then requests the same range: day spans the
        // settle-time date to itself, month starts at TimeUtil.getFirstDate and year at
        // TimeUtil.getYearFirstDate, and each ends at the settle-time date.
        timeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                if (radioId == R.id.day_radio) {
                    initStartData(TimeUtil.getSelectDate(UserUtil.getBossUser(MoneyInfoActivity.this).getStalls().get(0).getSettleTime()));
                    initEndData(TimeUtil.getSelectDate(UserUtil.getBossUser(MoneyInfoActivity.this).getStalls().get(0).getSettleTime()));
                    initData(TimeUtil.getSelectDate(UserUtil.getBossUser(MoneyInfoActivity.this).getStalls().get(0).getSettleTime()), TimeUtil.getSelectDate(UserUtil.getBossUser(MoneyInfoActivity.this).getStalls().get(0).getSettleTime()));
                } else if (radioId == R.id.mon_radio) {
                    initStartData(TimeUtil.getFirstDate(UserUtil.getBossUser(MoneyInfoActivity.this).getStalls().get(0).getSettleTime()));
                    initEndData(TimeUtil.getSelectDate(UserUtil.getBossUser(MoneyInfoActivity.this).getStalls().get(0).getSettleTime()));
                    initData(TimeUtil.getFirstDate(UserUtil.getBossUser(MoneyInfoActivity.this).getStalls().get(0).getSettleTime()), TimeUtil.getSelectDate(UserUtil.getBossUser(MoneyInfoActivity.this).getStalls().get(0).getSettleTime()));
                } else if (radioId == R.id.year_radio) {
                    initStartData(TimeUtil.getYearFirstDate(UserUtil.getBossUser(MoneyInfoActivity.this).getStalls().get(0).getSettleTime()));
                    initEndData(TimeUtil.getSelectDate(UserUtil.getBossUser(MoneyInfoActivity.this).getStalls().get(0).getSettleTime()));
                    initData(TimeUtil.getYearFirstDate(UserUtil.getBossUser(MoneyInfoActivity.this).getStalls().get(0).getSettleTime()), TimeUtil.getSelectDate(UserUtil.getBossUser(MoneyInfoActivity.this).getStalls().get(0).getSettleTime()));
                }
            }});
        // Set after the listener so that this check triggers the first load; if day is already
        // checked, setChecked(true) fires no change and nothing reloads.
        dayRadio.setChecked(true);
    }

    /**
     * The range is saved before the request goes out, so the detail screens get it even if the
     * response fails or has not come back.
     */
    private void initData(String startTime, String endTime) {
        curStartTime = startTime;
        curEndTime = endTime;
        Map<String, String> params = new HashMap<>();
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        HttpTask task = new HttpTask(this);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.OPERATE_INCOME_SELECT_URL, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.time_start:
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, hence the plus one; picking the ninth
                        // day of the fourth month gives month 3 and text ending "-4-9", with no
                        // zero padding.
                        initStartData(year + "-" + (month + 1) + "-" + day);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.time_end:
                Calendar calendar1 = Calendar.getInstance();
                DatePickerDialog datePickerDialog1 = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        initEndData(year + "-" + (month + 1) + "-" + day);
                    }
                }, calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH));
                datePickerDialog1.show();
                break;
            case R.id.clear_bn:
                dayRadio.setChecked(true);
                break;
            case R.id.search_bn:
                // clearCheck fires the listener with -1, which matches no branch, so only the
                // initData below sends a request, using the text in the two date views.
                timeRadio.clearCheck();

                initData(timeStart.getText().toString(), timeEnd.getText().toString());
                break;
            case R.id.get_money_layout:
                Intent intent1 = new Intent();
                intent1.setClass(this, MoneyInfoDetailedActivity.class);
                //跳传数据
                intent1.putExtra("startTime", curStartTime);
                intent1.putExtra("endTime", curEndTime);
                startActivity(intent1);
                break;
            case R.id.cost_item_list:
                Intent intent2 = new Intent();
                intent2.setClass(this, MoneyInfoSetDetailedActivity.class);
                //跳传数据
                intent2.putExtra("startTime", curStartTime);
                intent2.putExtra("endTime", curEndTime);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    public void taskSuccessful(String result, int taskType) {
        // The response is expected to hold an int "code" and, on 200, a "data" object with "gets"
        // and "sets" arrays; 201 sends the user to log in again and any other code leaves the
        // views as they were.
        JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
        int code = jo.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            JsonObject data = jo.get("data").getAsJsonObject();
            JsonArray gets = data.get("gets").getAsJsonArray();
            JsonArray sets = data.get("sets").getAsJsonArray();

            List<OperateIncomeGet> getsList = gson.fromJson(gets, new TypeToken<List<OperateIncomeGet>>(){}.getType());
            List<OtherPayment> setsList = gson.fromJson(sets, new TypeToken<List<OtherPayment>>(){}.getType());

            double income = 0;
            // Types 0 to 4 each fill their own field; a type outside that range still counts
            // toward income. A type missing from the response shows 0, as the total is
            // recomputed from zero.
            stallMoney.setText(String.format(getResources().getString(R.string.stall_moneys), "0"));
            // Every per-type field is reset before the loop, so a figure from an earlier range
            // cannot remain.
            weighMoney.setText(String.format(getResources().getString(R.string.weigh_moneys), "0"));
            packagMoney.setText(String.format(getResources().getString(R.string.packag_moneys), "0"));
            otherMoney.setText(String.format(getResources().getString(R.string.other_moneys), "0"));
            selfSupportMoney.setText(String.format(getResources().getString(R.string.self_support_moneys), "0"));
            for (int i = 0; i < getsList.size(); i++) {
                if (getsList.get(i).getType() == 0) {
                    stallMoney.setText(String.format(getResources().getString(R.string.stall_moneys), ArithUtil.subZeroAndDot(getsList.get(i).getMoney() + "")));
                } else if (getsList.get(i).getType() == 1) {
                    weighMoney.setText(String.format(getResources().getString(R.string.weigh_moneys), ArithUtil.subZeroAndDot(getsList.get(i).getMoney() +"")));
                } else if (getsList.get(i).getType() == 2) {
                    packagMoney.setText(String.format(getResources().getString(R.string.packag_moneys), ArithUtil.subZeroAndDot(getsList.get(i).getMoney() +"")));
                } else if (getsList.get(i).getType() == 3) {
                    otherMoney.setText(String.format(getResources().getString(R.string.other_moneys), ArithUtil.subZeroAndDot(getsList.get(i).getMoney() +"")));
                } else if (getsList.get(i).getType() == 4) {
                    selfSupportMoney.setText(String.format(getResources().getString(R.string.self_support_moneys), ArithUtil.subZeroAndDot(getsList.get(i).getMoney() +"")));
                }
                // Every entry is summed with scale 2 whatever its type; with a type 0 entry of
                // 100.5 and a type 1 entry of 20, stall shows 100.5, weigh 20, the rest 0, and
                // income 120.5. Two entries of the same type show only the later amount in their
                // field, but both count toward income.
                income = ArithUtil.add(income, getsList.get(i).getMoney(), 2);
            }
            stallIncome.setText(ArithUtil.subZeroAndDot(income +""));

            LayoutInflater inflater = getLayoutInflater();
            // Old rows are removed first so repeated responses do not stack cost items.
            costItemList.removeAllViews();
            double cost = 0;
            for (int i = 0; i < setsList.size(); i++) {
                // Inflated with no parent, so each row uses the default layout params of the list
                // it is added to.
                View view = inflater.inflate(R.layout.home_collection_cost_item, null);
                TextView itemView = view.findViewById(R.id.item);
                itemView.setText(String.format(getResources().getString(R.string.cost_money_item), setsList.get(i).getTypeName(), ArithUtil.subZeroAndDot(setsList.get(i).getMoney() +"")));
                // Cost is summed with the same scale 2 as income, so the two totals combine
                // cleanly below.
                cost = ArithUtil.add(cost, setsList.get(i).getMoney(), 2);
                costItemList.addView(view);
            }
            costMoney.setText(ArithUtil.subZeroAndDot(cost +""));
            // Profit or loss is income minus cost: income 120.5 and cost 30 give 90.5, and a loss
            // shows as a negative number.
            incomeSpendingProfitLoss.setText(ArithUtil.subZeroAndDot(ArithUtil.sub(income, cost, 2)+""));
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * A failed request changes nothing, so the views keep the figures of the previous range.
     */
    @Override
    public void taskFailed(int taskType) {
    }

    /**
     * No progress indicator is shown while a request runs.
     */
    @Override
    public void taskStart(int taskType) {
    }
}
