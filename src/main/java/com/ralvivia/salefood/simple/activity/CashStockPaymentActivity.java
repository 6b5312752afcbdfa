/*
 * Collects payment on several wholesale documents of one customer in one step. onCreate reads the
 * customer id and the document list from the intent, builds one editable row per document, and
 * starts loading the capital accounts. Each row's text watchers write into the CustomerPayment at
 * the same index and refresh the totals, so customerPayments must stay aligned with
 * stockWholesaleList. Picking an account stamps its id on every payment, checks each document's
 * limit and posts the whole list. The HttpTask callbacks use the task type constants to tell the
 * account load apart from the submit.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.AccountSpinnerAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.model.CustomerPayment;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据收款：一键收款里勾选的批发单（extra "stockWholesaleList"）逐单收款。
 * 每单一条 CustomerPayment（wholesaleId / wholesaleDocumentNumber 为该批发单的 id 和单号），
 * 选账户后整批以 JSON 提交到 receivables/stockQrcodePaymentAdd；成功后 setResult(3)，调用方随之关闭。
 */
public class CashStockPaymentActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    /**
     * Task types handed to HttpTask and switched on in taskStart and taskSuccessful to pick the
     * dialog text and the result handling.
     */
    private static final int LOADING = 0;
    private static final int SUBMIT = 1;

    /**
     * Copied into every CustomerPayment; it is -1 when the intent carries no such extra.
     */
    private long stallsCustomerId;
    private List<StockWholesale> stockWholesaleList;
    /**
     * Stays null until the account load returns code 200, and the account button checks for that
     * before opening the chooser.
     */
    private List<CapitalAccount> capitalAccounts;
    /**
     * Rebuilt by every updateDocumentMoney call; entry i belongs to stockWholesaleList entry i,
     * which both the row watchers and the limit check in submit rely on.
     */
    private List<CustomerPayment> customerPayments;

    private LinearLayout documentList;
    private TextView totalAmountOwedMoney;
    private TextView totalAmountReceivedMoney;
    private TextView totalDiscountMountMoney;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_stock_payment);
        stallsCustomerId = getIntent().getLongExtra("stallsCustomerId", -1L);
        // The list must hold at least one document, since the customer name below is read from its
        // first entry.
        stockWholesaleList = (List<StockWholesale>) getIntent().getSerializableExtra("stockWholesaleList");
        findViewById(R.id.back_bn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.cash_stock_payment_title);
        TextView rightBn = (TextView) findViewById(R.id.right_bn);
        rightBn.setText(R.string.have_collection);
        rightBn.setOnClickListener(this);
        documentList = (LinearLayout) findViewById(R.id.document_list);
        totalAmountOwedMoney = (TextView) findViewById(R.id.total_amount_owed_money);
        totalAmountReceivedMoney = (TextView) findViewById(R.id.total_amount_received_money);
        totalDiscountMountMoney = (TextView) findViewById(R.id.total_discount_mount_money);
        findViewById(R.id.now_accounts_bn).setOnClickListener(this);
        // 同一客户的单据，客户名取第一张
        ((TextView) findViewById(R.id.customer)).setText(stockWholesaleList.get(0).getStallsCustomerName());
        // Type 0 builds the rows with empty received and discount fields, so every payment and
        // both totals start at zero.
        updateDocumentMoney(0);
        // The load runs in the background; until it succeeds, the account button only shows the
        // no-account toast.
        initAccounts();
    }

    private void initAccounts() {
        HttpTask httpTask = new HttpTask(this, LOADING);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_CAPITAL_ACCOUNT_URL);
    }

    /**
     * 重建每张单据的收款行；type 1 时实收填为该单全部欠款。
     */
    private void updateDocumentMoney(int type) {
        // Old rows and payments are dropped together, so amounts typed before a rebuild are lost
        // rather than carried over.
        documentList.removeAllViews();
        customerPayments = new ArrayList<CustomerPayment>();
        double totalOwed = 0;
        for (int i = 0; i < stockWholesaleList.size(); i++) {
            StockWholesale stockWholesale = stockWholesaleList.get(i);
            CustomerPayment customerPayment = new CustomerPayment();
            customerPayment.setMoney(0D);
            customerPayment.setDiscount(0D);
            customerPayment.setStallsCustomerId(stallsCustomerId);
            customerPayment.setWholesaleId(stockWholesale.getId());
            customerPayment.setWholesaleDocumentNumber(stockWholesale.getDocumentNumber());
            customerPayments.add(customerPayment);
            // Each watcher captures its own copy of the loop index, so it writes to its own
            // document's payment; the list itself is looked up through the field at each
            // keystroke.
            final int index = i;
            View item = getLayoutInflater().inflate(R.layout.cash_collection_item, null);
            TextView document = (TextView) item.findViewById(R.id.owner);
            TextView amountOwed = (TextView) item.findViewById(R.id.amount_owed);
            EditText amountReceived = (EditText) item.findViewById(R.id.amount_received);
            EditText discountAmount = (EditText) item.findViewById(R.id.discount_amount);
            amountReceived.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field counts as 0, and partial input such as "." also becomes 0
                    // through parseAmount; "12." parses as 12.0.
                    double money = !s.toString().equals("") ? parseAmount(s) : 0D;
                    customerPayments.get(index).setMoney(money);
                    updateTotalMoney();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            discountAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    double discount = !s.toString().equals("") ? parseAmount(s) : 0D;
                    customerPayments.get(index).setDiscount(discount);
                    updateTotalMoney();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            document.setText(stockWholesale.getDocumentNumber() + "  " + stockWholesale.getTime());
            amountOwed.setText(ArithUtil.subZeroAndDot("" + stockWholesale.getArrears()));
            // With type 1, setText fires the watcher above, so the payment's money is filled
            // through onTextChanged. For example, arrears of 35.5 show "35.5" and set money to
            // 35.5, while the cleared discount field leaves the discount at 0.
            if (type == 1) {
                amountReceived.setText(ArithUtil.subZeroAndDot("" + stockWholesale.getArrears()));
                discountAmount.setText("");
            }
            // The total owed is summed with the same ArithUtil.add call that updateTotalMoney uses
            // for received and discount.
            totalOwed = ArithUtil.add(totalOwed, stockWholesale.getArrears(), 2);
            documentList.addView(item);
        }
        totalAmountOwedMoney.setText(ArithUtil.subZeroAndDot("" + totalOwed));
        // Recomputes the received and discount totals from the new payments; these are zero unless
        // type 1 filled them in.
        updateTotalMoney();
    }

    // 输入未成数字（如只有小数点或符号）时按 0 计
    private double parseAmount(CharSequence s) {
        try {
            return Double.parseDouble(s.toString());
        } catch (NumberFormatException e) {
            return 0D;
        }
    }

    // 实收、优惠合计
    private void updateTotalMoney() {
        // Re-sums every payment on each keystroke instead of adjusting by the change, so the
        // totals always match the list.
        double money = 0;
        double discount = 0;
        for (int i = 0; i < customerPayments.size(); i++) {
            money = ArithUtil.add(money, customerPayments.get(i).getMoney(), 2);
            discount = ArithUtil.add(discount, customerPayments.get(i).getDiscount(), 2);
        }
        totalAmountReceivedMoney.setText(ArithUtil.subZeroAndDot("" + money));
        totalDiscountMountMoney.setText(ArithUtil.subZeroAndDot("" + discount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                // 未收款返回：不回 3，一键收款页保留
                finish();
                break;
            case R.id.right_bn:
                // Fills every row's received amount with that document's full arrears. Because the
                // rows are rebuilt, any discounts typed earlier are cleared.
                updateDocumentMoney(1);
                break;
            case R.id.now_accounts_bn:
                // A null list (load still running or failed) and an empty list are both treated as
                // having no account.
                if (capitalAccounts != null && capitalAccounts.size() > 0) {
                    final AccountSpinnerAdapter accountAdapter = new AccountSpinnerAdapter(this, capitalAccounts);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    // Passing -1 means no item is checked at first. Tapping an account submits at
                    // once, with no extra confirmation.
                    dialog.setSingleChoiceItems(accountAdapter, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed even when submit stops early on the limit
                            // check and shows its toast.
                            submit((CapitalAccount) accountAdapter.getItem(which));
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    showToast(R.string.money_account_no);
                }
                break;
        }
    }

    /**
     * 每单的实收加优惠不得超过该单欠款；整批以 JSON 提交。
     */
    private void submit(CapitalAccount capitalAccount) {
        // The account id is set before the check, so a rejected batch keeps that id until the next
        // choice overwrites it.
        for (int i = 0; i < customerPayments.size(); i++) {
            customerPayments.get(i).setCapitalAccountId(capitalAccount.getId());
            // For example, with arrears of 100, received 80 and discount 25, the sum 105 exceeds
            // 100, so the toast shows and nothing is sent. A sum of exactly 100 passes.
            if (stockWholesaleList.get(i).getArrears() < ArithUtil.add(customerPayments.get(i).getMoney(), customerPayments.get(i).getDiscount(), 2)) {
                showToast(R.string.customer_payment_err_two);
                return;
            }
        }
        HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        // The whole list is sent as one JSON array, including rows left at zero received and zero
        // discount.
        httpTask.execute(UrlUtil.STOCK_QRCODE_PAYMENT_ADD_URL, new Gson().toJson(customerPayments));
    }

    @Override
    public void taskStart(int taskType) {
        switch (taskType) {
            case LOADING:
                showLoadingDialog(R.string.loading);
                break;
            case SUBMIT:
                showLoadingDialog(R.string.submit_loading);
                break;
        }
    }

    @Override
    public void taskSuccessful(String jsonStr, int taskType) {
        hideLoadingDialog();
        JsonObject obj = new JsonParser().parse(jsonStr).getAsJsonObject();
        int code = obj.get("code").getAsInt();
        // Code 201 sends the user back to login. Any other code except 200 returns quietly, with
        // no toast and no state change.
        if (code == 201) {
            restartLogin();
            return;
        }
        if (code != 200) {
            return;
        }
        switch (taskType) {
            case LOADING:
                // The data array is mapped to List<CapitalAccount> through a TypeToken, because a
                // plain List class would lose the element type.
                capitalAccounts = new Gson().fromJson(obj.get("data").getAsJsonArray(), new TypeToken<List<CapitalAccount>>() {
                }.getType());
                break;
            case SUBMIT:
                // 单据欠款变了：当前欠款、往来欠款页都刷新
                sendBroadcast(new Intent(BroadcastUtil.NOW_ARREARS_UPDATE));
                // Result 3 tells the caller to close as well, whereas the back button finishes
                // without setting it.
                setResult(3);
                finish();
                break;
        }
    }

    @Override
    public void taskFailed(int taskType) {
        // There is no retry, so a failed account load leaves capitalAccounts null and the account
        // button keeps showing the no-account toast.
        hideLoadingDialog();
        showToast(R.string.net_err);
    }
}
