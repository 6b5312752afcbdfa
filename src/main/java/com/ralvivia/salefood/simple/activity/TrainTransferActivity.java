/*
 * Lets the user record a transfer of a train's unsold vegetables and submit it to the server as a
 * new train. The incoming Train seeds the shared trainVegetables list with each item's remaining
 * quantity. Row editors, the vegetable picker and the per-item settings screen all modify that
 * same list, and updateVegetableList redraws it after structural changes. Cars are fetched lazily
 * on first use and shown in a searchable dialog. HttpTask callbacks are routed by the SUBMIT or
 * LOADING_CAR flag to the matching response parser.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.ralvivia.salefood.simple.adapter.ChoiceCarAdapter;
import com.ralvivia.salefood.simple.model.Car;
import com.ralvivia.salefood.simple.model.SerializableVegetableMap;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener and as the HttpTask handler, so every button and network callback
 * lands in the switch statements below.
 */
public class TrainTransferActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler{

    /**
     * Task flag for the transfer submission; taskStart, taskSuccessful and taskFailed branch on
     * it.
     */
    private final static int SUBMIT = 1;

    /**
     * Task flag for fetching the car list.
     */
    private final static int LOADING_CAR = 2;

    private EditText trainNumEdit;

    private TextView stallsOwnerEdit;

    private EditText carEdit;

    private TextView carBn;

    private Button choiceVegetables;

    private LinearLayout choiceVegetablesList;

    private Button confirmBn;
    private Button cancelBn;

    private CustomListDialog carDialog;

    /**
     * Car picked in the dialog; it stays null when none is chosen, and submit then sends car id 0.
     */
    private Car choiceCar;

    /**
     * Zero means no stalls owner; both the vegetable picker and submit refuse to proceed in that
     * case.
     */
    private long choiceStallsOwnerId;

    /**
     * Working list of transfer lines. Every row's watchers and buttons read and write it by
     * position, and it is serialized as-is on submit.
     */
    private List<TrainVegetables> trainVegetables;

    /**
     * Null until the first successful car fetch. The car button checks for null to decide between
     * fetching and showing the dialog.
     */
    private List<Car> cars;

