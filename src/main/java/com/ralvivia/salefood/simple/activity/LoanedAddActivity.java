/*
 * Records money lent out. On creation the screen loads the user's capital accounts into a spinner.
 * On confirm it checks the borrower name and amount, then posts them with the chosen account's id.
 * Both requests go through HttpTask with this activity as handler, tagged LOADING_ACCOUNT or
 * SUBMIT, and taskStart, taskSuccessful and taskFailed switch on that tag to pick the dialog text
 * and the reply parser. Only a successful account load fills capitalAccounts, and submit needs it
 * to turn the spinner position into an account, so a submit sent before that reply is rejected.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.AccountSpinnerAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 借出款添加
 */

public class LoanedAddActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    /**
     * These request tags go to HttpTask and come back as the what argument of each callback, so
     * one handler can tell the account load from the submit.
     */
    private static final int LOADING_ACCOUNT=0;//加载资金账户
    private static final int SUBMIT=1;//提交

    private View backBn;
    private EditText loaneder;
    private Spinner fundsAccount;
    private EditText loanedMoney;
    private EditText remarksText;
    private Button confirmBn;

    /**
     * This stays null until the account reply has code 200. The same list backs the spinner
     * adapter, so its order matches the spinner's items.
     */
    private List<CapitalAccount> capitalAccounts;//资金账户集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loaned_add);


        backBn= findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);

        TextView titleText= (TextView)findViewById(R.id.title_text);
        titleText.setText(R.string.loaned_title);

        loaneder= (EditText)findViewById(R.id.loaneder);
        fundsAccount= (Spinner)findViewById(R.id.funds_account);
        loanedMoney= (EditText)findViewById(R.id.loaned_money);
        remarksText= (EditText)findViewById(R.id.remarks);
        confirmBn= (Button)findViewById(R.id.submit_bn);

        confirmBn.setOnClickListener(this);

        //初始化数据
        initAccounts();


    }

    /**
     * 初始化资金账户
     */
    private void initAccounts(){
        // The token saved at login and the "simple" role go with the request, and the reply comes
        // back through taskSuccessful or taskFailed under LOADING_ACCOUNT.
        HttpTask httpTask=new HttpTask(this,LOADING_ACCOUNT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_STALLS_CAPITAL_ACCOUNT_URL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_bn:
                finish();
                break;
            case R.id.submit_bn:
                submit();
                break;
        }
    }

    /**
     * 提交
     */
    private void submit(){
        int position=fundsAccount.getSelectedItemPosition();
        // The list is null before the accounts load, and an empty spinner reports position -1.
        // Both cases end here with a data error instead of an index exception.
        if(capitalAccounts==null||position<0||position>=capitalAccounts.size()){
            showToast(R.string.data_err);
            return ;
        }
        CapitalAccount capitalAccount=capitalAccounts.get(position);
        String moneyString=loanedMoney.getText().toString();
        String remarks=remarksText.getText().toString();
        String loanedder=loaneder.getText().toString();

        // Empty or unparseable text leaves money at 0, which the amount check below rejects; for
        // example, "abc" becomes 0 and shows the amount error.
        double money=0;
        if(!moneyString.equals("")){
            try {
                money=Double.parseDouble(moneyString);
            } catch (NumberFormatException e) {
                money=0;
            }
        }

        // The name is checked before the amount, so when both are missing only the name error is
        // shown.
        if(loanedder.equals("")){
            showToast(R.string.borrow_name_err);
            return ;
        }

        if(money<=0){
            showToast(R.string.lend_money_err);
            return ;
        }

        Map<String,String> datas=new HashMap<>();
        datas.put("accountId",""+capitalAccount.getId());
        // The double is sent in Java's string form, so typing "12" posts "12.0".
        datas.put("money",""+money);
        datas.put("lendName",loanedder);
        // The lending time is the device's current time from TimeUtil, not a value the user
        // enters.
        datas.put("time",TimeUtil.getNowTime());
        datas.put("remarks",remarks);


        HttpTask httpTask=new HttpTask(this,SUBMIT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.LEND_MONEY_ADD_URL,datas);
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
        // Code 200 broadcasts LEND_MONEY_UPDATE and closes the screen. 201 restarts login, 211
        // shows a data error, and any other code leaves the form open with the dialog closed.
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
        // The dialog is closed before parsing, so it is dismissed whatever code comes back.
        hideLoadingDialog();
        JsonObject jsonRootBean=new JsonParser().parse(result).getAsJsonObject();
        int code=jsonRootBean.get("code").getAsInt();

        if(code==200){
            //查询成功
            Gson gson=new Gson();
            // The TypeToken keeps the List element type that a plain class literal would lose to
            // erasure, so Gson can map the "data" array onto CapitalAccount objects.
            capitalAccounts=gson.fromJson(jsonRootBean.get("data").getAsJsonArray(),new TypeToken<List<CapitalAccount>>(){}.getType());
            AccountSpinnerAdapter adapter=new AccountSpinnerAdapter(this,capitalAccounts);
            fundsAccount.setAdapter(adapter);
        }else if(code==201){
            //需要重新登录
            restartLogin();
        }
    }
}
