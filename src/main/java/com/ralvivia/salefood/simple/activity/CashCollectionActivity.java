/*
 * Collects cash against the arrears of one wholesale record, split into one editable row per stall
 * owner. onCreate reads the wholesale id, customer name and document number from the intent, and
 * init requests the arrears data. loadingSuccessful stores the capital accounts and wholesales,
 * then updateOwnerMoney builds the rows. Each row's text watchers keep customerPayments and the
 * displayed totals in step with the fields. Picking an account checks every payment against its
 * arrears and posts them as JSON. Success broadcasts a refresh and returns a CollectionInfo under
 * result code 3, while back returns one with account type -1 and zero amounts under the same code.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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
import com.ralvivia.salefood.simple.model.CollectionInfo;
import com.ralvivia.salefood.simple.model.CustomerPayment;
import com.ralvivia.salefood.simple.model.Wholesale;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashCollectionActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    /**
     * Task type codes handed to HttpTask and switched on in taskStart, taskSuccessful and
     * taskFailed to tell the load request from the submit request.
     */
    private static final int LOADING = 0;
    private static final int SUBMIT = 1;
    /**
     * capitalAccounts and wholesales stay null until a load succeeds with code 200;
     * customerPayments entry i always belongs to wholesales entry i, since updateOwnerMoney builds
     * both in the same loop order.
     */
    private List<CapitalAccount> capitalAccounts;
    private List<Wholesale> wholesales;
    private List<CustomerPayment> customerPayments;

    private TextView collectionNum;
    private TextView customer;
    private LinearLayout ownerCollectionList;
    private TextView totalAmountOwedMoney;
    private TextView totalAmountReceivedMoney;
    private TextView totalDiscountMountMoney;

    private String stallsCustomerName;
    private long stockWholesaleId;
    private String documentNumber;
    /**
     * Kept from the account dialog because submitSuccessful reads its account type after the
     * submit request returns.
     */
    private CapitalAccount capitalAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_collection);
        // Falls back to -1 when the extra is missing, and that value is still sent to the server
        // as is.
        stockWholesaleId = getIntent().getLongExtra("stockWholesaleId", -1L);
        stallsCustomerName = getIntent().getStringExtra("stallsCustomerName");
        documentNumber = getIntent().getStringExtra("documentNumber");
        findViewById(R.id.back_bn).setOnClickListener(this);
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(R.string.cash_collection_title);
        TextView rightBn = findViewById(R.id.right_bn);
        rightBn.setText(R.string.have_collection);
        rightBn.setOnClickListener(this);
        collectionNum = findViewById(R.id.collection_num);
        customer = findViewById(R.id.customer);
        ownerCollectionList = findViewById(R.id.owner_collection_list);
        totalAmountOwedMoney = findViewById(R.id.total_amount_owed_money);
        totalAmountReceivedMoney = findViewById(R.id.total_amount_received_money);
        totalDiscountMountMoney = findViewById(R.id.total_discount_mount_money);
        findViewById(R.id.now_accounts_bn).setOnClickListener(this);
        findViewById(R.id.now_code_bn).setOnClickListener(this);
        customer.setText(stallsCustomerName);
        collectionNum.setText(documentNumber);
        init();
    }

    private void init() {
        Map<String, String> listParams = new HashMap<String, String>();
        listParams.put("stockWholesaleId", "" + stockWholesaleId);
        // The LOADING type routes a response to loadingSuccessful and a failure to the
        // network-error toast.
        HttpTask httpTask = new HttpTask(this, LOADING);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_STOCK_NOW_ARREARS_INFO_URL, listParams);
    }

    /**
     * Rebuilds the per-owner rows; type 1 pre-fills each received amount with the owed amount.
     */
    protected void updateOwnerMoney(List<Wholesale> wholesales, int type) {
        // Clearing the rows and creating a new customerPayments list resets every amount to zero,
        // so anything typed before this call is discarded.
        ownerCollectionList.removeAllViews();
        customerPayments = new ArrayList<>();
        double toalMoney = 0d;
        double totalDiscountMount = 0d;
        double totalAmountOwedMoney = 0d;
        for (int i = 0; i < wholesales.size(); i++) {
            CustomerPayment customerPayment = new CustomerPayment();
            customerPayment.setMoney(0D);
            customerPayment.setDiscount(0D);
            customerPayment.setWholesaleId(wholesales.get(i).getId());
            customerPayments.add(customerPayment);
            // Copied into a final local so each row's watchers write only to their own
            // customerPayments entry.
            final int index = i;
            View collectionItem = getLayoutInflater().inflate(R.layout.cash_collection_item, null);
            TextView owner = collectionItem.findViewById(R.id.owner);
            TextView amountOwed = collectionItem.findViewById(R.id.amount_owed);
            EditText amountReceived = collectionItem.findViewById(R.id.amount_received);
            EditText discountAmount = collectionItem.findViewById(R.id.discount_amount);
            // Each edit overwrites this entry's money and then recomputes the received total from
            // all entries.
            amountReceived.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The empty string maps to 0. Any other text that Double.parseDouble
                    // rejects, such as "." or "-", also maps to 0.
                    double customerMoney;
                    try {
                        customerMoney = !s.toString().equals("")  ? Double.parseDouble(s.toString()) : 0D;
                    } catch (NumberFormatException e) {
                        customerMoney = 0D;
                    }
                    customerPayments.get(index).setMoney(customerMoney);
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
                    // Same parsing rule as the received amount: empty or unparsable text counts as
                    // a discount of 0.
                    double discountMoney;
                    try {
                        discountMoney = !s.toString().equals("") ? Double.parseDouble(s.toString()) : 0D;
                    } catch (NumberFormatException e) {
                        discountMoney = 0D;
                    }
                    customerPayments.get(index).setDiscount(discountMoney);
                    updateTotalDiscount();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            owner.setText(wholesales.get(i).getStallsOwnerName());
            amountOwed.setText(ArithUtil.subZeroAndDot("" + wholesales.get(i).getArrears()));
            // setText fires the watchers attached above, so with type 1 this row's money becomes
            // its arrears before the sums below run. For example, arrears of 120.5 give money
            // 120.5 and discount 0. With type 0 both stay 0, and the received and discount totals
            // show 0.
            if (type == 1) {
                amountReceived.setText(ArithUtil.subZeroAndDot("" + wholesales.get(i).getArrears()));
                discountAmount.setText("");
            }
            toalMoney = ArithUtil.add(toalMoney, customerPayments.get(i).getMoney(), 2);
            totalDiscountMount = ArithUtil.add(totalDiscountMount, customerPayments.get(i).getDiscount(), 2);
            // The owed total comes from the wholesales arrears, so it is the same whichever type
            // is passed.
            totalAmountOwedMoney = ArithUtil.add(totalAmountOwedMoney, wholesales.get(i).getArrears(), 2);
            ownerCollectionList.addView(collectionItem);
        }
        // Written after the loop because the watcher-driven totals fired during the loop only
        // covered the rows built so far.
        totalAmountReceivedMoney.setText(ArithUtil.subZeroAndDot("" + toalMoney));
        totalDiscountMountMoney.setText(ArithUtil.subZeroAndDot("" + totalDiscountMount));
        this.totalAmountOwedMoney.setText(ArithUtil.subZeroAndDot("" + totalAmountOwedMoney));
    }

    /**
     * Recomputes the sum from every entry rather than adjusting by the change, so repeated edits
     * to the same field cannot make the total drift.
     */
    private void updateTotalMoney() {
        double totalMoney = 0;
        for (int i = 0; i < customerPayments.size(); i++) {
            totalMoney = ArithUtil.add(totalMoney, customerPayments.get(i).getMoney(), 2);
        }
        totalAmountReceivedMoney.setText(ArithUtil.subZeroAndDot("" + totalMoney));
    }

    /**
     * Same full recomputation as updateTotalMoney, over the discount of each entry.
     */
    private void updateTotalDiscount() {
        double discountMount = 0;
        for (int i = 0; i < customerPayments.size(); i++) {
            discountMount = ArithUtil.add(discountMount, customerPayments.get(i).getDiscount(), 2);
        }
        totalDiscountMountMoney.setText(ArithUtil.subZeroAndDot("" + discountMount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancels in the same way as onBackPressed: account type -1, zero amounts, result code
            // 3.
            case R.id.back_bn:
                CollectionInfo baseBack = new CollectionInfo();
                baseBack.setCapitalAccountType(-1);
                baseBack.setCollectionMoney(0D);
                baseBack.setDiscountMoney(0D);
                Intent intentBack = new Intent();
                intentBack.putExtra("collectionInfoBase", baseBack);
                setResult(3, intentBack);
                finish();
                break;
            case R.id.right_bn:
                // Fills every row with its full arrears. It does nothing until wholesales has
                // been loaded.
                if (wholesales != null) {
                    updateOwnerMoney(wholesales, 1);
                }
                break;
            case R.id.now_accounts_bn:
                // The dialog has no confirm step and no item preselected (-1), so tapping an
                // account submits at once. Without loaded accounts only a toast is shown.
                if (capitalAccounts != null && capitalAccounts.size() > 0) {
                    final AccountSpinnerAdapter ascriptionAdapter = new AccountSpinnerAdapter(this, capitalAccounts);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setSingleChoiceItems(ascriptionAdapter, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stored in the field before submitting because submitSuccessful needs
                            // the account type of the chosen account.
                            capitalAccount = (CapitalAccount) ascriptionAdapter.getItem(which);
                            submit(capitalAccount);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else{
                    showToast(R.string.money_account_no);
                }
                break;
            case R.id.now_code_bn:
                // This option only shows a prompt toast.
                showToast(R.string.doing_prompt);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        CollectionInfo baseBack = new CollectionInfo();
        baseBack.setCapitalAccountType(-1);
        baseBack.setCollectionMoney(0D);
        baseBack.setDiscountMoney(0D);
        Intent intentBack = new Intent();
        intentBack.putExtra("collectionInfoBase", baseBack);
        setResult(3, intentBack);
        finish();
    }

    /**
     * Stamps each payment with the account id and stops with a toast, sending nothing, if any
     * row's money plus discount exceeds that row's arrears. For example, arrears 100 with money 90
     * and discount 15 gives 105, which is rejected, while 100 plus 0 passes. This loop relies on
     * wholesales and customerPayments having the same length and order.
     */
    private void submit(CapitalAccount capitalAccount) {
        for (int i = 0; i < customerPayments.size(); i++) {
            customerPayments.get(i).setCapitalAccountId(capitalAccount.getId());
            if (wholesales.get(i).getArrears() < ArithUtil.add(customerPayments.get(i).getMoney(), customerPayments.get(i).getDiscount(), 2)) {
                showToast(R.string.customer_payment_err_two);
                return;
            }
        }
        HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        // The body is the whole customerPayments list as a JSON array, one object per owner row,
        // including rows left at zero.
        httpTask.execute(UrlUtil.BATCH_NOW_PAYMENT_ADD_URL, new Gson().toJson(customerPayments));
    }

    @Override
    public void taskStart(int taskType) {
        switch (taskType) {
            case LOADING:
                // The loading dialog opened here is hidden in each success handler and in
                // taskFailed.
                showLoadingDialog(R.string.loading);
                break;
            case SUBMIT:
                showLoadingDialog(R.string.submit_loading);
                break;
        }
    }

    @Override
    public void taskSuccessful(String jsonStr, int taskType) {
        switch (taskType) {
            case LOADING:
                loadingSuccessful(jsonStr);
                break;
            case SUBMIT:
                submitSuccessful(jsonStr);
                break;
        }
    }

    @Override
    public void taskFailed(int taskType) {
        switch (taskType) {
            case LOADING:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case SUBMIT:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
        }
    }

    /**
     * On code 200 it reads the data.capitalAccounts and data.wholesales arrays and builds the rows
     * with type 0, so the amounts start at zero. Code 201 sends the user to log in again. Any
     * other code only hides the dialog and leaves the screen empty.
     */
    private void loadingSuccessful(String jsonStr) {
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject obj = parser.parse(jsonStr).getAsJsonObject();
        int code = obj.get("code").getAsInt();
        if (code == 200) {
            JsonObject body = obj.get("data").getAsJsonObject();
            Gson gson = new Gson();
            capitalAccounts = gson.fromJson(body.get("capitalAccounts").getAsJsonArray(), new TypeToken<List<CapitalAccount>>() {
            }.getType());
            wholesales = gson.fromJson(body.get("wholesales").getAsJsonArray(), new TypeToken<List<Wholesale>>() {
            }.getType());
            updateOwnerMoney(wholesales, 0);
        } else if (code == 201) {
            restartLogin();
        }
    }

    private void submitSuccessful(String jsonStr) {
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject obj = parser.parse(jsonStr).getAsJsonObject();
        int code = obj.get("code").getAsInt();
        // Only code 200 broadcasts NOW_ARREARS_UPDATE and closes the screen with the result. Code
        // 201 restarts login, and any other code leaves the screen open with the entered amounts
        // intact.
        if (code == 200) {
            Intent refreshIntent = new Intent();
            refreshIntent.setAction(BroadcastUtil.NOW_ARREARS_UPDATE);
            sendBroadcast(refreshIntent);

            CollectionInfo baseBack = new CollectionInfo();
            baseBack.setCapitalAccountType(capitalAccount.getAccountType());
            // The returned totals are parsed back from the displayed text, so they match what
            // updateTotalMoney and updateTotalDiscount last wrote.
            baseBack.setCollectionMoney(Double.parseDouble(totalAmountReceivedMoney.getText().toString()));
            baseBack.setDiscountMoney(Double.parseDouble(totalDiscountMountMoney.getText().toString()));
            Intent intentBack = new Intent();
            intentBack.putExtra("collectionInfoBase", baseBack);
            setResult(3, intentBack);
            finish();
        } else if (code == 201) {
            restartLogin();
        }
    }
}
