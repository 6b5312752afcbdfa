/*
 * Lets the user pick vegetables from one stall owner's list, filtered by type and by a search
 * keyword, and hands the picked set back to the calling screen. onCreate wires the views, then
 * init starts two asynchronous HttpTask requests: one for the owner's vegetables and one for the
 * type list. Their replies come back through taskSuccessful, which tells them apart by tag.
 * initInfoLayout rebuilds the grid when the list loads, the keyword changes or the spinner
 * selection changes, reading the shared fields vegetables, currTypeId and choiceVegetableMap.
 * Confirm wraps choiceVegetableMap in a SerializableVegetableMap and returns it with result code
 * 1.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.TypeSpinnerAdapter;
import com.ralvivia.salefood.simple.model.SerializableVegetableMap;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.model.VegetablesType;
import com.ralvivia.salefood.simple.utils.DistanceUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChoiceVegetableActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
    /**
     * Stays null until the vegetable request succeeds, and initInfoLayout returns early while it
     * is null.
     */
    private List<Vegetables> vegetables;
    private Spinner typeSpinner;
    private TypeSpinnerAdapter adapter;

    private LinearLayout backBn;
    private Button rightBn;
    private GridLayout vegetableInfoLayout;
    private EditText vegetableSearch;
    private Button addVegetableSpeciesBn;

    /**
     * Starts at -1 to match the "all types" entry that typeSuccessful puts first, so every
     * vegetable shows before any spinner choice.
     */
    private long currTypeId = -1L;
    private long stallsOwnerId;
    /**
     * Passed to each HttpTask and handed back to taskStart, taskSuccessful and taskFailed so the
     * two requests can be told apart.
     */
    private static final int LOADING_TYPE = 0;
    private static final int LOADING_VEGETABLE = 1;
    /**
     * Holds the chosen vegetables keyed by id, in the order they were checked. It outlives every
     * grid rebuild, so checked states can be restored.
     */
    private Map<Long, Vegetables> choiceVegetableMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_vegetable);

        Intent intent = getIntent();
        // Falls back to 0 when the caller passes no id. It is sent as a request parameter and
        // passed on to the add screen.
        stallsOwnerId = intent.getLongExtra("stallsOwnerId", 0);

        backBn = (LinearLayout) findViewById(R.id.back_bn);
        rightBn = (Button) findViewById(R.id.right_bn);
        rightBn.setText(R.string.confirm);

        typeSpinner = (Spinner) findViewById(R.id.vegetables_type);
        TextView tv = (TextView) findViewById(R.id.title_text);
        tv.setText(R.string.choice_vegetable_title);

        backBn.setOnClickListener(this);
        rightBn.setOnClickListener(this);

        typeSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        choiceVegetableMap = new LinkedHashMap<Long, Vegetables>();

        vegetableInfoLayout = (GridLayout) findViewById(R.id.vegetable_info_layout);
        vegetableSearch = (EditText) findViewById(R.id.vegetable_search);
        addVegetableSpeciesBn = (Button) findViewById(R.id.addBn_vegetable_species);
        addVegetableSpeciesBn.setOnClickListener(this);

        init();
    }

    private void init() {

        // Each keystroke rebuilds the whole grid, using the current text as the name filter.
        vegetableSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence key, int start, int before, int count) {
                initInfoLayout(key.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Both requests run asynchronously and may finish in either order, which is why
        // initInfoLayout and the spinner listener both check vegetables for null.
        requestDate();
        initType();

    }

    private void initType() {
        HttpTask httpTask = new HttpTask(this, LOADING_TYPE);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.VEGETABLES_CLASSES_URL);
    }

    private void requestDate() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("stallsOwnerId", "" + stallsOwnerId);

        HttpTask httpTask = new HttpTask(this, LOADING_VEGETABLE);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_VEGETABLES_URL, parameters);
    }

    /**
     * An empty keyword matches every name, because contains("") is true.
     */
    private void initInfoLayout(String keyword) {
        if (vegetables == null) {
            return;
        }
        LayoutInflater inflater = getLayoutInflater();
        View view = null;

        final int columnCount = vegetableInfoLayout.getColumnCount();

        int width = this.getWindowManager().getDefaultDisplay().getWidth();
        // For example, a 1080 px wide display with 3 columns gives 360 px per cell; integer
        // division drops any remainder.
        final int gridWidth = width / columnCount;
        // Old cells are cleared first, so repeated calls do not stack duplicate cells.
        vegetableInfoLayout.removeAllViews();
        for (int i = 0; i < vegetables.size(); i++) {
            final Vegetables vegetables1 = vegetables.get(i);
            // -1 means "all types"
            if (currTypeId != -1 && vegetables1.getVegetablesTypeId() != currTypeId) {
                continue;
            }
            // The match is a case-sensitive substring test on the name.
            if (vegetables1.getName().contains(keyword)) {
                view = inflater.inflate(R.layout.vegetable_bn, null);
                Drawable drawableRight = getResources().getDrawable(R.drawable.checkbox);
                // setCompoundDrawables draws the drawable at the bounds it is given, so the bounds
                // are set here to a 20 dp square before it is placed on the right.
                drawableRight.setBounds(0, 0, DistanceUtil.dip2px(this, 20), DistanceUtil.dip2px(this, 20));
                final CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
                checkbox.setCompoundDrawables(null, null, drawableRight, null);
                TextView name = (TextView) view.findViewById(R.id.name);
                name.setText(vegetables1.getName());
                // Tapping anywhere on the cell toggles its checkbox and adds or removes the
                // vegetable in choiceVegetableMap to match.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox box = (CheckBox) v.findViewById(R.id.checkbox);
                        if (box.isChecked()) {
                            box.setChecked(false);
                            choiceVegetableMap.remove(vegetables1.getId());
                        } else {
                            box.setChecked(true);
                            if (!choiceVegetableMap.containsKey(vegetables1.getId())) {
                                choiceVegetableMap.put(vegetables1.getId(), vegetables1);
                            }
                        }
                    }
                });
                // Restores the check mark for vegetables chosen before this rebuild, for instance
                // ones a filter hid and then showed again.
                if (choiceVegetableMap.containsKey(vegetables1.getId())) {
                    checkbox.setChecked(true);
                }
                vegetableInfoLayout.addView(view);
                // The params are read after addView because the GridLayout supplies its own
                // LayoutParams when a child is added. The width is then set to one column's share.
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
                params.width = gridWidth;
                view.setLayoutParams(params);
            }
        }
    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
            // The adapter's list has "all" (id -1) at position 0 and "no type" (id 0) at the end.
            // Choosing id 0 shows the vegetables whose type id is 0.
            VegetablesType vegetablesType = (VegetablesType) adapter.getItem(position);
            currTypeId = vegetablesType.getId();

            // If the types arrive before the vegetables, only the id is recorded here;
            // vegetableSuccessful applies it once the list loads.
            if (vegetables != null) {
                String keyword = vegetableSearch.getText().toString();
                initInfoLayout(keyword);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 from the add screen reloads the vegetables, and existing choices in
        // choiceVegetableMap are kept. requestCode is not checked.
        if (resultCode == 2) {
            requestDate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_bn:
            finish();
            break;
        case R.id.right_bn:
            Intent intent = new Intent();
            SerializableVegetableMap serializablevegetables = new SerializableVegetableMap();
            serializablevegetables.setMap(choiceVegetableMap);
            intent.putExtra("vegetables", serializablevegetables);
            // Result code 1 tells the caller to read the "vegetables" extra holding the chosen
            // map.
            setResult(1, intent);
            finish();
            break;
        case R.id.addBn_vegetable_species:
            Intent intent1 = new Intent();
            intent1.putExtra("stallsOwnerId", stallsOwnerId);
            intent1.setClass(this, AddVegetableSpecisActivity.class);
            // Request code 0. The reply is handled in onActivityResult by result code alone.
            startActivityForResult(intent1, 0);
        default:
            break;
        }
    }

    @Override
    public void taskStart(int tag) {
        // Only the vegetable request shows the loading dialog; the type request runs without one.
        if (tag == LOADING_VEGETABLE) {
            showLoadingDialog(R.string.loading);
        }
    }

    @Override
    public void taskSuccessful(String result, int tag) {
        switch (tag) {
        case LOADING_VEGETABLE:
            vegetableSuccessful(result);
            break;
        case LOADING_TYPE:
            typeSuccessful(result);
            break;
        }
    }

    @Override
    public void taskFailed(int tag) {
        // Only the vegetable request reports a failure to the user. A failed type request leaves
        // the spinner without an adapter.
        if (tag == LOADING_VEGETABLE) {
            hideLoadingDialog();
            showToast(R.string.net_err);
        }
    }

    private void vegetableSuccessful(String result) {
        hideLoadingDialog();
        // The reply must be a JSON object with an integer "code". On 200 it also has a "data"
        // array; 201 leads to restartLogin, and any other code changes nothing.
        JsonObject json = new JsonParser().parse(result).getAsJsonObject();
        int code = json.get("code").getAsInt();
        switch (code) {
        case 200:
            vegetables = new Gson().fromJson(json.get("data").getAsJsonArray(),
                    new TypeToken<List<Vegetables>>() {
                    }.getType());

            // The current keyword and type filter are applied again to the fresh list.
            String keyword = vegetableSearch.getText().toString();
            initInfoLayout(keyword);
            break;
        case 201:
            restartLogin();
            break;
        }
    }

    private void typeSuccessful(String result) {
        hideLoadingDialog();
        JsonObject json = new JsonParser().parse(result).getAsJsonObject();
        int code = json.get("code").getAsInt();
        switch (code) {
        case 200:
            List<VegetablesType> typeList = new Gson().fromJson(json.get("data").getAsJsonArray(),
                    new TypeToken<List<VegetablesType>>() {
                    }.getType());

            // A synthetic "all" entry whose id -1 matches currTypeId's starting value and the skip
            // test in initInfoLayout.
            VegetablesType vType = new VegetablesType();
            vType.setId(-1L);
            vType.setName(getText(R.string.all_vegetables_type).toString());

            typeList.add(0, vType);

            // A synthetic "no type" entry with id 0, appended after the server's types.
            VegetablesType vType2 = new VegetablesType();
            vType2.setId(0);
            vType2.setName(getText(R.string.no_vegetables_type).toString());

            typeList.add(vType2);

            adapter = new TypeSpinnerAdapter(this, typeList);
            // Setting the adapter lets the spinner report its first selection, the "all" entry,
            // through SpinnerSelectedListener.
            typeSpinner.setAdapter(adapter);

            break;
        case 201:
            restartLogin();
            break;
        }
    }
}
