/*
 * Lists the receivable types fetched from the server and lets the user add one. init starts an
 * HttpTask tagged LOADING; its reply is parsed into a list of OtherReceivablesType and shown
 * through a CollectionItemAdapter. The title-bar button opens an input dialog, and a non-empty
 * name is posted with a task tagged SUBMIT. When the server accepts it, submitSuccessful calls
 * init again, so the whole list is fetched and rebuilt. Server code 201 in either reply sends the
 * user to restartLogin.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.CollectionItemAdapter;
import com.ralvivia.salefood.simple.model.OtherReceivablesType;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomInputDialog;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收款项目
 */
public class CollectionItemActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
    /**
     * Request-type tags given to each HttpTask and handed back to the callbacks to choose the
     * handler.
     */
    private static final int LOADING = 0;
    private static final int SUBMIT = 1;

    private View backBn;

    private View addCollectionBn;

    private CustomListView stallsCollectionList;//收款项列表

    /**
     * Null until the first successful load, then replaced as a whole by each reload.
     */
    private List<OtherReceivablesType> otherReceivablesTypes;//收款项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_item);

        // The view is cast to LinearLayout, so a back_bn of another type in the layout throws
        // ClassCastException here.
        backBn = (LinearLayout) findViewById(R.id.back_bn);//返回
        backBn.setOnClickListener(this);

        addCollectionBn = findViewById(R.id.right_bn);//添加收款项
        addCollectionBn.setOnClickListener(this);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.collection_itme_item);

        stallsCollectionList = (CustomListView) findViewById(R.id.stalls_collection_list);
        stallsCollectionList.setMoreViewVisible(View.GONE);

        init();
    }

    /**
     * Public and also called from submitSuccessful, so every accepted addition triggers a full
     * refetch.
     */
    public void init() {
        HttpTask task = new HttpTask(this, LOADING);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.OTHER_RECEIVABLES_TYPE_URL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;

            case R.id.right_bn://添加收款项
                CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
                builder.setTitle(R.string.collection_itme_item);
                builder.setPromptText(R.string.collection_item_prompt);
                builder.setContentText("");
                builder.setPositiveButton(R.string.confirm);
                builder.setNegativeButton(R.string.cancel);
                builder.setButtonClickListener(new CustomInputDialog.OnListener() {
                    @Override
                    public void confirm(CustomInputDialog dialog, String inputStr) {
                        // Only the exact empty string is rejected; a name of spaces alone passes
                        // and is sent.
                        if (!inputStr.equals("")) {
                            Map<String, String> params = new HashMap<>();
                            params.put("name", inputStr);

                            HttpTask task = new HttpTask(CollectionItemActivity.this, SUBMIT);
                            task.setTaskHandler(CollectionItemActivity.this);
                            task.setClientToken(UserUtil.getToken(CollectionItemActivity.this));
                            task.setClientRole("simple");
                            task.execute(UrlUtil.OTHER_RECEIVABLES_TYPE_ADD_URL, params);

                            // The dialog closes only after a request starts. Empty input keeps it
                            // open and shows a toast instead.
                            dialog.dismiss();
                        } else {
                            CollectionItemActivity.this.showToast(R.string.other_receivables_promt);
                        }
                    }

                    @Override
                    public void cancel(CustomInputDialog dialog) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
                break;
            default:
                break;
        }
    }

    @Override
    public void taskStart(int type) {
        switch (type) {
            case LOADING:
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
    public void taskSuccessful(String data, int type) {
        // Unlike the failure path, the helpers hide the loading dialog themselves.
        switch (type) {
            case LOADING:
                loadingSuccessful(data);
                break;
            case SUBMIT:
                submitSuccessful(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void taskFailed(int type) {
        switch (type) {
            case LOADING:
                hideLoadingDialog();
                showToast(R.string.net_err);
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
     * On code 200 the "data" array is mapped by Gson through a TypeToken. For example, a
     * two-element array gives a two-item list and a new adapter. A missing or non-array "data"
     * makes this throw instead of showing an error.
     */
    private void loadingSuccessful(String data) {
        hideLoadingDialog();

        JsonObject obj = new JsonParser().parse(data).getAsJsonObject();
        int code = obj.get("code").getAsInt();
        if (code == 200) {
            JsonArray typeArray = obj.get("data").getAsJsonArray();
            otherReceivablesTypes = new Gson().fromJson(typeArray, new TypeToken<List<OtherReceivablesType>>() {
            }.getType());

            CollectionItemAdapter adapter = new CollectionItemAdapter(this, otherReceivablesTypes);
            stallsCollectionList.setAdapter(adapter);
        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * On code 200, init starts a new LOADING task, whose taskStart shows the loading dialog again.
     */
    private void submitSuccessful(String data) {
        hideLoadingDialog();

        JsonObject obj = new JsonParser().parse(data).getAsJsonObject();
        int code = obj.get("code").getAsInt();
        if (code == 200) {
            init();
        } else if (code == 201) {
            restartLogin();
        }
    }
}
