/*
 * Lets the user pick stock rows fetched from the server, enter a sale count, weights and price for
 * each, and hand the picks back to the calling screen. Two HttpTask requests start in onCreate,
 * one for the stock list (LOADING) and one for the vegetable types (LOADING_TYPE). Their results
 * return through taskSuccessful, which fills trainVegetables and the owner spinner, or the type
 * spinner. updateLayout rebuilds the grid of rows from trainVegetables, filtered by owner, type,
 * name text and train-number text. Each checked row owns one WholesaleVegetables entry in
 * choiceWVMap; text watchers on the row's inputs recompute weights and money into that entry, and
 * the confirm button packs the whole map into the result intent.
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
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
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

/**
 * Acts as the click listener for the back and confirm buttons, and as the handler for both HTTP
 * requests, which it tells apart by the request code passed to each callback.
 */
public class ChoiceWholesaleVegetableActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    /**
     * Request code for the stock list. Only this request opens the loading dialog in taskStart and
     * shows the network-error toast in taskFailed.
     */
    private static final int LOADING = 0;
    /**
     * Request code for the vegetable type list. taskStart opens no dialog for it, and taskFailed
     * ignores it, so a failed type load changes nothing on screen.
     */
    private static final int LOADING_TYPE = 1;

    /**
     * Stays null until loadSuccess gets a code 200 response. The spinner listeners and search
     * watchers test it for null before calling updateLayout, because they can fire before the
     * stock list has arrived.
     */
    private List<TrainVegetables> trainVegetables;

    private RadioButton allOwnerRadio;
    private Spinner ownerSpinner;
    private Spinner typeSpinner;
    private OwnerSpinnerAdapter ownerAdapter;
    private TypeSpinnerAdapter adapter;
    private GridLayout vegetableInfoLayout;
    private EditText searchText;
    private EditText trainText;

    /**
     * Holds one entry per checked row, keyed by the TrainVegetables id, and outlives every
     * updateLayout rebuild; that is how checked state and typed values come back when filters
     * change. Being a LinkedHashMap, it keeps entries in the order rows were checked, and that
     * order is what the caller receives on confirm.
     */
    private Map<Long, WholesaleVegetables> choiceWVMap;

    /**
     * -1 matches the "all types" entry that typeSuccessful puts first, so every type passes the
     * filter until the user picks something else. 0 is the "no type" entry that typeSuccessful
     * appends last.
     */
    private long currTypeId = -1;
    /**
     * 0 matches the "all owners" entry that initInfoLayout puts first. The default of 0 makes the
     * first grid show rows from every owner.
     */
    private long currOwnerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_wholesale_vegetable);

        // Created before any listener or request is set up, since updateLayout and every row
        // watcher read it.
        choiceWVMap = new LinkedHashMap<>();

        findViewById(R.id.back_bn).setOnClickListener(this);

        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(R.string.wholesale_select_vegetable);

        Button rightBn = findViewById(R.id.right_bn_one);
        rightBn.setText(R.string.confirm);
        rightBn.setOnClickListener(this);

        typeSpinner = findViewById(R.id.vegetables_type);
        // Stores the chosen type id and rebuilds the grid only when the stock list is loaded.
        // Before then the id is just kept, and the first updateLayout call from initInfoLayout
        // picks it up.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VegetablesType vegetablesType = (VegetablesType) adapter.getItem(position);
                currTypeId = vegetablesType.getId();
                if (trainVegetables != null) {
                    updateLayout(currOwnerId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ownerSpinner = findViewById(R.id.vegetables_owner);
        // Stores the chosen owner id; the synthetic entry with id 0 means no owner filter. The
        // grid is rebuilt only once the stock list exists.
        ownerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                StallsOwner owner = (StallsOwner) ownerAdapter.getItem(position);
                currOwnerId = owner.getId();
                if (trainVegetables != null) {
                    updateLayout(currOwnerId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        vegetableInfoLayout = findViewById(R.id.vegetable_info_layout);

        searchText = findViewById(R.id.search_text);
        // Each change to the name search rebuilds the whole grid. Matching is a case-sensitive
        // substring test with String.contains, so empty text matches every row.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (trainVegetables != null) {
                    updateLayout(currOwnerId);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        trainText = findViewById(R.id.train_text);
        // Same behaviour as the name search, but against each row's train number.
        trainText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (trainVegetables != null) {
                    updateLayout(currOwnerId);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both requests start here. Their results are handled separately: the stock result builds
        // the owner spinner and the grid, and the type result only fills the type spinner. The
        // grid falls back to currTypeId -1 until a type is chosen.
        initData();
        initType();
    }

    /**
     * Builds an HttpTask tagged LOADING_TYPE, with this activity as handler and the stored user
     * token and role set on it. It then executes the task with the type-list URL as its only
     * parameter.
     */
    private void initType(){
        HttpTask httpTask = new HttpTask(ChoiceWholesaleVegetableActivity.this, LOADING_TYPE);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        String[] params = {UrlUtil.VEGETABLES_CLASSES_URL};
        httpTask.execute(params);
    }

    /**
     * Same set-up as initType, but tagged LOADING and aimed at the stock-info URL, so the reply is
     * routed to loadSuccess.
     */
    private void initData() {
        HttpTask httpTask = new HttpTask(ChoiceWholesaleVegetableActivity.this, LOADING);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        String[] params = {UrlUtil.FIND_SELL_STOCK_INFO_URL};
        httpTask.execute(params);
    }

    /**
     * Builds the owner spinner from the owners that actually appear in trainVegetables, then draws
     * the grid. The HashMap drops duplicate owner ids, keeping the name from the first row seen.
     * For example, rows with owner ids 7, 3, 7 give two owners after the "all" entry. Their order
     * follows HashMap iteration, not the order of the stock rows.
     */
    private void initInfoLayout() {
        List<StallsOwner> owners = new ArrayList<>();
        Map<Long, StallsOwner> ownerMap = new HashMap<>();
        for (int i = 0; i < trainVegetables.size(); i++) {
            if (!ownerMap.containsKey(trainVegetables.get(i).getStallsOwnerId())) {
                StallsOwner owner = new StallsOwner();
                owner.setId(trainVegetables.get(i).getStallsOwnerId());
                owner.setNickName(trainVegetables.get(i).getStallsOwnerName());
                ownerMap.put(trainVegetables.get(i).getStallsOwnerId(), owner);
            }
        }

        // The synthetic "all owners" entry uses id 0 and sits at index 0, so it is the spinner's
        // first item. It matches the ownerId == 0 test in updateLayout.
        StallsOwner allOwner = new StallsOwner();
        allOwner.setId(0L);
        allOwner.setNickName(getText(R.string.all_owner).toString());
        owners.add(allOwner);

        for (Map.Entry<Long, StallsOwner> entry : ownerMap.entrySet()) {
            owners.add(entry.getValue());
        }

        ownerAdapter = new OwnerSpinnerAdapter(this, owners);
        ownerSpinner.setAdapter(ownerAdapter);

        // Draws the first grid with the current owner id, which is 0 (all owners) unless the
        // spinner already reported another choice.
        updateLayout(currOwnerId);
    }

    /**
     * Clears the grid and inflates a fresh row view for each stock item that passes all filters.
     * Because views and listeners are recreated on every call, nothing about a row lives in its
     * views between rebuilds. Check state and values are restored from choiceWVMap, and watchers
     * write straight into the map entry of that row's id.
     */
    private void updateLayout(long ownerId) {
        LayoutInflater inflater = getLayoutInflater();
        String nameSearch = searchText.getText().toString();
        String trainNumSearch = trainText.getText().toString();
        vegetableInfoLayout.removeAllViews();
        for (int i = 0; i < trainVegetables.size(); i++) {
            final TrainVegetables vegetablesModel = trainVegetables.get(i);
            // A row is shown only if all four tests hold: owner (0 means any), name substring,
            // train-number substring, and type (-1 means any). For example, with owner 0, both
            // searches empty and type -1, every stock row is shown.
            if ((ownerId == 0 || vegetablesModel.getStallsOwnerId() == ownerId) &&
                vegetablesModel.getVegetablesName().contains(nameSearch) &&
                vegetablesModel.getTrainNum().contains(trainNumSearch) &&
                    (currTypeId == -1 || vegetablesModel.getVegetablesTypeId() == currTypeId)) {
                View view = inflater.inflate(R.layout.stock_wholesale_vegetable_bn, null);

                final View layout = view.findViewById(R.id.checkbox_layout);

                // Gets the checkbox drawable, sizes it to a 20dp square and sets it as the
                // checkbox's right-hand compound drawable. setCompoundDrawables needs bounds set,
                // or the drawable would not show.
                Drawable drawable = getResources().getDrawable(R.drawable.checkbox);
                drawable.setBounds(0, 0, DistanceUtil.dip2px(this, 20), DistanceUtil.dip2px(this, 20));

                final CheckBox checkBox = view.findViewById(R.id.checkbox);
                checkBox.setCompoundDrawables(null, null, drawable, null);
                TextView nameText = view.findViewById(R.id.name);
                final TextView trainNumText = view.findViewById(R.id.train);
                final View infoLayout = view.findViewById(R.id.info_layout);
                final EditText numberEdit = view.findViewById(R.id.number);
                final EditText weightEdit = view.findViewById(R.id.weight);
                final EditText skinWeightEdit = view.findViewById(R.id.skin_weight);
                final TextView reduceWeightEdit = view.findViewById(R.id.reduce_weight);
                final EditText unitEdit = view.findViewById(R.id.unit_price);
                final TextView modeText = view.findViewById(R.id.mode_text);
                // The label shows the stock still unsold: number minus sellNumber, followed by the
                // unit. For example, number 50 and sellNumber 20 with unit "box" give
                // "name(30box)".
                nameText.setText(vegetablesModel.getVegetablesName() + "(" + (vegetablesModel.getNumber() - vegetablesModel.getSellNumber()) + vegetablesModel.getVegetablesUnit() + ")");
                // When all owners are listed, rows from several stall owners are mixed, so the
                // owner name is put in front of the train-number text. With one owner selected it
                // is left out.
                if(ownerId == 0){
                    trainNumText.setText(vegetablesModel.getStallsOwnerName() + String.format(getText(R.string.trian_num_explain).toString(), vegetablesModel.getTrainNum()));
                }else{
                    trainNumText.setText(String.format(getText(R.string.trian_num_explain).toString(), vegetablesModel.getTrainNum()));
                }
                // A row checked earlier is shown checked, with its inputs visible and filled from
                // the map entry. Zero values are left blank so the field hint shows instead of a
                // "0".
                if (choiceWVMap.containsKey(vegetablesModel.getId())) {
                    checkBox.setChecked(true);
                    infoLayout.setVisibility(View.VISIBLE);

                    if(choiceWVMap.get(vegetablesModel.getId()).getNumber() != 0){
                        numberEdit.setText(choiceWVMap.get(vegetablesModel.getId()).getNumber() + "");
                    }

                    // Mode 0 is weight selling: weight, skin and reduce fields are shown and the
                    // price is per weight. Any other mode is count selling, priced per piece.
                    if(choiceWVMap.get(vegetablesModel.getId()).getMode() == 0){
                        modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
                        reduceWeightEdit.setVisibility(View.VISIBLE);
                        weightEdit.setVisibility(View.VISIBLE);
                        skinWeightEdit.setVisibility(View.VISIBLE);
                        // Weights are kept in kg; jin display doubles them
                        if(UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) != 0){
                            weightEdit.setHint(R.string.jin_text);
                            if(choiceWVMap.get(vegetablesModel.getId()).getGrossWeight() != 0){
                                weightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getGrossWeight(), 2, 2) + ""));
                            }
                            if(choiceWVMap.get(vegetablesModel.getId()).getSkinWeight() != 0){
                                skinWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getSkinWeight(), 2, 2) + ""));
                            }
                            if(choiceWVMap.get(vegetablesModel.getId()).getReduceWeight() != 0){
                                reduceWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getReduceWeight(), 2, 2) + ""));
                            }

                            // The stored unitPrice is per kg. In jin display with unit mode 0 it is
                            // multiplied by 50, for example 0.06 shows as 3. In the other jin unit
                            // mode it is halved per jin, for example 6 shows as 3.
                            if(UserUtil.getUnitMode(ChoiceWholesaleVegetableActivity.this) == 0){
                                unitEdit.setHint(R.string.wholesale_unit_price_info_label_jin);
                                if(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice() != 0){
                                    unitEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice(), 50, 2) + ""));
                                }
                            }else{
                                unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                                if(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice() != 0){
                                    unitEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.div(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice(), 2, 2) + ""));
                                }
                            }
                        }else{
                            // In kg display the stored weights are shown as they are;
                            // subZeroAndDot only reformats the number text.
                            weightEdit.setHint(R.string.kg_text);
                            if(choiceWVMap.get(vegetablesModel.getId()).getGrossWeight() != 0){
                                weightEdit.setText(ArithUtil.subZeroAndDot(choiceWVMap.get(vegetablesModel.getId()).getGrossWeight() + ""));
                            }
                            if(choiceWVMap.get(vegetablesModel.getId()).getSkinWeight() != 0){
                                skinWeightEdit.setText(ArithUtil.subZeroAndDot(choiceWVMap.get(vegetablesModel.getId()).getSkinWeight() + ""));
                            }
                            if(choiceWVMap.get(vegetablesModel.getId()).getReduceWeight() != 0){
                                reduceWeightEdit.setText(ArithUtil.subZeroAndDot(choiceWVMap.get(vegetablesModel.getId()).getReduceWeight() + ""));
                            }

                            // In kg display with unit mode 0, the stored per-kg price is shown
                            // times 100; for example, 0.06 shows as 6. In the other unit mode it
                            // is shown unchanged. The unit-price watcher applies the inverse when
                            // text is typed.
                            if(UserUtil.getUnitMode(ChoiceWholesaleVegetableActivity.this) == 0){
                                unitEdit.setHint(R.string.wholesale_unit_price_info_label_kg);
                                if(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice() != 0){
                                    unitEdit.setText(ArithUtil.subZeroAndDot((ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice(), 100, 2)) + ""));
                                }
                            }else{
                                unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                                if(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice() != 0){
                                    unitEdit.setText(ArithUtil.subZeroAndDot(choiceWVMap.get(vegetablesModel.getId()).getUnitPrice() + ""));
                                }
                            }
                        }
                    }else{
                        // Count selling hides all three weight fields. The price hint is built
                        // from the money_unit format with the vegetable's own unit, and the value
                        // shown is numPrice rather than unitPrice.
                        reduceWeightEdit.setVisibility(View.GONE);
                        weightEdit.setVisibility(View.GONE);
                        skinWeightEdit.setVisibility(View.GONE);
                        modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
                        unitEdit.setHint(String.format(getResources().getString(R.string.money_unit), vegetablesModel.getVegetablesUnit()));
                        if(choiceWVMap.get(vegetablesModel.getId()).getNumPrice() != 0){
                            unitEdit.setText(ArithUtil.subZeroAndDot(choiceWVMap.get(vegetablesModel.getId()).getNumPrice() + ""));
                        }
                    }

                } else {
                    // Unchecked rows keep their inputs hidden, so their watchers cannot be
                    // triggered by typing.
                    checkBox.setChecked(false);
                    infoLayout.setVisibility(View.GONE);
                }

                final EditText numEdit = numberEdit;
                // Tapping the row toggles the pick. Unchecking removes the map entry and so
                // discards its values. Checking creates a fresh entry, using the user's wholesale
                // mode as the starting mode. v is the tapped layout, so the checkbox is looked up
                // inside it.
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = v.findViewById(R.id.checkbox);
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            infoLayout.setVisibility(View.GONE);
                            choiceWVMap.remove(vegetablesModel.getId());
                        } else {
                            checkBox.setChecked(true);
                            infoLayout.setVisibility(View.VISIBLE);
                            // The new entry copies the stock row's defaults: the per-piece reduce
                            // weight, the package money rates, the weigh money rate and the
                            // standard weight. The watchers multiply these by the entered count.
                            // Every sale value starts at 0.
                            WholesaleVegetables wholesaleVegetables = new WholesaleVegetables();
                            wholesaleVegetables.setTrainVegetablesId(vegetablesModel.getId());
                            wholesaleVegetables.setTrainNum(vegetablesModel.getTrainNum());
                            wholesaleVegetables.setStallsOwnerName(vegetablesModel.getStallsOwnerName());
                            wholesaleVegetables.setVegetablesName(vegetablesModel.getVegetablesName());
                            wholesaleVegetables.setVegetablesUnit(vegetablesModel.getVegetablesUnit());
                            wholesaleVegetables.setDefaultWeighMoney(vegetablesModel.getWeighMoney());
                            wholesaleVegetables.setDefaultReduceWeight(vegetablesModel.getReduceWeight());
                            wholesaleVegetables.setDefaultOwnerPackageMoney(vegetablesModel.getOwnerPackageMoney());
                            wholesaleVegetables.setDefaultStallsPackageMoney(vegetablesModel.getStallsPackageMoney());
                            wholesaleVegetables.setStandardWeight(vegetablesModel.getStandardWeight());
                            wholesaleVegetables.setMode(UserUtil.getWholesaleMode(ChoiceWholesaleVegetableActivity.this));
                            wholesaleVegetables.setNumber(0);
                            wholesaleVegetables.setStallsPackageMoney(0);
                            wholesaleVegetables.setOwnerPackageMoney(0);
                            wholesaleVegetables.setGrossWeight(0);
                            wholesaleVegetables.setSkinWeight(0);
                            wholesaleVegetables.setReduceWeight(0);
                            wholesaleVegetables.setNetWeight(0);
                            wholesaleVegetables.setWeighMoney(0);
                            wholesaleVegetables.setUnitPrice(0);
                            wholesaleVegetables.setNumPrice(0);
                            wholesaleVegetables.setMoney(0);

                            // The entry has to be in the map before the setText calls below,
                            // because each watcher those calls run fetches this entry from
                            // choiceWVMap.
                            choiceWVMap.put(wholesaleVegetables.getTrainVegetablesId(), wholesaleVegetables);
                            // Sets the visible fields and hints for the starting mode, matching
                            // the restore branch above but with no values to fill in.
                            if(choiceWVMap.get(vegetablesModel.getId()).getMode() == 0){
                                modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);
                                reduceWeightEdit.setVisibility(View.VISIBLE);
                                weightEdit.setVisibility(View.VISIBLE);
                                skinWeightEdit.setVisibility(View.VISIBLE);
                                if(UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) != 0){
                                    weightEdit.setHint(R.string.jin_text);
                                    if(UserUtil.getUnitMode(ChoiceWholesaleVegetableActivity.this) != 0){
                                        unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                                    }else{
                                        unitEdit.setHint(R.string.wholesale_unit_price_info_label_jin);
                                    }
                                }else{
                                    weightEdit.setHint(R.string.kg_text);
                                    if(UserUtil.getUnitMode(ChoiceWholesaleVegetableActivity.this) == 0){
                                        unitEdit.setHint(R.string.wholesale_unit_price_info_label_kg);
                                    }else{
                                        unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                                    }
                                }
                            }else{
                                reduceWeightEdit.setVisibility(View.GONE);
                                weightEdit.setVisibility(View.GONE);
                                skinWeightEdit.setVisibility(View.GONE);
                                modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
                                unitEdit.setHint(String.format(getResources().getString(R.string.money_unit), vegetablesModel.getVegetablesUnit()));
                            }
                            // Clearing these fields runs the number, weight, skin and price watchers
                            // with empty text. That recomputes the new entry with number, weights
                            // and price 0.
                            numEdit.setText("");
                            weightEdit.setText("");
                            skinWeightEdit.setText("");
                            unitEdit.setText("");
                        }
                    }
                });


                // Recomputes the entry whenever the count changes. In weight mode, the reduce
                // weight is count × default reduce weight, and package money is count × each
                // default package rate. Net is gross − (stored skin + reduce). Weigh money is net
                // ÷ 100 × the default weigh money rate, and money is net × unitPrice. Example:
                // count 4 with default reduce 0.5 gives reduce 2; gross 40 and stored skin 1 then
                // give net 37.
                numEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int number = 0;
                        // Empty text counts as 0, so clearing the field resets the count.
                        if (s.toString() != null && !s.toString().equals("")) {
                            number = Integer.parseInt(s.toString());
                        }

                        if(choiceWVMap.get(vegetablesModel.getId()).getMode() == 0){
                            double reduceWeight = ArithUtil.mul(number, choiceWVMap.get(vegetablesModel.getId()).getDefaultReduceWeight(), 2);
                            double skinWeight = 0;
                            // The skin value is read from its field and halved in stock mode 1, so
                            // it is held in kg like the stored weights. It is written to the entry
                            // further down; the net below uses the value already stored.
                            if (skinWeightEdit.getText().toString() != null && !skinWeightEdit.getText().toString().equals("")) {
                                skinWeight = Double.parseDouble(ArithUtil.subZeroAndDot(skinWeightEdit.getText().toString()));
                                if (UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) == 1) {
                                    skinWeight = ArithUtil.div(skinWeight, 2, 2);
                                }
                            }
                            // Before the standard-weight override, gross stays as entered and net
                            // is recomputed from it with the new reduce weight.
                            double grossWeight = choiceWVMap.get(vegetablesModel.getId()).getGrossWeight();

                            // With wholesale weight setting 1, gross comes from standard weight ×
                            // count, for example 10 × 4 = 40 kg, shown as 80 in jin display.
                            // Setting the weight field runs its watcher at once, and that watcher
                            // writes its own gross and net. The values stored below then overwrite
                            // them.
                            if (UserUtil.getWholesaleWeight(ChoiceWholesaleVegetableActivity.this) == 1) {
                                grossWeight = ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getStandardWeight(), number, 2);
                                double shownWeight = grossWeight;
                                if (UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) == 1) {
                                    shownWeight = ArithUtil.mul(grossWeight, 2, 2);
                                }
                                weightEdit.setText(ArithUtil.subZeroAndDot(shownWeight + ""));
                            }
                            // The reduce weight is shown in kg first, then replaced by the doubled
                            // value when stock mode is 1, so the field always matches the display
                            // unit.
                            reduceWeightEdit.setText(ArithUtil.subZeroAndDot(reduceWeight + ""));
                            if(UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) == 1){
                                reduceWeightEdit.setText(ArithUtil.subZeroAndDot(ArithUtil.mul(reduceWeight, 2, 2) + ""));
                            }
                            double netWeight = ArithUtil.sub(grossWeight, ArithUtil.add(choiceWVMap.get(vegetablesModel.getId())
                                    .getSkinWeight(), reduceWeight, 2), 2);
                            double weighMoney = ArithUtil.mul(ArithUtil.div(netWeight, 100d, 4),
                                    choiceWVMap.get(vegetablesModel.getId()).getDefaultWeighMoney(), 0);
                            double stallsPackageMoney = ArithUtil.mul(number,
                                    choiceWVMap.get(vegetablesModel.getId()).getDefaultStallsPackageMoney(), 0);
                            double ownerPackageMoney = ArithUtil.mul(number,
                                    choiceWVMap.get(vegetablesModel.getId()).getDefaultOwnerPackageMoney(), 0);

                            choiceWVMap.get(vegetablesModel.getId()).setNumber(number);
                            choiceWVMap.get(vegetablesModel.getId()).setReduceWeight(reduceWeight);
                            choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(grossWeight);
                            choiceWVMap.get(vegetablesModel.getId()).setSkinWeight(skinWeight);
                            choiceWVMap.get(vegetablesModel.getId()).setNetWeight(netWeight);
                            choiceWVMap.get(vegetablesModel.getId()).setWeighMoney(weighMoney);
                            choiceWVMap.get(vegetablesModel.getId()).setStallsPackageMoney(stallsPackageMoney);
                            choiceWVMap.get(vegetablesModel.getId()).setOwnerPackageMoney(ownerPackageMoney);
                            choiceWVMap.get(vegetablesModel.getId()).setNumPrice(0);
                            double money = ArithUtil.mul(netWeight, choiceWVMap.get(vegetablesModel.getId()).getUnitPrice(), 0);
                            choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
                        }else{
                            double grossWeight = ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getStandardWeight(), number, 2);
                            double weighMoney = ArithUtil.mul(ArithUtil.div(grossWeight, 100f, 4),
                                    choiceWVMap.get(vegetablesModel.getId()).getDefaultWeighMoney(), 0);
                            double stallsPackageMoney = ArithUtil.mul(number,
                                    choiceWVMap.get(vegetablesModel.getId()).getDefaultStallsPackageMoney(), 0);
                            double ownerPackageMoney = ArithUtil.mul(number,
                                    choiceWVMap.get(vegetablesModel.getId()).getDefaultOwnerPackageMoney(), 0);

                            choiceWVMap.get(vegetablesModel.getId()).setNumber(number);
                            choiceWVMap.get(vegetablesModel.getId()).setSkinWeight(0);
                            choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(grossWeight);
                            choiceWVMap.get(vegetablesModel.getId()).setReduceWeight(0);
                            choiceWVMap.get(vegetablesModel.getId()).setNetWeight(grossWeight);
                            choiceWVMap.get(vegetablesModel.getId()).setWeighMoney(weighMoney);
                            choiceWVMap.get(vegetablesModel.getId()).setStallsPackageMoney(stallsPackageMoney);
                            choiceWVMap.get(vegetablesModel.getId()).setOwnerPackageMoney(ownerPackageMoney);
                            choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(0);
                            double money = ArithUtil.mul(number, choiceWVMap.get(vegetablesModel.getId()).getNumPrice(), 0);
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

                final EditText weightInput = weightEdit;
                // Recomputes the entry when the gross weight text changes, and only in weight
                // mode; in count mode the edit is ignored. Empty text or a lone "." counts as 0,
                // and jin input is halved to kg. Skin and reduce are not changed here; net uses
                // the values stored in the entry.
                weightInput.addTextChangedListener(new TextWatcher(){
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        double weight = 0;
                        if(s.toString().equals("") || s.toString().equals(".")){
                            weight = 0;
                        }else{
                            weight = Double.parseDouble(s.toString());
                            if(UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) == 1){
                                weight = ArithUtil.div(weight, 2, 2);
                            }
                        }

                        int number = 0;
                        if (numEdit.getText().toString() != null && !numEdit.getText().toString().equals("")) {
                            number = Integer.parseInt(numEdit.getText().toString());
                        }

                        // Computed from the current count field. It is used only by the
                        // wholesale-weight-1 path below, which recomputes net with it instead of
                        // the stored reduce weight.
                        double reduceWeight = ArithUtil.mul(number,
                                choiceWVMap.get(vegetablesModel.getId()).getDefaultReduceWeight(), 2);

                        if(choiceWVMap.get(vegetablesModel.getId()).getMode() == 0){
                            double netWeight = ArithUtil.sub(weight,
                                    ArithUtil.add(choiceWVMap.get(vegetablesModel.getId()).getSkinWeight(),
                                            choiceWVMap.get(vegetablesModel.getId()).getReduceWeight(), 2), 2);

                            // This path reads the weight from the field again and converts it to
                            // kg. Example: field 80 in jin gives 40 kg; stored skin 1 with count 4
                            // and default reduce 0.5 gives net 40 − (1 + 2) = 37.
                            if(UserUtil.getWholesaleWeight(ChoiceWholesaleVegetableActivity.this) == 1){
                                weight = 0;
                                if (weightEdit.getText().toString() != null && !weightEdit.getText().toString().equals("")) {
                                    weight = Double.parseDouble(ArithUtil.subZeroAndDot(weightEdit.getText().toString()));
                                }
                                if (UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) == 1) {
                                    weight = ArithUtil.div(weight, 2, 2);
                                }

                                netWeight = ArithUtil.sub(weight, ArithUtil.add(choiceWVMap.get(vegetablesModel.getId()).getSkinWeight(), reduceWeight, 2),
                                        2);
                            }
                            double weighMoney = ArithUtil.mul(ArithUtil.div(netWeight, 100d, 4),
                                    choiceWVMap.get(vegetablesModel.getId()).getDefaultWeighMoney(), 0);

                            // Only gross, net, weigh money and money are updated here; the stored
                            // skin and reduce values stay as they were.
                            choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(weight);
                            choiceWVMap.get(vegetablesModel.getId()).setNetWeight(netWeight);
                            choiceWVMap.get(vegetablesModel.getId()).setWeighMoney(weighMoney);
                            choiceWVMap.get(vegetablesModel.getId()).setNumPrice(0);
                            double money = ArithUtil.mul(netWeight, choiceWVMap.get(vegetablesModel.getId()).getUnitPrice(), 0);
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

                final EditText skinWeightInput = skinWeightEdit;
                // Recomputes the entry when the skin weight changes, in weight mode only. Here
                // skin, gross and count are all read from the row's fields, with jin values halved
                // to kg. Reduce is recomputed as count × default reduce weight. Example: weight 80
                // jin, skin 2 jin, count 4 and default reduce 0.5 give net 40 − (1 + 2) = 37.
                skinWeightInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        double skinWeight = 0;
                        if(s.toString().equals("") || s.toString().equals(".")){
                            skinWeight = 0;
                        }else{
                            skinWeight = Double.parseDouble(s.toString());
                            if(UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) == 1){
                                skinWeight = ArithUtil.div(skinWeight, 2, 2);
                            }
                        }

                        double weight = 0;
                        if(weightInput.getText().toString().equals("") || weightInput.getText().toString().equals(".")){
                            weight = 0;
                        }else{
                            weight = Double.parseDouble(weightInput.getText().toString());
                            if(UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) == 1){
                                weight = ArithUtil.div(weight, 2, 2);
                            }
                        }

                        int number = 0;
                        if (numEdit.getText().toString() != null && !numEdit.getText().toString().equals("")) {
                            number = Integer.parseInt(numEdit.getText().toString());
                        }

                        double reduceWeight = ArithUtil.mul(number,
                                choiceWVMap.get(vegetablesModel.getId()).getDefaultReduceWeight(), 2);

                        if(choiceWVMap.get(vegetablesModel.getId()).getMode() == 0){
                            double netWeight = ArithUtil.sub(weight,
                                    ArithUtil.add(skinWeight, reduceWeight, 2), 2);

                            // With wholesale weight setting 1, the gross is read again through
                            // subZeroAndDot; it uses the same net formula as above.
                            if(UserUtil.getWholesaleWeight(ChoiceWholesaleVegetableActivity.this) == 1){
                                weight = 0;
                                if (weightEdit.getText().toString() != null && !weightEdit.getText().toString().equals("")) {
                                    weight = Double.parseDouble(ArithUtil.subZeroAndDot(weightEdit.getText().toString()));
                                }
                                if (UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) == 1) {
                                    weight = ArithUtil.div(weight, 2, 2);
                                }

                                netWeight = ArithUtil.sub(weight, ArithUtil.add(skinWeight, reduceWeight, 2), 2);
                            }
                            double weighMoney = ArithUtil.mul(ArithUtil.div(netWeight, 100d, 4),
                                    choiceWVMap.get(vegetablesModel.getId()).getDefaultWeighMoney(), 0);

                            // Unlike the weight watcher, this one stores the skin weight too,
                            // because it is the value that changed. The reduce weight in the entry
                            // is not changed.
                            choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(weight);
                            choiceWVMap.get(vegetablesModel.getId()).setSkinWeight(skinWeight);
                            choiceWVMap.get(vegetablesModel.getId()).setNetWeight(netWeight);
                            choiceWVMap.get(vegetablesModel.getId()).setWeighMoney(weighMoney);
                            choiceWVMap.get(vegetablesModel.getId()).setNumPrice(0);
                            double money = ArithUtil.mul(netWeight, choiceWVMap.get(vegetablesModel.getId()).getUnitPrice(), 0);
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

                // Turns the typed price into stored form. In weight mode it becomes a per-kg
                // unitPrice, the inverse of the display conversion in the restore branch. With kg
                // and unit mode 0, 6 is stored as 0.06; with jin and unit mode 0, 3 becomes 0.03 ×
                // 2 = 0.06; with jin and the other unit mode, 3 becomes 6. In count mode the typed
                // value is stored unchanged as numPrice.
                unitEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        double unitPrice = 0;
                        if (s.toString().equals("") || s.toString().equals(".")) {
                            unitPrice = 0;
                        } else {
                            unitPrice = Double.parseDouble(s.toString());
                            if (choiceWVMap.get(vegetablesModel.getId()).getMode() == 0) {
                                if (UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) == 1) {
                                    if (UserUtil.getUnitMode(ChoiceWholesaleVegetableActivity.this) == 0) {
                                        unitPrice = ArithUtil.mul(ArithUtil.div(unitPrice, 100, 2),
                                                2, 2);
                                    } else {
                                        unitPrice = ArithUtil.mul(unitPrice, 2, 2);
                                    }
                                } else {
                                    if (UserUtil.getUnitMode(ChoiceWholesaleVegetableActivity.this) == 0) {
                                        unitPrice = ArithUtil.div(unitPrice, 100, 2);
                                    }
                                }
                            }
                        }


                        // Money uses the net weight or count already stored in the entry, so
                        // typing the price after the weights prices the current amount. Later
                        // weight or count edits recompute money with the stored price. Whichever
                        // price field does not apply to the mode is zeroed.
                        if (choiceWVMap.get(vegetablesModel.getId()).getMode() == 0) {
                            choiceWVMap.get(vegetablesModel.getId()).setNumPrice(0);
                            choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(unitPrice);
                            double money = ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getNetWeight(), unitPrice, 0);
                            choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
                        } else {
                            choiceWVMap.get(vegetablesModel.getId()).setNumPrice(unitPrice);
                            choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(0);
                            double money = ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getNumber(), unitPrice, 0);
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

                // Tapping the mode label switches the entry between weight and count selling. It
                // also recomputes the entry from what the row's fields hold at that moment, so
                // nothing needs to be retyped.
                modeText.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(choiceWVMap.get(vegetablesModel.getId()).getMode() == 0){
                            reduceWeightEdit.setVisibility(View.GONE);
                            weightInput.setVisibility(View.GONE);
                            skinWeightInput.setVisibility(View.GONE);
                            modeText.setText(R.string.wholesale_weight_info_sell_number_mode);
                            unitEdit.setHint(String.format(getResources().getString(R.string.money_unit), vegetablesModel.getVegetablesUnit()));
                            choiceWVMap.get(vegetablesModel.getId()).setMode(1);

                            // In count mode the price field holds a per-piece price, so the text
                            // is stored as numPrice as it is, with no unit conversion.
                            double unitPrice = 0;
                            if (unitEdit.getText().toString().equals("") || unitEdit.getText().toString().equals(".")) {
                                unitPrice = 0;
                            } else {
                                unitPrice = Double.parseDouble(unitEdit.getText().toString());
                            }

                            // Count selling uses standard weight × stored count as both gross and
                            // net, for example 10 × 4 = 40. Skin, reduce and unitPrice are zeroed,
                            // and money becomes count × numPrice.
                            double weight = ArithUtil.mul(
                                    choiceWVMap.get(vegetablesModel.getId()).getStandardWeight(),
                                    choiceWVMap.get(vegetablesModel.getId()).getNumber(),
                                    2);

                            choiceWVMap.get(vegetablesModel.getId()).setSkinWeight(0);
                            choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(weight);
                            choiceWVMap.get(vegetablesModel.getId()).setReduceWeight(0);
                            choiceWVMap.get(vegetablesModel.getId()).setNetWeight(weight);
                            choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(0);

                            choiceWVMap.get(vegetablesModel.getId()).setNumPrice(unitPrice);
                            double money = ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getNumber(),
                                    choiceWVMap.get(vegetablesModel.getId()).getNumPrice(), 0);
                            choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
                        }else{
                            reduceWeightEdit.setVisibility(View.VISIBLE);
                            weightInput.setVisibility(View.VISIBLE);
                            skinWeightInput.setVisibility(View.VISIBLE);
                            modeText.setText(R.string.wholesale_weight_info_sell_weight_mode);

                            if(UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) != 0){
                                weightInput.setHint(R.string.jin_text);
                                if(UserUtil.getUnitMode(ChoiceWholesaleVegetableActivity.this) == 0){
                                    unitEdit.setHint(R.string.wholesale_unit_price_info_label_jin);
                                }else{
                                    unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_jin);
                                }
                            }else{
                                weightInput.setHint(R.string.kg_text);
                                if(UserUtil.getUnitMode(ChoiceWholesaleVegetableActivity.this) == 0){
                                    unitEdit.setHint(R.string.wholesale_unit_price_info_label_kg);
                                }else{
                                    unitEdit.setHint(R.string.wholesale_unit_price_info_one_label_kg);
                                }
                            }

                            // The mode has to be set to 0 before the price is parsed below,
                            // because the conversion there runs only when the entry's mode is 0.
                            // Set later, the displayed price would be stored without its per-kg
                            // conversion.
                            choiceWVMap.get(vegetablesModel.getId()).setMode(0);

                            // Weight and skin are read back from their fields, even though they
                            // were hidden in count mode, and halved from jin to kg when stock mode
                            // is 1.
                            double weight = 0;
                            if (weightInput.getText().toString().equals("") || weightInput.getText().toString().equals(".")) {
                                weight = 0;
                            } else {
                                weight = Double.parseDouble(weightInput.getText().toString());
                                if (UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) == 1) {
                                    weight = ArithUtil.div(weight, 2, 2);
                                }
                            }

                            double skinWeight = 0;
                            if (skinWeightInput.getText().toString().equals("") || skinWeightInput.getText().toString().equals(".")) {
                                skinWeight = 0;
                            } else {
                                skinWeight = Double.parseDouble(skinWeightInput.getText().toString());
                                if (UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) == 1) {
                                    skinWeight = ArithUtil.div(skinWeight, 2, 2);
                                }
                            }

                            double unitPrice = 0;
                            if (unitEdit.getText().toString().equals("") || unitEdit.getText().toString().equals(".")) {
                                unitPrice = 0;
                            } else {
                                unitPrice = Double.parseDouble(unitEdit.getText().toString());
                                if (choiceWVMap.get(vegetablesModel.getId()).getMode() == 0) {
                                    if (UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) == 1) {
                                        if (UserUtil.getUnitMode(ChoiceWholesaleVegetableActivity.this) == 0) {
                                            unitPrice = ArithUtil.mul(ArithUtil.div(unitPrice, 100, 2),
                                                    2, 2);
                                        } else {
                                            unitPrice = ArithUtil.mul(unitPrice, 2, 2);
                                        }
                                    } else {
                                        if (UserUtil.getUnitMode(ChoiceWholesaleVegetableActivity.this) == 0) {
                                            unitPrice = ArithUtil.div(unitPrice, 100, 2);
                                        }
                                    }
                                }
                            }

                            // Reduce comes from the stored count, which the count watcher keeps in
                            // step with the count field. Net is then gross − (skin + reduce), the
                            // same formula the weight watchers use.
                            double reduceWeight = ArithUtil.mul(choiceWVMap.get(vegetablesModel.getId()).getNumber(),
                                    choiceWVMap.get(vegetablesModel.getId()).getDefaultReduceWeight(), 2);
                            double netWeight = ArithUtil.sub(weight, ArithUtil.add(skinWeight, reduceWeight, 2), 2);


                            // With wholesale weight setting 1, the gross is read again through
                            // subZeroAndDot, and both net and the stored gross use that value.
                            if(UserUtil.getWholesaleWeight(ChoiceWholesaleVegetableActivity.this) == 1){
                                 double weight2 = 0;
                                if (weightInput.getText().toString() != null && !weightInput.getText().toString().equals("")) {
                                    weight2 = Double.parseDouble(ArithUtil.subZeroAndDot(weightInput.getText().toString()));
                                }
                                if (UserUtil.getStockMode(ChoiceWholesaleVegetableActivity.this) == 1) {
                                    weight2 = ArithUtil.div(weight2, 2, 2);
                                }

                                netWeight = ArithUtil.sub(weight2, ArithUtil.add(skinWeight, reduceWeight, 2), 2);
                                weight = weight2;
                            }

                            choiceWVMap.get(vegetablesModel.getId()).setReduceWeight(reduceWeight);
                            choiceWVMap.get(vegetablesModel.getId()).setSkinWeight(skinWeight);
                            choiceWVMap.get(vegetablesModel.getId()).setGrossWeight(weight);
                            choiceWVMap.get(vegetablesModel.getId()).setNetWeight(netWeight);

                            // numPrice is cleared and the converted unitPrice stored, so only the
                            // weight-mode price takes part in money from here on. Money is net ×
                            // unitPrice.
                            choiceWVMap.get(vegetablesModel.getId()).setNumPrice(0);
                            choiceWVMap.get(vegetablesModel.getId()).setUnitPrice(unitPrice);
                            double money = ArithUtil.mul(netWeight, choiceWVMap.get(vegetablesModel.getId()).getUnitPrice(), 0);
                            choiceWVMap.get(vegetablesModel.getId()).setMoney(money);
                        }
                    }
                });

                // Rows are added in stock-list order among the rows that pass the filters.
                vegetableInfoLayout.addView(view);
            }
        }
    }

    /**
     * Back closes the screen without setting a result. Confirm wraps choiceWVMap in a
     * SerializableWVMap under the extra "vegetables", with result code 1. The map can be empty,
     * and it can hold picks whose values are all still 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;

            case R.id.right_bn_one:
                Intent intent = new Intent();
                SerializableWVMap serializableWVMap = new SerializableWVMap();
                serializableWVMap.setMap(choiceWVMap);
                intent.putExtra("vegetables", serializableWVMap);

                // Result code 1 rather than RESULT_OK, so the calling screen has to test for 1.
                setResult(1, intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Only the stock-list request opens the loading dialog; the type request loads without one.
     */
    @Override
    public void taskStart(int requestCode) {
        if(requestCode == LOADING){
            showLoadingDialog(R.string.loading);
        }
    }

    /**
     * Routes each successful response by request code to the parser for that request.
     */
    @Override
    public void taskSuccessful(String result, int requestCode) {
        switch (requestCode) {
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

    /**
     * A failed stock load shows a network error toast and closes the dialog. A failed type load
     * does nothing: the type spinner stays empty and currTypeId stays -1, so no type filter
     * applies.
     */
    @Override
    public void taskFailed(int requestCode) {
        if(requestCode == LOADING){
            showToast(R.string.net_err);
            hideLoadingDialog();
        }
    }

    /**
     * Parses the response envelope. Code 200 stores the data array as the stock list and builds
     * the owner spinner and grid. Code 201 sends the user back to login. Any other code only
     * closes the dialog, so trainVegetables stays null and the filters never redraw the grid.
     */
    private void loadSuccess(String result) {
        hideLoadingDialog();

        JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
        int code = jo.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            trainVegetables = gson.fromJson(jo.get("data").getAsJsonArray(),
                    new TypeToken<List<TrainVegetables>>() {
                    }.getType());

            initInfoLayout();
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * Parses the type list. Code 200 fills the spinner, and code 201 sends the user back to login.
     * hideLoadingDialog runs here even though taskStart opened no dialog for this request.
     */
    private void typeSuccessful(String result) {
        hideLoadingDialog();

        JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
        int code = jo.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            List<VegetablesType> datas = gson.fromJson(jo.get("data")
                    .getAsJsonArray(), new TypeToken<List<VegetablesType>>() {
            }.getType());

            // The "all types" entry with id -1 goes to index 0, the spinner's initial selection,
            // and matches the currTypeId default that turns the type filter off.
            VegetablesType type = new VegetablesType();
            type.setId(-1L);
            type.setName(getText(R.string.all_vegetables_type).toString());
            datas.add(0, type);

            // The "no type" entry with id 0 goes last, so rows whose type id is 0 can be picked
            // out on their own.
            VegetablesType type2 = new VegetablesType();
            type2.setId(0L);
            type2.setName(getText(R.string.no_vegetables_type).toString());
            datas.add(type2);

            adapter = new TypeSpinnerAdapter(this, datas);
            typeSpinner.setAdapter(adapter);
        } else if (code == 201) {
            restartLogin();
        }
    }
}
