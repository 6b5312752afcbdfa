/*
 * Edits an existing vegetable that arrives in the launching intent under the "vegetables" extra.
 * The form is filled from that object, and on confirm the form is written back into the same
 * object. The category list is fetched from the server only on the first tap of the category row;
 * later taps reuse the cached list. Both HttpTask requests use this activity as their handler, and
 * the task type constant routes each callback between the category load and the submit. A
 * successful save sends a VEGETABLES_UPDATE broadcast and closes the screen; a 201 response code
 * calls restartLogin.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.VegetablesClassesSelectAdapter;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.model.VegetablesType;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.List;

public class UpdateStallsVegetableActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
    /**
     * Task type ids given to each HttpTask and passed back to taskStart, taskSuccessful and
     * taskFailed so one handler can tell the two requests apart.
     */
    private static final int LOADING_TYPE = 0x0;
    private static final int SUBMIT = 0x1;

    private EditText vegetableName,vegetableUnit,standard_weight,weighMoney,reductionWeight,stallsPackaging,ownerPackaging;
    private TextView vegetableClasses;
    private Button confirmBn;
    /**
     * Null until the first successful category load. It acts both as the cache and as the flag
     * that decides whether a tap on the category row fetches from the server or opens the picker
     * directly.
     */
    private List<VegetablesType> vegetablesTypes;
    /**
     * The chosen category; only its id is read when saving. onCreate seeds it with the vegetable's
     * current type id and an empty name, so saving without opening the picker keeps the existing
     * category.
     */
    private VegetablesType changeType;
    private Vegetables vegetables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_stalls_vegetable);
        // The launching intent must carry a Vegetables under this key, because every field below
        // is read from it.
        vegetables = (Vegetables)getIntent().getSerializableExtra("vegetables");
        findViewById(R.id.back_bn).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.update_vegetable_title);
        vegetableName = (EditText)findViewById(R.id.vegetable_name);
        vegetableUnit = (EditText)findViewById(R.id.vegetable_unit);
        vegetableClasses = (TextView)findViewById(R.id.vegetable_classes);
        standard_weight = (EditText)findViewById(R.id.standard_weight);
        weighMoney = (EditText)findViewById(R.id.weigh_money);
        reductionWeight = (EditText)findViewById(R.id.reduction_weight);
        stallsPackaging = (EditText)findViewById(R.id.stalls_packaging);
        ownerPackaging = (EditText)findViewById(R.id.owner_packaging);
        final TextView standardWeightUnit = (TextView)findViewById(R.id.standard_weight_unit);
        final TextView reduceWeightUnit = (TextView)findViewById(R.id.reduce_weight_unit);
        final TextView stallsWeighUnit = (TextView)findViewById(R.id.stalls_weigh_unit);
        final TextView ownerWeighUnit = (TextView)findViewById(R.id.owner_weigh_unit);
        vegetableName.setText(vegetables.getName());
        vegetableUnit.setText(vegetables.getUnit());
        // The unit text is formatted into the weight and money templates for the four unit labels.
        // The watcher below formats them again on each edit of the unit field, so the labels
        // follow what is typed, including an empty unit.
        standardWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit),vegetables.getUnit()));
        reduceWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit),vegetables.getUnit()));
        stallsWeighUnit.setText(String.format(getResources().getString(R.string.money_unit),vegetables.getUnit()));
        ownerWeighUnit.setText(String.format(getResources().getString(R.string.money_unit),vegetables.getUnit()));
        vegetableUnit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                standardWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit),s.toString()));
                reduceWeightUnit.setText(String.format(getResources().getString(R.string.kg_weight_unit),s.toString()));
                stallsWeighUnit.setText(String.format(getResources().getString(R.string.money_unit),s.toString()));
                ownerWeighUnit.setText(String.format(getResources().getString(R.string.money_unit),s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // A type id of 0 means no category, so the label shows the "no classes" text instead of a
        // type name.
        changeType = new VegetablesType(vegetables.getVegetablesTypeId(),"",0,0);
        if (vegetables.getVegetablesTypeId() == 0) {
            vegetableClasses.setText(R.string.vegetable_no_classes);
        } else {
            vegetableClasses.setText(vegetables.getVegetablesTypeName());
        }
        // Each double is concatenated into its Java string form (2.0 becomes "2.0") before
        // ArithUtil.subZeroAndDot formats it for the field.
        standard_weight.setText(ArithUtil.subZeroAndDot(vegetables.getStandardWeight() + ""));
        weighMoney.setText(ArithUtil.subZeroAndDot(vegetables.getWeighMoney() + ""));
        reductionWeight.setText(ArithUtil.subZeroAndDot(vegetables.getReduceWeight() + ""));
        stallsPackaging.setText(ArithUtil.subZeroAndDot(vegetables.getStallsPackageMoney() + ""));
        ownerPackaging.setText(ArithUtil.subZeroAndDot(vegetables.getOwnerPackageMoney() + ""));
        findViewById(R.id.vegetable_classes_layout).setOnClickListener(this);
        confirmBn = (Button) findViewById(R.id.confirm_bn);
        confirmBn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.vegetable_classes_layout:
                // If the load fails, vegetablesTypes stays null, so the next tap tries the load
                // again. After a successful load, initTypeSuccess opens the picker itself.
                if (vegetablesTypes == null) {
                    initTypes();
                } else {
                    changeTypes();
                }
                break;
            case R.id.confirm_bn:
                confirm();
                break;
        }
    }

    private void initTypes() {
        // LOADING_TYPE makes taskStart show the plain loading dialog and sends the response to
        // initTypeSuccess.
        HttpTask task = new HttpTask(this,LOADING_TYPE);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.VEGETABLES_CLASSES_URL);
    }

    /**
     * Checks name and unit, copies every field into the vegetable, and submits it. Name and unit
     * are required. A blank numeric field is saved as 0. Text that is not a number makes
     * Double.parseDouble throw NumberFormatException; then a data error is shown and nothing is
     * submitted.
     */
    private void confirm() {
        String name = vegetableName.getText().toString();
        String unit = vegetableUnit.getText().toString();
        if (name == null || name.equals("")) {
            showToast(R.string.vegetable_name_hint);
            return;
        }
        if (unit == null || unit.equals("")) {
            showToast(R.string.number_unit_err);
            return;
        }
        // Name, unit and type id are written before the numbers are parsed. On a
        // NumberFormatException these three changes stay on the object even though nothing is
        // sent.
        vegetables.setName(name);
        vegetables.setUnit(unit);
        vegetables.setVegetablesTypeId(changeType.getId());
        try {
        if (standard_weight.getText().toString().equals("")) {
            vegetables.setStandardWeight(0);
        } else {
            vegetables.setStandardWeight(Double.parseDouble(standard_weight.getText().toString()));
        }
        if (weighMoney.getText().toString().equals("")) {
            vegetables.setWeighMoney(0);
        } else {
            vegetables.setWeighMoney(Double.parseDouble(weighMoney.getText().toString()));
        }
        if (reductionWeight.getText().toString().equals("")) {
            vegetables.setReduceWeight(0);
        } else {
            vegetables.setReduceWeight(Double.parseDouble(reductionWeight.getText().toString()));
        }
        if (stallsPackaging.getText().toString().equals("")) {
            vegetables.setStallsPackageMoney(0);
        } else {
            vegetables.setStallsPackageMoney(Double.parseDouble(stallsPackaging.getText().toString()));
        }
        if (ownerPackaging.getText().toString().equals("")) {
            vegetables.setOwnerPackageMoney(0);
        } else {
            vegetables.setOwnerPackageMoney(Double.parseDouble(ownerPackaging.getText().toString()));
        }
        } catch (NumberFormatException e) {
            showToast(R.string.data_err);
            return;
        }
        // Gson serializes the whole object as the request body, including fields this screen does
        // not show.
        HttpTask task = new HttpTask(this,SUBMIT,1);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        Gson gson = new Gson();
        task.execute(UrlUtil.VEGETABLES_EDIT_URL,gson.toJson(vegetables));
    }

    @Override
    public void taskStart(int taskType) {
        switch (taskType) {
            case LOADING_TYPE:
                showLoadingDialog(R.string.loading);
                break;
            case SUBMIT:
                showLoadingDialog(R.string.submit_loading);
                break;
        }
    }

    @Override
    public void taskSuccessful(String jsonStr, int taskType) {
        switch (taskType) {
            case LOADING_TYPE:
                initTypeSuccess(jsonStr);
                break;
            case SUBMIT:
                initSubmitSuccess(jsonStr);
                break;
        }

    }

    @Override
    public void taskFailed(int taskType) {
        // Both task types handle failure the same way: hide the dialog and show a network error,
        // with no state changed.
        switch (taskType) {
            case LOADING_TYPE:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case SUBMIT:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
        }
    }

    private void initTypeSuccess(String jsonStr) {
        hideLoadingDialog();
        // The response must be a JSON object with an integer "code". A code of 200 carries a
        // "data" array of categories, and 201 forces a new login. Any other code only hides the
        // dialog, leaving vegetablesTypes null.
        JsonObject object = new JsonParser().parse(jsonStr).getAsJsonObject();
        int code = object.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            List<VegetablesType> types = gson.fromJson(object.get("data").getAsJsonArray(),new TypeToken<List<VegetablesType>>(){}.getType());
            // An entry with id 0 and the "no classes" name goes first so the user can clear the
            // category. Its third argument is the id of the boss user's first stall, so that stall
            // list must not be empty.
            VegetablesType no_type = new VegetablesType(0,getResources().getString(R.string.vegetable_no_classes),((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getId(),0);
            vegetablesTypes = new ArrayList();
            vegetablesTypes.add(no_type);
            for (int i=0;i<types.size();i++) {
                vegetablesTypes.add(types.get(i));
            }
            // Opens the picker straight away, so the first tap ends the same way as later taps.
            changeTypes();
        } else if (code == 201) {
            restartLogin();
        }
    }

    private void changeTypes() {
        final CustomListDialog listDialog = new CustomListDialog(this);
        listDialog.setRightHide();
        listDialog.searchHint(R.string.search_item);
        listDialog.setAdapter(new VegetablesClassesSelectAdapter(this,vegetablesTypes));
        listDialog.setDialogListener(new CustomListDialog.DialogListener() {
            @Override
            public void searchChange(CustomListDialog dialog, String searchKey) {
                // Filters the full cached list by a case-sensitive substring match on the name.
                // For example, the key "ea" keeps "Leafy" but not "EAR". An empty key keeps every
                // entry, since contains("") is true. vegetablesTypes itself is never narrowed;
                // only the dialog's adapter is replaced.
                List<VegetablesType> newData = new ArrayList<VegetablesType>();
                for (int i=0;i<vegetablesTypes.size();i++) {
                    if (vegetablesTypes.get(i).getName().contains(searchKey)) {
                        newData.add(vegetablesTypes.get(i));
                    }
                }
                VegetablesClassesSelectAdapter adapter = new VegetablesClassesSelectAdapter(UpdateStallsVegetableActivity.this,newData);
                dialog.setAdapter(adapter);
            }

            @Override
            public void onRightClick(CustomListDialog dialog) {

            }

            @Override
            public void onItemClick(CustomListDialog dialog, Object obj) {
                // The clicked item is cast to VegetablesType. It replaces the seeded type, and its
                // id is the one confirm saves.
                changeType = (VegetablesType) obj;
                vegetableClasses.setText(changeType.getName());
                dialog.dismiss();
            }
        });
        listDialog.show();

    }

    private void initSubmitSuccess(String jsonStr) {
        hideLoadingDialog();
        JsonObject object = new JsonParser().parse(jsonStr).getAsJsonObject();
        int code = object.get("code").getAsInt();
        // The broadcast lets any listening screen refresh before this one finishes. On any other
        // code the screen stays open with the edits kept.
        if (code == 200) {
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.VEGETABLES_UPDATE);
            sendBroadcast(intent);
            finish();
        } else if (code == 201) {
            restartLogin();
        }
    }

}
