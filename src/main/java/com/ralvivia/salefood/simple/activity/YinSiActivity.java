/*
 * Shows the privacy agreement screen: onCreate sets the layout, sets the title text and makes the
 * back button close the activity. It also implements the HttpTask callbacks, but nothing in this
 * class starts a task.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.utils.HttpTask;

public class YinSiActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yin_si);
        findViewById(R.id.back_bn).setOnClickListener(this);
        TextView title = (TextView)findViewById(R.id.title_text);
        title.setText("隐私协议");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_bn:
                finish();
                break;
        }
    }

    @Override
    public void taskStart(int taskId) {
        // Shows the loading dialog for any task id; taskFailed hides it and shows a network error
        // toast.
        showLoadingDialog(R.string.loading);
    }

    @Override
    public void taskSuccessful(String data, int taskId) {

    }

    @Override
    public void taskFailed(int taskId) {
        hideLoadingDialog();
        showToast(R.string.net_err);
    }
}
