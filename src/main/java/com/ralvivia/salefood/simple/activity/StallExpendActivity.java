/*
 * Manages the list of other-payment types. init fetches the types and shows them in a
 * CustomListView. The title bar's right button opens an input dialog whose confirmed name is
 * posted as a new type, and a successful post calls init again so the list is rebuilt from the
 * server. Both requests report to this activity as their HttpTaskHandler, and the LOADING and
 * SUBMIT tags tell the shared callbacks which request finished.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.StallExpendAdapter;
import com.ralvivia.salefood.simple.model.OtherPaymentType;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomInputDialog;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StallExpendActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler{
    /**
     * Request tags handed to HttpTask and received back as the type argument of taskStart,
     * taskSuccessful and taskFailed; they only need to differ from each other.
     */
    private static final int LOADING = 0;
    private static final int SUBMIT = 1;

    private View backBn;
    private View addBn;
    private CustomListView stallExpent;
    /**
     * Types from the last successful load, replaced on each reload together with a new adapter.
     */
    private List<OtherPaymentType> otherPaymentTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stall_expend_item);
        backBn = findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        addBn = findViewById(R.id.right_bn);
        addBn.setOnClickListener(this);
        titleText.setText(R.string.stall_expend_item_title);
        stallExpent = (CustomListView) findViewById(R.id.stall_expend_itme_list);
        stallExpent.setMoreViewVisible(View.GONE);

        init();
    }

    /**
     * Called on create and again after each successful add. Each call builds a fresh HttpTask, and
     * the list is only replaced when the response arrives.
     */
    public void init() {
        HttpTask httpTask = new HttpTask(this, LOADING);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.OTHER_PAYMENT_TYPE_URL);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.right_bn:
                CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
                builder.setTitle(R.string.stall_expend_item_title);
                builder.setPromptText(R.string.stall_expend_prompt);
                builder.setContentText("");
                builder.setPositiveButton(R.string.confirm);
                builder.setNegativeButton(R.string.cancel);
                builder.setButtonClickListener(new CustomInputDialog.OnListener() {
                    @Override
                    public void confirm(CustomInputDialog dialog, String content) {
                        // Only an exactly empty name is refused, with a toast and the dialog left
                        // open. Any other text, including spaces, is sent as the "name" parameter,
                        // and the dialog is dismissed right after the request starts.
                        if (!content.equals("")) {
                            Map<String, String> params = new HashMap<>();
                            params.put("name", content);
                            HttpTask httpTask = new HttpTask(StallExpendActivity.this, SUBMIT);
                            httpTask.setTaskHandler(StallExpendActivity.this);
                            httpTask.setClientToken(UserUtil.getToken(StallExpendActivity.this));
                            httpTask.setClientRole("simple");
                            httpTask.execute(UrlUtil.OTHER_PAYMENT_TYPE_ADD_URL, params);
                            dialog.dismiss();
                        } else {
                            showToast(R.string.other_payment_promt);
                        }
                    }

                    @Override
                    public void cancel(CustomInputDialog dialog) {
                        dialog.dismiss();
                    }
                });
                CustomInputDialog dialog = builder.create();
                dialog.show();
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
        }
    }

    @Override
    public void taskSuccessful(String result, int type) {
        switch (type) {
            case LOADING:
                loadingSuccessful(result);
                break;
            case SUBMIT:
                submitSuccessful(result);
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
        }
    }

    /**
     * On code 200 the "data" array is mapped to OtherPaymentType objects through a Gson TypeToken
     * and shown through a new StallExpendAdapter. Code 201 restarts login, and any other code
     * leaves the current list as it was.
     */
    private void loadingSuccessful(String result) {
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject jb = parser.parse(result).getAsJsonObject();
        int code = jb.get("code").getAsInt();
        if (code == 200) {
            JsonArray ja = jb.get("data").getAsJsonArray();
            Gson gson = new Gson();
            otherPaymentTypes = gson.fromJson(ja, new TypeToken<List<OtherPaymentType>>(){}.getType());
            StallExpendAdapter stallExpendAdapter = new StallExpendAdapter(this, otherPaymentTypes);
            stallExpent.setAdapter(stallExpendAdapter);

        } else if (code == 201) {
            restartLogin();
        }
    }

    /**
     * An accepted type is not inserted locally; init reloads the whole list so it matches the
     * server. Code 201 restarts login, and other codes are ignored once the dialog has closed.
     */
    private void submitSuccessful(String result) {
        hideLoadingDialog();
        JsonParser parser = new JsonParser();
        JsonObject jb = parser.parse(result).getAsJsonObject();
        int code = jb.get("code").getAsInt();
        if (code == 200) {
            init();
        } else if (code == 201) {
            restartLogin();
        }
    }
}
