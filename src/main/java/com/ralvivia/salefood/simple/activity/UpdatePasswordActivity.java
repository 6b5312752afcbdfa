/*
 * Changes the signed-in user's password. It checks the three entered fields locally, posts the old
 * and new password with the user's token, and reacts to the server's status code. Its one request
 * drives the loading dialog through the start, success and failure callbacks.
 */
package com.ralvivia.salefood.simple.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener,
        HttpTask.HttpTaskHandler {
    /**
     * 返回按钮
     */
    private View backBn;

    /**
     * Confirmation field; it is only compared locally and never sent.
     */
    private EditText cofingpassword;
    private EditText password;
    private EditText oldpassword;

    private Button submitBn;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepassword);
        // 返回按钮
        backBn = findViewById(R.id.back_bn);
        backBn.setOnClickListener(this);

        ((TextView) findViewById(R.id.title_text)).setText(R.string.update_password_title);
        oldpassword = (EditText) findViewById(R.id.old_password);
        password = (EditText) findViewById(R.id.password);
        cofingpassword = (EditText) findViewById(R.id.cofingpassword);

        submitBn = (Button) findViewById(R.id.submit_bn);
        submitBn.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bn:
                finish();
                break;
            case R.id.submit_bn:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * 修改密码提交
     */
    private void submit() {
        String newPassword = password.getText().toString();
        String confirmPassword = cofingpassword.getText().toString();
        String oldPassword = oldpassword.getText().toString();

        // The checks run in order and stop at the first failure: old password present, new
        // password present, new password at least six characters, then confirmation identical.
        // Example: "abc12" fails the length check before the confirmation is compared.
        if (oldPassword == null || oldPassword.equals("")) {
            showToast(R.string.old_password_hint);
            return;
        }

        if (newPassword == null || newPassword.equals("")) {
            showToast(R.string.new_password_null);
            return;
        }

        if (newPassword.length() < 6) {
            showToast(R.string.new_password_err);
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            showToast(R.string.password_not);
            return;
        }

        // Only the old and new password are sent; the token set below identifies the user.
        Map<String, String> values = new HashMap<String, String>();
        values.put("oldPassword", oldPassword);
        values.put("newPassword", newPassword);
        // Built without a task code, so none of the callbacks below switch on taskCode.
        HttpTask httpTask = new HttpTask(this);
        httpTask.setTaskHandler(this);
        httpTask.setClientToken(UserUtil.getToken(this));
        httpTask.setClientRole("simple");
        httpTask.execute(UrlUtil.UPDATE_PASSWORD_URL, values);
    }

    public void taskStart(int taskCode) {
        showLoadingDialog(R.string.submit_loading);
    }

    public void taskSuccessful(String result, int taskCode) {
        hideLoadingDialog();
        // Expects a JSON object with an integer code. Any code other than 200, 201 or 202 only
        // closes the dialog, leaving the form as typed.
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int statusCode = jsonObject.get("code").getAsInt();
        if (statusCode == 200) { // 密码修改成功
            showOkToast(R.string.submit_success);
            finish();
        } else if (statusCode == 201) { // 鉴权失败
            restartLogin();
        } else if (statusCode == 202) { // 原密码错误
            showToast(R.string.old_password_err);
        }
    }

    public void taskFailed(int taskCode) {
        hideLoadingDialog();
        showToast(R.string.net_err);
    }

}
