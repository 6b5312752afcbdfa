/*
 * Overrides text to show the type name; any item that is not a VegetablesType makes the cast
 * throw.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;

import com.ralvivia.salefood.simple.model.VegetablesType;

import java.util.List;

/**
 * 蔬菜品类下拉框：每行显示品类名称，getItem 交回 VegetablesType。
 */
public class TypeSpinnerAdapter extends MySpinnerAdapter {

    public TypeSpinnerAdapter(Context context, List<VegetablesType> list) {
        super(context, list);
    }

    @Override
    protected String text(Object item) {
        return ((VegetablesType) item).getName();
    }
}