    /**
     * A CAR_UPDATE broadcast refetches the car list, and a successful fetch opens the car dialog
     * again through choiceCar.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BroadcastUtil.CAR_UPDATE)){
                loadCar();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_transfer);

        findViewById(R.id.back_bn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.anti_receive);

        // Throws if the "train" extra is missing, because the next line dereferences it
        // unconditionally.
        final Train train = (Train) getIntent().getSerializableExtra("train");
        choiceStallsOwnerId = train.getStallsOwnerId();

        stallsOwnerEdit = (TextView) findViewById(R.id.stalls_owner_edit);
        stallsOwnerEdit.setText(train.getStallsOwnerName());

        trainNumEdit = (EditText) findViewById(R.id.tran_num);
        carEdit = (EditText) findViewById(R.id.car_edit);
        carBn = (TextView) findViewById(R.id.car_bn);
        carBn.setOnClickListener(this);
        choiceVegetables = (Button) findViewById(R.id.choice_vegetables);
        choiceVegetables.setOnClickListener(this);

        choiceVegetablesList = (LinearLayout) findViewById(R.id.choice_vegetables_list);

        confirmBn = (Button) findViewById(R.id.confirm);
        cancelBn = (Button) findViewById(R.id.cancel);
        confirmBn.setOnClickListener(this);
        cancelBn.setOnClickListener(this);

        // Builds one transfer line per source line, carrying only the quantity not yet sold.
        // Number and transferNumber start equal, so each row's extra-quantity field initially
        // shows empty.
        trainVegetables = new ArrayList<>();
        for(int i = 0; i < train.getTrainVegetables().size(); i++){
            TrainVegetables vegetables = train.getTrainVegetables().get(i);

            // Remaining quantity. For example, 10 bought and 4 sold gives 6.
            int num = vegetables.getNumber() - vegetables.getSellNumber();

            TrainVegetables trainVegetable = new TrainVegetables();
            trainVegetable.setNumber(num);
            trainVegetable.setTransferNumber(num);
            // Weights are standard weight times count, passing 2 as the third argument of
            // ArithUtil.mul. For example, 6 units at 2.5 give 15.
            trainVegetable.setWeight(ArithUtil.mul(vegetables.getStandardWeight(),
                    (double) trainVegetable.getNumber(), 2));
            trainVegetable.setTransferWeight(ArithUtil.mul(vegetables.getStandardWeight(),
                    (double) trainVegetable.getTransferNumber(), 2));
            trainVegetable.setVegetablesId(vegetables.getVegetablesId());
            trainVegetable.setVegetablesName(vegetables.getVegetablesName());
            trainVegetable.setVegetablesUnit(vegetables.getVegetablesUnit());
            trainVegetable.setStandardWeight(vegetables.getStandardWeight());
            trainVegetable.setReduceWeight(vegetables.getReduceWeight());
            trainVegetable.setWeighMoney(vegetables.getWeighMoney());
            trainVegetable.setStallsPackageMoney(vegetables.getStallsPackageMoney());
            trainVegetable.setOwnerPackageMoney(vegetables.getOwnerPackageMoney());

            // Links the new line back to the source line's id.
            trainVegetable.setTransferId(vegetables.getId());
            trainVegetables.add(trainVegetable);
        }
        // The dialog has to exist before any click or broadcast reaches choiceCar, which
        // dereferences carDialog.
        initCarDialog();
        updateVegetableList();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastUtil.CAR_UPDATE);
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
        // activity.
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * Configures the car dialog with search, a right-side "add car" action and item selection; the
     * list contents are supplied later by choiceCar or searchChange.
     */
    private void initCarDialog(){
        carDialog = new CustomListDialog(this);
        carDialog.setRightShow();
        carDialog.setRightText(R.string.car_add);
        carDialog.searchHint(R.string.search_car);
        carDialog.setDialogListener(new CustomListDialog.DialogListener() {
            @Override
            public void searchChange(CustomListDialog dialog, String str) {
                // Each keystroke rebuilds the adapter from cars with a substring match on either
                // plate number or driver name; an empty string matches every car.
                List<Car> users = new ArrayList<>();
                for(int m = 0; m < cars.size(); m++){
                    if(cars.get(m).getCarNumber().contains(str)
                            || cars.get(m).getDriverName().contains(str)){
                        users.add(cars.get(m));
                    }
                }
                ChoiceCarAdapter adapter = new ChoiceCarAdapter(TrainTransferActivity.this, users);
                dialog.setAdapter(adapter);
            }

            // Opens the car creation screen. The list is not refreshed here; that happens when a
            // CAR_UPDATE broadcast arrives.
            @Override
            public void onRightClick(CustomListDialog dialog) {
                Intent intent = new Intent ();
                intent.setClass(TrainTransferActivity.this, CarAddActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemClick(CustomListDialog dialog, Object item) {
                Car car = (Car) item;
                // Stores the selection and shows its plate number; carEdit is only a display,
                // since submit reads choiceCar and not the text.
                choiceCar = car;
                carEdit.setText(choiceCar.getCarNumber());
                dialog.dismiss();
            }
        });
    }

    /**
     * Asynchronous fetch of the car list; the result arrives in taskSuccessful under LOADING_CAR
     * and ends in initCarSuccess.
     */
    private void loadCar(){
        HttpTask mTask = new HttpTask(this, LOADING_CAR);
        mTask.setTaskHandler(this);
        mTask.setClientToken(UserUtil.getToken(this));
        mTask.setClientRole("simple");
        mTask.execute(UrlUtil.FIND_CAR_URL);
    }

    /**
     * Applies the dialog's current search text to the freshly loaded cars, so a filter typed
     * before a reload is kept. It shows the dialog only if it is not already visible.
     */
    private void choiceCar(){
        String key = carDialog.searchText();
        List<Car> users = new ArrayList<>();
        for(int m = 0; m < cars.size(); m++){
            if(cars.get(m).getCarNumber().contains(key)
                    || cars.get(m).getDriverName().contains(key)){
                users.add(cars.get(m));
            }
        }
        ChoiceCarAdapter adapter = new ChoiceCarAdapter(this, users);
        carDialog.setAdapter(adapter);
        if(!carDialog.isShowing()) carDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            // The first tap triggers a fetch that opens the dialog when it completes; later taps
            // reuse the cached list.
            case R.id.car_bn:
                if(cars == null)
                    loadCar();
                else choiceCar();
                break;
            case R.id.choice_vegetables:
                // The picker needs an owner id, and the result comes back through onActivityResult
                // with result code 1.
                if(choiceStallsOwnerId != 0){
                    Intent intent = new Intent();
                    intent.setClass(this, ChoiceVegetableActivity.class);
                    intent.putExtra("stallsOwnerId", choiceStallsOwnerId);
                    startActivityForResult(intent, 0);
                }else showToast(R.string.train_add_owner_not_err);
                break;
            case R.id.confirm:
                submit();
                break;
            case R.id.cancel:
                finish();
                break;
        }

    }

    /**
     * Validates the owner, the train number and a non-empty vegetable list in that order, stopping
     * at the first failure with a toast. It then posts the Train as JSON.
     */
    private void submit(){

        if(choiceStallsOwnerId == 0){
            showToast(R.string.train_add_owner_not);
            return;
        }

        if(trainNumEdit.getText().toString().equals("")){
            showToast(R.string.train_add_train_num_not);
            return;
        }

        if(trainVegetables == null || trainVegetables.size() == 0){
            showToast(R.string.train_add_vegetable_not);
            return;
        }

        Train train = new Train();
        train.setStallsOwnerId(choiceStallsOwnerId);
        // A null choice is encoded as car id 0.
        if(choiceCar == null){
            train.setCarId(0);
        }else {
            train.setCarId(choiceCar.getId());
        }
        train.setTrainNum(trainNumEdit.getText().toString());
        // The weight mode is read from the stored user setting, not from this screen.
        train.setWeightMode(UserUtil.getStockMode(this));
        train.setTrainVegetables(trainVegetables);

        // Uses the SUBMIT flag; the response is handled in initSubmitSuccess, or in taskFailed on
        // a network error.
        HttpTask mTask = new HttpTask(this, SUBMIT, 1);
        mTask.setTaskHandler(this);
        mTask.setClientToken(UserUtil.getToken(this));
        mTask.setClientRole("simple");
        mTask.execute(UrlUtil.TRAIN_TRANSFER_URL, new Gson().toJson(train));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child screens are started with request code 0, so they are told apart by result
        // code: 1 is the vegetable picker and 3 is the per-line settings screen. Other codes are
        // ignored.
        if(resultCode == 1){
            SerializableVegetableMap serializableMap = (SerializableVegetableMap) data.getSerializableExtra("vegetables");
            Map map = serializableMap.getMap();
            Iterator mapIt = map.keySet().iterator();
            while (mapIt.hasNext()){
                Object key = mapIt.next();
                Vegetables vegetables = (Vegetables) map.get(key);
                TrainVegetables trainVegetable = new TrainVegetables();
                // Newly picked vegetables start at zero quantity and weight and get no transfer
                // id, unlike the lines seeded from the train.
                trainVegetable.setNumber(0);
                trainVegetable.setTransferNumber(0);
                trainVegetable.setWeight(0);
                trainVegetable.setTransferWeight(0);
                trainVegetable.setVegetablesId(vegetables.getId());
                trainVegetable.setVegetablesName(vegetables.getName());
                trainVegetable.setVegetablesUnit(vegetables.getUnit());
                trainVegetable.setStandardWeight(vegetables.getStandardWeight());
                trainVegetable.setReduceWeight(vegetables.getReduceWeight());
                trainVegetable.setWeighMoney(vegetables.getWeighMoney());
                trainVegetable.setStallsPackageMoney(vegetables.getStallsPackageMoney());
                trainVegetable.setOwnerPackageMoney(vegetables.getOwnerPackageMoney());

                trainVegetables.add(trainVegetable);
            }
            updateVegetableList();
        }else if(resultCode == 3){
            // Replaces the line at the returned position in place. The position is the one sent in
            // the "index" extra, so it stays valid only if the list was not reordered meanwhile.
            int index = data.getIntExtra("index", -1);
            TrainVegetables trainVegetable = (TrainVegetables) data.getSerializableExtra("trainVegetable");
            trainVegetables.remove(index);
            trainVegetables.add(index, trainVegetable);
            updateVegetableList();
        }
    }

    /**
     * Rebuilds every row from scratch. Each row's listeners capture a fixed position, so any
     * change in list order or length must go through a full redraw here.
     */
    private void updateVegetableList(){
        choiceVegetablesList.removeAllViews();
        LayoutInflater li = getLayoutInflater();
        for(int i = 0; i < trainVegetables.size(); i++){
            View v = li.inflate(R.layout.transfer_vegetables_item, null);
            TextView name = (TextView) v.findViewById(R.id.name);
            EditText num = (EditText) v.findViewById(R.id.num);
            TextView surplus = (TextView) v.findViewById(R.id.surplus);
            TextView remove = (TextView) v.findViewById(R.id.remove);
            TextView setting = (TextView) v.findViewById(R.id.setting);

            name.setText(trainVegetables.get(i).getVegetablesName());

            // The first field shows the extra quantity, number minus transferNumber, with zero
            // shown as empty. The surplus field shows transferNumber.
            if((trainVegetables.get(i).getNumber() - trainVegetables.get(i).getTransferNumber()) == 0){
                num.setText("");
            }else {
                num.setText(""+(trainVegetables.get(i).getNumber() - trainVegetables.get(i).getTransferNumber()));
            }

            surplus.setText(""+trainVegetables.get(i).getTransferNumber());

            // Position captured for this row's listeners; it becomes wrong after a removal unless
            // the list is redrawn.
            final int index = i;

            // Text is set before the watchers are attached, so filling the row does not fire them.
            num.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int num;
                    if(s == null || s.toString().equals("") ||s.toString().equals("-")) num = 0;
                    else num = Integer.parseInt(s.toString());
                    // Total number is the transfer quantity plus the typed extra; empty or a lone
                    // "-" counts as 0. For example, with transfer 6, typing 3 gives number 9 and
                    // weight 9 times the standard weight.
                    num = trainVegetables.get(index).getTransferNumber() + num;
                    trainVegetables.get(index).setNumber(num);
                    trainVegetables.get(index).setWeight(ArithUtil.mul((double) trainVegetables.get(index).getNumber(),
                            trainVegetables.get(index).getStandardWeight(), 2));
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            surplus.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Editing the transfer quantity keeps the extra amount unchanged. For example,
                    // with number 9 and transfer 6, entering 4 gives number 9 - 6 + 4 = 7 and
                    // transfer 4.
                    int num_ = 0;
                    if(s != null && !s.toString().equals("") && !s.toString().equals("-"))
                        num_ =  Integer.parseInt(s.toString());
                    int num = trainVegetables.get(index).getNumber()
                            - trainVegetables.get(index).getTransferNumber() + num_;
                    trainVegetables.get(index).setNumber(num);
                    trainVegetables.get(index).setTransferNumber(num_);
                    trainVegetables.get(index).setWeight(ArithUtil.mul((double) trainVegetables.get(index).getNumber(),
                            trainVegetables.get(index).getStandardWeight(), 2));
                    trainVegetables.get(index).setTransferWeight(ArithUtil.mul((double) trainVegetables.get(index).getTransferNumber(),
                            trainVegetables.get(index).getStandardWeight(), 2));
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Sends this line and its position to the settings screen; the edited line returns
            // with result code 3.
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent ();
                    intent.setClass(TrainTransferActivity.this, SettingVegetableActivity.class);
                    intent.putExtra("index", index);
                    intent.putExtra("trainVegetable", trainVegetables.get(index));
                    startActivityForResult(intent, 0);
                }
            });

            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by captured position, then redraws so that the remaining rows get
                    // fresh positions.
                    trainVegetables.remove(index);
                    updateVegetableList();
                }
            });
            choiceVegetablesList.addView(v);
        }
    }

    /**
     * Shows a loading dialog labelled by task type; each success or failure path below hides it.
     */
    @Override
    public void taskStart(int flag) {
        switch (flag){
            case SUBMIT:
                showLoadingDialog(R.string.submit);
                break;
            case LOADING_CAR:
                showLoadingDialog(R.string.loading);
                break;
        }
    }

    @Override
    public void taskSuccessful(String msg, int flag) {
        switch (flag){
            case SUBMIT:
                initSubmitSuccess(msg);
                break;
            case LOADING_CAR:
                initCarSuccess(msg);
                break;
        }
    }

    /**
     * Both task types react the same way to a network failure: hide the loading dialog and show a
     * network error toast.
     */
    @Override
    public void taskFailed(int flag) {
        switch (flag){
            case SUBMIT:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case LOADING_CAR:
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
        }
    }

    /**
     * Reads the numeric "code" field. 200 notifies listeners of SELL_TRAIN_UPDATE and closes the
     * screen, 202 reports a duplicate train number, and 201 forces a new login. Any other code
     * only hides the dialog, leaving the form as it is.
     */
    private void initSubmitSuccess(String msg){
        hideLoadingDialog();

        JsonObject json = new JsonParser().parse(msg).getAsJsonObject();
        int code = json.get("code").getAsInt();

        if(code == 200){
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.SELL_TRAIN_UPDATE);
            sendBroadcast(intent);

            finish();
        }else if(code == 202){
            showToast(R.string.train_num_can_not_repeat);
        }else if(code == 201){
            restartLogin();
        }else if(code == 211){//数据错误
            showToast(R.string.data_err);
        }
    }

    /**
     * On code 200, deserializes the "data" array into the cached car list and opens the filtered
     * dialog. On 201 it forces a new login; any other code leaves cars unchanged, so a null list
     * means the next tap fetches again.
     */
    private void initCarSuccess(String msg){
        hideLoadingDialog();
        JsonObject json = new JsonParser().parse(msg).getAsJsonObject();
        int code = json.get("code").getAsInt();
        if(code == 200){
            JsonArray array = json.get("data").getAsJsonArray();
            cars = new Gson().fromJson(array, new TypeToken<List<Car>>(){}.getType());
            choiceCar();
        }else if(code == 201){
            restartLogin();
        }
    }
}
