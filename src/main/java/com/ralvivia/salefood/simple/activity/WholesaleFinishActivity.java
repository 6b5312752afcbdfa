/*
 * Loads one wholesale train's money summary, shows its settlement, lets the user enter a rebate
 * and an agent cost, and submits the train as finished. onCreate reads the train id, owner name
 * and train number from the Intent and starts a LOADING HttpTask. The taskStart, taskSuccessful
 * and taskFailed callbacks route on the task id, LOADING or SUBMIT. The loaded Train and the
 * summed totalExpend are shared state; onTextChanged and subimit both return early until train is
 * set. Submitting shows a confirmation dialog and then a SUBMIT task; on success the screen sets
 * result 1, finishes and sends two broadcasts.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.OwnerExpend;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: WholesaleFinishActivity
 * @Description: 批发完成页面
 */
public class WholesaleFinishActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler, TextWatcher {
    //加载
    private static final int LOADING = 0;
    //提交
    private static final int SUBMIT = 1;
    //车id
    private long trainId;
    //车次
    private String trainNum;
    //车主姓名
    private String stallsOwnerName;
    //销售金额
    private TextView sellMoneyText;
    //加工金额
    private TextView processMoneyText;
    //返点费layout
    private View rebateLayout;
    //代收费layout
    private View agentCostLayout;
    //自营采购
    private View purchaseLayout;
    //自营加工
    private View processLayout;
    //货主总金额文字
    private TextView totalMoneyLable;
    //货主实结文字
    private TextView shouldPaymentLable;
    //返点费
    private EditText rebateEdit;
    //代收费
    private EditText agentCostEdit;
    //货主名字
    private TextView ownerNameText;
    //车次
    private TextView trainNumText;
    //回菜金额
    private TextView backVegetablesMoneyText;
    //货主费用layout
    private LinearLayout ownerExpendLayout;
    //货主费用合计
    private double totalExpend;
    //货主总金额
    private TextView ownerTotalMoneyText;
    //货主实结
    private TextView ownerShouldPaymentText;
    //批发车
    private Train train;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_finish);

        TextView titleText = (TextView) this.findViewById(R.id.title_text);
        titleText.setText(R.string.wholesale_finish);

        // If the extra is missing, trainId is -1 and the load request sends "-1".
        trainId = this.getIntent().getLongExtra("trainId", -1);
        stallsOwnerName = this.getIntent().getStringExtra("stallsOwnerName");
        trainNum = this.getIntent().getStringExtra("trainNum");

        findViewById(R.id.back_bn).setOnClickListener(this);
        ((Button) findViewById(R.id.submit_bn)).setOnClickListener(this);

        sellMoneyText = (TextView) findViewById(R.id.sell_money);
        processMoneyText = (TextView) findViewById(R.id.process_money);
        rebateLayout = findViewById(R.id.rebate_layout);
        agentCostLayout = findViewById(R.id.agent_cost_layout);
        purchaseLayout = findViewById(R.id.purchase_layout);
        processLayout = findViewById(R.id.process_layout);
        totalMoneyLable = (TextView) findViewById(R.id.total_money_lable);
        shouldPaymentLable = (TextView) findViewById(R.id.should_payment_lable);
        ownerNameText = (TextView) findViewById(R.id.owner_name);
        trainNumText = (TextView) findViewById(R.id.train_num);
        ownerNameText.setText(stallsOwnerName);
        trainNumText.setText(trainNum);
        backVegetablesMoneyText = (TextView) findViewById(R.id.back_vegetables_money);
        ownerTotalMoneyText = (TextView) findViewById(R.id.owner_total_money);
        ownerShouldPaymentText = (TextView) findViewById(R.id.owner_should_payment);
        rebateEdit = (EditText) findViewById(R.id.rebate);
        agentCostEdit = (EditText) findViewById(R.id.agent_cost);
        ownerExpendLayout = (LinearLayout) findViewById(R.id.owner_expend_layout);

        // Both fields share this one watcher, and onTextChanged rereads both fields whichever one
        // changed.
        rebateEdit.addTextChangedListener(this);
        agentCostEdit.addTextChangedListener(this);

        // The load sends only trainId as a string, along with the user's token and the role
        // "simple".
        String url = UrlUtil.FIND_TRAIN_OWNER_TOTAL_MONEY_INFO_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("trainId", trainId + "");
        HttpTask task = new HttpTask(this, LOADING);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(url, map);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back_bn:
                this.finish();
                break;
            case R.id.submit_bn:
                subimit();
                break;
        }
    }

    /**
     * 提交
     */
    private void subimit(){
        // 数据未加载成功时无法提交
        if (train == null) {
            return;
        }
        String agentCostStr = agentCostEdit.getText().toString();
        String rebateStr = rebateEdit.getText().toString();
        // Same parsing as in onTextChanged: an empty field or a lone "." becomes 0, and anything
        // else must parse as a double.
        double agentCost = !agentCostStr.equals("")&&!agentCostStr.equals(".")?Double.parseDouble(agentCostStr):0;
        double rebate = !rebateStr.equals("")&&!rebateStr.equals(".")?Double.parseDouble(rebateStr):0;
        // The parsed values go into train before the dialog opens, so confirm reads them from
        // there. They are overwritten on every tap, even if the user then cancels.
        train.setRebate(rebate);
        train.setAgentCost(agentCost);
        // Both branches send the same request; they differ only in which alert string the dialog
        // shows.
        if (train.getSelfSupport()==0){
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.prompt);
            //提示说明
            String alert = String.format(this.getText(R.string.wholesale_finish_alert).toString(), ArithUtil.subZeroAndDot(train.getRebate()+""), ArithUtil.subZeroAndDot(train.getAgentCost()+""));
            builder.setMessage(alert);
            builder.setNegativeButton(R.string.cancel);
            builder.setPositiveButton(R.string.confirm);
            builder.setButtonClickListener(new CustomDialog.OnListener() {

                @Override
                public void confirm(CustomDialog dialog) {
                    // Values are sent as strings built by concatenation, so a rebate of 5 goes out
                    // as "5.0".
                    String url = UrlUtil.TRAIN_FINISH_URL;
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("rebate", train.getRebate()+"");
                    map.put("agentCost", train.getAgentCost()+"");
                    map.put("trainId", train.getId()+"");
                    HttpTask task = new HttpTask(WholesaleFinishActivity.this, SUBMIT);
                    task.setTaskHandler(WholesaleFinishActivity.this);
                    task.setClientToken(UserUtil.getToken(WholesaleFinishActivity.this));
                    task.setClientRole("simple");
                    task.execute(url, map);
                    // The dialog closes right after the task starts; the task's own loading dialog
                    // comes from taskStart.
                    dialog.dismiss();
                }

                @Override
                public void cancel(CustomDialog dialog) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.prompt);
            //提示说明
            String alert = String.format(this.getText(R.string.wholesale_self_finish_alert).toString(), ArithUtil.subZeroAndDot(train.getRebate()+""), ArithUtil.subZeroAndDot(train.getAgentCost()+""));
            builder.setMessage(alert);
            builder.setNegativeButton(R.string.cancel);
            builder.setPositiveButton(R.string.confirm);
            builder.setButtonClickListener(new CustomDialog.OnListener() {

                @Override
                public void confirm(CustomDialog dialog) {
                    String url = UrlUtil.TRAIN_FINISH_URL;
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("rebate", train.getRebate()+"");
                    map.put("agentCost", train.getAgentCost()+"");
                    map.put("trainId", train.getId()+"");
                    HttpTask task = new HttpTask(WholesaleFinishActivity.this, SUBMIT);
                    task.setTaskHandler(WholesaleFinishActivity.this);
                    task.setClientToken(UserUtil.getToken(WholesaleFinishActivity.this));
                    task.setClientRole("simple");
                    task.execute(url, map);
                    dialog.dismiss();
                }

                @Override
                public void cancel(CustomDialog dialog) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void taskStart(int id) {
        // Each task id gets its own loading message; the success and failure handlers hide it.
        switch (id) {
            case LOADING:
                showLoadingDialog(R.string.loading);
                break;
            case SUBMIT:
                showLoadingDialog(R.string.submit_loading);
                break;
        }
    }

    @Override
    public void taskSuccessful(String result, int id) {
        switch (id) {
            case LOADING:
                initLoadingSuccessful(result);
                break;
            case SUBMIT:
                initSubmitSuccessful(result);
                break;
        }
    }

    /**
     * 加载成功
     * @param result
     */
    private void initLoadingSuccessful(String result){
        // The loading dialog is hidden before parsing, so it is gone whichever code comes back.
        hideLoadingDialog();
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObeject = jsonParser.parse(result).getAsJsonObject();
        int code = jsonObeject.get("code").getAsInt();
        // Code 200 fills the screen and 201 sends the user to log in again; any other code leaves
        // the screen as it was.
        if (code == 200) {
            JsonObject dataJsonObject = jsonObeject.get("data").getAsJsonObject();
            Gson gson = new Gson();
            train = gson.fromJson(dataJsonObject, Train.class);
            // selfSupport 0 shows the rebate and agent cost inputs and hides the purchase and
            // process rows. Any other value does the reverse and switches the two labels to their
            // self-operated wording.
            if (train.getSelfSupport() == 0){
                rebateLayout.setVisibility(View.VISIBLE);
                agentCostLayout.setVisibility(View.VISIBLE);
                purchaseLayout.setVisibility(View.GONE);
                processLayout.setVisibility(View.GONE);
                totalMoneyLable.setText(R.string.owner_total_money);
                shouldPaymentLable.setText(R.string.owner_should_payment);
            } else {
                rebateLayout.setVisibility(View.GONE);
                agentCostLayout.setVisibility(View.GONE);
                purchaseLayout.setVisibility(View.VISIBLE);
                processLayout.setVisibility(View.VISIBLE);
                totalMoneyLable.setText(R.string.self_total_money);
                shouldPaymentLable.setText(R.string.self_should_payment);
            }
            ownerTotalMoneyText.setText(ArithUtil.subZeroAndDot(train.getTotalAmount()+""));
            backVegetablesMoneyText.setText(ArithUtil.subZeroAndDot(train.getBackMoney()+""));
            sellMoneyText.setText(ArithUtil.subZeroAndDot(train.getSelfMoney()+""));
            processMoneyText.setText(ArithUtil.subZeroAndDot(train.getProcessMoney()+""));

            List<OwnerExpend> ownerExpends = train.getOwnerExpends();
            LayoutInflater inflater = getLayoutInflater();
            // Old rows are removed and the total reset first, so a repeated load neither
            // duplicates rows nor counts expenses twice.
            ownerExpendLayout.removeAllViews();
            totalExpend = 0;
            for (int i = 0; i < ownerExpends.size(); i++) {
                // Each expense gets its own inflated row showing its type name and money, and its
                // money is added to totalExpend.
                View itemView = inflater.inflate(R.layout.owner_expends_item, null);
                TextView labelText = (TextView) itemView.findViewById(R.id.label);
                TextView moneyText = (TextView) itemView.findViewById(R.id.money);
                labelText.setText(ownerExpends.get(i).getTypeName());
                moneyText.setText(ArithUtil.subZeroAndDot(ownerExpends.get(i).getMoney()+""));
                totalExpend = ArithUtil.add(totalExpend, ownerExpends.get(i).getMoney(), 2);
                ownerExpendLayout.addView(itemView);
            }
            double totalMoney;
            double shouldPayment;
            // shouldPayment = totalAmount − (selfMoney + totalExpend + backMoney + processMoney).
            // For example, 1000 − (200 + 50 + 30 + 20) = 700. The rebate and agent cost are left
            // out here; they only enter through onTextChanged.
            totalMoney = ArithUtil.add(train.getSelfMoney(), totalExpend, 2);
            totalMoney = ArithUtil.add(train.getBackMoney(), totalMoney, 2);
            totalMoney = ArithUtil.add(train.getProcessMoney(), totalMoney, 2);
            shouldPayment = ArithUtil.sub(train.getTotalAmount(), totalMoney, 0);
            ownerShouldPaymentText.setText(ArithUtil.subZeroAndDot(shouldPayment+""));
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * 提交成功
     * @param result
     */
    private void initSubmitSuccessful(String result){
        hideLoadingDialog();
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObeject = jsonParser.parse(result).getAsJsonObject();
        int code = jsonObeject.get("code").getAsInt();
        if (code == 200) {
            // Result 1 tells the caller the train was finished. The broadcasts still go out
            // because finish() does not end this method.
            setResult(1);
            this.finish();
            Intent soldIntent = new Intent();
            soldIntent.setAction(BroadcastUtil.SELL_TRAIN_UPDATE);
            this.sendBroadcast(soldIntent);//通知车辆列表更新
            Intent finshIntent = new Intent();
            finshIntent.setAction(BroadcastUtil.FINSH_TRAIN_UPDATE);
            this.sendBroadcast(finshIntent);//通知完成车辆
        } else if (code == 202){
            showToast(R.string.not_sell_train);
        } else if (code == 203){
            showToast(R.string.is_have_save_wholesale);
        } else if (code == 204){
            showToast(R.string.is_have_reserve_wholesale);
        } else if (code == 201) {
            restartLogin();
        }
    }

    @Override
    public void taskFailed(int id) {
        // Both tasks fail the same way: the loading dialog is hidden and a network error message
        // is shown.
        switch (id) {
            case LOADING:
                hideLoadingDialog();
                showToast(R.string.net_err);    //提示网络异常
                break;
            case SUBMIT:
                hideLoadingDialog();
                showToast(R.string.net_err);    //提示网络异常
                break;
        }
    }

    /**
     * Required by TextWatcher; all the work happens in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable arg0) {

    }

    /**
     * Required by TextWatcher and left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // 数据未加载成功时无法计算
        if (train == null) {
            return;
        }
        String agentCostStr = agentCostEdit.getText().toString();
        String rebateStr = rebateEdit.getText().toString();
        // An empty field or a lone "." (a decimal being typed) counts as 0. Any other text goes
        // straight to Double.parseDouble.
        double agentCost = !agentCostStr.equals("")&&!agentCostStr.equals(".")?Double.parseDouble(agentCostStr):0;
        double rebate = !rebateStr.equals("")&&!rebateStr.equals(".")?Double.parseDouble(rebateStr):0;
        double shouldPayment;
        // shouldPayment = totalAmount + rebate − totalExpend − agentCost − backMoney − selfMoney −
        // processMoney. Each intermediate result is turned back into a double with doubleValue().
        // For example, 1000 + 10 − 50 − 5 − 30 − 200 − 20 = 705.
        shouldPayment = ArithUtil.sub(ArithUtil.sub(ArithUtil.sub(ArithUtil.sub(ArithUtil.sub(ArithUtil.add(train.getTotalAmount(), rebate, 0).doubleValue(),
                totalExpend, 0).doubleValue(), agentCost, 0).doubleValue(), train.getBackMoney(), 0).doubleValue(),
                train.getSelfMoney(), 0).doubleValue(), train.getProcessMoney(), 0);
        // This replaces the figure shown at load time, so the displayed settlement includes the
        // rebate and agent cost only after either field has been edited.
        ownerShouldPaymentText.setText(ArithUtil.subZeroAndDot(shouldPayment+""));
    }

}
