/*
 * Builder gathers the title, prompt, preset text, input type and button texts. create() inflates
 * the input layout, applies these to the EditText and routes button clicks to the listener. The
 * text is read from the EditText when confirm is pressed, so the listener receives the field as
 * the user left it.
 */
package com.ralvivia.salefood.simple.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.ralvivia.salefood.simple.R;

/**
 * 输入对话框：标题、提示、输入框、确定和取消按钮，由 Builder 生成。
 * 确定时把输入框里的文字原样(不去空格)交给 OnListener.confirm；
 * 对话框是否关闭由调用方在回调里 dismiss 决定(输入不合格时可以留着让用户重输)。
 */
public class CustomInputDialog extends Dialog {

    public CustomInputDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
    }

    public interface OnListener {
        void confirm(CustomInputDialog dialog, String text);

        void cancel(CustomInputDialog dialog);
    }

    /**
     * Setters return the builder for chaining. create() reads the fields once, so setting them
     * afterwards has no effect on a dialog already made.
     */
    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence promptText;
        private String contentText;
        /**
         * -1 means no input type was set, which keeps whatever the layout's EditText declares.
         */
        private int inputType = -1;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private OnListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        public Builder setPromptText(int promptText) {
            this.promptText = context.getText(promptText);
            return this;
        }

        /** 输入框里预先填好的文字 */
        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        /** 输入框的输入类型，如 InputType.TYPE_CLASS_NUMBER */
        public Builder setInputType(int inputType) {
            this.inputType = inputType;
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

        public CustomInputDialog create() {
            final CustomInputDialog dialog = new CustomInputDialog(context);
            DialogViews.setUp(dialog, R.layout.view_custom_input_dialog);
            DialogViews.setText(dialog, R.id.view_input_title, title);
            DialogViews.setText(dialog, R.id.view_input_prompt, promptText);
            // Final so that the confirm callback can read the field at click time rather than
            // copying the text now.
            final EditText contentEdit = (EditText) dialog.findViewById(R.id.view_input_content);
            if (inputType != -1) {
                contentEdit.setInputType(inputType);
            }
            // A null preset leaves the field as the layout defines it.
            if (contentText != null) {
                contentEdit.setText(contentText);
                // Puts the cursor after the pre-filled text, so typing appends instead of starting
                // at position 0.
                contentEdit.setSelection(contentEdit.getText().length());
            }
            DialogViews.setButtons(dialog, R.id.view_input_positive, positiveText,
                    R.id.view_input_negative, negativeText, new DialogViews.Clicks() {
                        @Override
                        public void positive() {
                            // With no listener set, neither button does anything and the dialog
                            // stays open.
                            if (listener != null) {
                                listener.confirm(dialog, contentEdit.getText().toString());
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
