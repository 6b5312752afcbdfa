/*
 * Maps each row's text to the account name; every item must be a CapitalAccount, or the cast in
 * text throws.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;

import com.ralvivia.salefood.simple.model.CapitalAccount;

import java.util.List;

/**
 * 资金账户下拉/选择列表：每行显示账户名称，getItem 交回 CapitalAccount。
 */
public class AccountSpinnerAdapter extends MySpinnerAdapter {

    public AccountSpinnerAdapter(Context context, List<CapitalAccount> list) {
        super(context, list);
    }

    @Override
    protected String text(Object item) {
        return ((CapitalAccount) item).getName();
    }
}
