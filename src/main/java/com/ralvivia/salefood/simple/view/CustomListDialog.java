/*
 * Builds its whole view in the constructor: a no-title window with a transparent background, a
 * search field, a right-hand button and a list. Each of the three widgets forwards its event to a
 * single DialogListener, which can be set or replaced at any time. Until one is set, typing, row
 * clicks and button presses are ignored. The caller supplies and swaps the list contents with
 * setAdapter.
 */
package com.ralvivia.salefood.simple.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvivia.salefood.simple.R;

/**
 * 带搜索框的选择列表对话框。
 * 搜索框文字每变一次回调 DialogListener.searchChange(调用方过滤后再 setAdapter)；
 * 点一行回调 onItemClick，交回适配器 getItem(该行) 的对象；
 * 右侧按钮(默认隐藏，setRightShow 显示，如“新增客户”)回调 onRightClick。
 * 是否关闭由调用方 dismiss 决定。界面在构造时就建好，show 之前也能调用 searchText()。
 */
public class CustomListDialog extends Dialog {
    private EditText searchEdit;
    private Button rightBn;
    private ListView listView;
    private DialogListener dialogListener;

    public CustomListDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        // Window features must be requested before setContentView, or the platform throws, so the
        // order of these two lines matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_custom_list_dialog);
        // A transparent window background lets the layout's own background show instead of the
        // theme's frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        searchEdit = (EditText) findViewById(R.id.view_list_dialog_search);
        rightBn = (Button) findViewById(R.id.view_list_dialog_right);
        listView = (ListView) findViewById(R.id.view_list_dialog_list);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires once for every change, including text set from code, so the listener is
                // called on each keystroke while typing.
                if (dialogListener != null) {
                    dialogListener.searchChange(CustomListDialog.this, s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        rightBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogListener != null) {
                    dialogListener.onRightClick(CustomListDialog.this);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialogListener != null) {
                    // getItemAtPosition asks the list's adapter, so the item is whatever the
                    // current adapter returns for that row.
                    dialogListener.onItemClick(CustomListDialog.this, parent.getItemAtPosition(position));
                }
            }
        });
    }

    /** 搜索框的提示文字 */
    public void searchHint(int hint) {
        searchEdit.setHint(hint);
    }

    /** 搜索框当前的文字 */
    public String searchText() {
        return searchEdit.getText().toString();
    }

    /**
     * Shows the button; setRightHide uses GONE, so the hidden button also gives up its layout
     * space.
     */
    public void setRightShow() {
        rightBn.setVisibility(View.VISIBLE);
    }

    public void setRightHide() {
        rightBn.setVisibility(View.GONE);
    }

    public void setRightText(int text) {
        rightBn.setText(text);
    }

    /**
     * Replacing the adapter leaves the search text and listener as they are, which is how filtered
     * results are shown.
     */
    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public interface DialogListener {
        /** 搜索框文字改变 */
        void searchChange(CustomListDialog dialog, String search);

        /** 点了列表的一行，item 是适配器里该行的对象 */
        void onItemClick(CustomListDialog dialog, Object item);

        /** 点了右侧按钮 */
        void onRightClick(CustomListDialog dialog);
    }
}
