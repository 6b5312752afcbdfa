/*
 * Window and widget setup shared by the app's dialogs. setUp must run before setText or
 * setButtons, because findViewById only finds views once setContentView has loaded the layout.
 * setText returns the view it touched so callers can configure it further, such as adding a click
 * listener or a movement method.
 */
package com.ralvivia.salefood.simple.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * CustomDialog、UpdateDialog、CustomInputDialog 共用的窗口和控件设置。
 */
final class DialogViews {
    private DialogViews() {
    }

    /** 确定/取消按钮被点时调用 */
    interface Clicks {
        void positive();

        void negative();
    }

    /** 无标题、透明背景，装入布局 */
    static void setUp(Dialog dialog, int layout) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // A transparent window background lets the layout's own drawn shape show instead of the
        // theme's dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** 有文字就显示，没有(null)就隐藏该控件 */
    static TextView setText(Dialog dialog, int id, CharSequence text) {
        TextView view = (TextView) dialog.findViewById(id);
        if (text != null) {
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
        return view;
    }

    /** 设置两个按钮的文字(null 则隐藏)，点击交给 clicks */
    static void setButtons(Dialog dialog, int positiveId, CharSequence positiveText,
            int negativeId, CharSequence negativeText, final Clicks clicks) {
        // The click listener is attached even when a null text hides the button. clicks is called
        // on every tap, so it must not be null.
        setText(dialog, positiveId, positiveText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.positive();
            }
        });
        setText(dialog, negativeId, negativeText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.negative();
            }
        });
    }
}
