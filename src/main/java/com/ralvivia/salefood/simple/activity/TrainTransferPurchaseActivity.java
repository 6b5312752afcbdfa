/*
 * Lets the user move what is left unsold of a train's vegetables onto a new train number, with a
 * transfer cost per item. Creation copies each item of the passed train into a working list that
 * holds only the remaining stock. It then asks the server for per-item transfer costs and draws
 * one row per item. The cost reply writes costs into that list and redraws the rows. Row watchers
 * and the per-item setting screen edit the same list in place, and confirm posts it as JSON under
 * the typed train number.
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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainTransferPurchaseActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    // 原车次
    private Train oldTrain;
    // 车号编辑
    private EditText trainNumEdit;
    // 蔬菜列表容器
    private LinearLayout choiceVegetablesList;
    // 待转的蔬菜列表
    private List<TrainVegetables> trainVegetables;

    // 转车费用列表
    private List<TrainVegetables> transferCosts;

    /**
     * Task codes given to each HttpTask and switched on in the callbacks to tell the cost query
     * apart from the submit.
     */
    private static final int FIND_TRANSFER_COST = 0;
    private static final int SUBMIT = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_transfer_purchase);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.anti_receive);
        // The caller must supply the source train under the "train" extra; everything built below
        // is read from it.
        oldTrain = (Train) getIntent().getSerializableExtra("train");

        findViewById(R.id.back_bn).setOnClickListener(this);
        trainNumEdit = (EditText) findViewById(R.id.tran_num);
        choiceVegetablesList = (LinearLayout) findViewById(R.id.choice_vegetables_list);
        Button confirm = (Button) findViewById(R.id.confirm);
        Button cancel = (Button) findViewById(R.id.cancel);

        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);

        trainVegetables = new ArrayList<TrainVegetables>();
        for (int i = 0; i < oldTrain.getTrainVegetables().size(); i++) {
            TrainVegetables tv = oldTrain.getTrainVegetables().get(i);
            // Only the unsold part is moved. The count is stock minus sold, and the weight is the
            // difference rounded to two places, clamped to zero when sold weight exceeds the
            // recorded weight. Example: 10 pieces and 250 kg, with 4 pieces and 100.5 kg sold,
            // give 6 pieces and 149.5 kg.
            int number = tv.getNumber() - tv.getSellNumber();
            double weight = ArithUtil.sub(tv.getWeight(), tv.getSellWeight(), 2);
            if (weight < 0) {
                weight = 0;
            }
            TrainVegetables transferTrainVegetables = new TrainVegetables();
            transferTrainVegetables.setId(tv.getId());
            transferTrainVegetables.setNumber(number);
            // Total and transfer fields both start at the remainder, so the whole remainder moves
            // unless a row is edited.
            transferTrainVegetables.setTransferNumber(number);
            transferTrainVegetables.setWeight(weight);
            transferTrainVegetables.setTransferWeight(weight);
            transferTrainVegetables.setVegetablesId(tv.getVegetablesId());
            transferTrainVegetables.setVegetablesName(tv.getVegetablesName());
            transferTrainVegetables.setVegetablesUnit(tv.getVegetablesUnit());
            transferTrainVegetables.setStandardWeight(tv.getStandardWeight());
            transferTrainVegetables.setReduceWeight(tv.getReduceWeight());
            transferTrainVegetables.setWeighMoney(tv.getWeighMoney());
            transferTrainVegetables.setStallsPackageMoney(tv.getStallsPackageMoney());
            transferTrainVegetables.setOwnerPackageMoney(tv.getOwnerPackageMoney());
            // transferId keeps the source item's id, and id keeps it as well; the cost reply is
            // matched on id.
            transferTrainVegetables.setTransferId(tv.getId());
            // Items are kept or dropped by count alone, so an item with no pieces left is dropped
            // even if weight remains.
            if (number > 0) {
                trainVegetables.add(transferTrainVegetables);
            }
        }

        Map<String, String> values = new HashMap<String, String>();
        values.put("trainId", "" + oldTrain.getId());
        // The cost query shows no dialog, because taskStart only reacts to SUBMIT. The list is
        // drawn at once below, so rows first appear without costs and are redrawn when the reply
        // arrives.
        HttpTask httpTask = new HttpTask(this, FIND_TRANSFER_COST);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_TRANSFER_COST_URL, values);
        updateVegetableList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back and cancel both close the screen without sending anything.
            case R.id.back_bn:
                finish();
                break;
            case R.id.confirm:
                submit();
                break;
            case R.id.cancel:
                finish();
                break;
            default:
                break;
        }
    }

    private void submit() {
        if (trainNumEdit.getText().toString().equals("")) {
            showToast(R.string.train_add_train_num_not);
            return;
        }
        if (trainVegetables == null || trainVegetables.size() == 0) {
            showToast(R.string.train_add_vegetable_not_null);
            return;
        }

        // The new Train carries only the number, the user's stock weight mode and the edited
        // items; the source item ids travel in each item's transferId.
        Train train = new Train();
        train.setTrainNum(trainNumEdit.getText().toString());
        train.setWeightMode(UserUtil.getStockMode(this));
        train.setTrainVegetables(trainVegetables);

        HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        // The body is the JSON of that Train, not form values as in the cost query.
        httpTask.execute(UrlUtil.SELF_SUPPORT_TRAIN_TRANSFER_URL, new Gson().toJson(train));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 3 is handled, whatever the request code. The returned item replaces the
        // one at the index the row's click sent out, and the rows are redrawn from the model.
        if (resultCode == 3) {
            int index = data.getIntExtra("index", -1);
            TrainVegetables transferTrainVegetables = (TrainVegetables) data
                    .getSerializableExtra("trainVegetable");
            trainVegetables.remove(index);
            trainVegetables.add(index, transferTrainVegetables);
            updateVegetableList();
        }
    }

    /**
     * Rebuilds every row from trainVegetables, so it must run after any change made outside the
     * row watchers. Values typed into rows already live in the model and survive a redraw.
     */
    private void updateVegetableList() {
        choiceVegetablesList.removeAllViews();
        LayoutInflater inflate = getLayoutInflater();
        for (int i = 0; i < trainVegetables.size(); i++) {
            View view = inflate.inflate(R.layout.transfer_purchase_vegetables_item, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            final TextView surplus = (TextView) view.findViewById(R.id.surplus);
            TextView setting = (TextView) view.findViewById(R.id.setting);
            EditText costMoney = (EditText) view.findViewById(R.id.cost_money);

            name.setText(trainVegetables.get(i).getVegetablesName());
            // Remaining text shows the transfer count with the item's unit, or the default piece
            // unit when the unit is null or blank. It then shows the weight without trailing
            // zeros, followed by the kilogram label.
            surplus.setText(String.format(getText(R.string.remaining_number).toString(),
                    trainVegetables.get(i).getTransferNumber()
                            + ((trainVegetables.get(i).getVegetablesUnit() != null
                                    && !trainVegetables.get(i).getVegetablesUnit().trim()
                                            .equals("")) ? trainVegetables.get(i)
                                    .getVegetablesUnit() : getText(R.string.jian).toString()), " "
                            + ArithUtil.subZeroAndDot(trainVegetables.get(i).getTransferWeight()
                                    + "") + getText(R.string.kg_text).toString()));
            final int index = i;
            // Attached after the text is set, so it runs only on later changes, not on this first
            // fill.
            surplus.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text or a lone minus sign counts as zero.
                    int t = 0;
                    if (s != null && !s.toString().equals("") && !s.toString().equals("-")) {
                        t = Integer.parseInt(s.toString());
                    }

                    // The total is shifted by the change in transfer count, so total minus
                    // transfer count stays the same. Example: total 6 and transfer 6 with new text
                    // 4 give total 4 and transfer 4.
                    int j = trainVegetables.get(index).getNumber()
                            - trainVegetables.get(index).getTransferNumber() + t;
                    trainVegetables.get(index).setNumber(j);
                    trainVegetables.get(index).setTransferNumber(t);

                    // Both weights are recomputed as count times standard weight, rounded to two
                    // places, and replace the remainder weights set in onCreate. Example: 4 at
                    // 12.5 kg gives 50.
                    trainVegetables.get(index).setWeight(
                            ArithUtil.mul(trainVegetables.get(index).getNumber(), trainVegetables
                                    .get(index).getStandardWeight(), 2));
                    trainVegetables.get(index).setTransferWeight(
                            ArithUtil.mul(trainVegetables.get(index).getTransferNumber(),
                                    trainVegetables.get(index).getStandardWeight(), 2));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            if (transferCosts != null && transferCosts.size() > 0) {
                for (int j = 0; j < transferCosts.size(); j++) {
                    // Cost rows are matched to items by id, and only the first match is used.
                    // Setting the text here fires no watcher, because the cost watcher is attached
                    // afterwards. The shown cost is read from the model, where the server cost was
                    // stored once when it arrived.
                    if (transferCosts.get(j).getId() == trainVegetables.get(i).getId()) {
                        costMoney.setText(ArithUtil.subZeroAndDot("" + trainVegetables.get(i).getTransferCost()));
                        break;
                    }
                }
            }

            final int position = i;
            costMoney.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text or a lone dot counts as zero. Other text is trimmed of trailing
                    // zeros, parsed and stored straight into the item at this row's position.
                    double money = 0;
                    if (s != null && !s.toString().equals("") && !s.toString().equals(".")) {
                        money = Double.parseDouble(ArithUtil.subZeroAndDot(s.toString()));
                    }

                    trainVegetables.get(position).setTransferCost(money);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the setting screen with this row's index and item, with request code
                    // 0. The edited item comes back through onActivityResult, which uses the index
                    // to put it in place.
                    Intent intent = new Intent();
                    intent.setClass(TrainTransferPurchaseActivity.this,
                            SettingVegetableActivity.class);
                    intent.putExtra("index", position);
                    intent.putExtra("trainVegetable", (Serializable) trainVegetables.get(position));
                    startActivityForResult(intent, 0);
                }
            });
            choiceVegetablesList.addView(view);
        }
    }

    @Override
    public void taskStart(int taskCode) {
        // Only the submit shows a loading dialog; the cost query runs without one.
        switch (taskCode) {
            case SUBMIT:
                showLoadingDialog(R.string.submit);
                break;
        }
    }

    @Override
    public void taskSuccessful(String result, int taskCode) {
        switch (taskCode) {
            case FIND_TRANSFER_COST:
                findTransferCostSuccess(result);
                break;
            case SUBMIT:
                hideLoadingDialog();
                initSubmitSuccess(result);
                break;
        }
    }

    @Override
    public void taskFailed(int taskCode) {
        // A failed cost query is ignored and rows stay without server costs. A failed submit
        // closes the dialog and reports a network error.
        switch (taskCode) {
            case FIND_TRANSFER_COST:
                break;
            case SUBMIT:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
        }
    }

    /**
     * Expects a JSON object with an integer code. On 200 the data array is parsed as items, and
     * each working item takes the cost of the first reply row with the same id. Example: item id 7
     * and a reply row id 7 costing 12.50 store 12.5, which the redraw shows as "12.5". On 201 the
     * user is sent back to login, and any other code changes nothing.
     */
    private void findTransferCostSuccess(String result) {
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int statusCode = jsonObject.get("code").getAsInt();
        if (statusCode == 200) { // 查询成功
            JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
            transferCosts = new Gson().fromJson(jsonArray, new TypeToken<List<TrainVegetables>>() {
            }.getType());
            for (int i = 0; transferCosts != null && i < trainVegetables.size(); i++) {
                for (int j = 0; j < transferCosts.size(); j++) {
                    if (transferCosts.get(j).getId() == trainVegetables.get(i).getId()) {
                        trainVegetables.get(i).setTransferCost(transferCosts.get(j).getTransferCost());
                        break;
                    }
                }
            }
            updateVegetableList();
        } else if (statusCode == 201) {
            restartLogin();
        }
    }

    /**
     * On 200 a SELL_TRAIN_UPDATE broadcast lets listeners refresh before the screen closes. Code
     * 202 means the train number is already taken, 201 forces a new login and 211 shows a data
     * error. Any other code leaves the screen open with nothing shown.
     */
    private void initSubmitSuccess(String result) {
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int statusCode = jsonObject.get("code").getAsInt();
        if (statusCode == 200) { // 提交成功
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.SELL_TRAIN_UPDATE);
            sendBroadcast(intent);
            TrainTransferPurchaseActivity.this.finish();
        } else if (statusCode == 202) {
            showToast(R.string.train_num_can_not_repeat);
        } else if (statusCode == 201) {
            restartLogin();
        } else if (statusCode == 211) {
            showToast(R.string.data_err);
        }
    }
}
