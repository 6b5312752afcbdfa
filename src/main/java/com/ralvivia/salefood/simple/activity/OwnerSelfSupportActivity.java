/*
 * Shows one stall owner's settled train orders as a paged list, either filtered by a start and end
 * date or unfiltered, together with an owed-amount total. Each request is an HttpTask tagged with
 * one of the task-type constants, and taskSuccessful or taskFailed routes the reply by that tag to
 * its handler. The date filter opens on defaults taken from the first stall's settle time.
 * Pull-to-refresh, a date pick, or the all-trains button starts a fresh first page. Load-more
 * sends the running count trianIndex as the offset, and allTrainMode decides which URL and offset
 * key that request uses.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.OwnerTrainListAdapter;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.model.Train;
import com.ralvivia.salefood.simple.utils.ArithUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnerSelfSupportActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {

    /**
     * Task-type tags passed to each HttpTask and handed back in the callbacks; their only role is
     * to let the callbacks tell the three requests apart.
     */
    private static final int INIT_TRAIN = 4;                // 初始化火车单
    private static final int LOAD_TRAIN = 5;                // 加载火车单
    private static final int INIT_MONEY_BASE = 0;            // 初始化底数

    /**
     * Read from the launching intent; it is -1 when the extra is missing, and it is sent as-is in
     * every request.
     */
    private long stallsOwnerId;

    private TextView timeStart;
    private TextView timeEnd;

    private CustomListView trainList;                        // 火车单列表

    private OwnerTrainListAdapter trainAdapter;
    private List<Train> ownerTrains;

    private TextView shouldMoneyText;

    /**
     * Offset for the next load-more: the number of trains now shown, set by initTrainSuccess and
     * grown by loadTrainSuccess.
     */
    private int trianIndex;
    /**
     * Page size sent with every list request; a reply shorter than this marks the list as
     * complete.
     */
    private int num = 20;

    /** True while the shown list came from the all-trains request, so load-more continues it. */
    private boolean allTrainMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_self_support);
        findViewById(R.id.back_bn).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.owner_self_support_title);
        stallsOwnerId = getIntent().getLongExtra("stallsOwnerId", -1);
        timeStart = (TextView) findViewById(R.id.time_start);
        timeEnd = (TextView) findViewById(R.id.time_end);
        timeStart.setOnClickListener(this);
        timeEnd.setOnClickListener(this);
        // Both default dates come from the settle time of the first stall of the boss user, so the
        // user is expected to have at least one stall.
        timeStart.setText(TimeUtil.getMonthFirstDate(
                ((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
        timeEnd.setText(TimeUtil.getSelectDate(
                ((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
        findViewById(R.id.all_train_bn).setOnClickListener(this);
        trainList = (CustomListView) findViewById(R.id.list);
        trainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(OwnerSelfSupportActivity.this, FinishTrainInfoActivity.class);
                // List positions include the CustomListView header rows, so the header count is
                // subtracted to get the adapter index.
                intent.putExtra("trainId", trainAdapter.getItem(position - trainList.getHeaderViewsCount()).getId());
                startActivity(intent);
            }
        });
        trainList.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initTrainData();
            }
        });
        trainList.setonLoadListener(new CustomListView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadTrainData();
            }
        });
        shouldMoneyText = (TextView) findViewById(R.id.should_money);
        // The owed-amount request and the first page request run independently, and each updates
        // its own view when its reply arrives.
        initMoneyBase();
        initTrainData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.time_start:
                // The picker opens on today's date, not on the date already shown in the field.
                final Calendar c4 = Calendar.getInstance();
                DatePickerDialog datePickerDialog4 = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker dp, int year,
                                                  int month, int dayOfMonth) {
                                // The picker's month is zero-based, so 1 is added, and the parts
                                // are not zero-padded: year, month index 2 and day 5 give
                                // year-3-5.
                                String strDate = year + "-" + (month + 1) +
                                        "-" + dayOfMonth;
                                timeStart.setText(strDate);
                                // Choosing a date reloads from offset 0 and leaves all-trains
                                // mode, because initTrainData clears allTrainMode.
                                initTrainData();
                            }
                        }, c4.get(Calendar.YEAR),
                        c4.get(Calendar.MONTH),
                        c4.get(Calendar.DAY_OF_MONTH));
                datePickerDialog4.show();
                break;
            case R.id.time_end:
                final Calendar c5 = Calendar.getInstance();
                DatePickerDialog datePickerDialog5 = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker dp, int year,
                                                  int month, int dayOfMonth) {
                                String strDate = year + "-" + (month + 1) +
                                        "-" + dayOfMonth;
                                timeEnd.setText(strDate);
                                initTrainData();
                            }
                        }, c5.get(Calendar.YEAR),
                        c5.get(Calendar.MONTH),
                        c5.get(Calendar.DAY_OF_MONTH));
                datePickerDialog5.show();
                break;
            case R.id.all_train_bn:
                initAllTrainData();
                break;
        }
    }
    /**
     * Requests the owner's train-money total; taskFailed has no case for this tag, so a network
     * failure leaves the text unchanged.
     */
    private void initMoneyBase() {
        Map<String, String> params = new HashMap<>();
        params.put("stallsOwnerId", stallsOwnerId + "");
        HttpTask infoTask = new HttpTask(this, INIT_MONEY_BASE);
        infoTask.setTaskHandler(this);
        infoTask.setClientToken(UserUtil.getToken(this));
        infoTask.setClientRole("simple");
        infoTask.execute(UrlUtil.OWNER_TRAIN_MONEY_BASE_URL, params);
    }
    private void loadTrainData() {
        Map<String, String> params = new HashMap<>();
        params.put("stallsOwnerId", stallsOwnerId + "");
        // Example: a first page of 20 sets trianIndex to 20, so this request asks for the next 20
        // starting at offset 20 under the key that matches the current mode.
        if (allTrainMode) {
            params.put("paymentIndex", trianIndex + "");
        } else {
            params.put("trianIndex", trianIndex + "");
            params.put("startTime", timeStart.getText().toString());
            params.put("endTime", timeEnd.getText().toString());
        }
        params.put("num", num + "");
        HttpTask infoTask = new HttpTask(this, LOAD_TRAIN);
        infoTask.setTaskHandler(this);
        infoTask.setClientToken(UserUtil.getToken(this));
        infoTask.setClientRole("simple");
        infoTask.execute(allTrainMode ? UrlUtil.OWNER_TRAIN_LIST_URL : UrlUtil.OWNER_TRAIN_LIST_BY_TIME_URL, params);
    }
    /**
     * Ignores the date fields and uses a different URL and offset key ("paymentIndex"). Its result
     * still goes through initTrainSuccess and resets trianIndex. A later load-more then continues
     * the all-trains list.
     */
    private void initAllTrainData() {
        allTrainMode = true;
        Map<String, String> params = new HashMap<>();
        params.put("stallsOwnerId", stallsOwnerId + "");
        params.put("paymentIndex", "0");
        params.put("num", num + "");
        HttpTask infoTask = new HttpTask(this, INIT_TRAIN);
        infoTask.setTaskHandler(this);
        infoTask.setClientToken(UserUtil.getToken(this));
        infoTask.setClientRole("simple");
        infoTask.execute(UrlUtil.OWNER_TRAIN_LIST_URL, params);
    }
    /**
     * Always starts at offset 0 with the dates currently shown in the two text fields; the reply
     * replaces the whole list in initTrainSuccess.
     */
    private void initTrainData() {
        allTrainMode = false;
        Map<String, String> params = new HashMap<>();
        params.put("stallsOwnerId", stallsOwnerId + "");
        params.put("trianIndex", "0");
        params.put("startTime", timeStart.getText().toString());
        params.put("endTime", timeEnd.getText().toString());
        params.put("num", num + "");
        HttpTask infoTask = new HttpTask(this, INIT_TRAIN);
        infoTask.setTaskHandler(this);
        infoTask.setClientToken(UserUtil.getToken(this));
        infoTask.setClientRole("simple");
        infoTask.execute(UrlUtil.OWNER_TRAIN_LIST_BY_TIME_URL, params);
    }
    /**
     * Nothing happens on start. On failure the refresh or load indicator is completed.
     */
    @Override
    public void taskStart(int taskType) {

    }

    @Override
    public void taskSuccessful(String result, int taskType) {
        switch (taskType) {
            case INIT_MONEY_BASE:
                initMoneyBaseSuccess(result);
                break;
            case INIT_TRAIN:
                initTrainSuccess(result);
                break;
            case LOAD_TRAIN:
                loadTrainSuccess(result);
                break;
            default:
                break;
        }
    }
    @Override
    public void taskFailed(int taskType) {
        switch (taskType) {
            case INIT_TRAIN:
                trainList.onRefreshComplete();
                showToast(R.string.net_err);
                break;
            case LOAD_TRAIN:
                trainList.onLoadComplete();
                showToast(R.string.net_err);
                break;
            default:
                break;
        }
    }

    /**
     * Code 200 puts trainMoney into the format string after subZeroAndDot, and 201 sends the user
     * back to login; any other code changes nothing.
     */
    private void initMoneyBaseSuccess(String result) {
        JsonParser parser = new JsonParser();
        JsonObject rootObj = parser.parse(result).getAsJsonObject();
        int code = rootObj.get("code").getAsInt();
        if (code == 200) {
            double trainMoney = rootObj.get("data").getAsJsonObject().get("trainMoney").getAsDouble();
            shouldMoneyText.setText(String.format(getText(R.string.owner_self_support_info_should_money).toString(),
                    ArithUtil.subZeroAndDot(trainMoney + "")));
        } else if (code == 201) {
            restartLogin();
        }
    }
    private void initTrainSuccess(String result) {
        // The refresh indicator is closed before parsing, so it stops whatever code the server
        // returns.
        trainList.onRefreshComplete();
        JsonParser parser = new JsonParser();
        JsonObject rootObj = parser.parse(result).getAsJsonObject();
        int code = rootObj.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            JsonArray array = rootObj.get("data").getAsJsonArray();
            java.lang.reflect.Type type = new TypeToken<List<Train>>() {
            }.getType();
            ownerTrains = gson.fromJson(array, type);
            // A new adapter replaces the old one, so earlier pages and any all-trains results are
            // discarded.
            trainAdapter = new OwnerTrainListAdapter(this, ownerTrains);
            trainList.setAdapter(trainAdapter);
            trianIndex = ownerTrains.size();
            // With num at 20, a reply of 20 keeps load-more enabled, while a reply of 12 disables
            // it.
            if (ownerTrains.size() < num) {
                trainList.noHaveMore();
            } else {
                trainList.haveMore();
            }
        } else if (code == 201) {
            restartLogin();
        }
    }
    /**
     * Appends to the adapter built by initTrainSuccess, so a first page must have loaded before
     * any load-more.
     */
    private void loadTrainSuccess(String result) {
        trainList.onLoadComplete();
        JsonParser parser = new JsonParser();
        JsonObject rootObj = parser.parse(result).getAsJsonObject();
        int code = rootObj.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            JsonArray array = rootObj.get("data").getAsJsonArray();
            java.lang.reflect.Type type = new TypeToken<List<Train>>() {
            }.getType();
            List<Train> loadTrainDatas = gson.fromJson(array, type);
            trainAdapter.addItems(loadTrainDatas);
            // Example: an offset of 20 plus a reply of 7 gives 27, and because 7 is less than 20
            // the list is then marked complete.
            trianIndex = trianIndex + loadTrainDatas.size();
            if (loadTrainDatas.size() < num) {
                trainList.noHaveMore();
            } else {
                trainList.haveMore();
            }
        } else if (code == 201) {
            restartLogin();
        }
    }
}
