/*
 * Adds a stall customer. confirm() checks the name, the optional phone and the optional sequence
 * number, then posts them with the user's token through HttpTask, and the reply reaches
 * submitSuccessful through taskSuccessful. On code 200 it broadcasts STALLS_CUSTOMER_UPDATE and
 * finishes. Other codes show a specific message or force a new login.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.PhoneNumUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加客户
 */

public class CustomerAddActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler{
    //提交客户
    private final static int SUBMIT_CUSTOMER = -1;
    //客户备注或简称
    private EditText remarksName;
    //客户电话
    private EditText phoneNum;
    //排序号
    private EditText sequenceEdit;

//----------------------------------------------------------------------------------------------
//Override method
//----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_add);
        findViewById(R.id.back_bn).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.customer_add_title);
        remarksName = (EditText) findViewById(R.id.remarks_name);
        phoneNum = (EditText) findViewById(R.id.phone_num);
        sequenceEdit = (EditText) findViewById(R.id.sequence);
        findViewById(R.id.confirm_bn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.confirm_bn:
                confirm();
                break;
        }
    }

    /**
     * 确定提交
     */
    private void confirm() {
        // The name is required. The phone may be blank, but if given it must pass
        // PhoneNumUtil.judgePhoneNums before anything is sent.
        String phoneNumber = phoneNum.getText().toString();
        String remarks = remarksName.getText().toString();
        String backstageMark = sequenceEdit.getText().toString();
        if(remarks == null || remarks.equals("")){
            showToast(R.string.remarks_null);
            return;
        }
        if (phoneNumber != null && !phoneNumber.equals("")) {
            if (!PhoneNumUtil.judgePhoneNums(phoneNumber)) {
                showToast(R.string.phone_err);
                return;
            }
        }
        // A blank sequence number defaults to 100000; input too long for an int shows an error
        // and nothing is sent.
        int sequence;
        if(backstageMark == null || backstageMark.equals("")){
            sequence = 100000;
        }else {
            try {
                sequence = Integer.parseInt(backstageMark);
            } catch (NumberFormatException e) {
                showToast(R.string.data_err);
                return;
            }
        }
        Map<String,String> params = new HashMap<>();
        params.put("name",remarks);
        // The phone is sent even when blank, as an empty string. serialNum is the parsed number,
        // so input such as 007 is sent as 7.
        params.put("phone",phoneNumber);
        params.put("serialNum",sequence + "");
        HttpTask httpTask = new HttpTask(this,SUBMIT_CUSTOMER);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.STALLS_CUSTOMER_ADD_URL, params);
    }

//----------------------------------------------------------------------------------------------
//HttpTaskHandler
//----------------------------------------------------------------------------------------------

    @Override
    public void taskStart(int flag) {
        // The submit dialog shown here is hidden in submitSuccessful on any reply, or in
        // taskFailed.
        switch (flag) {
            case SUBMIT_CUSTOMER:
                showLoadingDialog(R.string.submit_loading);
                break;
        }
    }

    @Override
    public void taskSuccessful(String response, int flag) {
        switch (flag) {
            case SUBMIT_CUSTOMER:
                submitSuccessful(response);
                break;
        }
    }

    @Override
    public void taskFailed(int flag) {
        // Any failure, whatever its flag, closes the dialog and shows a network error. The form
        // stays open with its input for another try.
        hideLoadingDialog();
        showToast(R.string.net_err);
    }

//数据显示------------------------------------------------------------------------------------------

    private void submitSuccessful(String response){
        // Code 200 broadcasts STALLS_CUSTOMER_UPDATE and closes the screen, and 202 means the name
        // is taken. Codes 203 and 204 put the data string into the "sequence exists" or "phone
        // exists" message, and 201 forces a new login. Any other code only closes the dialog.
        hideLoadingDialog();
        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.STALLS_CUSTOMER_UPDATE);
            sendBroadcast(intent);
            finish();
        } else if (code == 202) {
            showToast(R.string.customer_nickname_exist);
        } else if (code == 203){
            String str = jsonObject.get("data").getAsString();
            showToast(String.format(getText(R.string.customer_sequence_exist_promt).toString(),str));
        } else if(code == 204){
            String str = jsonObject.get("data").getAsString();
            showToast(String.format(getText(R.string.customer_phone_exist_promt).toString(),str));
        } else if (code == 201) {
            restartLogin();
        }
    }

}
