/*
 * Lets the user edit a stored stock wholesale record: it loads the record by the id passed in the
 * intent, lists its vegetable rows with running totals, edits one row at a time in a shared editor
 * panel, and posts the whole record back as JSON. Control runs from onCreate to initWholesaleInfo,
 * then through the HttpTask callbacks to initLoadingWholesaleInfoSuccessful, which parses the
 * record and only then calls initView; every handler after that reads stockWholesale. Tapping a
 * row (changeBackground) loads it into the editor through initData and initUnitData and attaches
 * two text watchers that recompute derived fields as the user types. Leaving the row runs
 * confirmVegetable, which writes the editor back and rebuilds the table through
 * updateVegetableList. The fields clickindex and wholesaleVegetable together track the open row,
 * and stored weights are doubled for display whenever the record's weight mode is 1.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.model.SerializableWVMap;
import com.ralvivia.salefood.simple.model.StockWholesale;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: StockWholesaleUpdateActivity
 * @Description: 商品进货编辑
 */
public class StockWholesaleUpdateActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    /**
     * Editor inputs for the per-row package money of the stall side and the owner side;
     * numberTextWatcher prefills both from the count.
     */
    private EditText stallsWeighMoneyEdit, ownerWeighMoneyEdit;
    /**
     * Rows that changeBackground hides when the open vegetable's default weigh money, or both of
     * its default package amounts, are zero.
     */
    private View weighMoneyLayout, packageMoneyLayout;
    /**
     * wholesaleWeightInfo is the editor panel for the open row. The other four layouts are toggled
     * by the mode radio: weighed mode shows the skin, gross and reduce inputs, and count mode
     * shows the standard weight.
     */
    private View wholesaleWeightInfo, standardWeightLayout, skinWeightLayout, grossWeightLayout, reduceWeightLayout;
    /**
     * Unit labels beside the editor values; initData and the watchers switch them between the kg
     * and jin string resources according to the record's weight mode.
     */
    private TextView averageWeightUnit, netWeightUnit, reduceWeightUnit, grossWeightUnit, skinWeightUnit, standardWeightUnit, numberLabel;
    private RadioGroup radioGroup;
    private RadioButton weightRadio, numberRadio;
    private EditText unitPriceView, weighMoneyEdit;
    private EditText skinWeightEdit, grossWeightEdit, reduceWeightEdit, numberEdit;
    private EditText wholesaleCarNumEdit;
    private EditText wholesaleCarMoneyEdit;
    private TextView standardWeightEdit, averageWeightEdit, netWeightEdit, wholesaleWeighMoneyEdit, wholesaleMoneyEdit, customerEdit;
    private Button confirmVegetablesBn;
    /**
     * Holds one inflated row per vegetable followed by a single totals row. Child index i
     * therefore matches list index i, and the last child is the totals row.
     */
    private TableLayout vegetablesList;

    /**
     * The record loaded from the server. It is null until the load succeeds, and every listener
     * set up in initView reads it.
     */
    private StockWholesale stockWholesale;
    /**
     * The vegetable open in the editor, which is the same object held in the record's list;
     * changeBackground sets it and confirmVegetable clears it to null.
     */
    private WholesaleVegetables wholesaleVegetable;
    /**
     * Index of the open row, or -1 when no row is open; it serves as both the list index and the
     * table child index.
     */
    private int clickindex;

    /**
     * 加载初始化出售车批发信息任务
     */
    private static final int FIND_WHOLESALE_INFO = 1;
    /**
     * 提交信息任务
     */
    private static final int SUBMIT = 2;

    /**
     * 进货ID
     */
    private long stockWholesleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_wholesale_update);
        // No row is open until the user taps one.
        clickindex = -1;

        /**
         * 进货ID
         */
        Intent intent = getIntent();
        // Falls back to -1 when the extra is absent; the value is sent to the server unchanged
        // either way.
        stockWholesleId = intent.getLongExtra("stockWholesaleId", -1);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.wholesale_add_title);
        findViewById(R.id.back_bn).setOnClickListener(this);
        Button confirmBn = (Button) findViewById(R.id.confirm_bn);
        confirmBn.setOnClickListener(this);
        Button cancelBn = (Button) findViewById(R.id.cancel_bn);
        cancelBn.setOnClickListener(this);
        confirmVegetablesBn = (Button) findViewById(R.id.confirm_vegetables_bn);
        confirmVegetablesBn.setOnClickListener(this);

        vegetablesList = (TableLayout) findViewById(R.id.vegetables_list);
        customerEdit = (TextView) findViewById(R.id.customer_edit);
        wholesaleWeighMoneyEdit = (TextView) findViewById(R.id.wholesale_weigh_money);
        wholesaleMoneyEdit = (TextView) findViewById(R.id.wholesale_money);
        wholesaleCarMoneyEdit = (EditText) findViewById(R.id.wholesale_car_money);
        wholesaleCarNumEdit = (EditText) findViewById(R.id.wholesale_car_num);

        wholesaleWeightInfo = findViewById(R.id.wholesale_weight_info);
        standardWeightLayout = findViewById(R.id.standard_weight_layout);
        skinWeightLayout = findViewById(R.id.skin_weight_layout);
        grossWeightLayout = findViewById(R.id.gross_weight_layout);
        reduceWeightLayout = findViewById(R.id.reduce_weight_layout);

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        weightRadio = (RadioButton) findViewById(R.id.weight_model);
        numberRadio = (RadioButton) findViewById(R.id.number_model);
        unitPriceView = (EditText) findViewById(R.id.price);
        standardWeightEdit = (TextView) findViewById(R.id.standard_weight);
        skinWeightEdit = (EditText) findViewById(R.id.skin_weight);
        grossWeightEdit = (EditText) findViewById(R.id.gross_weight);
        reduceWeightEdit = (EditText) findViewById(R.id.reduce_weight);
        numberEdit = (EditText) findViewById(R.id.number);
        weighMoneyEdit = (EditText) findViewById(R.id.weigh_money);
        stallsWeighMoneyEdit = (EditText) findViewById(R.id.stalls_weigh_money);
        ownerWeighMoneyEdit = (EditText) findViewById(R.id.owner_weigh_money);
        netWeightEdit = (TextView) findViewById(R.id.net_weight);
        averageWeightEdit = (TextView) findViewById(R.id.average_weight);

        standardWeightUnit = (TextView) findViewById(R.id.standard_weight_unit);
        skinWeightUnit = (TextView) findViewById(R.id.skin_weight_unit);
        grossWeightUnit = (TextView) findViewById(R.id.gross_weight_unit);
        reduceWeightUnit = (TextView) findViewById(R.id.reduce_weight_unit);
        netWeightUnit = (TextView) findViewById(R.id.net_weight_unit);
        averageWeightUnit = (TextView) findViewById(R.id.average_weight_unit);
        numberLabel = (TextView) findViewById(R.id.number_label);
        weighMoneyLayout = findViewById(R.id.weigh_money_layout);
        packageMoneyLayout = findViewById(R.id.package_money_layout);

        // Only the views are bound here. Listeners that read stockWholesale are attached later in
        // initView, once the record has arrived.
        initWholesaleInfo();
    }

    /**
     * Requests the record by id with the user's token and the fixed role "simple". The answer
     * comes back through taskStart, taskSuccessful or taskFailed with FIND_WHOLESALE_INFO as the
     * task id.
     */
    private void initWholesaleInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("stockWholesaleId", stockWholesleId + "");
        HttpTask asyncTask = new HttpTask(this, FIND_WHOLESALE_INFO);
        asyncTask.setTaskHandler(this);
        asyncTask.setClientToken(UserUtil.getToken(this));
        asyncTask.setClientRole("simple");
        asyncTask.execute(UrlUtil.FIND_STOCK_WHOLESALE_INFO_URL, params);
    }

    /**
     * Runs once, after the record is parsed. It wires the mode radio, fills the header fields,
     * builds the table and starts watching the car money input.
     */
    private void initView() {
        // Toggling the mode rewrites the open vegetable's mode, swaps which inputs are visible,
        // then refreshes the values that depend on the mode. It reads wholesaleVegetable, which
        // changeBackground sets before it checks a radio.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.weight_model) {
                    // Mode 0 is the weighed mode, where net weight is gross minus skin minus
                    // reduce.
                    wholesaleVegetable.setMode(0);
                    standardWeightLayout.setVisibility(View.GONE);
                    skinWeightLayout.setVisibility(View.VISIBLE);
                    grossWeightLayout.setVisibility(View.VISIBLE);
                    reduceWeightLayout.setVisibility(View.VISIBLE);

                    String num = numberEdit.getText().toString();
                    int number = 0;
                    if (num != null && !num.equals("")) {
                        number = Integer.parseInt(num);
                    }
                    // The default reduce weight is per item, so the prefill scales with the count:
                    // 10 items at 0.5 give 5, which weight mode 1 shows as 10.
                    double reduceWeight = ArithUtil.mul((double) number, wholesaleVegetable.getDefaultReduceWeight(), 2);
                    if (stockWholesale.getWeightMode() == 0) {
                        if (reduceWeight != 0) {
                            reduceWeightEdit.setText(ArithUtil.subZeroAndDot(reduceWeight + ""));
                        } else {
                            reduceWeightEdit.setText("");
                        }
                        // The price hint depends on both the record's weight mode and the user's
                        // unit mode. These are the same four cases that initUnitData and
                        // confirmVegetable use to convert the price.
                        if (UserUtil.getUnitMode(StockWholesaleUpdateActivity.this) == 0) {
                            unitPriceView.setHint(R.string.wholesale_unit_price_info_label_kg);
                        } else {
                            unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                        }
                    } else {
                        if (reduceWeight != 0) {
                            reduceWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(reduceWeight, 2.0, 2) + ""));
                        } else {
                            reduceWeightEdit.setText("");
                        }
                        if (UserUtil.getUnitMode(StockWholesaleUpdateActivity.this) == 0) {
                            unitPriceView.setHint(R.string.wholesale_unit_price_info_label_jin);
                        } else {
                            unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                        }
                    }
                } else if (checkedId == R.id.number_model) {
                    // Mode 1 is the count mode: net weight is the standard weight per item times
                    // the count, and the price is per item.
                    wholesaleVegetable.setMode(1);
                    standardWeightLayout.setVisibility(View.VISIBLE);
                    skinWeightLayout.setVisibility(View.GONE);
                    grossWeightLayout.setVisibility(View.GONE);
                    reduceWeightLayout.setVisibility(View.GONE);
                    unitPriceView.setHint(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));

                    String num = numberEdit.getText().toString();
                    int number = 0;
                    if (num != null && !num.equals("")) {
                        number = Integer.parseInt(num);
                    }
                    String standardW = standardWeightEdit.getText().toString();
                    double standardWeight = 0;
                    // A lone "." is treated as empty, so a half-typed decimal never reaches
                    // Double.parseDouble. In weight mode 1 the entered value is halved back to the
                    // stored unit.
                    if (standardW != null && !standardW.equals("") && !standardW.equals(".")) {
                        standardWeight = Double.parseDouble(standardW);
                        if (stockWholesale.getWeightMode() == 1) {
                            standardWeight = ArithUtil.div(standardWeight, 2.0, 2);
                        }
                    }
                    // For example, 12 items of standard weight 2.5 give a stored net weight of 30,
                    // which weight mode 1 shows as 60.
                    double netWeight = ArithUtil.mul(standardWeight, (double) number, 2);
                    if (stockWholesale.getWeightMode() == 0) {
                        netWeightEdit.setText(ArithUtil.subZeroAndDot(netWeight + ""));
                        // A count of 0 shows an average of 0 rather than dividing by zero.
                        if (number != 0) {
                            averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(netWeight, (double) number, 2) + ""));
                            averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                        } else {
                            averageWeightEdit.setText("0");
                            averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                        }
                    } else {
                        // Weight mode 1 shows the net weight doubled and takes the average from
                        // that doubled figure, labelled with g_weight_unit.
                        netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(netWeight, 2.0, 2) + ""));
                        if (number != 0) {
                            averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(ArithUtil.mul(netWeight, 2.0, 2), (double) number, 2) + ""));
                            averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                        } else {
                            averageWeightEdit.setText("0");
                            averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                        }
                    }
                    // Weigh money is the default rate per 100 stored units of net weight: 250 at a
                    // rate of 4 gives 250 / 100 × 4 = 10. A zero result clears the field so its
                    // hint shows.
                    double weighMoney = ArithUtil.mul(ArithUtil.div(netWeight, 100.0, 4), wholesaleVegetable.getDefaultWeighMoney(), 0);
                    if (weighMoney != 0) {
                        weighMoneyEdit.setText(ArithUtil.subZeroAndDot(weighMoney + ""));
                    } else {
                        weighMoneyEdit.setText("");
                    }
                }
            }
        });

        // Each radio gets its own drawable with explicit 25dp bounds, because setCompoundDrawables
        // draws with the bounds already set on the drawable.
        Drawable rightDrawable = getResources().getDrawable(R.drawable.radio);
        rightDrawable.setBounds(0, 0, DistanceUtil.dip2px(this, 25.0f), DistanceUtil.dip2px(this, 25.0f));
        Drawable rightDrawable1 = getResources().getDrawable(R.drawable.radio);
        rightDrawable1.setBounds(0, 0, DistanceUtil.dip2px(this, 25.0f), DistanceUtil.dip2px(this, 25.0f));
        weightRadio.setCompoundDrawables(rightDrawable, null, null, null);
        numberRadio.setCompoundDrawables(rightDrawable1, null, null, null);

        customerEdit.setText(stockWholesale.getStallsCustomerName());
        // A zero car money is left blank rather than shown as 0.
        if (stockWholesale.getCarMoney() != 0) {
            wholesaleCarMoneyEdit.setText(ArithUtil.subZeroAndDot(stockWholesale.getCarMoney() + ""));
        }
        wholesaleCarNumEdit.setText(stockWholesale.getCarNum());
        // The table and the record totals are built before the car money watcher is attached, so
        // the text set above does not trigger a recalculation.
        updateVegetableList();

        // Editing the car money stores it on the record and recomputes the record total. The total
        // is each row's goods money plus the weigh and package totals that updateVegetableList
        // last stored on the record.
        wholesaleCarMoneyEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                double carMoney = 0;
                // Empty input or a lone "." counts as 0.
                if (s != null && !s.toString().equals("") && !s.toString().equals(".")) {
                    carMoney = Double.parseDouble(s.toString());
                }
                stockWholesale.setCarMoney(carMoney);
                double totalMoney = 0;
                // A null list contributes 0 goods money.
                if (stockWholesale.getWholesaleVegetables() != null) {
                    for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
                        totalMoney = ArithUtil.add(totalMoney, stockWholesale.getWholesaleVegetables().get(i).getMoney(), 0);
                    }
                }
                double weighMoney = stockWholesale.getWeighMoney();
                double ownerPackage = stockWholesale.getOwnerPackageMoney();
                double stallsPackage = stockWholesale.getStallsPackageMoney();
                totalMoney = ArithUtil.add(totalMoney, weighMoney, 0);
                totalMoney = ArithUtil.add(totalMoney, ownerPackage, 0);
                totalMoney = ArithUtil.add(totalMoney, stallsPackage, 0);

                // Example: goods 1200, weigh 30, owner package 10, stalls package 20 and car 50
                // give 1310, the same sum that updateVegetableList computes.
                totalMoney = ArithUtil.add(totalMoney, stockWholesale.getCarMoney(), 0);

                stockWholesale.setMoney(totalMoney);
                wholesaleMoneyEdit.setText(ArithUtil.subZeroAndDot(totalMoney + ""));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Rebuilds the whole table from the record's list, recomputes every total and writes the
     * totals back onto the record. Any code that changes the list or a row calls it, so the screen
     * and the record stay in step.
     */
    private void updateVegetableList() {
        vegetablesList.removeAllViews();
        LayoutInflater inflate = getLayoutInflater();
        // The totals row is inflated first but added last, so it always follows the vegetable
        // rows.
        View bottom = inflate.inflate(R.layout.stock_wholesale_add_bottom, null);
        bottom.findViewById(R.id.add_vegetables).setOnClickListener(this);

        int totalNumber = 0;
        double totalNetWeight = 0;
        double totalWeighMoney = 0;
        double totalMoney = 0;
        double totalOwnerPackageMoney = 0;
        double totalstallsPackageMoney = 0;
        // With a null list every total stays 0 and only the totals row is shown.
        if (stockWholesale.getWholesaleVegetables() != null) {
            for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
                final WholesaleVegetables vegetables = stockWholesale.getWholesaleVegetables().get(i);
                // Counts are summed as ints. Weights are summed with 2 as ArithUtil's last
                // argument and money with 0.
                totalNumber = totalNumber + vegetables.getNumber();
                totalNetWeight = ArithUtil.add(totalNetWeight, vegetables.getNetWeight(), 2);
                totalMoney = ArithUtil.add(totalMoney, vegetables.getMoney(), 0);
                totalstallsPackageMoney = ArithUtil.add(totalstallsPackageMoney, vegetables.getStallsPackageMoney(), 0);
                totalOwnerPackageMoney = ArithUtil.add(totalOwnerPackageMoney, vegetables.getOwnerPackageMoney(), 0);
                totalWeighMoney = ArithUtil.add(totalWeighMoney, vegetables.getWeighMoney(), 0);

                // Each row's listeners capture their own index, which matches the list until the
                // next rebuild replaces these views.
                final int index = i;
                View viewItem = inflate.inflate(R.layout.stock_wholesale_add_item, null);
                TextView name = (TextView) viewItem.findViewById(R.id.name);
                TextView remove = (TextView) viewItem.findViewById(R.id.remove);
                TextView train = (TextView) viewItem.findViewById(R.id.train);
                TextView netWeight = (TextView) viewItem.findViewById(R.id.net_weight);
                TextView packingMoney = (TextView) viewItem.findViewById(R.id.packing_money);
                TextView unitPrice = (TextView) viewItem.findViewById(R.id.unit_price);
                TextView weightInfo = (TextView) viewItem.findViewById(R.id.weight_info);
                TextView money = (TextView) viewItem.findViewById(R.id.money);

                name.setText(vegetables.getVegetablesName());
                train.setText(vegetables.getStallsOwnerName() + String.format(getText(R.string.trian_num_explain).toString(), vegetables.getTrainNum()));
                // The row text depends on the vegetable's mode (0 weighed, 1 counted) and on the
                // record's weight mode: mode 0 shows stored values as they are with kg_text, and
                // mode 1 shows them doubled with jin_text.
                if (vegetables.getMode() == 0) {
                    if (stockWholesale.getWeightMode() == 0) {
                        netWeight.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), vegetables.getNumber(), vegetables.getVegetablesUnit()) + ArithUtil.subZeroAndDot(vegetables.getNetWeight() + "") + getText(R.string.kg_text));
                        // Weighed rows show gross-skin-reduce, e.g. "60-2-8" for a stored net
                        // weight of 50.
                        weightInfo.setText(ArithUtil.subZeroAndDot(vegetables.getGrossWeight() + "") + "-" + ArithUtil.subZeroAndDot(vegetables.getSkinWeight() + "") + "-" + ArithUtil.subZeroAndDot(vegetables.getReduceWeight() + ""));
                        unitPrice.setText(String.format(getText(R.string.kg_price_unit).toString(), ArithUtil.subZeroAndDot(vegetables.getUnitPrice() + "")));
                    } else if (stockWholesale.getWeightMode() == 1) {
                        netWeight.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), vegetables.getNumber(), vegetables.getVegetablesUnit()) + ArithUtil.subZeroAndDot(ArithUtil.mul(vegetables.getNetWeight(), 2.0, 2) + "") + getText(R.string.jin_text));
                        weightInfo.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(vegetables.getGrossWeight(), 2.0, 2) + "") + "-" + ArithUtil.subZeroAndDot(ArithUtil.mul(vegetables.getSkinWeight(), 2.0, 2) + "") + "-" + ArithUtil.subZeroAndDot(ArithUtil.mul(vegetables.getReduceWeight(), 2.0, 2) + ""));
                        // In weight mode 1 the per-unit price is halved, because each displayed
                        // unit is half a stored unit.
                        unitPrice.setText(String.format(getText(R.string.jin_price_unit).toString(), ArithUtil.subZeroAndDot(ArithUtil.div(vegetables.getUnitPrice(), 2.0, 2) + "")));
                    }
                } else if (vegetables.getMode() == 1) {
                    if (stockWholesale.getWeightMode() == 0) {
                        netWeight.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), vegetables.getNumber(), vegetables.getVegetablesUnit()) + ArithUtil.subZeroAndDot(vegetables.getNetWeight() + "") + getText(R.string.kg_text));
                        // Counted rows show the standard weight times the count, e.g. "2.5x12".
                        weightInfo.setText(ArithUtil.subZeroAndDot(vegetables.getStandardWeight() + "") + "x" + ArithUtil.subZeroAndDot(vegetables.getNumber() + ""));
                    } else if (stockWholesale.getWeightMode() == 1) {
                        netWeight.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), vegetables.getNumber(), vegetables.getVegetablesUnit()) + ArithUtil.subZeroAndDot(ArithUtil.mul(vegetables.getNetWeight(), 2.0, 2) + "") + getText(R.string.jin_text));
                        weightInfo.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(vegetables.getStandardWeight(), 2.0, 2) + "") + "x" + ArithUtil.subZeroAndDot(vegetables.getNumber() + ""));
                    }
                    // The per-item price is shown as stored, whatever the weight mode.
                    unitPrice.setText(String.format(getText(R.string.num_price_unit).toString(), ArithUtil.subZeroAndDot(vegetables.getNumPrice() + ""), vegetables.getVegetablesUnit()));
                }
                money.setText(ArithUtil.subZeroAndDot(vegetables.getMoney() + ""));
                // Each row's package money is the stall and owner amounts added together.
                packingMoney.setText(ArithUtil.subZeroAndDot((ArithUtil.add(vegetables.getStallsPackageMoney(), vegetables.getOwnerPackageMoney(), 2)) + ""));
                viewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeBackground(index);
                    }
                });
                // Removing a row first closes any open row. Its watchers are detached and its
                // edits saved by confirmVegetable, which rebuilds the table, and only then is the
                // tapped row dropped and the table rebuilt again. Saving first makes
                // confirmVegetable write back at the old clickindex before the list shifts.
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickindex != -1) {
                            wholesaleWeightInfo.setVisibility(View.GONE);

                            numberEdit.removeTextChangedListener(numberTextWatcher);
                            skinWeightEdit.removeTextChangedListener(weightTextWatcher);
                            grossWeightEdit.removeTextChangedListener(weightTextWatcher);
                            reduceWeightEdit.removeTextChangedListener(weightTextWatcher);

                            confirmVegetable();
                            clickindex = -1;
                        }
                        // The list keeps its order through confirmVegetable, so index still names
                        // the tapped row here.
                        stockWholesale.getWholesaleVegetables().remove(index);
                        updateVegetableList();
                    }
                });
                vegetablesList.addView(viewItem);
            }
        }
        TextView top_total_weight = (TextView) bottom.findViewById(R.id.total_weight);
        TextView top_total_money = (TextView) bottom.findViewById(R.id.total_money);
        TextView top_total_packing_money = (TextView) bottom.findViewById(R.id.total_packing_money);
        // Totals use the generic numbers_label unit rather than any one vegetable's unit, and
        // weight mode 1 doubles the total weight for display.
        if (stockWholesale.getWeightMode() == 0) {
            top_total_weight.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), totalNumber, getResources().getString(R.string.numbers_label)) + ArithUtil.subZeroAndDot(totalNetWeight + "") + getText(R.string.kg_text));
        } else {
            top_total_weight.setText(String.format(getText(R.string.wholesale_item_vegetable_number_text).toString(), totalNumber, getResources().getString(R.string.numbers_label)) + ArithUtil.subZeroAndDot(ArithUtil.mul(totalNetWeight, 2.0, 2) + "") + getText(R.string.jin_text));
        }
        top_total_money.setText(ArithUtil.subZeroAndDot(totalMoney + ""));
        top_total_packing_money.setText(ArithUtil.subZeroAndDot(ArithUtil.add(totalstallsPackageMoney, totalOwnerPackageMoney, 0) + ""));
        wholesaleWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(totalWeighMoney + ""));

        // The totals are stored on the record so the car money watcher and the submitted JSON see
        // the same figures as the screen.
        stockWholesale.setNumber(totalNumber);
        stockWholesale.setWeight(totalNetWeight);
        stockWholesale.setWeighMoney(totalWeighMoney);
        stockWholesale.setStallsPackageMoney(totalstallsPackageMoney);
        stockWholesale.setOwnerPackageMoney(totalOwnerPackageMoney);
        // Record total = weigh money + goods money + both package totals + car money.
        double totalOrderMoney = ArithUtil.add(totalWeighMoney, totalMoney, 0);
        double totalSpendMoney = ArithUtil.add(totalstallsPackageMoney, totalOwnerPackageMoney, 0);
        totalOrderMoney = ArithUtil.add(totalOrderMoney, totalSpendMoney, 0);

        totalOrderMoney = ArithUtil.add(totalOrderMoney, stockWholesale.getCarMoney(), 0);

        stockWholesale.setMoney(totalOrderMoney);
        wholesaleMoneyEdit.setText(ArithUtil.subZeroAndDot(totalOrderMoney + ""));

        vegetablesList.addView(bottom);
    }

    /**
     * 选中或取消选中菜品行，选中时显示其编辑区
     * @param position
     */
    public void changeBackground(int position) {
        // Tapping the open row closes it. Its background goes white, the editor hides, and the
        // watchers are detached, since they read wholesaleVegetable and confirmVegetable sets that
        // to null. The editor is then written back before clickindex is cleared.
        if (clickindex == position) {
            vegetablesList.getChildAt(position).setBackgroundColor(getResources().getColor(R.color.white));
            wholesaleWeightInfo.setVisibility(View.GONE);

            numberEdit.removeTextChangedListener(numberTextWatcher);
            skinWeightEdit.removeTextChangedListener(weightTextWatcher);
            grossWeightEdit.removeTextChangedListener(weightTextWatcher);
            reduceWeightEdit.removeTextChangedListener(weightTextWatcher);

            confirmVegetable();
            clickindex = -1;
        } else if (clickindex != position) {
            // Switching rows saves the previously open row first. confirmVegetable still uses the
            // old clickindex, so clickindex must not change before this call.
            if (clickindex != -1) {
                numberEdit.removeTextChangedListener(numberTextWatcher);
                skinWeightEdit.removeTextChangedListener(weightTextWatcher);
                grossWeightEdit.removeTextChangedListener(weightTextWatcher);
                reduceWeightEdit.removeTextChangedListener(weightTextWatcher);

                confirmVegetable();
            }
            // The child is fetched after any save, because confirmVegetable rebuilds the table and
            // the old views are gone.
            View child = vegetablesList.getChildAt(position);
            clickindex = position;
            // The loop stops one short of the child count so the totals row keeps its background.
            for (int i = 0; i < vegetablesList.getChildCount() - 1; i++) {
                vegetablesList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
            }
            child.setBackgroundColor(getResources().getColor(R.color.light_grey));
            wholesaleWeightInfo.setVisibility(View.VISIBLE);

            wholesaleVegetable = stockWholesale.getWholesaleVegetables().get(position);
            // Checking a radio fires the mode listener from initView when the checked button
            // changes, which shows the matching inputs. initData then overwrites any values that
            // listener prefilled.
            if (wholesaleVegetable.getMode() == 0) {
                weightRadio.setChecked(true);
            } else {
                numberRadio.setChecked(true);
            }
            if (wholesaleVegetable.getDefaultWeighMoney() == 0) {
                weighMoneyLayout.setVisibility(View.GONE);
            } else {
                weighMoneyLayout.setVisibility(View.VISIBLE);
            }

            // The package row hides only when both default package amounts are zero.
            if (wholesaleVegetable.getDefaultStallsPackageMoney() == 0 && wholesaleVegetable.getDefaultOwnerPackageMoney() == 0) {
                packageMoneyLayout.setVisibility(View.GONE);
            } else {
                packageMoneyLayout.setVisibility(View.VISIBLE);
            }

            // The fields are filled while the watchers are detached. Otherwise loading the count
            // would make numberTextWatcher overwrite the stored package money with count × default
            // amounts.
            initData();
            initUnitData();

            // The watchers are attached only now, so later typing updates the derived fields.
            numberEdit.addTextChangedListener(numberTextWatcher);
            skinWeightEdit.addTextChangedListener(weightTextWatcher);
            grossWeightEdit.addTextChangedListener(weightTextWatcher);
            reduceWeightEdit.addTextChangedListener(weightTextWatcher);
        }
    }

    /**
     * Writes the editor inputs back into wholesaleVegetable and puts it back at clickindex, so
     * both must be set when it is called. Callers detach the watchers first, and the closing
     * updateVegetableList refreshes the table and the record totals.
     */
    private void confirmVegetable() {
        if (wholesaleVegetable.getMode() == 0) {
            String num = numberEdit.getText().toString();
            int number = 0;
            if (num != null && !num.equals("")) {
                number = Integer.parseInt(num);
            }

            String skinW = skinWeightEdit.getText().toString();
            String grossW = grossWeightEdit.getText().toString();
            String reduceW = reduceWeightEdit.getText().toString();

            // Each weight follows the same rule: blank or "." gives 0, and in weight mode 1 the
            // entry is halved to the stored unit, e.g. an entry of 100 becomes 50.
            double skinWeight = 0;
            if (skinW != null && !skinW.equals("") && !skinW.equals(".")) {
                skinWeight = Double.parseDouble(skinW);
                if (stockWholesale.getWeightMode() == 1) {
                    skinWeight = ArithUtil.div(skinWeight, 2.0, 2);
                }
            }
            double grossWeight = 0;
            if (grossW != null && !grossW.equals("") && !grossW.equals(".")) {
                grossWeight = Double.parseDouble(grossW);
                if (stockWholesale.getWeightMode() == 1) {
                    grossWeight = ArithUtil.div(grossWeight, 2.0, 2);
                }
            }
            double reduceWeight = 0;
            if (reduceW != null && !reduceW.equals("") && !reduceW.equals(".")) {
                reduceWeight = Double.parseDouble(reduceW);
                if (stockWholesale.getWeightMode() == 1) {
                    reduceWeight = ArithUtil.div(reduceWeight, 2.0, 2);
                }
            }

            // Net = gross − (skin + reduce), so 60, 2 and 8 give 50. A zero or negative result is
            // stored as it is and later stops confirm.
            double netWeight = ArithUtil.sub(grossWeight, (ArithUtil.add(skinWeight, reduceWeight, 2)), 2);

            String weighMoneySt = weighMoneyEdit.getText().toString();
            String stallsPackageMoneySt = stallsWeighMoneyEdit.getText().toString();
            String ownerPackageMoneySt = ownerWeighMoneyEdit.getText().toString();
            double weighMoney = 0.0;
            double stallsPackageMoney = 0.0;
            double ownerPackageMoney = 0.0;
            if (weighMoneySt != null && !weighMoneySt.equals("") && !weighMoneySt.equals(".")) {
                weighMoney = Double.parseDouble(weighMoneySt);
            }
            if (stallsPackageMoneySt != null && !stallsPackageMoneySt.equals("") && !stallsPackageMoneySt.equals(".")) {
                stallsPackageMoney = Double.parseDouble(stallsPackageMoneySt);
            }
            if (ownerPackageMoneySt != null && !ownerPackageMoneySt.equals("") && !ownerPackageMoneySt.equals(".")) {
                ownerPackageMoney = Double.parseDouble(ownerPackageMoneySt);
            }

            wholesaleVegetable.setNumber(number);
            wholesaleVegetable.setSkinWeight(skinWeight);
            wholesaleVegetable.setGrossWeight(grossWeight);
            wholesaleVegetable.setReduceWeight(reduceWeight);
            wholesaleVegetable.setNetWeight(netWeight);
            wholesaleVegetable.setWeighMoney(weighMoney);
            wholesaleVegetable.setStallsPackageMoney(stallsPackageMoney);
            wholesaleVegetable.setOwnerPackageMoney(ownerPackageMoney);
            // This money uses the unit price already on the row; the price block below recomputes
            // it from the newly entered price and replaces it.
            double money = ArithUtil.mul(netWeight, wholesaleVegetable.getUnitPrice(), 0);
            wholesaleVegetable.setMoney(money);
        } else {
            String num = numberEdit.getText().toString();
            int number = 0;
            if (num != null && !num.equals("")) {
                number = Integer.parseInt(num);
            }
            String standardW = standardWeightEdit.getText().toString();
            double standardWeight = 0;
            if (standardW != null && !standardW.equals("") && !standardW.equals(".")) {
                standardWeight = Double.parseDouble(standardW);
                if (stockWholesale.getWeightMode() == 1) {
                    standardWeight = ArithUtil.div(standardWeight, 2.0, 2);
                }
            }

            // In count mode the net weight is standard weight times count, e.g. 2.5 × 12 = 30.
            double netWeight = ArithUtil.mul(standardWeight, (double) number, 2);

            String weighMoneySt = weighMoneyEdit.getText().toString();
            String stallsPackageMoneySt = stallsWeighMoneyEdit.getText().toString();
            String ownerPackageMoneySt = ownerWeighMoneyEdit.getText().toString();
            double weighMoney = 0.0;
            double stallsPackageMoney = 0.0;
            double ownerPackageMoney = 0.0;
            if (weighMoneySt != null && !weighMoneySt.equals("") && !weighMoneySt.equals(".")) {
                weighMoney = Double.parseDouble(weighMoneySt);
            }
            if (stallsPackageMoneySt != null && !stallsPackageMoneySt.equals("") && !stallsPackageMoneySt.equals(".")) {
                stallsPackageMoney = Double.parseDouble(stallsPackageMoneySt);
            }
            if (ownerPackageMoneySt != null && !ownerPackageMoneySt.equals("") && !ownerPackageMoneySt.equals(".")) {
                ownerPackageMoney = Double.parseDouble(ownerPackageMoneySt);
            }

            wholesaleVegetable.setNumber(number);
            wholesaleVegetable.setStandardWeight(standardWeight);
            // Counted rows store gross equal to net, with skin and reduce at zero, so they still
            // satisfy net = gross − skin − reduce.
            wholesaleVegetable.setSkinWeight(0.0);
            wholesaleVegetable.setGrossWeight(netWeight);
            wholesaleVegetable.setReduceWeight(0.0);
            wholesaleVegetable.setNetWeight(netWeight);
            wholesaleVegetable.setWeighMoney(weighMoney);
            wholesaleVegetable.setStallsPackageMoney(stallsPackageMoney);
            wholesaleVegetable.setOwnerPackageMoney(ownerPackageMoney);
            double money = ArithUtil.mul((double) number, wholesaleVegetable.getNumPrice(), 0);
            wholesaleVegetable.setMoney(money);
        }

        // The price is read after the weights so that money can use the net weight just saved.
        if (wholesaleVegetable.getMode() == 0) {
            String unitPriceSt = unitPriceView.getText().toString();
            double unitPrice = 0;
            if (unitPriceSt != null && !unitPriceSt.equals("") && !unitPriceSt.equals(".")) {
                // The entered price becomes a price per stored unit. In unit mode 0 the entry
                // covers 100 stored units (weight mode 0) or 100 displayed units, that is 50
                // stored (weight mode 1). In unit mode 1 the entry is per displayed unit and is
                // doubled in weight mode 1. So 300, 150, 3 and 1.5 all become 3, and initUnitData
                // applies the inverse.
                if (stockWholesale.getWeightMode() == 0) {
                    unitPrice = ArithUtil.div(Double.parseDouble(unitPriceSt), 100.0, 2);
                    if (UserUtil.getUnitMode(StockWholesaleUpdateActivity.this) == 1) {
                        unitPrice = Double.parseDouble(unitPriceSt);
                    }
                } else {
                    unitPrice = ArithUtil.div(Double.parseDouble(unitPriceSt), 50.0, 2);
                    if (UserUtil.getUnitMode(StockWholesaleUpdateActivity.this) == 1) {
                        unitPrice = ArithUtil.mul(Double.parseDouble(unitPriceSt), 2.0, 2);
                    }
                }
            }
            wholesaleVegetable.setUnitPrice(unitPrice);
            // Money = net weight × price per stored unit, e.g. 50 × 3 = 150.
            double money = ArithUtil.mul(wholesaleVegetable.getNetWeight(), unitPrice, 0);
            wholesaleVegetable.setMoney(money);
        } else {
            double numPrice = 0;
            String numPriceSt = unitPriceView.getText().toString();
            if (numPriceSt != null && !numPriceSt.equals("") && !numPriceSt.equals(".")) {
                numPrice = Double.parseDouble(numPriceSt);
            }
            wholesaleVegetable.setNumPrice(numPrice);
            // Count mode: money = count × per-item price, e.g. 12 × 25 = 300.
            double money = ArithUtil.mul((double) wholesaleVegetable.getNumber(), numPrice, 0);
            wholesaleVegetable.setMoney(money);
        }

        // The row object already lives in the list, so removing and reinserting it at clickindex
        // keeps the order. Clearing wholesaleVegetable marks that no row is being edited.
        stockWholesale.getWholesaleVegetables().remove(clickindex);
        stockWholesale.getWholesaleVegetables().add(clickindex, wholesaleVegetable);
        wholesaleVegetable = null;
        updateVegetableList();
    }

    /**
     * Copies the open row into the editor and converts stored weights to display units: unchanged
     * in weight mode 0, doubled in weight mode 1. Zero values are set as empty text so the field
     * hints show.
     */
    private void initData() {
        if (stockWholesale.getWeightMode() == 0) {
            // The count label takes the vegetable's own unit only in weight mode 0.
            numberLabel.setText(wholesaleVegetable.getVegetablesUnit());
            standardWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
            skinWeightUnit.setText(R.string.kg_text);
            grossWeightUnit.setText(R.string.kg_text);
            reduceWeightUnit.setText(R.string.kg_text);
            netWeightUnit.setText(R.string.kg_text);

            if (wholesaleVegetable.getStandardWeight() != 0) {
                standardWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getStandardWeight() + ""));
            } else {
                standardWeightEdit.setText("");
            }
            if (wholesaleVegetable.getSkinWeight() != 0) {
                skinWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getSkinWeight() + ""));
            } else {
                skinWeightEdit.setText("");
            }
            if (wholesaleVegetable.getGrossWeight() != 0) {
                grossWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getGrossWeight() + ""));
            } else {
                grossWeightEdit.setText("");
            }
            if (wholesaleVegetable.getReduceWeight() != 0) {
                reduceWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getReduceWeight() + ""));
            } else {
                reduceWeightEdit.setText("");
            }

            netWeightEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getNetWeight() + ""));
            if (wholesaleVegetable.getNumber() != 0) {
                // Average weight = net / count, e.g. 30 / 12 = 2.5; a count of 0 shows 0.
                averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(wholesaleVegetable.getNetWeight(), (double) wholesaleVegetable.getNumber(), 2) + ""));
                averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
            } else {
                averageWeightEdit.setText("0");
                averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
            }
        } else {
            standardWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
            skinWeightUnit.setText(R.string.jin_text);
            grossWeightUnit.setText(R.string.jin_text);
            reduceWeightUnit.setText(R.string.jin_text);
            netWeightUnit.setText(R.string.jin_text);

            if (wholesaleVegetable.getStandardWeight() != 0) {
                standardWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getStandardWeight(), 2.0, 2) + ""));
            } else {
                standardWeightEdit.setText("");
            }
            if (wholesaleVegetable.getSkinWeight() != 0) {
                skinWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getSkinWeight(), 2.0, 2) + ""));
            } else {
                skinWeightEdit.setText("");
            }
            if (wholesaleVegetable.getGrossWeight() != 0) {
                grossWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getGrossWeight(), 2.0, 2) + ""));
            } else {
                grossWeightEdit.setText("");
            }
            if (wholesaleVegetable.getReduceWeight() != 0) {
                reduceWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getReduceWeight(), 2.0, 2) + ""));
            } else {
                reduceWeightEdit.setText("");
            }

            netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getNetWeight(), 2.0, 2) + ""));
            if (wholesaleVegetable.getNumber() != 0) {
                averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(ArithUtil.mul(wholesaleVegetable.getNetWeight(), 2.0, 2), (double) wholesaleVegetable.getNumber(), 2) + ""));
                averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
            } else {
                averageWeightEdit.setText("0");
                averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
            }
        }

        // The count and money fields do not depend on the weight mode.
        if (wholesaleVegetable.getNumber() != 0) {
            numberEdit.setText(wholesaleVegetable.getNumber() + "");
        } else {
            numberEdit.setText("");
        }
        if (wholesaleVegetable.getWeighMoney() != 0) {
            weighMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getWeighMoney() + ""));
        } else {
            weighMoneyEdit.setText("");
        }
        if (wholesaleVegetable.getStallsPackageMoney() != 0) {
            stallsWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getStallsPackageMoney() + ""));
        } else {
            stallsWeighMoneyEdit.setText("");
        }
        if (wholesaleVegetable.getOwnerPackageMoney() != 0) {
            ownerWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getOwnerPackageMoney() + ""));
        } else {
            ownerWeighMoneyEdit.setText("");
        }
    }

    /**
     * Fills the price field and its hint using the inverse of the conversion in confirmVegetable.
     * A stored price of 3 is shown as 300 or 3 in weight mode 0, and as 150 or 1.5 in weight mode
     * 1, for unit modes 0 and 1.
     */
    private void initUnitData() {
        if (wholesaleVegetable.getMode() == 0) {
            if (stockWholesale.getWeightMode() == 0) {
                if (UserUtil.getUnitMode(StockWholesaleUpdateActivity.this) == 0) {
                    unitPriceView.setHint(R.string.wholesale_unit_price_info_label_kg);
                    if (wholesaleVegetable.getUnitPrice() != 0) {
                        unitPriceView.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getUnitPrice(), 100.0, 0) + ""));
                    } else {
                        unitPriceView.setText("");
                    }
                } else {
                    unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                    if (wholesaleVegetable.getUnitPrice() != 0) {
                        unitPriceView.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getUnitPrice() + ""));
                    } else {
                        unitPriceView.setText("");
                    }
                }
            } else {
                if (UserUtil.getUnitMode(StockWholesaleUpdateActivity.this) == 0) {
                    unitPriceView.setHint(R.string.wholesale_unit_price_info_label_jin);
                    if (wholesaleVegetable.getUnitPrice() != 0) {
                        unitPriceView.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(wholesaleVegetable.getUnitPrice(), 50.0, 2) + ""));
                    } else {
                        unitPriceView.setText("");
                    }
                } else {
                    unitPriceView.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                    if (wholesaleVegetable.getUnitPrice() != 0) {
                        unitPriceView.setText(ArithUtil.subZeroAndDot(ArithUtil.div(wholesaleVegetable.getUnitPrice(), 2.0, 2) + ""));
                    } else {
                        unitPriceView.setText("");
                    }
                }
            }
        } else {
            // Count mode shows the per-item price unchanged, with the vegetable's unit in the
            // hint.
            unitPriceView.setHint(String.format(getResources().getString(R.string.money_unit), wholesaleVegetable.getVegetablesUnit()));
            if (wholesaleVegetable.getNumPrice() != 0) {
                unitPriceView.setText(ArithUtil.subZeroAndDot(wholesaleVegetable.getNumPrice() + ""));
            } else {
                unitPriceView.setText("");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the picker carries the chosen vegetables as a map keyed by Long. Its
        // values are appended after the existing rows in the map's iteration order, and any other
        // result code changes nothing.
        if (resultCode == 1) {
            SerializableWVMap vegetables = (SerializableWVMap) data.getSerializableExtra("vegetables");
            Map<Long, WholesaleVegetables> map = vegetables.getMap();
            // A record with no rows yet gets a fresh list before the append.
            if (stockWholesale.getWholesaleVegetables() == null) {
                stockWholesale.setWholesaleVegetables(new ArrayList<WholesaleVegetables>());
            }
            for (WholesaleVegetables vegetable : map.values()) {
                stockWholesale.getWholesaleVegetables().add(vegetable);
            }
            updateVegetableList();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the header buttons, the totals row's add button and the editor's
        // confirm button.
        switch (v.getId()) {
        case R.id.back_bn:
            finish();
            break;
        // Opens the picker; its answer arrives in onActivityResult.
        case R.id.add_vegetables: {
            Intent intent = new Intent();
            intent.setClass(this, ChoiceWholesaleVegetablessActivity.class);
            startActivityForResult(intent, 0);
        }
            break;
        case R.id.confirm_vegetables_bn: {
            // Closes the open row the same way changeBackground does, relying on clickindex to
            // name a row in the table.
            vegetablesList.getChildAt(clickindex).setBackgroundColor(getResources().getColor(R.color.white));
            wholesaleWeightInfo.setVisibility(View.GONE);

            numberEdit.removeTextChangedListener(numberTextWatcher);
            skinWeightEdit.removeTextChangedListener(weightTextWatcher);
            grossWeightEdit.removeTextChangedListener(weightTextWatcher);
            reduceWeightEdit.removeTextChangedListener(weightTextWatcher);

            confirmVegetable();
            clickindex = -1;
        }
            break;
        case R.id.confirm_bn:
            confirm();
            break;
        case R.id.cancel_bn:
            finish();
            break;
        default:
            break;
        }
    }

    private void confirm() {
        // Checks the record before submitting and stops at the first problem with a toast. The
        // checks run in order: no customer, then no rows, then each row in list order.
        if (stockWholesale.getStallsCustomerId() == 0) {
            showToast(R.string.wholesale_add_customer_not);
            return;
        }
        if (stockWholesale.getWholesaleVegetables() == null || stockWholesale.getWholesaleVegetables().size() == 0) {
            showToast(R.string.wholesale_add_vegetables_not);
            return;
        }
        // A weighed row needs a positive net weight and a nonzero price; a counted row needs a
        // nonzero count and a nonzero per-item price. Only values already saved onto the rows are
        // checked and sent, and an open row's editor inputs are not read here.
        for (int i = 0; i < stockWholesale.getWholesaleVegetables().size(); i++) {
            WholesaleVegetables vegetables = stockWholesale.getWholesaleVegetables().get(i);
            if (vegetables.getMode() == 0) {
                if (vegetables.getNetWeight() <= 0) {
                    // The toast names the first failing vegetable.
                    showToast(String.format(getText(R.string.wholesale_add_vegetables_weight_err).toString(), vegetables.getVegetablesName()));
                    return;
                }
                if (vegetables.getUnitPrice() == 0) {
                    showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(), vegetables.getVegetablesName()));
                    return;
                }
            } else {
                if (vegetables.getNumber() == 0) {
                    showToast(String.format(getText(R.string.wholesale_add_vegetables_number_err).toString(), vegetables.getVegetablesName()));
                    return;
                }
                if (vegetables.getNumPrice() == 0) {
                    showToast(String.format(getText(R.string.wholesale_add_vegetables_unit_price_err).toString(), vegetables.getVegetablesName()));
                    return;
                }
            }
        }

        // The car number is read from its input at submit time, while car money is already kept on
        // the record by its watcher.
        stockWholesale.setCarNum(wholesaleCarNumEdit.getText().toString());

        // Every submit sets state to 1 and wesay to 0, whatever the loaded record held.
        stockWholesale.setState(1);
        stockWholesale.setWesay(0);
        /**
         * 商户进货批发备注
         */
        stockWholesale.setRemarks("");

        // The whole record, rows included, is serialized with Gson and sent under the task id
        // SUBMIT.
        HttpTask asyncTask = new HttpTask(this, SUBMIT, 1);
        asyncTask.setTaskHandler(this);
        asyncTask.setClientToken(UserUtil.getToken(this));
        asyncTask.setClientRole("simple");
        asyncTask.execute(UrlUtil.STOCK_WHOLESALE_UPDATE_URL, new Gson().toJson(stockWholesale));
    }

    @Override
    public void taskStart(int taskId) {
        // Shows a loading dialog whose text matches the task.
        switch (taskId) {
        case FIND_WHOLESALE_INFO:
            showLoadingDialog(R.string.loading);
            break;
        case SUBMIT:
            showLoadingDialog(R.string.submit_loading);
            break;
        default:
            break;
        }
    }

    @Override
    public void taskSuccessful(String response, int taskId) {
        // Hands each response to the parser for its task; the parsers hide the loading dialog.
        switch (taskId) {
        case FIND_WHOLESALE_INFO:
            initLoadingWholesaleInfoSuccessful(response);
            break;
        case SUBMIT:
            initSubmitSuccessful(response);
            break;
        default:
            break;
        }
    }

    @Override
    public void taskFailed(int taskId) {
        // A failed load closes the screen, because nothing can be edited without the record. A
        // failed submit keeps the screen and its edits so the user can try again.
        switch (taskId) {
        case FIND_WHOLESALE_INFO:
            showToast(R.string.net_err);
            hideLoadingDialog();
            finish();
            break;
        case SUBMIT:
            hideLoadingDialog();
            showToast(R.string.net_err);
            break;
        default:
            break;
        }
    }

    /**
     * @Description: 加载批发信息成功后返回执行
     * @param response
     */
    private void initLoadingWholesaleInfoSuccessful(String response) {
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        // Expects the body to be a JSON object holding an integer "code".
        JsonObject json = parser.parse(response).getAsJsonObject();
        // Code 200 carries the record in "data". Code 201 sends the user to log in again. Any
        // other code shows an error and closes the screen.
        int code = json.get("code").getAsInt();
        switch (code) {
        case 200:
            Gson gson = new Gson();
            // initView runs only after this assignment, so its listeners always find the record.
            stockWholesale = gson.fromJson(json.get("data").getAsJsonObject(), StockWholesale.class);
            initView();
            break;
        case 201:
            restartLogin();
            break;
        default:
            showToast(R.string.data_err);
            finish();
            break;
        }
    }

    private void initSubmitSuccessful(String response) {
        // The dialog is hidden first, so it is gone whatever code comes back.
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject json = parser.parse(response).getAsJsonObject();
        int code = json.get("code").getAsInt();
        switch (code) {
        // On success the screen broadcasts STOCK_WHOLESALE_UPDATE, returns result code 1 to its
        // caller and closes.
        case 200:
            Intent update = new Intent();
            update.setAction(BroadcastUtil.STOCK_WHOLESALE_UPDATE);
            sendBroadcast(update);

            setResult(1);
            finish();
            break;
        // Codes 211 and 202 to 204 show a toast and keep the screen open for another try; unknown
        // codes do nothing further.
        case 211:
            showToast(R.string.data_err);
            break;
        case 201:
            restartLogin();
            break;
        case 202:
            showToast(R.string.is_have_finish_train);
            break;
        case 203:
            showToast(R.string.not_confirm_wholesale);
            break;
        case 204:
            showToast(R.string.is_have_customer_payment);
            break;
        default:
            break;
        }
    }

    /**
     * Reacts to count changes while a row is open. It first prefills the stall and owner package
     * money as count × the vegetable's default per-item amounts, e.g. 10 × 2 = 20, leaving a zero
     * result blank. It then updates the fields for the row's mode.
     */
    private TextWatcher numberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            int number = 0;
            // An empty count is taken as 0.
            if (s.toString() != null && !s.toString().equals("")) {
                number = Integer.parseInt(s.toString());
            }
            double stallsPackage = ArithUtil.mul((double) number, wholesaleVegetable.getDefaultStallsPackageMoney(), 0);
            double ownerPackage = ArithUtil.mul((double) number, wholesaleVegetable.getDefaultOwnerPackageMoney(), 0);
            if (stallsPackage != 0) {
                stallsWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(stallsPackage + ""));
            } else {
                stallsWeighMoneyEdit.setText("");
            }
            if (ownerPackage != 0) {
                ownerWeighMoneyEdit.setText(ArithUtil.subZeroAndDot(ownerPackage + ""));
            } else {
                ownerWeighMoneyEdit.setText("");
            }

            if (wholesaleVegetable.getMode() == 0) {
                // Weighed mode prefills reduce weight as count × default reduce weight.
                // reduceWeightEdit also carries weightTextWatcher, so this change recomputes net
                // weight as well.
                double reduceWeight = ArithUtil.mul((double) number, wholesaleVegetable.getDefaultReduceWeight(), 2);
                if (stockWholesale.getWeightMode() == 0) {
                    if (reduceWeight != 0) {
                        reduceWeightEdit.setText(ArithUtil.subZeroAndDot(reduceWeight + ""));
                    } else {
                        reduceWeightEdit.setText("");
                    }
                    // When the user's wholesale-weight setting is 1, gross weight is also
                    // prefilled as standard weight × count, e.g. 2.5 × 12 = 30, which weight mode
                    // 1 shows as 60.
                    if (UserUtil.getWholesaleWeight(StockWholesaleUpdateActivity.this) == 1) {
                        double grossWeight = ArithUtil.mul(wholesaleVegetable.getStandardWeight(), (double) number, 2);
                        grossWeightEdit.setText(ArithUtil.subZeroAndDot(grossWeight + ""));
                    }
                } else {
                    if (reduceWeight != 0) {
                        reduceWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(reduceWeight, 2.0, 2) + ""));
                    } else {
                        reduceWeightEdit.setText("");
                    }
                    if (UserUtil.getWholesaleWeight(StockWholesaleUpdateActivity.this) == 1) {
                        double grossWeight = ArithUtil.mul(ArithUtil.mul(wholesaleVegetable.getStandardWeight(), (double) number, 2), 2.0, 2);
                        grossWeightEdit.setText(ArithUtil.subZeroAndDot(grossWeight + ""));
                    }
                }
            } else {
                // Counted mode derives net weight from the standard weight field and the new
                // count, with the same average and weigh money rules as the mode radio listener.
                String standardW = standardWeightEdit.getText().toString();
                double standardWeight = 0;
                if (standardW != null && !standardW.equals("") && !standardW.equals(".")) {
                    standardWeight = Double.parseDouble(standardW);
                    if (stockWholesale.getWeightMode() == 1) {
                        standardWeight = ArithUtil.div(standardWeight, 2.0, 2);
                    }
                }
                double netWeight = ArithUtil.mul(standardWeight, (double) number, 2);

                if (stockWholesale.getWeightMode() == 0) {
                    netWeightEdit.setText(ArithUtil.subZeroAndDot(netWeight + ""));
                    if (number != 0) {
                        averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(netWeight, (double) number, 2) + ""));
                        averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                    } else {
                        averageWeightEdit.setText("0");
                        averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                    }
                } else {
                    netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(netWeight, 2.0, 2) + ""));
                    if (number != 0) {
                        averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(ArithUtil.mul(netWeight, 2.0, 2), (double) number, 2) + ""));
                        averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                    } else {
                        averageWeightEdit.setText("0");
                        averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                    }
                }
                // Weigh money = net / 100 × default rate, so 30 at a rate of 10 gives 3; a zero
                // result leaves the field blank.
                double weighMoney = ArithUtil.mul(ArithUtil.div(netWeight, 100.0, 4), wholesaleVegetable.getDefaultWeighMoney(), 0);
                if (weighMoney != 0) {
                    weighMoneyEdit.setText(ArithUtil.subZeroAndDot(weighMoney + ""));
                } else {
                    weighMoneyEdit.setText("");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    
    /**
     * Shared by the skin, gross and reduce inputs. Any change rereads all three plus the count and
     * recomputes net weight, average weight and weigh money, so the inputs can be filled in any
     * order.
     */
    private TextWatcher weightTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String skinW = skinWeightEdit.getText().toString();
            String grossW = grossWeightEdit.getText().toString();
            String reduceW = reduceWeightEdit.getText().toString();
            String num = numberEdit.getText().toString();
            int number = 0;
            if (num != null && !num.equals("")) {
                number = Integer.parseInt(num);
            }
            double skinWeight = 0;
            if (skinW != null && !skinW.equals("") && !skinW.equals(".")) {
                skinWeight = Double.parseDouble(skinW);
                if (stockWholesale.getWeightMode() == 1) {
                    skinWeight = ArithUtil.div(skinWeight, 2.0, 2);
                }
            }
            double grossWeight = 0;
            if (grossW != null && !grossW.equals("") && !grossW.equals(".")) {
                grossWeight = Double.parseDouble(grossW);
                if (stockWholesale.getWeightMode() == 1) {
                    grossWeight = ArithUtil.div(grossWeight, 2.0, 2);
                }
            }
            double reduceWeight = 0;
            if (reduceW != null && !reduceW.equals("") && !reduceW.equals(".")) {
                reduceWeight = Double.parseDouble(reduceW);
                if (stockWholesale.getWeightMode() == 1) {
                    reduceWeight = ArithUtil.div(reduceWeight, 2.0, 2);
                }
            }

            // Example in weight mode 0: gross 60, skin 2 and reduce 8 give net 50. With a count of
            // 10 the average is 5, and a default weigh money of 4 gives 50 / 100 × 4 = 2.
            double netWeight = ArithUtil.sub(grossWeight, (ArithUtil.add(skinWeight, reduceWeight, 2)), 2);

            if (stockWholesale.getWeightMode() == 0) {
                netWeightEdit.setText(ArithUtil.subZeroAndDot(netWeight + ""));
                if (number != 0) {
                    averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(netWeight, (double) number, 2) + ""));
                    averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                } else {
                    averageWeightEdit.setText("0");
                    averageWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                }
            } else {
                // In weight mode 1 the net weight is shown doubled, and the average is taken from
                // the doubled figure.
                netWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(netWeight, 2.0, 2) + ""));
                if (number != 0) {
                    averageWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(ArithUtil.mul(netWeight, 2.0, 2), (double) number, 2) + ""));
                    averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                } else {
                    averageWeightEdit.setText("0");
                    averageWeightUnit.setText(String.format(getResources().getString(R.string.g_weight_unit), wholesaleVegetable.getVegetablesUnit()));
                }
            }
            // Weigh money follows the stored net weight, not the displayed one, and stays blank
            // when the result is zero so the hint shows.
            double weighMoney = ArithUtil.mul(ArithUtil.div(netWeight, 100.0, 4), wholesaleVegetable.getDefaultWeighMoney(), 0);
            if (weighMoney != 0) {
                weighMoneyEdit.setText(ArithUtil.subZeroAndDot(weighMoney + ""));
            } else {
                weighMoneyEdit.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
