/*
 * Shows one customer's starting arrears toward each stall owner and opens the screen that edits
 * them. onCreate reads the customer id and name, then fetches owners and arrears through HttpTask.
 * A 200 reply fills stallsOwners and arrearsMap, and initLayout draws one grid cell per owner. The
 * settings button passes both collections to StartArrearsAddActivity. When that screen returns
 * result code 1, the same request runs again so the grid shows the saved amount.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.CustomerArrears;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartArrearsItemActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    private LinearLayout backBn;
    private Button rightBn;
    private GridLayout startArrearsList;

    private long stallsCustomerId;
    private String stallsCustomerName;

    /**
     * Both stay null until the first successful reply and are replaced on every reload.
     */
    private List<StallsOwner> stallsOwners;
    private Map<Long, Double> arrearsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_start_arrears);
        stallsCustomerId = getIntent().getLongExtra("stallsCustomerId", -1);
        stallsCustomerName = getIntent().getStringExtra("stallsCustomerName");
        backBn = findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.start_arrears);
        rightBn = findViewById(R.id.right_bn);
        rightBn.setText(R.string.settings);
        rightBn.setOnClickListener(this);
        startArrearsList = (GridLayout) findViewById(R.id.customer_start_arrears_list);
        init();
    }

    /**
     * Runs on start and after a save. Each call shows the loading dialog through taskStart and
     * redraws the grid when the reply arrives.
     */
    private void init() {
        Map<String, String> values = new HashMap<>();
        values.put("stallsCustomerId", stallsCustomerId + "");
        HttpTask httpTask = new HttpTask(this);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.STALLS_CUSTOMER_START_MONEY_URL, values);
    }

    private void initLayout() {
        LayoutInflater layoutInflater = getLayoutInflater();
        int columns = this.startArrearsList.getColumnCount();
        // Cells split the display width evenly. For example, a 1080 px display with 3 columns
        // gives 360 px per cell.
        int width = this.getWindowManager().getDefaultDisplay().getWidth() / columns;
        // Clearing first keeps a reload from adding a second copy of every cell.
        this.startArrearsList.removeAllViews();
        for (int i = 0; i < stallsOwners.size(); i++) {
            // The view is inflated without a parent, so it has no layout params until addView
            // gives it GridLayout ones. That is why the width is set only after adding it.
            View v = layoutInflater.inflate(R.layout.customer_start_arrears, null);
            TextView customer = (TextView) v.findViewById(R.id.customer);//名字
            TextView money = (TextView) v.findViewById(R.id.money);//金钱
            customer.setText(stallsOwners.get(i).getNickName());
            // An owner with no arrears entry shows 0, formatted the same way as in the edit screen
            // and followed by the yuan string.
            double arrears = 0;
            if (arrearsMap.containsKey(stallsOwners.get(i).getId())) {
                arrears = arrearsMap.get(stallsOwners.get(i).getId());
            }
            money.setText(ArithUtil.subZeroAndDot(arrears+"") + getText(R.string.yuan));
            this.startArrearsList.addView(v);
            GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) v.getLayoutParams();
            layoutParams.width = width;
            v.setLayoutParams(layoutParams);
        }
    }

    // activity返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1, set by StartArrearsAddActivity after a successful save, triggers a
        // reload. Backing out of that screen leaves the grid as it was.
        if (resultCode == 1) {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.right_bn:
                Intent intent = new Intent();
                intent.setClass(this, StartArrearsAddActivity.class);
                intent.putExtra("stallsCustomerId", stallsCustomerId);
                intent.putExtra("stallsCustomerName", stallsCustomerName);
                // The map and list go as Serializable extras under the keys the edit screen reads
                // back.
                intent.putExtra("arrearsMap", (Serializable) arrearsMap);
                intent.putExtra("stallsOwners", (Serializable) stallsOwners);
                startActivityForResult(intent, 0);
                break;
        }
    }

    // 异步返回
    @Override
    public void taskStart(int signature) {
        showLoadingDialog(R.string.loading);
    }

    @Override
    public void taskSuccessful(String data, int signature) {
        hideLoadingDialog();
        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            JsonObject responseObject = jsonObject.get("data").getAsJsonObject();
            // Gson builds the owner list and the arrears records from the data object. Each record
            // maps its owner id to its starting amount, and a later record for the same owner
            // overwrites an earlier one.
            stallsOwners = gson.fromJson(responseObject.get("stallsOwners"), new TypeToken<List<StallsOwner>>() {}.getType());
            List<CustomerArrears> customerSources = gson.fromJson(responseObject.get("customerArrears"), new TypeToken<List<CustomerArrears>>() {}.getType());
            arrearsMap = new HashMap<>();
            for (int i = 0; i < customerSources.size(); i++) {
                arrearsMap.put(customerSources.get(i).getStallsOwnerId(), customerSources.get(i).getStartMoney());
            }
            initLayout();
        } else if (code == 201) {
            // Any other code leaves the previous grid in place with no message.
            restartLogin();
        }
    }

    @Override
    public void taskFailed(int signature) {
        // On failure the grid keeps what it last showed, which is empty on the first load.
        hideLoadingDialog();
        showToast(R.string.net_err);
    }
}
