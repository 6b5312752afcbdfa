/*
 * Records a repayment against one existing loan. The loan id, borrower name and outstanding amount
 * arrive as Intent extras and are shown on screen, while capital accounts load into a spinner.
 * Submit posts the chosen account, the amount, the loan id and the current time. A TextWatcher on
 * the amount field recomputes the remaining balance on each keystroke from noRepayment, which is
 * set once in onCreate and not changed afterwards. Both requests run through HttpTask with this
 * activity as handler, and the callbacks switch on the LOADING_ACCOUNT or SUBMIT tag.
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
 * 借出款还款
 */

public class LoanedRepaymentActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler {
    private static final int LOADING_ACCOUNT=0;//加载资金账户
    private static final int SUBMIT=1;//提交


    /**
     * This is read from the "lendId" extra, with -1 when the extra is absent, and sent unchanged
     * as the target of the repayment.
     */
    private long lendId;//借出款id
    /**
     * This is the outstanding amount from the "noRepayment" extra, 0 when absent. It feeds both
     * labels, the live remainder and the upper bound in submit, so with 0 every positive payment
     * fails that bound.
     */
    private double noRepayment;//未还款的钱
    private String lendName;//借款人

    private TextView loaneder;//借款人
    private TextView debtMoney;//欠款金额
    private EditText paymentMoney;//还款金额
    private TextView nonPaymentMoney;//未还款金额
    private Spinner paymentAccount;//付款账户
    private Button confirmBn;//确定
    private Button cancelBn;//取消

