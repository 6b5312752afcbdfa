/*
 * Shows the stall's vegetable categories and lets the user add a new one by name. init fetches the
 * full list on create and again after each successful add, and each load replaces the list view's
 * adapter. Both requests use this activity as their handler, and the LOADING and SUBMIT constants
 * route each callback. A 201 code in either response calls restartLogin.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.VegetablesClassesItemAdapter;
import com.ralvivia.salefood.simple.model.VegetablesType;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;
import com.ralvivia.salefood.simple.view.CustomInputDialog;
import com.ralvivia.salefood.simple.view.CustomListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VegetablesClassesActivity extends BaseActivity implements View.OnClickListener, HttpTask.HttpTaskHandler {
    private static final int LOADING = 0x0;
    private static final int SUBMIT = 0x1;

    private CustomListView vegetablesClassesList;
    /**
     * Holds the list from the latest successful load; each load replaces it as a whole.
     */
    private List<VegetablesType> vegetablesType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vegetables_classes_item);
        findViewById(R.id.back_bn).setOnClickListener(this);
        findViewById(R.id.right_bn).setOnClickListener(this);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.vegetables_classes_item);
        vegetablesClassesList = (CustomListView)findViewById(R.id.vegetables_classes_list);
        // The list's "more" view is hidden because each load sets the whole list from one
        // response.
        vegetablesClassesList.setMoreViewVisible(View.GONE);
        init();
    }

    /**
     * Called from onCreate and again from submitSuccessful. Each call starts a new request and
     * shows the loading dialog.
     */
    public void init() {
        HttpTask task = new HttpTask(this,LOADING);
        task.setTaskHandler(this);
        task.setClientToken(UserUtil.getToken(this));
        task.setClientRole("simple");
        task.execute(UrlUtil.VEGETABLES_CLASSES_URL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.right_bn:
                CustomInputDialog.Builder builder = new CustomInputDialog.Builder(this);
                builder.setTitle(R.string.vegetables_classes_item);
                builder.setPromptText(R.string.collection_item_prompt);
                builder.setContentText("");
                builder.setPositiveButton(R.string.confirm);
                builder.setNegativeButton(R.string.cancel);
                builder.setButtonClickListener(new CustomInputDialog.OnListener() {
                    @Override
                    public void confirm(CustomInputDialog dialog, String contentStr) {
                        // Only an exactly empty string is rejected, so a name of only spaces is
                        // still sent. On rejection the dialog stays open and a toast is shown; it
                        // is dismissed only after the request starts.
                        if (!contentStr.equals("")) {
                            // The new category goes to the server as a single form parameter,
                            // "name".
                            Map<String,String> params = new HashMap<String, String>();
                            params.put("name",contentStr);
                            HttpTask task = new HttpTask(VegetablesClassesActivity.this,SUBMIT);
                            task.setTaskHandler(VegetablesClassesActivity.this);
                            task.setClientToken(UserUtil.getToken(VegetablesClassesActivity.this));
                            task.setClientRole("simple");
                            task.execute(UrlUtil.ADD_VEGETABLES_CLASSES_URL,params);
                            dialog.dismiss();
                        } else {
                            showToast(R.string.name_promt);
                        }
                    }

                    @Override
                    public void cancel(CustomInputDialog dialog) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
        }
    }

    @Override
    public void taskStart(int taskType) {
        switch (taskType) {
            case LOADING:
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
            case LOADING:
                loadingSuccessful(jsonStr);
                break;
            case SUBMIT:
                submitSuccessful(jsonStr);
                break;
        }
    }

    @Override
    public void taskFailed(int taskType) {
        // A failure of either task hides the dialog and shows a network error; the list shown
        // stays unchanged.
        switch (taskType) {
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

    private void loadingSuccessful(String jsonStr) {
        hideLoadingDialog();
        // A code of 200 carries the categories in "data", and 201 forces a new login. Any other
        // code only hides the dialog and leaves the current adapter in place.
        JsonObject object = new JsonParser().parse(jsonStr).getAsJsonObject();
        int code = object.get("code").getAsInt();
        if (code == 200) {
            Gson gson = new Gson();
            vegetablesType = gson.fromJson(object.get("data").getAsJsonArray(),new TypeToken<List<VegetablesType>>(){}.getType());
            VegetablesClassesItemAdapter adapter = new VegetablesClassesItemAdapter(this,vegetablesType);
            vegetablesClassesList.setAdapter(adapter);
        } else if (code == 201) {
            restartLogin();
        }
    }

    private void submitSuccessful(String jsonStr) {
        hideLoadingDialog();
        JsonObject object = new JsonParser().parse(jsonStr).getAsJsonObject();
        int code = object.get("code").getAsInt();
        if (code == 200) {
            // After an add, the list is fetched again rather than extended locally, so it shows
            // the server's copy of the new entry.
            init();
        } else if (code == 201) {
            restartLogin();
        }
    }

}
