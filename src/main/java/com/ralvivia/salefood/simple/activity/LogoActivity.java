/*
 * Shows a splash screen, or skips it. With a saved token it goes straight to HomeActivity. Without
 * one it shows a countdown: a background thread posts each remaining second to a Handler, which
 * updates the label and opens LoginActivity at 0. onDestroy stops the thread and clears queued
 * messages.
 */
package com.ralvivia.salefood.simple.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;
import com.ralvivia.salefood.simple.utils.UserUtil;

/**
 * logo页
 */

public class LogoActivity extends BaseActivity {

    /**
     * This is in milliseconds. Divided by 1000 it gives the loop's starting value, so 2000 shows
     * 2, then 1, then 0.
     */
    private int count=2000;


    private TextView countDown;//倒计时时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //如果已经登录，则进入主页
        if(!UserUtil.getToken(LogoActivity.this).equals("")){
            Intent intent=new Intent();
            intent.setClass(LogoActivity.this,HomeActivity.class);
            startActivity(intent);
            finish();
        }
        super.onCreate(savedInstanceState);

        //如果已经登录，则不显示这个布局
        if(UserUtil.getToken(LogoActivity.this).equals("")){
            setContentView(R.layout.activity_logo);
            countDown=(TextView)findViewById(R.id.count_down);
            countTownThread.start();
        }
    }

    /**
     * The Handler is created during construction on the main thread, so its messages run there and
     * may touch views. message.what carries the seconds left.
     */
    private  Handler handler=new Handler(){
        @Override
        public void handleMessage(Message message){
            countDown.setText(""+message.what);
            if(message.what==0){
                //如果时间为0,跳转到登录界面
                Intent intent=new Intent();
                intent.setClass(LogoActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        countTownThread.interrupt();
        // Removing queued messages keeps a pending 0 from starting LoginActivity after the screen
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private Thread countTownThread=new Thread(){
        @Override
        public void run(){
            for(int i=count/1000;i>0;i--){
                try {
                    handler.sendEmptyMessage(i);
                    sleep(1000);
                } catch (InterruptedException e) {
                    // Interrupted by onDestroy: the user left the splash, so no screen opens.
                    return;
                }
            }
            handler.sendEmptyMessage(0);
        }
    };
}