    private List<CapitalAccount> capitalAccounts;//资金账户集合


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loaned_repayment);


        //获取相关数据,借出款id，还款人，未还款的钱
        lendId=getIntent().getLongExtra("lendId",-1);
        lendName=getIntent().getStringExtra("lendName");
        noRepayment=getIntent().getDoubleExtra("noRepayment",0);


        //初始化控件
        findViewById(R.id.back_bn).setOnClickListener(this);
        TextView titleText= (TextView)findViewById(R.id.title_text);
        titleText.setText(R.string.repayment);

        loaneder=(TextView)findViewById(R.id.loaneder);
        debtMoney=(TextView)findViewById(R.id.debt_money);
        paymentMoney=(EditText)findViewById(R.id.payment_money);
        nonPaymentMoney=(TextView)findViewById(R.id.non_payment_money);
        paymentAccount= (Spinner)findViewById(R.id.payment_account);
        confirmBn= (Button)findViewById(R.id.confirm_bn);
        cancelBn= (Button)findViewById(R.id.cancel_bn);

        confirmBn.setOnClickListener(this);
        cancelBn.setOnClickListener(this);

        loaneder.setText(lendName);
        // Both labels start at the full debt because nothing has been typed yet, so the remainder
        // equals what is owed.
        debtMoney.setText(String.format(getResources().getString(R.string.setting_yuan), ArithUtil.subZeroAndDot(""+noRepayment)));
        nonPaymentMoney.setText(String.format(getResources().getString(R.string.setting_yuan),ArithUtil.subZeroAndDot(""+noRepayment)));

        paymentMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // This parses the same way as submit: empty or invalid text counts as 0, so
                // clearing the field brings the remainder label back to the full debt.
                double money=0;
                if(!charSequence.toString().equals("")){
                    try {
                        money=Double.parseDouble(charSequence.toString());
                    } catch (NumberFormatException e) {
                        money=0;
                    }
                }

                // The remainder is noRepayment minus the typed amount, computed with ArithUtil.sub
                // (last argument 2) and passed through subZeroAndDot for display. For example,
                // owing 100 and typing 30.5 gives a difference of 69.5. Amounts above the debt are
                // not blocked here, only in submit.
                nonPaymentMoney.setText(String.format(getResources().getString(R.string.setting_yuan),ArithUtil.subZeroAndDot(""+ArithUtil.sub(Double.valueOf(noRepayment),Double.valueOf(money),2))));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //初始化账户
        initAccounts();
    }

    /**
     * 初始化账户
     */
    private void initAccounts(){
        // This uses FIND_CAPITAL_ACCOUNT_URL, a different endpoint from the add screen's account
        // list. The token saved at login and the "simple" role go with the request.
        HttpTask httpTask=new HttpTask(this,LOADING_ACCOUNT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_CAPITAL_ACCOUNT_URL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_bn:
            // Back and cancel both fall through to finish, so the screen closes without sending
            // anything.
            case R.id.cancel_bn://取消
                finish();
                break;
            case R.id.confirm_bn://提交
                submit();
                break;
        }
    }

    /**
     * 提交
     */
    private void submit(){
        int position=paymentAccount.getSelectedItemPosition();
        // Submit is rejected when the accounts have not loaded (list still null) or the spinner
        // has no selection (position -1), either of which would otherwise make get throw.
        if(capitalAccounts==null||position<0||position>=capitalAccounts.size()){
            showToast(R.string.data_err);
            return ;
        }
        CapitalAccount capitalAccount=capitalAccounts.get(position);//付款账户

        String paymentString=paymentMoney.getText().toString();
        // Empty or unparseable input stays 0 and is caught by the positive-amount check below.
        double payment=0;//支付的金额

        if(!paymentString.equals("")){
            try {
                payment=Double.parseDouble(paymentString);
            } catch (NumberFormatException e) {
                payment=0;
            }
        }

        if(payment<=0){
            //支付金额必须大于0
            showToast(R.string.lend_repayment_err);
            return ;
        }

        // With 80 owed, a payment of 80 passes and 80.01 is refused, so paying exactly the rest is
        // allowed.
        if(payment>noRepayment){
            //支付金额不能大于未还款金额
            showToast(R.string.lend_repayment_errs);
            return ;
        }

        // Unlike the add screen, no name or remarks are sent; the loan is identified only by
        // lendId, and an amount typed as "50" goes out as "50.0".
        Map<String,String> datas=new HashMap<>();
        datas.put("accountId",""+capitalAccount.getId());
        datas.put("money",""+payment);
        datas.put("lendId",""+lendId);
        datas.put("time", TimeUtil.getNowTime());

        HttpTask httpTask=new HttpTask(this,SUBMIT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.LEND_REPAYMENT_ADD_URL,datas);
    }

    @Override
    public void taskStart(int what) {
        switch (what){
            case LOADING_ACCOUNT:
                showLoadingDialog(R.string.loading);
                break;
            case SUBMIT:
                showLoadingDialog(R.string.submit_loading);
                break;
        }
    }

    @Override
    public void taskSuccessful(String result, int what) {
        switch (what){
            case LOADING_ACCOUNT:
                initAccountSuccess(result);
                break;
            case SUBMIT:
                submitSuccess(result);
                break;
        }
    }

    @Override
    public void taskFailed(int what) {
        switch (what){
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
     * 提交成功
     * @param result
     */
    private void submitSuccess(String result){
        hideLoadingDialog();
        // Replies are handled as on the add screen: 200 broadcasts LEND_MONEY_UPDATE and closes,
        // 201 restarts login, 211 shows a data error, and other codes leave the form as it is.
        JsonObject jsonRootBean=new JsonParser().parse(result).getAsJsonObject();
        int code=jsonRootBean.get("code").getAsInt();

        if(code==200){
            Intent intent=new Intent();
            intent.setAction(BroadcastUtil.LEND_MONEY_UPDATE);
            sendBroadcast(intent);
            this.finish();
        }else if(code==201){
            restartLogin();
        }else if(code==211){
            showToast(R.string.data_err);
        }
    }

    /**
     * 加载账户成功
     * @param result
     */
    private void initAccountSuccess(String result){
        hideLoadingDialog();
        JsonObject jsonRootBean=new JsonParser().parse(result).getAsJsonObject();
        int code=jsonRootBean.get("code").getAsInt();

        if(code==200){
            //查询成功
            Gson gson=new Gson();
            // The TypeToken keeps the List<CapitalAccount> element type for Gson. Submit indexes
            // this same list by spinner position, so adapter order and list order stay the same.
            capitalAccounts=gson.fromJson(jsonRootBean.get("data").getAsJsonArray(),new TypeToken<List<CapitalAccount>>(){}.getType());
            AccountSpinnerAdapter adapter=new AccountSpinnerAdapter(this,capitalAccounts);
            paymentAccount.setAdapter(adapter);
        }else if(code==201){
            //需要重新登录
            restartLogin();
        }
    }
}
