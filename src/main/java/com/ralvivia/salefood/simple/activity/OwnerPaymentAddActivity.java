/*
 * Records a stall owner's payment of goods money against a known debt. The owner id, owner name
 * and debt arrive as intent extras. The unpaid label is recomputed on every keystroke in the
 * amount field. Creation starts a request for the business capital accounts, and its reply fills
 * both the account spinner and capitalAccounts. submit reads the spinner position back into that
 * same list, so it refuses to run until the list exists. Both requests report back through the
 * HttpTask handler callbacks, told apart by task id, and a successful submit broadcasts an update
 * and closes the page.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.AccountSpinnerAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.model.OwnerPayment;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 上缴货款页面
 *
 */
public class OwnerPaymentAddActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
    /**
     * Task ids given to each HttpTask and echoed back in taskStart, taskSuccessful and taskFailed
     * to pick the matching handler.
     */
    private static final int LOADING_ACCOUNT = 0;// 加载账户信息
    private static final int SUBMIT = 1;// 提交数据

    private long stallsOwnersId;// 摊主id
    private String stallsOwnerName;// 摊主昵称
    /**
     * Outstanding debt, from which the live unpaid amount is subtracted; it is 0.00 when the extra
     * is absent.
     */
    private double money;// 货款总欠款

    // 控件
    private View backBn;// 返回按钮
    private TextView owner;// 摊主
    private TextView debtMoney;// 欠款
    private EditText paymentMoney;// 本次上缴金额
    private TextView nonPaymentMoney;// 未上缴金额
    private EditText remarks;// 备注
    private Spinner paymentAccount;// 上缴账户
    private Button cancelBn;// 取消按钮
    private Button confirmBn;// 确认按钮

    /**
     * Stays null until the account request returns code 200. Its order matches the spinner
     * adapter, so a spinner position indexes straight into it.
     */
    private List<CapitalAccount> capitalAccounts;// 经营账户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_payment_add);

        backBn = findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);

        // Falls back to -1 when the extra is missing; submit sends whatever value is held here.
        stallsOwnersId = getIntent().getLongExtra("stallsOwnerId", -1);
        stallsOwnerName = getIntent().getStringExtra("stallsOwnerName");
        money = getIntent().getDoubleExtra("money", 0.00);

        TextView title = ((TextView) findViewById(R.id.title_text));
        title.setText(R.string.owner_payment_title);
        owner = (TextView) findViewById(R.id.owner);
        debtMoney = (TextView) findViewById(R.id.debt_money);
        paymentMoney = (EditText) findViewById(R.id.payment_money);
        nonPaymentMoney = (TextView) findViewById(R.id.non_payment_money);
        paymentAccount = (Spinner) findViewById(R.id.payment_account);
        remarks = (EditText) findViewById(R.id.remarks);
        confirmBn = (Button) findViewById(R.id.confirm_bn);
        cancelBn = (Button) findViewById(R.id.cancel_bn);

        confirmBn.setOnClickListener(this);
        cancelBn.setOnClickListener(this);

        owner.setText(stallsOwnerName);
        // Debt and unpaid start equal because the amount field is empty. The number is turned into
        // a string and passed through ArithUtil.subZeroAndDot before filling the setting_yuan
        // format.
        debtMoney.setText(String.format(getResources().getString(R.string.setting_yuan), ArithUtil.subZeroAndDot(money + "")));
        nonPaymentMoney.setText(String.format(getResources().getString(R.string.setting_yuan), ArithUtil.subZeroAndDot(money + "")));

        // 监听文本
        paymentMoney.addTextChangedListener(new TextWatcher() {

            // 当输入内容时调用
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // 本次上缴货款金额
                double payMoney = 0.00;
                // An empty field and an unparsable one, such as a lone ".", both count as zero
                // paid, so the unpaid label falls back to the full debt.
                if (s.toString().equals("")) {
                    payMoney = 0.00;
                } else {
                    try {
                        payMoney = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        payMoney = 0.00;
                    }
                }

                // Subtracts with ArithUtil.sub at scale 2; for a debt of 100 and input 30, the
                // label receives the formatted result of sub(100, 30, 2).
                nonPaymentMoney.setText(String.format(getResources().getString(R.string.setting_yuan),
                                                        ArithUtil.subZeroAndDot(ArithUtil.sub(money, payMoney, 2) + "")));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // 初始化账户信息
        initAccounts();
    }

    // 初始化账户信息
    private void initAccounts() {
        // 获取经营账户信息
        HttpTask _HttpTask = new HttpTask(this, LOADING_ACCOUNT);
        _HttpTask.setTaskHandler(this);
        // Both requests attach the stored user token and the client role "simple" before
        // executing.
        _HttpTask.setClientToken(UserUtil.getToken(this));
        _HttpTask.setClientRole("simple");
        _HttpTask.execute(UrlUtil.FIND_BOSS_CAPITAL_ACCOUNT_URL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.cancel_bn:
                finish();
                break;
            case R.id.confirm_bn:// 提交
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // 账户
        int position = paymentAccount.getSelectedItemPosition();
        // Guards the list lookup. Before the accounts arrive, or with no selection (position -1),
        // a data error toast is shown and nothing is sent.
        if (capitalAccounts == null || position < 0 || position >= capitalAccounts.size()) {
            showToast(R.string.data_err);
            return;
        }
        CapitalAccount account = capitalAccounts.get(position);
        double paidMoney = 0.00;// 本次上缴货款金额
        String moneyValue = paymentMoney.getText().toString();
        // 备注
        String _Remarks = remarks.getText().toString();

        // Same parsing rule as the live label: empty or unparsable text leaves the amount at 0,
        // which the next check rejects.
        if (!moneyValue.equals("")) {
            try {
                paidMoney = Double.parseDouble(moneyValue);
            } catch (NumberFormatException e) {
                paidMoney = 0.00;
            }
        }
        // Only a strictly positive amount passes; 0, negatives and parse failures all show the
        // amount error.
        if (paidMoney <= 0) {
            showToast(R.string.owner_payment_money_err);
            return;
        }

        // The payload carries the account id, amount, owner id and remarks, and is serialized with
        // Gson as the request body.
        OwnerPayment ownerPayment = new OwnerPayment();
        ownerPayment.setCapitalAccountId(account.getId());
        ownerPayment.setMoney(paidMoney);

        ownerPayment.setStallsOwnerId(stallsOwnersId);
        ownerPayment.setRemarks(_Remarks);

        // The extra third constructor argument is passed only for this submit request; the account
        // load uses the two-argument form.
        HttpTask _HttpTask = new HttpTask(this, SUBMIT,
                1);
        _HttpTask.setTaskHandler(this);
        _HttpTask.setClientToken(UserUtil.getToken(this));
        _HttpTask.setClientRole("simple");
        _HttpTask.execute(UrlUtil.OWNER_PAYMENT_ADD_URL,
                new Gson().toJson(ownerPayment));
    }

    @Override
    public void taskStart(int taskId) {
        switch (taskId) {
            case LOADING_ACCOUNT:
                showLoadingDialog(R.string.loading);
                break;
            case SUBMIT:
                showLoadingDialog(R.string.submit_loading);
                break;
            default:
                break;
        }
    }

    @Override
    public void taskSuccessful(String json, int taskId) {
        switch (taskId) {
        case LOADING_ACCOUNT:
            initAccountSuccess(json);
            break;
        case SUBMIT:
            submitSuccess(json);
            break;
        default:
            break;
        }
    }

    @Override
    public void taskFailed(int taskId) {
        switch (taskId) {
        case LOADING_ACCOUNT:
            hideLoadingDialog();
            showToast(R.string.net_err);
            break;
        case SUBMIT:
            hideLoadingDialog();
            showToast(R.string.net_err);
            break;
        default:
            break;
        }
    }

    /**
     * 上缴货款提交成功
     */
    private void submitSuccess(String json) {
        hideLoadingDialog();

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(json).getAsJsonObject();

        int statusCode = jsonObject.get("code").getAsInt();
        // Code 200 broadcasts OWNER_PAYMENT_UPDATE and closes the page. For any code other than
        // 200, 201 and 211, the page stays open with no message.
        if (statusCode == 200) {// 请求成功

            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.OWNER_PAYMENT_UPDATE);
            sendBroadcast(intent);

            finish();
        } else if (statusCode == 201) {// token过期
            restartLogin();
        } else if (statusCode == 211) {// 请求数据有误
            showToast(R.string.data_err);
        }
    }

    /**
     * 经营账户初始化成功
     */
    private void initAccountSuccess(String json) {
        // The loading dialog is hidden before parsing, so it closes whatever code the server
        // returns.
        hideLoadingDialog();

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
        int statusCode = jsonObject.get("code").getAsInt();
        if (statusCode == 200) {// 初始化成功
            JsonArray accountArray = jsonObject.get("data").getAsJsonArray();
            Type type = new TypeToken<List<CapitalAccount>>() {
            }.getType();
            // Gson reads the data array through the TypeToken so the element type CapitalAccount
            // survives generic erasure.
            capitalAccounts = new Gson().fromJson(accountArray, type);

            // The adapter is built over the same list that submit indexes into, keeping spinner
            // positions and list indices aligned.
            AccountSpinnerAdapter adapter = new AccountSpinnerAdapter(
                    OwnerPaymentAddActivity.this, capitalAccounts);
            paymentAccount.setAdapter(adapter);
        } else if (statusCode == 201) {// 过期
            restartLogin();
        }
    }
}
