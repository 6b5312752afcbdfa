/*
 * Lets the user pick stall stock items for a wholesale sale, enter a quantity, weight and price
 * for each, and return the picks to the calling screen. onCreate starts two HttpTask requests
 * whose replies come back through taskSuccessful: one fills the type spinner, the other fills
 * trainVegetables and then the owner spinner through initInfoLayout. updateLayout rebuilds the
 * whole item grid from trainVegetables whenever a spinner or filter field changes. Each row's
 * figures therefore live in choiceWVMap, keyed by the stock row id, and are copied back into the
 * new views on every rebuild. Per-row listeners keep the map's derived weights, fees and money
 * current, and the confirm button hands the map back as an extra.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.OwnerSpinnerAdapter;
import com.ralvivia.salefood.simple.adapter.TypeSpinnerAdapter;
import com.ralvivia.salefood.simple.model.SerializableWVMap;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.model.VegetablesType;
import com.ralvivia.salefood.simple.model.WholesaleVegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * 选择批发的蔬菜
 */
public class ChoiceWholesaleVegetablessActivity extends BaseActivity implements View.OnClickListener
        , HttpTask.HttpTaskHandler {

    /**
     * Task ids given to each HttpTask and passed back to taskStart, taskSuccessful and taskFailed,
     * so those callbacks can tell the stock request (LOADING) from the type request
     * (LOADING_TYPE).
     */
    private final static int LOADING = 0;
    private final static int LOADING_TYPE = 1;

    /**
     * Owner filter for updateLayout. The value 0 means every owner; it is also the default before
     * the owner spinner has an adapter, and it matches the "all owners" entry that initInfoLayout
     * puts first.
     */
    private long currOwnerId;
    /**
     * Type filter. The value -1 matches the "all types" entry that typeSuccessful inserts at
     * position 0 and turns the type check off in updateLayout. The value 0 is a real filter value,
     * used by the "no type" entry.
     */
    private long currTypeId = -1;
    private Spinner typeSpinner;
    private Spinner ownerSpinner;
    private TypeSpinnerAdapter adapter;
    private OwnerSpinnerAdapter ownerAdapter;
    private GridLayout vegetableInfoLayout;
    private EditText searchText;
    private EditText trainText;

    /**
     * Stock rows from the server. It stays null until loadSuccess parses them, which is why every
     * listener checks it before calling updateLayout.
     */
    private List<TrainVegetables> trainVegetables;
    /**
     * Selected rows, keyed by the stock row id, which is also stored as trainVegetablesId. An
     * entry is added when a row is checked and removed when it is unchecked. LinkedHashMap keeps
     * the entries in the order they were checked, and re-checking a row puts its entry at the end.
     * Weights are stored in kilograms, and weight-mode unit prices per kilogram, whatever the
     * display settings are.
     */
    private Map<Long, WholesaleVegetables> choiceWVMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_wholesale_vegetable);

        // The map is created before any request starts, so the row listeners and onClick always
        // find a map, even an empty one.
        choiceWVMap = new LinkedHashMap<Long, WholesaleVegetables>();

        View backBn = findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.wholesale_select_vegetable);

        Button rightBn = (Button) findViewById(R.id.right_bn_one);
        rightBn.setText(R.string.confirm);
        rightBn.setOnClickListener(this);

        typeSpinner = (Spinner) findViewById(R.id.vegetables_type);
        // A type selection changes the filter, but the grid is rebuilt only once the stock data
        // has arrived, because the two requests can complete in either order.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items come from the list built in typeSuccessful, so position 0 is the added
                // "all types" entry with id -1.
                VegetablesType vegetablesType = (VegetablesType) adapter.getItem(position);
                currTypeId = vegetablesType.getId();
                if (trainVegetables != null)
                    updateLayout(currOwnerId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ownerSpinner = (Spinner) findViewById(R.id.vegetables_owner);
        ownerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the added owner with id 0, which turns the owner filter off and
                // also makes each row show its owner name.
                StallsOwner owner = (StallsOwner) ownerAdapter.getItem(position);
                currOwnerId = owner.getId();
                if (trainVegetables != null)
                    updateLayout(currOwnerId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        vegetableInfoLayout = (GridLayout) findViewById(R.id.vegetable_info_layout);
        searchText = (EditText) findViewById(R.id.search_text);
        // Each keystroke in the search box rebuilds the grid, keeping only rows whose vegetable
        // name contains the typed text.
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (trainVegetables != null)
                    updateLayout(currOwnerId);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same as the search box, but the typed text is matched as a substring of each row's train
        // number.
        trainText = (EditText) findViewById(R.id.train_text);
        trainText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (trainVegetables != null)
                    updateLayout(currOwnerId);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Both requests start here and run independently. Only the stock request shows the loading
        // dialog (see taskStart).
        initData();
        initType();
    }

    /*
     * 初始化蔬菜种类
     */
    private void initType() {

        // Asks for the vegetable type list, sending the user token and the "simple" role. The
        // reply goes to typeSuccessful, and taskFailed does nothing for this id.
        HttpTask task = new HttpTask(this, LOADING_TYPE);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.VEGETABLES_CLASSES_URL);
    }

    /*
     * 初始化数据，向服务器发起请求
     */
    private void initData() {
        // Requests the stall stock available for sale, with the same token and role. taskStart
        // shows a loading dialog for this id, and the reply goes to loadSuccess.
        HttpTask task = new HttpTask(this, LOADING);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.FIND_SELL_STOCK_INFO_URL);
    }

    /*
     * 初始化当前页面布局
     */
    private void initInfoLayout() {
        // Builds the owner spinner entries from the stock rows: one StallsOwner per distinct owner
        // id, named after the first row seen with that id. After the "all owners" entry, owners
        // appear in HashMap iteration order, not in the order of the data.
        List<StallsOwner> owners = new ArrayList<StallsOwner>();
        Map<Long, StallsOwner> ownerMap = new HashMap<Long, StallsOwner>();
        for (int i = 0; i < trainVegetables.size(); i++) {
            if (!ownerMap.containsKey(trainVegetables.get(i).getStallsOwnerId())) {
                StallsOwner owner = new StallsOwner();
                owner.setId(trainVegetables.get(i).getStallsOwnerId());
                owner.setNickName(trainVegetables.get(i).getStallsOwnerName());
                ownerMap.put(trainVegetables.get(i).getStallsOwnerId(), owner);
            }
        }
        // Id 0 is the value updateLayout treats as "no owner filter". Adding it first makes it the
        // spinner's initial selection.
        StallsOwner o = new StallsOwner();
        o.setId(0L);
        o.setNickName(getText(R.string.all_owner).toString());
        owners.add(o);
        for (Map.Entry<Long, StallsOwner> entry : ownerMap.entrySet()) {
            owners.add(entry.getValue());
        }
        ownerAdapter = new OwnerSpinnerAdapter(this, owners);
        ownerSpinner.setAdapter(ownerAdapter);

        // Draws the grid straight away with the current owner filter, which is 0 on the first
        // load.
        updateLayout(currOwnerId);
    }

    /**
     * @param id 摊主ID
     */
    private void updateLayout(final long id) {
        // Clears the grid and adds a new row for every stock item that passes the owner, name,
        // train number and type filters. A row that is already selected gets its values back from
        // choiceWVMap. The argument is an owner id; 0 shows all owners and puts each owner's name
        // before the train number.
        LayoutInflater inflater = getLayoutInflater();
        String search = searchText.getText().toString();
        String train = trainText.getText().toString();
        // Old rows and their listeners are discarded here. Nothing typed survives a rebuild unless
        // a watcher has already stored it in choiceWVMap.
        vegetableInfoLayout.removeAllViews();
        for (int i = 0; i < trainVegetables.size(); i++) {
            final TrainVegetables vegetablesModel = trainVegetables.get(i);
            // Each filter skips a row that does not match. For example, with owner 5 and search
            // "ca", only owner 5's rows whose names contain "ca" remain. Matching uses
            // String.contains, so it is case-sensitive.
            if (id != 0 && vegetablesModel.getStallsOwnerId() != id)
                continue;
            if (!vegetablesModel.getVegetablesName().contains(search))
                continue;
            if (!vegetablesModel.getTrainNum().contains(train)) continue;
            // A type filter of -1 lets every type through; 0 keeps only rows whose type id is 0.
            if (currTypeId != -1 && vegetablesModel.getVegetablesTypeId() != currTypeId) {
                continue;
            }
            // The row is inflated without a parent and attached with addView at the end of the
            // loop body.
            View itemView = inflater.inflate(R.layout.stock_wholesale_vegetabless_bn, null);
            itemView.findViewById(R.id.checkbox_layout);
            // setCompoundDrawables draws a drawable at its bounds. The checkbox image is therefore
            // given an explicit 20dp square, converted to pixels, before it is placed at the
            // right-hand side.
            Drawable drawable = getResources().getDrawable(R.drawable.checkbox);
            drawable.setBounds(0, 0, DistanceUtil.dip2px(this, 20),
                    DistanceUtil.dip2px(this, 20));
            // The listeners below capture these views and vegetablesModel as final locals, so each
            // listener acts only on its own row and its own map entry.
            final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            checkBox.setCompoundDrawables(null, null, drawable, null);
            final TextView nameText = (TextView) itemView.findViewById(R.id.name);
            // This local TextView hides the trainText filter field for the rest of the loop body.
            // The filter text was already read into train above.
            final TextView trainText = (TextView) itemView.findViewById(R.id.train);
            final View infoLayout = itemView.findViewById(R.id.info_layout);
            final EditText numberEdit = (EditText) itemView.findViewById(R.id.number);
            final EditText weightEdit = (EditText) itemView.findViewById(R.id.weight);
            final EditText unitEdit = (EditText) itemView.findViewById(R.id.unit_price);
            final TextView modeText = (TextView) itemView.findViewById(R.id.mode_text);

            // Shows the remaining stock as the stocked amount minus the sold amount. For example,
            // 50 stocked and 20 sold, with unit "box", gives "name(30box)".
            nameText.setText(vegetablesModel.getVegetablesName() + "("
                    + (vegetablesModel.getNumber() - vegetablesModel.getSellNumber())
                    + vegetablesModel.getVegetablesUnit() + ")");
            // When all owners are listed, the owner name is added in front so rows from different
            // owners can be told apart.
            if (id == 0)
                trainText.setText(vegetablesModel.getStallsOwnerName() +
                        String.format(getText(R.string.trian_num_explain).toString(),
                                vegetablesModel.getTrainNum()));
            else
                trainText.setText(String.format(getText(R.string.trian_num_explain).toString(),
                        vegetablesModel.getTrainNum()));
            // An already selected row is redrawn checked, with its stored figures converted back
            // into the units the settings display. These setText calls run before the watchers
            // below are attached, so restoring values triggers no recalculation.
            if (choiceWVMap.containsKey(vegetablesModel.getId())) {
                checkBox.setChecked(true);
                infoLayout.setVisibility(View.VISIBLE);
                // The count, like the other restored figures, is shown only when it is non-zero,
                // so an untouched field still shows its hint.
                if (choiceWVMap.get(vegetablesModel.getId()).getNumber() != 0) {
                    numberEdit.setText(choiceWVMap.get(vegetablesModel.getId()).getNumber() + "");
                }
                // In weight mode the weight field is visible. Stock mode 0 displays kilograms; any
                // other stock mode displays jin.
                if (choiceWVMap.get(vegetablesModel.getId()).getMode() == 0) {
                    modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
                    weightEdit.setVisibility(View.VISIBLE);
                    if (UserUtil.getStockMode(this) == 0) {
                        weightEdit.setHint(R.string.kg_text);
                        if (choiceWVMap.get(vegetablesModel.getId()).getGrossWeight() != 0) {
                            weightEdit.setText(ArithUtil
                                    .subZeroAndDot(choiceWVMap.get(vegetablesModel.getId())
                                            .getGrossWeight() + ""));
                        }
                        // Unit mode 0 shows the price per hundred kilograms, so a stored
                        // per-kilogram price of 0.35 is displayed as 35.
                        if (UserUtil.getUnitMode(this) == 0) {
                            unitEdit.setHint(R.string.wholesale_unit_price_info_label_kg);
                            if (choiceWVMap.get(vegetablesModel.getId()).getUnitPrice() != 0) {
                                unitEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(
                                        choiceWVMap.get(vegetablesModel.getId()).getUnitPrice(),
                                        100.0, 2) + ""));
                            }
                        } else {
                            // Unit mode 1 with kilograms shows the stored per-kilogram price
                            // unchanged.
                            unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                            if (choiceWVMap.get(vegetablesModel.getId()).getUnitPrice() != 0) {
                                unitEdit.setText(
                                        ArithUtil.subZeroAndDot(choiceWVMap
                                                .get(vegetablesModel.getId()).getUnitPrice() + ""));
                            }
                        }
                    } else {
                        // For jin display the stored kilograms are doubled, so 12.5 kg is shown as
                        // 25.
                        weightEdit.setHint(R.string.jin_text);
                        if (choiceWVMap.get(vegetablesModel.getId()).getGrossWeight() != 0) {
                            weightEdit.setText(
                                    ArithUtil.subZeroAndDot(ArithUtil.mul(choiceWVMap
                                            .get(vegetablesModel.getId()).getGrossWeight(), 2.0, 2)
                                            + ""));
                        }
                        // The price is shown per hundred jin, which is 50 kg, so a stored 0.8 per
                        // kilogram is shown as 40.
                        if (UserUtil.getUnitMode(this) == 0) {
                            unitEdit.setHint(R.string.wholesale_unit_price_info_label_jin);
                            if (choiceWVMap.get(vegetablesModel.getId()).getUnitPrice() != 0) {
                                unitEdit.setText(
                                        ArithUtil.subZeroAndDot(ArithUtil.mul(choiceWVMap
                                                .get(vegetablesModel.getId()).getUnitPrice(), 50.0, 2)
                                                + ""));
                            }
                        } else {
                            // The price is shown per jin, so the per-kilogram price is halved: 1.6
                            // per kilogram is shown as 0.8.
                            unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                            if (choiceWVMap.get(vegetablesModel.getId()).getUnitPrice() != 0) {
                                unitEdit.setText(
                                        ArithUtil.subZeroAndDot(ArithUtil.div(choiceWVMap
                                                .get(vegetablesModel.getId()).getUnitPrice(), 2.0, 2)
                                                + ""));
                            }
                        }
                    }
                } else {
                    // Piece mode hides the weight field and shows the per-piece price. That price
                    // is stored in numPrice with no conversion.
                    weightEdit.setVisibility(View.GONE);
                    modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
                    unitEdit.setHint(String.format(
                            getResources().getString(R.string.money_unit)
                            , vegetablesModel.getVegetablesUnit()));
                    if (choiceWVMap.get(vegetablesModel.getId()).getNumPrice() != 0) {
                        unitEdit.setText(
                                ArithUtil.subZeroAndDot(choiceWVMap.get(vegetablesModel.getId())
                                        .getNumPrice() + ""));
                    }
                }
            } else {
                checkBox.setChecked(false);
                infoLayout.setVisibility(View.GONE);
            }
            // Tapping a row toggles its selection. Unchecking drops the map entry but leaves the
            // text in the now hidden fields. Checking creates a fresh entry, sets the hints for
            // the entry's mode and clears the three fields.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // v is the row view itself, so box is the same CheckBox as checkBox.
                    CheckBox box = (CheckBox) v.findViewById(R.id.checkbox);
                    if (box.isChecked()) {
                        checkBox.setChecked(false);
                        infoLayout.setVisibility(View.GONE);
                        choiceWVMap.remove(vegetablesModel.getId());
                    } else {
                        box.setChecked(true);
                        infoLayout.setVisibility(View.VISIBLE);
                        // The new entry copies the row's defaults (weigh fee, per-piece reduce
                        // weight, the two package fees and the standard weight), which the
                        // watchers multiply by the entered figures. Every computed field starts at
                        // 0.
                        WholesaleVegetables wVegetables = new WholesaleVegetables();
                        wVegetables.setTrainVegetablesId(vegetablesModel.getId());
                        wVegetables.setTrainNum(vegetablesModel.getTrainNum());
                        wVegetables.setStallsOwnerName(vegetablesModel.getStallsOwnerName());
                        wVegetables.setVegetablesName(vegetablesModel.getVegetablesName());
                        wVegetables.setVegetablesUnit(vegetablesModel.getVegetablesUnit());
                        wVegetables.setDefaultWeighMoney(vegetablesModel.getWeighMoney());
                        wVegetables.setDefaultReduceWeight(vegetablesModel.getReduceWeight());
                        wVegetables.setDefaultOwnerPackageMoney(
                                vegetablesModel.getOwnerPackageMoney());
                        wVegetables.setDefaultStallsPackageMoney(
                                vegetablesModel.getStallsPackageMoney());
                        wVegetables.setStandardWeight(vegetablesModel.getStandardWeight());
                        // The starting mode comes from the user's wholesale mode setting: 0 means
                        // weight mode, and any other value is treated as piece mode.
                        wVegetables.setMode(UserUtil.getWholesaleMode(ChoiceWholesaleVegetablessActivity.this));
                        wVegetables.setNumber(0);
                        wVegetables.setStallsPackageMoney(0.0);
                        wVegetables.setOwnerPackageMoney(0.0);
                        wVegetables.setGrossWeight(0.0);
                        wVegetables.setSkinWeight(0.0);
                        wVegetables.setReduceWeight(0.0);
                        wVegetables.setNetWeight(0.0);
                        wVegetables.setWeighMoney(0.0);
                        wVegetables.setUnitPrice(0.0);
                        wVegetables.setNumPrice(0.0);
                        wVegetables.setMoney(0.0);
                        // The entry must be in the map before the fields are cleared below.
                        // Clearing a field runs its watcher, and each watcher reads this entry
                        // through choiceWVMap.get.
                        choiceWVMap.put(wVegetables.getTrainVegetablesId(), wVegetables);

                        if (choiceWVMap.get(vegetablesModel.getId()).getMode() == 0) {
                            modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
                            weightEdit.setVisibility(View.VISIBLE);
                            if (UserUtil.getStockMode(ChoiceWholesaleVegetablessActivity.this) == 0) {
                                weightEdit.setHint(R.string.kg_text);
                                if (UserUtil
                                        .getUnitMode(ChoiceWholesaleVegetablessActivity.this) == 0) {
                                    unitEdit.setHint(R.string.wholesale_unit_price_info_label_kg);
                                } else {
                                    unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                                }
                            } else {
                                weightEdit.setHint(R.string.jin_text);
                                if (UserUtil
                                        .getUnitMode(ChoiceWholesaleVegetablessActivity.this) == 0) {
                                    unitEdit.setHint(R.string.wholesale_unit_price_info_label_jin);
                                } else {
                                    unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                                }
                            }
                        } else {
                            weightEdit.setVisibility(View.GONE);
                            modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
                            unitEdit.setHint(String.format(
                                    getResources()
                                            .getString(R.string.money_unit), vegetablesModel
                                            .getVegetablesUnit()));
                        }
                        // The count is cleared first. With the standard-weight setting, its
                        // watcher writes a weight into weightEdit, and the next line blanks that
                        // field again.
                        numberEdit.setText("");
                        weightEdit.setText("");
                        unitEdit.setText("");
                    }
                }
            });
            // When the quantity changes, every figure that depends on the piece count is
            // recomputed and stored in this row's map entry.
            numberEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 数量发生变化了，需要重新计算的是：减重、毛重、净重、称重费、打包费、金额

                    int num = 0;
                    // A blank field counts as 0 pieces, which makes the reduce weight, the package
                    // fees and, in piece mode, the money 0.
                    if (s.toString() != null && !s.toString().equals("")) {
                        num = Integer.parseInt(s.toString());
                    }

                    // In weight mode the reduce weight is the count times the default per-piece
                    // reduce weight, for example 10 pieces × 0.5 = 5.
                    if (choiceWVMap.get(vegetablesModel.getId()).getMode() == 0) {
                        // 重量模式
                        // 减重=数量*默认减重
                        double reduceWeight = ArithUtil.mul((double) num, choiceWVMap
                                .get(vegetablesModel.getId()).getDefaultReduceWeight(), 2);
                        // Without the standard-weight setting, gross weight stays as entered and
                        // net weight is recomputed from it with the new reduce weight.
                        double grossWeight = choiceWVMap.get(vegetablesModel.getId()).getGrossWeight();
                        // With wholesale weight setting 1, the gross weight is the count times the
                        // standard weight, for example 10 × 4.5 = 45 kg. That value is written
                        // into the weight field, doubled to 90 for jin display. The setText call
                        // runs the weight watcher at once, and the values stored below then
                        // overwrite what that watcher stored.
                        if (UserUtil
                                .getWholesaleWeight(ChoiceWholesaleVegetablessActivity.this) == 1) {
                            // 如果采用标准重量来衡量毛重
                            grossWeight = ArithUtil.mul(choiceWVMap
                                            .get(vegetablesModel.getId()).getStandardWeight(), (double) num,
                                    2);
                            weightEdit.setText(ArithUtil.subZeroAndDot(grossWeight + ""));
                            if (UserUtil
                                    .getStockMode(ChoiceWholesaleVegetablessActivity.this) == 1) {
                                // 市斤模式下按斤显示
                                weightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(grossWeight,
                                        2.0, 2) + ""));
                            }
                        }
                        // Net weight is the gross weight minus the sum of skin weight and reduce
                        // weight. Continuing the example, 45 − (0 + 5) = 40.
                        double netWeight = ArithUtil.sub(grossWeight, ArithUtil.add(choiceWVMap
                                .get(vegetablesModel.getId()).getSkinWeight(), reduceWeight, 2), 2);
                        // Weigh fee = net weight / 100 × default weigh fee, for example 40 / 100 ×
                        // 2 = 0.8, before ArithUtil applies its final argument of 0. Each package
                        // fee is the count times its default.
                        double weighMoney = ArithUtil.mul(ArithUtil.div(netWeight, 100.0, 4),
                                choiceWVMap.get(vegetablesModel.getId())
                                        .getDefaultWeighMoney(), 0);
                        double stallsPackageMoney = ArithUtil.mul((double) num,
                                choiceWVMap.get(vegetablesModel.getId())
                                        .getDefaultStallsPackageMoney(), 0);
                        double ownerPackageMoney = ArithUtil.mul((double) num,
                                choiceWVMap.get(vegetablesModel.getId())
                                        .getDefaultOwnerPackageMoney(), 0);
                        // Every result is written back to the same entry, so other watchers, later
                        // rebuilds and the returned map all read these figures.
                        choiceWVMap.get(vegetablesModel.getId()).setNumber(num);
                        choiceWVMap.get(vegetablesModel.getId()).setReduceWeight(reduceWeight);
                        choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(grossWeight);
                        choiceWVMap.get(vegetablesModel.getId()).setSkinWeight(0.0);
                        choiceWVMap.get(vegetablesModel.getId()).setNetWeight(netWeight);
                        choiceWVMap.get(vegetablesModel.getId()).setWeighMoney(weighMoney);
                        choiceWVMap.get(vegetablesModel.getId())
                                .setStallsPackageMoney(stallsPackageMoney);
                        choiceWVMap.get(vegetablesModel.getId())
                                .setOwnerPackageMoney(ownerPackageMoney);

                        // Weight mode keeps no per-piece price. Money is the net weight times the
                        // stored per-kilogram price, for example 40 × 3 = 120.
                        choiceWVMap.get(vegetablesModel.getId()).setNumPrice(0.0);
                        double money = ArithUtil.mul(netWeight, choiceWVMap
                                .get(vegetablesModel.getId()).getUnitPrice(), 0);

                        choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
                    } else {
                        // 计件模式
                        // 毛重为件数*标准重量
                        double grossWeight = ArithUtil.mul(choiceWVMap
                                .get(vegetablesModel.getId()).getStandardWeight(), (double) num, 2);
                        // In piece mode the weigh fee is based on this gross weight. The same
                        // value is stored as the net weight, with no reduce weight.
                        double weighMoney = ArithUtil.mul(ArithUtil.div(grossWeight, 100.0, 4),
                                choiceWVMap.get(vegetablesModel.getId())
                                        .getDefaultWeighMoney(), 0);
                        double stallsPackageMoney = ArithUtil.mul((double) num,
                                choiceWVMap.get(vegetablesModel.getId())
                                        .getDefaultStallsPackageMoney(), 0);
                        double ownerPackageMoney = ArithUtil.mul((double) num,
                                choiceWVMap.get(vegetablesModel.getId())
                                        .getDefaultOwnerPackageMoney(), 0);

                        // For example, 10 pieces with a standard weight of 4.5 store 45 kg as both
                        // gross and net weight. A per-piece price of 12 then gives money of 120.
                        choiceWVMap.get(vegetablesModel.getId()).setNumber(num);
                        choiceWVMap.get(vegetablesModel.getId()).setSkinWeight(0.0);
                        choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(grossWeight);
                        // 减重为0
                        choiceWVMap.get(vegetablesModel.getId()).setReduceWeight(0.0);
                        // 净重为件数*标准重量
                        choiceWVMap.get(vegetablesModel.getId()).setNetWeight(grossWeight);
                        // 称重费
                        choiceWVMap.get(vegetablesModel.getId()).setWeighMoney(weighMoney);
                        // 摊位打包费
                        choiceWVMap.get(vegetablesModel.getId())
                                .setStallsPackageMoney(stallsPackageMoney);
                        // 户主打包费
                        choiceWVMap.get(vegetablesModel.getId())
                                .setOwnerPackageMoney(ownerPackageMoney);
                        // 单价为0
                        choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(0.0);
                        // 金额为每件的价格*件数
                        double money = ArithUtil.mul((double) num, choiceWVMap.get(vegetablesModel.getId())
                                .getNumPrice(), 0);
                        choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            /*
             * 重量发生变化了，需要重新计算的是：毛重、净重、称重费、金额
             */
            weightEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Weight changes are stored only in weight mode. In piece mode the field is
                    // hidden and the parsed value is dropped. A blank field or a lone "." counts
                    // as 0, which keeps Double.parseDouble from failing on the first typed
                    // character. In jin mode the entry is halved, so 90 becomes 45 kg.
                    double weight = 0;
                    if (!s.toString().equals("") && !s.toString().equals(".")) {
                        weight = Double.parseDouble(s.toString());
                        if (UserUtil.getStockMode(ChoiceWholesaleVegetablessActivity.this) == 1) {
                            // 如果是斤保留的是膨胀的重量则需要将重量进行处理还原为实际重量
                            weight = ArithUtil.div(weight, 2.0, 2);
                        }
                    }
                    // The count is read from this row's number field to rebuild the reduce weight.
                    // Only the standard-weight branch below uses that value.
                    int num = 0;
                    if (numberEdit.getText().toString() != null
                            && !numberEdit.getText().toString().equals("")) {
                        num = Integer.parseInt(numberEdit.getText().toString());
                    }
                    double reduceWeight = ArithUtil.mul((double) num, choiceWVMap
                            .get(vegetablesModel.getId()).getDefaultReduceWeight(), 2);
                    // Without the standard-weight setting, net weight uses the reduce weight last
                    // stored by the number watcher, for example 50 − (0 + 5) = 45.
                    if (choiceWVMap.get(vegetablesModel.getId()).getMode() == 0) {
                        // 重量模式
                        double netWeight = ArithUtil.sub(weight, ArithUtil.add(
                                choiceWVMap.get(vegetablesModel.getId()).getSkinWeight(),
                                choiceWVMap.get(vegetablesModel.getId()).getReduceWeight(),
                                2), 2);
                        if (UserUtil
                                .getWholesaleWeight(ChoiceWholesaleVegetablessActivity.this) == 1) {
                            // 如果采用标准重量来衡量毛重
                            weight = 0.00;
                            // With the setting on, the field is read again through subZeroAndDot
                            // and halved for jin. Net weight then uses the reduce weight just
                            // computed from the count.
                            if (weightEdit.getText().toString() != null
                                    && !weightEdit.getText().toString().equals("")) {
                                weight = Double.parseDouble(ArithUtil.subZeroAndDot(weightEdit
                                        .getText().toString()));
                            }

                            if (UserUtil
                                    .getStockMode(ChoiceWholesaleVegetablessActivity.this) == 1) {
                                // 市斤模式需要换算成公斤
                                weight = ArithUtil.div(weight, 2.0, 2);
                            }
                            netWeight = ArithUtil.sub(weight, ArithUtil.add(choiceWVMap
                                    .get(vegetablesModel.getId()).getSkinWeight(), reduceWeight, 2), 2);
                        }
                        // The weigh fee and the money are rebuilt from the new net weight and the
                        // stored per-kilogram price. The per-piece price is set to 0, as in the
                        // number watcher.
                        double weighMoney = ArithUtil.mul(ArithUtil.div(netWeight, 100.0, 4),
                                choiceWVMap.get(vegetablesModel.getId())
                                        .getDefaultWeighMoney(), 0);
                        choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(weight);
                        choiceWVMap.get(vegetablesModel.getId()).setNetWeight(netWeight);
                        choiceWVMap.get(vegetablesModel.getId()).setWeighMoney(weighMoney);
                        choiceWVMap.get(vegetablesModel.getId()).setNumPrice(0.0);
                        double money = ArithUtil.mul(netWeight, choiceWVMap
                                .get(vegetablesModel.getId()).getUnitPrice(), 0);
                        choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            unitEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 单价变了，需要计算的是：金额、件数价格
                    double unitPrice = 0.0;
                    // A blank field or a lone "." gives a price of 0. In weight mode the typed
                    // price is converted to a per-kilogram price according to the display
                    // settings: per 100 kg is divided by 100 (35 → 0.35), per kg is unchanged, per
                    // 100 jin is divided by 50 (40 → 0.8), and per jin is doubled (0.8 → 1.6).
                    if (!s.toString().equals("") && !s.toString().equals(".")) {
                        unitPrice = Double.parseDouble(s.toString());
                        if (choiceWVMap.get(vegetablesModel.getId()).getMode() == 0) {
                            // 重量模式
                            if (UserUtil.getStockMode(ChoiceWholesaleVegetablessActivity.this) == 0) {
                                // 公斤模式
                                if (UserUtil
                                        .getUnitMode(ChoiceWholesaleVegetablessActivity.this) == 0) {
                                    // 按百公斤计价，换算为每公斤单价
                                    unitPrice = ArithUtil.div(unitPrice, 100.0, 2);
                                }
                            } else {
                                // 市斤模式
                                if (UserUtil
                                        .getUnitMode(ChoiceWholesaleVegetablessActivity.this) == 0) {
                                    // 按百斤计价，换算为每公斤单价
                                    unitPrice = ArithUtil.div(unitPrice, 50.0, 2);
                                } else {
                                    // 按每斤计价，换算为每公斤单价
                                    unitPrice = ArithUtil.mul(unitPrice, 2.0, 2);
                                }
                            }
                        }
                        // 计件不需要改变
                    }
                    // In weight mode, money = stored net weight × per-kilogram price, for example
                    // 45 × 0.8 = 36. In piece mode the typed value is stored as the per-piece
                    // price, and money = count × price, for example 10 × 12 = 120.
                    if (choiceWVMap.get(vegetablesModel.getId()).getMode() == 0) {
                        // 重量模式
                        choiceWVMap.get(vegetablesModel.getId()).setNumPrice(0.0);
                        choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(unitPrice);
                        double money = ArithUtil.mul(
                                choiceWVMap.get(vegetablesModel.getId()).getNetWeight(), unitPrice,
                                0);
                        choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
                    } else {
                        choiceWVMap.get(vegetablesModel.getId()).setNumPrice(unitPrice);
                        choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(0.0);
                        double money = ArithUtil.mul((double) choiceWVMap.get(vegetablesModel.getId())
                                .getNumber(), unitPrice, 0);
                        choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Tapping the mode label switches the row between weight mode and piece mode. It then
            // recomputes the entry from the text currently in the row's fields.
            modeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (choiceWVMap.get(vegetablesModel.getId()).getMode() == 0) {
                        // 改为计件模式
                        weightEdit.setVisibility(View.GONE);
                        modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
                        unitEdit.setHint(String.format(getResources().getString(R.string.money_unit),
                                vegetablesModel.getVegetablesUnit()));
                        choiceWVMap.get(vegetablesModel.getId()).setMode(1); // 设置为计件模式
                        // The price field's text is taken as a per-piece price as it stands,
                        // without the conversions used in weight mode. The weigh fee and the
                        // package fees are not recomputed on this path.
                        String num = unitEdit.getText().toString();
                        double numPrice = 0.0;
                        if (!num.equals("") && !num.equals(".")) {
                            // 计件数价格
                            numPrice = Double.parseDouble(num);
                        }
                        // 毛重为数量*标准重量
                        double grossWeight = ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId())
                                .getStandardWeight(), (double) choiceWVMap.get(vegetablesModel.getId())
                                .getNumber(), 2);
                        // 皮重为0
                        choiceWVMap.get(vegetablesModel.getId()).setSkinWeight(0.0);
                        // 毛重
                        choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(grossWeight);
                        // 减重为0
                        choiceWVMap.get(vegetablesModel.getId()).setReduceWeight(0.0);
                        // 净重为毛重
                        choiceWVMap.get(vegetablesModel.getId()).setNetWeight(grossWeight);
                        choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(0.0);
                        choiceWVMap.get(vegetablesModel.getId()).setNumPrice(numPrice);
                        // Money is the count times the per-piece price, for example 10 pieces at
                        // 12 gives 120.
                        double money = ArithUtil.mul((double) choiceWVMap.get(vegetablesModel.getId())
                                .getNumber(), choiceWVMap.get(vegetablesModel.getId()).getNumPrice(), 0);
                        choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
                    } else {
                        // When switching back to weight mode, the hints follow the same stock and
                        // unit settings as in updateLayout.
                        weightEdit.setVisibility(View.VISIBLE);
                        modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
                        // 改为称重模式
                        if (UserUtil.getStockMode(ChoiceWholesaleVegetablessActivity.this) == 0) {
                            // 公斤提示
                            weightEdit.setHint(R.string.kg_text);
                            if (UserUtil.getUnitMode(ChoiceWholesaleVegetablessActivity.this) == 0) {
                                unitEdit.setHint(R.string.wholesale_unit_price_info_label_kg);
                            } else {
                                unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                            }
                        } else {
                            // 市斤提示
                            weightEdit.setHint(R.string.jin_text);
                            if (UserUtil.getUnitMode(ChoiceWholesaleVegetablessActivity.this) == 0) {
                                unitEdit.setHint(R.string.wholesale_unit_price_info_label_jin);
                            } else {
                                unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                            }
                        }
                        // The mode is set to 0 before the price is parsed. The mode check further
                        // down therefore always takes the weight-mode branch and converts the
                        // typed price to a per-kilogram price.
                        choiceWVMap.get(vegetablesModel.getId()).setMode(0); // 设置为重量模式
                        double grossWeight = 0.0;
                        // The weight field kept its text while it was hidden. Here that text is
                        // parsed back to kilograms, halved for jin.
                        String gross = weightEdit.getText().toString();
                        if (!gross.equals("") && !gross.equals(".")) {
                            grossWeight = Double.parseDouble(gross);
                            if (UserUtil
                                    .getStockMode(ChoiceWholesaleVegetablessActivity.this) == 1) {
                                // 如果是斤保留的是膨胀的重量则需要将重量进行处理还原为实际重量
                                grossWeight = ArithUtil.div(grossWeight, 2.0, 2);
                            }
                        }
                        double unitPrice = 0.0;
                        String unit = unitEdit.getText().toString();
                        if (!unit.equals("") && !unit.equals(".")) {
                            // 单价
                            unitPrice = Double.parseDouble(unit);
                            if (choiceWVMap.get(vegetablesModel.getId()).getMode() == 0) {
                                // 重量模式
                                if (UserUtil
                                        .getStockMode(ChoiceWholesaleVegetablessActivity.this) == 0) {
                                    // 公斤模式
                                    if (UserUtil
                                            .getUnitMode(ChoiceWholesaleVegetablessActivity.this)
                                            == 0) {
                                        // 按百公斤计价，换算为每公斤单价
                                        unitPrice = ArithUtil.div(unitPrice, 100.0, 2);
                                    }
                                } else {
                                    // 市斤模式
                                    if (UserUtil
                                            .getUnitMode(ChoiceWholesaleVegetablessActivity.this)
                                            == 0) {
                                        // 按百斤计价，换算为每公斤单价
                                        unitPrice = ArithUtil.div(unitPrice, 50.0, 2);
                                    } else {
                                        // 按每斤计价，换算为每公斤单价
                                        unitPrice = ArithUtil.mul(unitPrice, 2.0, 2);
                                    }
                                }
                            }
                            // 计件不需要改变
                        }
                        // 减重为数量*默认减重
                        double reduceWeight = ArithUtil.mul((double) choiceWVMap.get(vegetablesModel.getId())
                                .getNumber(), choiceWVMap.get(vegetablesModel.getId())
                                .getDefaultReduceWeight(), 2);
                        // The reduce weight is the count times the default reduce weight, and net
                        // = gross − (skin + reduce), for example 50 − (0 + 5) = 45.
                        double netWeight = ArithUtil.sub(grossWeight, ArithUtil.add(choiceWVMap
                                .get(vegetablesModel.getId()).getSkinWeight(), reduceWeight, 2), 2);
                        // With the standard-weight setting, the weight field is parsed again
                        // through subZeroAndDot and used as the gross weight.
                        if (UserUtil
                                .getWholesaleWeight(ChoiceWholesaleVegetablessActivity.this) == 1) {
                            // 如果采用标准重量来衡量毛重
                            double weight = 0.00;
                            if (weightEdit.getText().toString() != null
                                    && !weightEdit.getText().toString().equals("")) {
                                weight = Double.parseDouble(ArithUtil.subZeroAndDot(weightEdit
                                        .getText().toString()));
                            }

                            if (UserUtil
                                    .getStockMode(ChoiceWholesaleVegetablessActivity.this) == 1) {
                                // 市斤模式需要换算成公斤
                                weight = ArithUtil.div(weight, 2.0, 2);
                            }
                            grossWeight = weight;
                            netWeight = ArithUtil.sub(grossWeight, ArithUtil.add(choiceWVMap
                                    .get(vegetablesModel.getId()).getSkinWeight(), reduceWeight, 2), 2);
                        }
                        // The results replace the entry's weights and prices. Money is the net
                        // weight times the per-kilogram price, for example 45 × 0.8 = 36.
                        choiceWVMap.get(vegetablesModel.getId()).setReduceWeight(reduceWeight);
                        choiceWVMap.get(vegetablesModel.getId()).setSkinWeight(0.0);
                        choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(grossWeight);
                        choiceWVMap.get(vegetablesModel.getId()).setNetWeight(netWeight);
                        choiceWVMap.get(vegetablesModel.getId()).setNumPrice(0.0);
                        choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(unitPrice);
                        double money = ArithUtil
                                .mul(netWeight, choiceWVMap.get(vegetablesModel.getId())
                                        .getUnitPrice(), 0);
                        choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
                    }
                }
            });
            vegetableInfoLayout.addView(itemView);
        }
    }

    /**
     * Confirm wraps the selection map in a SerializableWVMap, returns it under the extra key
     * "vegetables" with result code 1, and closes the screen. Back closes the screen without
     * calling setResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_bn_one:
                Intent intent = new Intent();
                SerializableWVMap vegetables = new SerializableWVMap();
                vegetables.setMap(choiceWVMap);
                intent.putExtra("vegetables", vegetables);
                setResult(1, intent);
                finish();
                break;
            case R.id.back_bn:
                finish();
                break;
        }
    }

    /**
     * Only the stock request shows the loading dialog; the type request loads without one.
     */
    @Override
    public void taskStart(int taskWhat) {
        if (taskWhat == LOADING) {
            showLoadingDialog(R.string.loading);
        }
    }

    @Override
    public void taskSuccessful(String result, int taskWhat) {
        // Each reply is routed by the id given when its HttpTask was created.
        switch (taskWhat) {
            case LOADING:
                loadSuccess(result);
                break;
            case LOADING_TYPE:
                typeSuccessful(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void taskFailed(int taskWhat) {
        // Only a failed stock request is reported, with a network error toast. A failed type
        // request leaves the type spinner without an adapter.
        if (taskWhat == LOADING) {
            showToast(R.string.net_err);
            hideLoadingDialog();
        }
    }

    /**
     * Expects a JSON object with an integer "code". On 200 its "data" array is mapped to
     * TrainVegetables, and the owner spinner and the grid are built. Code 201 sends the user to
     * log in again. Any other code only closes the dialog, and the grid stays empty.
     */
    private void loadSuccess(String result) {
        hideLoadingDialog();
        // 查找结果的json解析
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();
        int code = object.get("code").getAsInt();
        if (code == 200) {
            // 查询成功
            JsonArray array = object.get("data").getAsJsonArray();
            Gson gson = new Gson();
            trainVegetables = gson.fromJson(array, new TypeToken<List<TrainVegetables>>() {
            }.getType());

            initInfoLayout();
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * Reads the same reply format as loadSuccess and builds the type spinner list from the "data"
     * array.
     */
    private void typeSuccessful(String result) {
        hideLoadingDialog();
        // 查找结果的json解析
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();
        int code = object.get("code").getAsInt();
        if (code == 200) {
            // 查询成功
            JsonArray array = object.get("data").getAsJsonArray();
            Gson gson = new Gson();
            List<VegetablesType> types = gson.fromJson(array,
                    new TypeToken<List<VegetablesType>>() {
                    }.getType());
            // An added "all types" entry with id -1 goes first, so it is the initial selection and
            // the grid starts with no type filter. An entry with id 0 at the end selects rows
            // whose type id is 0.
            VegetablesType allType = new VegetablesType();
            allType.setId(-1L);
            allType.setName(getText(R.string.all_vegetables_type).toString());
            types.add(0, allType);
            VegetablesType noType = new VegetablesType();
            noType.setId(0L);
            noType.setName(getText(R.string.no_vegetables_type).toString());
            types.add(noType);
            adapter = new TypeSpinnerAdapter(this, types);
            typeSpinner.setAdapter(adapter);
        } else if (code == 201) {
            restartLogin();
        }
    }
}
