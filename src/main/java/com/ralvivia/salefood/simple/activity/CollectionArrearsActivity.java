/*
 * Shows a form for collecting a customer's old arrears. onCreate looks up the views and registers
 * this activity as their click listener, then init fills the customer and amount labels and loads
 * the funds-account spinner. onClick routes taps by view id: back and cancel close the screen, the
 * owner row opens a list dialog whose pick writes the owner label, and the two title-bar buttons
 * open the multi-customer collection and customer-arrears screens.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceOwnerAdapter;
import com.ralvivia.salefood.simple.adapter.MySpinnerAdapter;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧欠收款
 */
public class CollectionArrearsActivity extends BaseActivity implements View.OnClickListener {

    private View backBn;

    /**
     * Assigned once in onCreate; init and the owner dialog write their text later, so every one
     * must be found before init runs.
     */
    private TextView customer;
    private Spinner fundsAccount;
    private View ownerLayout;
    private TextView owner;
    private TextView dueToArrears;
    private TextView todayReduce;
    private EditText amountReceived;
    private EditText discountAmount;
    private Button confirmBn;
    private Button cancelBn;

    private Button rightBnOne;
    private Button rightBnTwo;

    /**
     * Lookups and listener registration happen before init because init writes into customer,
     * dueToArrears, todayReduce and fundsAccount, which stay null until findViewById fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_arrears);

        backBn = findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.collection_arrears_title);

        rightBnOne = (Button) findViewById(R.id.right_bn_one);
        rightBnOne.setText(R.string.many_collection);
        rightBnOne.setOnClickListener(this);
        rightBnTwo = (Button) findViewById(R.id.right_bn_two);
        rightBnTwo.setText(R.string.customer_arrears_title);
        rightBnTwo.setOnClickListener(this);

        customer = (TextView) findViewById(R.id.customer);
        fundsAccount = (Spinner) findViewById(R.id.funds_account);
        ownerLayout = findViewById(R.id.owner_layout);
        ownerLayout.setOnClickListener(this);
        owner = (TextView) findViewById(R.id.owner);
        // The owner label shows the hint text until an item is picked in the owner dialog.
        owner.setText(R.string.owner_hint);
        dueToArrears = (TextView) findViewById(R.id.due_to_arrears);
        todayReduce = (TextView) findViewById(R.id.today_reduce);
        amountReceived = (EditText) findViewById(R.id.amount_received);
        discountAmount = (EditText) findViewById(R.id.discount_amount);
        confirmBn = (Button) findViewById(R.id.confirm_bn);
        confirmBn.setOnClickListener(this);
        cancelBn = (Button) findViewById(R.id.cancel_bn);
        cancelBn.setOnClickListener(this);

        init();
    }


    /**
     * 初始化
     */
    private void init() {
        customer.setText("示例商户");
        // The setting_yuan resource is used as a format pattern, and String.format puts the amount
        // string into it: "5430" for the arrears due and "50" for today's reduction.
        dueToArrears.setText(String.format(getResources().getString(R.string.setting_yuan), "5430"));
        todayReduce.setText(String.format(getResources().getString(R.string.setting_yuan), "50"));

        // Spinner positions follow insertion order: position 0 is the boss account and position 1
        // is the stalls account.
        List<CharSequence> fundsAccountList = new ArrayList<>();
        fundsAccountList.add(this.getText(R.string.account_ascription_boss));
        fundsAccountList.add(this.getText(R.string.account_ascription_stalls));
        MySpinnerAdapter fundsAccountAdapter = new MySpinnerAdapter(CollectionArrearsActivity.this, fundsAccountList);
        fundsAccount.setAdapter(fundsAccountAdapter);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so any view given this listener without a matching case falls
        // through to default and nothing happens.
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.cancel_bn:
                finish();
                break;
            case R.id.owner_layout://店主
                // A new dialog and adapter are built on every tap of the owner row, so nothing
                // carries over between openings.
                CustomListDialog dialog = new CustomListDialog(this);
                dialog.setRightHide();
                dialog.searchHint(R.string.search_owner);
                // The list holds three default-constructed StallsOwner objects.
                List<StallsOwner> objs = new ArrayList<>();
                objs.add(new StallsOwner());
                objs.add(new StallsOwner());
                objs.add(new StallsOwner());
                dialog.setAdapter(new ChoiceOwnerAdapter(this, objs));
                dialog.setDialogListener(new CustomListDialog.DialogListener() {
                    // Left empty, so typing in the dialog's search box does not change the list.
                    @Override
                    public void searchChange(CustomListDialog dialog, String searchString) {
                    }

                    @Override
                    public void onItemClick(CustomListDialog dialog, Object item) {
                        owner.setText("样例货主");
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CustomListDialog dialog) {

                    }
                });
                dialog.show();

                break;
            case R.id.right_bn_one://多客收款
                // An explicit intent with no extras, so the target screen gets no data from this
                // one.
                Intent intent = new Intent();
                intent.setClass(this, ManyArrearsCollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.right_bn_two://客户欠款
                Intent intent2 = new Intent();
                intent2.setClass(this, PrintCustomerArrearsActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }


}
