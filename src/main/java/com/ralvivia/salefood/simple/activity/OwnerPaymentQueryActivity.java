/*
 * Lists stall owners' goods-money payments page by page, filtered by owner and by a start and end
 * date, and lets a row be deleted. Filters exist in two layers. The owner field and the two date
 * labels hold pending edits. init copies them into stallsOwner, startTimeValue and endTimeValue,
 * which every page request reads. init fetches the first page, the list's load callback fetches
 * later pages from index, and each page success handler writes the committed filters back into the
 * widgets. Every network call answers through the HttpTask callbacks, routed by task id.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.ChoiceOwnerAdapter;
import com.ralvivia.salefood.simple.adapter.OwnerPaymentQueryAdapter;
import com.ralvivia.salefood.simple.model.OwnerPayment;
import com.ralvivia.salefood.simple.model.StallsOwner;
import com.ralvivia.salefood.simple.model.StallsUser;
import com.ralvivia.salefood.simple.utils.BroadcastUtil;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.TimeUtil;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomDialog;
import com.ralvivia.salefood.simple.view.CustomListDialog;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 摊主上缴货款查询页面
 *
 */
public class OwnerPaymentQueryActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
    /**
     * Task ids that route replies in taskStart, taskSuccessful and taskFailed.
     */
    private static final int LOADING_STALLS_OWNER = 0;//加载摊主信息
    private static final int INIT = 1;//初始化
    private static final int LOAD = 2;//加载更多
    private static final int REMOVE_OWNER_PAYMENT = 3;// 删除上缴金额


    /**
     * Owner filter committed by init and read by both first-page and load-more requests; null
     * means no owner filter, sent as id -1.
     */
    private StallsOwner stallsOwner;//摊主

    /**
     * Committed date filters copied from the labels in init. Load-more reuses them, so later pages
     * match the first even if the labels were edited since.
     */
    private String startTimeValue = "";// 开始时间
    private String endTimeValue = "";// 结束时间
    /**
     * Offset of the next page. It is set to the first page's size, then grown by each later page:
     * with num 20, pages of 20 and then 7 rows leave it at 20 and then 27.
     */
    private int index;// 加载摊主上缴货款信息索引
    /**
     * Page size sent as num; a page shorter than this marks the list as having no more rows.
     */
    private int num = 20;// 每次加载条数

    //控件
    private View ownerLayout;//选择摊主
    private TextView ownerEdit;//摊主编辑文本
    private CustomListView ownerPaymentList;//摊主上缴货款列表
    private TextView timeStart;// 开始时间
    private TextView timeEnd;// 结束时间
    private TextView clearBn;// 清空按钮
    private TextView searchBn;// 查询按钮

    /**
     * Pending owner pick from the dialog. It is shown in the owner field but not queried until
     * init copies it.
     */
    private StallsOwner changeStallsOwner;//选择摊主

    /**
     * Owner list fetched on the first tap of the owner row, then reused for every later dialog and
     * search.
     */
    private List<StallsOwner> stallsOwners;//摊主
    private List<OwnerPayment> ownerPayments;//摊主上缴货款

    private OwnerPaymentQueryAdapter ownerPaymentAdapter;//摊主上缴货款适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_payment_query);
        View backBn = findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.owner_payment_query_title);

        ownerLayout = findViewById(R.id.owner_layout);
        ownerLayout.setOnClickListener(this);
        ownerEdit = (TextView) findViewById(R.id.owner_edit);
        ownerEdit.setText(R.string.all_owner);

        timeStart = (TextView) findViewById(R.id.time_start);
        timeEnd = (TextView) findViewById(R.id.time_end);
        timeStart.setOnClickListener(this);
        timeEnd.setOnClickListener(this);

        clearBn = (TextView) findViewById(R.id.clear_bn);
        clearBn.setOnClickListener(this);

        searchBn = (TextView) findViewById(R.id.search_bn);
        searchBn.setOnClickListener(this);

        // After this, both date labels get the same default, derived by TimeUtil from the settle
        // time of the boss user's first stall, which is cast to StallsUser.
        ownerPaymentList = (CustomListView) findViewById(R.id.owner_payment_list);
        // 初始化开始时间
        initStartData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
        // 初始化结束时间
        initEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));

        // Pull-to-refresh runs init, so it also commits any pending owner or date edits.
        ownerPaymentList.setonRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // 初始化
                init();
            }
        });
        ownerPaymentList.setonLoadListener(new CustomListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // 加载更多
                Map<String, String> params = new HashMap<String, String>();
                // Reads the committed filters rather than the widgets, so an added page continues
                // the query that init last sent.
                if (stallsOwner != null) {
                    params.put("stallsOwnerId", stallsOwner.getId() + "");
                } else {
                    params.put("stallsOwnerId", "-1");
                }
                params.put("index", index + "");
                params.put("num", num + "");
                params.put("startTime", startTimeValue);
                params.put("endTime", endTimeValue);

                HttpTask _HttpTask = new HttpTask(OwnerPaymentQueryActivity.this, LOAD);
                _HttpTask.setTaskHandler(OwnerPaymentQueryActivity.this);
                _HttpTask.setClientToken(UserUtil.getToken(OwnerPaymentQueryActivity.this));
                _HttpTask.setClientRole("simple");
                _HttpTask.execute(UrlUtil.OWNER_PAYMENT_URL, params);
            }
        });

        // The first page is requested as soon as the widgets and default dates are in place.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Commits the pending owner and the current date labels; the page and load-more requests
        // read these fields.
        stallsOwner = changeStallsOwner;
        startTimeValue = timeStart.getText().toString();
        endTimeValue = timeEnd.getText().toString();

        Map<String, String> params = new HashMap<String, String>();
        if (stallsOwner != null) {
            params.put("stallsOwnerId", stallsOwner.getId() + "");
        } else {
            params.put("stallsOwnerId", "-1");
        }
        // A fresh query starts at offset 0; index itself is reset only when the reply arrives.
        params.put("index", 0 + "");
        params.put("num", num + "");
        params.put("startTime", startTimeValue);
        params.put("endTime", endTimeValue);

        HttpTask _HttpTask = new HttpTask(this, INIT);
        _HttpTask.setTaskHandler(this);
        _HttpTask.setClientToken(UserUtil.getToken(this));
        _HttpTask.setClientRole("simple");
        _HttpTask.execute(UrlUtil.OWNER_PAYMENT_URL, params);
    }

    /**
     * 初始化开始时间
     */
    protected void initStartData(String date) {
        timeStart.setText(date);
    }

    /**
     * 初始化结束时间
     */
    private void initEndData(String date) {
        timeEnd.setText(date);
    }

    /**
     * 加载摊主
     */
    private void loadStallsOwner() {
        HttpTask _HttpTask = new HttpTask(OwnerPaymentQueryActivity.this,
                LOADING_STALLS_OWNER);
        _HttpTask.setTaskHandler(OwnerPaymentQueryActivity.this);
        _HttpTask.setClientToken(UserUtil.getToken(OwnerPaymentQueryActivity.this));
        _HttpTask.setClientRole("simple");
        _HttpTask.execute(UrlUtil.FIND_STALLS_OWNER_URL);
    }

    /**
     * 选择摊主
     */
    private void choiceStallsOwner() {
        // The dialog opens on the full cached owner list; setRightHide is applied and onRightClick
        // below does nothing.
        CustomListDialog dialog = new CustomListDialog(this);
        dialog.setRightHide();
        dialog.searchHint(R.string.search_stalls_owner);
        dialog.setAdapter(new ChoiceOwnerAdapter(this, stallsOwners));

        dialog.setDialogListener(new CustomListDialog.DialogListener() {

            @Override
            public void searchChange(CustomListDialog dialog, String search) {
                // Each search builds a new adapter over a filtered copy, always matched against
                // the full cache, so deleting characters brings owners back. String.contains is
                // case-sensitive, and an empty search matches every owner.
                List<StallsOwner> tempOwners = new ArrayList<>();
                for (int i = 0; i < stallsOwners.size(); i++) {
                    if (stallsOwners.get(i).getNickName().contains(search)) {
                        tempOwners.add(stallsOwners.get(i));
                    }
                }
                dialog.setAdapter(new ChoiceOwnerAdapter(
                        OwnerPaymentQueryActivity.this, tempOwners));
            }

            @Override
            public void onRightClick(CustomListDialog dialog) {
            }

            @Override
            public void onItemClick(CustomListDialog dialog, Object object) {
                // Only records the pending pick and its label; the query changes when search,
                // refresh, clear or a delete runs init.
                changeStallsOwner = (StallsOwner) object;
                ownerEdit.setText(changeStallsOwner.getNickName());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_bn:
                finish();
                break;
            // The first tap loads owners, and the dialog then opens from initStallsOwnerSuccess;
            // later taps open it straight from the cache.
            case R.id.owner_layout:// 选择摊主
                // 选择摊主
                if (stallsOwners == null) {
                    loadStallsOwner();
                } else {
                    choiceStallsOwner();
                }
                break;
            case R.id.clear_bn:// 清空
                // Clear resets the owner to all owners and both dates to the settle-time default,
                // then queries at once.
                ownerEdit.setText(R.string.all_owner);
                changeStallsOwner = null;
                // 初始化开始时间
                initStartData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
                // 初始化结束时间
                initEndData(TimeUtil.getSelectDate(((StallsUser) UserUtil.getBossUser(this).getStalls().get(0)).getSettleTime()));
                init();
                break;
            case R.id.search_bn:// 查询
                init();
                break;
            // The picker opens on today's date rather than the label's value. A chosen date only
            // updates the label and takes effect at the next init.
            case R.id.time_start: {// 设置开始时间
                // 设置缺省时间
                Calendar c = Calendar.getInstance();

                // 初始化日期对话框，DatePickerDialog不会记录上次选择的状态
                DatePickerDialog d = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based, hence the +1. Parts are not
                                // zero-padded, so month index 2 with day 5 becomes year-3-5.
                                initStartData(year + "-" + (monthOfYear + 1)
                                        + "-"
                                        + dayOfMonth);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
            break;
            case R.id.time_end: {// 设置结束时间
                // 设置缺省时间
                Calendar c = Calendar.getInstance();

                // 初始化日期对话框，DatePickerDialog不会记录上次选择的状态
                DatePickerDialog d = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view,
                                                  int year, int monthOfYear, int dayOfMonth) {
                                initEndData(year + "-" + (monthOfYear + 1)
                                        + "-"
                                        + dayOfMonth);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
            break;
        }
    }

    @Override
    public void taskStart(int taskId) {
        // INIT and LOAD show no dialog because the list's refresh and load indicators show
        // progress; their failures close those through onRefreshComplete and onLoadComplete.
        switch (taskId) {
        case LOADING_STALLS_OWNER:
            showLoadingDialog(R.string.loading);
            break;
        case REMOVE_OWNER_PAYMENT:
            showLoadingDialog(R.string.submit_loading);
            break;
        default:
            break;
        }
    }

    @Override
    public void taskSuccessful(String json, int taskId) {
        switch (taskId) {
        case LOADING_STALLS_OWNER:
            initStallsOwnerSuccess(json);
            break;
        case INIT:
            initOwnerPaymentSuccess(json);
            break;
        case LOAD:
            loadOwnerPaymentSuccess(json);
            break;
        case REMOVE_OWNER_PAYMENT:
            removeSuccess(json);
            break;
        default:
            break;
        }
    }

    @Override
    public void taskFailed(int taskId) {
        switch (taskId) {
        case LOADING_STALLS_OWNER:
            hideLoadingDialog();
            showToast(R.string.net_err);
            break;
        case INIT:
            ownerPaymentList.onRefreshComplete();
            showToast(R.string.net_err);
            break;
        case LOAD:
            ownerPaymentList.onLoadComplete();
            showToast(R.string.net_err);
            break;
        case REMOVE_OWNER_PAYMENT:
            hideLoadingDialog();
            showToast(R.string.net_err);
            break;
        default:
            break;
        }
    }

    /**
     * 加载摊主成功
     */
    private void initStallsOwnerSuccess(String json) {
        hideLoadingDialog();

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
        int statusCode = jsonObject.get("code").getAsInt();
        if (statusCode == 200) {// 加载成功
            JsonArray stallsOwnerArray = jsonObject.get("data").getAsJsonArray();
            Type type = new TypeToken<List<StallsOwner>>() {
            }.getType();
            // Fills the cache and opens the picker straight away, completing the tap that started
            // the load.
            stallsOwners = new Gson().fromJson(stallsOwnerArray, type);
            choiceStallsOwner();
        } else if (statusCode == 201) {// 过期
            restartLogin();
        }
    }

    /**
     * 加载上缴货款信息成功
     */
    private void initOwnerPaymentSuccess(String json) {
        // The refresh indicator is closed before parsing, so it ends whatever code comes back.
        ownerPaymentList.onRefreshComplete();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
        int statusCode = jsonObject.get("code").getAsInt();
        if (statusCode == 200) {// 加载成功
            JsonArray paymentArray = jsonObject.get("data").getAsJsonArray();
            Type type = new TypeToken<List<OwnerPayment>>() {
            }.getType();
            ownerPayments = new Gson().fromJson(paymentArray, type);
            // Each first page builds a new adapter over the new list. Its remove callback asks for
            // confirmation in a dialog before sending the delete.
            ownerPaymentAdapter = new OwnerPaymentQueryAdapter(this, ownerPayments, new OwnerPaymentQueryAdapter.RemoveListener() {

                @Override
                public void onRemove(long id) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(OwnerPaymentQueryActivity.this);
                    builder.setTitle(R.string.prompt);
                    builder.setMessage(R.string.item_delete_prompt);
                    builder.setPositiveButton(R.string.confirm);
                    builder.setNegativeButton(R.string.cancel);

                    builder.setButtonClickListener(new CustomDialog.OnListener() {

                        @Override
                        public void confirm(CustomDialog dialog) {
                            // 删除摊主上缴货款信息
                            Map<String, String> params = new HashMap<String, String>();
                            // Only the row id is sent; the reply reaches removeSuccess through the
                            // REMOVE_OWNER_PAYMENT id.
                            params.put("id", id+"");

                            HttpTask _HttpTask = new HttpTask(OwnerPaymentQueryActivity.this, REMOVE_OWNER_PAYMENT);
                            _HttpTask.setTaskHandler(OwnerPaymentQueryActivity.this);
                            _HttpTask.setClientToken(UserUtil.getToken(OwnerPaymentQueryActivity.this));
                            _HttpTask.setClientRole("simple");
                            _HttpTask.execute(UrlUtil.OWNER_PAYMENT_REMOVE_URL, params);
                            // The confirmation dialog closes right after the request starts, not
                            // when it finishes.
                            dialog.dismiss();
                        }

                        @Override
                        public void cancel(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            });
            ownerPaymentList.setAdapter(ownerPaymentAdapter);
            // Resets the paging offset to the number of rows just received, replacing any earlier
            // offset.
            index = ownerPayments.size();
            // A first page of fewer than 20 rows, including an empty one, disables load-more.
            if (ownerPayments.size() < num) {
                ownerPaymentList.noHaveMore();
            } else {
                ownerPaymentList.haveMore();
            }
            // 存储当前摊主数据
            if (stallsOwner == null) {
                ownerEdit.setText(R.string.all_owner);
            } else {
                ownerEdit.setText(stallsOwner.getNickName());
            }

            // Writes the committed filters back into the widgets, discarding owner or date edits
            // made while the request was running.
            changeStallsOwner = stallsOwner;
            timeStart.setText(startTimeValue);
            timeEnd.setText(endTimeValue);
        } else if (statusCode == 201) {// 过期
            restartLogin();
        }
    }

    /**
     * 加载更多上缴货款信息成功
     */
    private void loadOwnerPaymentSuccess(String json) {
        ownerPaymentList.onLoadComplete();
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
        int statusCode = jsonObject.get("code").getAsInt();
        if (statusCode == 200) {// 加载成功
            JsonArray paymentArray = jsonObject.get("data").getAsJsonArray();
            Type type = new TypeToken<List<OwnerPayment>>() {
            }.getType();
            List<OwnerPayment> tempPayment = new Gson().fromJson(paymentArray, type);
            // Appends to the list the current adapter was built with, then tells the adapter to
            // redraw.
            ownerPayments.addAll(tempPayment);
            ownerPaymentAdapter.notifyDataSetChanged();
            // Advances the offset by the rows received, for example 20 plus 7 gives 27; a short
            // page then ends load-more.
            index += tempPayment.size();
            if (tempPayment.size() < num) {
                ownerPaymentList.noHaveMore();
            } else {
                ownerPaymentList.haveMore();
            }
            // 存储当前摊主数据
            if (stallsOwner == null) {
                ownerEdit.setText(R.string.all_owner);
            } else {
                ownerEdit.setText(stallsOwner.getNickName());
            }

            // As with the first page, the pending owner and the date labels are reset to the
            // committed query.
            changeStallsOwner = stallsOwner;
            timeStart.setText(startTimeValue);
            timeEnd.setText(endTimeValue);
        } else if (statusCode == 201) {// 过期
            restartLogin();
        }
    }

    /**
     * 删除上缴货款信息成功回调
     */
    private void removeSuccess(String json) {
        hideLoadingDialog();

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
        int statusCode = jsonObject.get("code").getAsInt();
        // On success, the update is broadcast and the first page is reloaded through init, which
        // also commits any pending filter edits.
        if (statusCode == 200) {// 删除成功
            Intent intent = new Intent();
            intent.setAction(BroadcastUtil.OWNER_PAYMENT_UPDATE);
            sendBroadcast(intent);

            init();
        } else if (statusCode == 201) {// 过期重新登陆
            restartLogin();
        }
    }

}
