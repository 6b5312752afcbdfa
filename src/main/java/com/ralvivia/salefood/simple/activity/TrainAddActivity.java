/*
 * Builds a loading order (a Train) for one stall owner and posts it to the server as JSON. The
 * owner and the optional car come from server lists, fetched on the first button press and then
 * shown in searchable dialogs. Vegetables are picked in ChoiceVegetableActivity and edited in
 * SettingVegetableActivity, and both come back through onActivityResult into trainVegetables,
 * which updateVegetableList redraws as editable rows. Each HttpTask reports back through
 * taskStart, taskSuccessful and taskFailed, routed by the request code. A CAR_UPDATE broadcast,
 * registered in onCreate and unregistered in onDestroy, reloads the car list.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceCarAdapter;
import com.ralvivia.salefood.simple.adapter.ChoiceOwnerAdapter;
import com.ralvivia.salefood.simple.model.Car;
import com.ralvivia.salefood.simple.model.SerializableVegetableMap;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.model.TrainVegetables;
import com.ralvivia.salefood.simple.model.Vegetables;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建装车订单
 */
public class TrainAddActivity extends BaseActivity implements
        View.OnClickListener, HttpTask.HttpTaskHandler {

    /**
     * Request codes given to HttpTask and passed back as biz to the three task callbacks, so one
     * handler can tell the responses apart; the values must stay distinct.
     */
    private static final int LOADING_STALLS_OWNER = 0;
    private static final int SUBMIT = 1;
    private static final int LOADING_CAR = 2;

    // 标题区域返回按钮控件
    private LinearLayout backBn;
    // 选择货主按钮控件
    private TextView ownerBn;
    // 选择车辆按钮控件
    private TextView carBn;
    // 货主显示控件
    private EditText ownerEdit;
    // 车辆显示控件
    private EditText carEdit;
    // 装车编号控件
    private EditText trainNumEdit;
    // 选择蔬菜按钮控件
    private Button choiceVegetables;
    // 已选择蔬菜列表
    private LinearLayout choiceVegetablesList;
    // 下面的确定和取消按钮
    private Button confirmBn, cancelBn;

    // 请求到的摊位拥有者列表
    private List<StallsOwner> stallsOwners;
    // 请求到的车辆列表
    private List<Car> cars;
    // 选择车辆对话框
    private CustomListDialog carDialog;
    // 选择的摊位拥有者对象
    private StallsOwner choiceStallsOwner;
    // 选择的车辆对象
    private Car choiceCar;
    // 已选择的蔬菜列表
    private List<TrainVegetables> trainVegetables;

    // 广播器，用来更新车辆
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloading here lets a car added in CarAddActivity, opened from the car dialog's
            // right button, appear in the list: the load's success path caches the new list and
            // calls choiceCar, which swaps the dialog's adapter.
            if (intent.getAction().equals(BroadcastUtil.CAR_UPDATE)) { // 车辆
                                                                       // 更新完成
                loadCar();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_add);
        ((TextView) findViewById(R.id.title_text))
                .setText(R.string.train_add_title);
        carDialog = new CustomListDialog(this);
        backBn = (LinearLayout) findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);
        ownerBn = (TextView) findViewById(R.id.owner_bn);
        ownerBn.setOnClickListener(this);
        ownerEdit = (EditText) findViewById(R.id.owner_edit);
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

        // Created before any callback can run, because onActivityResult, the row listeners and
        // updateVegetableList all use the list without a null check.
        trainVegetables = new ArrayList<TrainVegetables>();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastUtil.CAR_UPDATE);
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws, so the two calls must stay matched.
        registerReceiver(myReceiver, intentFilter);

        // The car dialog is kept in a field and reused for every car selection, so its search text
        // survives between openings and choiceCar reads it back.
        initCarDialog();
    }

    /**
     * 重写销毁方法，释放广播器
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * 初始化车辆选择对话框
     */
    private void initCarDialog() {
        carDialog = new CustomListDialog(this);
        // The right button is shown only on the car dialog; it opens the car-adding screen, while
        // the owner dialog hides it.
        carDialog.setRightShow();
        carDialog.setRightText(R.string.car_add);
        carDialog.searchHint(R.string.search_car);
        carDialog
                .setDialogListener(new CustomListDialog.DialogListener() {

                    @Override
                    public void searchChange(CustomListDialog dialog,
                                             String searchStr) {
                        // A car matches when its number or its driver name contains the typed
                        // text. For example, "12" keeps a car numbered "A123" and drops one
                        // numbered "B45" unless its driver's name contains "12".
                        List<Car> newCars = new ArrayList<Car>();
                        for (int i = 0; i < cars.size(); i++) {
                            if (cars.get(i).getCarNumber().contains(searchStr)
                                    || cars.get(i).getDriverName()
                                    .contains(searchStr)) {
                                newCars.add(cars.get(i));
                            }
                        }
                        ChoiceCarAdapter adapter = new ChoiceCarAdapter(
                                TrainAddActivity.this, newCars);
                        dialog.setAdapter(adapter);
                    }

                    @Override
                    public void onItemClick(CustomListDialog dialog,
                                            Object object) {
                        // Only the number is shown in carEdit; submit sends the id of this stored
                        // object.
                        Car car = (Car) object;
                        choiceCar = car;
                        carEdit.setText(choiceCar.getCarNumber());
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(CustomListDialog dialog) {
                        // The dialog stays open while CarAddActivity runs. The new car reaches it
                        // through the CAR_UPDATE broadcast, not through an activity result.
                        Intent intent = new Intent();
                        intent.setClass(TrainAddActivity.this, CarAddActivity.class);
                        startActivity(intent);
                    }
                });
    }

    /**
     * 执行加载车辆网络请求
     */
    private void loadCar() {
        // The token and the role "simple" go with the request. The reply comes back as LOADING_CAR
        // and is parsed by initCarSuccess, which fills cars and opens the dialog.
        HttpTask httpTask = new HttpTask(this, LOADING_CAR);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_CAR_URL);
    }

    /**
     * 选择车辆
     */
    private void choiceCar() {
        // Applies the dialog's current search text with the same rule as searchChange, so a reload
        // after a broadcast keeps the user's filter. The isShowing check skips show when the
        // dialog is already visible.
        String searchStr = carDialog.searchText();
        List<Car> newCars = new ArrayList<Car>();
        for (int i = 0; i < cars.size(); i++) {
            if (cars.get(i).getCarNumber().contains(searchStr)
                    || cars.get(i).getDriverName().contains(searchStr)) {
                newCars.add(cars.get(i));
            }
        }
        ChoiceCarAdapter adapter = new ChoiceCarAdapter(this, newCars);
        carDialog.setAdapter(adapter);
        if (!carDialog.isShowing()) {
            carDialog.show();
        }
    }

    /**
     * 执行网络请求，获取摊位拥有者数据
     */
    private void loadStallsOwner() {
        // Same flow as loadCar, but the reply goes to initStallsOwnerSuccess, which caches
        // stallsOwners and opens the owner dialog.
        HttpTask httpTask = new HttpTask(this, LOADING_STALLS_OWNER);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.FIND_TRAIN_STALLS_OWNER_URL);
    }

    /**
     * 选择摊位拥有者
     */
    private void choiceStallsOwner() {
        // A new dialog is built on each call, unlike the car dialog, so its search box starts
        // fresh each time.
        CustomListDialog customListDialog = new CustomListDialog(this);
        customListDialog.setRightHide();
        customListDialog.searchHint(R.string.search_stalls_owner);
        ChoiceOwnerAdapter adapter = new ChoiceOwnerAdapter(this, stallsOwners);
        customListDialog.setAdapter(adapter);
        customListDialog.setDialogListener(new CustomListDialog.DialogListener() {

            @Override
            public void searchChange(CustomListDialog dialog, String searchStr) {
                List<StallsOwner> newStallsOwners = new ArrayList<StallsOwner>();
                for (int i = 0; i < stallsOwners.size(); i++) {
                    // Owners are matched only by a substring of their nickname.
                    if (stallsOwners.get(i).getNickName().contains(searchStr)) {
                        newStallsOwners.add(stallsOwners.get(i));
                    }
                }
                ChoiceOwnerAdapter adapter = new ChoiceOwnerAdapter(
                        TrainAddActivity.this, newStallsOwners);
                dialog.setAdapter(adapter);
            }

            @Override
            public void onItemClick(CustomListDialog dialog, Object object) {
                StallsOwner stallsOwner = (StallsOwner) object;
                // Switching to a different owner drops the vegetables already picked, since they
                // were chosen for the previous owner's id. Picking the same owner again, or
                // picking one for the first time, keeps the list. The list is redrawn in every
                // case.
                if (choiceStallsOwner != null
                        && choiceStallsOwner.getId() != stallsOwner.getId()) {
                    trainVegetables.clear();
                }
                choiceStallsOwner = stallsOwner;
                ownerEdit.setText(choiceStallsOwner.getNickName());
                updateVegetableList();
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CustomListDialog dialog) {

            }
        });
        customListDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The owner and car buttons fetch their list only while the cached field is null. Later
        // presses open the dialog from the cache, and only the broadcast refreshes the car list.
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.car_bn: // 选择车辆
                if (cars == null) {
                    loadCar();
                } else {
                    choiceCar();
                }
                break;
            case R.id.choice_vegetables:
                // The picker needs the owner's id to list that owner's vegetables. Its answer
                // returns to onActivityResult with result code 1.
                if (choiceStallsOwner != null) {
                    Intent intent = new Intent();
                    intent.setClass(this, ChoiceVegetableActivity.class);
                    intent.putExtra("stallsOwnerId", choiceStallsOwner.getId());
                    startActivityForResult(intent, 0);
                } else {
                    showToast(R.string.train_add_owner_not_err);
                }
                break;
            case R.id.confirm: // 确认提交
                submit();
                break;
            case R.id.owner_bn: // 选择货主
                if (stallsOwners == null) {
                    loadStallsOwner();
                } else {
                    choiceStallsOwner();
                }
                break;
        }
    }

    /**
     * 提交数据到服务器
     */
    private void submit() {
        // Checks run in this order and stop at the first failure with its own toast: owner chosen,
        // train number not empty, at least one vegetable.
        if (choiceStallsOwner == null) {
            showToast(R.string.train_add_owner_not);
            return;
        }
        if (trainNumEdit.getText().toString().equals("")) {
            showToast(R.string.train_add_train_num_not);
            return;
        }
        if (trainVegetables == null || trainVegetables.size() == 0) {
            showToast(R.string.train_add_vegetable_not);
            return;
        }

        Train train = new Train();
        train.setStallsOwnerId(choiceStallsOwner.getId());
        // A car is optional; 0L is sent as the car id when none has been chosen.
        if (choiceCar == null) {
            train.setCarId(0L);
        } else {
            train.setCarId(choiceCar.getId());
        }
        train.setTrainNum(trainNumEdit.getText().toString());
        train.setWeightMode(UserUtil.getStockMode(this));
        train.setTrainVegetables(trainVegetables);

        // Gson serializes the whole Train, including every row's number and weight as last edited
        // in the list.
        HttpTask httpTask = new HttpTask(this, SUBMIT, 1);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.TRAIN_ADD_URL, new Gson().toJson(train));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode rather than requestCode, because both child screens are started
        // with request code 0. Code 1 carries picked vegetables, code 3 an edited row, and any
        // other code leaves the list unchanged.
        switch (resultCode) {
            case 1:  // 返回的蔬菜列表
                SerializableVegetableMap serializableVegetableMap = (SerializableVegetableMap) data
                        .getSerializableExtra("vegetables");
                // Each returned vegetable becomes a new row appended after the existing ones,
                // copying its id, name, unit, weights and money fields from the vegetable.
                for (Vegetables vegetables : serializableVegetableMap.getMap().values()) {
                    TrainVegetables trainVegetable = new TrainVegetables();
                    // A new row starts with number 0 and weight 0.0; updateVegetableList shows a
                    // zero number as an empty field.
                    trainVegetable.setNumber(0);
                    trainVegetable.setWeight(0.0);
                    trainVegetable.setVegetablesId(vegetables.getId());
                    trainVegetable.setVegetablesName(vegetables.getName());
                    trainVegetable.setVegetablesUnit(vegetables.getUnit());
                    trainVegetable
                            .setStandardWeight(vegetables.getStandardWeight());
                    trainVegetable.setReduceWeight(vegetables.getReduceWeight());
                    trainVegetable.setWeighMoney(vegetables.getWeighMoney());
                    trainVegetable
                            .setStallsPackageMoney(vegetables.getStallsPackageMoney());
                    trainVegetable.setOwnerPackageMoney(vegetables.getOwnerPackageMoney());
                    trainVegetables.add(trainVegetable);
                }
                updateVegetableList();
                break;
            case 3: // 更新的蔬菜属性
                // The index is the one sent at launch by the row's setting button. Removing and
                // then inserting at that index replaces the entry in place; for example, index 2
                // in a list of four changes only the third row and keeps the order.
                int index = data.getIntExtra("index", -1);
                TrainVegetables trainVegetable = (TrainVegetables) data
                        .getSerializableExtra("trainVegetable");
                trainVegetables.remove(index);
                trainVegetables.add(index, trainVegetable);
                updateVegetableList();
                break;
        }
    }

    /**
     * 根据已选定的蔬菜列表更新页面
     */
    private void updateVegetableList() {
        // Rows are rebuilt from scratch after every change, so each view's position matches the
        // list index its listeners captured.
        choiceVegetablesList.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < trainVegetables.size(); i++) {
            View convertView = inflater.inflate(R.layout.vegetables_item, null);
            TextView nameText = (TextView) convertView.findViewById(R.id.name);
            EditText numEdit = (EditText) convertView.findViewById(R.id.num);
            TextView removeText = (TextView) convertView
                    .findViewById(R.id.remove);
            TextView settingText = (TextView) convertView
                    .findViewById(R.id.setting);
            TextView numLabel = (TextView) convertView
                    .findViewById(R.id.num_label);
            // The unit is put into the label string through its format placeholder.
            String text = String.format(
                    getResources().getString(R.string.vegetable_num_label),
                    trainVegetables.get(i).getVegetablesUnit());
            numLabel.setText(text);
            nameText.setText(trainVegetables.get(i).getVegetablesName());
            // Zero is shown as an empty field, not "0".
            if (trainVegetables.get(i).getNumber() == 0) {
                numEdit.setText("");
            } else {
                numEdit.setText(trainVegetables.get(i).getNumber() + "");
            }

            // A final copy of i is needed by the anonymous listeners. It stays valid because every
            // removal triggers a full rebuild that hands out fresh indices.
            final int index = i;
            // The watcher is attached after setText above, so filling the field during the rebuild
            // does not write back into the list.
            numEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    int num = 0;
                    // An empty or cleared field counts as zero; a value beyond int range leaves
                    // the number as it was.
                    if (!(s == null || s.toString().equals(""))) {
                        try {
                            num = Integer.parseInt(s.toString());
                        } catch (NumberFormatException e) {
                            return;
                        }
                    }
                    // Saves the count on every keystroke. The weight is then set from the count
                    // and the row's standard weight through ArithUtil.mul, so the weight always
                    // follows the typed number.
                    trainVegetables.get(index).setNumber(num);
                    trainVegetables.get(index).setWeight(
                            ArithUtil.mul(trainVegetables.get(index).getNumber(),
                                    trainVegetables.get(index).getStandardWeight(), 2));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            settingText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The setting screen gets the row's index and its entry. Its answer comes back
                    // with result code 3 and replaces that row.
                    Intent intent = new Intent();
                    intent.setClass(TrainAddActivity.this,
                            SettingVegetableActivity.class);
                    intent.putExtra("index", index);
                    intent.putExtra("trainVegetable",
                            (Serializable) trainVegetables.get(index));
                    startActivityForResult(intent, 0);
                }
            });

            removeText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removing shifts every later row down by one. The rebuild that follows
                    // re-binds each row to its new index, so no listener keeps a stale position.
                    trainVegetables.remove(index);
                    updateVegetableList();
                }
            });
            choiceVegetablesList.addView(convertView);
        }
    }

    @Override
    public void taskStart(int biz) {
        // Each request shows a loading dialog here. Every branch of taskSuccessful and taskFailed
        // hides it again.
        switch (biz) {
            case LOADING_STALLS_OWNER: // 准备请求摊位拥有者数据
                showLoadingDialog(R.string.loading);
                break;
            case SUBMIT:
                showLoadingDialog(R.string.submit);
                break;
            case LOADING_CAR:
                showLoadingDialog(R.string.loading);
                break;
        }
    }

    @Override
    public void taskSuccessful(String result, int biz) {
        // Routes the raw response text to the parser that matches the request code.
        switch (biz) {
            case LOADING_STALLS_OWNER: // 摊位拥有者返回成功
                initStallsOwnerSuccess(result);
                break;
            case SUBMIT: // 提交成功
                initSubmitSuccess(result);
                break;
            case LOADING_CAR:
               initCarSuccess(result);
               break;
        }
    }

    @Override
    public void taskFailed(int biz) {
        // Failure leaves the cached lists as they were. If the first load fails, the field is
        // still null, so the next press of the button fetches again.
        switch (biz) {
            case LOADING_STALLS_OWNER: // 摊位拥有者返回网络请求出错
                hideLoadingDialog();
                showToast(R.string.net_err);
                break;
            case SUBMIT: // 提交请求返回错误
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
     * 解析车辆数据并展示对象的选择对话框
     * @param result 返回到的车辆数据
     */
    private void initCarSuccess(String result) {
        // The reply is a JSON object with an integer "code". Code 200 carries a "data" array and
        // 201 sends the user to log in again; any other code only hides the loading dialog.
        hideLoadingDialog();
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            String data = jsonObject.get("data").getAsJsonArray().toString();
            Gson gson = new Gson();
            // The whole list is replaced, so a reload after a broadcast shows the server's current
            // cars.
            cars = gson.fromJson(data, new TypeToken<List<Car>>() {
            }.getType());
            choiceCar();
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * 摊位拥有者网络请求成功，需要对对数据进行解析
     *
     * @param result 请求到的返回数据
     */
    private void initStallsOwnerSuccess(String result) {
        // Same envelope as the car reply. On 200 the owners are cached and the owner dialog opens
        // at once.
        hideLoadingDialog();
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            String data = jsonObject.get("data").getAsJsonArray().toString();
            Gson gson = new Gson();
            stallsOwners = gson.fromJson(data,
                    new TypeToken<List<StallsOwner>>() {
                    }.getType());
            choiceStallsOwner();
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * 提交数据到服务器成功
     *
     * @param result 返回的数据
     */
    private void initSubmitSuccess(String result) {
        // Code 200 sends SELL_TRAIN_UPDATE so listening screens can refresh, then closes this
        // screen. Code 202 means the train number is already used and keeps the form open for
        // editing. Code 201 sends the user to log in again, and 211 reports a data error.
        hideLoadingDialog();
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();
        int code = jsonObject.get("code").getAsInt();
        if (code == 200) {
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.SELL_TRAIN_UPDATE);
            sendBroadcast(intent);
            finish();
        } else if (code == 202) {
            showToast(R.string.train_num_can_not_repeat);
        } else if (code == 201) {
            restartLogin();
        } else if (code == 211) {
            showToast(R.string.data_err);
        }
    }
}
