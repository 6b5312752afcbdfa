/*
 * Builder collects the title, message and button texts from resource ids or strings. create()
 * inflates the dialog layout through DialogViews, fills in the texts and wires both buttons to the
 * listener. Each create() call makes a new dialog, so the builder can be reused.
 */
package com.ralvivia.salefood.simple.view;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;

import com.ralvivia.salefood.simple.R;

/**
 * 提示对话框：标题、内容、确定和取消按钮，由 Builder 生成。
 * 按钮只回调 OnListener(confirm/cancel)，对话框是否关闭由调用方在回调里 dismiss 决定。
 * 没有设置取消按钮文字时只显示确定按钮。
 */
public class CustomDialog extends Dialog {
    /**
     * Objects stored by setTag, keyed by an int; SparseArray avoids boxing the keys.
     */
    private SparseArray<Object> tags = new SparseArray<Object>();

    public CustomDialog(Context context) {
        // Every instance uses the platform Theme_Dialog style.
        super(context, android.R.style.Theme_Dialog);
    }

    /** 给对话框挂一个对象(调用方用它记下弹出对话框的界面) */
    public void setTag(int key, Object tag) {
        tags.put(key, tag);
    }

    public interface OnListener {
        void confirm(CustomDialog dialog);

        void cancel(CustomDialog dialog);
    }

    /**
     * Setters return the builder so calls can be chained. Fields left unset stay null and are
     * passed on as null.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private OnListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            // getText keeps any styling in the string resource, unlike getString.
            this.title = context.getText(title);
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        /**
         * Plain-text overload for messages that are built at run time.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int text) {
            this.positiveText = context.getText(text);
            return this;
        }

        public Builder setNegativeButton(int text) {
            this.negativeText = context.getText(text);
            return this;
        }

        public Builder setButtonClickListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        public CustomDialog create() {
            // Final so that the click callbacks below can hand this same dialog to the listener.
            final CustomDialog dialog = new CustomDialog(context);
            DialogViews.setUp(dialog, R.layout.view_custom_dialog);
            DialogViews.setText(dialog, R.id.view_dialog_title, title);
            DialogViews.setText(dialog, R.id.view_dialog_message, message);
            DialogViews.setButtons(dialog, R.id.view_dialog_positive, positiveText,
                    R.id.view_dialog_negative, negativeText, new DialogViews.Clicks() {
                        @Override
                        public void positive() {
                            // With no listener set, a click does nothing and the dialog stays
                            // open.
                            if (listener != null) {
                                listener.confirm(dialog);
                            }
                        }

                        @Override
                        public void negative() {
                            if (listener != null) {
                                listener.cancel(dialog);
                            }
                        }
                    });
            return dialog;
        }
    }
}
