/*
 * A dialog that slides a caller-supplied view up from the bottom of the screen. It spans the full
 * width with no padding around it, and closes on an outside tap or the back key.
 */
package com.ralvivia.salefood.simple.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralvivia.salefood.simple.R;

/**
 * 从屏幕底部弹出的菜单对话框(分享菜单等)，内容是调用方传入的视图，
 * 菜单项的点击由调用方自己设置；点菜单外面或返回键关闭。
 */
public class TelescopicDialog extends Dialog {

    public TelescopicDialog(Context context, View contentView) {
        super(context, android.R.style.Theme_Dialog);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.view_sheet_bg);
        // Zero decor padding plus the MATCH_PARENT width below let the sheet touch both screen
        // edges. The animation reuses the platform's slide used for the soft keyboard.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
