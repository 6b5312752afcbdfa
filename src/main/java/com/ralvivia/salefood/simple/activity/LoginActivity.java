/*
 * Signs the user in. The form takes a phone number, a password and a chosen line index and posts
 * them to the login URL. On success it stores the returned token and boss profile through UserUtil
 * before opening the home screen, and other screens read that token back with UserUtil.getToken
 * for their requests. The line picker writes lineTag and its label, and login sends whatever
 * lineTag holds at that moment. Other entries open help, password recovery or registration, or, on
 * a long press of the slogan, an external scan deep link.
 */
package com.ralvivia.salefood.simple.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.adapter.DialogListAdapter;
import com.ralvivia.salefood.simple.model.BossUser;
import com.ralvivia.salefood.simple.utils.HttpTask;
import com.ralvivia.salefood.simple.utils.UrlUtil;
import com.ralvivia.salefood.simple.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener,HttpTask.HttpTaskHandler {

    private EditText userName;
    private EditText password;
    private TextView findPassword;//找回密码
    private TextView register;//注册
    private TextView loginLine;//线路
    /**
     * This is the index of the picked line, sent as "line". It starts at 0 to match the first
     * label set in onCreate.
     */
    private int lineTag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView titleText= (TextView)findViewById(R.id.title_text);
        titleText.setText(R.string.login_text);

        Button loginBn= (Button)findViewById(R.id.login_bn);
        loginBn.setOnClickListener(this);

        ImageView helpImage=(ImageView)findViewById(R.id.help_layout);
        helpImage.setVisibility(View.VISIBLE);
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.setClass(LoginActivity.this,HelpListActivity.class);
                startActivity(intent);
            }
        });

        userName= (EditText)findViewById(R.id.username);
        password= (EditText)findViewById(R.id.password);
        findViewById(R.id.login_lines_layout).setOnClickListener(this);
        loginLine=(TextView)findViewById(R.id.login_line);
        loginLine.setText(R.string.line_one);
        lineTag=0;


        findPassword= (TextView)findViewById(R.id.find_password_text);
        findPassword.setOnClickListener(this);

        register= (TextView)findViewById(R.id.register_text);
        register.setOnClickListener(this);

        findViewById(R.id.slogan).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                toWeChatScan();
                // Returning false tells Android the long press was not consumed.
                return false;
            }
        });

    }

    /**
     * 跳转到微信扫一扫
     *
     */
    private void toWeChatScan() {
        // startActivity throws when no installed app handles the URI, and the catch turns that
        // case into a toast instead of a crash.
        try {
            Uri uri = Uri.parse("weixin://dl/scan");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            startActivity(intent);
        } catch (Exception e) {
            showToast("无法跳转到微信，请检查您是否安装了微信！");
        }
    }

    @Override
    public void onClick(View view) {

        // One Intent is created up front and given a target only in the branches that start an
        // activity.
        Intent intent=new Intent();
        switch (view.getId()){
            case R.id.login_bn:
                login();
                break;
            case R.id.find_password_text:
                intent.setClass(this,FindPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.register_text:
                intent.setClass(this,RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_lines_layout:
                openLoginLines();
                break;
        }
    }

    private void openLoginLines(){
        String[] lines=getResources().getStringArray(R.array.login_lines);
        DialogListAdapter listAdapter=new DialogListAdapter(this,lines);
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // Passing -1 means no row is checked when the dialog opens, even if a line was picked
        // before.
        builder.setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // lineTag takes any clicked index, but labels exist only for indices 0 to 5. A
                // higher index updates lineTag and leaves the label unchanged.
                lineTag=i;
                if(i==0){
                    loginLine.setText(R.string.line_one);
                }else if(i==1){
                    loginLine.setText(R.string.line_two);
                }else if(i==2){
                    loginLine.setText(R.string.line_three);
                }else if(i==3){
                    loginLine.setText(R.string.line_four);
                }else if(i==4){
                    loginLine.setText(R.string.line_five);
                }else if(i==5){
                    loginLine.setText(R.string.line_six);
                }
                // Dismissing on the first click makes the list a one-tap picker with no confirm
                // button.
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 登录
     */
    private void login(){
        String password=this.password.getText().toString();
        String phone=userName.getText().toString();
        // Both fields must be non-empty, and the phone is checked first, so with both blank only
        // the phone message shows. Input is not trimmed, so a single space passes.
        if(phone==null||phone.equals("")){
            showToast(R.string.phone_null);
            return ;
        }
        if(password==null||password.equals("")){
            showToast(R.string.password_null);
            return ;
        }

        // Unlike the other screens, no tag, token or role is set here. The callbacks ignore what
        // because login is this screen's only request.
        HttpTask httpTask=new HttpTask(this);
        httpTask.setTaskHandler(this);
        Map<String,String> datas=new HashMap<>();
        datas.put("phone",phone);
        datas.put("password",password);
        datas.put("line",""+lineTag);
        httpTask.execute(UrlUtil.LOGIN_URL,datas);
    }

    @Override
    public void taskStart(int what) {
        showLoadingDialog(R.string.login_loading);
    }

    @Override
    public void taskSuccessful(String result, int what) {
        hideLoadingDialog();
        JsonObject jsonRootBean=new JsonParser().parse(result).getAsJsonObject();
        // On 200 the user is signed in. 202 and 201 show different failure messages and keep the
        // form, and any other code only closes the dialog.
        int code=jsonRootBean.get("code").getAsInt();
        if(code==200){
            //登录成功
            showOkToast(R.string.login_success);
            // The data object must hold a "token" string and a "boss" object. Both are saved
            // before HomeActivity starts.
            JsonObject jsonObject=jsonRootBean.get("data").getAsJsonObject();
            String token=jsonObject.get("token").getAsString();
            Gson gson=new Gson();
            BossUser bossUser=gson.fromJson(jsonObject.get("boss").getAsJsonObject(),BossUser.class);
            UserUtil.setToken(this,token);
            UserUtil.setBossUser(this,bossUser);
            Intent intent=new Intent();
            intent.setClass(this,HomeActivity.class);
            startActivity(intent);
            // finish removes login from the back stack, so Back from the home screen does not
            // return here.
            this.finish();
        }else if(code==202){
            showToast(R.string.login_err);
        }else if(code==201){
            showToast(R.string.login_fail);
        }
    }

    @Override
    public void taskFailed(int what) {
        hideLoadingDialog();
        showToast(R.string.net_err);
    }
}
