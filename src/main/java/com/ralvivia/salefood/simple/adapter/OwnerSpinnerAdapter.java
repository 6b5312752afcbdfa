/*
 * Overrides text to show the owner's nickname; any item that is not a StallsOwner makes the cast
 * throw.
 */
package com.ralvivia.salefood.simple.adapter;

import android.content.Context;

import com.ralvivia.salefood.simple.model.StallsOwner;

import java.util.List;

/**
 * 货主下拉框：每行显示货主昵称，getItem 交回 StallsOwner。
 */
public class OwnerSpinnerAdapter extends MySpinnerAdapter {

    public OwnerSpinnerAdapter(Context context, List<StallsOwner> list) {
        super(context, list);
    }

    @Override
    protected String text(Object item) {
        return ((StallsOwner) item).getNickName();
    }
}
