/*
 * Shows income and expense per capital account for one date, with totals across all accounts. The
 * first load uses a date that TimeUtil derives from the first stall's settle time, and the date
 * picker loads other dates through the same initData request. The JSON reply is parsed into
 * CapitalAccount objects, and the rows and totals are rebuilt from them. Tapping an account row
 * opens CapitalAccountDayInfoActivity for that account and the current date.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.AccountMoneyInfo;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountMoneyInfoActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    private LinearLayout backBn; // 返回按钮
    private TextView timeText; // 当日时间段
    private Button rightBn; // 右边按钮
    private TextView accountGetMoney; // 收入金额
    private TextView accountSetMoney; // 支出金额
    private LinearLayout contentList; // 资金帐户内容
    /**
     * The date last requested; it is passed to the detail screen when a row is tapped.
     */
    private String currTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_money_info);
        backBn = (LinearLayout) findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);
        rightBn = (Button) findViewById(R.id.right_bn);
        rightBn.setText(R.string.select_date);
        rightBn.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.capital_account_title);
        accountGetMoney = (TextView) findViewById(R.id.account_get_money);
        accountSetMoney = (TextView) findViewById(R.id.account_set_money);
        timeText = (TextView) findViewById(R.id.time_text);
        contentList = (LinearLayout) findViewById(R.id.content_list);
        // Requires the boss user to have at least one stall; only the first stall's settle time is
        // used.
        StallsUser stallsUser = UserUtil.getBossUser(this).getStalls().get(0);
        String time = TimeUtil.getSelectDate(stallsUser.getSettleTime());
        initData(time);
    }

    /**
     * Rebuilds every row from scratch. Items with a type below 3 count as income and the rest as
     * expense, and each row shows income minus expense. Example: type 1 for 100, type 2 for 50.5
     * and type 4 for 30 give income 150.5, expense 30 and a row value of 120.5, all added to the
     * totals with 2 decimals.
     */
    private void initContentList(List<CapitalAccount> list) {
        contentList.removeAllViews();
        LayoutInflater inflater = this.getLayoutInflater();
        double moneyGet = 0;
        double moneySet = 0;
        for (int i = 0; i < list.size(); i++) {
            final CapitalAccount capitalAccount = list.get(i);
            View capitalAccountView = inflater.inflate(R.layout.account_money_info_item, null);
            TextView name = capitalAccountView.findViewById(R.id.name);
            TextView money = capitalAccountView.findViewById(R.id.money);
            LinearLayout rightlayout = capitalAccountView.findViewById(R.id.right_layout);
            name.setText(capitalAccount.getName());
            double itemMoneyGet = 0;
            double itemMoneySet = 0;
            for (int j = 0; j < list.get(i).getAccountMoneyInfos().size(); j++) {
                AccountMoneyInfo accountMoneyInfo = list.get(i).getAccountMoneyInfos().get(j);
                View accountMoneyInfoView = inflater.inflate(R.layout.account_money_info_subitem, null);
                TextView name2 = accountMoneyInfoView.findViewById(R.id.sub_name);
                TextView money2 = accountMoneyInfoView.findViewById(R.id.sub_money);
                TextView text = accountMoneyInfoView.findViewById(R.id.sub_info);
                // Looks up the label resource by a name built from the type, so every type value
                // needs a matching account_money_info_label_<type> string.
                name2.setText(getResources().getIdentifier("account_money_info_label_" + accountMoneyInfo.getType(), "string", getPackageName()));
                money2.setText(ArithUtil.subZeroAndDot("" + accountMoneyInfo.getMoney()));
                rightlayout.addView(accountMoneyInfoView);
                if (accountMoneyInfo.getType() < 3) {
                    itemMoneyGet = ArithUtil.add(itemMoneyGet, accountMoneyInfo.getMoney(), 2);
                } else {
                    itemMoneySet = ArithUtil.add(itemMoneySet, accountMoneyInfo.getMoney(), 2);
                }
            }
            money.setText(ArithUtil.subZeroAndDot("" + ArithUtil.sub(itemMoneyGet, itemMoneySet, 2)));
            moneyGet = ArithUtil.add(moneyGet, itemMoneyGet, 2);
            moneySet = ArithUtil.add(moneySet, itemMoneySet, 2);
            // Reads currTime when the row is clicked, not when the row was built.
            capitalAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(AccountMoneyInfoActivity.this, CapitalAccountDayInfoActivity.class);
                    intent.putExtra("capitalAccountId", capitalAccount.getId());
                    intent.putExtra("time", currTime);
                    intent.putExtra("name", capitalAccount.getName());
                    startActivity(intent);
                }
            });
            contentList.addView(capitalAccountView);
        }

        accountGetMoney.setText(ArithUtil.subZeroAndDot("" + moneyGet));
        accountSetMoney.setText(ArithUtil.subZeroAndDot("" + moneySet));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.right_bn:
                Calendar calendar = Calendar.getInstance();
                // The picker always opens at today, not at the date currently shown.
                DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months start at 0, hence the +1. There is no zero padding, so
                        // month index 2 and day 5 produce a string ending in -3-5.
                        String selectDate = year + "-" + (month + 1) + "-" + dayOfMonth;
                        initData(selectDate);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
        }
    }

    /**
     * The label and currTime change before the request is sent, and taskFailed does nothing, so
     * the shown date can differ from the rows still on screen.
     */
    private void initData(String time) {
        timeText.setText(time);
        currTime = time;
        Map map = new HashMap();
        map.put("time", time);
        HttpTask httpTask = new HttpTask(this);
        httpTask.setTaskHandler(this);
        // The request is authenticated with the stored user token and the role "simple".
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_ACCOUNT_MONEY_INFO_URL, map);
    }

    @Override
    public void taskStart(int requestCode) {

    }

    @Override
    public void taskSuccessful(String result, int requestCode) {
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            // data must be a JSON array of CapitalAccount objects.
            List<CapitalAccount> data = gson.fromJson(jsonObject.get("data").getAsJsonArray(), new TypeToken<List<CapitalAccount>>() {
            }.getType());
            initContentList(data);
        } else if (code == 201) {
            restartLogin();
        }
    }

    @Override
    public void taskFailed(int requestCode) {

    }
}
