/*
 * Shows one wholesale record fetched from the server by its id. onCreate reads the id from the
 * intent, binds the views and starts an HttpTask that reports back to this activity: taskStart
 * shows a loading dialog, taskSuccessful hides it and parses the JSON, and taskFailed shows a
 * network error toast. On code 200 the data object is mapped into the wholesale field, which
 * initView and updateVegetableList render as header fields, column titles, one row per vegetable
 * and a totals row. Weight mode 0 shows kilograms and mode 1 shows jin, converted at 2 jin per
 * kilogram.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Wholesale;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

public class WholesaleSimpleInfoActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler{

    /**
     * Task id shared by the request and the three callbacks; each callback ignores results that
     * carry any other id.
     */
    private static final int FIND_WHOLESALE_INFO = 1;
    private long wholesleId;
    private TextView stallsOwnerNameText;
    private TextView trainNumText;
    private TextView customerEdit;
    private TextView timeEdit;
    private TableLayout vegetablesList;
    private TextView wholesaleMoneyEdit;
    /**
     * Starts as an empty Wholesale so the field is never null, and is replaced by the parsed
     * server object on a 200 response.
     */
    private Wholesale wholesale = new Wholesale();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wholesale_simple_info);
        // When the intent has no "wholesleId" extra the id is -1, and that value is still sent in
        // the request.
        wholesleId = getIntent().getLongExtra("wholesleId",-1);
        findViewById(R.id.back_bn).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.wholesale_info_title);
        stallsOwnerNameText = (TextView)findViewById(R.id.stalls_owner_name);
        trainNumText = (TextView)findViewById(R.id.train_num);
        vegetablesList = (TableLayout)findViewById(R.id.vegetables_list);
        customerEdit = (TextView)findViewById(R.id.stalls_customer_edit);
        timeEdit = (TextView)findViewById(R.id.time);
        wholesaleMoneyEdit = (TextView)findViewById(R.id.wholesale_money);
        initWholesaleInfo();
    }

    /**
     * Sends the id as a string parameter together with the user's token and the "simple" role.
     * Results come back asynchronously through taskStart, taskSuccessful and taskFailed because
     * this activity is registered as the handler.
     */
    private void initWholesaleInfo() {
        Map<String,String> params = new HashMap<>();
        params.put("wholesaleId",wholesleId + "");
        HttpTask httpTask = new HttpTask(this,FIND_WHOLESALE_INFO);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_WHOLESALE_INFO_URL,params);
    }

    /**
     * Renders the parsed record: customer, time, total money and column titles, with the weight
     * title picked by weight mode, then the table rows.
     */
    private void initView(){
        TextView vegetablesName = (TextView)findViewById(R.id.wholesale_item_vegetable_name);
        TextView vegetableWeight = (TextView)findViewById(R.id.wholesale_item_weight);
        TextView unitPrice = (TextView)findViewById(R.id.wholesale_item_unit_price);
        TextView vegetableMoney = (TextView)findViewById(R.id.wholesale_item_money);
        customerEdit.setText(wholesale.getStallsCustomerName());
        timeEdit.setText(wholesale.getTime());
        wholesaleMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesale.getMoney() + ""));
        vegetablesName.setText(R.string.wholesale_item_vegetable_name);
        // Mode 0 labels weights in kilograms; any other value gets the jin label.
        if (wholesale.getWeightMode() == 0) {//公斤
            vegetableWeight.setText(R.string.wholesale_item_weight);
        } else {//斤
            vegetableWeight.setText(R.string.wholesale_item_weight_jin);
        }
        unitPrice.setText(R.string.wholesale_item_unit_price);
        vegetableMoney.setText(R.string.wholesale_item_money);
        updateVegetableList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_bn:
                finish();
                break;
        }
    }

    /**
     * Clears and refills the table from wholesale.getWholesaleVegetables(). A null list yields
     * only the totals row, with count 0 and zero weight and money. Totals are accumulated in
     * kilograms and converted once at the end.
     */
    private void updateVegetableList() {
        vegetablesList.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        View vegetableInfoBottom = layoutInflater.inflate(R.layout.wholesale_simple_info_bottom,null);
        int number = 0;
        double totalWeight = 0;
        double totalMoney = 0;
        if (wholesale.getWholesaleVegetables() != null) {
            for (int i = 0; i < wholesale.getWholesaleVegetables().size(); i++) {
                WholesaleVegetables wholesaleVegetables = wholesale.getWholesaleVegetables().get(i);
                // Piece counts are summed as int, while weight goes through ArithUtil.add at scale
                // 2, so net weights 12.5 and 7.25 give a total of 19.75.
                number += wholesaleVegetables.getNumber();
                totalWeight = ArithUtil.add(totalWeight, wholesaleVegetables.getNetWeight(), 2);
                // Money is summed with scale 2, as weight is.
                totalMoney = ArithUtil.add(totalMoney, wholesaleVegetables.getMoney(), 2);
                View vegetableInfoItem = layoutInflater.inflate(R.layout.wholesale_simple_info_item, null);
                TextView name = (TextView) vegetableInfoItem.findViewById(R.id.name);
                TextView numberText = (TextView) vegetableInfoItem.findViewById(R.id.number);
                TextView train = (TextView) vegetableInfoItem.findViewById(R.id.train);
                TextView netWeight = (TextView) vegetableInfoItem.findViewById(R.id.net_weight);
                TextView unitPrice = (TextView) vegetableInfoItem.findViewById(R.id.unit_price);
                TextView weightInfo = (TextView) vegetableInfoItem.findViewById(R.id.weight_info);
                TextView money = (TextView) vegetableInfoItem.findViewById(R.id.money);
                name.setText(wholesaleVegetables.getVegetablesName());
                // The train cell joins the stall owner name with the train number, which is
                // inserted through the trian_num_explain format pattern.
                train.setText(wholesaleVegetables.getStallsOwnerName() +
                        String.format(getText(R.string.trian_num_explain).toString(), wholesaleVegetables.getTrainNum()));
                numberText.setText(wholesaleVegetables.getNumber() + wholesaleVegetables.getVegetablesUnit());
                // Mode 0 is priced by weight and shows gross, skin and reduce weights joined by
                // "-". Mode 1 is priced per piece and shows standard weight times count. Any other
                // mode leaves the weight and price cells as inflated.
                if (wholesaleVegetables.getMode() == 0) {//按重量
                    if (wholesale.getWeightMode() == 0) {//公斤
                        netWeight.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getNetWeight() + ""));
                        weightInfo.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getGrossWeight() + "") + "-"+
                                ArithUtil.subZeroAndDot(wholesaleVegetables.getSkinWeight() + "") + "-" +
                                ArithUtil.subZeroAndDot(wholesaleVegetables.getReduceWeight() + ""));
                        unitPrice.setText(String.format(getText(R.string.kg_price_unit).toString(),
                                ArithUtil.subZeroAndDot(wholesaleVegetables.getUnitPrice() + "")));

                    } else if (wholesale.getWeightMode() == 1) {//斤
                        // The jin view doubles every stored kilogram weight, so a net weight of
                        // 12.5 shows as 25, and halves the per-kilogram price, so 6 per kilogram
                        // shows as 3 per jin.
                        netWeight.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getNetWeight(), 2.0, 2) + ""));
                        weightInfo.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getGrossWeight(), 2.0, 2) + "") + "-" +
                                ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getSkinWeight(), 2.0, 2) + "") + "-" +
                                ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getReduceWeight(), 2.0, 2) + ""));
                        unitPrice.setText(String.format(getText(R.string.jin_price_unit).toString(),
                                ArithUtil.subZeroAndDot(ArithUtil.div(wholesaleVegetables.getUnitPrice(), 2.0, 2) + "")));
                    }
                } else if (wholesaleVegetables.getMode() == 1) {//按件数
                    if (wholesale.getWeightMode() == 0) {//公斤
                        netWeight.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getNetWeight() + ""));
                        // Weight info reads as standard weight "x" piece count. In jin mode only
                        // the standard weight is doubled, not the count, so 20 kg per piece over 5
                        // pieces shows 40 as the per-piece weight and 5 as the count.
                        weightInfo.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getStandardWeight() + "") + "x" +
                                (ArithUtil.subZeroAndDot(wholesaleVegetables.getNumber() + "")));
                    } else if (wholesale.getWeightMode() == 1) {//斤
                        netWeight.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getNetWeight(), 2.0, 2) + ""));
                        weightInfo.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetables.getStandardWeight(), 2.0, 2) + "") + "x" +
                                (ArithUtil.subZeroAndDot(wholesaleVegetables.getNumber() + "")));
                    }
                    // The per-piece price and the unit name both go into the num_money_unit
                    // pattern, which is the same in either weight mode.
                    unitPrice.setText(String.format(getText(R.string.num_money_unit).toString(),
                            ArithUtil.subZeroAndDot(wholesaleVegetables.getNumPrice() + ""), wholesaleVegetables.getVegetablesUnit()));
                }
                money.setText(ArithUtil.subZeroAndDot(wholesaleVegetables.getMoney() + ""));
                vegetablesList.addView(vegetableInfoItem);
            }
        }
        TextView totalNumber = (TextView) vegetableInfoBottom.findViewById(R.id.total_title);
        TextView weighthText = (TextView) vegetableInfoBottom.findViewById(R.id.total_weight);
        TextView moneyText = (TextView) vegetableInfoBottom.findViewById(R.id.total_money);
        // The summed piece count goes into the total_label pattern, and numbers_label is appended
        // after it.
        totalNumber.setText(String.format(getText(R.string.total_label).toString(), number + "") + getText(R.string.numbers_label).toString());
        // The total weight uses the same conversion as the rows: kilograms for mode 0, doubled for
        // any other mode.
        if (wholesale.getWeightMode() == 0) {//公斤
            weighthText.setText(ArithUtil.subZeroAndDot(totalWeight + ""));
        } else {//斤
            weighthText.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(totalWeight, 2.0, 2) + ""));
        }
        // Money does not depend on weight mode, so the summed total is shown as is.
        moneyText.setText(ArithUtil.subZeroAndDot(totalMoney + ""));
        vegetablesList.addView(vegetableInfoBottom);
    }

    @Override
    public void taskStart(int taskId) {
        if (FIND_WHOLESALE_INFO == taskId) {
            showLoadingDialog(R.string.loading);
        }
    }

    @Override
    public void taskSuccessful(String data, int taskId) {
        // The dialog is hidden before parsing starts, so it closes even if parsing throws.
        if (FIND_WHOLESALE_INFO == taskId) {
            hideLoadingDialog();
            initLoadingWholesaleInfoSuccessful(data);
        }
    }

    @Override
    public void taskFailed(int taskId) {
        // On failure the user gets a network error toast and the loading dialog is closed; the
        // previous screen contents stay unchanged.
        if (FIND_WHOLESALE_INFO == taskId) {
            showToast(R.string.net_err);
            hideLoadingDialog();
        }
    }

    /**
     * Expects a JSON object with an integer "code"; if "code" is missing, get returns null and
     * getAsInt throws. Code 200 maps "data" into Wholesale with Gson and renders it, 201 sends the
     * user to log in again, and any other code leaves the screen unchanged.
     */
    private void initLoadingWholesaleInfoSuccessful(String data) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(data).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            JsonObject resultObject = jsonObject.get("data").getAsJsonObject();
            // Replaces the whole wholesale field, so later rendering reads only the server's
            // values.
            wholesale = gson.fromJson(resultObject, Wholesale.class);
            stallsOwnerNameText.setText(wholesale.getStallsOwnerName());
            trainNumText.setText(wholesale.getTrainNum());
            customerEdit.setText(wholesale.getStallsCustomerName());
            timeEdit.setText(wholesale.getTime());
            initView();
        } else if (code == 201) {
            restartLogin();
        }
    }
}
