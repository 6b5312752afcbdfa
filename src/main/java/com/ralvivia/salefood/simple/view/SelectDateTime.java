/*
 * A full-width bottom popup holding a date picker and, when showTime is true, a 24-hour time
 * picker. Confirm and cancel both dismiss the popup first, then call the listener if one is set. A
 * dismiss caused by an outside tap or the back key calls neither confirm nor cancel. getTime
 * formats the picker values as a zero-padded string.
 */
package com.ralvivia.salefood.simple.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralvivia.salefood.simple.R;

import java.util.Locale;

/**
 * 从屏幕底部弹出的日期时间选择。
 * view 是弹窗所依附的界面上的一个视图(弹窗显示在它所在窗口的底部)；
 * showTime 为 true 时同时选时分，确定时交回 "yyyy-MM-dd HH:mm:ss"(秒为 00)，
 * 为 false 时只选日期，交回 "yyyy-MM-dd"。初始值为当前时间。
 */
public class SelectDateTime {
    /**
     * Used only as the anchor for showAtLocation. The popup appears at the bottom of the window
     * this view belongs to.
     */
    private TextView view;
    private boolean showTime;
    private PopupWindow popupWindow;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private OnListener listener;

    public SelectDateTime(Context context, TextView view, boolean showTime) {
        this.view = view;
        this.showTime = showTime;
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_select_date_time, null);
        datePicker = (DatePicker) contentView.findViewById(R.id.view_date_picker);
        timePicker = (TimePicker) contentView.findViewById(R.id.view_time_picker);
        // The 24-hour view keeps getHour in 0..23, so the formatted hour needs no AM/PM handling.
        timePicker.setIs24HourView(true);
        if (!showTime) {
            timePicker.setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.view_date_time_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is assigned later in this constructor, but clicks only arrive after
                // the popup has been shown, so the field is set by then.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.confirm(getTime());
                }
            }
        });
        contentView.findViewById(R.id.view_date_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        // The fourth argument makes the popup focusable. With the background drawable set below,
        // outside taps and the back key dismiss it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private String getTime() {
        // getMonth is zero-based, so +1 is needed: month index 0 becomes "01". Locale.US keeps the
        // digits ASCII whatever the device language.
        String date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
                datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        if (!showTime) {
            return date;
        }
        // For example, hour 9 and minute 5 give " 09:05:00". Seconds are always written as 00.
        return date + String.format(Locale.US, " %02d:%02d:00", timePicker.getHour(), timePicker.getMinute());
    }

    public void setButtonClickListener(OnListener listener) {
        this.listener = listener;
    }

    public void showSelectDateTimeView() {
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public interface OnListener {
        void confirm(String time);

        void cancel();
    }
}
