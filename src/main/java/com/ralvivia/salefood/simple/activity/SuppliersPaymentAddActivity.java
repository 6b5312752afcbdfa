/*
 * Records one payment to a supplier. The screen shows the supplier name and the debt passed in the
 * Intent and recomputes the unpaid remainder as the user types an amount. A spinner lists capital
 * accounts fetched from the server at start, and submit posts the chosen account, amount, current
 * time and remarks. Both requests go through HttpTask with a mode constant: a loading dialog opens
 * in taskStart and is hidden on success or failure. A successful submit broadcasts SUPPLIER_UPDATE
 * and closes the screen.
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
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The field money holds the debt from the Intent and is the base of the unpaid display.
 * capitalAccounts stays null until the account request succeeds.
 */
public class SuppliersPaymentAddActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    /*
     * 查询门户下的账户
     */
    private static final int LOADING_ACCOUNT = 0;

    /*
     * 提交记录
     */
    private static final int SUBMIT = 1;

    /*
     * 返回view
     */
    private View backBn;

    /*
     * 确认按钮
     */
    private Button confirmBn;

    /*
     * 取消按钮
     */
    private Button cancelBn;

    /*
     * 供应商
     */
    private TextView supplier;
    
    /*
     * 欠款
     */
    private TextView debtMoney;

    /*
     * 本次付款输入框
     */
    private EditText paymentMoney;
    
    /*
     * 未付款
     */
    private TextView nonPaymentMoney;

    /*
     * 支出渠道
     */
    private Spinner paymentAccount;

    /*
     * 备注
     */
    private EditText remarks;

    /*
     * 账户列表
     */
    private List<CapitalAccount> capitalAccounts;

    /*
     * 供应商id
     */
    private long supplierId;

    /*
     * 供应商欠款
     */
    private double money;

    /*
     * 初始化页面，读取上个页面传递的数据
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suppliers_payment_add);

        backBn = findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);
        
        // Missing extras default to supplierId -1 and a debt of 0.
        supplierId = getIntent().getLongExtra("supplierId", -1);
        String supplierName = getIntent().getStringExtra("stallsSuppliersName");
        money = getIntent().getDoubleExtra("money", 0);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.suppliers_payment);

        supplier = (TextView) findViewById(R.id.supplier);
        debtMoney = (TextView) findViewById(R.id.debt_money);
        paymentMoney = (EditText) findViewById(R.id.payment_money);
        nonPaymentMoney = (TextView) findViewById(R.id.non_payment_money);
        paymentAccount = (Spinner) findViewById(R.id.payment_account);
        remarks = (EditText) findViewById(R.id.remarks);
        confirmBn = (Button) findViewById(R.id.confirm_bn);
        cancelBn = (Button) findViewById(R.id.cancel_bn);

        confirmBn.setOnClickListener(this);
        cancelBn.setOnClickListener(this);

        supplier.setText(supplierName);
        // Nothing is typed yet, so both the debt and the unpaid text start at the full debt.
        debtMoney.setText(String.format(getResources().getString(R.string.setting_yuan), ArithUtil.subZeroAndDot("" + money)));
        nonPaymentMoney.setText(String.format(getResources().getString(R.string.setting_yuan), ArithUtil.subZeroAndDot("" + money)));
        
        paymentMoney.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Empty or unparsable input counts as 0; for example, typing "." alone throws and
                // is treated as 0.
                double payment = 0;
                if (!s.toString().equals("")) {
                    try {
                        payment = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        payment = 0;
                    }
                }
                // The unpaid amount is debt minus typed payment and is not clamped. A debt of 300
                // with 120.5 typed shows 179.5, while 350 typed shows -50.
                nonPaymentMoney.setText(String.format(getResources().getString(R.string.setting_yuan), ArithUtil.subZeroAndDot("" + ArithUtil.sub(money, payment, 2))));
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        // Accounts are requested on open, and submit refuses to post until they have arrived.
        initAccounts();
    }

    /*
     * 初始化账户
     */
    private void initAccounts() {
        HttpTask httpTask = new HttpTask(this, LOADING_ACCOUNT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        // The account list request sends no parameters besides the token and role set on the task.
        httpTask.execute(UrlUtil.FIND_STALLS_CAPITAL_ACCOUNT_URL);
    }

    /*
     * 各种情况的点击事件
     */
    public void onClick(View v) {
        // Back and cancel both just finish, so nothing typed is kept.
        int id = v.getId();
        if (id == R.id.back_bn) {
            finish();
        } else if (id == R.id.confirm_bn) {
            submit();
        } else if (id == R.id.cancel_bn) {
            finish();
        }
    }

    /*
     * 提交记录
     */
    private void submit() {
        int position = paymentAccount.getSelectedItemPosition();
        // Rejects a submit when the accounts have not loaded, when no spinner item is selected
        // (negative position), or when the position falls outside the list.
        if (capitalAccounts == null || position < 0 || position >= capitalAccounts.size()) {
            showToast(R.string.data_err);
            return;
        }
        CapitalAccount capitalAccount = capitalAccounts.get(position);
        // This local money is the typed payment text; it hides the debt field of the same name
        // inside this method.
        String money = paymentMoney.getText().toString();
        String mark = remarks.getText().toString();
        double mon = 0;
        if (!money.equals("")) {
            try {
                mon = Double.parseDouble(money);
            } catch (NumberFormatException e) {
                mon = 0;
            }
        }

        // Zero, negative, empty and unparsable amounts are all refused here, but an amount above
        // the debt is let through.
        if (mon <= 0) {
            showToast(R.string.owner_payment_money_err);
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", "" + capitalAccount.getId());
        params.put("supplierId", "" + supplierId);
        // The double is sent in Java's string form, so typing "50" posts "50.0".
        params.put("money", "" + mon);
        // The payment time is taken when submit runs, not when the screen opened.
        params.put("time", TimeUtil.getNowTime());
        params.put("remarks", mark);
        HttpTask httpTask = new HttpTask(this, SUBMIT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.SUPPLIER_PAYMENT_ADD_URL, params);
    }

    /*
     * 开始网络请求，加用户等待控制
     * @param mode 模式
     */
    public void taskStart(int mode) {
        // Each mode gets its own dialog text, and every success and failure path below hides the
        // dialog again.
        switch (mode) {
        case LOADING_ACCOUNT:
            showLoadingDialog(R.string.loading);
            break;
        case SUBMIT:
            showLoadingDialog(R.string.submit_loading);
            break;
        }
    }

    /*
     * 网络请求成功
     * @param result 返回结果
     * @param mode 模式
     */
    public void taskSuccessful(String result, int mode) {
        switch (mode) {
        case LOADING_ACCOUNT:
            initAccountSuccess(result);
            break;
        case SUBMIT:
            submitSuccess(result);
            break;
        }
    }

    /*
     * 网络请求失败
     * @param mode 模式
     */
    public void taskFailed(int mode) {
        switch (mode) {
        case LOADING_ACCOUNT:
            hideLoadingDialog();
            showToast(R.string.net_err);
            break;
        case SUBMIT:
            hideLoadingDialog();
            showToast(R.string.net_err);
            break;
        }
    }

    /*
     * 提交付款记录成功
     * @param result
     */
    private void submitSuccess(String result) {
        // The dialog is hidden before parsing so it closes whatever code comes back.
        hideLoadingDialog();
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();        

        int status = jsonObject.get("code").getAsInt();

        if (status == 200) {
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.SUPPLIER_UPDATE);
            // Receivers registered for BroadcastUtil.SUPPLIER_UPDATE are told a payment was added
            // before this screen closes.
            sendBroadcast(intent);
            finish();
        } else if (status == 201) {
            restartLogin();
        } else if (status == 211) {
            showToast(R.string.data_err);
        } 
    }

    /*
     * 查询门户账户列表成功
     * @param result
     */
    private void initAccountSuccess(String result) {
        hideLoadingDialog();
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();

        int status = jsonObject.get("code").getAsInt();

        if (status == 200) {
            Gson gson = new Gson();

            JsonArray array = jsonObject.get("data").getAsJsonArray();
            // The same list backs the spinner adapter, so spinner positions match list indices,
            // which submit relies on when it calls capitalAccounts.get(position).
            capitalAccounts = gson.fromJson(array, new TypeToken<List<CapitalAccount>>() {}.getType());
            AccountSpinnerAdapter accountSpinnerAdapter = new AccountSpinnerAdapter(this, capitalAccounts);
            paymentAccount.setAdapter(accountSpinnerAdapter);
        } else if (status == 201) {
            restartLogin();
        } 
    }
}
