/*
 * Collects one income or expense record and posts it to the server. The capital-account list is
 * fetched as soon as the screen is created and fills the spinner. The train list and the
 * income/expense item list are fetched only on the first tap of their rows, and each is then shown
 * in a searchable picker dialog. Every request reports back through the same three HttpTask
 * callbacks, which use the request's int tag to pick a handler. A 201 code in any response
 * restarts login, and a successful submit broadcasts an update and closes the screen.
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
import com.ralvivia.salefood.simple.adapter.OwnerCarsChoiceAdapter;
import com.ralvivia.salefood.simple.adapter.OwnerExpendChoiceItemAdapter;
import com.ralvivia.salefood.simple.model.CapitalAccount;
import com.ralvivia.salefood.simple.model.OwnerExpendType;
import com.ralvivia.salefood.simple.model.Train;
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

//添加收入支出
public class OwnerExpendAddActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
    /**
     * Each HttpTask carries one of these tags, and taskStart, taskSuccessful and taskFailed switch
     * on it to choose what to do, so the four values must stay distinct.
     */
    private static final int LOADING_TYPE = 0;//加载数据
    private static final int LOADING_ACCOUNT = 1;
    private static final int SUBMIT = 2;
    private static final int LOADING_TRAIN = 3;

    private View ownerExpendCarsLayout;//自营车辆布局
    private TextView ownerExpendCars;//自营车辆
    private View ownerExpendItemLayout;//收支项布局
    private TextView ownerExpendItem;//收支项
    private Spinner fundsAccount;//资金账户
    private EditText ownerExpendMoney;//收支金额
    private EditText remarksText;//收支项备注
    private Button confirmBn;//确定按钮
    /**
     * This list and trains stay null until their first successful load, and onClick treats null as
     * not yet loaded to choose between fetching and opening the picker.
     */
    private List<OwnerExpendType> ownerExpendTypes;//收支类型
    /**
     * This and changeTrain are set only by the picker dialogs' item clicks, and submit refuses to
     * send until both are non-null.
     */
    private OwnerExpendType changeOtherType;//选中的收支项
    private List<Train> trains;
    private Train changeTrain;//选中的营业车辆
    /**
     * Kept in the same order as the spinner adapter built from it, so submit can use the spinner's
     * selected position directly as an index here.
     */
    private List<CapitalAccount> capitalAccounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_expend_add);
        findViewById(R.id.back_bn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.owner_expend_title);
        ownerExpendCarsLayout = findViewById(R.id.owner_expend_cars_layout);
        ownerExpendCarsLayout.setOnClickListener(this);
        ownerExpendCars = (TextView) findViewById(R.id.owner_expend_cars);
        ownerExpendItemLayout = findViewById(R.id.owner_expend_item_layout);
        ownerExpendItemLayout.setOnClickListener(this);
        ownerExpendItem = (TextView) findViewById(R.id.owner_expend_item);
        fundsAccount = (Spinner) findViewById(R.id.funds_account);
        ownerExpendMoney = (EditText) findViewById(R.id.owner_expend_money);
        remarksText = (EditText) findViewById(R.id.remarks);
        confirmBn = (Button) findViewById(R.id.submit_bn);
        confirmBn.setOnClickListener(this);

        // Only accounts are loaded up front, because the spinner needs its adapter before the user
        // can pick; the other two lists wait for a tap.
        initAccounts();
    }

    private void initAccounts(){
        // All four requests share the same token and "simple" role setup and differ only in tag
        // and URL; this one's response reaches initAccountSuccess through taskSuccessful.
        HttpTask httpTask = new HttpTask(this, LOADING_ACCOUNT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");//简单客户端
        httpTask.execute(UrlUtil.FIND_STALLS_CAPITAL_ACCOUNT_URL);
    }

    //加载营业车辆
    private void initTrains(){
        // On success initTrainSuccess opens the picker at once, so the first tap both loads and
        // shows the list.
        HttpTask httpTask = new HttpTask(this, LOADING_TRAIN);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");//简单客户端
        httpTask.execute(UrlUtil.FIND_SELL_TRAIN_URL);
    }

    //选择营业车辆
    private void changeTrains(){
        CustomListDialog customListDialog = new CustomListDialog(this);
        // The right button is hidden, which is why onRightClick does nothing.
        customListDialog.setRightHide();
        customListDialog.searchHint(R.string.search_item);
        customListDialog.setAdapter(new OwnerCarsChoiceAdapter(this,trains));
        customListDialog.setDialogListener(new CustomListDialog.DialogListener() {
            @Override
            public void onRightClick(CustomListDialog dialog) {

            }

            @Override
            public void searchChange(CustomListDialog dialog,String keyWord) {
                //搜索车辆，车牌号
                List<Train> searchResult = new ArrayList<Train>();
                // The filter always scans the full trains list, not the previous result, so
                // deleting characters widens it again; matching is a case-sensitive substring test
                // on owner name or train number, and an empty keyword matches every train because
                // contains("") is true.
                for(int i = 0; i < trains.size(); i++){
                    if(trains.get(i).getStallsOwnerName().contains(keyWord) || trains.get(i).getTrainNum().contains(keyWord)){
                        searchResult.add(trains.get(i));
                    }
                }
                dialog.setAdapter(new OwnerCarsChoiceAdapter(OwnerExpendAddActivity.this,searchResult));
            }

            @Override
            public void onItemClick(CustomListDialog dialog, Object object) {
                //选中的营业车辆
                changeTrain = (Train) object;
                ownerExpendCars.setText(String.format(getString(R.string.owner_cars_value),
                        changeTrain.getStallsOwnerName(),changeTrain.getTrainNum()));
                dialog.dismiss();
            }
        });
        customListDialog.show();
    }

    //加载收支项
    private void initTypes(){
        // Result goes to initTypeSuccess, which opens the type picker right after loading.
        HttpTask httpTask = new HttpTask(this, LOADING_TYPE);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");//简单客户端
        httpTask.execute(UrlUtil.OWNER_EXPEND_TYPE_URL);
    }

    //选择收支项
    private void changeTypes(){
        CustomListDialog customListDialog = new CustomListDialog(this);
        customListDialog.setRightHide();
        customListDialog.searchHint(R.string.search_item);
        customListDialog.setAdapter(new OwnerExpendChoiceItemAdapter(this, ownerExpendTypes));
        customListDialog.setDialogListener(new CustomListDialog.DialogListener() {
            @Override
            public void onRightClick(CustomListDialog dialog) {

            }

            @Override
            public void searchChange(CustomListDialog dialog,String keyWord) {
                //搜素收支项
                List<OwnerExpendType> searchResult = new ArrayList<OwnerExpendType>();
                for(int i = 0; i < ownerExpendTypes.size(); i++){
                    // Only the item name is matched, with the same substring and empty-keyword
                    // behaviour as the train search.
                    if(ownerExpendTypes.get(i).getName().contains(keyWord)){
                        searchResult.add(ownerExpendTypes.get(i));
                    }
                }
                dialog.setAdapter(new OwnerExpendChoiceItemAdapter(OwnerExpendAddActivity.this,searchResult));
            }

            @Override
            public void onItemClick(CustomListDialog dialog, Object object) {
                //选中收支项
                changeOtherType = (OwnerExpendType) object;
                ownerExpendItem.setText(changeOtherType.getName());
                dialog.dismiss();
            }
        });
        customListDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_bn:
                finish();
                break;
            case R.id.owner_expend_cars_layout:
                // If the load fails or returns a code other than 200, trains stays null, so the
                // next tap simply requests it again.
                if(trains == null){
                    initTrains();
                }else {
                    changeTrains();
                }
                break;
            case R.id.owner_expend_item_layout:
                // Same load-once-then-reuse rule as the train row, keyed on ownerExpendTypes being
                // null.
                if(ownerExpendTypes == null){
                    initTypes();
                }else {
                    changeTypes();
                }
                break;
            case R.id.submit_bn:
                //提交数据
                submit();
                break;
        }
    }

    /*
    typeId :收支项id      %必填
    trainId :营业车辆id         %必填
    accountId : 选中的资金账户id    %必填
    money :      %必填
    time      : 收支项时间      %必填
    remarks : 备注
     */
    private void submit(){
        // Requires the account list loaded in onCreate and a spinner selection; before
        // initAccountSuccess fills capitalAccounts, or with an empty account list, an error is
        // shown instead.
        int accountPosition = fundsAccount.getSelectedItemPosition();
        if(capitalAccounts == null || accountPosition < 0 || accountPosition >= capitalAccounts.size()){
            showToast(R.string.data_err);
            return;
        }
        CapitalAccount change = capitalAccounts.get(accountPosition);
        String moneyStr = ownerExpendMoney.getText().toString();
        String remarks = remarksText.getText().toString();
        double money = 0;
        if(!moneyStr.equals("")){
            // Empty input stays 0 and is rejected below as a non-positive amount; text that is not
            // a number shows the money error here, before any of the other checks run.
            try {
                money = Double.parseDouble(moneyStr);
            } catch (NumberFormatException e) {
                showToast(R.string.owner_expend_money_err);
                return;
            }
        }
        // Checks run in a fixed order of type, then train, then amount, and each failure shows one
        // toast and returns; for example empty money with no type chosen reports the type error,
        // not the money error.
        if(changeOtherType == null){
            showToast(R.string.owner_expend_type_err);
            return;
        }
        if(changeTrain == null){
            showToast(R.string.owner_expend_train_err);
            return;
        }
        // Catches empty input left at 0, an entered "0", and negatives such as "-5".
        if(money <= 0){
            showToast(R.string.owner_expend_money_err);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("typeId", changeOtherType.getId()+"");
        map.put("trainId", changeTrain.getId()+"");
        map.put("accountId", change.getId()+"");
        // The amount is sent from the parsed double, so input "12" is sent as "12.0"; the time is
        // the moment of submitting, not a user choice.
        map.put("money", money+"");
        map.put("time", TimeUtil.getNowTime());
        map.put("remarks", remarks);

        HttpTask httpTask = new HttpTask(this, SUBMIT);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");//简单客户端
        // The map overload carries the form fields; the reply is handled by submitSuccess.
        httpTask.execute(UrlUtil.OWNER_EXPEND_ADD_URL,map);
    }

    @Override
    public void taskStart(int type) {
        // The three loads share one loading message, while submitting shows its own.
        switch (type){
            case LOADING_TYPE:
                showLoadingDialog(R.string.loading);
                break;
            case LOADING_TRAIN:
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
        // Hands the raw response body to the parser that matches the request tag.
        switch (type){
            case LOADING_TYPE:
                initTypeSuccess(result);
                break;
            case LOADING_TRAIN:
                initTrainSuccess(result);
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
        // Every failure closes the loading dialog and shows the same network error with no
        // automatic retry, leaving fields and selections as they were so the user can try again.
        switch (type){
            case LOADING_TYPE:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case LOADING_TRAIN:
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

    private void initTrainSuccess(String result){
        // Each success handler first closes the dialog, then reads the integer "code": 200 means a
        // "data" array is present, 201 triggers a fresh login, and any other code is ignored here
        // without a message.
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if(code == 200){
            //获取成功
            JsonArray data = jsonObject.get("data").getAsJsonArray();
            Gson gson = new Gson();
            // The anonymous TypeToken keeps the generic element type, so Gson builds Train objects
            // rather than plain maps.
            this.trains = gson.fromJson(data, new TypeToken<List<Train>>(){}.getType());
            changeTrains();
        }else if(code == 201){
            restartLogin();
        }
    }

    private void initTypeSuccess(String result){
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if(code == 200){
            //获取成功
            JsonArray data = jsonObject.get("data").getAsJsonArray();
            Gson gson = new Gson();
            // Loaded once and reused by every later tap on the item row for the life of this
            // screen.
            this.ownerExpendTypes = gson.fromJson(data, new TypeToken<List<OwnerExpendType>>(){}.getType());
            changeTypes();
        }else if(code == 201){
            restartLogin();
        }
    }

    private void initAccountSuccess(String result){
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if(code == 200){
            //获取成功
            JsonArray data = jsonObject.get("data").getAsJsonArray();
            Gson gson = new Gson();
            this.capitalAccounts = gson.fromJson(data, new TypeToken<List<CapitalAccount>>(){}.getType());
            AccountSpinnerAdapter accountSpinnerAdapter = new AccountSpinnerAdapter(this,capitalAccounts);
            // Setting a new adapter replaces the spinner's items, and its selected position is
            // what submit later looks up in capitalAccounts.
            fundsAccount.setAdapter(accountSpinnerAdapter);
        }else if(code == 201){
            restartLogin();
        }
    }

    private void submitSuccess(String result){
        // Unlike the loads, submit reports extra codes: 202 and 211 show their own messages and
        // keep the form filled for correction, and any other code does nothing.
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if(code == 200){
            Intent newBankBroadcast = new Intent();
            newBankBroadcast.setAction(BroadcastUtil.OWNER_EXPEND_UPDATE);
            // The broadcast goes out before finish so that receivers of OWNER_EXPEND_UPDATE can
            // refresh with the new record.
            sendBroadcast(newBankBroadcast);
            finish();
        }else if(code == 201){
            restartLogin();
        }else if(code == 202){
            showToast(R.string.not_sell_train);
        }else if(code == 211){
            showToast(R.string.data_err);
        }
    }
}
