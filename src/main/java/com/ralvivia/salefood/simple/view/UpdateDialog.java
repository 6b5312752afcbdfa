/*
 * A dialog assembled by Builder.create from a layout holding a title, a scrollable message and two
 * buttons. Each text left null hides its view. Taps only forward the dialog to OnListener; nothing
 * here dismisses it. With no listener set, the buttons do nothing and the dialog stays open.
 */
package com.ralvivia.salefood.simple.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.ralvivia.salefood.simple.R;

/**
 * 版本更新对话框：标题、更新说明(可滚动)、确定(下载)和取消按钮，由 Builder 生成。
 * 按钮只回调 OnListener(confirm/cancel)，对话框是否关闭由调用方在回调里 dismiss 决定。
 */
public class UpdateDialog extends Dialog {
    public UpdateDialog(Context context) {
        // Theme_Dialog gives the floating dialog window; DialogViews.setUp then removes its title
        // and background.
        super(context, android.R.style.Theme_Dialog);
    }

    public interface OnListener {
        void confirm(UpdateDialog dialog);

        void cancel(UpdateDialog dialog);
    }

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

        /**
         * The title and button labels are resource ids resolved here. The message is taken as a
         * ready string.
         */
        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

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

        public UpdateDialog create() {
            // final so the click callbacks can hand this same dialog to the listener.
            final UpdateDialog dialog = new UpdateDialog(context);
            // setUp must come first so that the findViewById calls inside setText can find the
            // layout's views.
            DialogViews.setUp(dialog, R.layout.view_update_dialog);
            DialogViews.setText(dialog, R.id.view_update_title, title);
            TextView messageView = DialogViews.setText(dialog, R.id.view_update_message, message);
            if (message != null) {
                // 更新说明可能很长，超出行数时可滚动
                messageView.setMovementMethod(new ScrollingMovementMethod());
            }
            // The callbacks read the Builder's listener field at tap time, so a listener set on
            // the Builder after create still takes effect.
            DialogViews.setButtons(dialog, R.id.view_update_positive, positiveText,
                    R.id.view_update_negative, negativeText, new DialogViews.Clicks() {
                        @Override
                        public void positive() {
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
