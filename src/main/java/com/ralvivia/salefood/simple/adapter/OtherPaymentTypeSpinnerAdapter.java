/*
 * Adds only a String-typed constructor, so rows show each string through the base class's
 * String.valueOf.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;

import java.util.List;

/**
 * 其他支出类型下拉框：每行显示一个类型名称(第 0 行是“全部”)，getItem 交回该名称。
 */
public class OtherPaymentTypeSpinnerAdapter extends MySpinnerAdapter {

    public OtherPaymentTypeSpinnerAdapter(Context context, List<String> list) {
        super(context, list);
    }
}
