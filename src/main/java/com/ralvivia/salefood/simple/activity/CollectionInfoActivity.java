/*
 * Shows one recorded customer payment and lets the user delete or print it. onCreate reads a
 * CustomerPayment from the intent extra "customerPaymentBase" and fills the labels from it. Delete
 * asks for confirmation, then sends the payment id through an HttpTask tagged REMOVE. The task
 * calls back taskStart, taskSuccessful or taskFailed with that tag, and each switch routes on it.
 * After the server confirms, two arrears-update broadcasts go out and the screen closes. Print
 * copies fields from the same payment into a PaymentPrint and passes it to
 * Request.printCollectionDocumnet.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.CollectionDocument;
import com.ralvivia.salefood.simple.model.CustomerPayment;
import com.ralvivia.salefood.simple.model.PaymentPrint;
import com.ralvivia.salefood.simple.model.StallsCustomer;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.Request;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 收款单据信息
 */
public class CollectionInfoActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
    /**
     * Request-type tags: each is given to the HttpTask constructor and handed back to the
     * callbacks, which use it to tell requests apart.
     */
    private static final int INIT_INFO = 0;
    private static final int REMOVE = 1;

    /**
     * Set once in onCreate; the labels, the delete request and the print job all read from this
     * one object.
     */
    private CustomerPayment customerPaymentBase;//收款明细

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_info);
        findViewById(R.id.back_bn).setOnClickListener(this);//返回
        TextView titleText = (TextView) findViewById(R.id.title_text);//标题
        titleText.setText(R.string.collection_info_title);
        TextView secondTitleText = (TextView) findViewById(R.id.second_title_text);//二级标题

        // The starting intent must carry a CustomerPayment under this key. Without it the extra is
        // null and the getTime call on the next line throws.
        customerPaymentBase = (CustomerPayment) getIntent().getSerializableExtra("customerPaymentBase");
        secondTitleText.setText(customerPaymentBase.getTime());

        Button rightBnOne = (Button) findViewById(R.id.right_bn_one);//删除单据
        rightBnOne.setText(R.string.delete_noline);

        rightBnOne.setOnClickListener(this);
        Button rightBnTwo = (Button) findViewById(R.id.right_bn_two);//整单打印
        rightBnTwo.setText(R.string.wholesale_print_bn);

        rightBnTwo.setOnClickListener(this);

        TextView documentNumber = (TextView) findViewById(R.id.document_number);//单据编号
        TextView customer = (TextView) findViewById(R.id.customer);//客户
        TextView owner = (TextView) findViewById(R.id.owner);//店主
        TextView collectionAccount = (TextView) findViewById(R.id.collection_account);//收款账户
        TextView discountMountMoney = (TextView) findViewById(R.id.discount_mount_money);//优惠金额
        TextView amountReceivedMoney = (TextView) findViewById(R.id.amount_received_money);//实收金额

        // The document number is appended to a prefix string from resources by plain
        // concatenation.
        documentNumber.setText(this.getText(R.string.customer_payment_document_number_head) + customerPaymentBase.getDocumentNumber());
        customer.setText(customerPaymentBase.getStallsCustomerName());
        owner.setText(customerPaymentBase.getStallsOwnerName());
        collectionAccount.setText(customerPaymentBase.getCapitalAccountName());
        // Discount and money are turned into strings with "" + before ArithUtil.subZeroAndDot
        // formats them for display.
        discountMountMoney.setText(ArithUtil.subZeroAndDot("" + customerPaymentBase.getDiscount()));
        amountReceivedMoney.setText(ArithUtil.subZeroAndDot("" + customerPaymentBase.getMoney()));
        init();
    }

    /**
     * 初始化
     */
    private void init() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn://返回
                finish();
                break;
            case R.id.right_bn_one://删除
                // Deletion goes through a confirmation dialog, and the server request is only sent
                // from its confirm callback.
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(R.string.prompt);
                builder.setMessage(R.string.collection_item_delete_prompt);
                builder.setPositiveButton(R.string.confirm);
                builder.setNegativeButton(R.string.cancel);
                builder.setButtonClickListener(new CustomDialog.OnListener() {
                    @Override
                    public void confirm(CustomDialog dialog) {
                        Map<String, String> params = new HashMap<>();
                        // The payment id is sent as its decimal string form.
                        params.put("customerPaymentId", customerPaymentBase.getId() + "");

                        // Tagging the task REMOVE makes taskSuccessful route the reply to
                        // removeSuccess.
                        HttpTask task = new HttpTask(CollectionInfoActivity.this, REMOVE);
                        task.setTaskHandler(CollectionInfoActivity.this);
                        task.setClientToken(UserUtil.getToken(CollectionInfoActivity.this));
                        task.setClientRole("simple");
                        task.execute(UrlUtil.CUSTOMER_PAYMENT_REMOVE_URL, params);

                        // The confirmation dialog closes right after the task starts. The result
                        // arrives later through taskSuccessful or taskFailed.
                        dialog.dismiss();
                    }

                    @Override
                    public void cancel(CustomDialog dialog) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();

                break;
            case R.id.right_bn_two://打印
                // The print job gets a StallsCustomer carrying only the name and money, plus a
                // PaymentPrint with the time, payment amount and discount.
                StallsCustomer customer = new StallsCustomer();
                customer.setNickName(customerPaymentBase.getStallsCustomerName());
                customer.setMoney(customerPaymentBase.getStallsCustomerMoney());

                PaymentPrint paymentPrint = new PaymentPrint();
                paymentPrint.setCustomer(customer);
                paymentPrint.setTime(customerPaymentBase.getTime());
                paymentPrint.setPaymentMoney(customerPaymentBase.getMoney());
                paymentPrint.setDiscountMoney(customerPaymentBase.getDiscount());

                CollectionDocument linePrint = new CollectionDocument(this, paymentPrint);
                // An InterruptedException is only printed, so the tap then ends with no message to
                // the user.
                try {
                    Request.printCollectionDocumnet(this, linePrint);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Submit and load requests show different loading messages.
     */
    @Override
    public void taskStart(int type) {
        switch (type) {
            case INIT_INFO:
                showLoadingDialog(R.string.loading);
                break;
            case REMOVE:
                showLoadingDialog(R.string.submit_loading);
                break;
            default:
                break;
        }
    }

    /**
     * Each branch hides the loading dialog before parsing, so it closes even if parsing later
     * throws.
     */
    @Override
    public void taskSuccessful(String data, int type) {
        switch (type) {
            case INIT_INFO:
                hideLoadingDialog();
                initInfoSuccess(data);
                break;
            case REMOVE:
                hideLoadingDialog();
                removeSuccess(data);
                break;
            default:
                break;
        }
    }

    /**
     * Both request types hide the loading dialog and show the same network-error toast.
     */
    @Override
    public void taskFailed(int type) {
        switch (type) {
            case INIT_INFO:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case REMOVE:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            default:
                break;
        }
    }

    /**
     * Expects a JSON object with an integer "code". Code 200 changes nothing on screen, 201 calls
     * restartLogin, and any other code is ignored.
     */
    private void initInfoSuccess(String data) {
        JsonObject obj = new JsonParser().parse(data).getAsJsonObject();
        int code = obj.get("code").getAsInt();
        if (code == 200) {

        } else if (code == 201) {
            restartLogin();
        }

    }

    /**
     * On code 200, both NOW_ARREARS_UPDATE and OLD_ARREARS_UPDATE are broadcast before finish so
     * listening screens can refresh. Code 201 calls restartLogin. Any other code leaves the screen
     * open with no message.
     */
    private void removeSuccess(String data) {
        JsonObject obj = new JsonParser().parse(data).getAsJsonObject();
        int code = obj.get("code").getAsInt();
        if (code == 200) {
            Intent allUpdateIntent = new Intent(BroadcastUtil.NOW_ARREARS_UPDATE);
            sendBroadcast(allUpdateIntent);
            Intent waterUpdateIntent = new Intent(BroadcastUtil.OLD_ARREARS_UPDATE);
            sendBroadcast(waterUpdateIntent);

            finish();
        } else if (code == 201) {
            restartLogin();
        }
    }
}
