/*
 * Records one stall expense against a capital account. onCreate asks the server for the capital
 * accounts and fills the spinner. Expense types are fetched only on the first tap of the item row,
 * then cached and offered in a searchable CustomListDialog whose pick is kept in changeOtherType.
 * submit checks the account, type and amount and posts them with the current time. On success it
 * broadcasts that other payments changed and closes, and three request tags route the shared
 * HttpTask callbacks to the matching handler.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.ralvivia.salefood.simple.adapter.StallExpendChoiceItemAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.model.OtherPaymentType;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StallExpendAddActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler{
    /**
     * Tags handed to HttpTask and received back as the type argument of every HttpTaskHandler
     * callback; they must stay distinct.
     */
    private static final int LOADING_TYPE = 0;
    private static final int LOADING_ACCOUNT = 1;
    private static final int SUBMIT = 2;

    private View stallExpendItemLayout;
    private Spinner fundsAccount;
    private EditText stallExpendMoney;
    private EditText remarksText;
    private TextView stallExpendItem;
    private Button confirmBn;
    /**
     * Null until the types have loaded with code 200; onClick uses the null to decide between
     * fetching the list and showing the picker.
     */
    private List<OtherPaymentType> otherPaymentTypes;
    /**
     * Type picked in the dialog; it is null until one is chosen, and submit refuses to post while
     * it is null.
     */
    private OtherPaymentType changeOtherType;
    /**
     * Accounts backing the spinner in the same order, so the spinner's selected position indexes
     * this list directly.
     */
    private List<CapitalAccount> capitalAccounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stall_expend_add);

        findViewById(R.id.back_bn).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.stall_expend_title);
        stallExpendItemLayout = findViewById(R.id.stall_expend_item_layout);
        stallExpendItemLayout.setOnClickListener(this);
        stallExpendItem = (TextView) findViewById(R.id.stall_expend_item);
        fundsAccount = (Spinner) findViewById(R.id.funds_account);
        stallExpendMoney = (EditText) findViewById(R.id.stall_expend_money);
        remarksText = (EditText) findViewById(R.id.remarks);
        confirmBn = (Button) findViewById(R.id.submit_bn);
        confirmBn.setOnClickListener(this);

        initAccounts();
    }

    private void initAccounts() {
        HttpTask httpTask = new HttpTask(this, LOADING_ACCOUNT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_STALLS_CAPITAL_ACCOUNT_URL);
    }

    private void initTypes() {
        HttpTask httpTask = new HttpTask(this, LOADING_TYPE);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.OTHER_PAYMENT_TYPE_URL);
    }

    /**
     * Opens the picker over the cached types. It needs otherPaymentTypes to be non-null, which
     * onClick and initTypeSuccess ensure before calling it.
     */
    private void changeTypes() {
        CustomListDialog customListDialog = new CustomListDialog(this);
        customListDialog.setRightHide();
        customListDialog.searchHint(R.string.search_item);
        StallExpendChoiceItemAdapter stallExpendChoiceItemAdapter = new StallExpendChoiceItemAdapter(this, otherPaymentTypes);
        customListDialog.setAdapter(stallExpendChoiceItemAdapter);
        customListDialog.setDialogListener(new CustomListDialog.DialogListener() {

            @Override
            public void searchChange(CustomListDialog customListDialog, String content) {
                // Rebuilds the shown list on each search change by a case-sensitive substring
                // match on the name. An empty search matches every type, since contains("") is
                // true, and the full cached list is left untouched.
                List<OtherPaymentType> changeTypes = new ArrayList<OtherPaymentType>();
                for (int i = 0; i < otherPaymentTypes.size(); i++) {
                    if (otherPaymentTypes.get(i).getName().contains(content)) {
                        changeTypes.add(otherPaymentTypes.get(i));
                    }
                }
                customListDialog.setAdapter(new StallExpendChoiceItemAdapter(StallExpendAddActivity.this, changeTypes));
            }

            @Override
            public void onItemClick(CustomListDialog customListDialog, Object o) {
                // The chosen type is kept for submit and its name is shown in the item row.
                changeOtherType = (OtherPaymentType) o;
                stallExpendItem.setText(changeOtherType.getName());
                customListDialog.dismiss();
            }

            @Override
            public void onRightClick(CustomListDialog customListDialog) {

            }
        });
        customListDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.stall_expend_item_layout:
                // The first tap loads the types, and initTypeSuccess then opens the picker; later
                // taps reuse the cached list. If the load fails or returns a code other than 200,
                // the field stays null and the next tap tries again.
                if (otherPaymentTypes == null) {
                    initTypes();
                } else {
                    changeTypes();
                }
                break;
            case R.id.submit_bn:
                submit();
                break;
        }
    }

    private void submit() {
        // The accounts must have loaded and one must be selected. Before the load, or with an empty
        // account list, the data error is shown and nothing is submitted.
        int accountPosition = fundsAccount.getSelectedItemPosition();
        // A Spinner reports -1 when it has no selection.
        if (capitalAccounts == null || accountPosition < 0 || accountPosition >= capitalAccounts.size()) {
            showToast(R.string.data_err);
            return;
        }
        final CapitalAccount account = capitalAccounts.get(accountPosition);
        String moneyText = stallExpendMoney.getText().toString();
        String remarks = remarksText.getText().toString();
        double money = 0;
        // Text that is not a number, such as a lone ".", is treated as 0, as is an empty field,
        // and is refused by the amount check.
        if (!moneyText.equals("")) {
            try {
                money = Double.parseDouble(moneyText);
            } catch (NumberFormatException e) {
                money = 0;
            }
        }

        // Checks run in the order account, type, amount, so only the first failing one is
        // reported.
        if (changeOtherType == null) {
            showToast(R.string.other_payment_type_err);
            return;
        }

        // Zero and negative amounts are refused: "0" or "-5" shows the amount error, while "12.5"
        // passes.
        if (money <= 0) {
            showToast(R.string.other_payment_money_err);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("typeId", changeOtherType.getId() + "");
        params.put("accountId", account.getId() + "");
        // The amount is sent as Java's default double text, so an entered 20 becomes "20.0" and
        // 12.5 stays "12.5".
        params.put("money", money + "");
        // The expense time is taken from TimeUtil.getNowTime when the form is submitted.
        params.put("time", TimeUtil.getNowTime());
        params.put("remarks", remarks);

        HttpTask httpTask = new HttpTask(this, SUBMIT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.OTHER_PAYMENT_ADD_URL, params);
    }

    @Override
    public void taskStart(int type) {
        switch (type) {
            case LOADING_TYPE:
                showLoadingDialog(R.string.loading);
                break;
            case LOADING_ACCOUNT:
                showLoadingDialog(R.string.loading);
                break;
            case SUBMIT:
                showLoadingDialog(R.string.submit_loading);
                break;
        }
    }

    @Override
    public void taskSuccessful(String result, int type) {
        switch (type) {
            case LOADING_TYPE:
                initTypeSuccess(result);
                break;
            case LOADING_ACCOUNT:
                initAccountSuccess(result);
                break;
            case SUBMIT:
                submitSuccess(result);
                break;
        }
    }

    @Override
    public void taskFailed(int type) {
        switch (type) {
            case LOADING_TYPE:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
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

    /**
     * Parses the type list and goes straight to the picker, so a first tap on the item row opens
     * it once the data arrives. Code 201 restarts login, and other codes leave the list null.
     */
    private void initTypeSuccess(String result) {
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject jb = parser.parse(result).getAsJsonObject();
        int code = jb.get("code").getAsInt();
        if (code == 200) {
            JsonArray ja = jb.get("data").getAsJsonArray();
            Gson gson = new Gson();
            otherPaymentTypes = gson.fromJson(ja, new TypeToken<List<OtherPaymentType>>(){}.getType());
            changeTypes();


        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * Fills the spinner from the "data" array in the order the server returns it. Code 201
     * restarts login, and any other code leaves capitalAccounts null, so submit refuses with the
     * data error.
     */
    private void initAccountSuccess(String result) {
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject jb = parser.parse(result).getAsJsonObject();
        int code = jb.get("code").getAsInt();
        if (code == 200) {
            JsonArray ja = jb.get("data").getAsJsonArray();
            Gson gson = new Gson();
            capitalAccounts = gson.fromJson(ja, new TypeToken<List<CapitalAccount>>(){}.getType());
            AccountSpinnerAdapter accountSpinnerAdapter = new AccountSpinnerAdapter(this, capitalAccounts);
            fundsAccount.setAdapter(accountSpinnerAdapter);


        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * On code 200 sends the BroadcastUtil.OTHER_PAYMENT_UPDATE broadcast before finishing, so
     * registered receivers can refresh. Code 201 restarts login, 211 shows a data error and keeps
     * the form open for another try, and other codes only close the dialog.
     */
    private void submitSuccess(String result){
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject jb = parser.parse(result).getAsJsonObject();
        int code = jb.get("code").getAsInt();
        if (code == 200) {
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.OTHER_PAYMENT_UPDATE);
            sendBroadcast(intent);
            finish();


        } else if (code == 201) {
            restartLogin();

        } else if (code == 211) {
            showToast(R.string.data_err);

        }
    }
}
