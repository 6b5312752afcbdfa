/*
 * Lets the user set a customer's starting arrears toward one stall owner and sends the amount to
 * the server. The customer id and name, the owner list and the owner-to-amount map come in as
 * intent extras from StartArrearsItemActivity. Picking an owner in a searchable list dialog fills
 * the owner field and pre-fills the amount from that map. confirm checks the owner and amount,
 * then posts them through HttpTask with this activity as handler. On a 200 reply it broadcasts the
 * new amounts, sets result code 1 and closes, which tells the list screen to reload.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceOwnerAdapter;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartArrearsAddActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    /**
     * Is -1 when the caller passes no id, and is then sent as "-1" in the request.
     */
    private long stallsCustomerId;
    private String stallsCustomerName;

    private TextView startArrearsCustomer;
    private EditText startArrearsMoney;
    private EditText startArrearsOwner;
    private TextView ownerSelectBn;

    private List<StallsOwner> stallsOwners;
    /**
     * Holds the owner tapped in the dialog. It stays null until an item is picked, and confirm
     * refuses to submit while it is null.
     */
    private StallsOwner changeOwner;
    /**
     * Maps each owner id to that owner's current starting arrears, as built by the list screen. An
     * owner with no entry counts as 0.
     */
    private Map<Long, Double> arrearsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_arrears_add);
        stallsCustomerId = getIntent().getLongExtra("stallsCustomerId", -1);
        stallsCustomerName = getIntent().getStringExtra("stallsCustomerName");
        stallsOwners = (List<StallsOwner>) getIntent().getSerializableExtra("stallsOwners");
        arrearsMap = (Map<Long, Double>) getIntent().getSerializableExtra("arrearsMap");
        ((View)findViewById(R.id.back_bn)).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.start_arrears_add_title);
        startArrearsCustomer = findViewById(R.id.start_arrears_customer);
        startArrearsMoney = findViewById(R.id.start_arrears_money);
        startArrearsOwner = findViewById(R.id.start_arrears_owner);
        ownerSelectBn = findViewById(R.id.owner_select_bn);
        ownerSelectBn.setOnClickListener(this);
        ((Button)findViewById(R.id.confirm_bn)).setOnClickListener(this);
        startArrearsCustomer.setText(stallsCustomerName);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back, confirm and owner-select buttons, told apart by view id.
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.confirm_bn:
                confirm();
                break;
            case R.id.owner_select_bn:
                // A new dialog is built on each tap. Its right button is hidden, which is why
                // onRightClick does nothing.
                CustomListDialog ownerListDialog = new CustomListDialog(this);
                ownerListDialog.setRightHide();
                ownerListDialog.searchHint(R.string.search_owner);
                ownerListDialog.setAdapter(new ChoiceOwnerAdapter(this, stallsOwners));
                ownerListDialog.setDialogListener(new CustomListDialog.DialogListener() {
                    @Override
                    public void onRightClick(CustomListDialog dialog) {}

                    @Override
                    public void onItemClick(CustomListDialog dialog, Object item) {
                        changeOwner = (StallsOwner) item;
                        startArrearsOwner.setText(changeOwner.getNickName());
                        // An owner with no map entry pre-fills 0. A double joined with "" gives
                        // text such as "0.0" or "150.5" before it goes through
                        // ArithUtil.subZeroAndDot.
                        double arrears = 0;
                        if (arrearsMap.containsKey(changeOwner.getId())) {
                            arrears = arrearsMap.get(changeOwner.getId());
                        }
                        startArrearsMoney.setText(ArithUtil.subZeroAndDot(arrears + ""));
                        dialog.dismiss();
                    }

                    @Override
                    public void searchChange(CustomListDialog dialog, String value) {
                        // Filters the full stallsOwners list on every change, not the last result,
                        // so deleting characters widens the match again. The match is
                        // case-sensitive, and an empty search keeps every owner because
                        // contains("") is true.
                        List<StallsOwner> tempOwners = new ArrayList<>();
                        for (int i = 0; i < stallsOwners.size(); i++) {
                            if (stallsOwners.get(i).getNickName().contains(value)) {
                                tempOwners.add(stallsOwners.get(i));
                            }
                        }
                        dialog.setAdapter(new ChoiceOwnerAdapter(StartArrearsAddActivity.this, tempOwners));
                    }
                });
                ownerListDialog.show();
                break;
        }
    }

    private void confirm() {
        String money = startArrearsMoney.getText().toString();
        // The owner is checked before the amount, so with both missing only the owner hint shows.
        if (changeOwner == null) {
            showToast(R.string.start_arrears_owner_hint);
            return;
        }
        if ((money == null) || (money.equals(""))) {
            showToast(R.string.start_arrears_money_hint);
            return;
        }
        Map<String, String> values = new HashMap<>();
        values.put("stallsCustomerId", stallsCustomerId + "");
        values.put("stallsOwnerId", changeOwner.getId() + "");
        // Parsing normalises the text before sending, e.g. "120" goes out as "120.0". Text that is
        // not a number shows the amount hint, and no request is made.
        try {
            values.put("startMoney", Double.parseDouble(money) + "");
        } catch (NumberFormatException e) {
            showToast(R.string.start_arrears_money_hint);
            return;
        }
        // The token and the "simple" role go with the request. The reply is handled in
        // taskSuccessful and a failure in taskFailed, and both close the loading dialog that
        // taskStart opens.
        HttpTask httpTask = new HttpTask(this);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.UPDATE_CUSTOMER_START_MONEY_URL, values);
    }

    // 异步返回
    @Override
    public void taskStart(int signature) {
        showLoadingDialog(R.string.submit_loading);
    }

    @Override
    public void taskSuccessful(String data, int signature) {
        hideLoadingDialog();
        // Expects a JSON object with an integer code. The data object is read only when the code
        // is 200.
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        // 201 goes to restartLogin and 211 shows a data error toast. Any other code leaves the
        // screen open with no message.
        if (code == 200) {
            JsonObject responseObject = jsonObject.get("data").getAsJsonObject();
            double startMoney = responseObject.get("startMoney").getAsDouble();
            double money = responseObject.get("money").getAsDouble();
            // 发送广播数据
            Intent intent = new Intent();
            // Two broadcasts go out. The first carries the server's startMoney and money values,
            // and the second only signals that the customer changed.
            intent.putExtra("startMoney", startMoney);
            intent.putExtra("money", money);
            intent.setAction(BroadcastUtil.STALLS_CUSTOMER_START_MONEY_UPDATE);
            sendBroadcast(intent);

            Intent intent1 = new Intent();
            intent1.setAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
            sendBroadcast(intent1);

            // Result code 1 makes StartArrearsItemActivity fetch the amounts again in
            // onActivityResult.
            setResult(1);
            finish();
        } else if (code == 201) {
            restartLogin();
        } else if (code == 211) {
            showToast(R.string.data_err);
        }
    }

    @Override
    public void taskFailed(int signature) {
        // Nothing is retried or cleared, so the chosen owner and amount stay and confirm can be
        // pressed again.
        hideLoadingDialog();
        showToast(R.string.net_err);
    }
}
